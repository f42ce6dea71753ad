/*
 * Stand-in for Google Maps Android API v2 (Play services, not served by any registry): the map
 * renderer is not rebuilt. A camera update holds the bounds it moves to.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

    private final LatLngBounds mBounds;

    CameraUpdate(LatLngBounds bounds) {
        mBounds = bounds;
    }

    LatLngBounds getBounds() {
        return mBounds;
    }
}
