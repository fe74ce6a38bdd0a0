package com.braranor.cocovoice.utils;

/**
 * The image file helpers under the name the profile picture page uses.
 */
public class ImageUtils {

    /** Writes a small copy of the picture (the avatar preview); its path, or null. */
    public static String createThumbnail(String imagePath) {
        return AppUtils.createThumbnail(imagePath);
    }
}
