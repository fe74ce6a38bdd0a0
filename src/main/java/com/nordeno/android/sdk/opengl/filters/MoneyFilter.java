/*
 * Applies the money fragment shader with the shared vertex shader and no parameters.
 */
package com.nordeno.android.sdk.opengl.filters;

import com.nordeno.android.sdk.R;

public class MoneyFilter extends Filter {

    public MoneyFilter() {
        super(VERTEX_SHADER, R.raw.money_fragment_shader);
    }
}
