/*
 * Shows the latest video frame of a call over the whole of a GLSurfaceView that redraws only on
 * request. The WebRTC callback stores each I420 frame under this object's lock, flags it as new
 * and asks for a redraw. The GL thread then takes frame and flag under the same lock, converts a
 * new frame to an ARGB bitmap on the CPU, uploads it into one texture and draws a textured quad.
 * Program and texture are rebuilt whenever the surface is created, and dispose clears the frame
 * and pauses the view.
 */
package com.braranor.cocovoice.rtc;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;

import org.webrtc.VideoRenderer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the video frames of a call into a GLSurfaceView: each I420 frame handed to the renderer
 * callback is kept as the last frame, turned into RGB and drawn over the whole view, mirrored on
 * request (for the front camera).
 */
public class VideoRendererGui2 implements GLSurfaceView.Renderer {

    private static final String VERTEX_SHADER =
            "attribute vec4 aPosition;\n"
            + "attribute vec2 aTexCoord;\n"
            + "varying vec2 vTexCoord;\n"
            + "void main() {\n"
            + "  gl_Position = aPosition;\n"
            + "  vTexCoord = aTexCoord;\n"
            + "}\n";

    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n"
            + "varying vec2 vTexCoord;\n"
            + "uniform sampler2D sTexture;\n"
            + "void main() {\n"
            + "  gl_FragColor = texture2D(sTexture, vTexCoord);\n"
            + "}\n";

    /**
     * Four corners of the whole clip space in triangle-strip order: bottom-left, bottom-right,
     * top-left, top-right.
     */
    private static final float[] VERTICES = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    /**
     * t runs opposite to y because the uploaded bitmap's first row sits at t = 0, so the top of
     * the picture lands at the top of the view.
     */
    private static final float[] TEX_COORDS = {0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f};
    /**
     * Same corners with s swapped between 0 and 1, which flips the picture left to right.
     */
    private static final float[] TEX_COORDS_MIRRORED = {1f, 1f, 0f, 1f, 1f, 0f, 0f, 0f};

    private final GLSurfaceView surface;
    private volatile boolean mirror;
    private volatile VideoRenderer.I420Frame lastFrame;
    /**
     * Set while lastFrame has not yet been uploaded into the texture; read and written only under
     * the lock on this object.
     */
    private boolean frameChanged;
    private int program;
    private int texture;
    private final FloatBuffer vertexBuffer = toBuffer(VERTICES);
    private final FloatBuffer texBuffer = toBuffer(TEX_COORDS);
    private final FloatBuffer mirroredTexBuffer = toBuffer(TEX_COORDS_MIRRORED);

    private final VideoRenderer.Callbacks callback = new VideoRenderer.Callbacks() {
        @Override
        public void renderFrame(VideoRenderer.I420Frame frame) {
            // Frame and flag change together under the lock, so onDrawFrame never pairs a new
            // frame with a stale flag.
            synchronized (VideoRendererGui2.this) {
                lastFrame = frame;
                frameChanged = true;
            }
            // Needed because the view redraws only on request.
            surface.requestRender();
        }
    };

    /**
     * @param large the view shows the big picture; both views are drawn the same way
     */
    public VideoRendererGui2(GLSurfaceView surface, boolean large) {
        this.surface = surface;
        // The GL version must be set before setRenderer, and setRenderMode works only after it, so
        // this order is fixed.
        surface.setEGLContextClientVersion(2);
        surface.setRenderer(this);
        surface.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    public VideoRenderer.Callbacks getRendererCallback() {
        return callback;
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
        // Redraws at once; the texture is reused and only the texture coordinates change.
        surface.requestRender();
    }

    public VideoRenderer.I420Frame getLastRenderFrame() {
        return lastFrame;
    }

    /**
     * Stops drawing and forgets the last frame.
     */
    public void dispose() {
        synchronized (this) {
            lastFrame = null;
            frameChanged = false;
        }
        // Pauses the view's GL thread; with lastFrame null, any later draw only clears to black.
        surface.onPause();
    }

    @Override
    public void onSurfaceCreated(GL10 unused, EGLConfig config) {
        // Runs again for each new GL context, so handles from an earlier context are never reused.
        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
        GLES20.glAttachShader(program, loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
        GLES20.glLinkProgram(program);
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        texture = textures[0];
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        synchronized (this) {
            // A kept frame must be uploaded again into the fresh texture, so the flag is raised
            // whenever one exists.
            frameChanged = lastFrame != null;
        }
    }

    @Override
    public void onSurfaceChanged(GL10 unused, int width, int height) {
        // The quad fills the whole viewport, so the picture is stretched to the view's size
        // without keeping its aspect ratio.
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 unused) {
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        VideoRenderer.I420Frame frame;
        boolean upload;
        // Takes the frame and clears the flag in one step; a frame arriving right after sets the
        // flag again and is uploaded on the next draw.
        synchronized (this) {
            frame = lastFrame;
            upload = frameChanged;
            frameChanged = false;
        }
        if (frame == null) {
            return;
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        // Conversion and upload happen only for a new frame; redraws for a mirror change reuse the
        // texture.
        if (upload) {
            Bitmap bitmap = toBitmap(frame);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
            // The pixels now live in the texture, so the bitmap is released at once.
            bitmap.recycle();
        }
        GLES20.glUseProgram(program);
        int position = GLES20.glGetAttribLocation(program, "aPosition");
        int texCoord = GLES20.glGetAttribLocation(program, "aTexCoord");
        GLES20.glEnableVertexAttribArray(position);
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(texCoord);
        // mirror is read once per draw without the lock; being volatile, its latest value is seen.
        GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 0, mirror ? mirroredTexBuffer : texBuffer);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(texCoord);
    }

    /**
     * BT.601 YUV to RGB, one pixel at a time.
     */
    private static Bitmap toBitmap(VideoRenderer.I420Frame frame) {
        int width = frame.width;
        int height = frame.height;
        // I420 holds a full-size Y plane and half-width, half-height U and V planes, each chroma
        // sample covering a 2 x 2 block; strides may exceed the width, so every index goes through
        // them.
        int[] argb = new int[width * height];
        ByteBuffer yPlane = frame.yuvPlanes[0];
        ByteBuffer uPlane = frame.yuvPlanes[1];
        ByteBuffer vPlane = frame.yuvPlanes[2];
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                int y = (yPlane.get(row * frame.yuvStrides[0] + col) & 0xff) - 16;
                // For example, the pixel at row 5, column 7 reads chroma at row 2, column 3.
                int u = (uPlane.get((row / 2) * frame.yuvStrides[1] + col / 2) & 0xff) - 128;
                int v = (vPlane.get((row / 2) * frame.yuvStrides[2] + col / 2) & 0xff) - 128;
                // Worked number: Y=235, U=V=128 gives y=219 and u=v=0; 1.164 x 219 = 254.9, cut to
                // 254 for each channel.
                int r = clamp((int) (1.164f * y + 1.596f * v));
                int g = clamp((int) (1.164f * y - 0.392f * u - 0.813f * v));
                int b = clamp((int) (1.164f * y + 2.017f * u));
                // Opaque alpha in the top byte, then red, green and blue.
                argb[row * width + col] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : (value > 255 ? 255 : value);
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    private static FloatBuffer toBuffer(float[] values) {
        // GL reads vertex data from direct buffers in native byte order; 4 bytes per float, and
        // position 0 so reading starts at the first value.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }
}
