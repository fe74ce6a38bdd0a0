/*
 * Keeps the logged-in user's local data in step with the server over socket RPC: it fetches the
 * block list until one fetch succeeds, requests an offline-message sync, and syncs the sticker
 * list while a flag allows it. Each finished message-sync attempt, good or bad, posts an SNS sync
 * and sends a local broadcast whose "extra_errcode" is 1 on success or 2 on failure. Failed
 * attempts are retried on the main looper after a random delay. The fields are flags shared by the
 * RPC callbacks, the handlers and a daily timer that clears the sticker and message flags.
 */
package com.braranor.cocovoice.bizlogicservice.impl;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.obrilia.android.util.AZusLog;
import com.braranor.baba.BabaApplication;
import com.braranor.cocovoice.activity.helper.BlockHelper;
import com.braranor.cocovoice.activity.helper.SettingHelper;
import com.braranor.cocovoice.activity.helper.SnsHelper;
import com.braranor.cocovoice.activity.helper.StickerHelper;
import com.braranor.cocovoice.activity.helper.UserHelper;
import com.braranor.cocovoice.activity.setting.LanguageSettingHelper;
import com.braranor.cocovoice.bizlogicservice.CocoDataSyncService;
import com.braranor.cocovoice.bizlogicservice.impl.socket.CocoSocketAsyncCallbackBase;
import com.braranor.cocovoice.bizlogicservice.impl.socket.SocketRpcProxy;
import com.braranor.cocovoice.dao.LoginedUserMgr;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.dao.model.UserModel;
import com.braranor.cocovoice.utils.CocoLocalBroadcastUtil;
import com.braranor.cocovoice.utils.HelperFunc;
import com.selvevik.javaserver.friendship.proto.GetBlockListRequest;
import com.selvevik.javaserver.friendship.proto.GetBlockListResponse;
import com.selvevik.javaserver.imchatserver.proto.SyncMessageResponse;
import com.selvevik.javaserver.imsync.proto.OffMessageSyncRequest;
import com.squareup.wire.Wire;

import java.io.IOException;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import zus.im.tcplogin.proto.MobRequestBase;

public class CocoDataSyncServiceImpl implements CocoDataSyncService {

    /**
     * Only read by the retry task, which runs syncMessages while this is false;
     * asyncDataSyncWithServer sets it false before each sync.
     */
    private boolean syncStarted = false;
    /**
     * Guards against overlapping message syncs; it is cleared on every outcome of a sent request
     * and by clearSyncFlag.
     */
    private boolean messageSyncing = false;
    private boolean blockListSynced = false;
    private boolean stickerSynced = false;

    private Handler mainHandler;
    private Timer syncTimer = null;

    public CocoDataSyncServiceImpl() {
        // Starts from the persisted result, so a block list fetched in an earlier run is not
        // fetched again.
        blockListSynced = SettingHelper.getSyncBlockListSuccess();
        // The first delay and the period are both 86,400,000 ms (24 × 60 × 60 × 1000), so the
        // first reset comes one day after construction, not at once; blockListSynced is not reset
        // by it.
        syncTimer = new Timer("CocoDataSyncTimer");
        // Reset the sync flags once a day
        syncTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                clearSyncFlag();
            }
        }, 24 * 60 * 60 * 1000, 24 * 60 * 60 * 1000);

    }

    @Override
    public void asyncDataSyncWithServer() {
        // The block list request is sent on its own and does not wait for the message sync below.
        if (!blockListSynced) {
            getBlockList();
        }
        syncStarted = false;
        syncMessages();
    }

    void syncMessages() {
        // Returns quietly if a request is already in flight, so no broadcast is sent for this
        // call.
        if (messageSyncing)
            return;

        // With no logged-in user nothing is sent, no retry or SNS sync is scheduled and no
        // broadcast goes out.
        CurrentUser loginedUser = LoginedUserMgr.getCurrentLoginedUser();
        if (loginedUser == null) {
            return;
        }
        final Intent syncEndIntent = new Intent("action_synfriendlist_end");
        OffMessageSyncRequest.Builder req = new OffMessageSyncRequest.Builder();
        req.uid = loginedUser.getUserId();

        // The app language goes in the request's base info, not in the one
        // HelperFunc.getMobRequestBase builds for the block list.
        String language = LanguageSettingHelper.getInstance().getAppLanguage();
        MobRequestBase.Builder baseInfo = new MobRequestBase.Builder();
        baseInfo.languagecode(language);
        req.baseinfo(baseInfo.build());

        try {
            // Set before sending, so a call that arrives while the request is pending returns
            // early.
            messageSyncing = true;
            SocketRpcProxy.asyncSendRequest("imsync.SyncMsg", req.build().toByteArray(), 30, new CocoSocketAsyncCallbackBase() {
                @Override
                public void ResponseFail(int errorcode, String errstr, String methodName, byte[] reqParam) {
                    super.ResponseFail(errorcode, errstr, methodName, reqParam);
                    // Cleared before scheduling the retry, so the retried syncMessages is not
                    // stopped by its own guard.
                    messageSyncing = false;
                    scheduleRetry();
                    scheduleSnsSync();
                    AZusLog.e("jdoe syncFriendAndMessage()", "errorcode = " + errorcode + " errstr = " + errstr);
                    CocoLocalBroadcastUtil.sendLocalBroadcast(syncEndIntent, "extra_errcode", 2);
                }

                @Override
                public void ResponseSuccess(String methodName, byte[] reqParam, byte[] rspParam) {
                    super.ResponseSuccess(methodName, reqParam, rspParam);
                    messageSyncing = false;
                    try {
                        SyncMessageResponse rsp = new Wire().parseFrom(rspParam, SyncMessageResponse.class);
                        // A response that parses to null counts as a failure, but unlike a
                        // non-zero ret it schedules no retry.
                        if (rsp == null) {
                            scheduleSnsSync();
                            CocoLocalBroadcastUtil.sendLocalBroadcast(syncEndIntent, "extra_errcode", 2);
                        } else {
                            if (rsp.ret == 0) {
                                scheduleSnsSync();
                                CocoLocalBroadcastUtil.sendLocalBroadcast(syncEndIntent, "extra_errcode", 1);
                            } else {
                                scheduleRetry();
                                scheduleSnsSync();
                                CocoLocalBroadcastUtil.sendLocalBroadcast(syncEndIntent, "extra_errcode", 2);
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        scheduleRetry();
                        scheduleSnsSync();
                        CocoLocalBroadcastUtil.sendLocalBroadcast(syncEndIntent, "extra_errcode", 2);
                    }
                }
            }, false, false);
        } catch (Exception e) {
            // A failure to send lands here, is handled the same way as a failed response, and the
            // guard is reset.
            messageSyncing = false;
            scheduleRetry();
            e.printStackTrace();
            scheduleSnsSync();
            CocoLocalBroadcastUtil.sendLocalBroadcast(syncEndIntent, "extra_errcode", 2);
        }
    }

    /**
     * Public and callable on its own; on success it records blockListSynced so
     * asyncDataSyncWithServer skips it later.
     */
    public void getBlockList() {
        CurrentUser loginedUser = LoginedUserMgr.getCurrentLoginedUser();
        if (loginedUser == null) {
            return;
        }
        final Intent blockListEndIntent = new Intent("action_getblocklist_end");
        GetBlockListRequest.Builder builder = new GetBlockListRequest.Builder();
        builder.uid = (loginedUser.getUserId());
        builder.baseinfo(HelperFunc.getMobRequestBase());
        try {
            AZusLog.e("getBlockList", "getBlockList loginedUser.getUserId() = " + loginedUser.getUserId());
            SocketRpcProxy.asyncSendRequest("friendsproxy.getBlockList", builder.build().toByteArray(), 10, new CocoSocketAsyncCallbackBase() {
                @Override
                public void ResponseFail(int errorcode, String errstr, String methodName, byte[] reqParam) {
                    sendSyncBroadcast(blockListEndIntent, "extra_errcode", 2);
                }

                @Override
                public void ResponseSuccess(String methodName, byte[] reqParam, byte[] rspParam) {
                    try {
                        GetBlockListResponse rsp = new Wire().parseFrom(rspParam, GetBlockListResponse.class);
                        // A missing ret is treated as a failure, which leaves blockListSynced
                        // false so the next asyncDataSyncWithServer tries again.
                        if (rsp != null && rsp.ret != null) {
                            if (rsp.ret == 0) {
                                blockListSynced = true;
                                SettingHelper.setSyncBlockListSuccess(blockListSynced);
                                // The stored block list is wiped first and then rebuilt from the
                                // server's numbers, so users the server no longer lists are
                                // dropped.
                                BlockHelper.removeAllBlockUsers();
                                List<Long> phoneList = rsp.phones;
                                if (phoneList != null) {
                                    for (Long number : phoneList) {
                                        UserModel userModel = UserHelper.getUserModel(number.longValue());
                                        // A number with no stored user is saved as a new UserModel
                                        // holding only that id.
                                        if (userModel == null) {
                                            userModel = new UserModel();
                                            userModel.setUserId(number);
                                        }
                                        AZusLog.d("blockList", "" + number);
                                        BlockHelper.saveBlockModel(userModel);
                                    }
                                }
                                sendSyncBroadcast(blockListEndIntent, "extra_errcode", 1);
                            } else {
                                sendSyncBroadcast(blockListEndIntent, "extra_errcode", 2);
                            }
                        } else {
                            sendSyncBroadcast(blockListEndIntent, "extra_errcode", 2);
                        }
                    } catch (Exception e1) {
                        AZusLog.e("getBlockList", "exception = " + e1);
                        sendSyncBroadcast(blockListEndIntent, "extra_errcode", 2);
                    }

                }
            }, true, false);
        } catch (Exception e) {
            AZusLog.e("getBlockList", "exception = " + e);

            sendSyncBroadcast(blockListEndIntent, "extra_errcode", 2);
        }
    }

    private void sendSyncBroadcast(Intent intent, String key, int value) {
        CocoLocalBroadcastUtil.sendLocalBroadcast(intent, key, value);

    }

    /**
     * Creates the main-looper handler on first use and keeps it for later retries.
     */
    private void scheduleRetry() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }

        // The delay is nextInt(10) × 1000 + 1 ms, so 1 to 9001 ms; a draw of 3 gives 3001 ms.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!syncStarted) {
                    syncMessages();
                }
            }
        }, (long) (new Random().nextInt(10) * 1000 + 1));
    }

    /**
     * Defers the SNS sync 100 ms on the application's main handler, which then starts it on a new
     * thread.
     */
    void scheduleSnsSync() {
        BabaApplication.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                asyncSyncSnsData();
            }
        }, 100);
    }

    /**
     * Each call starts a new thread, so SnsHelper.syncSnsData runs away from the main thread and
     * two calls can overlap.
     */
    private void asyncSyncSnsData() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                SnsHelper.syncSnsData();
            }
        };
        new Thread(runnable, "asyncSnsData").start();
    }

    /**
     * Also run by the daily timer; it clears the message guard, so a sync still in flight can be
     * overlapped by a new one.
     */
    @Override
    public void clearSyncFlag() {
        stickerSynced = false;
        messageSyncing = false;
    }


    @Override
    public void setSyncStickSuccess(boolean bSuccess) {
        // Set to true to skip later sticker syncs until clearSyncFlag runs.
        stickerSynced = bSuccess;
    }

    @Override
    public void asyncSyncStickerList() {
        // The flag is only read here and never set here; it changes through setSyncStickSuccess or
        // clearSyncFlag.
        if (!stickerSynced) {
            StickerHelper.syncStickerList();
        }
    }
}
