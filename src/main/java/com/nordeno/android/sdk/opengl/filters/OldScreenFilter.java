/*
 * Applies the old screen fragment shader with the shared vertex shader and no parameters.
 */
package com.nordeno.android.sdk.opengl.filters;

import com.nordeno.android.sdk.R;

public class OldScreenFilter extends Filter {

    public OldScreenFilter() {
        super(VERTEX_SHADER, R.raw.old_screen_fragment_shader);
    }
}
