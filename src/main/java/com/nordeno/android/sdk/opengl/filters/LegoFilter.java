/*
 * Applies the lego fragment shader with the shared vertex shader and no parameters.
 */
package com.nordeno.android.sdk.opengl.filters;

import com.nordeno.android.sdk.R;

public class LegoFilter extends Filter {

    public LegoFilter() {
        super(VERTEX_SHADER, R.raw.lego_fragment_shader);
    }
}
