/*
 * Stand-in for com.elvirio.interfaces.ShellInterface of the elvirio ad SDK shell (not served by
 * any registry): the entry to the SDK's loaded ad code.
 */
package com.elvirio.interfaces;

import android.app.Activity;
import android.content.Context;

import com.elvirio.ad.bannerad.BannerAd;
import com.elvirio.ad.bannerad.BannerAdListener;
import com.elvirio.ad.bannerad.event.IBannerEvent;
import com.elvirio.ad.interstitialAd.InterstitialAdListener;
import com.elvirio.ad.interstitialAd.event.IInterstitialEvent;
import com.elvirio.ad.nativead.NativeAd;
import com.elvirio.ad.nativead.NativeAdListener;
import com.elvirio.ad.nativead.event.INativeEvent;
import com.elvirio.ad.videoad.VideoAdListener;
import com.elvirio.ad.videoad.event.IVideoEvent;

public interface ShellInterface {

    INativeEvent getNativeEvent(Context context, String placementId, NativeAdListener listener);

    INativeEvent getNativeEvent(Context context, String placementId, NativeAd nativeAd, NativeAdListener listener);

    IBannerEvent getBannerEvent(Context context, String placementId, BannerAd bannerAd, BannerAdListener listener);

    IInterstitialEvent getInterstitialEvent(Context context, String placementId, InterstitialAdListener listener);

    IVideoEvent getVideoEvent(Context context, String placementId, boolean showDanmaku, VideoAdListener listener);

    void onVideoActivityCreate(Activity activity);

    void onVideoActivityPause(Activity activity);

    void onVideoActivityResume(Activity activity);

    void onVideoActivityDestroy(Activity activity);

    void onVideoActivityFinish(Activity activity);
}
