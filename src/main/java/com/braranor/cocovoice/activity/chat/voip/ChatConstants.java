/*
 * Holds image pixel sizes that are computed once, when the interface is first initialized, from dp
 * values and the screen width, plus a file suffix built from imageSize.
 */
package com.braranor.cocovoice.activity.chat.voip;

import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.DisplayUtils;

public interface ChatConstants {
    int imageWidthLarge = AppUtils.dpToPx(205);
    int imageWidthSmall = AppUtils.dpToPx(104);
    int imageSize = DisplayUtils.getScreenWidth() - AppUtils.dpToPx(64);
    String imageSuffix = "_" + imageSize + ".jpg";
}
