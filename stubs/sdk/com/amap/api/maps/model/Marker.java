// Stand-in for the vendor's map SDK type com.amap.api.maps.model.Marker.
package com.amap.api.maps.model;

import java.util.List;

/** A marker kept by the map's list until removed. */
public class Marker {
    private final List<Marker> owner;
    private final BitmapDescriptor icon;
    private LatLng position;

    public Marker(List<Marker> owner, MarkerOptions options) {
        this.owner = owner;
        this.icon = options.icon;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void remove() {
        owner.remove(this);
    }
}
