/*
 * Applies the mirror2 fragment shader with the shared vertex shader and no parameters.
 */
package com.nordeno.android.sdk.opengl.filters;

import com.nordeno.android.sdk.R;

public class Mirror2Filter extends Filter {

    public Mirror2Filter() {
        super(VERTEX_SHADER, R.raw.mirror2_fragment_shader);
    }

}
