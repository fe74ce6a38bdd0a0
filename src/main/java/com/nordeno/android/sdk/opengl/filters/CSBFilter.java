/*
 * Holds the three settings and pushes each one to its shader uniform when it is set. onInitialized
 * pushes the stored values again once the uniform handles are known, so settings made before init
 * are kept.
 */
package com.nordeno.android.sdk.opengl.filters;

import com.nordeno.android.sdk.R;

/**
 * Contrast, saturation and brightness in one pass. Brightness 0, contrast 1 and saturation 1
 * leave the picture as it is.
 */
public class CSBFilter extends Filter {

    /**
     * These defaults leave the picture unchanged.
     */
    private float brightness = 0f;
    private float contrast = 1f;
    private float saturation = 1f;
    private int uBrightness;
    private int uContrast;
    private int uSaturation;

    public CSBFilter() {
        super(VERTEX_SHADER, R.raw.nordeno_csb_fragment_shader);
    }

    @Override
    public void onInit() {
        super.onInit();
        uBrightness = mShader.getHandle("brightness");
        uContrast = mShader.getHandle("contrast");
        uSaturation = mShader.getHandle("saturation");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setBrightness(brightness);
        setContrast(contrast);
        setSaturation(saturation);
    }

    /**
     * Stores the value for the re-push in onInitialized and sends it to the shader.
     */
    public void setBrightness(float brightness) {
        this.brightness = brightness;
        setFloat(uBrightness, brightness);
    }

    public void setContrast(float contrast) {
        this.contrast = contrast;
        setFloat(uContrast, contrast);
    }

    public void setSaturation(float saturation) {
        this.saturation = saturation;
        setFloat(uSaturation, saturation);
    }
}
