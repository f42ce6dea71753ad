/*
 * Stand-in for Google Maps Android API v2 (Play services, not served by any registry): the map
 * renderer is not rebuilt. 
 */
package com.google.android.gms.maps.model;

public final class CameraPosition {
}
