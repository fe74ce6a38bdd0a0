/*
 * Process-wide singleton that holds the logged-in session's runtime state: it sets up and tears
 * down the per-user environment, hands out persistent row ids in reserved blocks, and estimates
 * server time from a monotonic clock. After activation, initLoginUserAfterActivate builds the
 * current user and calls initEnv with the activation flag, then resets contact state and starts
 * the connection. initEnv does its full setup once, until unInitEnv clears envInitialized and
 * undoes the session tags, user, database and call state. The constructor reads preferences and
 * the application context, so the first getInstance call needs both to be ready.
 */
package com.braranor.baba;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.text.TextUtils;

import com.obrilia.android.core.ApplicationHelper;
import com.obrilia.android.http.ServiceMappingManager;
import com.obrilia.android.util.AZusLog;
import com.braranor.baba.activity.groupcall.GroupCallManager;
import com.braranor.cocovoice.activity.ad.AdsManager;
import com.braranor.cocovoice.activity.chat.ChatUsageHelper;
import com.braranor.cocovoice.activity.chat.FullScreenTipManager;
import com.braranor.cocovoice.activity.chat.util.ChatMessageHelper;
import com.braranor.cocovoice.activity.chat.video.VideoConvertManager;
import com.braranor.cocovoice.activity.contacts.sync.syncoperation.ContactManager;
import com.braranor.cocovoice.activity.flurry.FlurryUtil;
import com.braranor.cocovoice.activity.friendandcontact.ContactsLoadManager;
import com.braranor.cocovoice.activity.friendandcontact.systemphoteandsms.SystemCallAndSmsListener;
import com.braranor.cocovoice.activity.friendandcontact.systemphoteandsms.SystemPhoneAndSmsUploadManager;
import com.braranor.cocovoice.activity.helper.MatchContactHelper;
import com.braranor.cocovoice.activity.helper.SelfEccHelper;
import com.braranor.cocovoice.activity.helper.SettingHelper;
import com.braranor.cocovoice.activity.helper.SilentHelper;
import com.braranor.cocovoice.activity.helper.TrustUrlHelper;
import com.braranor.cocovoice.activity.helper.UploadAvatarManager;
import com.braranor.cocovoice.activity.helper.UploadContactLogHelper;
import com.braranor.cocovoice.activity.helper.UserHelper;
import com.braranor.cocovoice.activity.helper.UserSyncHelper;
import com.braranor.cocovoice.activity.helper.usersync.UnSyncNickNameBean;
import com.braranor.cocovoice.activity.helper.usersync.UpdateNickNameManager;
import com.braranor.cocovoice.activity.publicaccount.PublicAccountManager;
import com.braranor.cocovoice.activity.social.friendcircle.MomentsBaseActivity;
import com.braranor.cocovoice.activity.tab.LoadingProgressManager;
import com.braranor.cocovoice.bizlogicservice.BibiTalkManager;
import com.braranor.cocovoice.bizlogicservice.CocoBizServiceMgr;
import com.braranor.cocovoice.bizlogicservice.SomaVoipManager;
import com.braranor.cocovoice.bizlogicservice.contacts.CompareContactManager;
import com.braranor.cocovoice.bizlogicservice.contacts.GetMatchUserManager;
import com.braranor.cocovoice.bizlogicservice.contacts.ReUploadContactsManager;
import com.braranor.cocovoice.bizlogicservice.contacts.UploadContactManager;
import com.braranor.cocovoice.bizlogicservice.http.IMHttpProxyRequest;
import com.braranor.cocovoice.bizlogicservice.impl.UserRPCRequestServicelmpl;
import com.braranor.cocovoice.bizlogicservice.impl.socket.PublicAccountServiceImpl;
import com.braranor.cocovoice.bizlogicservice.impl.socket.ServerMessageNotifyImpl;
import com.braranor.cocovoice.dao.CocoDBFactory;
import com.braranor.cocovoice.dao.LoginedUserMgr;
import com.braranor.cocovoice.dao.SomaConfigMgr;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.dao.model.SelfEccModel;
import com.braranor.cocovoice.httpservice.CocoASyncJsonHttpRequestBase;
import com.braranor.cocovoice.httpservice.bean.UploadAuthCodeBean;
import com.braranor.cocovoice.httpservice.bean.UserBabaBean;
import com.braranor.cocovoice.httpservice.bean.UserConfigBean;
import com.braranor.cocovoice.notification.BannerManager;
import com.braranor.cocovoice.service.GCMHelper;
import com.braranor.cocovoice.tcpupload.TcpUploadFileBase;
import com.braranor.cocovoice.tcpupload.UploaderHttp;
import com.braranor.cocovoice.ui.login.helper.CountryUtil;
import com.braranor.cocovoice.ui.login.verifyphone.ActivateDataHelper;
import com.braranor.cocovoice.utils.HelperFunc;
import com.braranor.cocovoice.utils.SharedPref;
import com.braranor.cocovoice.utils.VoipManager;

import java.io.File;

public class BabaAppRuntime {
    /**
     * Created lazily by getInstance under the class lock, so every caller shares one instance with
     * one row id range and one time base.
     */
    private static BabaAppRuntime instance = null;
    private static final String TAG = BabaAppRuntime.class.getSimpleName();

    /**
     * Next id that getNextRowId will return; it always stays below rowIdRangeEnd.
     */
    private long nextRowId;
    /**
     * Upper bound of the block already written to preferences; a restart begins past it, so ids
     * from an unfinished block are skipped rather than reused.
     */
    private long rowIdRangeEnd;
    /**
     * Wall-clock stamp taken when activation starts the connection; it stays 0 until
     * initLoginUserAfterActivate reaches that step.
     */
    private long loginSuccessTime;
    /**
     * Guards the one-time part of initEnv; only unInitEnv sets it back to false.
     */
    private boolean envInitialized = false;
    /**
     * Together with serverTimeBase this is an anchor pair: server time equals serverTimeBase plus
     * the elapsedRealtime that has passed since clientElapsedBase.
     */
    private long clientElapsedBase = 0;
    private long serverTimeBase = 0;

    /**
     * The row range is loaded before the time base; loadServerTime only reads storage when
     * serverTimeBase is still 0, which is always the case for a new instance.
     */
    private BabaAppRuntime() {
        loadRowIdRange();
        loadServerTime();
    }

    public static synchronized BabaAppRuntime getInstance() {
        if (instance != null) {
            return instance;
        } else {
            instance = new BabaAppRuntime();
            return instance;
        }
    }

    /**
     * Returns false with no side effects when data or its user bean is null, the uid is -1 or the
     * token is empty; otherwise it sets up the whole session and returns true.
     */
    public boolean initLoginUserAfterActivate(UploadAuthCodeBean data) {
        if (data == null) {
            AZusLog.d(TAG, "UploadAuthCodeBean is null !");
            return false;
        }
        UserBabaBean userBean = data.getUserBean();
        if (userBean == null || userBean.uid == -1 || TextUtils.isEmpty(userBean.token)) {
            AZusLog.d(TAG, "UserBabaBean is invalid !");
            return false;
        }

        CurrentUser myUser = new CurrentUser();
        UserHelper.getCurrentUser(myUser, userBean);
        // The user is made current before initEnv, which copies the token to memory and then sets
        // the same user again.
        LoginedUserMgr.setCurrentLoginedUser(myUser);
        initEnv(myUser, true);

        UserConfigBean userConfigBean = data.getUserConfigBean();
        if (userConfigBean != null) {
            UserHelper.saveUserConfig(userConfigBean);
            // save userSilent and groupSilent
            SilentHelper.saveUserSilent(userConfigBean.muteUids);
            SilentHelper.saveGroupSilent(userConfigBean.muteGroupIds);
        }

        data.setRecommendList();
        // The new account starts with no upload log, no match records and no match progress, and
        // the contact load and compare begin again.
        resetContactState();
        SettingHelper.setActivateWelcomeShowed(false);
        SettingHelper.setIsNewActivated(true);
        AdsManager.getInstance().setFeaturedShown(true);
        ChatMessageHelper.checkAndSendMessages();
        CocoBizServiceMgr.getSnsService().markAllSnsDraftFail();
        // This one string form of the uid feeds the client info, the connection and the activation
        // log.
        String userId = String.valueOf(userBean.uid);
        ServiceMappingManager.getSingleton().updateClientInfo(BabaApplication.getVersionName(),
                userId, userBean.regionCode,
                CountryUtil.getSIMCountryCode(BabaApplication.getAppContext()),
                HelperFunc.getNetworkType(BabaApplication.getAppContext()));

        final String initialLoginToken = userBean.token;
        GCMHelper.clearRpcGcmToken(userBean.uid);
        // Recorded just before asyncConnect and read back through getLoginSucessTime; it uses the
        // device clock, not server time.
        loginSuccessTime = System.currentTimeMillis();
        CocoBizServiceMgr.getConnectionService().asyncConnect(userId, initialLoginToken, 0, true);
        PublicAccountServiceImpl.getInstance().ListSubOfficial();
        FlurryUtil.logActiveSuccess(userId);
        //need upload gif, upload again
        SettingHelper.saveSetting("needSyncGif", true);
        SomaConfigMgr.getInstance().downSomaConfig();
        return true;
    }

    /**
     * The deletes run before the contact load and compare thread start, so comparison does not see
     * the previous account's records; LoadingProgressManager.getInstance is called only for its
     * creation side effect.
     */
    private void resetContactState() {
        SettingHelper.setCheckedOldVersionUploadContact(true);
        UploadContactManager.setIncrement(false);
        GetMatchUserManager.setFirstMatched(false);
        UploadContactLogHelper.deleteAll(true);
        MatchContactHelper.deleteAll(true);
        SettingHelper.setMatchUserForActivateFinish(false);
        SettingHelper.setUploadContactInCrement(false);
        LoadingProgressManager.getInstance();
        ContactsLoadManager.getInstance().loadLocalContacts();
        CompareContactManager.getInstance().startComparingContactThread();
    }

    /**
     * Does nothing when no model is stored or the stored one is still valid; otherwise it creates,
     * saves and uploads a replacement. The check is inclusive: with an expiry of 1000, a server
     * time of 1000 renews.
     */
    void renewExpiredSelfEcc() {
        SelfEccModel last = SelfEccHelper.getLastSelfEccModel();
        if (last != null) {
            long expireTime = last.getExpiredtime();
            long now = BabaAppRuntime.getInstance().getServerTimeMillisecond();
            if (now >= expireTime) {
                SelfEccModel ecc = SelfEccHelper.createNewSelfEccModel();
                SelfEccHelper.saveModel(ecc);
                UserRPCRequestServicelmpl.getInstance().updateUserEcc(ecc);
            }
        }
    }

    /**
     * An unexpired model is kept and uploaded only if it is not yet marked uploaded; when none is
     * stored or it has expired, a new one is created, saved and uploaded. With an expiry of 1000,
     * a server time of 999 keeps it and 1000 replaces it.
     */
    void ensureSelfEcc() {
        SelfEccModel last = SelfEccHelper.getLastSelfEccModel();
        if (last != null) {
            long expireTime = last.getExpiredtime();
            long now = BabaAppRuntime.getInstance().getServerTimeMillisecond();
            if (now < expireTime) {
                if (!last.isUploaded()) {
                    UserRPCRequestServicelmpl.getInstance().updateUserEcc(last);
                }
                return;
            }

        }

        SelfEccModel ecc = SelfEccHelper.createNewSelfEccModel();
        SelfEccHelper.saveModel(ecc);
        UserRPCRequestServicelmpl.getInstance().updateUserEcc(ecc);
    }

    public void initEnv(CurrentUser cUser) {
        initEnv(cUser, false);
    }

    public void initEnv(CurrentUser cUser, boolean bUserActivate) {
        // The renewal runs before the guard, so every initEnv call, even after setup, replaces an
        // expired model.
        renewExpiredSelfEcc();

        if (envInitialized) {
            return;
        }
        UploadAvatarManager.getInstance();
        // The old-nickname flag is settled before the activation-only unsynced-nickname handling
        // below.
        checkOldNickName(bUserActivate, cUser);
        if (bUserActivate) {
            // init NeedUnsyncNickNameBean if userActivate
            UserSyncHelper.dealUnSyncNickName(cUser);
        }

        UpdateNickNameManager.getInstance();
        if (cUser != null) {
            // Copies the stored login token into its in-memory field before the user is made
            // current.
            cUser.setLoginTokenMemory(cUser.getLoginToken());
        }
        LoginedUserMgr.setCurrentLoginedUser(cUser);
        // The database is keyed by the user's id.
        CocoDBFactory.getInstance().initDB(cUser.getUserId());
        // On activation the last model is marked not uploaded, so ensureSelfEcc uploads it again
        // while it is still valid.
        if (bUserActivate) {
            SelfEccModel last = SelfEccHelper.getLastSelfEccModel();
            if (last != null) {
                last.setUploaded(false);
                SelfEccHelper.saveModel(last);
            }
        }
        ensureSelfEcc();

        // The same session tag goes to all four request classes; unInitEnv sets each one back to
        // null.
        TcpUploadFileBase.setGlobalSessionValidTag(cUser.getSessionTag());
        UploaderHttp.setGlobalSessionValidTag(cUser.getSessionTag());
        CocoASyncJsonHttpRequestBase.setGlobalSessionValidTag(cUser.getSessionTag());
        IMHttpProxyRequest.setGlobalSessionValidTag(cUser.getSessionTag());
        //调用通话记录读取
        if (!bUserActivate && SettingHelper.isRecentCallLogGet()) {
            // When this is not an activation and the recent call log was already read, only the
            // manager is created; activation or a first read fetches the recent call log.
            SystemPhoneAndSmsUploadManager.getInstence();
        } else {
            SystemPhoneAndSmsUploadManager.getInstence().getRecentCallLog();
        }
        SystemCallAndSmsListener.getInstance().registerReceiver();
        ReUploadContactsManager.getInstance().checkUpload();

        // Set last, so if an earlier step throws, the flag stays false and the next call runs the
        // whole setup again.
        envInitialized = true;
    }

    /**
     * The need-upload flag is cleared on activation or when an unsynced record already exists for
     * this user. If it is still set, a record with the current nickname and server time is stored.
     * The non-activation path needs a non-null cUser.
     */
    public void checkOldNickName(boolean bUserActivate, CurrentUser cUser) {
        if (bUserActivate) {
            SettingHelper.setNeedUploadOldNickName(false);
        } else {
            UnSyncNickNameBean NickName = UserSyncHelper.getUnsyncNickName(cUser.getUserId());
            if (NickName != null) {
                SettingHelper.setNeedUploadOldNickName(false);
            }
        }
        if (SettingHelper.isNeedUploadOldNickName()) {
            UserSyncHelper.setUnsyncNickName(new UnSyncNickNameBean(cUser.getUserId(), cUser.getNickName(), BabaAppRuntime.getInstance().getServerTimeMillisecond()));
        }
    }

    /**
     * Request tags are cleared before the user is removed and the database is closed; the call
     * state is torn down after that.
     */
    public void unInitEnv() {
        PublicAccountManager.resetDataByKickOut();
        VoipManager.getInstance().resetAndCleanup();

        TcpUploadFileBase.setGlobalSessionValidTag(null);
        UploaderHttp.setGlobalSessionValidTag(null);
        CocoASyncJsonHttpRequestBase.setGlobalSessionValidTag(null);
        IMHttpProxyRequest.setGlobalSessionValidTag(null);

        CurrentUser user = LoginedUserMgr.getCurrentLoginedUser();
        if (user != null) {
            // The token is copied to memory and the user stored again before removeCurrentUser
            // drops it below.
            user.setLoginTokenMemory(user.getLoginToken());
            LoginedUserMgr.setCurrentLoginedUser(user);
        }

        UploadContactManager.setIncrement(false);
        GetMatchUserManager.setFirstMatched(false);
        UploadContactLogHelper.deleteAll(true);
        MatchContactHelper.deleteAll(true);
        SettingHelper.setSyncBlockListSuccess(false);
        LoginedUserMgr.removeCurrentUser();
        CocoDBFactory.getInstance().unInitDB();
        CocoBizServiceMgr.getResendService().clearAll();
        // The banner is hidden only when a session was actually set up.
        if (envInitialized) {
            BannerManager.getInstance().hideBanner();
        }
        envInitialized = false;
        FullScreenTipManager.getInstance().reset();

        VideoConvertManager.getInstance().clear();
        ContactsLoadManager.getInstance().clear();
        LoadingProgressManager.getInstance().unregisterReceiver();
        ServerMessageNotifyImpl.clearReceivedContactNtfMsgIdCache();

        //close the current groupcall
        if (SomaVoipManager.getInstance().isInGroupCallRoom()) {
            // An active group call is marked ended first; leaveCurrentCall below then runs whether
            // or not a call was active.
            GroupCallManager
                    .setVoipEnded(
                            false,
                            GroupCallManager.getInstance().getCallData(
                                    SomaVoipManager.getInstance()
                                            .getGroupCallingGroupId()));
        }

        GroupCallManager.getInstance().leaveCurrentCall();

        //close the current bibicall
        if (SomaVoipManager.getInstance().isInBibiCall()) {
            // The active room is looked up by the id SomaVoipManager holds and then closed.
            BibiTalkManager.getInstance().closeRoom(
                    BibiTalkManager.getInstance().getRoomById(
                            SomaVoipManager.getInstance()
                                    .getBibiCallingRoomId()));
        }

        TrustUrlHelper.reset();

        CocoBizServiceMgr.getChargeService().clearDataCache();

        MomentsBaseActivity.resetCache();
    }

    /**
     * Preferences are fetched outside the lock, while the lock covers the read, increment and
     * block extension. With a stored value of 0, the ids start at 1 and the end is 10000. The call
     * that returns 9999 moves nextRowId to 10000, which reaches the end, so the end becomes 20000
     * and is saved.
     */
    public long getNextRowId() {
        SharedPref sharedPref = BabaApplication.getPreferences();
        long rowid;
        synchronized (this) {
            rowid = nextRowId;
            ++nextRowId;
            if (nextRowId >= rowIdRangeEnd) {
                rowIdRangeEnd += 10000;
                sharedPref.putLong("kNEXT_ROWID_RANGEBEGIN", rowIdRangeEnd);
            }
        }
        return rowid;
    }

    /**
     * return server time(in milsecond) base on client elapseRealtime.
     */
    public synchronized long getServerTimeMillisecond() {
        // elapsedRealtime is monotonic and keeps counting during sleep, so changes to the device
        // clock do not shift the result.
        long now = SystemClock.elapsedRealtime();
        return serverTimeBase + (now - clientElapsedBase);

    }

    /**
     * Re-anchors to a server timestamp and saves both bases with a synchronous commit, so
     * loadServerTime can restore them later.
     */
    public synchronized void updateTime(long serverTime) {
        clientElapsedBase = SystemClock.elapsedRealtime();
        serverTimeBase = serverTime;
        Context context = ApplicationHelper.getContext();
        SharedPreferences pre = context.getSharedPreferences(context.getPackageName(),
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pre.edit();
        editor.putLong(".kServerTime", serverTimeBase);
        editor.putLong(".kClientLocalTime", clientElapsedBase);
        editor.commit();
    }

    /**
     * A stored value S gives ids from S+1 and reserves up to S+10000, which is saved at once. A
     * new process therefore never hands out an id at or below any previously saved bound.
     */
    void loadRowIdRange() {
        SharedPref sharedPref = BabaApplication.getPreferences();
        rowIdRangeEnd = sharedPref.getLong("kNEXT_ROWID_RANGEBEGIN", 0);
        nextRowId = rowIdRangeEnd + 1;
        rowIdRangeEnd += 10000;
        sharedPref.putLong("kNEXT_ROWID_RANGEBEGIN", rowIdRangeEnd);

    }

    /**
     * It falls back to the wall clock when nothing is stored or the stored elapsed base is ahead
     * of the current elapsedRealtime. elapsedRealtime restarts at boot, so after a reboot, for
     * example 5,000,000 stored against 1,000 now, the saved pair no longer lines up.
     */
    void loadServerTime() {
        if (0 == serverTimeBase) {
            Context context = ApplicationHelper.getContext();
            SharedPreferences pre = context.getSharedPreferences(context.getPackageName(),
                    Context.MODE_PRIVATE);
            serverTimeBase = pre.getLong(".kServerTime", 0);
            clientElapsedBase = pre.getLong(".kClientLocalTime", 0);
            long elapseTime = SystemClock.elapsedRealtime();
            if (0 == serverTimeBase || elapseTime < clientElapsedBase) {
                serverTimeBase = System.currentTimeMillis();
                clientElapsedBase = SystemClock.elapsedRealtime();
            }
        }
    }

    /**
     * Returns 0 when no activation has run in this process.
     */
    public long getLoginSucessTime() {
        return loginSuccessTime;
    }

    /**
     * Static, so it works without the singleton. It deletes the uid_coco.db file if it exists,
     * clears the stored per-user state and removes the accounts through ContactManager.
     */
    public static void deleteMyAccountData(long uid) {
        File dbFile = BabaApplication.getAppContext().getDatabasePath(uid + "_coco.db");
        if (dbFile != null && dbFile.exists()) {
            dbFile.delete();
        }

        PublicAccountManager.clearPageStatus();

        LoadingProgressManager.clearLoadingFinished(uid);
        LoginedUserMgr.clear();
        ChatUsageHelper.clear();
        ActivateDataHelper.clear();
        UserSyncHelper.clearAll();
        SettingHelper.clearCurrentUser(uid);

        ContactManager.deleteALLAccount(BabaApplication.getAppContext());

    }
}
