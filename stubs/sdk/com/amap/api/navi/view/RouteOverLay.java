// Stand-in for the vendor's map SDK type com.amap.api.navi.view.RouteOverLay.
package com.amap.api.navi.view;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.navi.model.AMapNaviPath;

/** A route overlay; the app only creates one (with no path) and draws routes itself. */
public class RouteOverLay {
    private final AMap aMap;
    private final AMapNaviPath path;

    /**
     * The context is ignored and nothing is ever drawn in this stub, while the SDK overlay can
     * draw its path on the map.
     */
    public RouteOverLay(AMap aMap, AMapNaviPath path, Context context) {
        this.aMap = aMap;
        this.path = path;
    }
}
