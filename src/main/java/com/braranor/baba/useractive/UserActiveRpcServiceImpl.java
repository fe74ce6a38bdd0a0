/*
 * Sends the user-active RPCs over the socket proxy: uploading the logged-in user's own status,
 * unsubscribing from a target's status, fetching one target's last-seen data with an optional
 * subscription, and fetching last-seen data for a list of users. Each of the four request methods
 * builds a Wire request carrying the logged-in uid and the shared request base from HelperFunc. It
 * sends the request through SocketRpcProxy and reports the outcome as a local broadcast whose
 * action names the call. Success is signalled by extra_errcode 165 and failure by 166, with the
 * server's ret, the transport error code or 2 for a local failure in the "code" extra. Both
 * last-seen replies are merged into stored LastSeenModel rows through LastSeenHelper, and only the
 * single-target reply also updates the in-memory LastSeenTimeManager map.
 */
package com.braranor.baba.useractive;

import android.content.Intent;

import com.obrilia.android.util.AZusLog;
import com.braranor.cocovoice.activity.helper.BlockHelper;
import com.braranor.cocovoice.activity.helper.ContactsHelper;
import com.braranor.cocovoice.activity.helper.LastSeenHelper;
import com.braranor.cocovoice.activity.helper.UserHelper;
import com.braranor.cocovoice.bizlogicservice.impl.socket.CocoSocketAsyncCallbackBase;
import com.braranor.cocovoice.bizlogicservice.impl.socket.SocketRpcProxy;
import com.braranor.cocovoice.bizlogicservice.useractive.UserActiveModel;
import com.braranor.cocovoice.bizlogicservice.useractive.UserActiveRpcService;
import com.braranor.cocovoice.dao.LoginedUserMgr;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.dao.model.LastSeenModel;
import com.braranor.cocovoice.utils.CocoLocalBroadcastUtil;
import com.braranor.cocovoice.utils.HelperFunc;
import com.braranor.cocovoice.utils.LastSeenTimeManager;
import com.selvevik.javaserver.useractive.proto.GetBatchUserLastSeenRequest;
import com.selvevik.javaserver.useractive.proto.GetBatchUserLastSeenResponse;
import com.selvevik.javaserver.useractive.proto.GetLastSeenTimeAndSubsribeRequest;
import com.selvevik.javaserver.useractive.proto.GetLastSeenTimeAndSubsribeResponse;
import com.selvevik.javaserver.useractive.proto.UnsubscribeUserActiveRequest;
import com.selvevik.javaserver.useractive.proto.UnsubscribeUserActiveResponse;
import com.selvevik.javaserver.useractive.proto.UploadUserActiveStatusRequest;
import com.selvevik.javaserver.useractive.proto.UploadUserActiveStatusResponse;
import com.selvevik.javaserver.useractive.proto.UserLastSeenKV;
import com.squareup.wire.Wire;

import java.util.ArrayList;
import java.util.List;

public class UserActiveRpcServiceImpl implements UserActiveRpcService {
    private final static String logTag = UserActiveRpcServiceImpl.class.getSimpleName();

    /**
     * Shared instance, created on the first getInstance call and then reused for every later call.
     */
    private static UserActiveRpcServiceImpl instance;

    public static UserActiveRpcServiceImpl getInstance() {
        if (instance != null) {
            return instance;
        } else {
            // Only reached while no instance exists yet; from then on the branch above returns the
            // stored one.
            instance = new UserActiveRpcServiceImpl();
            return instance;
        }
    }

    /**
     * upload the current user's online or offline status
     */
    @Override
    public void uploadUserActiveStatus(int activeStatus) {
        // Without a logged-in user there is no uid to send, so the call ends here with no request
        // and no broadcast, and receivers of this action hear nothing.
        CurrentUser currUser = LoginedUserMgr.getCurrentLoginedUser();
        if (currUser == null) {
            return;
        }

        // The intent is final so both callback methods can fill it in. One intent serves every
        // outcome of this request, and each path sets "code" before it broadcasts.
        final Intent intent = new Intent("ACTION_UPLOAD_USERACTIVE_STATUS");
        UploadUserActiveStatusRequest.Builder rb = new UploadUserActiveStatusRequest.Builder();
        rb.uid = currUser.getUserId();
        // activeStatus is passed through unchecked; this method never reads or validates the
        // value.
        rb.activeStatus = activeStatus;
        rb.baseinfo(HelperFunc.getMobRequestBase());
        try {
            AZusLog.d(
                    logTag,
                    "uploadUserActiveStatus--loginedUser.getUserId() = " + currUser.getUserId() + "  activeStatus  "
                            + activeStatus);
            // The built request is serialized with toByteArray and sent under the proxy method
            // name. The result comes back through one of the two callback methods below, and each
            // of them ends in exactly one broadcast.
            SocketRpcProxy.asyncSendRequest("useractiveproxy.uploadUserActiveStatus", (rb.build()).toByteArray(),
                    10, new CocoSocketAsyncCallbackBase() {
                        @Override
                        public void ResponseFail(int errorcode, String errstr, String calltag, byte[] reqParam) {
                            // A transport failure forwards the proxy's own error code in "code"
                            // and broadcasts the failure value 166. errstr is not passed on.
                            intent.putExtra("code", errorcode);
                            broadcastResult(intent, "extra_errcode", 166);
                            AZusLog.d(logTag, "uploadUserActiveStatus-- =ResponseFail  errcode == " + errorcode);
                        }

                        @Override
                        public void ResponseSuccess(String calltag, byte[] reqParam, byte[] rspParam) {
                            try {

                                // Parsing can throw on malformed bytes. The catch below then
                                // reports it like a null result, with code 2 and 166.
                                UploadUserActiveStatusResponse response = new Wire().parseFrom(rspParam, UploadUserActiveStatusResponse.class);
                                if (response == null) {
                                    intent.putExtra("code", 2);
                                    broadcastResult(intent, "extra_errcode", 166);
                                    return;
                                }

                                int returnCode = response.ret;
                                AZusLog.i(logTag, "uploadUserActiveStatus-- returnCode = " + returnCode);
                                intent.putExtra("code", returnCode);
                                // Only ret 0 counts as success and broadcasts 165. Any other ret
                                // is broadcast as 166 with that ret in "code"; for example, ret 5
                                // gives code 5 with 166.
                                if (returnCode == 0) {
                                    broadcastResult(intent, "extra_errcode", 165);

                                } else {
                                    broadcastResult(intent, "extra_errcode", 166);
                                }

                            } catch (Exception e) {
                                AZusLog.e(logTag, "uploadUserActiveStatus-- exception = " + e);
                                intent.putExtra("code", 2);
                                broadcastResult(intent, "extra_errcode", 166);
                            }
                        }
                    }, true, false);
        } catch (Exception e) {
            // Failures while building, logging or sending land here and are reported the same way
            // as an unparsable reply: code 2 with 166.
            AZusLog.e(logTag, "uploadUserActiveStatus-- exception = " + e);
            intent.putExtra("code", 2);
            broadcastResult(intent, "extra_errcode", 166);
        }
    }

    /**
     * Every result in this class goes through here. The intent and the key/value pair are handed
     * to CocoLocalBroadcastUtil, and each caller uses the key extra_errcode.
     */
    private void broadcastResult(final Intent intent, String key, int value) {
        CocoLocalBroadcastUtil.sendLocalBroadcast(intent, key, value);
    }

    /**
     * user does not get online or offline status from dst user
     */
    @Override
    public void unsubscribeUserActive(final long targetUid) {

        // Same pattern as uploadUserActiveStatus: with no logged-in user nothing is sent and
        // nothing is broadcast.
        CurrentUser currUser = LoginedUserMgr.getCurrentLoginedUser();
        if (currUser == null) {
            return;
        }
        final Intent intent = new Intent("ACTION_UNSUBSCRIBE_USERACTIVE");
        UnsubscribeUserActiveRequest.Builder rb = new UnsubscribeUserActiveRequest.Builder();
        rb.uid = currUser.getUserId();
        // Only targetUid differs from the upload request, and the callbacks read nothing from the
        // reply but ret.
        rb.targetUid = targetUid;
        rb.baseinfo(HelperFunc.getMobRequestBase());
        try {
            AZusLog.d(
                    logTag,
                    "unsubscribeUserActive--loginedUser.getUserId() = " + currUser.getUserId() + "  targetUid  "
                            + targetUid);
            SocketRpcProxy.asyncSendRequest("useractiveproxy.unsubscribeUserActive", (rb.build()).toByteArray(), 10,
                    new CocoSocketAsyncCallbackBase() {
                        @Override
                        public void ResponseFail(int errorcode, String errstr, String calltag, byte[] reqParam) {
                            intent.putExtra("code", errorcode);
                            broadcastResult(intent, "extra_errcode", 166);
                            AZusLog.d(logTag, "unsubscribeUserActive-- =ResponseFail  errcode == " + errorcode);
                        }

                        @Override
                        public void ResponseSuccess(String calltag, byte[] reqParam, byte[] rspParam) {
                            try {

                                UnsubscribeUserActiveResponse response = new Wire().parseFrom(rspParam, UnsubscribeUserActiveResponse.class);
                                if (response == null) {
                                    intent.putExtra("code", 2);
                                    broadcastResult(intent, "extra_errcode", 166);
                                    return;
                                }

                                int returnCode = response.ret;
                                AZusLog.i(logTag, "unsubscribeUserActive-- returnCode = " + returnCode);
                                intent.putExtra("code", returnCode);
                                // ret 0 maps to 165, and anything else to 166 with the ret kept in
                                // "code". No local state is changed on either path.
                                if (returnCode == 0) {
                                    broadcastResult(intent, "extra_errcode", 165);

                                } else {
                                    broadcastResult(intent, "extra_errcode", 166);
                                }
                            } catch (Exception e) {
                                AZusLog.e(logTag, "unsubscribeUserActive-- exception = " + e);
                                intent.putExtra("code", 2);
                                broadcastResult(intent, "extra_errcode", 166);
                            }
                        }
                    }, true, false);
        } catch (Exception e) {
            AZusLog.e(logTag, "unsubscribeUserActive-- exception = " + e);
            intent.putExtra("code", 2);
            broadcastResult(intent, "extra_errcode", 166);
        }

    }

    /**
     * user get live time of dst user and user keep this updated
     *
     * @param targetUid
     * @param isSubscribe
     */
    @Override
    public void getLastSeenTimeAndSubsribe(final long targetUid, final boolean isSubscribe) {
        //非新系统用户，不通知服务器
        if (!ContactsHelper.isBabaUser(targetUid)) {
            // This return comes before the login check, so a target that fails isBabaUser never
            // produces a request or a broadcast, whoever is logged in.
            return;
        }

        CurrentUser currUser = LoginedUserMgr.getCurrentLoginedUser();
        if (currUser == null) {
            return;
        }

        // The same action is also broadcast by the status-change notification handler, so
        // receivers may get this intent without having made a request.
        final Intent intent = new Intent("ACTION_GETLASTSEEN_AND_SUBSRIBE");
        GetLastSeenTimeAndSubsribeRequest.Builder rb = new GetLastSeenTimeAndSubsribeRequest.Builder();
        rb.uid = currUser.getUserId();
        rb.targetUid = targetUid;
        // isSubscribe goes straight into the request. The reply handling below is identical
        // whether or not a subscription was asked for.
        rb.isSubscribe = isSubscribe;
        rb.baseinfo(HelperFunc.getMobRequestBase());
        try {
            AZusLog.d(
                    logTag,
                    "getLastSeenTimeAndSubsribe--loginedUser.getUserId() = " + currUser.getUserId() + "  targetUid  "
                            + targetUid);
            SocketRpcProxy.asyncSendRequest("useractiveproxy.getLastSeenTimeAndSubsribe", (rb.build()).toByteArray(),
                    10, new CocoSocketAsyncCallbackBase() {
                        @Override
                        public void ResponseFail(int errorcode, String errstr, String calltag, byte[] reqParam) {
                            intent.putExtra("code", errorcode);
                            // On transport failure the target's in-memory entry is removed, so the
                            // map holds nothing for it after a failed fetch. The stored
                            // LastSeenModel row is left as it was.
                            LastSeenTimeManager.deleteLastSeenTime(targetUid);
                            broadcastResult(intent, "extra_errcode", 166);
                            AZusLog.d(logTag, "getLastSeenTimeAndSubsribe-- =ResponseFail  errcode == " + errorcode);
                        }

                        @Override
                        public void ResponseSuccess(String calltag, byte[] reqParam, byte[] rspParam) {
                            try {
                                GetLastSeenTimeAndSubsribeResponse response = new Wire().parseFrom(rspParam, GetLastSeenTimeAndSubsribeResponse.class);
                                // Unlike ResponseFail, a null parse result or an exception leaves
                                // the in-memory entry in place.
                                if (response == null) {
                                    intent.putExtra("code", 2);
                                    broadcastResult(intent, "extra_errcode", 166);
                                    return;
                                }

                                int returnCode = response.ret;
                                AZusLog.i(logTag, "getLastSeenTimeAndSubsribe-- returnCode = " + returnCode);
                                intent.putExtra("code", returnCode);
                                if (returnCode == 0) {

                                    //最近上线时间总是要保存
                                    LastSeenModel lastSeenModel = LastSeenHelper.getLastSeenModel(targetUid);
                                    // With no stored row yet, a fresh model keyed by the target is
                                    // started. Every field the reply leaves null then keeps the
                                    // model's default, while an existing row keeps its previous
                                    // values.
                                    if (lastSeenModel == null) {
                                        lastSeenModel = new LastSeenModel();
                                        lastSeenModel.setUserId(targetUid);
                                    }
                                    //当对方设置是否给自己显示自己最近上线时间时，才更新（被屏蔽的用户不更新）
                                    if (response.allow_show != null && !BlockHelper.isBlock(targetUid)) {
                                        lastSeenModel.setAllow_show_lastseen(response.allow_show);
                                    }
                                    //用户是否online
                                    if (response.activeStatus != null) {
                                        lastSeenModel.setActiveStatus(response.activeStatus);
                                    }

                                    //最近上线时间，只要有信息就更新
                                    if (response.lastSeenTime != null) {
                                        lastSeenModel.setLastseen(response.lastSeenTime);
                                    }

                                    //服务器标识该user是否存在
                                    //如果服务器返回不存在，就标记为已删除好友
                                    if (response.userExist != null && (!response.userExist)) {
                                        // The row is still saved below after deleteBaba, so a user
                                        // reported as missing keeps a last-seen record.
                                        UserHelper.deleteBaba(targetUid);
                                    }

                                    // The row is saved before the map is touched, so it reflects
                                    // this reply even when allow_show is false or absent.
                                    LastSeenHelper.saveLastSeen(lastSeenModel);

                                    // When allow_show is absent, the in-memory map is left
                                    // unchanged. Only an explicit true or false changes it.
                                    if (response.allow_show != null) {
                                        //只有当对方允许通知自己才更新map
                                        if (response.allow_show) {
                                            // isUpdated is true only when the map had no entry for
                                            // the target, and a reused entry is marked false. For
                                            // example, the first successful fetch for uid 42
                                            // stores a new model with isUpdated true, and a second
                                            // fetch for 42 sets it to false. Fields missing from
                                            // the reply keep their earlier values in a reused
                                            // entry.
                                            UserActiveModel newModel = LastSeenTimeManager.getLastSeenTimeModel(targetUid);
                                            if (newModel == null) {
                                                newModel = new UserActiveModel();
                                                newModel.setIsUpdated(true);
                                            } else {
                                                newModel.setIsUpdated(false);
                                            }
                                            if (response.activeStatus != null) {
                                                newModel.setActiveStatus(response.activeStatus);
                                            }
                                            if (response.lastSeenTime != null) {
                                                newModel.setLastSeenTime(response.lastSeenTime);
                                            }
                                            // The entry is written back even when it was already
                                            // in the map, so a new model is always stored.
                                            LastSeenTimeManager.putLastSeenTime(targetUid, newModel);
                                        } else {
                                            //只要不允许，就删除值
                                            LastSeenTimeManager.deleteLastSeenTime(targetUid);
                                        }
                                    }

                                    // cocoIdIndex tells receivers which target the success refers
                                    // to. None of the failure broadcasts for this action carry a
                                    // uid.
                                    intent.putExtra("cocoIdIndex", targetUid);
                                    broadcastResult(intent, "extra_errcode", 165);

                                } else {
                                    broadcastResult(intent, "extra_errcode", 166);
                                }

                            } catch (Exception e) {
                                AZusLog.e(logTag, "getLastSeenTimeAndSubsribe-- exception = " + e);
                                intent.putExtra("code", 2);
                                broadcastResult(intent, "extra_errcode", 166);
                            }
                        }
                    }, true, false);
        } catch (Exception e) {
            AZusLog.e(logTag, "getLastSeenTimeAndSubsribe-- exception = " + e);
            intent.putExtra("code", 2);
            broadcastResult(intent, "extra_errcode", 166);
        }

    }

    @Override
    public void getBatchUserLastSeenRequest(final List<Long> targetUids) {
        CurrentUser currUser = LoginedUserMgr.getCurrentLoginedUser();
        if (currUser == null) {
            return;
        }

        final Intent intent = new Intent("ACTION_GET_BATCHUSER_LASTSEEN");
        GetBatchUserLastSeenRequest.Builder rb = new GetBatchUserLastSeenRequest.Builder();
        rb.uid = currUser.getUserId();
        // The caller's list becomes the request's target list directly. The reply is matched to
        // users by each entry's uid, not by position in this list.
        rb.targetUids = targetUids;
        rb.baseinfo(HelperFunc.getMobRequestBase());
        try {
            AZusLog.d(logTag, "GetBatchUserLastSeenRequest--loginedUser.getUserId() = " + currUser.getUserId());
            SocketRpcProxy.asyncSendRequest("useractiveproxy.getBatchUserLastSeen", (rb.build()).toByteArray(), 10,
                    new CocoSocketAsyncCallbackBase() {
                        @Override
                        public void ResponseFail(int errorcode, String errstr, String calltag, byte[] reqParam) {
                            intent.putExtra("code", errorcode);
                            broadcastResult(intent, "extra_errcode", 166);
                            AZusLog.d(logTag, "GetBatchUserLastSeenRequest-- =ResponseFail  errcode == " + errorcode);
                        }

                        @Override
                        public void ResponseSuccess(String calltag, byte[] reqParam, byte[] rspParam) {
                            try {
                                GetBatchUserLastSeenResponse response = new Wire().parseFrom(rspParam, GetBatchUserLastSeenResponse.class);
                                if (response == null) {
                                    intent.putExtra("code", 2);
                                    broadcastResult(intent, "extra_errcode", 166);
                                    return;
                                }

                                int returnCode = response.ret;
                                AZusLog.i(logTag, "GetBatchUserLastSeenRequest-- returnCode = " + returnCode);
                                intent.putExtra("code", returnCode);
                                if (returnCode == 0) {
                                    List<UserLastSeenKV> userLastSeenKVList = response.userLastSeenKVs;
                                    // A ret of 0 with no list is still reported as failure 166,
                                    // even though "code" already holds 0.
                                    if (userLastSeenKVList == null) {
                                        broadcastResult(intent, "extra_errcode", 166);
                                        return;
                                    }

                                    // Models are collected and then saved in one saveLastSeen call
                                    // after the loop, instead of one save per entry.
                                    List<LastSeenModel> modelList = new ArrayList<>();
                                    for (UserLastSeenKV info : userLastSeenKVList) {
                                        // Null entries are skipped. Each remaining entry either
                                        // reuses the stored row for its uid or starts a new one
                                        // with that uid.
                                        if (info != null) {
                                            LastSeenModel lastSeenModel = LastSeenHelper.getLastSeenModel(info.uid);
                                            if (lastSeenModel == null) {
                                                lastSeenModel = new LastSeenModel();
                                                lastSeenModel.setUserId(info.uid);
                                            }
                                            //当对方设置是否给自己显示自己最近上线时间时，才更新
                                            if (info.allowShow != null) {
                                                // Unlike the single-target reply, the blocked-user
                                                // check is not applied here, so allowShow is written
                                                // for any uid in the reply.
                                                lastSeenModel.setAllow_show_lastseen(info.allowShow);
                                            }
                                            //用户是否online
                                            if (info.online != null) {
                                                // The batch reply gives online as a boolean, mapped
                                                // here onto the same STATUS_ONLINE/STATUS_OFFLINE values the
                                                // single request stores directly.
                                                lastSeenModel.setActiveStatus(info.online ? UserActiveModel.STATUS_ONLINE : UserActiveModel.STATUS_OFFLINE);
                                            }

                                            //最近上线时间，只要有信息就更新
                                            if (info.lastSeenTime != null) {
                                                // A field left null in an entry keeps the stored
                                                // row's previous value, or the new model's default
                                                // for an unknown uid.
                                                lastSeenModel.setLastseen(info.lastSeenTime);
                                            }
                                            modelList.add(lastSeenModel);
                                        }
                                    }
                                    // Only stored rows change in this call; the in-memory
                                    // LastSeenTimeManager map is neither read nor written.
                                    LastSeenHelper.saveLastSeen(modelList);
                                    // The success broadcast carries no uid, because one reply can
                                    // cover many users.
                                    broadcastResult(intent, "extra_errcode", 165);
                                } else {
                                    broadcastResult(intent, "extra_errcode", 166);
                                }
                            } catch (Exception e) {
                                AZusLog.e(logTag, "GetBatchUserLastSeenRequest-- exception = " + e);
                                intent.putExtra("code", 2);
                                broadcastResult(intent, "extra_errcode", 166);
                            }
                        }
                    }, true, false);
        } catch (Exception e) {
            // Same local-failure report as the other calls: code 2 with 166.
            AZusLog.e(logTag, "GetBatchUserLastSeenRequest-- exception = " + e);
            intent.putExtra("code", 2);
            broadcastResult(intent, "extra_errcode", 166);
        }
    }
}
