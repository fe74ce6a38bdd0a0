/*
 * Bitmap filter over the four texture shader: the constructor decodes the caller's raw resource
 * into its bitmap, and a scaling factor, 1.0 unless given, is sent once the shader handles exist.
 */
package com.nordeno.android.sdk.opengl.filters;

import android.graphics.BitmapFactory;

import com.nordeno.android.sdk.R;
import com.nordeno.android.sdk.SDKApplication;

import java.io.InputStream;

public class FourTextureFilter extends BitmapFilter {

    private int u_Scaling;
    private float scaling;

    public FourTextureFilter(int sourceTexture) {
        this(sourceTexture, 1.0f);
    }

    public FourTextureFilter(int sourceTexture, float scalling) {
        super(VERTEX_SHADER, R.raw.four_texture_fragment_shader);
        flipVertical = false;
        // A failed decode is only printed; construction carries on and the resource id is still
        // recorded below.
        try {
            InputStream inputStream = SDKApplication.getContext().getResources().openRawResource(sourceTexture);
            setBitmap(BitmapFactory.decodeStream(inputStream));
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.setBitmapResource(sourceTexture);

        // BlackPenFilter and BluePenFilter pass 4.0 here.
        this.scaling = scalling;
    }

    @Override
    public void onInit() {
        super.onInit();
        this.u_Scaling = mShader.getHandle("u_Scaling");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setFloat(this.u_Scaling, scaling);
    }
}
