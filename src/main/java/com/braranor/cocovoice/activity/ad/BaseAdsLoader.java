/*
 * Abstract base for ad loaders that tracks loading and loaded state and routes load() to one
 * abstract load method. Native loading takes priority for a fixed set of keys; otherwise the type
 * selects banner, interstitial or template. Subclasses call setLoaded(true) on success. That
 * clears the loading flag, notifies AdsManager for the key, and stamps the server time. The ad
 * getters return null unless a subclass overrides them.
 */
package com.braranor.cocovoice.activity.ad;

import android.view.View;

import com.facebook.ads.NativeAd;
import com.braranor.baba.BabaAppRuntime;

public abstract class BaseAdsLoader {
    protected String adsKey, adsId;
    protected int interval;
    protected String type;
    protected View adsView;
    protected int width;
    protected int height;
    protected LoadListener mLoadListener;
    private boolean loading;
    private boolean loaded;
    private long loadedSuccessTime;
    /**
     * Height comes before width in the parameters, and each is stored into its matching field.
     */
    public BaseAdsLoader(String adsKey, int interval, String type, String adsId, int height, int width) {
        this.interval = interval;
        this.type = type;
        this.adsId = adsId;
        this.adsKey = adsKey;
        this.height = height;
        this.width = width;
    }
    public abstract void loadNative();
    public abstract void loadBanner();
    public abstract void loadInterstitial();
    public abstract void showInterstitialAd();
    public abstract void loadTemplate();
    /**
     * Only the loaded flag is cleared; loadedSuccessTime and the loading flag keep their values.
     */
    protected void onDestroy() {
    	setLoaded(false);
    }
    public NativeAd getFacebookNativeAd() {
        return null;
    }
    public com.google.android.gms.ads.formats.NativeAd getGoogleNativeAd() {
        return null;
    }
    public TimAdObjects getTimeNativeAd() {
        return null;
    }
    public boolean isLoaded() {
        return loaded;
    }
    public long getLoadedSuccessTime() {
        return loadedSuccessTime;
    }
    /**
     * Passing false changes only the flag, leaving loading and the success time as they were.
     */
    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
        if (loaded) {
            setIsloading(false);
            AdsManager.getInstance().checkUnreadTipTimeArrive(adsKey);
            loadedSuccessTime = BabaAppRuntime.getInstance().getServerTimeMillisecond();
        }
    }
    public boolean isloading() {
        return loading;
    }
    public void setIsloading(boolean loading) {
        this.loading = loading;
    }

    /**
     * Loading is set before dispatch; if no branch matches the type, nothing is loaded and loading
     * stays true until something resets it.
     */
    public void load() {
        setIsloading(true);
        if(needNative()) {
            loadNative();
        } else if (AdsManager.TYPE_BANNER.equals(type)) {
            loadBanner();
        } else if (AdsManager.TYPE_INTERSTITIAL.equals(type)) {
            loadInterstitial();
        } else if (AdsManager.TYPE_TEMPLATE.equals(type) || AdsManager.TYPE_POPUP.equals(type)) {
            loadTemplate();
        }
    }

    /**
     * adsKey must be non-null, or equals throws; any key listed here forces the native path
     * whatever the type is.
     */
    protected boolean needNative() {
        return adsKey.equals(AdsManager.KEY_APP_POPUP) ||
		   adsKey.equals(AdsManager.KEY_CALL_END) || 
		   adsKey.equals(AdsManager.KEY_CALL_END_OLD) || 
		   adsKey.equals(AdsManager.KEY_APP_TODAY) ||
                adsKey.equals(AdsManager.KEY_GAME_CENTER) ||
                adsKey.equals(AdsManager.KEY_APP_FEATURED) ||
                adsKey.equals(AdsManager.KEY_APP_START) ||
                adsKey.equals(AdsManager.KEY_NEWS_FIRST) || 
                adsKey.equals(AdsManager.KEY_NEWS_SECOND) || 
                adsKey.equals(AdsManager.KEY_NEWS_THIRD)
		   ;
    }

    public void setLoadListener(LoadListener loadListener) {
        this.mLoadListener = loadListener;
    }

    /**
     * This class only stores the listener and never calls it; subclasses fire these callbacks.
     */
    public interface LoadListener {
        void loadSucess();
        void loadFail();
    }
}
