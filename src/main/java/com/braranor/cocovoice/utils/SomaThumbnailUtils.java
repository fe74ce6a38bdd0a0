/*
 * createImageThumbnail decodes a file twice. A bounds-only pass reads its size, then a
 * power-of-two subsampled decode keeps memory down before a final crop (micro) or downscale
 * (mini). extractThumbnail works on a bitmap already in memory: it rotates it through ImageUtil
 * and centre-crops it with the platform ThumbnailUtils.
 */
package com.braranor.cocovoice.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.braranor.cocovoice.uiwidget.image.ImageUtil;

/**
 * Picture thumbnails in the MediaStore sizes: MINI_KIND (1) fits in 512 x 384, MICRO_KIND (3) is a
 * 96 x 96 centre crop.
 */
public class SomaThumbnailUtils {

    private static final int MINI_WIDTH = 512;
    private static final int MINI_HEIGHT = 384;
    private static final int MICRO_SIZE = 96;

    /** A thumbnail of the picture at path of the given MediaStore kind; null when it does not decode. */
    public static Bitmap createImageThumbnail(String path, int kind) {
        // Any kind other than MICRO_KIND gets the mini size.
        boolean micro = kind == MediaStore.Images.Thumbnails.MICRO_KIND;
        int targetWidth = micro ? MICRO_SIZE : MINI_WIDTH;
        int targetHeight = micro ? MICRO_SIZE : MINI_HEIGHT;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // A missing or non-image file leaves the sizes at zero or below, so the method returns
        // here before the real decode.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        int longTarget = Math.max(targetWidth, targetHeight);
        // The sample doubles while halving once more still leaves the long side at or above the
        // long target. A 4000 x 3000 picture for mini (target 512) gets a sample of 4, because
        // 4000/8 = 500 stops the loop, and it decodes to 1000 x 750.
        while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= longTarget) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        if (micro) {
            // OPTIONS_RECYCLE_INPUT lets the platform recycle the decoded bitmap once the 96 x 96
            // crop is made.
            return ThumbnailUtils.extractThumbnail(bitmap, MICRO_SIZE, MICRO_SIZE, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        }
        // The long side is fitted to 512 and the short side to 384, with no enlarging: 1000 x 750
        // gives min(1, 0.512, 0.512) = 0.512, which yields 512 x 384.
        float scale = Math.min(1f, Math.min(MINI_WIDTH / (float) Math.max(bitmap.getWidth(), bitmap.getHeight()),
                MINI_HEIGHT / (float) Math.min(bitmap.getWidth(), bitmap.getHeight())));
        if (scale < 1f) {
            // Math.max(1, ...) keeps a very thin picture from scaling to a zero-pixel side, which
            // createScaledBitmap rejects.
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
                    Math.max(1, (int) (bitmap.getHeight() * scale)), true);
            // createScaledBitmap may return the input itself, which must not be recycled.
            if (scaled != bitmap) {
                bitmap.recycle();
            }
            bitmap = scaled;
        }
        return bitmap;
    }

    /**
     * The picture turned by rotateDegrees, then scaled and centre-cropped to width x height.
     */
    public static Bitmap extractThumbnail(Bitmap source, int width, int height, int rotateDegrees) {
        if (source == null) {
            return null;
        }
        // Rotation comes before cropping, so width and height apply to the upright picture.
        Bitmap rotated = ImageUtil.rotateBitmap(source, rotateDegrees);
        return ThumbnailUtils.extractThumbnail(rotated, width, height);
    }
}
