/*
 * Overlay preset: the watermelon overlay at a 0.4 mix, with contrast 1, saturation 0 and
 * brightness 0.2 stored for the colour stage.
 */
package com.nordeno.android.sdk.opengl.filters;

import com.nordeno.android.sdk.R;

public class WinterFilter extends OverlayCSBFilter {

    public WinterFilter() {
        super(R.raw._overlay_watermelon);
        setInitialContrast(1f);
        setInitialSaturation(0f);
        setInitialBrightness(0.2f);
        setMixPercent(0.4f);
    }
}
