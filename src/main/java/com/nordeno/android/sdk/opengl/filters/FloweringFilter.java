package com.nordeno.android.sdk.opengl.filters;

import com.nordeno.android.sdk.R;

/**
 * Uses TimeFilter's default time increment; adds no uniforms of its own.
 */
public class FloweringFilter extends TimeFilter {

    public FloweringFilter() {
        super(VERTEX_SHADER, R.raw.flowering_fragment_shader);
    }
}
