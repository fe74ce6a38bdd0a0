/*
 * Overlay preset: the watermelon overlay at a 0.4 mix, with contrast 2, saturation 1 and
 * brightness 0 stored for the colour stage.
 */
package com.nordeno.android.sdk.opengl.filters;

import com.nordeno.android.sdk.R;

public class WaterMelonFilter extends OverlayCSBFilter {

    public WaterMelonFilter() {
        super(R.raw._overlay_watermelon);
        setInitialContrast(2);
        setInitialSaturation(1f);
        setInitialBrightness(0);
        setMixPercent(0.4f);
    }
}
