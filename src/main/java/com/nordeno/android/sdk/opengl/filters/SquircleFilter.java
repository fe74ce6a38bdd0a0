/*
 * Static filter that pairs the default vertex shader with the squircle fragment shader.
 */
package com.nordeno.android.sdk.opengl.filters;

import com.nordeno.android.sdk.R;

public class SquircleFilter extends Filter {

    public SquircleFilter() {
        super(VERTEX_SHADER, R.raw.squircle_fragment_shader);
    }
}
