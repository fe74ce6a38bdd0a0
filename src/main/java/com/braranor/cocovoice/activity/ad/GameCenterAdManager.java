/*
 * Keeps two lists of game-center ads fetched from the server over socket RPC, and decides whether
 * opening the game center shows an ad screen first. refreshAds starts each fetch when it is
 * forced, has never run, or is older than the configured sync interval, using per-user preference
 * timestamps. Each fetch holds a loading flag against overlapping requests, stores the returned
 * list, records responded and failed flags, and broadcasts with extra_code 165 in the ret == 0
 * branch and 166 on every other outcome. Both fetches drive the shared AdsManager game-center
 * block flag: it is cleared when both lists are empty and set at most once per ad interval when a
 * list has entries.
 */
package com.braranor.cocovoice.activity.ad;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.obrilia.android.core.ApplicationHelper;
import com.braranor.baba.BabaApplication;
import com.braranor.baba.SessionManager;
import com.braranor.cocovoice.activity.cache.UserPrefs;
import com.braranor.cocovoice.activity.tab.MainTabNavigator;
import com.braranor.cocovoice.bizlogicservice.impl.socket.EmptyAsyncCallback;
import com.braranor.cocovoice.bizlogicservice.impl.socket.SocketRpcClient;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.dao.SomaConfigManager;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.proto.WireUtils;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.LocalBroadcastHelper;
import com.braranor.cocovoice.utils.PreferenceStore;
import com.selvevik.javaserver.misc.proto.GameCenterAdInfoPB;
import com.selvevik.javaserver.misc.proto.GameCenterJointAdInfoPB;
import com.selvevik.javaserver.misc.proto.GetGameCenterAdInfoRequest;
import com.selvevik.javaserver.misc.proto.GetGameCenterAdInfoResponse;
import com.selvevik.javaserver.misc.proto.GetGameCenterJointAdInfoRequest;
import com.selvevik.javaserver.misc.proto.GetGameCenterJointAdInfoResponse;

import java.util.List;

public class GameCenterAdManager {
    /**
     * Created lazily under the class lock in getInstance; the fields below are plain fields with
     * no locking of their own.
     */
    private static GameCenterAdManager instance ;

    public static synchronized GameCenterAdManager getInstance() {
        if (instance == null) {
            instance = new GameCenterAdManager();
        }
        return instance;
    }

    /**
     * Last lists received from the server; each is null until its response arrives and is replaced
     * by whatever the response holds, even when ret is nonzero.
     */
    private List<GameCenterAdInfoPB> gameCenterAds = null;
    private List<GameCenterJointAdInfoPB> jointAds = null;
    /**
     * The loading flags stop a second request of the same kind while one is in flight, and the
     * responded and failed flags record only the latest RPC outcome.
     */
    private boolean gameCenterLoading = false;
    private boolean gameCenterResponded;
    private boolean gameCenterFailed;
    private boolean jointResponded;
    private boolean jointFailed;
    private boolean jointLoading = false;

    private GameCenterAdManager() {
    }

    public List<GameCenterAdInfoPB> getGameCenterAds() {
        return gameCenterAds;
    }

    public List<GameCenterJointAdInfoPB> getJointAds() {
        return jointAds;
    }

    /**
     * Needs a logged-in user, and returns without broadcasting when there is none or a request is
     * already running.
     */
    private void fetchGameCenterAds() {
        final CurrentUser currentUser = LoginedUserManager.getCurrentUser();
        if (currentUser == null)
            return;

        if (gameCenterLoading) {
            return;
        }

        gameCenterLoading = true;

        GetGameCenterAdInfoRequest.Builder builder = new GetGameCenterAdInfoRequest.Builder();
        builder.uid(currentUser.getUserId());
        builder.baseinfo(AppUtils.getBaseInfo());

        // One intent carries the result, and its "code" extra is the server ret, the RPC error
        // code, or 2 when the reply cannot be parsed or the call throws.
        final Intent intent = new Intent("action_get_gamecenter_ads");
        try {
            SocketRpcClient.callMethod(
                    "miscproxy.getGameCenterAdInfo",
                    builder.build().toByteArray(),
                    10,
                    new EmptyAsyncCallback() {
                        @Override
                        public void ResponseSuccess(String in, byte[] header, byte[] body) {
                            // The reply is marked responded and not failed before parsing, so a
                            // reply that later fails to parse still counts as a non-failed
                            // response.
                            gameCenterResponded = true;
                            gameCenterFailed = false;

                            try {
                                GetGameCenterAdInfoResponse response = WireUtils.parseMessage(body, GetGameCenterAdInfoResponse.class);

                                // A null parse result reports code 2 and returns early, skipping
                                // the block-flag update below.
                                if (response == null) {
                                    gameCenterLoading = false;
                                    intent.putExtra("code", 2);
                                    LocalBroadcastHelper.sendBroadcastWithExtra(intent,
                                            "extra_code",
                                            166);
                                    return;
                                }

                                int ret = response.ret;
                                intent.putExtra("code", ret);

                                // The list is stored before ret is checked, so a nonzero ret still
                                // replaces the list that openGameCenter later inspects.
                                gameCenterAds = response.ad_info;
                                if (ret == 0) {
                                    if (response.ad_info != null && response.ad_info.size() != 0) {
                                        CurrentUser user = LoginedUserManager.getCurrentUser();
                                        if (user != null) {
                                            // On success with a non-empty list, a per-login-id
                                            // preference records that game-center ads were
                                            // received once.
                                            PreferenceStore.getInstance(BabaApplication.getAppContext()).putBoolean("PREFRENCE_VIP_ALLREADY_GETGAMECENTER_ONCE " + user.getLoginId(), true);
                                        }
                                    }

                                    LocalBroadcastHelper.sendBroadcastWithExtra(intent,
                                            "extra_code",
                                            165);

                                    // The fetch time is saved only when ret is 0, so a failed
                                    // fetch leaves refreshAds free to try again on its next call.
                                    PreferenceStore.getInstance(ApplicationHelper.getContext()).putLong("PREFRENCE_GET_GAMECENTER_LIST " + currentUser.getLoginId(), SessionManager.getInstance().getServerTime());
                                } else {
                                    LocalBroadcastHelper.sendBroadcastWithExtra(intent,
                                            "extra_code",
                                            166);
                                }

                                // The block flag is cleared only when both lists are empty, so a
                                // non-empty joint list keeps any earlier block in place.
                                if (gameCenterAds == null || gameCenterAds.size() <= 0) {

                                    if (jointAds == null || jointAds.size() == 0) {
                                        AdsManager.getInstance().setGameCenterBlocked(false);
                                    }

                                } else {
                                    long curTime = SessionManager.getInstance().getServerTime();
                                    long lastTime = UserPrefs.getAdsCheckTime("ads.game.center");
                                    int adsInterval = AdsManager.getInterval("ads.game.center");
                                    // Sets the block at most once per interval: with an interval
                                    // of 60, more than 60 * 1000 = 60000 must separate server time
                                    // from the stored check time, which is then reset; Math.abs
                                    // also lets a check time later than the current time pass.
                                    if (Math.abs(curTime - lastTime) > adsInterval * 1000) {
                                        AdsManager.getInstance().setGameCenterBlocked(true);
                                        UserPrefs.setAdsCheckTime("ads.game.center");
                                    }
                                }

                            } catch (Exception e) {
                                // Any exception while handling the reply reports code 2, and the
                                // loading flag is cleared here and again after the try.
                                gameCenterLoading = false;
                                intent.putExtra("code", 2);
                                LocalBroadcastHelper.sendBroadcastWithExtra(intent,
                                        "extra_code",
                                        166);
                            }

                            gameCenterLoading = false;
                        }

                        @Override
                        public void ResponseFail(int errCode, String in, String data, byte[] header) {
                            // An RPC failure marks the request responded and failed, frees the
                            // loading flag and forwards the error code in the broadcast.
                            gameCenterResponded = true;
                            gameCenterFailed = true;

                            gameCenterLoading = false;
                            intent.putExtra("code", errCode);
                            LocalBroadcastHelper.sendBroadcastWithExtra(intent,
                                    "extra_code",
                                    166);
                        }
                    }, true, true);
        } catch (Exception e) {
            // A synchronous failure to send the request is reported like a parse failure, with
            // code 2.
            intent.putExtra("code", 2);
            LocalBroadcastHelper.sendBroadcastWithExtra(intent,
                                                        "extra_code",
                                                        166);
            gameCenterLoading = false;
        }
    }

    /**
     * Mirrors fetchGameCenterAds for the joint list, with its own action, loading flag, responded
     * flags and timestamp key.
     */
    private void fetchJointAds() {
        final CurrentUser currentUser = LoginedUserManager.getCurrentUser();
        if (currentUser == null)
            return;

        if (jointLoading) {
            return;
        }

        jointLoading = true;

        GetGameCenterJointAdInfoRequest.Builder builder = new GetGameCenterJointAdInfoRequest.Builder();
        builder.uid(currentUser.getUserId());
        builder.baseinfo(AppUtils.getBaseInfo());

        final Intent intent = new Intent("action_get_join_gamecenter_ads");

        try {
            SocketRpcClient.callMethod(
                    "miscproxy.getGameCenterJointAdInfo",
                    builder.build().toByteArray(),
                    10,
                    new EmptyAsyncCallback() {
                        @Override
                        public void ResponseSuccess(String in, byte[] header, byte[] body) {
                            jointResponded = true;
                            jointFailed = false;

                            try {
                                GetGameCenterJointAdInfoResponse response = WireUtils.parseMessage(body, GetGameCenterJointAdInfoResponse.class);

                                if (response == null) {
                                    jointLoading = false;
                                    intent.putExtra("code", 2);
                                    LocalBroadcastHelper.sendBroadcastWithExtra(intent,
                                            "extra_code",
                                            166);
                                    return;
                                }

                                int ret = response.ret;
                                intent.putExtra("code", ret);

                                jointAds = response.ad_info;

                                if (ret == 0) {
                                    if (response.ad_info != null && response.ad_info.size() != 0) {
                                        CurrentUser user = LoginedUserManager.getCurrentUser();
                                        if (user != null) {
                                            PreferenceStore.getInstance(BabaApplication.getAppContext()).putBoolean("PREFRENCE_VIP_ALLREADY_GETGAMECENTER_ONCE " + user.getLoginId(), true);
                                        }
                                    }

                                    LocalBroadcastHelper.sendBroadcastWithExtra(intent,
                                            "extra_code",
                                            165);

                                    // This preference key must match the joint key that refreshAds
                                    // reads, including the missing space before the login id.
                                    PreferenceStore.getInstance(ApplicationHelper.getContext()).putLong("PREFRENCE_GET_JOIN_GAMECENTER_LIST" + currentUser.getLoginId(), SessionManager.getInstance().getServerTime());
                                } else {
                                    LocalBroadcastHelper.sendBroadcastWithExtra(intent,
                                            "extra_code",
                                            166);
                                }

                                // Same rule as the game-center fetch: clear the block only when
                                // both lists are empty, and otherwise set it at most once per
                                // interval.
                                if (jointAds == null || jointAds.size() <= 0) {

                                    if (gameCenterAds == null || gameCenterAds.size() == 0) {
                                        AdsManager.getInstance().setGameCenterBlocked(false);
                                    }

                                } else {
                                    long curTime = SessionManager.getInstance().getServerTime();
                                    long lastTime = UserPrefs.getAdsCheckTime("ads.game.center");
                                    int adsInterval = AdsManager.getInterval("ads.game.center");
                                    if (Math.abs(curTime - lastTime) > adsInterval * 1000) {
                                        AdsManager.getInstance().setGameCenterBlocked(true);
                                        UserPrefs.setAdsCheckTime("ads.game.center");
                                    }
                                }

                            } catch (Exception e) {
                                jointLoading = false;
                                intent.putExtra("code", 2);
                                LocalBroadcastHelper.sendBroadcastWithExtra(intent,
                                        "extra_code",
                                        166);
                            }
                            jointLoading = false;
                        }

                        @Override
                        public void ResponseFail(int errCode, String in, String data, byte[] header) {

                            jointResponded = true;
                            jointFailed = true;

                            jointLoading = false;

                            intent.putExtra("code", errCode);
                            LocalBroadcastHelper.sendBroadcastWithExtra(intent,
                                    "extra_code",
                                    166);
                        }
                    }, true, true);
        } catch (Exception e) {
            intent.putExtra("code", 2);
            LocalBroadcastHelper.sendBroadcastWithExtra(intent,
                    "extra_code",
                    166);
            jointLoading = false;
        }
    }

    /**
     * Does nothing when the game-center placement is disabled in config or no user is logged in.
     */
    public void refreshAds(boolean force) {
        if (!SomaConfigManager.getInstance().isAdEnabled("ads.game.center")) return;

        CurrentUser user = LoginedUserManager.getCurrentUser();
        if (user == null) return;

        long lastRefreshTimeGameCenter = PreferenceStore.getInstance(BabaApplication.getAppContext()).getLong("PREFRENCE_GET_GAMECENTER_LIST " + user.getLoginId(), -1);
        // A fetch is due when server time minus the last fetch exceeds syncInterval * 1000: with
        // syncInterval 3600 and a last fetch at 1000000, it is due once server time passes
        // 4601000. A missing timestamp reads as -1 and also starts a fetch.
        boolean periodBlock = SessionManager.getInstance().getServerTime() - lastRefreshTimeGameCenter > SomaConfigManager.getInstance().getIntValue("ads.game.center.syncInterval") * 1000;
        if (force || lastRefreshTimeGameCenter == -1 || periodBlock) {
            fetchGameCenterAds();
        }

        // The joint list is checked on its own, so one call can start both requests, one of them,
        // or neither.
        long lastRefreshTimeJoin = PreferenceStore.getInstance(BabaApplication.getAppContext()).getLong("PREFRENCE_GET_JOIN_GAMECENTER_LIST" + user.getLoginId(), -1);
        periodBlock = SessionManager.getInstance().getServerTime() - lastRefreshTimeJoin > SomaConfigManager.getInstance().getIntValue("ads.game.center.syncInterval") * 1000;
        if (force || lastRefreshTimeJoin == -1 || periodBlock) {
            fetchJointAds();
        }
    }

    /**
     * When shouldOpen is true the ad check is skipped and MainTabNavigator.open is called with 25
     * straight away.
     */
    public void openGameCenter(Context context, boolean shouldOpen) {

        if (shouldOpen) {
            MainTabNavigator.open(context, 25);
            return;
        }

        // The ad screen opens only when both lists are empty or not yet loaded and the user is not
        // VIP; getCurrentUser is dereferenced here, so a user must be logged in.
        if (((gameCenterAds == null || gameCenterAds.size() == 0)
                && (jointAds == null || jointAds.size() == 0))
                && !LoginedUserManager.getCurrentUser().isVip()) {
            GameAdsActivity.start(context, "ads.game.center");
        } else {
            MainTabNavigator.open(context, 25);
        }
    }

    public boolean isGameCenterResponded() {
        return gameCenterResponded;
    }

    public boolean isGameCenterFailed() {
        return gameCenterFailed;
    }

    public boolean isJointResponded() {
        return jointResponded;
    }

    public boolean isJointFailed() {
        return jointFailed;
    }

    public static boolean isInstallLink(String url) {

        if (TextUtils.isEmpty(url)) return false;

        Uri uri = Uri.parse(url);

        return "market".equals(uri.getScheme())
               || url.indexOf("play.google.com/store/apps/details") != -1
                || ("soma".equals(uri.getScheme()) && "install".equals(uri.getAuthority()));
    }
}
