/*
 * Keeps an animation clock for subclasses. Before each draw it adds the elapsed wall time at half
 * speed and uploads the total to the shader's time uniform.
 */
package com.nordeno.android.sdk.opengl.filters;

public abstract class TimeFilter extends Filter {

    private int uTime;
    protected float time = 0;
    long timeLastIncrement = System.currentTimeMillis();

    public TimeFilter(int vertexShaderId, int fragmentShaderId) {
        super(vertexShaderId, fragmentShaderId);
    }

    @Override
    public void onInit() {
        super.onInit();
        uTime = mShader.getHandle("time");
    }

    public void setInitialTime(float initialTime) {
        time = initialTime;
        setFloat(uTime, initialTime);
    }

    @Override
    protected void onDrawArraysPre() {
        super.onDrawArraysPre();
        incrementTime();
        setFloat(uTime, time);
    }

    /**
     * Example: 40 ms since the last increment adds 40 / 2000 = 0.02. The first draw counts all the
     * time since construction, because timeLastIncrement starts then.
     */
    protected void incrementTime() {
        time += (float) (System.currentTimeMillis() - timeLastIncrement) / 2000;
        timeLastIncrement = System.currentTimeMillis();
    }
}
