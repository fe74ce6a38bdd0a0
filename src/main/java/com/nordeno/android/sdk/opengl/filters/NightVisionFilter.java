/*
 * Time-driven filter over the night vision shader, using TimeFilter's own clock handling.
 */
package com.nordeno.android.sdk.opengl.filters;

import com.nordeno.android.sdk.R;

public class NightVisionFilter extends TimeFilter {

    public NightVisionFilter() {
        super(VERTEX_SHADER, R.raw.night_vision_fragment_shader);
    }
}
