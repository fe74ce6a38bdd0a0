/*
 * Adds a second picture to a filter's shader. setBitmap keeps the picture, flipped unless
 * flipVertical is false, and passes its upload to runOnDraw. onDrawArraysPre binds the uploaded
 * texture to unit 1 for the u_Texture2 sampler before each draw. The resource and file setters
 * record where the picture comes from and load it only when no picture is held.
 */
package com.nordeno.android.sdk.opengl.filters;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.nordeno.android.sdk.SDKApplication;

/**
 * A filter that also reads a picture (u_Texture2): a bitmap, a drawable or raw resource, or a
 * file. The picture is flipped vertically for OpenGL unless flipVertical is cleared before it is
 * set.
 */
public class BitmapFilter extends Filter {

    /**
     * Read only in setBitmap, so changing it later does not flip or unflip a picture that is
     * already set.
     */
    protected boolean flipVertical = true;

    private Bitmap bitmap;
    private int bitmapResource;
    private String bitmapFile;
    /**
     * Location of the u_Texture2 sampler, found in onInit.
     */
    private int uTexture2;
    /**
     * Texture id of the picture, or -1 when none is uploaded.
     */
    private int texture2 = -1;

    public BitmapFilter(int vertexShaderId, int fragmentShaderId) {
        super(vertexShaderId, fragmentShaderId);
    }

    @Override
    public void onInit() {
        super.onInit();
        uTexture2 = mShader.getHandle("u_Texture2");
    }

    public void setBitmap(Bitmap bitmap) {
        // preScale(1, -1) through createBitmap makes a new, vertically mirrored bitmap and leaves
        // the caller's bitmap as it is.
        if (bitmap != null && flipVertical) {
            Matrix matrix = new Matrix();
            matrix.preScale(1f, -1f);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        final Bitmap picture = bitmap;
        this.bitmap = picture;
        // The texture work goes through runOnDraw. The old texture is deleted first, and a null
        // picture leaves none, so onDrawArraysPre then binds nothing.
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                if (texture2 != -1) {
                    GLES20.glDeleteTextures(1, new int[]{texture2}, 0);
                    texture2 = -1;
                }
                if (picture != null) {
                    texture2 = loadTexture(picture);
                }
            }
        });
    }

    public void setBitmap(int resId) {
        // setBitmapResource loads the resource itself when no picture is held, and the decode that
        // follows sets it again, so either way the result is the resource's picture.
        setBitmapResource(resId);
        setBitmap(BitmapFactory.decodeResource(SDKApplication.getContext().getResources(), resId));
    }

    public void setBitmap(String file) {
        setBitmapFile(file);
        setBitmap(BitmapFactory.decodeFile(file));
    }

    /**
     * Records the resource the picture comes from, and loads it when no picture is set yet.
     */
    public void setBitmapResource(int resId) {
        this.bitmapResource = resId;
        // A resId of 0 means no resource and loads nothing.
        if (bitmap == null && resId != 0) {
            setBitmap(BitmapFactory.decodeResource(SDKApplication.getContext().getResources(), resId));
        }
    }

    /**
     * Records the file the picture comes from, and loads it when no picture is set yet.
     */
    public void setBitmapFile(String file) {
        this.bitmapFile = file;
        if (bitmap == null && file != null) {
            setBitmap(BitmapFactory.decodeFile(file));
        }
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    protected void onDrawArraysPre() {
        super.onDrawArraysPre();
        if (texture2 != -1) {
            // The picture goes to texture unit 1, and unit 0 is made active again afterwards.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture2);
            GLES20.glUniform1i(uTexture2, 1);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        }
    }

    @Override
    public void destroy() {
        // The picture's texture is freed before the base class's own clean-up.
        if (texture2 != -1) {
            GLES20.glDeleteTextures(1, new int[]{texture2}, 0);
            texture2 = -1;
        }
        super.destroy();
    }

    static int loadTexture(Bitmap bitmap) {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        // Unlike the picture texture in GLEditToolsView, this texture repeats outside 0..1, so a
        // shader can tile it.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_REPEAT);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_REPEAT);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        return textures[0];
    }
}
