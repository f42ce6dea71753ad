/*
 * Stand-in for Google Maps Android API v2 (Play services, not served by any registry): the map
 * renderer is not rebuilt. 
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor(image);
    }
}
