/*
 * Passes three colour triples to its fragment shader as the vec3 uniforms u_LightColour,
 * u_MediumColour and u_DarkColour. onInit looks up the handles and onInitialized uploads the
 * values once. There are no setters, so the arrays given to the constructor stay fixed for the
 * filter's life.
 */
package com.nordeno.android.sdk.opengl.filters;

import com.nordeno.android.sdk.R;

public class ThreeColorFilter extends Filter {

    /**
     * Default triples used by the no-argument constructor, uploaded as given with no scaling here.
     */
    private static final float[] LIGHT_COLOR = { 254, 248, 215 };
    private static final float[] MEDIUM_COLOR = { 215, 26, 33 };
    private static final float[] DARK_COLOR = { 1, 48, 76 };

    private int u_LightColour;
    private int u_MediumColour;
    private int u_DarkColour;

    /**
     * Stored by reference as passed to the constructor, not copied.
     */
    private float[] lightColour;
    private float[] mediumColour;
    private float[] darkColour;

    public ThreeColorFilter() {
        this(LIGHT_COLOR, MEDIUM_COLOR, DARK_COLOR);
    }

    public ThreeColorFilter(float[] lightColour,float[] mediumColour,float[] darkColour) {
        super(VERTEX_SHADER, R.raw.three_color_fragment_shader);
        this.lightColour = lightColour;
        this.mediumColour = mediumColour;
        this.darkColour = darkColour;
    }

    @Override
    public void onInit() {
        super.onInit();
        u_LightColour = mShader.getHandle("u_LightColour");
        u_MediumColour = mShader.getHandle("u_MediumColour");
        u_DarkColour = mShader.getHandle("u_DarkColour");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setFloatVec3(u_LightColour,lightColour);
        setFloatVec3(u_MediumColour,mediumColour);
        setFloatVec3(u_DarkColour,darkColour);
    }
}
