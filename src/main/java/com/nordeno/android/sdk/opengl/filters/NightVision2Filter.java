/*
 * Time-driven filter over the night vision 2 shader with a fixed-step clock.
 */
package com.nordeno.android.sdk.opengl.filters;

import com.nordeno.android.sdk.R;

public class NightVision2Filter extends TimeFilter {

    public NightVision2Filter() {
        super(VERTEX_SHADER, R.raw.night_vision_2_fragment_shader);
    }

    @Override
    protected void incrementTime() {
        // Adds exactly 1 per call whatever time has passed, so the pace depends on how often it is
        // called.
        time += 1.0f;
    }
}
