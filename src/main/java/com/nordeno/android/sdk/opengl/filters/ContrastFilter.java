/*
 * Applies a contrast amount through the contrast uniform of its fragment shader; a new value can
 * be set at any time and reaches the shader at the next draw.
 */
package com.nordeno.android.sdk.opengl.filters;

import com.nordeno.android.sdk.R;

/**
 * Contrast: 1 leaves the picture as it is, more strengthens it, less flattens it.
 */
public class ContrastFilter extends Filter {

    private float contrast;
    private int uContrast;

    public ContrastFilter(float contrast) {
        super(VERTEX_SHADER, R.raw.nordeno_contrast_fragment_shader);
        this.contrast = contrast;
    }

    @Override
    public void onInit() {
        super.onInit();
        uContrast = mShader.getHandle("contrast");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // The handle exists only after onInit, so the constructor's value is queued here.
        setContrast(contrast);
    }

    public void setContrast(float contrast) {
        this.contrast = contrast;
        setFloat(uContrast, contrast);
    }
}
