package com.braranor.cocovoice.utils;

import android.graphics.Bitmap;

/**
 * The bitmap helpers of uiwidget.image.BitmapUtils, with the thumbnail helpers the chat senders
 * use.
 */
public class BitmapUtils extends com.braranor.cocovoice.uiwidget.image.BitmapUtils {

    /** A thumbnail of the picture at path of a MediaStore kind (1 mini, 3 micro). */
    public static Bitmap decodeBitmap(String path, int kind) {
        return SomaThumbnailUtils.createImageThumbnail(path, kind);
    }

    public static Bitmap decodeSampled(String path, int kind) {
        return SomaThumbnailUtils.createImageThumbnail(path, kind);
    }

    /** The bitmap turned by rotateDegrees, scaled and centre-cropped to width x height. */
    public static Bitmap scaleAndRotate(Bitmap bitmap, int width, int height, int rotateDegrees) {
        return SomaThumbnailUtils.extractThumbnail(bitmap, width, height, rotateDegrees);
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height, int rotateDegrees) {
        return SomaThumbnailUtils.extractThumbnail(bitmap, width, height, rotateDegrees);
    }
}
