// Stand-in for the vendor's map SDK type com.amap.api.services.core.LatLonPoint.
package com.amap.api.services.core;

public class LatLonPoint {
    private double latitude;
    private double longitude;

    public LatLonPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** Great-circle distance in metres. */
    public float distanceTo(LatLonPoint other) {
        return com.amap.api.maps.AMapUtils.calculateLineDistance(
                new com.amap.api.maps.model.LatLng(latitude, longitude),
                new com.amap.api.maps.model.LatLng(other.latitude, other.longitude));
    }

    @Override
    public String toString() {
        return latitude + "," + longitude;
    }
}
