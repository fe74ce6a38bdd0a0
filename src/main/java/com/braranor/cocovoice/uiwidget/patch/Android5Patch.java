package com.braranor.cocovoice.uiwidget.patch;

import android.graphics.Bitmap;

import com.braranor.cocovoice.uiwidget.bitmap.BitmapProcessor;

import java.io.File;

/**
 * The EXIF rotation helpers under the names the picture loaders use.
 */
public class Android5Patch {

    /** Rotation of the picture in degrees (0, 90, 180 or 270). */
    public static int getRotate(File file) {
        return BitmapProcessor.getRotationDegree(file);
    }

    /** The bitmap of the picture at path, turned upright; null when there is no memory for it. */
    public static Bitmap getRotateBitmap(Bitmap bitmap, String path) {
        return BitmapProcessor.process(bitmap, path);
    }
}
