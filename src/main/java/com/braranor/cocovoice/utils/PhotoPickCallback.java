package com.braranor.cocovoice.utils;

import java.io.File;

/**
 * A PhotoPickListener under the names the profile picture page uses: getCropSize for getPhotoSize,
 * and onPhotoError when no picture could be had.
 */
public interface PhotoPickCallback extends PhotoPickListener {
    Integer[] getCropSize(File f);

    void onPhotoError(String msg);

    @Override
    default Integer[] getPhotoSize(File f) {
        return getCropSize(f);
    }

    @Override
    default void onPhotoSaved(String id) {
    }
}
