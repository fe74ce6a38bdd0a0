/*
 * Time-driven filter over the chroma aberration shader, using TimeFilter's own clock handling.
 */
package com.nordeno.android.sdk.opengl.filters;

import com.nordeno.android.sdk.R;

public class ChromaticAberrationFilter extends TimeFilter {

    public ChromaticAberrationFilter() {
        super(VERTEX_SHADER, R.raw.chroma_aberration_fragment_shader);
    }
}
