/*
 * Loads Facebook Audience Network ads for one placement key and reports readiness through the
 * inherited listener and a local broadcast whose action is the key. Banner, template and popup
 * requests create an SDK ad object, attach one of two shared listener fields and start loading,
 * while interstitials get their own listener. On success the inherited view field receives either
 * the banner view or a rendered native view, except for placements that render the native ad
 * themselves and read it through getFacebookNative. Errors clear the loading flag, ask the
 * listener to retry and send a fail broadcast, and clicks log an install-tracking event.
 */
package com.braranor.cocovoice.activity.ad;

import android.content.Intent;
import android.view.View;

import com.obrilia.android.core.ApplicationHelper;
import com.obrilia.android.util.AZusLog;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeAdView;
import com.braranor.cocovoice.activity.ad.launch.LaunchAdsManager;
import com.braranor.cocovoice.activity.session.list.TodayAdItem;
import com.braranor.cocovoice.bizlogicservice.MiscRpcRequests;
import com.braranor.cocovoice.utils.LocalBroadcastHelper;
import com.braranor.cocovoice.utils.TrackingUtil;

import java.util.HashMap;
import java.util.Map;

class FacebookAdLoader extends AdLoader2 {
    /**
     * SDK objects for the current request; template and popup loads share nativeAd, so a newer
     * load replaces the object the native listener compares callbacks against.
     */
    private AdView bannerView;
    private NativeAd nativeAd;
    private InterstitialAd interstitialAd;

    public FacebookAdLoader(String type, String adsid, String adskey, int height, int showChannel) {
        super(type, adsid, adskey, height, showChannel);
    }

    @Override
    public void loadNative() {
    }

    @Override
    public void loadBanner() {
        // Banner height is fixed at 50 regardless of the constructor height, and bannerListener
        // publishes bannerView as the view only when type is "banner".
        bannerView = new AdView(ApplicationHelper.getContext(), adId, AdSize.BANNER_HEIGHT_50);
        bannerView.setAdListener(bannerListener);
        bannerView.loadAd();
    }

    /**
     * Maps the configured height to one of two template sizes: 300 or less gives HEIGHT_300, and
     * anything larger, for example 350, gives HEIGHT_400.
     */
    private NativeAdView.Type adViewType() {
        NativeAdView.Type adType;
        if (height <= 300) {
            adType = NativeAdView.Type.HEIGHT_300;
        } else {
            adType = NativeAdView.Type.HEIGHT_400;
        }
        return adType;
    }

    @Override
    public void loadInterstitial() {
        // Blocks a second request while an interstitial exists, whether it is loading or loaded;
        // dismiss, error and hide all null the field, which lets the next load through.
        if (interstitialAd != null) return;
        interstitialAd = new InterstitialAd(ApplicationHelper.getContext(), adId);
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Destroying and nulling on dismiss lets loadInterstitial build a fresh ad, and
                // setLoaded(false) keeps show from displaying a spent one.
                if (interstitialAd != null) {
                    interstitialAd.destroy();
                    interstitialAd = null;
                    setLoaded(false);
                }
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                setLoading(false);
                // The failed ad is destroyed and nulled so the guard in loadInterstitial does not
                // block the retry requested just below.
                if (interstitialAd != null) {
                    interstitialAd.destroy();
                    interstitialAd = null;
                }
                if (listener != null) listener.onRetry();

                BaseAd.sendFailBroadcast(key);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // The listener is told before the loaded flag is set, and the broadcast whose
                // action is the key tells receivers that show can now be called.
                if (listener != null) listener.onLoaded();
                setLoaded(true);

                Intent intent = new Intent(key);
                LocalBroadcastHelper.sendLocalBroadcast(intent);
            }

            @Override
            public void onAdClicked(Ad ad) {
                Map<String, String> params = new HashMap<>();
                // Strips a leading "ads." for the tracking key, so "ads.app.start" becomes
                // "app.start"; a null key or a key without that prefix passes through unchanged.
                params.put("adkey", key != null && key.indexOf("ads.") == 0 ? key.substring(4) : key);
                params.put("adsource", "fban");
                TrackingUtil.trackAdInstall("kAdClick", params);
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        interstitialAd.loadAd();
    }

    @Override
    public void loadTemplate() {
        // Template and popup share nativeAd, so starting one replaces the other and the native
        // listener's ad != nativeAd check drops callbacks from the earlier object.
        nativeAd = new NativeAd(ApplicationHelper.getContext(), adId);
        nativeAd.setAdListener(nativeListener);
        nativeAd.loadAd();
    }

    @Override
    public void loadPopup() {
        nativeAd = new NativeAd(ApplicationHelper.getContext(), adId);
        nativeAd.setAdListener(nativeListener);
        nativeAd.loadAd();
    }

    @Override
    protected void hide() {
        // The interstitial is destroyed before the base hide, then both flags are cleared so the
        // loader reads as idle and can load again.
        if (interstitialAd != null) {
            interstitialAd.destroy();
            interstitialAd = null;
        }

        super.hide();

        setLoaded(false);
        setLoading(false);
    }

    /**
     * Listener for the banner view; its loaded branch also covers non-banner types, but only when
     * the callback's ad is the current nativeAd.
     */
    private AdListener bannerListener = new AdListener() {
        @Override
        public void onError(Ad ad, AdError adError) {
            setLoading(false);
            AZusLog.e("FaceBookAd", "onError adskey = " + key + " errormsg:" + adError.getErrorMessage());
            if (listener != null) listener.onRetry();

            BaseAd.sendFailBroadcast(key);
        }

        @Override
        public void onAdLoaded(Ad ad) {
            AZusLog.e("FaceBookAd", "onAdLoaded adskey = " + key);

            if (listener != null) listener.onLoaded();
            setLoaded(true);
            // For the banner type the banner view itself becomes the published view before the
            // broadcast.
            if ("banner".equals(type)) {
                view = bannerView;
                Intent intent = new Intent(key);
                LocalBroadcastHelper.sendLocalBroadcast(intent);
            } else {
                if (ad != nativeAd) return;
                if ("ads.app.today".equals(key)) {
                    // For the today placement, TodayAdItem.resetHighlight runs before receivers
                    // are notified of the new ad.
                    TodayAdItem.resetHighlight();
                }

                // these placements render the native ad themselves
                if ("ads.app.today".equals(key)
                    || "ads.app.featured".equals(key)
                    || "ads.call.more".equals(key)
                    || "ads.call.calling".equals(key)
                    || "ads.app.popup".equals(key)
                    || "ads.game.center".equals(key)) {

                    Intent intent = new Intent(key);
                    LocalBroadcastHelper.sendLocalBroadcast(intent);
                } else {
                    // Other placements get an SDK-rendered template sized by adViewType, stored in
                    // the inherited view field before the broadcast so receivers find it in place.
                    View view = NativeAdView.render(ApplicationHelper.getContext(), nativeAd, adViewType());

                    FacebookAdLoader.this.view = view;
                    Intent intent = new Intent(key);
                    LocalBroadcastHelper.sendLocalBroadcast(intent);
                }
            }
        }

        @Override
        public void onAdClicked(Ad ad) {
            AZusLog.e("FaceBookAd", "onAdClicked adskey = " + key);

            // A click first sends the close broadcast for the key, then logs kAdClick with
            // adsource "fban".
            BaseAd.sendCloseBroadcast(key);
            Map<String, String> params = new HashMap<>();
            params.put("adkey", key != null && key.indexOf("ads.") == 0 ? key.substring(4) : key);
            params.put("adsource", "fban");
            TrackingUtil.trackAdInstall("kAdClick", params);

            // The launch placement also marks LaunchAdsManager ready and reports an impression
            // over RPC, while the two news placements only report the impression.
            if ("ads.app.start".equals(key)) {
                LaunchAdsManager.getInstance().setAdReady(true);
                MiscRpcRequests.trackAdImpression(key);
            }

            if ("ads.news.first".equals(key) || "ads.news.second".equals(key)) {
                MiscRpcRequests.trackAdImpression(key);
            }

            // The today and start placements both pass their key to TodayAdItem.onTodayShown.
            if ("ads.app.today".equals(key) || "ads.app.start".equals(key)) {
                TodayAdItem.onTodayShown(key);
            }
        }

        @Override
        public void onLoggingImpression(Ad ad) {

        }
    };

    static {
        // Runs once when the class is loaded and adds a device id to the SDK's test-device list.
        AdSettings.addTestDevice("YOUR_TEST_DEVICE_ID");
    }

    /**
     * Listener for native ads from loadTemplate and loadPopup; it follows bannerListener but also
     * logs the SDK error code.
     */
    private NativeAdListener nativeListener = new NativeAdListener() {
        @Override
        public void onMediaDownloaded(Ad ad) {

        }

        @Override
        public void onError(Ad ad, AdError adError) {
            setLoading(false);
            AZusLog.e("FaceBookAd", "onError adskey = " + key + " errormsg:" + adError.getErrorMessage() + " code:" + adError.getErrorCode());
            if (listener != null) listener.onRetry();

            BaseAd.sendFailBroadcast(key);
        }

        @Override
        public void onAdLoaded(Ad ad) {
            AZusLog.e("FaceBookAd", "onAdLoaded adskey = " + key);
            // For non-banner types a callback from a replaced NativeAd returns before the listener
            // or loaded flag are touched, so a stale load cannot mark this loader ready.
            if (!"banner".equals(type) && ad != nativeAd) return;
            if (listener != null) listener.onLoaded();
            setLoaded(true);
            if ("banner".equals(type)) {
                view = bannerView;
                Intent intent = new Intent(key);
                LocalBroadcastHelper.sendLocalBroadcast(intent);
            } else {
                if (ad != nativeAd) return;
                if ("ads.app.today".equals(key)) {
                    TodayAdItem.resetHighlight();
                }

                // these placements render the native ad themselves
                if ("ads.app.today".equals(key)
                    || "ads.app.featured".equals(key)
                    || "ads.call.more".equals(key)
                    || "ads.call.calling".equals(key)
                    || "ads.app.popup".equals(key)
                    || "ads.game.center".equals(key)) {

                    Intent intent = new Intent(key);
                    LocalBroadcastHelper.sendLocalBroadcast(intent);
                } else {
                    View view = NativeAdView.render(ApplicationHelper.getContext(), nativeAd, adViewType());

                    FacebookAdLoader.this.view = view;
                    Intent intent = new Intent(key);
                    LocalBroadcastHelper.sendLocalBroadcast(intent);
                }
            }
        }

        @Override
        public void onAdClicked(Ad ad) {
            AZusLog.e("FaceBookAd", "onAdClicked adskey = " + key);
            BaseAd.sendCloseBroadcast(key);
            Map<String, String> params = new HashMap<>();
            params.put("adkey", key != null && key.indexOf("ads.") == 0 ? key.substring(4) : key);
            params.put("adsource", "fban");
            TrackingUtil.trackAdInstall("kAdClick", params);

            if ("ads.app.start".equals(key)) {
                LaunchAdsManager.getInstance().setAdReady(true);
                MiscRpcRequests.trackAdImpression(key);
            }

            if ("ads.news.first".equals(key) || "ads.news.second".equals(key)) {
                MiscRpcRequests.trackAdImpression(key);
            }

            if ("ads.app.today".equals(key) || "ads.app.start".equals(key)) {
                TodayAdItem.onTodayShown(key);
            }
        }

        @Override
        public void onLoggingImpression(Ad ad) {

        }
    };

    @Override
    public NativeAd getFacebookNative() {
        return nativeAd;
    }

    @Override
    public void show() {
        // Shows the interstitial only after onAdLoaded set the flag and while the object still
        // exists; in every other state the call does nothing.
        if (isLoaded() && interstitialAd != null) {
            interstitialAd.show();
        }
    }
}
