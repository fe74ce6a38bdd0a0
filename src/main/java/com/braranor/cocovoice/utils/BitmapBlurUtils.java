package com.braranor.cocovoice.utils;

import android.graphics.Bitmap;

/**
 * The blur of FastBlur under the name the chat items use.
 */
public class BitmapBlurUtils {

    public static Bitmap blur(Bitmap bitmap, int radius, boolean canReuseInBitmap) {
        return FastBlur.doBlur(bitmap, radius, canReuseInBitmap);
    }
}
