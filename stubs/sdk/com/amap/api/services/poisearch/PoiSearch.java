// Stand-in for the vendor's map SDK type com.amap.api.services.poisearch.PoiSearch.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.DataFiles;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Points of interest from amap/poi.json: those whose name holds the keyword in the query's city,
 * or, with a bound, those within its range nearest first. Answered on the main looper.
 */
public class PoiSearch {

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    public static class Query {
        private final String query;
        private final String city;

        /**
         * The category argument ctgr is ignored in this stub, while the SDK narrows the search by
         * it.
         */
        public Query(String query, String ctgr, String city) {
            this.query = query == null ? "" : query;
            this.city = city == null ? "" : city;
        }

        public String getQueryString() { return query; }

        public String getCity() { return city; }
    }

    public static class SearchBound {
        private final LatLonPoint center;
        private final int range;

        public SearchBound(LatLonPoint center, int radiusInMeters) {
            this.center = center;
            this.range = radiusInMeters;
        }

        public LatLonPoint getCenter() { return center; }

        public int getRange() { return range; }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private static final int PAGE_SIZE = 20;

    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    /**
     * The search runs at once on the calling thread, and only the callback is posted to the main
     * looper, unlike the SDK, which queries its network service off the main thread; results come
     * from the local poi.json file, and the code passed is always 1000, even when nothing matches.
     */
    public void searchPOIAsyn() {
        final OnPoiSearchListener l = listener;
        final PoiResult result = new PoiResult(search(query, bound));
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (l != null) {
                    l.onPoiSearched(result, 1000);
                }
            }
        });
    }

    private static ArrayList<PoiItem> search(Query q, final SearchBound b) {
        ArrayList<PoiItem> found = new ArrayList<PoiItem>();
        JSONArray all = DataFiles.load("poi.json");
        for (int i = 0; i < all.length(); i++) {
            JSONObject o = all.optJSONObject(i);
            String name = o.optString("name");
            if (!name.contains(q.getQueryString())) {
                continue;
            }
            PoiItem item = new PoiItem(o.optString("id"), new LatLonPoint(o.optDouble("lat"), o.optDouble("lng")),
                    name, o.optString("address"));
            item.setCityName(o.optString("city"));
            if (b != null) {
                if (item.getLatLonPoint().distanceTo(b.getCenter()) > b.getRange()) {
                    continue;
                }
            } else if (q.getCity().length() > 0 && !DataFiles.sameCity(q.getCity(), item.getCityName())) {
                continue;
            }
            found.add(item);
        }
        if (b != null) {
            Collections.sort(found, new Comparator<PoiItem>() {
                @Override
                public int compare(PoiItem x, PoiItem y) {
                    return Float.compare(x.getLatLonPoint().distanceTo(b.getCenter()),
                            y.getLatLonPoint().distanceTo(b.getCenter()));
                }
            });
        }
        // Only the first PAGE_SIZE (20) matches are returned; Query here has no page number or
        // page size as the SDK's has, so later pages cannot be asked for.
        return new ArrayList<PoiItem>(found.subList(0, Math.min(found.size(), PAGE_SIZE)));
    }
}
