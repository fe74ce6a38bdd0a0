/*
 * Static filter that only pairs the default vertex shader with the seventies fragment shader.
 */
package com.nordeno.android.sdk.opengl.filters;

import com.nordeno.android.sdk.R;

public class SeventiesFilter extends Filter {

    public SeventiesFilter() {
        super(VERTEX_SHADER, R.raw.seventies_fragment_shader);
    }
}
