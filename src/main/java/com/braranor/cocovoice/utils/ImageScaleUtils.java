package com.braranor.cocovoice.utils;

import android.graphics.Bitmap;

/**
 * The thumbnail helpers of SomaThumbnailUtils under the names the chat message code uses.
 */
public class ImageScaleUtils {

    /** A thumbnail of the picture at path of a MediaStore kind (1 mini, 3 micro). */
    public static Bitmap decodeFile(String path, int kind) {
        return SomaThumbnailUtils.createImageThumbnail(path, kind);
    }

    /** The bitmap turned by rotateDegrees, scaled and centre-cropped to width x height. */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height, int rotateDegrees) {
        return SomaThumbnailUtils.extractThumbnail(bitmap, width, height, rotateDegrees);
    }
}
