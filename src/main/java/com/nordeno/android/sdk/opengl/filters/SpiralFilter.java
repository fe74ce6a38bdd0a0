/*
 * Time-animated filter that drives the spiral fragment shader with TimeFilter's clock.
 */
package com.nordeno.android.sdk.opengl.filters;

import com.nordeno.android.sdk.R;

public class SpiralFilter extends TimeFilter {

    public SpiralFilter() {
        super(VERTEX_SHADER, R.raw.spiral_fragment_shader);
    }
}
