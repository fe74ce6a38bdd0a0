/*
 * Time-animated filter that feeds TimeFilter's advancing clock into the rave fragment shader.
 */
package com.nordeno.android.sdk.opengl.filters;

import com.nordeno.android.sdk.R;

public class RaveFilter extends TimeFilter {

    public RaveFilter() {
        super(VERTEX_SHADER, R.raw.rave_fragment_shader);
    }
}
