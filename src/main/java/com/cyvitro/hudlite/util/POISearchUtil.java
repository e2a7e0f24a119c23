/*
 * One shared instance runs AMap POI searches asynchronously and relays each result to a single
 * listener. The location fix and the city are read from MyApplication when the search starts.
 * Every search reports to the same listener, so with overlapping searches each one fires it, and
 * the reply handled last decides what PoiList holds.
 */
package com.cyvitro.hudlite.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.AMapLocation;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.cyvitro.hudlite.MyApplication;

/**
 * POI search: type 1 searches the keyword in the current city, type 2 near the last fix. The
 * results replace MyApplication.PoiList before the listener hears of them, later on the main
 * thread, so the listener may be set after doSearchQuery.
 */
public class POISearchUtil implements PoiSearch.OnPoiSearchListener {
    /**
     * Search radius in metres around the fix, used for type 2.
     */
    private static final int NEAR_RADIUS = 5000;
    private static POISearchUtil instance;
    /**
     * Main-looper handler, so PoiList and the listener are touched only on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private MyPoiSearch listener;

    public interface MyPoiSearch {
        void onSearchFinish();

        void onSearchError();
    }

    public static synchronized POISearchUtil getIntance() {
        if (instance == null) {
            instance = new POISearchUtil();
        }
        return instance;
    }

    /** Replaces the previous listener. */
    public void setListener(MyPoiSearch listener) {
        this.listener = listener;
    }

    public void doSearchQuery(Context context, String keyword, int type) {
        AMapLocation loc = MyApplication.getInstance().amapLocation;
        // Type 2 without a fix, and any type other than 2, fall back to a city search.
        boolean near = type == 2 && loc != null;
        // Arguments are the keyword, an empty category and the city; a nearby search passes no
        // city, so only the bound limits it.
        PoiSearch.Query query = new PoiSearch.Query(keyword, "", near ? "" : MyApplication.getInstance().locationCity);
        PoiSearch poiSearch = new PoiSearch(context, query);
        if (near) {
            poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(loc.getLatitude(), loc.getLongitude()), NEAR_RADIUS));
        }
        poiSearch.setOnPoiSearchListener(this);
        poiSearch.searchPOIAsyn();
    }

    @Override
    public void onPoiSearched(final PoiResult result, final int rCode) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // 1000 is the success code checked here; a failure, or a result with no POI list,
                // leaves PoiList as it was.
                boolean ok = rCode == 1000 && result != null && result.getPois() != null;
                if (ok) {
                    MyApplication.getInstance().PoiList.clear();
                    MyApplication.getInstance().PoiList.addAll(result.getPois());
                }
                // With no listener the list is still updated, and nobody is told.
                if (listener == null) return;
                if (ok) {
                    listener.onSearchFinish();
                } else {
                    listener.onSearchError();
                }
            }
        });
    }

    @Override
    public void onPoiItemSearched(PoiItem item, int rCode) {
    }
}
