package com.braranor.cocovoice.utils;

/**
 * Avatar and news picture urls; see ImageUrlUtils for the naming of the sized copies.
 */
public final class ImageManager {

    private ImageManager() {
    }

    public static String getAvatarPreUrl(String avatarUrl) {
        return ImageUrlUtils.toThumbnail200(avatarUrl);
    }

    public static String getAvatarUrl(String avatarPreUrl) {
        return ImageUrlUtils.toJpgUrl(avatarPreUrl);
    }

    public static String getSomanewsAvatarPreUrl(String imageUrl) {
        return ImageUrlUtils.toThumbnail300(imageUrl);
    }
}
