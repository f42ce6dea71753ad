/*
 * Stand-in for Google Maps Android API v2 (Play services, not served by any registry): the map
 * renderer is not rebuilt. 
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    /**
     * The padding is ignored here, unlike the real factory.
     */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        if (bounds == null) {
            throw new NullPointerException("bounds");
        }
        return new CameraUpdate(bounds);
    }
}
