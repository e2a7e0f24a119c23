// Stand-in for the vendor's map SDK type com.amap.api.maps.LocationSource.
package com.amap.api.maps;

import android.location.Location;

/**
 * The SDK interface also has activate and deactivate; this stub declares neither.
 */
public interface LocationSource {

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }
}
