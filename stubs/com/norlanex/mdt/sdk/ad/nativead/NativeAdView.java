/*
 * Stand-in for com.norlanex.mdt.sdk.ad.nativead.NativeAdView of the mdt ad service SDK (not served
 * by any registry): the frame around a native ad's views, which the SDK watches for clicks. It
 * keeps the views it is given; with no ad service there is nothing to report.
 */
package com.norlanex.mdt.sdk.ad.nativead;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class NativeAdView extends FrameLayout {

    private View titleView;
    private View descView;
    private View callToActionView;
    private MediaView mediaView;
    private AdIconView adIconView;
    private NativeAd nativeAd;

    public NativeAdView(Context context) {
        super(context);
    }

    public void setTitleView(View titleView) {
        this.titleView = titleView;
    }

    public void setDescView(View descView) {
        this.descView = descView;
    }

    public void setCallToActionView(View callToActionView) {
        this.callToActionView = callToActionView;
    }

    public void setMediaView(MediaView mediaView) {
        this.mediaView = mediaView;
    }

    public void setAdIconView(AdIconView adIconView) {
        this.adIconView = adIconView;
    }

    public void setNativeAd(NativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }
}
