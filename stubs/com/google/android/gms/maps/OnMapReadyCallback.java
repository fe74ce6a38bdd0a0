/*
 * Stand-in for the Google Maps Android API (com.google.android.gms.maps), which the registry serves
 * only in AndroidX builds that do not fit this support-library app. A map is a renderer, so this is
 * a plain stand-in: it keeps the camera position and the markers that MapActivity sets, and hands
 * the ready callback a map.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
