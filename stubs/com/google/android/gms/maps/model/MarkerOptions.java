/*
 * Stand-in for the Google Maps Android API (com.google.android.gms.maps), which the registry serves
 * only in AndroidX builds that do not fit this support-library app. A map is a renderer, so this is
 * a plain stand-in: it keeps the camera position and the markers that MapActivity sets, and hands
 * the ready callback a map.
 */
package com.google.android.gms.maps.model;

/**
 * What a new marker is made of; GoogleMap.addMarker makes it.
 */
public final class MarkerOptions {

    private LatLng position;
    private String title;
    private BitmapDescriptor icon;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }
}
