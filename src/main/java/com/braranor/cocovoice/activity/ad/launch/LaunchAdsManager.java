/*
 * Singleton that decides whether and which launch ad to show, and keeps the current one.
 * initAdType makes a weighted random choice between a server-supplied ad (adType 1) and a
 * third-party ad kept by AdsManager (adType 2). startLaunchAdIfReady then either requests or
 * refreshes that ad, or opens LaunchAdsActivity once the ad is loaded. Server ads are fetched over
 * SocketRpcClient, built as APPAdsModel or LinkAdsModel, and saved as JSON in UserPrefs so
 * getAdsModel can restore them later. If initAdType has not run, adType stays 0 and
 * startLaunchAdIfReady takes neither branch.
 */
package com.braranor.cocovoice.activity.ad.launch;

import android.app.Activity;
import android.content.Intent;

import com.obrilia.android.util.AZusLog;
import com.obrilia.android.util.JSONUtils;
import com.braranor.baba.BabaApplication;
import com.braranor.baba.SessionManager;
import com.braranor.cocovoice.activity.ad.AdsManager;
import com.braranor.cocovoice.activity.ad.BaseAd;
import com.braranor.cocovoice.activity.base.CocoBaseActivity;
import com.braranor.cocovoice.activity.cache.UserPrefs;
import com.braranor.cocovoice.bizlogicservice.impl.socket.EmptyAsyncCallback;
import com.braranor.cocovoice.bizlogicservice.impl.socket.SocketRpcClient;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.dao.SomaConfigManager;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.proto.WireUtils;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.LocalBroadcastHelper;
import com.selvevik.javaserver.misc.proto.GetHomeAdInfoRequest;
import com.selvevik.javaserver.misc.proto.GetHomeAdInfoResponse;
import com.selvevik.javaserver.misc.proto.HomeAppAdInfoPB;
import com.selvevik.javaserver.misc.proto.HomePageAdInfoPB;

import java.util.Random;

public class LaunchAdsManager {
    public static LaunchAdsManager instance;
    /**
     * Set while a getHomeAdInfo call is pending, so requestLaunchAd sends at most one at a time.
     * It is cleared on each failure path and at the start of handleAdResponse.
     */
    private boolean requesting = false;

    public static LaunchAdsManager getInstance() {
        if (instance == null) {
            instance = new LaunchAdsManager();
        }
        return instance;
    }

    /**
     * The UserPrefs cache is read at most once per process, guarded by adChecked, so a cache that
     * was empty is not reread. After that, the method returns whatever handleAdResponse last
     * stored, which may be null.
     */
    public BaseSomaAdsModel getAdsModel() {
        if(adsModel == null && !adChecked) {
            adsModel = UserPrefs.getLaunchAdsModel();
            if(adsModel != null) {
                // The stored JSON comes back as a plain BaseSomaAdsModel. Its type picks the
                // subclass the fields are copied into (1 app ad, 0 link ad), and decodeBlob then
                // undoes the encodeBlob done before saving.
                if(adsModel.getType() == 1) {
                    adsModel = BaseSomaAdsModel.clone(adsModel, new APPAdsModel());
                    adsModel.decodeBlob();
                } else if(adsModel.getType() == 0) {
                    adsModel = BaseSomaAdsModel.clone(adsModel, new LinkAdsModel());
                    adsModel.decodeBlob();
                }
                // An ad that reports itself invalid is kept but not initialised;
                // startLaunchAdIfReady will then request a new one.
                if(adsModel.isValid() && !adsModel.isLoaded()) {
                    adsModel.init();
                }
            }
            adChecked = true;
        }
        return adsModel;
    }

    /**
     * Without a logged-in user nothing is sent and the flag is cleared. A second call while one is
     * pending returns at once.
     */
    public void requestLaunchAd() {
        final CurrentUser loginedUser = LoginedUserManager.getCurrentUser();
        if (loginedUser == null) {
            requesting = false;
            return;
        }

        if (requesting) {
            return;
        }
        requesting = true;

        final GetHomeAdInfoRequest.Builder builder = new GetHomeAdInfoRequest.Builder();
        builder.uid = loginedUser.getUserId();
        builder.baseinfo(AppUtils.getBaseInfo());

        try {
            AZusLog.d(TAG, "LaunchAdsManager--loginedUser.getUserId() = " + loginedUser.getUserId());
            SocketRpcClient.callMethod("miscproxy.getHomeAdInfo", builder.build().toByteArray(), 10, new EmptyAsyncCallback() {

                @Override
                public void ResponseFail(int errcode, String errstr, String method, byte[] header) {
                    resetRequesting();
                    AZusLog.d(TAG, "LaunchAdsManager-- =ResponseFail  errcode == " + errcode);
                }

                @Override
                public void ResponseSuccess(String method, byte[] header, byte[] body) {
                    // Any outcome other than a parsed response with ret 0 only clears the flag,
                    // and the cached model is left unchanged.
                    try {
                        GetHomeAdInfoResponse response = WireUtils.parseMessage(body, GetHomeAdInfoResponse.class);
                        if (response == null) {
                            resetRequesting();
                            return;
                        }

                        int returnCode = response.ret;
                        AZusLog.i(TAG, "LaunchAdsManager-- returnCode = " + returnCode);
                        if (returnCode == 0) {
                            handleAdResponse(response);
                        } else {
                            resetRequesting();
                        }
                    } catch (Exception e) {
                        AZusLog.e(TAG, "LaunchAdsManager-- handle response exception = " + e);
                        resetRequesting();
                    }
                }
            }

            , true, true);
        } catch (Exception e) {
            AZusLog.e(TAG, "LaunchAdsManager-- exception = " + e);
            resetRequesting();
        }
    }

    private void resetRequesting() {
        requesting = false;
    }

    /**
     * Expiry is server time plus expire minutes: an expire of 30 adds 30*60*1000 = 1,800,000 ms to
     * the current server time.
     */
    private void handleAdResponse(GetHomeAdInfoResponse response) throws Exception {
        requesting = false;

        BaseSomaAdsModel model;
        if (response.ad_type != null) {
            int type = response.ad_type.intValue();
            if(type == 1) {
                HomeAppAdInfoPB adInfoAPP = WireUtils.parseMessage(response.ad_info.toByteArray(), HomeAppAdInfoPB.class);
                model = new APPAdsModel(adInfoAPP.ad_id.longValue(),
                        adInfoAPP.pic_url, adInfoAPP.app_logo_url, adInfoAPP.app_title, adInfoAPP.expire.longValue() * 60 * 1000 + SessionManager.getInstance().getServerTime(),
                        adInfoAPP.app_download_url);
            } else if(type == 0) {
                HomePageAdInfoPB adInfoPage = WireUtils.parseMessage(response.ad_info.toByteArray(), HomePageAdInfoPB.class);
                model = new LinkAdsModel(adInfoPage.ad_id.longValue(),
                        adInfoPage.pic_url, adInfoPage.page_link_url,  adInfoPage.expire.longValue() * 60 * 1000 + SessionManager.getInstance().getServerTime());
            } else {
                model = null;
            }
            // If the new ad equals the current one, the existing object, and whatever it has
            // already loaded, is kept and only takes the new valid time; otherwise the new model
            // replaces it.
            if (adsModel != null) {
                if(adsModel.isEqual(model)) {
                    adsModel.setValidTime(model.getValidTime());
                } else {
                    adsModel = model;
                }
            } else {
                adsModel = model;
            }
            // The cache holds the JSON written after encodeBlob. An unknown ad_type leaves the
            // model null and stores an empty string.
            if (adsModel != null) {
                AZusLog.e(TAG, adsModel.toString());
                adsModel.encodeBlob();
                UserPrefs.setLaunchAdsModel(JSONUtils.toJson(adsModel));
            } else {
                UserPrefs.setLaunchAdsModel("");
            }
            if(adsModel != null) {
                adsModel.init();
            }
        } else {
            // A response with no ad_type clears both the in-memory model and the cache.
            adsModel = null;
            UserPrefs.setLaunchAdsModel("");
        }
        // Reached after every response that is handled without an exception, including one that
        // carries no ad.
        setAdDisplayed(true);
    }

    private BaseSomaAdsModel adsModel;
    private boolean adChecked;

    private boolean adDisplayed = false;

    public boolean isAdDisplayed() {
        return adDisplayed;
    }

    public void setAdDisplayed(boolean adDisplayed) {
        this.adDisplayed = adDisplayed;
    }

    /**
     * Totals of 100 or less are raised to 100, so the soma value acts as a plain percentage. For
     * example, soma 30, fban 20 and admob 20 give a total of 100: nextInt(100) below 30 picks type
     * 1 (30%), anything else picks type 2. Above 100 the weights scale: 60+60+30 = 150 gives soma
     * 60/150 = 40%. A total of 0 becomes 100, and with soma 0 type 2 is always picked.
     */
    public void initAdType() {
        int somaPrecent = SomaConfigManager.getInstance().getIntValue("ads.app.start.soma");
        int total = somaPrecent
                + SomaConfigManager.getInstance().getIntValue("ads.app.start.fban")
                + SomaConfigManager.getInstance().getIntValue("ads.app.start.admob");
        if(total <= 100) {
            total = 100;
        }
        int next = random.nextInt(total);
        if(next < somaPrecent) {
            adType = 1;
        } else {
            adType = 2;
        }
        AZusLog.d(TAG, "init launch ads type:" + adType);
    }

    public int getAdType() {
        return adType;
    }

    public boolean shouldShowLaunchAd() {
        if(!SomaConfigManager.getInstance().getBooleanOrDefault("ads.app.start", false) ||
                LoginedUserManager.getCurrentUser() == null || AppUtils.isAdBlocked()){
            return false;
        }
        // Both intervals come from AdsManager in seconds and are converted to ms here. If the last
        // show is older than the shown interval, the wait is halved, e.g. 600 s becomes 300,000
        // ms. The check time is compared by absolute distance, so a check time ahead of server
        // time also counts.
        int showInterval = AdsManager.getInterval("ads.app.start") * 1000;

        int frequencyInterval = AdsManager.getShownInterval("ads.app.start") * 1000;

        // 一次展示后，已经过去的多久时间
        if(SessionManager.getInstance().getServerTime() - UserPrefs.getAdsShowTime("ads.app.start") > frequencyInterval) {

            showInterval = showInterval/2;
        }

        if(Math.abs(SessionManager.getInstance().getServerTime() - UserPrefs.getAdsCheckTime("ads.app.start")) > showInterval) {

            return true;
        }
        AppUtils.logMessage("launch ads time not arrive, not show");
        return false;
    }

    /**
     * Acts only when no CocoBaseActivity is active, and checks again on the main thread because an
     * activity may start before the posted task runs. It passes checkAdsLoaded false, so the call
     * can only request or refresh an ad, never open LaunchAdsActivity.
     */
    public void showLaunchAdIfNeeded() {
        if(!CocoBaseActivity.isNoActiveActivity()) {
            return;
        }
        if(shouldShowLaunchAd()) {
            BabaApplication.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (CocoBaseActivity.isNoActiveActivity()) {
                        getInstance().startLaunchAdIfReady(null, false, false, true);
                    }
                }
            });
        }
    }

    /**
     * Returns true only when it starts LaunchAdsActivity. That needs checkAdsLoaded true and a
     * loaded ad; every other path returns false, possibly after asking for an ad.
     */
    public boolean startLaunchAdIfReady(Activity activity, boolean checkAdsValid, boolean checkAdsLoaded, boolean showWhenLoadedOnly) {
        if(!SomaConfigManager.getInstance().getBooleanOrDefault("ads.app.start", false) || LoginedUserManager.getCurrentUser() == null || AppUtils.isAdBlocked()) {
            return false;
        }
        AZusLog.d(TAG, "checkLaunchAdsReadyAndStart");
        AppUtils.logMessage("checkLaunchAdsReadyAndStart : " + (1 == adType ? "soma" : "3rd"));
        if(1 == adType) {
            BaseSomaAdsModel somaAdsModel = getInstance().getAdsModel();
            // An absent or invalid server ad triggers requestLaunchAd, so it can only be shown on
            // a later call.
            if(somaAdsModel == null || !somaAdsModel.isValid()) {
                requestLaunchAd();
                AZusLog.d(TAG, "launchAdType soma: getNewAds");
                AppUtils.logMessage("soma ad is not valid, request new ad");
            }  else {
                if(checkAdsLoaded && somaAdsModel.isLoaded()) {
                    LaunchAdsActivity.start(activity, checkAdsValid, adType);
                    return true;
                }
            }
        } else if (2 == adType) {
            BaseAd faceboolGoogleAd = AdsManager.getInstance().findAd("ads.app.start");
            if (faceboolGoogleAd == null) {
                AZusLog.d(TAG, "launchAdType faceboolGoogleAd empty, get ads");
                AdsManager.getInstance().getOrLoadAd("ads.app.start");
                AppUtils.logMessage("faceboolGoogleAd empty, get ads");
            } else {
                if (faceboolGoogleAd.isLoaded()) {
                    AppUtils.logMessage("faceboolGoogleAd is loaded");
                    AZusLog.d(TAG, "launchAdType faceboolGoogleAd isLoaded");
                    // A loaded third-party ad older than the reload time is discarded and loaded
                    // again instead of shown. The limit is 30 minutes when showWhenLoadedOnly is
                    // set and 60 otherwise, so an ad loaded 45 minutes ago is replaced in the
                    // first case and shown in the second.
                    long reloadTime;
                    if (showWhenLoadedOnly) {
                        reloadTime = 30 * 60 * 1000;
                    } else {
                        reloadTime = 60 * 60 * 1000;
                    }
                    if(SessionManager.getInstance().getServerTime() - faceboolGoogleAd.getLastLoadTime() > reloadTime) {
                        AdsManager.getInstance().removeAd("ads.app.start");
                        AdsManager.getInstance().getOrLoadAd("ads.app.start");
                    } else if(checkAdsLoaded) {
                        LaunchAdsActivity.start(activity, checkAdsValid, adType);
                        return true;
                    }
                } else {
                    AppUtils.logMessage("faceboolGoogleAd not loaded, check reload");
                    AZusLog.d(TAG, "launchAdType faceboolGoogleAd not loaded, check reload");
                    AdsManager.getInstance().getOrLoadAd("ads.app.start");
                }
            }
        }
        return false;
    }

    private Runnable destroyRunnable;

    private LaunchAdsManager() {
        random = new Random();
        // Built once so that removeCallbacks in setLaunchAd and clearLaunchAd matches the same
        // Runnable that was posted.
        destroyRunnable = new Runnable() {
            @Override
            public void run() {
                LaunchAdsManager.this.setLaunchAd(null);
                LaunchAdsManager.this.notifyLaunchAdRefresh();
                AppUtils.logMessage("destroy launch ad after 60S");
            }
        };
    }

    private boolean adReady;
    public boolean isAdReady() {
        return adReady;
    }
    public void setAdReady(boolean adReady) {
        this.adReady = adReady;
    }

    private BaseAd launchAd;

    /**
     * Setting an ad removes any pending timer before posting a new one, so only one is queued.
     * When the timer fires it calls setLaunchAd(null), which drops the ad from AdsManager, and
     * then broadcasts a refresh. Passing null does not remove a pending timer.
     */
    public void setLaunchAd(BaseAd ad) {
        launchAd = ad;
        if(ad == null) {
            AdsManager.getInstance().removeAd("ads.app.start");
        } else {
            // 1分钟，不管有没有显示都应该销毁
            BabaApplication.mainHandler.removeCallbacks(destroyRunnable);
            BabaApplication.mainHandler.postDelayed(destroyRunnable, 1 * 60 * 1000);
        }

    }

    /**
     * Cancels the timer and drops the reference but, unlike setLaunchAd(null), leaves the ad
     * registered in AdsManager.
     */
    public void clearLaunchAd() {
        BabaApplication.mainHandler.removeCallbacks(destroyRunnable);
        launchAd = null;
        notifyLaunchAdRefresh();
    }

    private int adPosition;

    public void setAdPosition(int adPosition) {
        this.adPosition = adPosition;
    }

    public BaseAd getLaunchAdAt(int position) {
        // The ad is returned only for the position set by setAdPosition; every other position gets
        // null.
        if(this.adPosition == position) {
            return launchAd;
        }
        return null;
    }

    public void notifyLaunchAdRefresh() {
        // Only positions 0 and 4 have a broadcast; for any other position no one is notified.
        if(adPosition == 0) {
            LocalBroadcastHelper.sendLocalBroadcast(new Intent(ACTION_LAUNCHAD_REFRESH_SESSION));
        } else if(adPosition == 4) {
            LocalBroadcastHelper.sendLocalBroadcast(new Intent(ACTION_LAUNCHAD_REFRESH_CALLLOG));
        }
    }

    private int adType;
    private Random random;

    private static final String TAG = "LaunchAdsManager";

    public static final String ACTION_LAUNCHAD_REFRESH_SESSION = "ACTION_LAUNCHAD_REFRESH_SESSION";

    public static final String ACTION_LAUNCHAD_REFRESH_CALLLOG = "ACTION_LAUNCHAD_REFRESH_CALLLOG";

}
