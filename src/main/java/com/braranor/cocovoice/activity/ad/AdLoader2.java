/*
 * Abstract base for a single ad request. load() picks one of five abstract load methods from the
 * key and the type, and subclasses report back through onLoadSuccess or onLoadFailed. Those
 * callbacks update the loading and loaded flags, notify the AdLoadListener (BaseAd sets itself on
 * the loaders it creates) and send local broadcasts tagged with the ad key. Marking a loader
 * loaded also clears loading, asks AdsManager to refresh that key and stamps the server time. The
 * native-object getters return null unless a subclass overrides them.
 */
package com.braranor.cocovoice.activity.ad;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.facebook.ads.NativeAd;
import com.braranor.baba.SessionManager;
import com.braranor.cocovoice.activity.gamecenter.MiniGameFsActivity;
import com.braranor.cocovoice.bizlogicservice.MiscRpcRequests;
import com.braranor.cocovoice.utils.LocalBroadcastHelper;

public abstract class AdLoader2 {
    protected String key;
    protected String type;
    protected String adId;
    protected int height;
    protected int flags;

    protected View view;
    protected AdLoadListener listener;
    private boolean loading;
    private boolean loaded;
    private long loadTime;

    public AdLoader2(String key, String type, String adId, int height, int flags) {
        this.type = type;
        this.adId = adId;
        this.key = key;
        this.height = height;
        this.flags = flags;
    }

    /**
     * Implemented by BaseAd: onRetry follows a failed load and onLoaded a successful one.
     */
    public interface AdLoadListener {
        void onRetry();

        void onLoaded();
        void onClicked();
    }

    /**
     * Hiding only drops the loaded flag; the loading flag is left as it was.
     */
    protected void hide() {
        setLoaded(false);
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * A successful load also ends loading. AdsManager.refreshAd then re-checks the today, featured
     * and game-center keys and does nothing for any other key.
     */
    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
        if (loaded) {
            setLoading(false);
            AdsManager.getInstance().refreshAd(key);
            loadTime = SessionManager.getInstance().getServerTime();
        }
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    /**
     * Core keys win over gold keys, and gold keys win over the type string. A type that matches
     * nothing leaves loading true with no request started.
     */
    public void load() {
        setLoading(true);

        if (isCoreAd()) {
            loadPopup();
        } else if (isGoldAd()){
           loadNative();
        }else if ("banner".equals(type)) {
            loadBanner();
        } else if ("interstitial".equals(type)){
            loadInterstitial();
        } else if ("template".equals(type)|| "popup".equals(type)) {
            loadTemplate();
        }
    }

    /**
     * Core keys go to loadPopup whatever their type.
     */
    protected boolean isCoreAd() {
        return key.equals("ads.app.popup") || key.equals("ads.call.more") ||
                key.equals("ads.call.calling") || key.equals("ads.call.detail") ||
                key.equals("ads.app.today") || key.equals("ads.game.center") ||
                key.equals("ads.app.featured") || key.equals("ads.app.start") ||
                key.equals("ads.news.first") || key.equals("ads.news.second") || key.equals("ads.news.third");
    }

    protected boolean isGoldAd() {
        return "ads.gold.increasepower".equals(key) || "ads.game.resurrection".equals(key);
    }

    public void setListener(AdLoadListener listener) {
        this.listener = listener;
    }


    /**
     * Order matters here. onLoaded lets BaseAd promote this loader to shownLoader first, so when
     * setLoaded(true) sets the flag and calls AdsManager.refreshAd, BaseAd.isLoaded already sees
     * the new ad.
     */
    protected void onLoadSuccess() {
        if (listener != null) listener.onLoaded();

        setLoaded(true);
        LocalBroadcastHelper.sendLocalBroadcast(new Intent(key));
    }

    /**
     * The fail broadcast goes out before onRetry, which in BaseAd posts loadRunnable to replace
     * this loader.
     */
    protected void onLoadFailed() {
        setLoading(false);

        BaseAd.sendFailBroadcast(key);
        if (listener != null) listener.onRetry();
    }

    /**
     * For the two reward keys a click counts as a finished reward. The gold key reports a watched
     * video over RPC, and the resurrection key tells the game web view through JavaScript. Both
     * then call AdsManager.reloadAd, which rebuilds the key's BaseAd only if it was marked
     * clicked.
     */
    public void onClick(Activity activity) {
        if ("ads.gold.increasepower".equals(key)) {
            MiscRpcRequests.watchVideoAds();
            AdsManager.reloadAd("ads.gold.increasepower");
        }
        if ("ads.game.resurrection".equals(key)) {
            MiniGameFsActivity.getGameWebView().loadUrl("javascript:XCGame.AdFinishStateCompleted()");
            AdsManager.reloadAd("ads.game.resurrection");
        }


    }

    public abstract void loadBanner();

    public abstract void loadInterstitial();

    public abstract void loadTemplate();

    public abstract void loadPopup();

    public abstract void loadNative();

    /**
     * Null by default; BaseAd only calls the matching getter after an instanceof check on its
     * shown loader.
     */
    public NativeAd getFacebookNative() {
        return null;
    }

    public com.google.android.gms.ads.formats.NativeAd getAdMobNative() {
        return null;
    }

    public AdHolder getTimingNative() {
        return null;
    }

    public abstract void show();
}
