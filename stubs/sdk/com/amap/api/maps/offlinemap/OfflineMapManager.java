// Stand-in for the vendor's map SDK type com.amap.api.maps.offlinemap.OfflineMapManager.
package com.amap.api.maps.offlinemap;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.AMapException;
import com.amap.api.services.core.DataFiles;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Offline maps of the provinces and cities in amap/offline.json. A download reports its progress
 * in a few steps and then success through the listener, on the main looper. Finished cities are
 * remembered in shared preferences.
 */
public class OfflineMapManager {

    public interface OfflineMapDownloadListener {
        void onDownload(int status, int completeCode, String downName);

        void onCheckUpdate(boolean hasNew, String name);

        void onRemove(boolean success, String name, String describe);
    }

    private static final long STEP_MS = 300;
    private static final int STEP_PERCENT = 25;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final SharedPreferences done;
    private final List<OfflineMapProvince> provinces = new ArrayList<OfflineMapProvince>();
    private OfflineMapDownloadListener listener;

    public OfflineMapManager(Context context, OfflineMapDownloadListener listener) {
        this.listener = listener;
        done = context.getSharedPreferences("amap_offline_maps", Context.MODE_PRIVATE);
        JSONArray all = DataFiles.load("offline.json");
        for (int i = 0; i < all.length(); i++) {
            JSONObject p = all.optJSONObject(i);
            OfflineMapProvince province = new OfflineMapProvince();
            province.setProvinceName(p.optString("province"));
            JSONArray cities = p.optJSONArray("cities");
            for (int j = 0; cities != null && j < cities.length(); j++) {
                OfflineMapCity city = new OfflineMapCity();
                city.setCity(cities.optJSONObject(j).optString("city"));
                city.setSize(cities.optJSONObject(j).optLong("size"));
                if (done.getBoolean(city.getCity(), false)) {
                    city.setState(OfflineMapStatus.SUCCESS);
                    city.setCompleteCode(100);
                }
                province.getCityList().add(city);
            }
            provinces.add(province);
        }
    }

    public synchronized List<OfflineMapProvince> getOfflineMapProvinceList() {
        return new ArrayList<OfflineMapProvince>(provinces);
    }

    public synchronized List<OfflineMapCity> getOfflineMapCityList() {
        List<OfflineMapCity> list = new ArrayList<OfflineMapCity>();
        for (OfflineMapProvince p : provinces) {
            list.addAll(p.getCityList());
        }
        return list;
    }

    public List<OfflineMapCity> getDownloadOfflineMapCityList() {
        return citiesIn(OfflineMapStatus.SUCCESS);
    }

    public List<OfflineMapCity> getDownloadingCityList() {
        return citiesIn(OfflineMapStatus.LOADING, OfflineMapStatus.WAITING, OfflineMapStatus.PAUSE);
    }

    public void downloadByCityName(String name) throws AMapException {
        final OfflineMapCity city = find(name);
        if (city == null) {
            throw new AMapException("no offline map for " + name);
        }
        if (city.getState() == OfflineMapStatus.SUCCESS || city.getState() == OfflineMapStatus.LOADING) {
            return;
        }
        city.setState(OfflineMapStatus.LOADING);
        // Nothing is fetched, unlike the SDK's network download. Progress rises 25 percent every
        // 300 ms, so a new city reports 25, 50, 75 and 100 and then SUCCESS after about 1.2 s,
        // with no error path.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (city.getState() != OfflineMapStatus.LOADING) {
                    return;
                }
                city.setCompleteCode(Math.min(100, city.getcompleteCode() + STEP_PERCENT));
                report(OfflineMapStatus.LOADING, city);
                if (city.getcompleteCode() < 100) {
                    handler.postDelayed(this, STEP_MS);
                } else {
                    city.setState(OfflineMapStatus.SUCCESS);
                    // This preference flag is the only record of a finished city; no map data is
                    // stored, unlike the SDK.
                    done.edit().putBoolean(city.getCity(), true).apply();
                    report(OfflineMapStatus.SUCCESS, city);
                }
            }
        }, STEP_MS);
    }

    public void remove(final String name) {
        final OfflineMapCity city = find(name);
        final boolean ok = city != null && city.getState() != OfflineMapStatus.CHECKUPDATES;
        if (ok) {
            city.setState(OfflineMapStatus.CHECKUPDATES);
            city.setCompleteCode(0);
            // Removing clears only the flag, since there are no map files to delete.
            done.edit().remove(city.getCity()).apply();
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRemove(ok, name, ok ? "" : "no offline map for this city");
                }
            }
        });
    }

    /** Pauses every city that is loading or waiting. */
    public void pause() {
        changeRunning(OfflineMapStatus.PAUSE, OfflineMapStatus.LOADING, OfflineMapStatus.WAITING);
    }

    /** Stops every city that is loading, waiting or paused. */
    public void stop() {
        changeRunning(OfflineMapStatus.STOP, OfflineMapStatus.LOADING, OfflineMapStatus.WAITING,
                OfflineMapStatus.PAUSE);
    }

    public void destroy() {
        for (OfflineMapCity c : citiesIn(OfflineMapStatus.LOADING, OfflineMapStatus.WAITING)) {
            c.setState(OfflineMapStatus.PAUSE);
        }
        handler.removeCallbacksAndMessages(null);
        listener = null;
    }

    private void changeRunning(int newState, int... from) {
        for (OfflineMapCity c : citiesIn(from)) {
            c.setState(newState);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    report(newState, c);
                }
            });
        }
    }

    private void report(int status, OfflineMapCity city) {
        if (listener != null) {
            listener.onDownload(status, city.getcompleteCode(), city.getCity());
        }
    }

    private OfflineMapCity find(String name) {
        for (OfflineMapCity c : getOfflineMapCityList()) {
            if (DataFiles.sameCity(c.getCity(), name)) {
                return c;
            }
        }
        return null;
    }

    private List<OfflineMapCity> citiesIn(int... states) {
        List<OfflineMapCity> list = new ArrayList<OfflineMapCity>();
        for (OfflineMapCity c : getOfflineMapCityList()) {
            for (int s : states) {
                if (c.getState() == s) {
                    list.add(c);
                }
            }
        }
        return list;
    }
}
