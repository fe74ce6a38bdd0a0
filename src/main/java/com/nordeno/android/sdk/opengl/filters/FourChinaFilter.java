/*
 * Runs the four china shader with a single three-component light colour uniform, sent once after
 * initialisation.
 */
package com.nordeno.android.sdk.opengl.filters;

import com.nordeno.android.sdk.R;

public class FourChinaFilter extends Filter {

    /**
     * Passed to the shader unchanged in 0–255 units, unlike MonochromeFilter's 0–1 colours.
     */
    private final static float[] COLORS = {255, 178, 68};
    private float[] lightColours;
    private int u_LightColour;

    public FourChinaFilter() {
        this(COLORS);
    }

    public FourChinaFilter(float[] lightColours) {
        super(VERTEX_SHADER, R.raw.four_china_fragment_shader);
        // Stored by reference, so every instance made with the no-argument constructor shares
        // COLORS.
        this.lightColours = lightColours;
    }

    @Override
    public void onInit() {
        super.onInit();
        u_LightColour = mShader.getHandle("u_LightColour");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setFloatVec3(u_LightColour, lightColours);
    }
}
