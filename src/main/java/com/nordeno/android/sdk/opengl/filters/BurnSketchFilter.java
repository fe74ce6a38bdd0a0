/*
 * Colour-blends an edge detector at threshold 0.01 with a saturation 1.4 pass.
 */
package com.nordeno.android.sdk.opengl.filters;

public class BurnSketchFilter extends ColorBlendFilter {

    public BurnSketchFilter() {
        super(new EdgeDetectorFilter(0.01f), new SaturationFilter(1.4f));
    }
}
