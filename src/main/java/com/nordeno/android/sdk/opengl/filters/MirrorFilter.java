/*
 * Applies the mirror fragment shader with the shared vertex shader and no parameters.
 */
package com.nordeno.android.sdk.opengl.filters;

import com.nordeno.android.sdk.R;

public class MirrorFilter extends Filter {

    public MirrorFilter() {
        super(VERTEX_SHADER, R.raw.mirror_fragment_shader);
    }

}
