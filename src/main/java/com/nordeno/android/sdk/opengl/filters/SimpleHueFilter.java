/*
 * Time-animated filter: TimeFilter's advancing clock drives the simple hue fragment shader.
 */
package com.nordeno.android.sdk.opengl.filters;

import com.nordeno.android.sdk.R;

public class SimpleHueFilter extends TimeFilter {
    public SimpleHueFilter() {
        super(VERTEX_SHADER, R.raw.simple_hue_fragment_shder);
    }
}
