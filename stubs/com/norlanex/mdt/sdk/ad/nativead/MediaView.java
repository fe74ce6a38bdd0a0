/*
 * Stand-in for com.norlanex.mdt.sdk.ad.nativead.MediaView of the mdt ad service SDK (not served by
 * any registry): the view a native ad's picture or video is shown in.
 */
package com.norlanex.mdt.sdk.ad.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {

    public MediaView(Context context) {
        super(context);
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
