package com.braranor.cocovoice.utils;

/**
 * Names the sized copies that the image server keeps of an uploaded picture: the extension of the
 * url is replaced by "_WxH.jpg" (".../a.png" to ".../a_200x200.jpg"). Urls that are not http(s),
 * such as local paths, and null are returned unchanged.
 */
public final class ImageUrlUtils {

    private ImageUrlUtils() {
    }

    private static boolean isRemote(String url) {
        return url != null && url.startsWith("http");
    }

    /** The copy of the picture sized width x height (in px). */
    public static String appendSizeSuffix(String url, int width, int height) {
        if (!isRemote(url)) {
            return url;
        }
        int dot = url.lastIndexOf('.');
        int slash = url.lastIndexOf('/');
        String base = dot > slash ? url.substring(0, dot) : url;
        return base + "_" + width + "x" + height + ".jpg";
    }

    /** The 200 x 200 preview of an avatar. */
    public static String toThumbnail200(String url) {
        return appendSizeSuffix(url, 200, 200);
    }

    public static String toThumbnail300(String url) {
        return appendSizeSuffix(url, 300, 300);
    }

    /** From a sized copy back to the full picture, as a jpg. */
    public static String toJpgUrl(String url) {
        if (!isRemote(url)) {
            return url;
        }
        int dot = url.lastIndexOf('.');
        int slash = url.lastIndexOf('/');
        String base = dot > slash ? url.substring(0, dot) : url;
        base = base.replaceFirst("_\\d+x\\d+$", "");
        return base + ".jpg";
    }
}
