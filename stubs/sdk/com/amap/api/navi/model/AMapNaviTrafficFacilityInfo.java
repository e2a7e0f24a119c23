// Stand-in for the vendor's map SDK type com.amap.api.navi.model.AMapNaviTrafficFacilityInfo.
package com.amap.api.navi.model;

public class AMapNaviTrafficFacilityInfo {
    private final int limitSpeed;
    private final int broadcastType;
    private final int distance;

    public AMapNaviTrafficFacilityInfo(int limitSpeed, int broadcastType, int distance) {
        this.limitSpeed = limitSpeed;
        this.broadcastType = broadcastType;
        this.distance = distance;
    }

    public int getLimitSpeed() {
        return limitSpeed;
    }

    public int getBroadcastType() {
        return broadcastType;
    }

    public int getDistance() {
        return distance;
    }
}
