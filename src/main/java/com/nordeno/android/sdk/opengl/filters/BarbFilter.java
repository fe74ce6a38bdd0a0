/*
 * Preset overlay filter using R.raw._overlay_barb with contrast 2.0, saturation 1.0, brightness
 * 0.0 and mix 0.4.
 */
package com.nordeno.android.sdk.opengl.filters;

import com.nordeno.android.sdk.R;

public class BarbFilter extends OverlayCSBFilter {

    public BarbFilter() {
        super(R.raw._overlay_barb);
        setInitialContrast(2.0f);
        setInitialSaturation(1.0f);
        setInitialBrightness(0.0f);
        setMixPercent(0.4f);
    }
}
