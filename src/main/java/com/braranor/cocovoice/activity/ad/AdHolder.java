package com.braranor.cocovoice.activity.ad;

import com.norlanex.mdt.sdk.ad.nativead.NativeAd;
import com.norlanex.mdt.sdk.ad.videoad.VideoAd;
import com.norlanex.mdt.sdk.bean.AdInfo;

/**
 * Holds the loaded ad objects of a {@link TimAdLoader}.
 */
public class AdHolder {
    /**
     * Each field stays null until TimAdLoader sets it.
     */
    public AdInfo adInfo;
    public NativeAd nativeAd;
    public VideoAd videoAd;
}
