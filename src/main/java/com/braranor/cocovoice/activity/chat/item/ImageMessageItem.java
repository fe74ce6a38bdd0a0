/*
 * Base for image chat rows. It holds pixel size limits converted from dp once at class load, keeps
 * the ImageView that subclasses register, and fits an image's pixel size to the screen while
 * recording the result in imageWidth and imageHeight.
 */
package com.braranor.cocovoice.activity.chat.item;

import android.widget.AdapterView;
import android.widget.ImageView;

import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;
import com.braranor.cocovoice.utils.AppUtils;

/**
 * Base for chat items that show an image.
 */
public abstract class ImageMessageItem extends ChatItemBase {

    protected final static int SMALL_PADDING_DP = AppUtils.dipToPx(17);

    protected final static int TINY_PADDING_DP = AppUtils.dipToPx(10);

    protected final static int MIN_IMAGE_WIDTH_DP = AppUtils.dipToPx(100);
    protected final static int MIN_IMAGE_HEIGHT_DP = AppUtils.dipToPx(100);

    protected final static int MAX_IMAGE_WIDTH_DP = AppUtils.dipToPx(210);
    protected final static int MAX_IMAGE_HEIGHT_DP = AppUtils.dipToPx(210);

    private ImageView imageView;

    protected int imageWidth = MAX_IMAGE_WIDTH_DP;
    protected int imageHeight = MAX_IMAGE_HEIGHT_DP;

    public ImageMessageItem(ChatMessageModel message, ChatItemActions host) {
        super(message, host);
    }

    protected void setImageView(ImageView imageView) {
        this.imageView = imageView;
    }

    protected AdapterView getListView() {
        return host.getListener().getChatActivityView().getListView();
    }

    public ImageView getImageView() {
        return this.imageView;
    }

    /**
     * Scales the image to 70% of the shorter screen side, caps the height at that width plus
     * 100dp, and raises the height to at least 120dp. It stores the unclamped size in the fields,
     * then returns it with any side under 100dp raised to 100dp. Example with 100dp = 300px and a
     * 1080px short side: layoutWidth is 756 and the cap is 1056. A 1512x1000 image gives scale 2
     * and 756x500, which is kept. A 756x3000 image gives scaledH 3000, over the cap, so the width
     * becomes 756/(3000/1056) = 266 at height 1056.
     */
    protected int[] computeImageSize(int width, int height) {
        int layoutWidth = (int) (Math.min(AppUtils.ScreenSize.x,
                AppUtils.ScreenSize.y) * 0.70F);
        int imageH = AppUtils.dipToPx(100) + layoutWidth;
        float scale = (float) width / layoutWidth;
        int imageW = (int) (width / scale);
        int scaledH = (int) (height / scale);
        // check size
        if (imageW == 0) {
            imageW = AppUtils.dipToPx(100);
        }

        if (scaledH == 0) {
            scaledH = AppUtils.dipToPx(100);
        }

        // keep the height between 120dp and the maximum height
        if (scaledH > imageH) {
            imageW = (int) (imageW / ((float) scaledH / imageH));
        } else if (scaledH < AppUtils.dipToPx(120)) {
            // For a too-short image, the height is set to 120dp. The width takes the value that
            // height implies, but only if that is narrower than layoutWidth.
            imageH = AppUtils.dipToPx(120);
            float scaledW = width / (height / (float) imageH);
            if (scaledW < layoutWidth) {
                imageW = (int) scaledW;
            }
        } else {
            imageH = scaledH;
        }

        imageWidth = imageW;
        imageHeight = imageH;

        return new int[]{imageW < MIN_IMAGE_WIDTH_DP ? AppUtils.dipToPx(100) : imageW,
                imageH < MIN_IMAGE_HEIGHT_DP ? AppUtils.dipToPx(100) : imageH};
    }


}
