// Stand-in for the vendor's map SDK type com.amap.api.services.weather.WeatherSearch.
package com.amap.api.services.weather;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.DataFiles;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Live weather by city name from amap/weather.json, answered on the main looper. */
public class WeatherSearch {

    public interface OnWeatherSearchListener {
        void onWeatherLiveSearched(LocalWeatherLiveResult result, int rCode);

        void onWeatherForecastSearched(LocalWeatherForecastResult result, int rCode);
    }

    static final int CODE_OK = 1000;
    static final int CODE_NO_CITY = 1901;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnWeatherSearchListener listener;
    private WeatherSearchQuery query;

    /**
     * The context is ignored in this stub.
     */
    public WeatherSearch(Context context) {
    }

    public void setOnWeatherSearchListener(OnWeatherSearchListener listener) {
        this.listener = listener;
    }

    public void setQuery(WeatherSearchQuery query) {
        this.query = query;
    }

    public void searchWeatherAsyn() {
        final OnWeatherSearchListener l = listener;
        final WeatherSearchQuery q = query;
        final LocalWeatherLive live = q == null ? null : find(q.getCity());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (l == null) {
                    return;
                }
                int code = live != null ? CODE_OK : CODE_NO_CITY;
                if (q != null && q.getType() != WeatherSearchQuery.WEATHER_TYPE_LIVE) {
                    // Non-live queries get an empty forecast result here, unlike the service,
                    // which returns forecast data.
                    l.onWeatherForecastSearched(new LocalWeatherForecastResult(), code);
                } else {
                    l.onWeatherLiveSearched(new LocalWeatherLiveResult(live), code);
                }
            }
        });
    }

    private static LocalWeatherLive find(String city) {
        JSONArray all = DataFiles.load("weather.json");
        for (int i = 0; i < all.length(); i++) {
            JSONObject o = all.optJSONObject(i);
            if (DataFiles.sameCity(o.optString("city"), city)) {
                // The report time is the current hour in this stub, not the publish time the
                // service sends.
                String time = new SimpleDateFormat("yyyy-MM-dd HH:00:00", Locale.CHINA).format(new Date());
                return new LocalWeatherLive(o.optString("city"), o.optString("weather"), o.optString("temperature"),
                        o.optString("windDirection"), o.optString("windPower"), time);
            }
        }
        return null;
    }
}
