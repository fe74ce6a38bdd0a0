/*
 * Base for filters that take a screen position. setPosition stores x and y, and each draw uploads
 * them to the shader's inputCoordinate vec2, so a new position applies on the next frame.
 */
package com.nordeno.android.sdk.opengl.filters;

import android.graphics.PointF;

public abstract class ScreenInputFilter extends Filter {

    protected PointF inputCoordinates = new PointF(0, 0);

    public ScreenInputFilter(int vertexShaderId, int fragmentShaderId) {
        super(vertexShaderId, fragmentShaderId);
    }

    /**
     * Uniform handle, valid only after onInit has looked it up.
     */
    private int iInputCoordinate;

    @Override
    public void onInit() {
        super.onInit();
        iInputCoordinate = mShader.getHandle("inputCoordinate");
    }

    @Override
    protected void onDrawArraysPre() {
        super.onDrawArraysPre();
        setFloatVec2(iInputCoordinate, new float[]{inputCoordinates.x, inputCoordinates.y});
    }

    public void setPosition(float x, float y) {
        this.inputCoordinates.x = x;
        this.inputCoordinates.y = y;
    }
}
