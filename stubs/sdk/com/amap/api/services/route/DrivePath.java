// Stand-in for the vendor's map SDK type com.amap.api.services.route.DrivePath.
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.List;

public class DrivePath {
    private final float distance;
    private final long duration;
    private final List<LatLonPoint> polyline;

    /**
     * The polyline is kept but has no getter in this stub, unlike the SDK's getPolyline.
     */
    public DrivePath(float distance, long duration, List<LatLonPoint> polyline) {
        this.distance = distance;
        this.duration = duration;
        this.polyline = polyline;
    }

    /** metres */
    public float getDistance() { return distance; }

    /** seconds */
    public long getDuration() { return duration; }
}
