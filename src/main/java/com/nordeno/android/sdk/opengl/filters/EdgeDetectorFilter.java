/*
 * Runs the edge detector shader with a threshold and the size of one screen pixel in texture
 * units; all three values are fixed at construction and sent to the shader after onInit has
 * fetched their handles.
 */
package com.nordeno.android.sdk.opengl.filters;

import com.nordeno.android.sdk.R;
import com.nordeno.android.sdk.helpers.ResourcesHelper;

public class EdgeDetectorFilter extends Filter {

    private int u_Threshold;
    private float threshold;
    private int u_TexelWidth;
    private float width;
    private int u_TexelHeight;
    private float height;

    public EdgeDetectorFilter() {
        this(0.01f);
    }

    public EdgeDetectorFilter(float threshold) {
        super(VERTEX_SHADER, R.raw.edge_detector_fragment_shader);
        this.threshold = threshold;
        // Reciprocal of the screen width: on a 1080-pixel-wide screen this is about 0.000926. It
        // is read once here, so later screen size changes are not picked up.
        width = 1f / ResourcesHelper.getScreenSize().x;
        height = 1f / ResourcesHelper.getScreenSize().y;
    }

    @Override
    public void onInit() {
        super.onInit();
        this.u_Threshold = mShader.getHandle("u_Threshold");
        this.u_TexelWidth = mShader.getHandle("u_TexelWidth");
        this.u_TexelHeight = mShader.getHandle("u_TexelHeight");

    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setFloat(this.u_Threshold, threshold);
        setFloat(this.u_TexelWidth, width);
        setFloat(this.u_TexelHeight, height);
    }
}
