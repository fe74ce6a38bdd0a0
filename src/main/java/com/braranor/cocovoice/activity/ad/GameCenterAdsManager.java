/*
 * Fetches two game-center ad lists, a normal one and a joint one, over a socket RPC, keeps them in
 * one shared instance, and turns them into GameAdBean items for a social tab. getGameCenterAds
 * checks, per list, whether the last successful fetch time stored in SharedPref is older than the
 * configured sync interval, or whether the call is manual, and then calls that list's private
 * request method. Each request method uses its own flag to block a second request while one is in
 * flight. Its callback stores the response list, sets status flags, writes the fetch time and
 * reports the outcome by local broadcast. Both callbacks share the "ads.game.center" check time
 * and the AdsManager has-game-list flag, so each looks at the other list before clearing that
 * flag.
 */
package com.braranor.cocovoice.activity.ad;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.obrilia.android.core.ApplicationHelper;
import com.braranor.baba.BabaAppRuntime;
import com.braranor.baba.BabaApplication;
import com.braranor.cocovoice.activity.ad.game.GameAdBean;
import com.braranor.cocovoice.activity.helper.SettingHelper;
import com.braranor.cocovoice.activity.tab.SomaFragmentPageUtil;
import com.braranor.cocovoice.bizlogicservice.impl.socket.CocoSocketAsyncCallbackBase;
import com.braranor.cocovoice.bizlogicservice.impl.socket.SocketRpcProxy;
import com.braranor.cocovoice.dao.LoginedUserMgr;
import com.braranor.cocovoice.dao.SomaConfigMgr;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.utils.CocoLocalBroadcastUtil;
import com.braranor.cocovoice.utils.HelperFunc;
import com.braranor.cocovoice.utils.SharedPref;
import com.selvevik.javaserver.misc.proto.GameCenterAdInfoPB;
import com.selvevik.javaserver.misc.proto.GameCenterJointAdInfoPB;
import com.selvevik.javaserver.misc.proto.GetGameCenterAdInfoRequest;
import com.selvevik.javaserver.misc.proto.GetGameCenterAdInfoResponse;
import com.selvevik.javaserver.misc.proto.GetGameCenterJointAdInfoRequest;
import com.selvevik.javaserver.misc.proto.GetGameCenterJointAdInfoResponse;
import com.squareup.wire.Wire;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the cached ad lists and request state for the whole process, reached only through
 * getInstance.
 */
public class GameCenterAdsManager {
    private static GameCenterAdsManager instance;
    /**
     * Null until the first parsed response arrives, then replaced by each later response's list,
     * including responses with a nonzero ret.
     */
    private List<GameCenterAdInfoPB> gameCenterAds = null;
    private List<GameCenterJointAdInfoPB> gameCenterJointAds = null;
    /**
     * Set just before a joint request is sent and cleared on every callback path and when sending
     * throws, so a stuck true value would block all later joint fetches.
     */
    private boolean jointAdsRequesting = false;
    private boolean normalAdsRequesting;
    /**
     * Set true by the first callback of either kind and never reset.
     */
    private boolean normalAdsEverRequested;
    /**
     * True after ResponseFail and false once ResponseSuccess arrives, even if parsing that
     * response then fails.
     */
    private boolean normalAdsRequestFailed;
    private boolean joinAdsEverRequested;
    private boolean joinAdsRequestFailed;

    private GameCenterAdsManager() {
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized GameCenterAdsManager getInstance() {
        if (instance == null) {
            instance = new GameCenterAdsManager();
        }
        return instance;
    }

    /**
     * Returns the cached list itself, which is null before any response.
     */
    public List<GameCenterAdInfoPB> getGameCenterAdsList() {
        return gameCenterAds;
    }

    public List<GameCenterJointAdInfoPB> getGameCenterJointAdList() {
        return gameCenterJointAds;
    }

    /**
     * Returns nothing unless the raw count of both lists reaches min, then fills up to max beans,
     * joint ads first and normal ads after. Example: min 3, max 4, with 2 joint and 3 normal ads
     * gives 5 >= 3, so the result is 2 joint beans and then 2 normal beans.
     */
    public List<GameAdBean> getAdListForSocialTab(int min, int max) {
        List<GameAdBean> list = new ArrayList<>();

        int n = gameCenterAds != null ? gameCenterAds.size() : 0;
        int j = gameCenterJointAds == null ? 0 : gameCenterJointAds.size();
        // The threshold uses the raw sizes before toGameAdBean drops entries, so a non-empty
        // result can still hold fewer than min beans.
        if (n + j >= min) {
            if (gameCenterJointAds != null) {
                for (GameCenterJointAdInfoPB pb : gameCenterJointAds) {
                    // Checked before each add so the result never exceeds max; a max of 0 yields
                    // an empty list.
                    if (list.size() >= max) {
                        break;
                    }

                    // A joint entry wraps a normal ad in base and is converted the same way.
                    GameAdBean bean = toGameAdBean(pb.base);
                    if (bean != null) {
                        list.add(bean);
                    }
                }
            }

            if (gameCenterAds != null) {
                for (GameCenterAdInfoPB pb : gameCenterAds) {
                    if (list.size() >= max) {
                        break;
                    }
                    GameAdBean bean = toGameAdBean(pb);
                    if (bean != null) {
                        list.add(bean);
                    }
                }
            }
        }
        return list;
    }

    /**
     * Returns null for a null entry or one with an empty preview_url, so ads without a picture
     * never reach the tab; otherwise it copies the id, title, abstract, preview, download URL and
     * app_open into a new bean.
     */
    private static GameAdBean toGameAdBean(GameCenterAdInfoPB pb) {
        if (pb == null) {
            return null;
        }
        if (TextUtils.isEmpty(pb.preview_url)) {
            return null;
        }
        GameAdBean bean = new GameAdBean();
        bean.ad_id = pb.ad_id;
        bean.title = pb.app_title;
        bean.desc = pb.app_abstract;
        bean.picUrl = pb.preview_url;
        bean.actionUrl = pb.app_download_url;
        bean.appId = pb.app_open;
        return bean;
    }

    /**
     * Does nothing when no user is logged in or a normal request is already in flight.
     */
    private void requestGameCenterAds() {
        CurrentUser user = LoginedUserMgr.getCurrentLoginedUser();
        if (user == null) {
            return;
        }

        if (normalAdsRequesting) {
            return;
        }
        // Set before sending, so later calls return early until a callback or the outer catch
        // clears it.
        normalAdsRequesting = true;
        final GetGameCenterAdInfoRequest.Builder request_Builder = new GetGameCenterAdInfoRequest.Builder();
        request_Builder.uid(user.getUserId());
        request_Builder.baseinfo(HelperFunc.getMobRequestBase());
        // One intent is reused for every outcome of this request; its "code" extra carries the
        // server error code, the response ret, or 2 for a local failure.
        final Intent intent = new Intent("action_get_gamecenter_ads");
        try {
            SocketRpcProxy.asyncSendRequest("miscproxy.getGameCenterAdInfo",
                    request_Builder.build().toByteArray(), 10,
                    new CocoSocketAsyncCallbackBase() {
                @Override
                public void ResponseFail(int errorcode, String errstr,
                                         String method, byte[] reqParam) {
                    // Records the failure and frees the guard before broadcasting, so receivers of
                    // the broadcast can start a new request at once.
                    normalAdsEverRequested = true;
                    normalAdsRequestFailed = true;
                    normalAdsRequesting = false;
                    intent.putExtra("code", errorcode);
                    CocoLocalBroadcastUtil.sendLocalBroadcast(intent, "extra_code", 166);
                }

                @Override
                public void ResponseSuccess(String method, byte[] reqParam, byte[] rspParam) {
                    // Set before parsing, so a later parse exception still counts as requested and
                    // not failed.
                    normalAdsEverRequested = true;
                    normalAdsRequestFailed = false;
                    try {
                        Wire wire = new Wire();
                        GetGameCenterAdInfoResponse response = wire.parseFrom(rspParam, GetGameCenterAdInfoResponse.class);
                        // A null parse result is reported like a local failure with code 2.
                        if (response == null) {
                            normalAdsRequesting = false;
                            intent.putExtra("code", 2);
                            CocoLocalBroadcastUtil.sendLocalBroadcast(intent, "extra_code", 166);
                            return;
                        }
                        int retcode = response.ret;
                        intent.putExtra("code", retcode);
                        // Stored before ret is checked, so the cache always reflects the latest
                        // parsed response.
                        gameCenterAds = response.ad_info;
                        if (retcode != 0) {
                            CocoLocalBroadcastUtil.sendLocalBroadcast(intent, "extra_code", 166);
                        } else {
                            // The once-fetched marker is written only for ret 0 with a non-empty
                            // list, keyed by the current login id.
                            if (response.ad_info != null && response.ad_info.size() != 0 && LoginedUserMgr.getCurrentLoginedUser() != null) {
                                Context mCtn = BabaApplication.getAppContext();
                                SharedPref.getInstance(mCtn).putBoolean("PREFRENCE_VIP_ALLREADY_GETGAMECENTER_ONCE " + LoginedUserMgr.getCurrentLoginedUser().getLoginId(), true);
                            }
                            CocoLocalBroadcastUtil.sendLocalBroadcast(intent, "extra_code", 165);
                            // The fetch time is written only for ret 0, so after an error
                            // getGameCenterAds still sees the old time, or -1, and can request
                            // again.
                            SharedPref.getInstance(ApplicationHelper.getContext())
                                    .putLong("PREFRENCE_GET_GAMECENTER_LIST " + user.getLoginId(),
                                            BabaAppRuntime.getInstance().getServerTimeMillisecond());
                        }

                        // Sets the has-game-list flag only once the check interval has passed
                        // since the shared check time; Math.abs also covers a server time that
                        // moved backwards. Example: an interval of 3600 needs more than 3,600,000
                        // ms, so a check 1,000,000 ms earlier changes nothing.
                        if(gameCenterAds != null && gameCenterAds.size() > 0) {
                            long req_time = BabaAppRuntime.getInstance().getServerTimeMillisecond();
                            long lastCheckTime = SettingHelper.getAdsCheckTime("ads.game.center");
                            if (Math.abs(req_time - lastCheckTime) > AdsManager.getInterval("ads.game.center") * 1000) {
                                AdsManager.getInstance().setHasGameList(true);
                                SettingHelper.setAdsCheckTime("ads.game.center");
                            }
                        } else {
                            // The flag is shared with the joint list, so it is cleared only when
                            // that list is empty too.
                            if(gameCenterJointAds == null || gameCenterJointAds.size() == 0) {
                                AdsManager.getInstance().setHasGameList(false);
                            }
                        }

                        // Cleared only after the cache and flags are updated.
                        normalAdsRequesting = false;
                    } catch (Exception e) {
                        normalAdsRequesting = false;
                        intent.putExtra("code", 2);
                        CocoLocalBroadcastUtil.sendLocalBroadcast(intent, "extra_code", 166);
                    }
                }

            }, true, true);
        } catch (Exception e) {
            // Reached when building or sending the request throws; no callback will follow, so the
            // guard must be cleared here.
            intent.putExtra("code", 2);
            CocoLocalBroadcastUtil.sendLocalBroadcast(intent, "extra_code", 166);
            normalAdsRequesting = false;
        }
    }

    /**
     * Mirrors requestGameCenterAds for the joint list, with its own guard, broadcast action and
     * fetch-time key.
     */
    private void requestGameCenterJointAds() {
        CurrentUser user = LoginedUserMgr.getCurrentLoginedUser();
        if (user == null) {
            return;
        }

        if (jointAdsRequesting) {
            return;
        }
        jointAdsRequesting = true;
        final GetGameCenterJointAdInfoRequest.Builder request_Builder = new GetGameCenterJointAdInfoRequest.Builder();
        request_Builder.uid(user.getUserId());
        request_Builder.baseinfo(HelperFunc.getMobRequestBase());
        final Intent intent = new Intent("action_get_join_gamecenter_ads");
        try {
            SocketRpcProxy.asyncSendRequest("miscproxy.getGameCenterJointAdInfo",
                    request_Builder.build().toByteArray(), 10,
                    new CocoSocketAsyncCallbackBase() {
                @Override
                public void ResponseFail(int errorcode, String errstr,
                                         String method, byte[] reqParam) {
                    joinAdsEverRequested = true;
                    joinAdsRequestFailed = true;
                    jointAdsRequesting = false;
                    intent.putExtra("code", errorcode);
                    CocoLocalBroadcastUtil.sendLocalBroadcast(intent, "extra_code", 166);
                }

                @Override
                public void ResponseSuccess(String method, byte[] reqParam, byte[] rspParam) {
                    joinAdsEverRequested = true;
                    joinAdsRequestFailed = false;
                    try {
                        Wire wire = new Wire();
                        GetGameCenterJointAdInfoResponse response = wire.parseFrom(rspParam, GetGameCenterJointAdInfoResponse.class);
                        if (response == null) {
                            jointAdsRequesting = false;
                            intent.putExtra("code", 2);
                            CocoLocalBroadcastUtil.sendLocalBroadcast(intent, "extra_code", 166);
                            return;
                        }
                        int retcode = response.ret;
                        intent.putExtra("code", retcode);
                        // Replaces the joint cache even for a nonzero ret.
                        gameCenterJointAds = response.ad_info;
                        if (retcode != 0) {
                            CocoLocalBroadcastUtil.sendLocalBroadcast(intent, "extra_code", 166);
                        } else {
                            if (response.ad_info != null && response.ad_info.size() != 0 && LoginedUserMgr.getCurrentLoginedUser() != null) {
                                Context mCtn = BabaApplication.getAppContext();
                                SharedPref.getInstance(mCtn).putBoolean("PREFRENCE_VIP_ALLREADY_GETGAMECENTER_ONCE " + LoginedUserMgr.getCurrentLoginedUser().getLoginId(), true);
                            }
                            CocoLocalBroadcastUtil.sendLocalBroadcast(intent, "extra_code", 165);
                            // This key is the one getGameCenterAds reads back for the joint list,
                            // so the two must stay identical.
                            SharedPref.getInstance(ApplicationHelper.getContext())
                                    .putLong("PREFRENCE_GET_JOIN_GAMECENTER_LIST" + user.getLoginId(),
                                            BabaAppRuntime.getInstance().getServerTimeMillisecond());
                        }

                        if(gameCenterJointAds != null && gameCenterJointAds.size() > 0) {
                            long req_time = BabaAppRuntime.getInstance().getServerTimeMillisecond();
                            long lastCheckTime = SettingHelper.getAdsCheckTime("ads.game.center");
                            if (Math.abs(req_time - lastCheckTime) > AdsManager.getInterval("ads.game.center") * 1000) {
                                AdsManager.getInstance().setHasGameList(true);
                                SettingHelper.setAdsCheckTime("ads.game.center");
                            }
                        } else {
                            // Clears the shared flag only when the normal list is empty as well.
                            if(gameCenterAds == null || gameCenterAds.size() == 0) {
                                AdsManager.getInstance().setHasGameList(false);
                            }
                        }

                        jointAdsRequesting = false;
                    } catch (Exception e) {
                        jointAdsRequesting = false;
                        intent.putExtra("code", 2);
                        CocoLocalBroadcastUtil.sendLocalBroadcast(intent, "extra_code", 166);
                    }
                }

            }, true, true);
        } catch (Exception e) {
            intent.putExtra("code", 2);
            CocoLocalBroadcastUtil.sendLocalBroadcast(intent, "extra_code", 166);
            jointAdsRequesting = false;
        }
    }

    /**
     * Does nothing when the "ads.game.center" config is off or no user is logged in. Otherwise it
     * decides on the normal and the joint list separately, so one can be refreshed while the other
     * is not.
     */
    public void getGameCenterAds(boolean fromManual) {
        if (!SomaConfigMgr.getInstance().isAdsOpen("ads.game.center")) {
            return;
        }

        CurrentUser user = LoginedUserMgr.getCurrentLoginedUser();
        if (user == null) {
            return;
        }

        boolean needSync;
        long saveSync = SharedPref.getInstance(
                BabaApplication.getAppContext()).getLong("PREFRENCE_GET_GAMECENTER_LIST " + user.getLoginId(), -1);
        // -1 is the default for a missing key, meaning no successful fetch has been stored for
        // this login id.
        if (saveSync == -1) {
            needSync = true;
        } else {
            long now = BabaAppRuntime.getInstance().getServerTimeMillisecond();
            long past = now - saveSync;
            int interval = SomaConfigMgr.getInstance().getIntValue("ads.game.center.syncInterval");
            // Example: with a syncInterval of 300, a fetch 400,000 ms ago gives 400000 > 300000,
            // so a request is sent.
            needSync = past > interval * 1000;
        }
        // A manual call forces a request, though it is still skipped if one is already in flight.
        if (fromManual) {
            needSync = true;
        }
        if (needSync) {
            requestGameCenterAds();
        }

        // Repeats the same decision with the joint list's own fetch time.
        saveSync = SharedPref.getInstance(
                BabaApplication.getAppContext()).getLong("PREFRENCE_GET_JOIN_GAMECENTER_LIST" + user.getLoginId(), -1);
        if (saveSync == -1) {
            needSync = true;
        } else {
            long now = BabaAppRuntime.getInstance().getServerTimeMillisecond();
            long past = now - saveSync;
            int interval = SomaConfigMgr.getInstance().getIntValue("ads.game.center.syncInterval");
            needSync = past > interval * 1000;
        }
        if (fromManual) {
            needSync = true;
        }
        if (needSync) {
            requestGameCenterJointAds();
        }
    }

    /**
     * With isActivity it always opens the game-center fragment page. Otherwise it opens
     * GameAdsActivity only when both cached lists are empty and the user is not VIP. isVip is
     * reached only in that empty-lists case, and it needs a logged-in user there.
     */
    public void gotoGameCenter(Context context, boolean isActivity) {
        if (isActivity) {
            SomaFragmentPageUtil.startPage(context, SomaFragmentPageUtil.FRAGMENT_GAMECENTER);
        } else {
            if ((gameCenterAds == null || gameCenterAds.size() == 0) &&
                    (gameCenterJointAds == null || gameCenterJointAds.size() == 0) &&
                    !LoginedUserMgr.getCurrentLoginedUser().isVip()) {
                GameAdsActivity.start(context, "ads.game.center");
            } else {
                SomaFragmentPageUtil.startPage(context, SomaFragmentPageUtil.FRAGMENT_GAMECENTER);
            }
        }
    }

    public boolean isNormalAdsEverRequested() {
        return normalAdsEverRequested;
    }

    /**
     * Returns the outcome flag of the latest normal-list callback, not a history of failures.
     */
    public boolean isNormalAdsEverRequestedFail() {
        return normalAdsRequestFailed;
    }

    /**
     * True once any joint-list callback has arrived.
     */
    public boolean isJoinAdsEverRequested() {
        return joinAdsEverRequested;
    }

    public boolean isJoinAdsEverRequestedFail() {
        return joinAdsRequestFailed;
    }

    public static boolean isInstallLink(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        Uri uri = Uri.parse(url);
        boolean isInstall;
        if ("market".equals(uri.getScheme()) || url.indexOf("play.google.com/store/apps/details") != -1) {
            isInstall = true;
        } else if ("soma".equals(uri.getScheme()) && "install".equals(uri.getAuthority())) {
            isInstall = true;
        } else {
            isInstall = false;
        }
        return isInstall;
    }
}
