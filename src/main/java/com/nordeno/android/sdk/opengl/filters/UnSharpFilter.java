/*
 * onInit fetches the unsharp shader's handles, then onInitialized sets the blur size and intensity
 * uniforms once. The no-argument form uses blur size 1 and intensity 2.
 */
package com.nordeno.android.sdk.opengl.filters;

import com.nordeno.android.sdk.R;

public class UnSharpFilter extends Filter {

    public UnSharpFilter() {
        this(1, 2);
    }

    private int uIntensity;
    private int uBlurSize;

    private int blurSize;
    private float intensity;


    /**
     * There are no setters, so these values are fixed once the filter is built.
     */
    public UnSharpFilter(int blurSize, float intensity) {
        super(VERTEX_SHADER, R.raw.unsharp_fragment_shader);
        this.blurSize = blurSize;
        this.intensity = intensity;
    }

    @Override
    public void onInit() {
        super.onInit();
        uIntensity = mShader.getHandle("intensity");
        uBlurSize = mShader.getHandle("blurSize");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setFloat(uIntensity, intensity);
        setInteger(uBlurSize, blurSize);
    }


}
