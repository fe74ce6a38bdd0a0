/*
 * Base for picture chat items. It keeps a reference to the item's ImageView and fits an image's
 * pixel size into the chat cell. caculatePhotoSize returns the display size and, as a side effect,
 * records decodeWidth and decodeHeight, so subclasses should call it before reading those fields.
 */
package com.braranor.cocovoice.activity.chat.items;

import android.widget.ImageView;

import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;
import com.braranor.cocovoice.utils.HelperFunc;

public abstract class ChatPicBase extends BaseChatItem {
    protected static final int WIDTHPADDING = HelperFunc.dp(17f);
    protected static final int HEIGHTPADDING = HelperFunc.dp(10);
    protected final static int MIN_WIDTH = HelperFunc.dp(100);
    protected final static int MIN_HEIGHT = HelperFunc.dp(100);

    protected final static int DECODE_WIDTH = HelperFunc.dp(210f);
    protected final static int DECODE_HEIGHT = HelperFunc.dp(210f);

    /**
     * These start at the fixed decode size until caculatePhotoSize overwrites them.
     */
    protected int decodeHeight = DECODE_HEIGHT;
    protected int decodeWidth = DECODE_WIDTH;


    private  ImageView photoView;

    public ChatPicBase(ChatMessageModel msgInfo,
                       ChatItemActions actions) {
        super(msgInfo, actions);
    }

    protected void setImageView(ImageView imageView){
        photoView = imageView;
    }

    public ImageView getImageView(){
        return photoView;
    }

    /**
     * pic size fit in cellview
     */
    protected int[] caculatePhotoSize(int width,int height) {
        int maxPhotoWidth = 0;
        int maxPhotoHeight = 0;

        // The width limit is 70% of the shorter screen side, and the height limit is that plus
        // 100dp. For example, at 3x density on a 1080px-wide screen this gives 756 wide and at
        // most 1056 high.
        maxPhotoWidth = (int) (Math.min(HelperFunc.displaySize.x, HelperFunc.displaySize.y) * 0.7f);
        maxPhotoHeight =  HelperFunc.dp(100) + maxPhotoWidth;
        // Scales so the width fills maxPhotoWidth, which upscales small images too: a 400x200
        // image becomes 756x378.
        float scaleX = width / (float) maxPhotoWidth;
        int newW = (int) (width / scaleX);
        int newH = (int) (height / scaleX);

        if (newW == 0) {
            newW = HelperFunc.dp(100);
        }
        if (newH == 0) {
            newH = HelperFunc.dp(100);
        }
        // Tall images are capped. A 200x1000 image first becomes 756x3780, then its width shrinks
        // by 3780/1056 to 211 and its height becomes 1056.
        if (newH > maxPhotoHeight) {
            newW /= (float) newH / (float) maxPhotoHeight;
            newH = maxPhotoHeight;
        } else if (newH < HelperFunc.dp(120)) {
            newH = HelperFunc.dp(120);

            float scaleX2 = height / (float) newH;
            if (width / scaleX2 < maxPhotoWidth) {
                newW = (int) (width / scaleX2);
            }
        }
        // Recorded before the minimum clamp below, so the decode size can be smaller than the
        // returned display size.
        decodeWidth = newW;
        decodeHeight = newH;

        if (newW < MIN_WIDTH) {
            newW = HelperFunc.dp(100);
        }
        if (newH < MIN_HEIGHT) {
            newH = HelperFunc.dp(100);
        }
        return new int[]{newW,newH};
    }
}
