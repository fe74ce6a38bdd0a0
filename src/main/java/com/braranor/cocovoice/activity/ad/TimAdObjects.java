package com.braranor.cocovoice.activity.ad;

import com.elvirio.ad.nativead.NativeAdLoader;
import com.elvirio.ad.nativead.NativeAdView;
import com.elvirio.bean.AdInfo;

/**
 * TimAd store which placement id
 * with which NativeAdLoader
 * with which NativeAdView
 * with which binded Adinfo
 */

public class TimAdObjects {
    /**
     * Public fields with no checks. Each stays null until the caller assigns it.
     */
    public String placementId;
    public NativeAdLoader nativeAdLoader;
    public NativeAdView nativeAdView;
    public AdInfo adInfo;
}
