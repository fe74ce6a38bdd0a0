/*
 * Stand-in for the Google Maps Android API (com.google.android.gms.maps), which the registry serves
 * only in AndroidX builds that do not fit this support-library app. A map is a renderer, so this is
 * a plain stand-in: it keeps the camera position and the markers that MapActivity sets, and hands
 * the ready callback a map.
 */
package com.google.android.gms.maps.model;

/**
 * Where the camera looks: the point at the centre of the map and the zoom level.
 */
public final class CameraPosition {

    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
