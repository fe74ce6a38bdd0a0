/*
 * Preset overlay filter using R.raw._overlay_aquavintage with contrast 1.7, saturation 1.0,
 * brightness 0.1 and mix 0.30.
 */
package com.nordeno.android.sdk.opengl.filters;

import com.nordeno.android.sdk.R;

public class AquaVintageFilter extends OverlayCSBFilter {

    public AquaVintageFilter() {
        super(R.raw._overlay_aquavintage);
        setInitialContrast(1.7f);
        setInitialSaturation(1.0f);
        setInitialBrightness(0.1f);
        setMixPercent(0.30f);
    }
}
