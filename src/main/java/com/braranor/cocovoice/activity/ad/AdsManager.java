/*
 * Process-wide singleton that owns one BaseAd per ad key and decides whether a key may show an ad
 * at all. getOrLoadAd checks config enablement, VIP status and a per-key rotation policy before it
 * creates or reuses the BaseAd. Other code then reaches loaded ads through findAd, isAdReady and
 * showAd. The class also holds badge and game-center flags for the UI, and announces changes to
 * them with the local broadcasts "ads.chats" and "ads.game.center". refreshAd, which runs when a
 * loader finishes, re-checks a key's ad once its interval has passed and raises the matching badge
 * or flag.
 */
package com.braranor.cocovoice.activity.ad;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.norlanex.mdt.sdk.AdtAds;
import com.obrilia.android.util.AZusLog;
import com.braranor.baba.R;
import com.braranor.baba.SessionManager;
import com.braranor.cocovoice.activity.analytics.AnalyticsTracker;
import com.braranor.cocovoice.activity.base.CocoBaseActivity;
import com.braranor.cocovoice.activity.cache.UserPrefs;
import com.braranor.cocovoice.bizlogicservice.MiscRpcRequests;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.dao.SomaConfigManager;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.LocalBroadcastHelper;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class AdsManager {

    private static AdsManager instance;
    public Activity activity;
    /**
     * Keyed by ad key; entries are created in getOrLoadAd and destroyed in removeAd.
     */
    private Map<String, BaseAd> loaders = new HashMap<String, BaseAd>();
    private int featuredBadge;
    private int todayBadge;
    private int tabIndex;
    private boolean featuredShown;
    private int badgeCount;
    /**
     * These counters make getAdId alternate between two fixed ids for the today and calling keys;
     * each resets to 0 on every second call.
     */
    public static int todayCallCount;
    public static int callingCallCount;
    private boolean gameCenterShown;
    private boolean gameCenterBlocked;
    private boolean hasGameList;
    private boolean showNewGame;


    private AdsManager() {
    }

    /**
     * Created lazily; the lock only guards the first creation.
     */
    public static AdsManager getInstance() {
        if (instance == null) {
            synchronized (AdsManager.class) {
                if (instance == null) {
                    instance = new AdsManager();
                }
            }
        }
        return instance;
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * Returns the native ad id for a key. It returns null when the key is empty, or when the given
     * loader is mid-load with nothing loaded yet. Other keys read
     * "<key>.ElviRioSDK.nativeid.android" from config.
     */
    public String getAdId(String tempKey, AdLoader2 loader) {
        AZusLog.i("AdsManager", "-----getTimadDailyVoiceCallFlag-1111->" + (loader == null) + "----key--->" + tempKey);
        if (TextUtils.isEmpty(tempKey)) {
            return null;
        }

        if (loader != null) {
            AZusLog.i("AdsManager", "-----getTimadDailyVoiceCallFlag-2222->" + loader.isLoaded() + "----loading--->" + loader.isLoading());
        }


        // A loader that is mid-load with nothing loaded yet gets null, and the alternation
        // counters do not advance.
        if (loader != null && !loader.isLoaded() && loader.isLoading()) {
            return null;
        }
        // First call makes the count 1 (odd) and returns the first id. The second makes it 2,
        // returns the other id and resets to 0, so the pair repeats every two calls.
        if (tempKey.equals("ads.app.today")) {
            todayCallCount++;
            AZusLog.i("AdsManager", "-----getTimadDailyVoiceCallFlag-3333->" + todayCallCount);
            if (todayCallCount % 2 == 1) {
                return "523";
            } else {
                todayCallCount = 0;
                return "5324";
            }
        } else if (tempKey.equals("ads.call.calling")) {
            callingCallCount++;
            AZusLog.i("AdsManager", "-----getTimadDailyVoiceCallFlag-4444->" + callingCallCount);
            if (callingCallCount % 2 == 1) {
                return "3301";
            } else {
                callingCallCount = 0;
                return "5325";
            }
        }

        return SomaConfigManager.getInstance().getValue(tempKey + ".ElviRioSDK.nativeid.android");
    }

    public BaseAd getOrLoadAd(String key) {
        // Ads need API level 11 or later.
        if (Build.VERSION.SDK_INT < 11) return null;
        AZusLog.i("AdsManager", "chromium------key 1----" + key);
        if (!SomaConfigManager.getInstance().isAdEnabled(key)) return null;
        AZusLog.i("AdsManager", "chromium------key 2----" + key);
        CurrentUser user = LoginedUserManager.getCurrentUser();
        // A VIP whose expiry is still after the server time gets no ad; an expired VIP is treated
        // like any other user.
        if (user != null && user.isVip()) {
            long expired = user.getVipExpireDate();
            if (expired > SessionManager.getInstance().getServerTime()) return null;
        }

        // The count is read before it is incremented, so the first check for a key uses 0.
        int count = UserPrefs.getAdsCheckCount(key);
        UserPrefs.incrementAdsCheckCount(key);
        int policy = getPolicy(key);
        int slot = 0;
        // With policy p > 1, only checks where slot = (count + p - offset) % p is 0 go on. Example
        // p=3, offset=1: counts 0,1,2,3,4 give slots 2,0,1,2,0, so counts 1, 4, 7… get an ad. A
        // policy of 0 or 1 lets every check through. An offset above count+p makes slot negative,
        // which also passes.
        if (policy > 1) {
            int offset = getOffset(key);
            if (offset < 0) offset = 0;
            slot = (count + policy - offset) % policy;
        }

        if (slot > 0) return null;

        BaseAd loader = loaders.get(key);
        // The first request for a key builds a BaseAd from the raw config interval (BaseAd maps 0
        // to 60 s) and starts its load. Later calls reuse it and let checkReload decide whether to
        // request again.
        if (loader == null) {
            int interval = SomaConfigManager.getInstance().getIntValue(key + ".interval");
            loader = new BaseAd(key, interval);
            loaders.put(key, loader);
            loader.load();
        }
        loader.checkReload();
        return loader;
    }

    public BaseAd findAd(String key) {
        return loaders.get(key);
    }

    public void removeAd(String key) {
        // destroy cancels the BaseAd's pending runnables and hides and detaches both its loaders.
        BaseAd loader = loaders.remove(key);
        if (loader != null) loader.destroy();
    }

    /**
     * Seconds. A positive config value wins; otherwise built-in per-key defaults apply, and 60 for
     * unknown keys. refreshAd compares this value times 1000 with server-time differences.
     */
    public static int getInterval(String key) {
        int interval = SomaConfigManager.getInstance().getIntValue(key + ".interval");

        if (interval > 0) return interval;

        if ("ads.game.center".equals(key)) {
            return 86400;
        } else if ("ads.app.popup".equals(key)) {
            return 12 * 3600;
        } else if ("ads.app.today".equals(key) || "ads.app.featured".equals(key) || "ads.gold.increasepower".equals(key)) {
            return 6 * 3600;
        } else if ("ads.call.more".equals(key) || "ads.call.detail".equals(key)) {
            return 25;
        } else if ("ads.call.calling".equals(key)) {
            return 6 * 3600;
        }
        return 60;
    }

    public static int getShownInterval(String key) {
        return SomaConfigManager.getInstance().getIntValue(key + ".adshowninterval");
    }

    public static int getOffset(String key) {
        return SomaConfigManager.getInstance().getIntValue(key + ".offset");
    }

    public static int getPolicy(String key) {
        int policy = SomaConfigManager.getInstance().getIntValue(key + ".policy");
        return policy;
    }

    public void setTabIndex(int tabIndex) {
        this.tabIndex = tabIndex;
    }

    public void setFeaturedShown(boolean featuredShown) {
        this.featuredShown = featuredShown;
    }

    public int getChatBadge() {
        if (AppUtils.isAdBadgeHidden()) return 0;
        return featuredBadge;
    }

    /**
     * A positive badge is refused while tab 4 is selected with the featured switch on, or while
     * the today badge is already positive. setTodayBadge refuses the mirror case, so these setters
     * never leave both badges positive. Clearing to 0 always goes through.
     */
    public synchronized void setChatBadge(int chatBadge) {
        if (featuredBadge != chatBadge) {
            if (chatBadge > 0 && tabIndex == 4 && SomaConfigManager.getInstance().getBooleanOrDefault("ads.app.featured", false))
                return;
            if (chatBadge > 0 && todayBadge > 0) return;
            featuredBadge = chatBadge;
            LocalBroadcastHelper.sendLocalBroadcast(new Intent("ads.chats"));
            // The badge total is recomputed only while some activity is active.
            if (!CocoBaseActivity.isNoActiveActivity()) {
                updateBadgeCount();
            }
        }
    }

    public int getTodayBadge() {
        if (AppUtils.isAdBadgeHidden()) return 0;
        return todayBadge;
    }

    public synchronized void setTodayBadge(int todayBadge) {
        if (this.todayBadge != todayBadge) {
            // A positive today badge is also refused once featuredShown is set, or on tab 0 with
            // the today switch on.
            if (todayBadge > 0 && featuredShown) return;
            if (todayBadge > 0 && tabIndex == 0 && SomaConfigManager.getInstance().getBooleanOrDefault("ads.app.today", false))
                return;
            if (todayBadge > 0 && featuredBadge > 0) return;
            this.todayBadge = todayBadge;
            LocalBroadcastHelper.sendLocalBroadcast(new Intent("ads.chats"));
            if (!CocoBaseActivity.isNoActiveActivity()) {
                updateBadgeCount();
            }
        }
    }

    public void refreshTodayIfIdle() {
        if (featuredBadge == 0 && todayBadge == 0) {
            refreshAd("ads.app.today");
        }
    }

    public void updateBadgeCount() {
        // Both getters return 0 while ad badges are hidden, so the total is then 0 as well.
        badgeCount = getChatBadge() + getTodayBadge();
        AZusLog.d("AdsManager", "setBadgeCount:" + badgeCount);
    }

    public void setGameCenterShown(boolean gameCenterShown) {
        if (this.gameCenterShown != gameCenterShown) {
            this.gameCenterShown = gameCenterShown;
            LocalBroadcastHelper.sendLocalBroadcast(new Intent("ads.game.center"));
        }
    }

    public void setGameCenterBlocked(boolean gameCenterBlocked) {
        if (this.gameCenterBlocked != gameCenterBlocked) {
            this.gameCenterBlocked = gameCenterBlocked;
            LocalBroadcastHelper.sendLocalBroadcast(new Intent("ads.game.center"));
        }

    }

    /**
     * Whether the game center has games to list; a change is announced like the other game-center
     * state.
     */
    public void setHasGameList(boolean hasGameList) {
        if (this.hasGameList != hasGameList) {
            this.hasGameList = hasGameList;
            LocalBroadcastHelper.sendLocalBroadcast(new Intent("ads.game.center"));
        }
    }

    /**
     * Whether the game center has a new game to point out; a change is announced like the other
     * game-center state.
     */
    public void setShowNewGame(boolean showNewGame) {
        if (this.showNewGame != showNewGame) {
            this.showNewGame = showNewGame;
            LocalBroadcastHelper.sendLocalBroadcast(new Intent("ads.game.center"));
        }
    }

    public static String getCallAdKey() {
        return SomaConfigManager.getInstance().getBooleanOrDefault("ads.call.more", false) ? "ads.call.more" : "ads.call.detail";
    }

    /**
     * Only three keys qualify, and only once AdtAds reports initialized; the key comparison
     * ignores case.
     */
    public static boolean canShow(String tag) {
        if (getInstance().isSdkInitialized()) {
            if ("ads.app.today".equalsIgnoreCase(tag) || "ads.call.more".equalsIgnoreCase(tag) || "ads.call.calling".equalsIgnoreCase(tag)) {
                return true;
            }
        }
        return false;
    }

    public boolean isSdkInitialized() {
        return AdtAds.isInitialized();
    }

    /**
     * BaseAd reads this mode. Mode 1 sends the first normal load to TimAdLoader, and modes 2 and 3
     * let a failed Facebook or AdMob load fall back to TimAdLoader.
     */
    public int getTimingMode() {
        return SomaConfigManager.getInstance().getIntValue("ElviRioSDK.mode");
    }

    /**
     * Reads config key type + tag + key. Only for ".ElviRioSDK" do two keys fall back to built-in
     * ids; any other empty result is returned as is.
     */
    public static String getAdIdForKey(@NonNull String type, @NonNull final String tag, @NonNull String key) {
        // Callers pass the ad key as type, so the full config key reads like
        // "ads.gold.increasepower.ElviRioSDK.nativeid.android".
        String adid = SomaConfigManager.getInstance().getValue(type + tag + key);
        if (TextUtils.isEmpty(adid) && ".ElviRioSDK".equals(tag)) {
            if ("ads.gold.increasepower".equals(type)) {
                adid = "2775";
            } else if ("ads.game.resurrection".equals(type)) {
                adid = "4234";
            }
        }
        return adid;
    }

    /**
     * 刷新广告，如果广告已经点击过，就重新申请
     */
    public static void reloadAd(String adsRewardResurrection) {
        // A clicked ad is destroyed and removed, so getOrLoadAd builds a fresh BaseAd and starts a
        // new load. An unclicked ad is kept and only re-checked.
        BaseAd ad = getInstance().findAd(adsRewardResurrection);
        if (ad != null && ad.isClicked()) {
            getInstance().removeAd(adsRewardResurrection);
        }
        getInstance().getOrLoadAd(adsRewardResurrection);
    }

    /**
     * 游戏中复活广告准备是否OK
     */
    public static boolean isResurrectionReady(String key) {
        BaseAd ad = getInstance().findAd(key);
        // Ready only when the key's shown loader is a loaded TimAdLoader and its holder has a
        // video ad that reports ready for the configured id. Any missing piece gives false.
        if (ad != null && ad.isLoaded() && ad.isTimingAd()) {
            AdHolder nativeAd = ad.getTimingNative();
            String Nativeid = getAdIdForKey(key, ".ElviRioSDK", ".nativeid.android");
            return nativeAd != null && !TextUtils.isEmpty(Nativeid) && nativeAd.videoAd != null
                    && nativeAd.videoAd.isReady(Nativeid);
        }
        return false;
    }

    /**
     * @param mSession 要展示的广告场景类型,调用此方法前需要先做是否准备好的判断
     */
    public static void showAd(Activity activity, @NotNull String mSession) {
        BaseAd ad = getInstance().findAd(mSession);
        // On success the show is reported over RPC and logged to analytics as "show_<key>_3".
        // Every other path, including a video that is not ready, shows a load-failed toast
        // instead.
        if (ad != null && ad.isLoaded() && ad.isTimingAd()) {
            AdHolder nativeAd = ad.getTimingNative();
            String Nativeid = getAdIdForKey(mSession, ".ElviRioSDK", ".nativeid.android");
            if (nativeAd != null && !TextUtils.isEmpty(Nativeid) && nativeAd.videoAd != null) {
                if (nativeAd.videoAd.isReady(Nativeid)) {
                    nativeAd.videoAd.showAd(activity, Nativeid);
                    MiscRpcRequests.trackAdThirdSourceClick(mSession);
                    AnalyticsTracker.logEvent("show_" + mSession + "_3");
                    return;
                }
            }
        }
        AppUtils.makeToast(activity, R.string.common_load_failed, 0).show();
    }

    /**
     * @param mSession 要展示的广告场景类型
     * @return 是否准备好
     */
    public static boolean isAdReady(@NotNull String mSession) {
        BaseAd ad = getInstance().findAd(mSession);
        // Uses the same checks as isResurrectionReady, step by step.
        if (ad != null && ad.isLoaded() && ad.isTimingAd()) {
            AdHolder nativeAd = ad.getTimingNative();
            String Nativeid = getAdIdForKey(mSession, ".ElviRioSDK", ".nativeid.android");
            if (nativeAd != null && !TextUtils.isEmpty(Nativeid) && nativeAd.videoAd != null) {
                if (nativeAd.videoAd.isReady(Nativeid)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 通话中广告切换时间间隔
     *
     * @param isConnected true 为已经接通，false为正在接通
     */
    public static int getCallSwitchInterval(boolean isConnected) {
        // Config values win; otherwise 30 applies once connected and 6 while connecting.
        return isConnected
                ? SomaConfigManager.getInstance().getIntOrDefault("ads.call.calling.switch.connected.interval", 30)
                : SomaConfigManager.getInstance().getIntOrDefault("ads.call.calling.switch.connecting.interval", 6);
    }

    /**
     * Each branch runs only when the server time has moved more than the key's interval times 1000
     * from the stored check time; Math.abs counts either direction. Example: the today key with
     * the default 6 h waits for a 21,600,000 gap. A loaded ad raises a flag and stamps the time:
     * the today key sets the chat badge and the featured key the today badge. A null or unloaded
     * ad leaves the time unstamped, so the next call tries again.
     */
    public void refreshAd(String key) {
        if ("ads.app.today".equals(key)
                && Math.abs(SessionManager.getInstance().getServerTime() - UserPrefs
                .getAdsCheckTime("ads.app.today")) > getInterval("ads.app.today") * 1000) {
            BaseAd ad = getInstance().getOrLoadAd("ads.app.today");
            if (ad != null && ad.isLoaded()) {
                getInstance().setChatBadge(1);
                UserPrefs.setAdsCheckTime("ads.app.today");
            }
        } else if ("ads.app.featured".equals(key)
                && Math.abs(SessionManager.getInstance().getServerTime() - UserPrefs
                .getAdsCheckTime("ads.app.featured")) > getInterval("ads.app.featured") * 1000) {
            BaseAd ad = getInstance().getOrLoadAd("ads.app.featured");
            if (ad != null && ad.isLoaded()) {
                getInstance().setTodayBadge(1);
                UserPrefs.setAdsCheckTime("ads.app.featured");
            }
        } else if ("ads.game.center".equals(key)
                && Math.abs(SessionManager.getInstance().getServerTime() - UserPrefs
                .getAdsCheckTime("ads.game.center")) > getInterval("ads.game.center") * 1000) {
            BaseAd ad = getInstance().getOrLoadAd("ads.game.center");
            if (ad != null && ad.isLoaded()) {
                getInstance().setGameCenterShown(true);
                UserPrefs.setAdsCheckTime("ads.game.center");
            }
        }
    }
}
