/*
 * Time-driven filter over the CRT shader whose clock follows wall time scaled down by 500.
 */
package com.nordeno.android.sdk.opengl.filters;

import com.nordeno.android.sdk.R;

public class CRTFilter extends TimeFilter {

    public CRTFilter() {
        super(VERTEX_SHADER, R.raw.crt_fragment_shader);
    }

    @Override
    protected void incrementTime() {
        // Elapsed milliseconds divided by 500: 1000 ms since the last call adds 2.0 to time.
        time += (System.currentTimeMillis() - timeLastIncrement) / 500.0f;
        timeLastIncrement = System.currentTimeMillis();
    }
}
