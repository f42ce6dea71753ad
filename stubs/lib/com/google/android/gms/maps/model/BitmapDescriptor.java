/*
 * Stand-in for Google Maps Android API v2 (Play services, not served by any registry): the map
 * renderer is not rebuilt. A marker icon.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

    final Bitmap mBitmap;

    BitmapDescriptor(Bitmap bitmap) {
        mBitmap = bitmap;
    }
}
