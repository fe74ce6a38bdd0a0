/*
 * Overlay preset: the red-brown overlay at a 0.55 mix, with contrast 2, saturation 1 and
 * brightness 0 stored for the colour stage.
 */
package com.nordeno.android.sdk.opengl.filters;

import com.nordeno.android.sdk.R;

public class RedBrownFilter extends OverlayCSBFilter {

    public RedBrownFilter() {
        super(R.raw._overlay_redbrown);
        setInitialContrast(2);
        setInitialSaturation(1f);
        setInitialBrightness(0);
        setMixPercent(0.55f);
    }
}
