// Stand-in for the vendor's map SDK type com.amap.api.maps.CameraUpdate.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

/** A camera move: a new target, a new zoom, or both. */
public class CameraUpdate {
    final LatLng target;
    final Float zoom;

    CameraUpdate(LatLng target, Float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
