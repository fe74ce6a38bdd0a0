/*
 * Time-driven filter over the bokeh shader whose clock starts from a random whole number.
 */
package com.nordeno.android.sdk.opengl.filters;

import com.nordeno.android.sdk.R;

import java.util.Random;

public class BokehFilter extends TimeFilter {

    public BokehFilter() {
        super(VERTEX_SHADER, R.raw.bokeh_fragment_shader);
    }

    @Override
    public void onInit() {
        super.onInit();
        Random random = new Random();
        // nextInt(1000) gives 0 to 999, for example 417, so separate instances usually start at
        // different times.
        float initialTime = random.nextInt(1000);
        setInitialTime(initialTime);
    }
}
