/*
 * Applies the grayscale fragment shader with the shared vertex shader and no parameters.
 */
package com.nordeno.android.sdk.opengl.filters;

import com.nordeno.android.sdk.R;

public class GrayScaleFilter extends Filter {

    public GrayScaleFilter() {
        super(VERTEX_SHADER, R.raw.grayscale_fragment_shader);
    }
}
