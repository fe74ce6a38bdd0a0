/*
 * Applies the inverted colour fragment shader with the shared vertex shader and no parameters.
 */
package com.nordeno.android.sdk.opengl.filters;

import com.nordeno.android.sdk.R;

public class InvertedColorFilter extends Filter {

    public InvertedColorFilter() {
        super(VERTEX_SHADER, R.raw.inverted_color_fragment_shader);
    }
}
