/*
 * Applies the multiply blender fragment shader as a bitmap filter with no extra parameters.
 */
package com.nordeno.android.sdk.opengl.filters;

import com.nordeno.android.sdk.R;

public class BlendMultiplyFilter extends BitmapFilter {

    public BlendMultiplyFilter() {
        super(VERTEX_SHADER, R.raw.multiply_blender_fragment_shader);
    }
}
