/*
 * Keeps the per-process session: login state, a clock corrected to server time, and a persisted
 * allocator of unique row ids. login checks the server's auth result, stores the user and runs
 * activateUser. activateUser sets up the database, ECC keys and session tags, and the loggedIn
 * flag stops it from repeating until logout clears it. logout undoes that setup and drops the
 * current user. The constructor reads preferences, so BabaApplication must have set its context
 * before the first getInstance.
 */
package com.braranor.baba;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.text.TextUtils;

import com.obrilia.android.http.ServiceMappingManager;
import com.obrilia.android.util.AZusLog;
import com.braranor.baba.activity.groupcall.GroupCallManager;
import com.braranor.cocovoice.activity.analytics.AnalyticsTracker;
import com.braranor.cocovoice.activity.cache.SelfEccHelper;
import com.braranor.cocovoice.activity.cache.SilentUserHelper;
import com.braranor.cocovoice.activity.cache.UnsyncUserStore;
import com.braranor.cocovoice.activity.cache.MatchContactFacade;
import com.braranor.cocovoice.activity.cache.PropertySyncService;
import com.braranor.cocovoice.activity.cache.SessionParamHelper;
import com.braranor.cocovoice.activity.cache.UploadContactLogHelper;
import com.braranor.cocovoice.activity.cache.UserDataManager;
import com.braranor.cocovoice.activity.cache.UserPrefs;
import com.braranor.cocovoice.activity.pending.PendingItem;
import com.braranor.cocovoice.activity.chat.ChatUsageCounter;
import com.braranor.cocovoice.activity.chat.FullScreenTipManager;
import com.braranor.cocovoice.activity.chat.voip.ChatMessageSender;
import com.braranor.cocovoice.activity.contactlist.ContactLoadManager;
import com.braranor.cocovoice.activity.calllog2.CallSmsUploadManager;
import com.braranor.cocovoice.activity.calllog2.SmsCallReceiver;
import com.braranor.cocovoice.activity.ad.AdsManager;
import com.braranor.cocovoice.activity.chat.video.VideoCompressQueue;
import com.braranor.cocovoice.activity.contacts.sync.adapter.ContactManager;
import com.braranor.cocovoice.activity.publicaccount.RecommendManager;
import com.braranor.cocovoice.activity.social.friendcircle.MomentsBaseActivity;
import com.braranor.cocovoice.activity.tab.LoadingProgressManager;
import com.braranor.cocovoice.activity.wallet.WalletUtils;
import com.braranor.cocovoice.bizlogicservice.ServiceLocator;
import com.braranor.cocovoice.bizlogicservice.BibiTalkManager;
import com.braranor.cocovoice.bizlogicservice.avatar.RpcProxyRequest;
import com.braranor.cocovoice.bizlogicservice.contacts.ContactMatcher;
import com.braranor.cocovoice.bizlogicservice.contacts.ContactSyncManager;
import com.braranor.cocovoice.bizlogicservice.contacts.ContactUploadScheduler;
import com.braranor.cocovoice.bizlogicservice.contacts.UploadContactManager;
import com.braranor.cocovoice.bizlogicservice.impl.AccountRequestManager;
import com.braranor.cocovoice.bizlogicservice.impl.socket.ServerMessageNotifyImpl;
import com.braranor.cocovoice.bizlogicservice.impl.socket.OfficialAccountService;
import com.braranor.cocovoice.bizlogicservice.CallStateManager;
import com.braranor.cocovoice.bizlogicservice.useractive.UserActiveHelper;
import com.braranor.cocovoice.bizlogicservice.useractive.UserActiveModel;
import com.braranor.cocovoice.dao.SomaConfigManager;
import com.braranor.cocovoice.dao.VoipConfigManager;
import com.braranor.cocovoice.dao.DaoManager;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.dao.model.SelfEccModel;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.filetransfer.FileTransferSession;
import com.braranor.cocovoice.transfer.FileTransferTask;
import com.braranor.cocovoice.httpservice.BaseHttpRequest;
import com.braranor.cocovoice.httpservice.bean.UploadAuthCodeBean;
import com.braranor.cocovoice.httpservice.bean.UserBabaBean;
import com.braranor.cocovoice.httpservice.bean.UserConfigBean;
import com.braranor.cocovoice.badge.BannerManager;
import com.braranor.cocovoice.service.PushMessageDispatcher;
import com.braranor.cocovoice.utils.PreferenceStore;
import com.braranor.cocovoice.utils.VoipManager;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.ui.login.activate.CountryCodes;
import com.braranor.cocovoice.ui.login.verifyphone.ActivateInfoStore;

import java.io.File;

public class SessionManager {
    private static final String TAG = "a";
    private static SessionManager instance = null;
    /**
     * Set at the end of activateUser and cleared in logout; while true, activateUser does only the
     * ECC renewal.
     */
    private boolean loggedIn = false;
    /**
     * Exclusive end of the current block of row ids; persisted whenever it moves.
     */
    private long rowIdRangeEnd;
    private long nextRowId;
    /**
     * Wall-clock time of the last successful login call.
     */
    private long loginTimeMillis;
    /**
     * elapsedRealtime reading taken when serverTime was last set; getServerTime adds the time
     * elapsed since then.
     */
    private long clientLocalTimeBase = 0;
    private long serverTime = 0;

    /**
     * Reserves a fresh row-id block and restores the saved clock.
     */
    private SessionManager() {
        initRowIdRange();
        loadServerTime();
    }

    public static SessionManager getInstance() {
        if (null != instance) {
            return instance;
        }
        instance = new SessionManager();
        return instance;
    }

    /**
     * Returns false and changes nothing when the bean or its user is missing, uid is -1 or the
     * token is empty. Otherwise it stores the user before activateUser, so later steps find it
     * through LoginedUserManager, and returns true.
     */
    public boolean login(UploadAuthCodeBean uploadAuthCodeBean) {
        if (null == uploadAuthCodeBean) {
            AZusLog.d(TAG, "UploadAuthCodeBean is null !");
            return false;
        }
        UserBabaBean userBean = uploadAuthCodeBean.getUserBean();
        if (null == userBean || -1 == userBean.uid
                || TextUtils.isEmpty(userBean.token)) {
            AZusLog.d(TAG, "UserBabaBean is invalid !");
            return false;
        }
        CurrentUser loginedUser = new CurrentUser();
        UserDataManager.updateCurrentUser(loginedUser, userBean);
        LoginedUserManager.setCurrentUser(loginedUser);
        activateUser(loginedUser, true);

        // The config is optional. When present, muted uids replace the silent set and muted group
        // ids are then added to it.
        UserConfigBean userConfigBean = uploadAuthCodeBean.getUserConfigBean();
        if (null != userConfigBean) {
            UserDataManager.saveUserConfig(userConfigBean);
            SilentUserHelper.setSilentUsers(userConfigBean.muteUids);
            SilentUserHelper.addSilentUsers(userConfigBean.muteGroupIds);
        }
        uploadAuthCodeBean.setRecommendList();

        applyLoginSettings();

        UserPrefs.setWelcomeShowed(false);
        UserPrefs.setNewActivated(true);
        AdsManager.getInstance().setFeaturedShown(true);
        ChatMessageSender.resendUnsentMessages();
        ServiceLocator.getSyncService().sync();

        String uid = String.valueOf(userBean.uid);
        ServiceMappingManager.getSingleton().updateClientInfo(
                BabaApplication.getVersionName(), uid,
                userBean.regionCode,
                CountryCodes.getSimOperator(BabaApplication.getAppContext()),
                AppUtils.getDeviceInfo(BabaApplication.getAppContext()));
        String authToken;
        authToken = userBean.token;
        // Drops cached RPC data for this uid before the login request is sent.
        PushMessageDispatcher.removeRpcCache(userBean.uid);
        loginTimeMillis = System.currentTimeMillis();
        ServiceLocator.getLoginService().login(uid, authToken, 0, true);
        UserActiveHelper.uploadActiveStatus(UserActiveModel.STATUS_ONLINE);

        OfficialAccountService.getInstance().listSubscribed();

        AnalyticsTracker.logLoginSuccess();

        UserPrefs.putBooleanPref("needSyncGif", true);

        SomaConfigManager.getInstance().requestConfig();
        VoipConfigManager.getInstance().updateServerUrl();

        return true;
    }

    /**
     * Resets contact upload and matching flags so contacts are uploaded and matched again from
     * scratch for the new login, then starts loading and syncing them.
     */
    private void applyLoginSettings() {
        UserPrefs.setCheckedOldVersionUpload(true);
        UploadContactManager.setIncrement(false);
        ContactMatcher.setContactsSynced(false);
        UploadContactLogHelper.resetUploadContactLogs(true);
        MatchContactFacade.setContactsSynced(true);
        UserPrefs.setMatchUserForActivateFinished(false);
        UserPrefs.setUploadContactIncrement(false);
        LoadingProgressManager.getInstance();
        ContactLoadManager.getInstance().requestLoad();
        ContactSyncManager.getInstance().startSync();
    }

    /**
     * Acts only when a model exists and server time has reached its expiry. It then generates,
     * saves and uploads a replacement; with no model it does nothing.
     */
    void renewEccIfExpired() {
        SelfEccModel selfEccModel = SelfEccHelper.getLatestSelfEccModel();
        if (null != selfEccModel) {
            long expiredTime = selfEccModel.getExpiredtime();
            long currentTime = getInstance().getServerTime();
            if (currentTime >= expiredTime) {
                SelfEccModel newSelfEccModel = SelfEccHelper.generateSelfEccModel();
                SelfEccHelper.saveSelfEccModel(newSelfEccModel);
                AccountRequestManager.getInstance().updateUserEcc(newSelfEccModel);
            }
        }
    }

    /**
     * Keeps one usable key model. An unexpired model is uploaded only if not yet uploaded. A
     * missing or expired one is replaced by a new model, which is saved and uploaded.
     */
    void ensureEccModel() {
        SelfEccModel selfEccModel = SelfEccHelper.getLatestSelfEccModel();
        if (null != selfEccModel) {
            long expiredTime = selfEccModel.getExpiredtime();
            long currentTime = getInstance().getServerTime();
            if (currentTime < expiredTime) {
                if (!selfEccModel.isUploaded()) {
                    AccountRequestManager.getInstance().updateUserEcc(selfEccModel);
                }
                return;
            }
        }
        SelfEccModel newSelfEccModel = SelfEccHelper.generateSelfEccModel();
        SelfEccHelper.saveSelfEccModel(newSelfEccModel);
        AccountRequestManager.getInstance().updateUserEcc(newSelfEccModel);
    }

    /**
     * Restores a saved user; same as activateUser without the login-only steps.
     */
    public void setCurrentUser(CurrentUser currentUser) {
        activateUser(currentUser, false);
    }

    public void activateUser(CurrentUser user, boolean isLogin) {
        // Runs before the loggedIn check, so an expired key is renewed even when the session is
        // already active.
        renewEccIfExpired();
        if (loggedIn) {
            return;
        }
        PropertySyncService.getInstance().requestAvatarSyncDelayed(60000L);
        syncUserState(isLogin, user);
        if (isLogin) {
            UnsyncUserStore.applyUnsyncNickName(user);
        }
        PropertySyncService.getInstance().requestNameSyncDelayed(60000L);
        if (null != user) {
            // Copies the stored token into memory, so connectSavedUser can still use it after
            // logout.
            user.setLoginTokenMemory(user.getLoginToken());
        }
        LoginedUserManager.setCurrentUser(user);
        DaoManager.getInstance().initDatabase(user.getUserId());
        // On login the latest model is marked not uploaded, so ensureEccModel uploads it again if
        // it has not expired; an expired one is replaced and uploaded anyway.
        if (isLogin) {
            SelfEccModel selfEccModel = SelfEccHelper.getLatestSelfEccModel();
            if (null != selfEccModel) {
                selfEccModel.setUploaded(false);
                SelfEccHelper.saveSelfEccModel(selfEccModel);
            }
        }
        ensureEccModel();
        // The same session tag goes to file transfers, HTTP and RPC requests, and logout sets all
        // four back to null.
        final String sessionTag = user.getSessionTag();
        FileTransferTask.updateSessionTag(sessionTag);
        FileTransferSession.setSessionTag(sessionTag);
        BaseHttpRequest.setGlobalSessionValidTag(sessionTag);
        RpcProxyRequest.setGlobalSessionValidTag(sessionTag);

        // Restoring a session after recent calls were already logged only creates the upload
        // manager. A login, or a restore without that flag, schedules a call and SMS sync for when
        // the device is online.
        if (!isLogin && UserPrefs.isRecentCallLogged()) {
            CallSmsUploadManager.getInstance();
        } else {
            CallSmsUploadManager.getInstance().scheduleSyncWhenOnline();
        }
        SmsCallReceiver.getInstance().register();
        ContactUploadScheduler.getInstance().scheduleUploadIfNeeded();
        loggedIn = true;
    }

    /**
     * On login the old-nickname upload flag is cleared. On restore it is cleared only if a pending
     * nickname is already queued. If the flag is still set, the current nickname is queued with
     * the server time.
     */
    public void syncUserState(boolean isLogin, final CurrentUser currentUser) {
        if (isLogin) {
            UserPrefs.setNeedUploadOldNickName(false);
        } else {
            PendingItem pendingNickName = UnsyncUserStore.getUnsyncNickName(currentUser.getUserId());
            if (null != pendingNickName) UserPrefs.setNeedUploadOldNickName(false);
        }
        if (UserPrefs.isNeedUploadOldNickName()) {
            UnsyncUserStore.setUnsyncNickName(new PendingItem(currentUser.getUserId(), currentUser.getNickName(), getInstance().getServerTime()));
        }
    }

    public void logout() {
        RecommendManager.resetRecommendData();
        VoipManager.getInstance().resetAndCleanup();
        // A null tag is applied to the same four places that activateUser filled.
        String sessionTag = null;
        FileTransferTask.updateSessionTag(sessionTag);
        FileTransferSession.setSessionTag(sessionTag);
        BaseHttpRequest.setGlobalSessionValidTag(sessionTag);
        RpcProxyRequest.setGlobalSessionValidTag(sessionTag);
        CurrentUser currUser = LoginedUserManager.getCurrentUser();
        // The token is copied into memory before the user is removed, so the record keeps it.
        if (null != currUser) {
            currUser.setLoginTokenMemory(currUser.getLoginToken());
            LoginedUserManager.setCurrentUser(currUser);
        }

        UploadContactManager.setIncrement(false);
        ContactMatcher.setContactsSynced(false);
        UploadContactLogHelper.resetUploadContactLogs(true);
        MatchContactFacade.setContactsSynced(true);
        UserPrefs.setSyncBlockListState(false);

        WalletUtils.activateWallet();
        LoginedUserManager.removeCurrentUser();
        DaoManager.getInstance().closeDatabase();

        ServiceLocator.getConnectionService().disconnect();

        // The banner is hidden only if a session was active; the flag is cleared either way.
        if (loggedIn) {
            BannerManager.getInstance().hide();
        }
        loggedIn = false;

        FullScreenTipManager.getInstance().reset();

        VideoCompressQueue.getInstance().clear();
        ContactLoadManager.getInstance().markFullLoad();

        LoadingProgressManager.getInstance().unregisterReceiver();

        ServerMessageNotifyImpl.clearReceivedContactNtfMsgIdCache();

        // An active group call is first recorded as ended with its duration; leaving the call
        // happens whether or not one was active.
        if (CallStateManager.getInstance().isGroupCallActive()) {
            GroupCallManager.setVoipEnded(false,
                    GroupCallManager.getInstance().getCallData(
                            CallStateManager.getInstance()
                                    .getGroupCallDuration()));
        }
        GroupCallManager.getInstance().leaveCurrentCall();

        if (CallStateManager.getInstance().isWalkieTalkActive()) {
            BibiTalkManager.getInstance();
            BibiTalkManager.closeRoom(
                    BibiTalkManager.getInstance().getRoomById(
                            CallStateManager.getInstance()
                                    .getWalkieTalkState()));
        }

        SessionParamHelper.clearSessionParams();
        ServiceLocator.getCacheService().clear();
        MomentsBaseActivity.resetCache();
    }

    // Row ids are reserved in blocks of 10000; the block end is persisted.
    public long allocateRowId() {
        PreferenceStore store = BabaApplication.getPreferences();
        synchronized (this) {
            long rowId = nextRowId++;
            if (nextRowId >= rowIdRangeEnd) {
                rowIdRangeEnd += 10000;
                store.putLong("kNEXT_ROWID_RANGEBEGIN",
                        rowIdRangeEnd);
            }
            return rowId;
        }
    }

    /**
     * Adds the time elapsed since the base to the last server time. For example,
     * setServerTime(1000000) at elapsed 5000, then a call at elapsed 8000, returns 1003000.
     * Wall-clock changes do not affect it.
     */
    public synchronized long getServerTime() {
        long interval = SystemClock.elapsedRealtime() - clientLocalTimeBase;
        return serverTime + interval;
    }

    /**
     * Writes both values with commit, which saves synchronously, to the package-named
     * SharedPreferences, a store separate from PreferenceStore.
     */
    public synchronized void setServerTime(long ms) {
        clientLocalTimeBase = SystemClock.elapsedRealtime();
        serverTime = ms;
        final Context context = BabaApplication.getAppContext();
        SharedPreferences preferences = context.getSharedPreferences(
                context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(".kServerTime", serverTime);
        editor.putLong(".kClientLocalTime", clientLocalTimeBase);
        editor.commit();
    }

    /**
     * Starts one past the saved end and reserves the next 10000. For example, a stored 0 gives
     * nextRowId 1 and an end of 10000, which is saved at once.
     */
    void initRowIdRange() {
        PreferenceStore store = BabaApplication.getPreferences();
        rowIdRangeEnd = store.getLong("kNEXT_ROWID_RANGEBEGIN",
                0L);
        nextRowId = rowIdRangeEnd + 1;
        rowIdRangeEnd += 10000;
        store.putLong("kNEXT_ROWID_RANGEBEGIN",
                rowIdRangeEnd);
    }

    /**
     * Returns early if a server time is already held.
     */
    void loadServerTime() {
        if (0 != serverTime) {
            return;
        }

        final Context context = BabaApplication.getAppContext();
        SharedPreferences preferences = context.getSharedPreferences(
                context.getPackageName(), Context.MODE_PRIVATE);
        serverTime = preferences.getLong(".kServerTime", 0);
        clientLocalTimeBase = preferences.getLong(".kClientLocalTime", 0);
        // elapsedRealtime restarts at boot, so a saved base larger than the current reading, or no
        // saved time, falls back to the device clock.
        if (0 == serverTime
                || SystemClock.elapsedRealtime() < clientLocalTimeBase) {
            serverTime = System.currentTimeMillis();
            clientLocalTimeBase = SystemClock.elapsedRealtime();
        }
    }

    /**
     * Deletes the per-user database file named "<userId>_coco.db", for example "42_coco.db", then
     * clears that user's stored flags, caches and accounts.
     */
    public static void clearUserData(long userId) {
        File file = BabaApplication.getAppContext().getDatabasePath(
                userId + "_coco.db");
        if (null != file && file.exists())
            file.delete();
        RecommendManager.clearSessionFlags();
        LoadingProgressManager.clearLoadingFinished(userId);
        LoginedUserManager.clearPrefs();
        ChatUsageCounter.clearAll();
        ActivateInfoStore.clearAll();
        UnsyncUserStore.clearUnsyncUsers();
        UserPrefs.clearUserPrefs(userId);
        ContactManager.removeAccounts(BabaApplication.getAppContext());
    }
}
