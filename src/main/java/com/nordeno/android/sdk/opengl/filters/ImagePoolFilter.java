/*
 * Time-driven filter over the image pool shader, using TimeFilter's own clock handling.
 */
package com.nordeno.android.sdk.opengl.filters;

import com.nordeno.android.sdk.R;

public class ImagePoolFilter extends TimeFilter {

    public ImagePoolFilter() {
        super(VERTEX_SHADER, R.raw.image_pool_fragment_shader);
    }

}
