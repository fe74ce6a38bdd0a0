package com.braranor.cocovoice.utils;

/**
 * Url helpers; see ImageUrlUtils.
 */
public final class UrlUtils {

    private UrlUtils() {
    }

    public static String toThumbnail200(String url) {
        return ImageUrlUtils.toThumbnail200(url);
    }
}
