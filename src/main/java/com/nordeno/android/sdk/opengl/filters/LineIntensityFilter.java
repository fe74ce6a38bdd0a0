/*
 * Overlay-blends a brightness -0.15 pass with a burn sketch pass.
 */
package com.nordeno.android.sdk.opengl.filters;

public class LineIntensityFilter extends OverlayBlendFilter {

    public LineIntensityFilter() {
        super(new BrightnessFilter(-0.15f), new BurnSketchFilter());
    }
}
