package com.braranor.cocovoice.uiwidget.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.braranor.cocovoice.uiwidget.image.ImageUtil;

import java.io.File;

/**
 * Turns pictures upright by the rotation in their EXIF data. The rotation readers all give the
 * rotation in degrees (0, 90, 180 or 270).
 */
public class BitmapProcessor {

    public static int getRotationDegree(File file) {
        return ImageUtil.getOrientation(file.getPath(), null, null);
    }

    public static int getRotation(File file) {
        return getRotationDegree(file);
    }

    public static int readRotation(File file) {
        return getRotationDegree(file);
    }

    public static int readOrientation(File file) {
        return getRotationDegree(file);
    }

    /**
     * 1 when the file decodes as a picture, 0 when it does not.
     */
    public static int getDecodeResult(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        return options.outWidth > 0 && options.outHeight > 0 ? 1 : 0;
    }

    /** The bitmap of the picture at path, turned upright; the bitmap itself when it needs no turn. */
    public static Bitmap rotate(Bitmap bitmap, String path) {
        return ImageUtil.rotateBitmap(bitmap, getRotationDegree(new File(path)));
    }

    /**
     * As rotate, but null when there is not memory enough for the turned copy.
     */
    public static Bitmap process(Bitmap bitmap, String path) {
        int degrees = getRotationDegree(new File(path));
        if (bitmap == null || degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.setRotate(degrees, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
        try {
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }
}
