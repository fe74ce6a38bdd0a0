/*
 * Stand-in for the Google Maps Android API (com.google.android.gms.maps), which the registry serves
 * only in AndroidX builds that do not fit this support-library app. A map is a renderer, so this is
 * a plain stand-in: it keeps the camera position and the markers that MapActivity sets, and hands
 * the ready callback a map.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The fragment that shows a map; its view is an empty surface, since nothing is drawn.
 */
public class SupportMapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    /**
     * Hands the map to the callback on the main thread, after the current message.
     */
    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }
}
