package com.nordeno.android.sdk.opengl.filters;

import com.nordeno.android.sdk.R;

/**
 * Brightness: added to every color channel (0 leaves the picture as it is, -1 to 1).
 */
public class BrightnessFilter extends Filter {

    private float brightness;
    private int uBrightness;

    public BrightnessFilter(float brightness) {
        super(VERTEX_SHADER, R.raw.nordeno_brightness_fragment_shader);
        this.brightness = brightness;
    }

    @Override
    public void onInit() {
        super.onInit();
        uBrightness = mShader.getHandle("brightness");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setFloat(uBrightness, brightness);
    }
}
