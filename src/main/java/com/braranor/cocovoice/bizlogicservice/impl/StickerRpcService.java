/*
 * Sends three sticker RPCs over the socket client and reports each outcome as a local broadcast
 * whose action names the RPC and whose int extra carries a result code: 257 or 258 for the list
 * sync, 260 on upload failure, and 261 or 262 for the detail request. Each method first requires a
 * logged-in user. It then builds a protobuf request stamped with the user id and base info, and
 * handles the reply later in an async callback. The sync path also keeps the market and custom
 * sync timestamps in UserPrefs current and stores returned stickers through StickerHelper.
 */
package com.braranor.cocovoice.bizlogicservice.impl;

import android.content.Intent;

import com.obrilia.android.util.AZusLog;
import com.google.protobuf.InvalidProtocolBufferException;
import com.braranor.cocovoice.activity.cache.StickerHelper;
import com.braranor.cocovoice.activity.cache.UserPrefs;
import com.braranor.cocovoice.bizlogicservice.impl.socket.EmptyAsyncCallback;
import com.braranor.cocovoice.bizlogicservice.impl.socket.SocketRpcClient;
import com.braranor.cocovoice.bizlogicservice.ServiceLocator;
import com.braranor.cocovoice.dao.CustomStickerDao;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.dao.StickerDao;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.dao.model.CustomStickerModel;
import com.braranor.cocovoice.dao.model.StickerModel;
import com.braranor.cocovoice.proto.WireUtils;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.LocalBroadcastHelper;
import com.selvevik.javaserver.compsticker.proto.GetStickerDetailRequest;
import com.selvevik.javaserver.compsticker.proto.GetStickerDetailResponse;
import com.selvevik.javaserver.compsticker.proto.StickerCustomizePB;
import com.selvevik.javaserver.compsticker.proto.StickerPB;
import com.selvevik.javaserver.compsticker.proto.SyncStickerListRequest;
import com.selvevik.javaserver.compsticker.proto.SyncStickerListResponse;
import com.selvevik.javaserver.compsticker.proto.UploadStickerCustomizeRequest;
import com.selvevik.javaserver.compsticker.proto.UploadStickerCustomizeResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Sticker相关的rpc请求
 */
public class StickerRpcService {
    /**
     * Lazily created by getInstance and returned on every later call; the class has no other
     * fields, so the instance only groups the RPC methods.
     */
    private static StickerRpcService instance;

    /**
     * 获取实例
     *
     * @return StickerRpcService instance
     */
    public static StickerRpcService getInstance() {
        if (instance != null) {
            return instance;
        }
        instance = new StickerRpcService();
        return instance;
    }

    /**
     * 同步表情列表
     */
    public void syncStickerList() {
        // With no logged-in user the method returns without sending anything and without a
        // broadcast, so listeners waiting for the end action hear nothing.
        final CurrentUser loginedUser = LoginedUserManager.getCurrentUser();
        if (loginedUser == null) {
            return;
        }

        // One intent is created up front and shared by both callbacks and the outer catch, so
        // every outcome goes out under the same action with the code in the errcode extra: 257 for
        // success, 258 for failure.
        final Intent intent = new Intent("action_synstickerlist_end");
        SyncStickerListRequest.Builder req = new SyncStickerListRequest.Builder();
        req.uid(loginedUser.getUserId());
        // The two stored timestamps tell the server what the client last synced; the success path
        // below advances them.
        req.clientStickerSyncTimestamp(UserPrefs.getMarketStickerTime());
        req.clientCustomizeSyncTimestamp(UserPrefs.getCustomStickerTime());
        req.baseinfo(AppUtils.getBaseInfo());
        try {
            // The reply arrives asynchronously through the callback, while an exception thrown
            // synchronously while serialising or issuing the call goes to the outer catch instead.
            SocketRpcClient.callSocketMethod("stickerproxy.syncStickerList", req.build().toByteArray(),
                    10, new EmptyAsyncCallback() {
                        @Override
                        public void ResponseFail(int errorCode, String errStr, String respHttpHeader, byte[] body) {
                            super.ResponseFail(errorCode, errStr, respHttpHeader, body);
                            AZusLog.e("StickerRPCRequestServiceImpl", "errorcode = " + errorCode + " errstr = "
                                    + errStr);
                            // A transport failure is reported as 258, just like a parse failure or
                            // a non-zero ret, so listeners cannot tell these cases apart from the
                            // extra alone.
                            LocalBroadcastHelper.sendBroadcastWithExtra(intent, "action_synstickerlist_errcode",
                                    258);
                        }

                        @Override
                        public void ResponseSuccess(String path, byte[] respHttpHeader, byte[] body) {
                            super.ResponseSuccess(path, respHttpHeader, body);
                            SyncStickerListResponse resp = null;
                            try {
                                // A parse exception is broadcast in its catch and leaves resp
                                // null, so the null check below then ends the callback.
                                resp = WireUtils.parseMessage(body, SyncStickerListResponse.class);
                            } catch (InvalidProtocolBufferException e1) {
                                e1.printStackTrace();
                                LocalBroadcastHelper.sendBroadcastWithExtra(intent, "action_synstickerlist_errcode",
                                        258);
                            } catch (IOException e1) {
                                e1.printStackTrace();
                                LocalBroadcastHelper.sendBroadcastWithExtra(intent, "action_synstickerlist_errcode",
                                        258);
                            }
                            if (resp == null) {
                                LocalBroadcastHelper.sendBroadcastWithExtra(intent, "action_synstickerlist_errcode",
                                        258);
                                return;
                            }

                            // A ret of 0 means success; any other value is reported as 258 by the
                            // else branch at the end.
                            int returnCode = resp.ret;
                            AZusLog.d("StickerRPCRequestServiceImpl", "SyncStickerListRequest returnCode = "
                                    + returnCode);
                            AZusLog.d("StickerRPCRequestServiceImpl", "SyncStickerListRequest getStickerListList = "
                                    + resp.stickerList.size());
                            AZusLog.d("StickerRPCRequestServiceImpl",
                                    "SyncStickerListRequest getStickerCustomizeListList = "
                                            + resp.stickerCustomizeList.size());

                            if (returnCode == 0) {
                                boolean isUpdateSticker = false;
                                // A missing server timestamp counts as 0, so a client holding a
                                // non-zero stored time treats the reply as changed and stores 0.
                                long serverStickerTime = (resp.serverStickerSyncTimestamp == null) ? 0
                                        : resp.serverStickerSyncTimestamp;
                                long serverCustomizeTime = (resp.serverCustomizeSyncTimestamp == null) ? 0
                                        : resp.serverCustomizeSyncTimestamp;

                                long currentStickerTime = UserPrefs.getMarketStickerTime();
                                // Only inequality matters, not which side is newer: stored 100
                                // with server 150 triggers an update, and so would server 50,
                                // while stored 150 with server 150 does not.
                                if (currentStickerTime != serverStickerTime) {
                                    isUpdateSticker = true;
                                }

                                if (isUpdateSticker) {
                                    UserPrefs.setHasNewSticker(isUpdateSticker);
                                    // The new market timestamp is saved before the sticker models
                                    // are written, so the next sync already sends the new time
                                    // even if that write has not finished.
                                    UserPrefs.setMarketStickerTime(serverStickerTime);

                                }

                                // Recorded on every ret 0 reply, whether or not anything changed.
                                UserPrefs.setStickerUpdateTime(System.currentTimeMillis());

                                final List<StickerPB> stickerList = resp.stickerList;
                                final List<StickerCustomizePB> customStickerList = resp.stickerCustomizeList;
                                // Conversions that return null are skipped, so the saved list can
                                // be shorter than the reply; 257 is broadcast only after
                                // StickerHelper reports the save complete.
                                if (stickerList != null && isUpdateSticker) {
                                    final List<StickerModel> stickerModels = new ArrayList<>();
                                    for (StickerPB stickerPB : stickerList) {
                                        StickerModel model = StickerModel.getStickerModel(stickerPB);
                                        if (model != null) {
                                            stickerModels.add(model);
                                            AZusLog.d("StickerRPCRequestServiceImpl", model.toString());
                                        }
                                    }

                                    StickerHelper.saveStickerModels(stickerModels, new StickerDao.StickerCallback() {
                                        @Override
                                        public void onComplete() {
                                            LocalBroadcastHelper.sendBroadcastWithExtra(intent,
                                                    "action_synstickerlist_errcode",
                                                    257);
                                        }
                                    });
                                }

                                // With no change in the market timestamp, success is reported at
                                // once and the sticker store is not touched.
                                if (!isUpdateSticker) {
                                    LocalBroadcastHelper.sendBroadcastWithExtra(intent,
                                            "action_synstickerlist_errcode",
                                            257);
                                }


                                // Set on every ret 0 reply, before the custom sticker save below
                                // has finished.
                                ServiceLocator.getChatStateService().setStickerSynced(true);


                                if (customStickerList != null) {
                                    long currentCustomizeTime = UserPrefs.getCustomStickerTime();
                                    // Custom stickers follow their own timestamp and are saved
                                    // whatever happened to the market stickers; no broadcast
                                    // reports this part.
                                    if (currentCustomizeTime != serverCustomizeTime) {
                                        // Copied into a final local so the anonymous completion
                                        // callback can capture it.
                                        final long customizeSyncTimestamp = serverCustomizeTime;

                                        List<CustomStickerModel> customStickerModels = new ArrayList<>();
                                        for (StickerCustomizePB customStickerPB : customStickerList) {
                                            CustomStickerModel model = CustomStickerModel.getCustomStickerModel(customStickerPB);
                                            if (model != null) {
                                                customStickerModels.add(model);
                                                AZusLog.d("StickerRPCRequestServiceImpl", model.toString());
                                            }
                                        }

                                        StickerHelper.saveCustomStickerModels(customStickerModels, new CustomStickerDao.StickerCallback() {
                                            @Override
                                            public void onComplete() {
                                                // Unlike the market timestamp, this one is stored
                                                // only after the save completes, so an unfinished
                                                // save leaves the old time and the next sync asks
                                                // again.
                                                UserPrefs.setCustomStickerTime(customizeSyncTimestamp);
                                            }
                                        });
                                    }
                                }
                            } else {
                                LocalBroadcastHelper.sendBroadcastWithExtra(intent, "action_synstickerlist_errcode",
                                        258);
                            }
                        }
                    });
        } catch (Exception e) {
            // Covers failures before any callback exists, such as an exception from serialising
            // the request or from callSocketMethod itself.
            e.printStackTrace();
            LocalBroadcastHelper.sendBroadcastWithExtra(intent, "action_synstickerlist_errcode",
                    258);
        }
    }

    /**
     * 上传自定义表情
     *
     * @param stickerCustomizePBBuilder 自定义表情列表
     */
    public void uploadStickerCustomize(List<StickerCustomizePB.Builder> stickerCustomizePBBuilder) {
        // The same silent return as in the sync applies when no user is logged in.
        final CurrentUser loginedUser = LoginedUserManager.getCurrentUser();
        if (loginedUser == null) {
            return;
        }
        // Every kind of failure is broadcast under this action with 260 in the errcode extra.
        final Intent intent = new Intent("action_uploadStickerCustomize_end");
        UploadStickerCustomizeRequest.Builder req = new UploadStickerCustomizeRequest.Builder();
        req.uid(loginedUser.getUserId());

        List<StickerCustomizePB> stickerCustomizePBs = new ArrayList<>();
        // Each builder is built in list order; the loop runs before the try, so a null list throws
        // to the caller instead of being broadcast as 260, while an empty list still sends a
        // request with no entries.
        for (StickerCustomizePB.Builder stickerCustomizePB : stickerCustomizePBBuilder) {
            stickerCustomizePBs.add(stickerCustomizePB.build());
        }
        req.stickerCustomize(stickerCustomizePBs);
        req.baseinfo(AppUtils.getBaseInfo());
        try {
            SocketRpcClient.callSocketMethod("stickerproxy.uploadStickerCustomize", req.build().toByteArray(),
                    10, new EmptyAsyncCallback() {
                        @Override
                        public void ResponseFail(int errorCode, String errStr, String respHttpHeader, byte[] body) {
                            super.ResponseFail(errorCode, errStr, respHttpHeader, body);
                            AZusLog.e("StickerRPCRequestServiceImpl", "errorcode = " + errorCode + " errstr = "
                                    + errStr);
                            LocalBroadcastHelper.sendBroadcastWithExtra(intent, "action_uploadStickerCustomize_errcode",
                                    260);
                        }

                        @Override
                        public void ResponseSuccess(String path, byte[] respHttpHeader, byte[] body) {
                            super.ResponseSuccess(path, respHttpHeader, body);
                            UploadStickerCustomizeResponse resp = null;
                            try {
                                resp = WireUtils.parseMessage(body, UploadStickerCustomizeResponse.class);
                            } catch (InvalidProtocolBufferException e1) {
                                e1.printStackTrace();
                                LocalBroadcastHelper.sendBroadcastWithExtra(intent, "action_uploadStickerCustomize_errcode",
                                        260);

                            } catch (IOException e1) {
                                e1.printStackTrace();
                                LocalBroadcastHelper.sendBroadcastWithExtra(intent, "action_uploadStickerCustomize_errcode",
                                        260);
                            }
                            if (resp == null) {
                                LocalBroadcastHelper.sendBroadcastWithExtra(intent, "action_uploadStickerCustomize_errcode",
                                        260);
                                return;
                            }

                            // uploadSuccess is only logged; ret alone decides whether 260 is
                            // broadcast.
                            int returnCode = resp.ret;
                            AZusLog.d("StickerRPCRequestServiceImpl", "uploadStickerCustomize returnCode = "
                                    + returnCode + "  bSuccess = " + resp.uploadSuccess.booleanValue());
                            if (returnCode == 0) {
                            } else {
                                LocalBroadcastHelper.sendBroadcastWithExtra(intent, "action_uploadStickerCustomize_errcode",
                                        260);
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            LocalBroadcastHelper.sendBroadcastWithExtra(intent, "action_uploadStickerCustomize_errcode",
                    260);
        }
    }

    /**
     * 得到某个sticker包的详细信息
     *
     * @param stickerID 表情ID
     */
    public void getStickerDetail(final long stickerID) {
        final CurrentUser loginedUser = LoginedUserManager.getCurrentUser();
        // A negative id or a missing user returns silently with no broadcast; an id of 0 is still
        // sent.
        if (loginedUser == null || stickerID < 0) {
            return;
        }
        // Results for this action are 261 once the sticker store callback completes and 262 for
        // any failure.
        final Intent intent = new Intent("action_getstickerdetail_end");

        GetStickerDetailRequest.Builder req = new GetStickerDetailRequest.Builder();
        req.uid(loginedUser.getUserId());
        req.sid(stickerID);
        req.baseinfo(AppUtils.getBaseInfo());
        try {
            SocketRpcClient.callSocketMethod("stickerproxy.getStickerDetail", req.build().toByteArray(),
                    10, new EmptyAsyncCallback() {
                        @Override
                        public void ResponseFail(int errorCode, String errStr, String respHttpHeader, byte[] body) {
                            super.ResponseFail(errorCode, errStr, respHttpHeader, body);
                            AZusLog.e("StickerRPCRequestServiceImpl", "errorcode = " + errorCode + " errstr = "
                                    + errStr);
                            LocalBroadcastHelper.sendBroadcastWithExtra(intent, "action_getstickerdetail_errcode",
                                    262);
                        }

                        @Override
                        public void ResponseSuccess(String path, byte[] respHttpHeader, byte[] body) {
                            super.ResponseSuccess(path, respHttpHeader, body);
                            GetStickerDetailResponse resp = null;
                            try {
                                resp = WireUtils.parseMessage(body, GetStickerDetailResponse.class);
                            } catch (InvalidProtocolBufferException e1) {
                                e1.printStackTrace();
                                LocalBroadcastHelper.sendBroadcastWithExtra(intent, "action_getstickerdetail_errcode",
                                        262);
                            } catch (IOException e1) {
                                e1.printStackTrace();
                                LocalBroadcastHelper.sendBroadcastWithExtra(intent, "action_getstickerdetail_errcode",
                                        262);
                            }
                            if (resp == null) {
                                LocalBroadcastHelper.sendBroadcastWithExtra(intent, "action_getstickerdetail_errcode",
                                        262);
                                return;
                            }

                            int returnCode = resp.ret;
                            AZusLog.d("StickerRPCRequestServiceImpl", "GetStickerDetailRequest returnCode = "
                                    + returnCode);

                            if (returnCode == 0) {
                                // A ret 0 reply that lacks stickerDetail sends no broadcast at
                                // all.
                                StickerPB stickerPB = resp.stickerDetail;
                                if (stickerPB != null) {
                                    final List<StickerModel> stickerModels = new ArrayList<>();
                                    StickerModel model = StickerModel.getStickerModel(stickerPB);
                                    // If the conversion yields null, an empty list is still handed
                                    // to StickerHelper, so 261 still follows its completion.
                                    if (model != null) {
                                        stickerModels.add(model);
                                        AZusLog.d("StickerRPCRequestServiceImpl", model.toString());
                                    }

                                    // The 261 broadcast waits for StickerHelper's completion
                                    // callback instead of being sent straight from the reply.
                                    StickerHelper.deleteStickerModels(stickerModels, new StickerDao.StickerCallback() {
                                        @Override
                                        public void onComplete() {
                                            LocalBroadcastHelper.sendBroadcastWithExtra(intent,
                                                    "action_getstickerdetail_errcode",
                                                    261);
                                        }
                                    });
                                }
                            } else {
                                LocalBroadcastHelper.sendBroadcastWithExtra(intent, "action_getstickerdetail_errcode",
                                        262);
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            LocalBroadcastHelper.sendBroadcastWithExtra(intent, "action_getstickerdetail_errcode",
                    262);
        }
    }
}
