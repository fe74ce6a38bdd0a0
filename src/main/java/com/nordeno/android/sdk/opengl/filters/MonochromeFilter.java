/*
 * Runs the monochrome shader with a colour and an intensity, both stored at construction and sent
 * to the shader after onInit has fetched their handles.
 */
package com.nordeno.android.sdk.opengl.filters;

import com.nordeno.android.sdk.R;

public class MonochromeFilter extends Filter {

    /**
     * Default colour in 0–1 units, used together with intensity 1.0.
     */
    private final static float[] COLOR = {0.0f, 0.0f, 1.0f};
    private float[] color;
    private float intensity;
    private int u_Intensity;
    private int u_Colour;

    public MonochromeFilter() {
        this(COLOR, 1.0f);
    }

    public MonochromeFilter(float[] color, float intensity) {
        super(VERTEX_SHADER, R.raw.monochrome_fragment_shader);
        // Kept by reference, not copied, so the caller's array is what reaches the shader.
        this.color = color;
        this.intensity = intensity;
    }

    @Override
    public void onInit() {
        super.onInit();
        u_Intensity = mShader.getHandle("u_Intensity");
        u_Colour = mShader.getHandle("u_Colour");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setFloat(u_Intensity, intensity);
        setFloatVec3(u_Colour, color);
    }
}
