package com.nordeno.android.sdk.opengl.filters;

import android.opengl.GLES20;

import com.nordeno.android.sdk.R;
import com.nordeno.android.sdk.SDKApplication;
import com.nordeno.android.sdk.opengl.RawResourceReader;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.LinkedList;

/**
 * An image effect drawn with OpenGL ES 2.0: a vertex and a fragment shader (raw resources) that
 * draw the input texture (u_Texture) over a full-screen quad. Subclasses read their uniforms'
 * handles in onInit, give them values in onInitialized or before each draw in onDrawArraysPre.
 * Values set from any thread reach the shader at the next draw. init, draw and destroy run on the
 * GL thread.
 */
public class Filter {

    public static final int VERTEX_SHADER = R.raw.nordeno_vertex_shader;

    static final float[] CUBE = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    static final float[] TEXTURE = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};

    private final int vertexShaderId;
    private final int fragmentShaderId;
    private final LinkedList<Runnable> runOnDraw = new LinkedList<>();

    protected Shader mShader;
    protected int outputWidth;
    protected int outputHeight;

    private int aPosition;
    private int aTexCoordinate;
    private int uTexture;
    private boolean initialized;

    public Filter(int vertexShaderId, int fragmentShaderId) {
        this.vertexShaderId = vertexShaderId;
        this.fragmentShaderId = fragmentShaderId;
    }

    public void init() {
        onInit();
        initialized = true;
        onInitialized();
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Builds the program; subclasses read their handles after calling this.
     */
    public void onInit() {
        mShader = new Shader(RawResourceReader.readTextFileFromRawResource(SDKApplication.getContext(), vertexShaderId),
                RawResourceReader.readTextFileFromRawResource(SDKApplication.getContext(), fragmentShaderId));
        aPosition = mShader.getAttribute("a_Position");
        aTexCoordinate = mShader.getAttribute("a_TexCoordinate");
        uTexture = mShader.getHandle("u_Texture");
    }

    public void onInitialized() {
    }

    public void onOutputSizeChanged(int width, int height) {
        outputWidth = width;
        outputHeight = height;
    }

    /**
     * Pushes values kept by the filter to its shader; filters made of others pass it on.
     */
    public void applyCustomValues() {
    }

    /**
     * Draws the texture through this filter into the bound framebuffer.
     */
    public void draw(int textureId) {
        draw(textureId, buffer(CUBE), buffer(TEXTURE));
    }

    public void draw(int textureId, FloatBuffer cube, FloatBuffer textureCoordinates) {
        if (!initialized) {
            return;
        }
        mShader.use();
        runPendingOnDraw();
        cube.position(0);
        GLES20.glVertexAttribPointer(aPosition, 2, GLES20.GL_FLOAT, false, 0, cube);
        GLES20.glEnableVertexAttribArray(aPosition);
        textureCoordinates.position(0);
        GLES20.glVertexAttribPointer(aTexCoordinate, 2, GLES20.GL_FLOAT, false, 0, textureCoordinates);
        GLES20.glEnableVertexAttribArray(aTexCoordinate);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(uTexture, 0);
        onDrawArraysPre();
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(aPosition);
        GLES20.glDisableVertexAttribArray(aTexCoordinate);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    /**
     * Called before each draw, with the program in use.
     */
    protected void onDrawArraysPre() {
    }

    public void destroy() {
        initialized = false;
        if (mShader != null) {
            mShader.release();
        }
    }

    protected void setInteger(final int location, final int value) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glUniform1i(location, value);
            }
        });
    }

    protected void setFloat(final int location, final float value) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glUniform1f(location, value);
            }
        });
    }

    protected void setFloatVec2(final int location, final float[] values) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glUniform2fv(location, 1, values, 0);
            }
        });
    }

    protected void setFloatVec3(final int location, final float[] values) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glUniform3fv(location, 1, values, 0);
            }
        });
    }

    protected void runOnDraw(Runnable runnable) {
        synchronized (runOnDraw) {
            runOnDraw.addLast(runnable);
        }
    }

    private void runPendingOnDraw() {
        synchronized (runOnDraw) {
            while (!runOnDraw.isEmpty()) {
                runOnDraw.removeFirst().run();
            }
        }
    }

    static FloatBuffer buffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }
}
