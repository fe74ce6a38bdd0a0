package com.nordeno.android.sdk.helpers;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

/**
 * Glide transformation that rounds the image via ImagesHelper.roundImage, passing color, which is
 * white by default.
 */
public class RoundImageTransformation extends BitmapTransformation {

    /**
     * Uses the same id string as Glide's CircleCrop. hashCode() and updateDiskCacheKey() must stay
     * in step with this id.
     */
    private static final byte[] ID_BYTES = "com.bumptech.glide.load.resource.bitmap.CircleCrop.1".getBytes(CHARSET);
    int color = Color.WHITE;

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        return ImagesHelper.roundImage(pool, toTransform, outWidth, outHeight, color);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BitmapTransformation;
    }

    @Override
    public int hashCode() {
        return "com.bumptech.glide.load.resource.bitmap.CircleCrop.1".hashCode();
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
    }

}
