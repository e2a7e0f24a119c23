// Stand-in for the vendor's map SDK type com.amap.api.maps.model.Polyline.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

/** A line kept by the map's list until removed. */
public class Polyline {
    private static int count;
    private final String id = "Polyline" + (count++);
    private final List<Polyline> owner;
    private final List<LatLng> points;
    private float transparency = 1f;
    private float zIndex;

    public Polyline(List<Polyline> owner, PolylineOptions options) {
        this.owner = owner;
        this.points = new ArrayList<LatLng>(options.points);
    }

    public String getId() {
        return id;
    }

    public void setTransparency(float transparency) {
        this.transparency = transparency;
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
    }

    public void remove() {
        owner.remove(this);
    }
}
