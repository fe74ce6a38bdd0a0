/*
 * Bitmap filter over the four texture brush shader: the constructor decodes R.raw._____brush into
 * its bitmap, and a scaling factor, 1.0 by default, is sent once the shader handles exist.
 */
package com.nordeno.android.sdk.opengl.filters;

import android.graphics.BitmapFactory;

import com.nordeno.android.sdk.R;
import com.nordeno.android.sdk.SDKApplication;

import java.io.InputStream;

public class FourTextureBrushFilter extends BitmapFilter {

    private int u_Scaling;
    private float scaling;

    public FourTextureBrushFilter() {
        this(1.0f);
    }

    public FourTextureBrushFilter(float scaling) {
        super(VERTEX_SHADER, R.raw.four_texture_brush_fragment_shader);
        flipVertical = false;
        // A failed load is only printed; construction carries on and the resource id is still
        // recorded below.
        try {
            InputStream inputStream = SDKApplication.getContext()
                    .getResources()
                    .openRawResource(R.raw._____brush);
            setBitmap(BitmapFactory.decodeStream(inputStream));
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.setBitmapResource(R.raw._____brush);

        this.scaling = scaling;
    }

    @Override
    public void onInit() {
        super.onInit();
        // Fetched here so the onInitialized call that follows has a valid handle to send scaling
        // to.
        u_Scaling = mShader.getHandle("u_Scaling");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setFloat(u_Scaling, scaling);
    }
}
