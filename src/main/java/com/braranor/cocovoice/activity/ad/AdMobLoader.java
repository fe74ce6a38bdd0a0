/*
 * Loads Google Mobile Ads banners, interstitials, native express templates and native app-install
 * or content ads for one configured ad key. Results are reported through the inherited listener,
 * the loaded flag and local broadcasts whose action is the key. Each load method builds an
 * AdRequest, may add the device's last known location, attaches an AdListener and starts the load.
 * On success it sets view or nativeAd and marks the loader loaded; on failure it clears the
 * loading state and sends the fail broadcast. Ad opens are tracked as clicks under the key with
 * its "ads." prefix removed. hide() destroys views that are off screen and parks visible ones in
 * static lists, which pruneHiddenViews later destroys once they are no longer shown.
 */
package com.braranor.cocovoice.activity.ad;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.obrilia.android.core.ApplicationHelper;
import com.obrilia.android.util.AZusLog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.braranor.baba.BabaApplication;
import com.braranor.cocovoice.activity.ad.launch.LaunchAdsManager;
import com.braranor.cocovoice.bizlogicservice.MiscRpcRequests;
import com.braranor.cocovoice.dao.SomaConfigManager;
import com.braranor.cocovoice.utils.LocalBroadcastHelper;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.TrackingUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Class for Admob load ad
 */
class AdMobLoader extends AdLoader2 {

    /**
     * Banner and native express views that were still on screen when their loader was hidden. The
     * lists are static, so the views outlive the loader until pruneHiddenViews destroys them.
     */
    private static List<AdView> shownBannerViews = new ArrayList<AdView>();
    private static List<NativeExpressAdView> shownNativeExpressViews = new ArrayList<NativeExpressAdView>();

    /**
     * Each static list has its own lock, and every access to a list in hide and pruneHiddenViews
     * holds that lock.
     */
    private static final Object bannerViewsLock = new Object();
    private static final Object nativeExpressViewsLock = new Object();

    private AdView bannerView;
    private InterstitialAd interstitialAd;
    private NativeExpressAdView nativeExpressAdView;
    /**
     * Set by whichever native listener loadPopup registered, and returned as is by getAdMobNative.
     * It stays null until a native ad has loaded.
     */
    private com.google.android.gms.ads.formats.NativeAd nativeAd;

    /**
     * Adds the last known user location to the request when the config allows it.
     *
     * @param request
     */
    private void applyUserLocation(AdRequest.Builder request) {
        // Location is added only when the config flag is true. The last GPS fix is tried first,
        // then the network fix, and if both are null the request is left unchanged. Any Throwable,
        // such as the SecurityException Android throws when location permission is missing, is
        // logged and the request goes out without a location.
        try {
            if (SomaConfigManager.getInstance().getBooleanOrDefault("ads.report.user.details", false)) {
                LocationManager locationManager = (LocationManager) (BabaApplication.getAppContext().getSystemService(Context.LOCATION_SERVICE));
                Location mLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

                if (mLocation == null) {
                    mLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                }
                if (mLocation != null) {
                    request.setLocation(mLocation);
                }
            }

        } catch (Throwable e) {
            AZusLog.w("GoogleAd", "wrapAdRequest exception !");
        }
    }


    public AdMobLoader(String adId, String adSource, String key, int flags, int height) {
        super(adId, adSource, key, flags, height);
    }

    @Override
    public void loadBanner() {
        // The smart banner size lets the SDK pick the height from the screen, and the configured
        // adId is the ad unit id.
        bannerView = new AdView(ApplicationHelper.getContext());
        bannerView.setAdSize(AdSize.SMART_BANNER);
        bannerView.setAdUnitId(adId);
        AdRequest.Builder bannerRqBuilder = new AdRequest.Builder();
        applyUserLocation(bannerRqBuilder);
        bannerView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int error) {
                super.onAdFailedToLoad(error);
                // Clearing the loading state before the fail broadcast means receivers of that
                // broadcast see the loader as no longer loading.
                setLoading(false);
                BaseAd.sendFailBroadcast(key);
                AZusLog.w("GoogleAd", "AdView onAdFailedToLoad:" + error + " key:" + key);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // view is assigned before listener.onLoaded runs, so the listener already sees the
                // loaded banner. The broadcast with action key then notifies receivers registered
                // for this key.
                view = bannerView;
                if (listener != null) {
                    listener.onLoaded();
                }
                setLoaded(true);
                LocalBroadcastHelper.sendLocalBroadcast(new Intent(key));
                AZusLog.w("GoogleAd", "AdView onAdLoaded success:" + key);
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                Map<String, String> properties = new HashMap<String, String>();
                // The tracked key drops a leading "ads.", so "ads.app.start" becomes "app.start".
                // A key without that prefix, or a null key, is passed unchanged. The same mapping
                // is used in every onAdOpened below.
                properties.put("adkey", key != null && key.indexOf("ads.") == 0 ? key.substring(4) : key);
                properties.put("adsource", "admob");
                TrackingUtil.trackAdInstall("kAdClick", properties);
            }
        });
        try {
            // An exception thrown directly by loadAd is only logged. Loading state and broadcasts
            // are changed only by the listener callbacks.
            bannerView.loadAd(bannerRqBuilder.build());
        } catch (Exception e) {
            AZusLog.e("GoogleAd", e);
        }
        AZusLog.w("GoogleAd", "AdView start load:" + key);
    }

    @Override
    public void loadInterstitial() {
        interstitialAd = new InterstitialAd(ApplicationHelper.getContext());
        interstitialAd.setAdUnitId(adId);

        AdRequest.Builder interstitialBuilder = new AdRequest.Builder();
        applyUserLocation(interstitialBuilder);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Unlike the banner, no view is set here, because the interstitial is displayed
                // only through show().
                if (listener != null) {
                    listener.onLoaded();
                }
                setLoaded(true);
                LocalBroadcastHelper.sendLocalBroadcast(new Intent(key));
                AZusLog.w("GoogleAd", "InterstitialAd onAdLoaded success:" + key);
            }

            @Override
            public void onAdFailedToLoad(int error) {
                super.onAdFailedToLoad(error);
                setLoading(false);
                BaseAd.sendFailBroadcast(key);
                AZusLog.w("GoogleAd", "InterstitialAd onAdFailedToLoad:" + error + " key:" + key);
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                Map<String, String> properties = new HashMap<String, String>();
                properties.put("adkey", key != null && key.indexOf("ads.") == 0 ? key.substring(4) : key);
                properties.put("adsource", "admob");
                TrackingUtil.trackAdInstall("kAdClick", properties);
            }
        });
        try {
            interstitialAd.loadAd(interstitialBuilder.build());
        } catch (Exception e) {
            AZusLog.e("GoogleAd", e);
        }
        AZusLog.w("GoogleAd", "InterstitialAd start load:" + key);
    }

    @Override
    public NativeAd getAdMobNative() {
        return nativeAd;
    }

    @Override
    public void loadTemplate() {
        nativeExpressAdView = new NativeExpressAdView(ApplicationHelper.getContext());
        // flags is passed as the width and height as the height of the ad size, both in dp.
        nativeExpressAdView.setAdSize(new AdSize(flags, height));
        nativeExpressAdView.setAdUnitId(adId);

        AdRequest.Builder request = new AdRequest.Builder();

        applyUserLocation(request);
        nativeExpressAdView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                // Leaving the app from the template sends the close broadcast for this key.
                BaseAd.sendCloseBroadcast(key);
                AZusLog.w("GoogleAd", "NativeExpressAdView onAdLeftApplication");
            }

            @Override
            public void onAdFailedToLoad(int error) {
                super.onAdFailedToLoad(error);
                setLoading(false);
                BaseAd.sendFailBroadcast(key);
                AZusLog.w("GoogleAd", "NativeExpressAdView onAdFailedToLoad:" + error + " adsKey:" + key);
            }

            @Override
            public void onAdLoaded() {
                AZusLog.w("GoogleAd", "NativeExpressAdView onAdLoaded success:" + key);
                super.onAdLoaded();
                view = nativeExpressAdView;
                if (listener != null) {
                    listener.onLoaded();
                }
                setLoaded(true);
                LocalBroadcastHelper.sendLocalBroadcast(new Intent(key));
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                Map<String, String> properties = new HashMap<String, String>();
                properties.put("adkey", key != null && key.indexOf("ads.") == 0 ? key.substring(4) : key);
                properties.put("adsource", "admob");
                TrackingUtil.trackAdInstall("kAdClick", properties);
            }
        });
        try {
            nativeExpressAdView.loadAd(request.build());
        } catch (Exception e) {
            AZusLog.e("GoogleAd", e);
        }
        AZusLog.w("GoogleAd", "NativeExpressAdView start loadAd:" + key);
    }

    @Override
    public void loadNative() {
    }

    @Override
    public void loadPopup() {
        AZusLog.w("GoogleAd", "loadNative start " + key);
        // The native ad unit id is read from config under the key plus ".admob.nativeid.android".
        // For example, key "ads.app.start" reads "ads.app.start.admob.nativeid.android".
        AdLoader.Builder builder = new AdLoader.Builder(ApplicationHelper.getContext(), SomaConfigManager.getInstance().getValue(key + ".admob.nativeid.android"));
        builder.withNativeAdOptions(
                new NativeAdOptions.Builder()
                        .setImageOrientation(NativeAdOptions.ORIENTATION_LANDSCAPE)
                        .build());
        // Call the builder-specific forAppInstallAd() method to return an app install type ad.
        if (AppUtils.canShowAppInstallAds() && "appinstall".equals(SomaConfigManager.getInstance().getValue(key + ".admob.nativetype"))) {
            // Only one ad type is registered. App install is used when
            // AppUtils.canShowAppInstallAds() is true and the config nativetype is "appinstall";
            // otherwise content ads are requested. nativeAd therefore holds only that type.
            builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                @Override
                public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {
                    AZusLog.w("GoogleAd", "onAppInstallAdLoaded success" + key);
                    nativeAd = appInstallAd;
                    if (listener != null) {
                        listener.onLoaded();
                    }
                    setLoaded(true);
                    LocalBroadcastHelper.sendLocalBroadcast(new Intent(key));
                }
            });
        } else {
            builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                @Override
                public void onContentAdLoaded(NativeContentAd contentAd) {
                    AZusLog.w("GoogleAd", "onContentAdLoaded success" + key);
                    nativeAd = contentAd;
                    if (listener != null) {
                        listener.onLoaded();
                    }
                    setLoaded(true);
                    LocalBroadcastHelper.sendLocalBroadcast(new Intent(key));
                }
            });
        }

        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                AZusLog.w("GoogleAd", "loadNative fail: errorCode=" + errorCode + " " + key);
                // A failure always clears the loading state and sends the fail broadcast.
                // listener.onRetry is called only when AdsManager.canShow(key) is true and the
                // timing mode is 3.
                setLoading(false);
                BaseAd.sendFailBroadcast(key);
                if (AdsManager.canShow(key) && AdsManager.getInstance().getTimingMode() == 3) {
                    if (listener != null) {
                        listener.onRetry();
                    }
                }
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                BaseAd.sendCloseBroadcast(key);
                AZusLog.w("GoogleAd", "NativeAdView onAdLeftApplication");
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                Map<String, String> properties = new HashMap<String, String>();
                properties.put("adkey", key != null && key.indexOf("ads.") == 0 ? key.substring(4) : key);
                properties.put("adsource", "admob");
                TrackingUtil.trackAdInstall("kAdClick", properties);

                // For the launch key, an open also marks the launch ad as ready and records a
                // second-source impression. The two news keys only record the impression.
                if ("ads.app.start".equals(key)) {
                    LaunchAdsManager.getInstance().setAdReady(true);
                    MiscRpcRequests.trackAdSecondSourceImpression(key);
                }

                if ("ads.news.first".equals(key) || "ads.news.second".equals(key)) {
                    MiscRpcRequests.trackAdSecondSourceImpression(key);
                }
            }

        }).build();
        AdRequest.Builder adRequest = new AdRequest.Builder();
        applyUserLocation(adRequest);
        adLoader.loadAd(adRequest.build());
    }

    @Override
    protected void hide() {
        // A view that is still on screen is parked in the static list instead of being torn down,
        // and an off-screen view is destroyed at once. The interstitial and the native ad are not
        // released here.
        if (bannerView != null) {
            if (bannerView.isShown()) {
                synchronized (bannerViewsLock) {
                    shownBannerViews.add(bannerView);
                }
            } else {
                bannerView.destroy();
            }
        }
        if (nativeExpressAdView != null) {
            if (nativeExpressAdView.isShown()) {
                synchronized (nativeExpressViewsLock) {
                    shownNativeExpressViews.add(nativeExpressAdView);
                }
            } else {
                nativeExpressAdView.destroy();
            }
        }
        super.hide();
    }

    /**
     * This only takes views that are no longer shown out of the lists, and calls destroy() on
     * them.
     */
    public static void pruneHiddenViews() {
        synchronized (bannerViewsLock) {
            // Iterator.remove drops entries while the list is scanned. Views that are still shown
            // stay listed for a later call.
            Iterator<AdView> it = shownBannerViews.iterator();
            while (it.hasNext()) {
                AdView v = it.next();
                if (!v.isShown()) {
                    it.remove();
                    v.destroy();
                }
            }
        }
        synchronized (nativeExpressViewsLock) {
            Iterator<NativeExpressAdView> it = shownNativeExpressViews.iterator();
            while (it.hasNext()) {
                NativeExpressAdView v = it.next();
                if (!v.isShown()) {
                    it.remove();
                    v.destroy();
                }
            }
        }
    }

    @Override
    public void show() {
        // Only interstitials are displayed here. Nothing happens unless the loader is loaded and
        // loadInterstitial has created interstitialAd.
        if (isLoaded() && interstitialAd != null) {
            interstitialAd.show();
        }
    }
}
