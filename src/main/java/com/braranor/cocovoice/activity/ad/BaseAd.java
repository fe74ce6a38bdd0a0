/*
 * Manages the ad for one key with two AdLoader2 slots: loadingLoader for the request in flight and
 * shownLoader for the last one that succeeded. requestAd posts refreshRunnable, which picks a
 * network in loadNextAd and starts it. It also schedules loadRunnable 20 s later (50 s for the two
 * reward keys) as a timeout fallback. As the loaders' listener, onLoaded cancels that timeout and
 * promotes the loading loader to shown, while onRetry runs the fallback at once. Both runnables
 * run on the main looper through the shared static Handler.
 */
package com.braranor.cocovoice.activity.ad;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.obrilia.android.core.ApplicationHelper;
import com.obrilia.android.util.AZusLog;
import com.facebook.ads.NativeAd;
import com.braranor.cocovoice.activity.ad.callend.CallendAdsActivity;
import com.braranor.cocovoice.dao.SomaConfigManager;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.LocalBroadcastHelper;

import java.util.Random;

public class BaseAd implements AdLoader2.AdLoadListener {

    protected static Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * In loadNextAd, ALTERNATE forces a Facebook loader and FALLBACK an AdMob loader whenever the
     * percentages leave any traffic. loadRunnable swaps between the two after a TimAdLoader
     * failure.
     */
    public static int MODE_NORMAL = 1;
    public static int MODE_ALTERNATE = 3;
    public static int MODE_FALLBACK = 4;
    private int mode = 0;
    /**
     * Timing mode captured on a restarting request. loadNextAd resets it to 0 after one use, so
     * only the first normal attempt after a restart goes to TimAdLoader.
     */
    private int lastMode;


    protected int intervalMillis;
    protected String key;
    private Random random;
    protected long lastLoadTime;
    private AdLoader2 shownLoader;
    private AdLoader2 loadingLoader;
    protected boolean clicked;

    public BaseAd(String key, int interval) {
        // The interval arrives in seconds and 0 becomes 60 s. lastLoadTime starts at construction,
        // so the app-start three-minute guard in checkReload counts from here.
        intervalMillis = interval * 1000;
        if (interval == 0) intervalMillis = 60000;
        this.key = key;
        random = new Random();
        lastLoadTime = System.currentTimeMillis();

    }

    public static void sendCloseBroadcast(String key) {
        Intent intent = new Intent("AD_ACTION_CLOSE");
        intent.putExtra("AD_KEY", key);
        LocalBroadcastHelper.sendLocalBroadcast(intent);
    }

    public static void sendFailBroadcast(String key) {
        Intent intent = new Intent("AD_ACTION_FAIL");
        intent.putExtra("AD_KEY", key);
        LocalBroadcastHelper.sendLocalBroadcast(intent);
    }

    public void load() {
        requestAd(true, MODE_NORMAL);
    }

    public void requestAd(boolean restart, int mode) {
        this.mode = mode;
        if (shownLoader != null && shownLoader instanceof AdMobLoader) {
            ((AdMobLoader) shownLoader).pruneHiddenViews();
        }
        // Removing earlier posts before posting again keeps at most one pending refresh and one
        // pending timeout per BaseAd. Loader changes then happen on the main looper.
        if (restart) lastMode = AdsManager.getInstance().getTimingMode();
        mainHandler.removeCallbacks(refreshRunnable);
        mainHandler.post(refreshRunnable);
        mainHandler.removeCallbacks(loadRunnable);
        //todo 超过广告SDK大盘默认时间未加载出，走admob风格，或者图片预定义风格
        if ("ads.gold.increasepower".equals(key) || "ads.game.resurrection".equals(key)){
            mainHandler.postDelayed(loadRunnable, 50 * 1000);
        }else {
            mainHandler.postDelayed(loadRunnable, 20 * 1000);
        }
    }

    public void checkReload() {
        // The app-start ad skips reloading for three minutes after its last load, and also while
        // it has a loaded ad or a load in flight.
        if ("ads.app.start".equals(key)) {
            if (System.currentTimeMillis() - lastLoadTime < 3 * 60 * 1000) {
                //已经早一些时间发送过自动加载的请求了 就不重复处理了
                AppUtils.debugLog("Already send request, check reload in 3minutes, return");
                return;
            }

            if (shownLoader != null && shownLoader.isLoaded()) {
                AppUtils.debugLog("check reload, already loaded return");
                return;
            }

            if (loadingLoader != null && loadingLoader.isLoading()) {
                //正在load中
                AppUtils.debugLog("check reload, is loading return");
                return;
            }
        }

        int reloadInterval = intervalMillis;
        // Today, game center, featured and the two reward keys use 30 minutes in place of the
        // configured interval.
        if ("ads.app.today".equals(key) || "ads.game.center".equals(key) || "ads.app.featured".equals(key)) {
            reloadInterval = 30 * 60 * 1000;
        }
        if ("ads.gold.increasepower".equals(key) || "ads.game.resurrection".equals(key)) {
            reloadInterval = 30 * 60 * 1000;
        }
        // Three cases, in order. A first load stuck past the interval is retried through the
        // fallback. With nothing shown and nothing loading or loaded, a fresh load starts.
        // Otherwise an expired interval reloads; for today and game center this also needs
        // "ads.app.today.refreshing" on, and for featured its own switch.
        if (shownLoader == null && loadingLoader != null && loadingLoader.isLoading() && System.currentTimeMillis() - lastLoadTime > reloadInterval) {
            //图片加载还没回调方法就重新加载
            onRetry();
        } else if (shownLoader == null && (loadingLoader == null || (!loadingLoader.isLoading() && !loadingLoader.isLoaded()))) {
            load();
        } else if (reloadInterval > 0 && System.currentTimeMillis() - lastLoadTime > reloadInterval) {
            if ("ads.app.today".equals(key) || "ads.game.center".equals(key)) {
                if (!SomaConfigManager.getInstance().getBooleanOrDefault("ads.app.today.refreshing", false)) return;
            } else if ("ads.app.featured".equals(key)) {
                if (!SomaConfigManager.getInstance().getBooleanOrDefault("ads.app.featured.refreshing", false)) return;
            }

            load();
        }
    }

    public void reload() {
        load();
    }

    /**
     * 大盘首次加载预定义广告如果不成功，会走这里申请普通广告
     */
    private Runnable loadRunnable = new Runnable() {
        @Override
        public void run() {
            // The failed loader's type is recorded before releaseLoader clears it.
            final boolean isPupopAd = key.equals("ads.app.popup");
            //记录预定义广告本次失败的类型
            final boolean isFacebookFail = loadingLoader != null && loadingLoader instanceof FacebookAdLoader;
            final boolean isAdmobFail = loadingLoader != null && loadingLoader instanceof AdMobLoader;
            final boolean isTimadFail = loadingLoader != null && loadingLoader instanceof TimAdLoader;
            //关闭正在申请的预定义广告载体，准备申请新的广告
            releaseLoader();

            // Game-center and resurrection keys stop after the release, with no fallback loader.
            if ("ads.game.center".equals(key)) return;
            if ("ads.game.resurrection".equals(key)) return;

            // In timing mode 1 a TimAdLoader failure goes back through requestAd. ALTERNATE and
            // FALLBACK swap; any other mode restarts as NORMAL, which reloads lastMode and so
            // tries TimAdLoader again.
            if (AdsManager.canShow(key) && isTimadFail && AdsManager.getInstance().getTimingMode() == 1) {
                //可以控制广告交替申请或者保底方式
                if (mode == MODE_ALTERNATE) {
                    requestAd(false, MODE_FALLBACK);
                } else if (mode == MODE_FALLBACK) {
                    requestAd(false, MODE_ALTERNATE);
                } else {
                    requestAd(true, MODE_NORMAL);
                }
                return;
            }

            // In mode 2 a failed Facebook loader, and in mode 3 a failed AdMob loader, fall back
            // to TimAdLoader; every other case ends with an AdMob loader. loadingLoader is already
            // null here, so getAdId receives shownLoader or null.
            if (AdsManager.canShow(key) && ((isFacebookFail && AdsManager.getInstance().getTimingMode() == 2) || (isAdmobFail && AdsManager.getInstance().getTimingMode() == 3))) {
                loadingLoader = new TimAdLoader(key, SomaConfigManager.getInstance().getValue(key + ".admob.type"), AdsManager.getInstance().getAdId(key, shownLoader == null ? loadingLoader : shownLoader), SomaConfigManager.getInstance().getIntValue(key + ".admob.height"), -1);
            } else {
                loadingLoader = new AdMobLoader(key, SomaConfigManager.getInstance().getValue(key + ".admob.type"), SomaConfigManager.getInstance().getValue(key + ".admob.adid.android"), SomaConfigManager.getInstance().getIntValue(key + ".admob.height"), -1);
            }
            loadingLoader.setListener(BaseAd.this);
            loadingLoader.load();
            // No new timeout is posted for this loader; a hang is caught only by checkReload's
            // stuck-load test, measured from lastLoadTime.
            lastLoadTime = System.currentTimeMillis();
        }
    };



    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            // A load in flight is left alone, and the posted timeout still guards it.
            if (loadingLoader != null && loadingLoader.isLoading()) {
                //正在加载不要销毁什么，继续等着加载
                return;
            }

            releaseLoader();
            loadNextAd();

            // With no network chosen, the timeout is cancelled and the shown ad is dropped too, so
            // getView and isLoaded report nothing.
            if (loadingLoader == null) {
                mainHandler.removeCallbacks(loadRunnable);

                if (shownLoader != null) {
                    shownLoader.hide();
                    shownLoader.setListener(null);
                    shownLoader = null;
                }
            } else {
                loadingLoader.load();
                lastLoadTime = System.currentTimeMillis();
            }
        }
    };

    /**
     * Sets loadingLoader, or null, without starting it; refreshRunnable calls load. Reward keys
     * use TimAdLoader with the configured or built-in id, except resurrection outside NORMAL mode.
     */
    private void loadNextAd() {
        //可以申请google和fb的混合广告
        if ("ads.gold.increasepower".equals(key) || ("ads.game.resurrection".equals(key) && mode == MODE_NORMAL)) {
            //申请预定义的广告
            loadingLoader = new TimAdLoader(key, SomaConfigManager.getInstance().getValue(key + ".admob.type"), AdsManager.getAdIdForKey(key, ".ElviRioSDK", ".nativeid.android"), SomaConfigManager.getInstance().getIntValue(key + ".admob.height"), -1);
            loadingLoader.setListener(BaseAd.this);
            return;
        }

        if (AdsManager.canShow(key) && lastMode == 1 && mode == MODE_NORMAL) {
            //可以控制广告交替申请或者保底方式
            AZusLog.d("BaseAd", "TimAdLoader:" + key);
            lastMode = 0;

            loadingLoader = new TimAdLoader(key, SomaConfigManager.getInstance().getValue(key + ".admob.type"), AdsManager.getInstance().getAdId(key, shownLoader == null ? loadingLoader : shownLoader), SomaConfigManager.getInstance().getIntValue(key + ".admob.height"), -1);
            loadingLoader.setListener(BaseAd.this);
            return;
        }

        // sum is the larger of 100 - soma and fban + admob, and ran in [0, sum) picks the network.
        // Example soma 20, fban 30, admob 30: sum 80, so 0–29 gives Facebook, 30–59 AdMob and
        // 60–79 nothing.
        int somaPercent = SomaConfigManager.getInstance().getIntValue(key + ".soma");
        int fbanPercent = SomaConfigManager.getInstance().getIntValue(key + ".fban");
        int admobPercent = SomaConfigManager.getInstance().getIntValue(key + ".admob");

        int sum = (100 - somaPercent);
        int adPercent = fbanPercent + admobPercent;
        if (adPercent > sum) sum = adPercent;

        if (sum <= 0) {//忽略大盘设置的广告流量，不申请广告
            loadingLoader = null;
            return;
        }

        int ran = random.nextInt(sum);
        if (ran < fbanPercent || mode == MODE_ALTERNATE) {
            AZusLog.d("BaseAd", "FaceBookAdLoader:" + key);
            loadingLoader = new FacebookAdLoader(key, SomaConfigManager.getInstance().getValue(key + ".fban.type"), SomaConfigManager.getInstance().getValue(key + ".fban.adid"), SomaConfigManager.getInstance().getIntValue(key + ".fban.height"), -1);
            loadingLoader.setListener(BaseAd.this);
        } else if (ran < adPercent || mode == MODE_FALLBACK) {
            // Game center never gets an AdMob loader. Returning here leaves loadingLoader null,
            // because refreshRunnable releases it before calling.
            if ("ads.game.center".equals(key)) return;
            AZusLog.d("BaseAd", "GoogleAdLoader:" + key);
            loadingLoader = new AdMobLoader(key, SomaConfigManager.getInstance().getValue(key + ".admob.type"), SomaConfigManager.getInstance().getValue(key + ".admob.adid.android"), SomaConfigManager.getInstance().getIntValue(key + ".admob.height"), -1);
            loadingLoader.setListener(BaseAd.this);
        } else {
            loadingLoader = null;
        }
    }

    public View getView() {
        if (shownLoader != null) return shownLoader.view;
        return null;
    }

    public long getLastLoadTime() {
        return lastLoadTime;
    }

    protected void releaseLoader() {
        AZusLog.i("BaseAd", "------loadSucess onDestroy--000---");
        // Detaching the listener means a dropped loader's later callbacks no longer reach this
        // BaseAd.
        if (loadingLoader != null) {
            loadingLoader.hide();
            loadingLoader.setListener(null);
            loadingLoader = null;
        }
    }

    public void destroy() {
        mainHandler.removeCallbacks(refreshRunnable);
        mainHandler.removeCallbacks(loadRunnable);

        releaseLoader();
        if (shownLoader != null) {
            shownLoader.hide();
            shownLoader.setListener(null);
            shownLoader = null;
        }
    }

    public NativeAd getFacebookNative() {
        if (shownLoader != null && (shownLoader instanceof FacebookAdLoader) && shownLoader.isLoaded()) {
            return shownLoader.getFacebookNative();
        }
        return null;
    }

    public com.google.android.gms.ads.formats.NativeAd getAdMobNative() {
        if (shownLoader != null && (shownLoader instanceof AdMobLoader) && shownLoader.isLoaded()) {
            return shownLoader.getAdMobNative();
        }
        return null;
    }

    public AdHolder getTimingNative() {
        if (shownLoader != null && (shownLoader instanceof TimAdLoader) && shownLoader.isLoaded()) {
            return shownLoader.getTimingNative();
        }
        return null;
    }

    public boolean isLoaded() {
        // Reflects only the shown loader; a loader still loading does not count.
        return shownLoader == null ? false : shownLoader.isLoaded();
    }

    public boolean isLoading() {
        return loadingLoader == null ? false : loadingLoader.isLoading();
    }

    public boolean isFacebookAd() {
        if (shownLoader == null) return false;
        return shownLoader instanceof FacebookAdLoader;
    }

    public boolean isAdMobAd() {
        if (shownLoader == null) return false;
        return shownLoader instanceof AdMobLoader;
    }

    public boolean isTimingAd() {
        if (shownLoader == null) return false;
        return shownLoader instanceof TimAdLoader;
    }

    public String getKey() {
        return key;
    }

    @Override
    public void onRetry() {
        // Runs the fallback now instead of waiting for the timeout.
        mainHandler.removeCallbacks(loadRunnable);
        mainHandler.post(loadRunnable);
    }

    @Override
    public void onLoaded() {
        mainHandler.removeCallbacks(loadRunnable);

        // Only the current loadingLoader is promoted; the previous shown loader is hidden and
        // detached first.
        if (loadingLoader != null) {
            AZusLog.i("BaseAd", "------loadSucess---111-");
            if (shownLoader != null) {
                AZusLog.i("BaseAd", "------loadSucess---222-");
                shownLoader.hide();
                shownLoader.setListener(null);
                shownLoader = null;
            }

            shownLoader = loadingLoader;
            loadingLoader = null;

        }
    }

    @Override
    public void onClicked() {
        // reloadAd reads this flag to decide whether to rebuild the BaseAd.
        clicked = true;
    }

    public boolean isClicked() {
        return clicked;
    }

    /**
     * 展示已加载的广告：插屏直接展示，call更多或者详情则打开对应的广告页
     */
    public boolean openDetail(String tag, long time) {
        if (shownLoader != null && (shownLoader instanceof AdMobLoader)) {
            ((AdMobLoader) shownLoader).pruneHiddenViews();
        }

        // Returns true whenever a shown loader exists, even for keys other than call more or
        // detail, where a non-interstitial ad opens nothing.
        if (shownLoader != null) {
            if ("interstitial".equals(shownLoader.type)) {
                shownLoader.show();
            } else {
                if ("ads.call.more".equals(key)) {
                    CallendAdsActivity.launch(ApplicationHelper.getContext(), key);
                } else if ("ads.call.detail".equals(key)) {
                    TemplateAdsActivity.startWithVoip(ApplicationHelper.getContext(), key, tag, time);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Detaches the shown view from its current parent so it can be added to another container.
     */
    public void removeViewFromParent() {
        if (getView() != null && getView().getParent() != null) {
            ((ViewGroup) getView().getParent()).removeView(getView());
        }
    }

}
