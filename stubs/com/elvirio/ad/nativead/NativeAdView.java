/*
 * Stand-in for com.elvirio.ad.nativead.NativeAdView of the elvirio ad SDK shell (not served by any
 * registry): the frame around a native ad's views.
 */
package com.elvirio.ad.nativead;

import android.content.Context;
import android.widget.FrameLayout;

public class NativeAdView extends FrameLayout {

    public NativeAdView(Context context) {
        super(context);
    }
}
