/*
 * Colour-blends a pencil pass with a saturation 1.4 pass.
 */
package com.nordeno.android.sdk.opengl.filters;

public class ColoredPencilFilter extends ColorBlendFilter {

    public ColoredPencilFilter() {
        super(new PencilFilter(), new SaturationFilter(1.4f));
    }
}
