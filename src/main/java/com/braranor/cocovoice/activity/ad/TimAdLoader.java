/*
 * Loads a rewarded video and native ads through the SDK's VideoAd and NativeAd classes, and keeps
 * the loaded objects in one AdHolder that callers read through getTimingNative. loadNative starts
 * a video load on the instance returned by VideoAd.getInstance, with MainTabActivity.instance as
 * host. loadPopup creates a NativeAd for adId and stores the returned AdInfo when the ad is ready.
 * Both report through the inherited listener, the loaded flag and broadcasts keyed by key. Banner,
 * interstitial, template and show do nothing here, and hide() destroys the native ad before the
 * inherited hide.
 */
package com.braranor.cocovoice.activity.ad;

import android.content.Intent;
import android.text.TextUtils;

import com.norlanex.mdt.sdk.ad.nativead.NativeAd;
import com.norlanex.mdt.sdk.ad.nativead.NativeAdListener;
import com.norlanex.mdt.sdk.ad.videoad.VideoAd;
import com.norlanex.mdt.sdk.ad.videoad.VideoAdListener;
import com.norlanex.mdt.sdk.bean.AdInfo;
import com.obrilia.android.core.ApplicationHelper;
import com.obrilia.android.util.AZusLog;
import com.braranor.cocovoice.activity.analytics.AnalyticsTracker;
import com.braranor.cocovoice.activity.tab.MainTabActivity;
import com.braranor.cocovoice.bizlogicservice.MiscRpcRequests;
import com.braranor.cocovoice.utils.LocalBroadcastHelper;

class TimAdLoader extends AdLoader2 {

    /**
     * Created once per loader and never replaced. The load methods fill its fields, so
     * getTimingNative returns the same object before and after loading.
     */
    private AdHolder adHolder = new AdHolder();

    public TimAdLoader(String adId, String adSource, String key, int flags, int height) {
        super(adId, adSource, key, flags, height);
        // The check compares adId, not key. For the two listed ids the constructor leaves the
        // loaded flag as it is; any other id starts as not loaded.
        if (!"ads.gold.increasepower".equals(adId) && !"ads.game.resurrection".equals(adId)) {
            setLoaded(false);
        }
    }

    @Override
    public AdHolder getTimingNative() {
        return adHolder;
    }

    @Override
    public void loadNative() {
        VideoAd videoAd = VideoAd.getInstance();
        AZusLog.d("TimAd", "chromium----VideoAd loadIncentiveVideo---" + adId);
        // The listener is attached before loadAd, so readiness and failure reach onLoadSuccess and
        // onLoadFailed.
        videoAd.setListener(new VideoAdListener() {

            @Override
            public void onAdReady(String placementId) {
                AZusLog.d("TimAd", "chromium----VideoAd onADReady" + adId);
                onLoadSuccess();
            }

            @Override
            public void onAdClicked(String placementId) {
                AZusLog.d("TimAd", "chromium----VideoAd onADClick" + adId);
                MiscRpcRequests.trackAdThirdSourceImpression(key);
                // The event name wraps the key, so key "ads.game.resurrection" logs
                // "click_ads.game.resurrection_3".
                AnalyticsTracker.logEvent("click_" + key + "_3");
            }

            @Override
            public void onAdFailed(String placementId, int errorCode) {
                AZusLog.d("TimAd", "chromium----VideoAd onADFail:" + placementId);
                onLoadFailed();
            }

            @Override
            public void onAdClosed(String placementId) {
                AZusLog.d("TimAd", "chromium----VideoAd onAdFinish" + adId);
                // Closing the video is reported to the listener as a click. The loaded flag is
                // then cleared so the finished video is not treated as ready again, and onClick
                // runs with the activity AdsManager currently holds.
                if (listener != null) {
                    listener.onClicked();
                }
                setLoaded(false);
                onClick(AdsManager.getInstance().getActivity());
            }

            @Override
            public void onAdRewarded(String placementId) {
            }
        });
        adHolder.videoAd = videoAd;
        AZusLog.d("TimAd", "start load IncentiveVideo");
        videoAd.loadAd(MainTabActivity.instance, adId);
    }

    @Override
    public void loadPopup() {
        // With an empty or null adId nothing is loaded and the call is only logged. The listener
        // is not called and no fail broadcast is sent.
        if (!TextUtils.isEmpty(adId)) {
            NativeAd nativeAd = new NativeAd(adId);
            nativeAd.setListener(new NativeAdListener() {
                @Override
                public void onAdReady(AdInfo adInfo) {
                    AZusLog.d("TimAd", "chromium----NativeAd loadNative ready:" + adId);

                    // adInfo is stored before listener.onLoaded, so the listener can already read
                    // it through getTimingNative.
                    adHolder.adInfo = adInfo;
                    if (listener != null) {
                        listener.onLoaded();
                    }
                    setLoaded(true);
                    LocalBroadcastHelper.sendLocalBroadcast(new Intent(key));
                }

                @Override
                public void onAdClicked() {
                    AZusLog.d("TimAd", "chromium----NativeAd onADClick:" + adId);
                    MiscRpcRequests.trackAdThirdSourceImpression(key);
                    AnalyticsTracker.logEvent("click_" + key + "_3");
                }

                @Override
                public void onAdFailed(int errorCode) {
                    AZusLog.e("TimAd", "chromium----NativeAd loadNative fail: errorMsg=" + errorCode + " " + key);
                    setLoading(false);
                    BaseAd.sendFailBroadcast(key);
                    // Unlike the AdMob native load, a retry is requested on every failure without
                    // checking AdsManager.
                    if (listener != null) {
                        listener.onRetry();
                    }
                }
            });
            this.adHolder.nativeAd = nativeAd;
            AZusLog.d("TimAd", "start load NativeAd:" + adId);
            nativeAd.loadAd(ApplicationHelper.getContext());
        } else {
            AZusLog.d("TimAd", "chromium---NativeAd loadNative loadNative:" + adId);
        }
    }

    @Override
    public void loadBanner() {

    }

    @Override
    public void loadInterstitial() {

    }

    @Override
    public void loadTemplate() {

    }

    @Override
    public void show() {

    }

    @Override
    protected void hide() {
        // Only the native ad is destroyed. The video ad and adInfo remain in adHolder, and the
        // nativeAd reference is not cleared.
        if (this.adHolder.nativeAd != null) {
            AZusLog.d("TimAd", "TIMADLoader nativeAd onDestroy" + adHolder.nativeAd.getPlacementId());
            this.adHolder.nativeAd.destroy();
        }
        super.hide();
    }
}
