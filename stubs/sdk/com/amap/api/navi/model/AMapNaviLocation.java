// Stand-in for the vendor's map SDK type com.amap.api.navi.model.AMapNaviLocation.
package com.amap.api.navi.model;

public class AMapNaviLocation {
    private final NaviLatLng coord;
    private final float speed;

    /**
     * The coordinate is kept but has no getter in this stub, unlike the SDK class, which returns
     * it from getCoord.
     */
    public AMapNaviLocation(NaviLatLng coord, float speed) {
        this.coord = coord;
        this.speed = speed;
    }

    /** km/h */
    public float getSpeed() {
        return speed;
    }
}
