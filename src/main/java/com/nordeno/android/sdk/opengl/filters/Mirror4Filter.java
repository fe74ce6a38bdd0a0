/*
 * Applies the mirror4 fragment shader with the shared vertex shader and no parameters.
 */
package com.nordeno.android.sdk.opengl.filters;

import com.nordeno.android.sdk.R;

public class Mirror4Filter extends Filter {

    public Mirror4Filter() {
        super(VERTEX_SHADER, R.raw.mirror4_fragment_shader);
    }

}
