/*
 * Time-animated filter that drives the trio fragment shader with TimeFilter's clock.
 */
package com.nordeno.android.sdk.opengl.filters;

import com.nordeno.android.sdk.R;

public class TrioFilter extends TimeFilter {

    public TrioFilter() {
        super(VERTEX_SHADER, R.raw.trio_fragment_shader);
    }
}
