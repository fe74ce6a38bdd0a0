/*
 * Drives the logged-in user's server syncs: offline messages through imsync.SyncMsg and the block
 * list through friendsproxy.getBlockList, both sent with SocketRpcClient. Boolean flags stop a
 * message sync from overlapping itself. They also keep the block list being requested until one
 * call succeeds, and that success is stored in UserPrefs. Each outcome is announced by a local
 * broadcast whose extra_errcode is 1 for success and 2 for failure. Failed message syncs retry
 * after a random delay, every message-sync outcome also queues an SNS cache clear, and a daily
 * timer resets the sticker and in-progress flags.
 */
package com.braranor.cocovoice.bizlogicservice.impl;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.obrilia.android.util.AZusLog;
import com.braranor.baba.BabaApplication;
import com.braranor.cocovoice.activity.cache.BlockListHelper;
import com.braranor.cocovoice.activity.cache.FriendFacade;
import com.braranor.cocovoice.activity.cache.SnsHelper;
import com.braranor.cocovoice.activity.cache.StickerHelper;
import com.braranor.cocovoice.activity.cache.UserDataManager;
import com.braranor.cocovoice.activity.cache.UserPrefs;
import com.braranor.cocovoice.activity.setting.LanguageManager;
import com.braranor.cocovoice.bizlogicservice.ChatStateController;
import com.braranor.cocovoice.bizlogicservice.impl.socket.EmptyAsyncCallback;
import com.braranor.cocovoice.bizlogicservice.impl.socket.SocketRpcClient;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.dao.model.UserModel;
import com.braranor.cocovoice.proto.WireUtils;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.LocalBroadcastHelper;
import com.selvevik.javaserver.friendship.proto.GetBlockListRequest;
import com.selvevik.javaserver.friendship.proto.GetBlockListResponse;
import com.selvevik.javaserver.imchatserver.proto.SyncMessageResponse;
import com.selvevik.javaserver.imsync.proto.OffMessageSyncRequest;

import java.io.IOException;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import zus.im.tcplogin.proto.MobRequestBase;

public class DataSyncManager implements ChatStateController {

    /**
     * Set just before the message-sync request and cleared in every callback and catch path, so a
     * call made while a request is outstanding returns at once; resetSyncFlags also clears it.
     */
    private boolean syncInProgress = false;
    /**
     * Restored from UserPrefs in the constructor and set only after a block-list response with ret
     * 0, so once true the block list is not requested again, even after a restart.
     */
    private boolean blockListLoaded = false;
    /**
     * Changed only by markStickersSynced and resetSyncFlags; while true, syncStickersUnlessSynced
     * does nothing.
     */
    private boolean stickersSynced = false;
    /**
     * Changed only by markFriendListSynced; the daily timer does not reset it.
     */
    private boolean friendListSynced = false;
    private Timer syncTimer = null;


    /**
     * Created lazily on the main looper by scheduleRetry, so retried syncs start on the main
     * thread.
     */
    private Handler handler;

    public DataSyncManager() {
        this.blockListLoaded = UserPrefs.isSyncBlockListState();
        syncTimer = new Timer("CocoDataSyncTimer");
        // First run after 24*60*60*1000 = 86,400,000 ms (one day) and then once a day, on the
        // timer's own thread.
        syncTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                resetSyncFlags();
            }
        }, 24 * 60 * 60 * 1000, 24 * 60 * 60 * 1000);
    }

    @Override
    public void syncBlockListAndMessages() {
        // Both requests go out without waiting for each other; the block-list call is skipped only
        // after a successful fetch.
        if (!blockListLoaded) {
            getBlockList();
        }
        syncFriendAndMessage2();
    }

    @Override
    public void resetSyncFlags() {
        stickersSynced = false;
        syncInProgress = false;

    }

    void syncFriendAndMessage2() {
        if (syncInProgress) {
            return;
        }

        CurrentUser loginedUser = LoginedUserManager.getCurrentUser();
        if (loginedUser == null)
            return;

        // One intent is shared by every outcome of this call, which differs only in the
        // extra_errcode value.
        final Intent intent = new Intent("action_synfriendlist_end");
        OffMessageSyncRequest.Builder r = new OffMessageSyncRequest.Builder();
        r.uid = loginedUser.getUserId();
        String lang = LanguageManager.getInstance().getCurrentLanguage();
        // Unlike the other requests in this document, the base info carries only the current
        // language code rather than AppUtils.getBaseInfo().
        MobRequestBase.Builder builder = new MobRequestBase.Builder();
        builder.languagecode(lang);
        r.baseinfo(builder.build());
        try {
            // Set before callMethod so any call that arrives before a callback fires is turned
            // away by the guard above.
            syncInProgress = true;
            SocketRpcClient.callMethod("imsync.SyncMsg", r.build()
                    .toByteArray(), 30, new EmptyAsyncCallback() {
                @Override
                public void ResponseFail(int errorcode, String errstr,
                                         String desc, byte[] errorpayload) {
                    // Failure path: clear the guard, retry, queue the SNS clear and broadcast code
                    // 2.
                    super.ResponseFail(errorcode, errstr, desc, errorpayload);
                    syncInProgress = false;
                    scheduleRetry();
                    scheduleSnsSync();
                    AZusLog.e("jsmith syncFriendAndMessage()", "errorcode = "
                            + errorcode + " errstr = " + errstr);
                    LocalBroadcastHelper.sendBroadcastWithExtra(intent, "extra_errcode", 2);
                }

                @Override
                public void ResponseSuccess(String errstr, byte[] payload,
                                            byte[] reservation) {
                    super.ResponseSuccess(errstr, payload, reservation);
                    syncInProgress = false;
                    try {
                        // The response is parsed from the reservation bytes, not from payload.
                        SyncMessageResponse resp = WireUtils.parseMessage(reservation, SyncMessageResponse.class);
                        // A null parse result counts as failure but, unlike a non-zero ret,
                        // schedules no retry.
                        if (resp == null) {
                            scheduleSnsSync();
                            LocalBroadcastHelper.sendBroadcastWithExtra(intent, "extra_errcode", 2);
                            return;
                        }
                        // ret 0 is the only success; any other ret retries.
                        if (resp.ret == 0) {
                            scheduleSnsSync();
                            LocalBroadcastHelper.sendBroadcastWithExtra(intent, "extra_errcode", 1);
                        } else {
                            scheduleRetry();
                            scheduleSnsSync();
                            LocalBroadcastHelper.sendBroadcastWithExtra(intent, "extra_errcode", 2);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        scheduleRetry();
                        scheduleSnsSync();
                        LocalBroadcastHelper.sendBroadcastWithExtra(intent, "extra_errcode", 2);
                    }
                }
            }, false, false);
        } catch (Exception e) {
            // Reached when building the request or callMethod itself throws; the flag must be
            // cleared here or every later call would return early.
            syncInProgress = false;
            scheduleRetry();
            e.printStackTrace();
            scheduleSnsSync();
            LocalBroadcastHelper.sendBroadcastWithExtra(intent, "extra_errcode", 2);
        }
    }

    public void getBlockList() {
        CurrentUser loginedUser = LoginedUserManager.getCurrentUser();
        if (loginedUser == null)
            return;

        // Results go out on action_getblocklist_end; unlike the message sync this method has no
        // guard against overlapping calls.
        final Intent intent = new Intent("action_getblocklist_end");
        GetBlockListRequest.Builder r = new GetBlockListRequest.Builder();
        r.uid = loginedUser.getUserId();
        r.baseinfo(AppUtils.getBaseInfo());
        try {
            AZusLog.e("getBlockList", "getBlockList loginedUser.getUserId() = " + loginedUser.getUserId());
            SocketRpcClient.callMethod("friendsproxy.getBlockList", r.build().toByteArray(),
                    10,
                    new EmptyAsyncCallback() {
                        @Override
                        public void ResponseFail(int errorcode, String errstr, String desc, byte[] errorpayload) {
                            putIntExtra(intent, "extra_errcode", 2);
                        }

                        @Override
                        public void ResponseSuccess(String errstr, byte[] payload, byte[] reservation) {
                            try {
                                GetBlockListResponse response = WireUtils.parseMessage(reservation, GetBlockListResponse.class);
                                // A missing ret is handled like a non-zero ret: code 2 is sent and
                                // blockListLoaded stays false, so the next
                                // syncBlockListAndMessages asks again.
                                if (response != null && response.ret != null) {
                                    if (response.ret == 0) {
                                        blockListLoaded = true;
                                        UserPrefs.setSyncBlockListState(blockListLoaded);
                                        // The local list is emptied before the rebuild, so entries
                                        // the server no longer returns are dropped; a null phones
                                        // list leaves it empty yet still reports code 1.
                                        BlockListHelper.clearBlockList();
                                        List<Long> phones = response.phones;
                                        if (phones != null) {
                                            for (Long uid : phones) {
                                                // The list holds user ids: known users come from
                                                // UserDataManager, unknown ones become a bare
                                                // UserModel with only the id set.
                                                UserModel user = UserDataManager.getUser(uid);
                                                if (user == null) {
                                                    user = new UserModel();
                                                    user.setUserId(uid);
                                                }
                                                AZusLog.d("blockList", uid + "");
                                                BlockListHelper.addBlockModel(user);
                                            }
                                        }
                                        putIntExtra(intent, "extra_errcode", 1);
                                    } else {
                                        putIntExtra(intent, "extra_errcode", 2);
                                    }
                                } else {
                                    putIntExtra(intent, "extra_errcode", 2);
                                }
                            } catch (Exception e) {
                                AZusLog.e("getBlockList", "exception = " + e);
                                putIntExtra(intent, "extra_errcode", 2);
                            }
                        }
                    }, true, false);
        } catch (Exception e) {
            AZusLog.e("getBlockList", "exception = " + e);
            putIntExtra(intent, "extra_errcode", 2);
        }
    }


    /**
     * Despite its name this sends the broadcast at once, carrying the given int extra.
     */
    private void putIntExtra(Intent intent, String extraName, int value) {

        LocalBroadcastHelper.sendBroadcastWithExtra(intent, extraName, value);
    }

    private void scheduleRetry() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }

        // nextInt(10) gives 0 to 9, so the delay is 1 to 9001 ms; a draw of 3 gives 3001 ms. The
        // retry still passes the syncInProgress guard, and one that fails again schedules another
        // the same way.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                syncFriendAndMessage2();
            }
        }, new Random().nextInt(10) * 1000 + 1);
    }

    void scheduleSnsSync() {
        // Posts to the application's main handler with a 100 ms delay before starting syncSnsData.
        BabaApplication.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                syncSnsData();
            }
        }, 100);
    }

    private void syncSnsData() {

        // The cache clear runs on a new thread named asyncSnsData, so it stays off the handler's
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                SnsHelper.clearSnsCache();
            }
        }, "asyncSnsData").start();
    }

    @Override
    public void markStickersSynced(boolean synced) {
        this.stickersSynced = synced;
    }


    @Override
    public void markFriendListSynced(boolean synced) {
        this.friendListSynced = synced;
    }

    @Override
    public void syncStickersUnlessSynced() {
        if (stickersSynced) {
            return;
        }

        StickerHelper.syncCustomStickers();
    }

    @Override
    public void syncFriendListUnlessSynced() {
        if (friendListSynced) {
            return;
        }

        // The cast picks the replyFriendRequest overload that takes a Long; the argument passed is
        // null.
        FriendFacade.replyFriendRequest((Long) null);
    }
}
