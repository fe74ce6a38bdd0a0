/*
 * Blends with the alpha blend shader using one mix value, kept in Java and sent to the shader once
 * its handle is known.
 */
package com.nordeno.android.sdk.opengl.filters;

import com.nordeno.android.sdk.R;

public class AlphaBlendFilter extends BitmapFilter {

    private int uMix;
    private float mix;

    AlphaBlendFilter() {
        this(1f);
    }

    private AlphaBlendFilter(float mixPercentage) {
        super(VERTEX_SHADER, R.raw.alpha_blend_fragment_shader);
        mix = mixPercentage;
    }

    @Override
    public void onInit() {
        super.onInit();
        uMix = mShader.getHandle("mixturePercent");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // Sends the stored mix again now that uMix is set, so a value given before onInit still
        // reaches the shader.
        setMixPercent(mix);
    }

    void setMixPercent(float mix) {
        this.mix = mix;
        setFloat(uMix, mix);
    }

    public float getMixPercent() {
        return mix;
    }
}
