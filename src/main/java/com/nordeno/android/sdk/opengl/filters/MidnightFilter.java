/*
 * Preset overlay filter using R.raw._overlay_midnight with contrast 2.0, saturation 1.0,
 * brightness -0.1 and mix 0.47.
 */
package com.nordeno.android.sdk.opengl.filters;

import com.nordeno.android.sdk.R;

public class MidnightFilter extends OverlayCSBFilter {

    public MidnightFilter() {
        super(R.raw._overlay_midnight);
        setInitialContrast(2.0f);
        setInitialSaturation(1.0f);
        setInitialBrightness(-0.1f);
        setMixPercent(0.47f);
    }
}
