/*
 * Applies a saturation amount through the saturation uniform of its fragment shader; setSaturation
 * queues the value, and the shader receives it at the next draw.
 */
package com.nordeno.android.sdk.opengl.filters;

import com.nordeno.android.sdk.R;

/**
 * Saturation: 1 leaves the colors as they are, 0 gives grey, more strengthens them.
 */
public class SaturationFilter extends Filter {

    private float saturation;
    private int uSaturation;

    public SaturationFilter(float saturation) {
        super(VERTEX_SHADER, R.raw.nordeno_saturation_fragment_shader);
        this.saturation = saturation;
    }

    @Override
    public void onInit() {
        super.onInit();
        uSaturation = mShader.getHandle("saturation");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // Queued only after onInit has read the handle, so the value from the constructor reaches
        // the shader on the first draw.
        setSaturation(saturation);
    }

    public void setSaturation(float saturation) {
        this.saturation = saturation;
        setFloat(uSaturation, saturation);
    }
}
