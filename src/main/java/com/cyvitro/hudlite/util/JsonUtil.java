/*
 * Turns backend JSON strings into CarInfo objects: one car for the user's settings, or the whole
 * car list grouped by initial for the picker.
 */
package com.cyvitro.hudlite.util;

import com.cyvitro.hudlite.bean.CarInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the car replies of the backend.
 */
public class JsonUtil {
    /**
     * The user's car from the get_user_param reply (data.car_info_id, car_name, brand_name,
     * series_name). Throws when no car is set.
     */
    public static CarInfo paramData(String json) throws JSONException {
        JSONObject data = new JSONObject(json).getJSONObject("data");
        CarInfo info = new CarInfo();
        // getInt and getString throw when a field is missing, so an incomplete car is rejected,
        // not half filled.
        info.setThe_id(data.getInt("car_info_id"));
        info.setName(data.getString("car_name"));
        info.setBrand_name(data.getString("brand_name"));
        info.setSeries_name(data.getString("series_name"));
        return info;
    }

    /**
     * The get_car list (data[] of the_id, name, firstletter, brand_name, series_name), grouped by
     * first letter in the order the letters first appear. Null when the reply cannot be parsed.
     */
    public static ArrayList<List<CarInfo>> paramBrand(String json) {
        try {
            JSONArray data = new JSONObject(json).getJSONArray("data");
            LinkedHashMap<String, List<CarInfo>> groups = new LinkedHashMap<String, List<CarInfo>>();
            for (int i = 0; i < data.length(); i++) {
                JSONObject item = data.getJSONObject(i);
                CarInfo info = new CarInfo();
                // the_id and name are required: if one is missing, the exception hits the catch
                // below and the whole list is discarded; the other fields fall back to "" through
                // optString.
                info.setThe_id(item.getInt("the_id"));
                info.setName(item.getString("name"));
                info.setFirstletter(item.optString("firstletter"));
                info.setBrand_name(item.optString("brand_name"));
                info.setSeries_name(item.optString("series_name"));
                // Items without firstletter share one group. The map keeps insertion order, e.g.
                // letters A, B, A give A's group with both A items, then B's.
                List<CarInfo> group = groups.get(info.getFirstletter());
                if (group == null) {
                    group = new ArrayList<CarInfo>();
                    groups.put(info.getFirstletter(), group);
                }
                group.add(info);
            }
            return new ArrayList<List<CarInfo>>(groups.values());
        } catch (JSONException e) {
            // Callers must handle null, which marks an unparseable reply; an empty data array
            // gives an empty list instead.
            e.printStackTrace();
            return null;
        }
    }
}
