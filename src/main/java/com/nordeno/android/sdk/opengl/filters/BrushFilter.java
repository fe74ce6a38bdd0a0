/*
 * Colour-blends a four-texture brush pass with a saturation 1.4 pass.
 */
package com.nordeno.android.sdk.opengl.filters;

public class BrushFilter extends ColorBlendFilter {

    public BrushFilter() {
        super(new FourTextureBrushFilter(), new SaturationFilter(1.4f));
    }
}
