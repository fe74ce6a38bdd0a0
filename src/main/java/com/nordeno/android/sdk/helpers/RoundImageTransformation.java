/*
 * Glide bitmap transformation that hands the rounding of each loaded bitmap to
 * ImagesHelper.roundImage with a fill color, white by default. Equality, hash and disk cache key
 * all combine the fixed id with that color, so cached results are reused only for the same color.
 */
package com.nordeno.android.sdk.helpers;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

public class RoundImageTransformation extends BitmapTransformation {

    /**
     * Id string of this transformation. hashCode() and updateDiskCacheKey() must stay
     * in step with this id and the color.
     */
    private static final byte[] ID_BYTES = "com.nordeno.android.sdk.helpers.RoundImageTransformation.1".getBytes(CHARSET);
    /**
     * Feeds equality, hash and cache key, so set it before the transformation is used.
     */
    int color = Color.WHITE;

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        return ImagesHelper.roundImage(pool, toTransform, outWidth, outHeight, color);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RoundImageTransformation && ((RoundImageTransformation) o).color == color;
    }

    @Override
    public int hashCode() {
        return 31 * "com.nordeno.android.sdk.helpers.RoundImageTransformation.1".hashCode() + color;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
        // The color is written as four big-endian bytes, so every distinct color yields a distinct
        // key input.
        messageDigest.update(ByteBuffer.allocate(4).putInt(color).array());
    }

}
