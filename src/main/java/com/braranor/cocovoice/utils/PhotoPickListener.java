package com.braranor.cocovoice.utils;

import java.io.File;

/**
 * Told the picture a PhotoPicker got (null when none could be had).
 */
public interface PhotoPickListener {
    void onPhotoPicked(File f);

    /** The size {width, height} to crop the picture to, or null to take it uncropped. */
    Integer[] getPhotoSize(File f);

    /** The picture was saved to the server under id. */
    void onPhotoSaved(String id);
}
