package com.braranor.cocovoice.utils;

import com.braranor.cocovoice.dao.model.sns.blobdata.ImageBlob;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * The moments image helpers of SnsImageUtil under the names the moments pages use.
 */
public class ImageHelper extends SnsImageUtil {

    /** Size of a lone picture's preview: fitted in the preview box, never enlarged. */
    public static int[] fitWithinBounds(int width, int height) {
        return getSinglePicSize(width, height);
    }

    /** Width of a cell of the three-column picture grid, in pixels. */
    public static int getGridColumnWidthPx() {
        return getImageWidthPx();
    }

    /** Writes the preview picture of a local image; its path, or null. */
    public static String createPreviewFile(ImageBlob imageBlob) {
        return createPreviewBitmap(imageBlob);
    }

    /** The URL of the server's resized copy (name_WxH.jpg) of an http picture. */
    public static String buildResizedUrl(String url, int widthPx, int heightPx) {
        return getCalculateUrlPx(url, widthPx, heightPx);
    }

    /** Shows url, from the media cache when it is there. */
    public static void loadImage(SimpleDraweeView view, String url) {
        setFrescoImage(view, url);
    }

    /** The file:// URI of url's cached copy, or url itself. */
    public static String toFileUri(String url) {
        return getFrescoUrl(url);
    }
}
