/*
 * Time-animated filter that pairs TimeFilter's clock with the rhi fragment shader.
 */
package com.nordeno.android.sdk.opengl.filters;

import com.nordeno.android.sdk.R;

public class RhiFilter extends TimeFilter {

    public RhiFilter() {
        super(VERTEX_SHADER, R.raw.rhi_fragment_shader);
    }
}
