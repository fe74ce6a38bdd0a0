/*
 * Sends friendship requests to the server (block, unblock, contact matching, add, accept, delete,
 * friend-list sync, call-log upload and download) and copies each successful result into the local
 * caches and tables. Most methods build a request carrying the logged-in user's id and return at
 * once. Their callback writes the result locally and then broadcasts an Intent: flag 1 and code 0
 * on success, or flag 2 with the server, transport or fallback code on failure. getMatchUsers
 * reports through a Listener instead and gzips the payload in both directions. The two call-log
 * methods block their caller on a shared AtomicBoolean monitor until the callback signals or 50
 * seconds pass.
 */
package com.braranor.cocovoice.bizlogicservice.impl;

import android.content.Intent;

import com.obrilia.android.util.AZusLog;
import com.obrilia.android.util.CompressUtil;
import com.obrilia.android.util.JSONUtils;
import com.google.gson.Gson;
import com.braranor.baba.SessionManager;
import com.braranor.cocovoice.activity.cache.BlockListHelper;
import com.braranor.cocovoice.activity.cache.FriendFacade;
import com.braranor.cocovoice.activity.cache.SessionHelper;
import com.braranor.cocovoice.activity.cache.SystemCallSmsHelper;
import com.braranor.cocovoice.activity.cache.UserPrefs;
import com.braranor.cocovoice.activity.contacts.model.FormatUserIdStore;
import com.braranor.cocovoice.bizlogicservice.ListenerContainer;
import com.braranor.cocovoice.bizlogicservice.ServiceLocator;
import com.braranor.cocovoice.bizlogicservice.contacts.ContactMatcher;
import com.braranor.cocovoice.bizlogicservice.impl.socket.EmptyAsyncCallback;
import com.braranor.cocovoice.bizlogicservice.impl.socket.SocketRpcClient;
import com.braranor.cocovoice.dao.DaoManager;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.dao.model.BlockModel;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.dao.model.FriendModel;
import com.braranor.cocovoice.dao.model.FriendShipNotifyModel;
import com.braranor.cocovoice.dao.model.SystemCallAndSmsModel;
import com.braranor.cocovoice.dao.model.SystemCallAndSmsUploadModel;
import com.braranor.cocovoice.proto.WireUtils;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.LocalBroadcastHelper;
import com.braranor.cocovoice.utils.ThreadUtils;
import com.selvevik.errorcode.proto.ECocoErrorcode;
import com.selvevik.javaserver.friendship.proto.AcceptFriendWithoutContactRequest;
import com.selvevik.javaserver.friendship.proto.AcceptFriendWithoutContactResponse;
import com.selvevik.javaserver.friendship.proto.AddFriendWithoutContactRequest;
import com.selvevik.javaserver.friendship.proto.AddFriendWithoutContactResponse;
import com.selvevik.javaserver.friendship.proto.BlockContactRequest;
import com.selvevik.javaserver.friendship.proto.BlockContactResponse;
import com.selvevik.javaserver.friendship.proto.CallLogPB;
import com.selvevik.javaserver.friendship.proto.DeleteFriendWithoutContactRequest;
import com.selvevik.javaserver.friendship.proto.DeleteFriendWithoutContactResponse;
import com.selvevik.javaserver.friendship.proto.GetFriendsListWithoutContactRequest;
import com.selvevik.javaserver.friendship.proto.GetFriendsListWithoutContactResponse;
import com.selvevik.javaserver.friendship.proto.GetMatchUserParam;
import com.selvevik.javaserver.friendship.proto.GetMatchUsersRequest;
import com.selvevik.javaserver.friendship.proto.GetMatchUsersResponse;
import com.selvevik.javaserver.friendship.proto.GetRecentPhoneCallLogsRequest;
import com.selvevik.javaserver.friendship.proto.GetRecentPhoneCallLogsResponse;
import com.selvevik.javaserver.friendship.proto.MatchUserListPB;
import com.selvevik.javaserver.friendship.proto.UnblockContactRequest;
import com.selvevik.javaserver.friendship.proto.UnblockContactResponse;
import com.selvevik.javaserver.friendship.proto.UploadPhoneCallLogRequest;
import com.selvevik.javaserver.friendship.proto.UploadPhoneCallLogResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import okio.ByteString;

/**
 * ClassName: FriendShipServiceImpl <br/>
 * Description: 陌生人<br/>
 */
public class FriendShipServiceImpl implements ListenerContainer {
    /**
     * The single shared instance. Apart from TAG it is the only field, so no state is kept between
     * requests; each call keeps its values in final locals that its anonymous callbacks capture.
     */
    private static FriendShipServiceImpl instance;
    private final static String TAG = "e";

    private FriendShipServiceImpl() {
    }

    /**
     * Creates the instance lazily on the first call and returns the same object after that. The
     * private constructor makes this the only way to get one.
     */
    public static FriendShipServiceImpl getInstance() {
        if (instance == null) {
            instance = new FriendShipServiceImpl();
        }
        return instance;
    }

    /**
     * Common exit for the Intent-based methods. It stores errorCode under the "code" extra, logs
     * the action and flag, and hands the flag and its extra key to LocalBroadcastHelper to send.
     * Callers pass flag 1 with code 0 on success. On failure they pass flag 2 with the server's
     * ret, the transport error code, or 2 when the reply cannot be parsed or an exception is
     * thrown.
     */
    private void broadcastResult(Intent intent, String key, int flag, int errorCode) {
        AZusLog.d(TAG, intent.getAction() + "  " + flag);
        intent.putExtra("code", errorCode);
        LocalBroadcastHelper.sendBroadcastWithExtra(intent, key, flag);
    }

    /**
     * Asks the server to block friendId. Only after ret 0 does it add a BlockModel to the local
     * block list, so the local list changes only when the server has confirmed. When no user is
     * logged in it returns without any broadcast. Otherwise the outcome arrives as an
     * "action_blockContact_end" broadcast carrying cocoIdIndex.
     */
    public void blockContact(final long friendId) {
        CurrentUser loginedUser = LoginedUserManager.getCurrentUser();
        if (loginedUser == null) {
            return;
        }
        final Intent intent = new Intent("action_blockContact_end");
        // The id is attached before sending, so failure broadcasts also tell receivers which
        // contact the result belongs to.
        intent.putExtra("cocoIdIndex", friendId);
        BlockContactRequest.Builder builder = new BlockContactRequest.Builder();
        builder.uid = loginedUser.getUserId();
        builder.friend(friendId);
        builder.baseinfo(AppUtils.getBaseInfo());
        try {
            AZusLog.e(TAG, "blockContact loginedUser.getUserId() = " + loginedUser.getUserId());
            SocketRpcClient.callMethod("friendsproxy.blockContact", builder.build()
                    .toByteArray(), 10, new EmptyAsyncCallback() {

                @Override
                public void ResponseFail(int errorcode, String emsg, String reqData, byte[] buf) {
                    broadcastResult(intent, "extra_errcode", 2, errorcode);
                }

                @Override
                public void ResponseSuccess(String method, byte[] reqData, byte[] respData) {
                    try {
                        BlockContactResponse result = WireUtils.parseMessage(respData,
                                BlockContactResponse.class);
                        // A reply that fails to parse or has no ret is reported with flag 2 and
                        // fallback code 2, the same as an exception while handling it.
                        if (result == null || result.ret == null) {
                            broadcastResult(intent, "extra_errcode", 2, 2);
                            return;
                        }
                        if (result.ret == 0) {
                            // 保存到屏蔽表
                            BlockModel friend = new BlockModel();
                            friend.setUserId(friendId);
                            // The local block entry is written before the success broadcast, so
                            // receivers that reload the block list already see friendId in it.
                            BlockListHelper.addBlockModel(friend);
                            intent.putExtra("cocoIdIndex", friendId);
                            broadcastResult(intent, "extra_errcode", 1, 0);
                        } else {
                            broadcastResult(intent, "extra_errcode", 2, result.ret);
                        }
                    } catch (Exception e) {
                        AZusLog.e(TAG, "exception = " + e);
                        broadcastResult(intent, "extra_errcode", 2, 2);
                    }
                }
            }, true, false);
        } catch (Exception e) {
            // Catches exceptions thrown while building or sending the request itself, before any
            // callback runs, and reports them the same way as parse failures.
            AZusLog.e(TAG, "exception = " + e);
            broadcastResult(intent, "extra_errcode", 2, 2);
        }
    }

    /**
     * Counterpart of blockContact: on ret 0 it removes friendId from the local block list. It
     * broadcasts the same "action_blockContact_end" action as blockContact, so the action alone
     * does not say which request finished. Receivers get only the flag, code and cocoIdIndex
     * extras.
     */
    public void unblockContact(final long friendId) {
        CurrentUser loginedUser = LoginedUserManager.getCurrentUser();
        if (loginedUser == null) {
            return;
        }
        final Intent intent = new Intent("action_blockContact_end");
        intent.putExtra("cocoIdIndex", friendId);
        UnblockContactRequest.Builder builder = new UnblockContactRequest.Builder();
        builder.uid = loginedUser.getUserId();
        builder.friend(friendId);
        builder.baseinfo(AppUtils.getBaseInfo());
        try {
            AZusLog.d(TAG, "getBlockList loginedUser.getUserId() = " + loginedUser.getUserId() + "  friendId == " + friendId);
            SocketRpcClient.callMethod("friendsproxy.unblockContact", builder.build()
                    .toByteArray(), 10, new EmptyAsyncCallback() {

                @Override
                public void ResponseFail(int errorcode, String emsg, String reqData, byte[] buf) {
                    AZusLog.d(TAG, "ResponseFail   errorcode  = " + errorcode);
                    broadcastResult(intent, "extra_errcode", 2, errorcode);
                }

                @Override
                public void ResponseSuccess(String method, byte[] reqData, byte[] respData) {
                    try {
                        UnblockContactResponse result = WireUtils.parseMessage(respData,
                                UnblockContactResponse.class);
                        if (result == null || result.ret == null) {
                            broadcastResult(intent, "extra_errcode", 2, 2);
                            return;
                        }
                        AZusLog.d(TAG, " unblockContact  errorcode  = " + result.ret);
                        if (result.ret == 0) {
                            // Removal happens only on server success; on any failure the local
                            // block entry is left as it was.
                            BlockListHelper.removeBlockModel(friendId);
                            broadcastResult(intent, "extra_errcode", 1, 0);
                        } else {
                            broadcastResult(intent, "extra_errcode", 2, result.ret);
                        }
                    } catch (Exception e) {
                        AZusLog.e(TAG, "exception = " + e);
                        broadcastResult(intent, "extra_errcode", 2, 2);
                    }
                }
            }, true, false);
        } catch (Exception e) {
            AZusLog.e(TAG, "exception = " + e);
            broadcastResult(intent, "extra_errcode", 2, 2);
        }
    }

    /**
     * Serializes param, gzips it and sends it as the data field of GetMatchUsersRequest over the
     * HTTP path with a 20*1000 timeout. The reply's data field is unzipped and parsed as
     * MatchUserListPB. listener.onStart is called once the matched users are cached, and
     * listener.onStop on every failure path. listener may be null, and each call is guarded. When
     * no user is logged in neither listener method is called.
     */
    public void getMatchUsers(GetMatchUserParam param, final Listener listener) {
        CurrentUser loginedUser = LoginedUserManager.getCurrentUser();
        if (loginedUser == null) {
            return;
        }
        AZusLog.d(TAG, "getMatchUsers " + JSONUtils.toJson(param));

        GetMatchUsersRequest.Builder builder = new GetMatchUsersRequest.Builder();
        builder.baseinfo(AppUtils.getBaseInfo());
        builder.uid = loginedUser.getUserId();

        // These timestamps only feed the two log lines that report serialization time, compression
        // time and payload sizes.
        long time1 = System.currentTimeMillis();
        byte[] bytes = param.toByteArray();
        long time2 = System.currentTimeMillis();
        AZusLog.d(TAG, "getMatchUsers toByteArray  " + (time2 - time1) + " length--" + bytes.length);
        // The request payload is compressed here; the response's data field is unzipped the same
        // way further down with CompressUtil.unGZip.
        bytes = CompressUtil.gZip(bytes);
        long time3 = System.currentTimeMillis();
        AZusLog.d(TAG, "getMatchUsers CompressUtil.gZip " + (time3 - time2) + " length--" + bytes.length);
        builder.data(ByteString.of(bytes));
        try {
            SocketRpcClient.callHttpMethodWithTimeout("friendsproxy.getMatchUsers", builder.build()
                    .toByteArray(), new EmptyAsyncCallback() {

                @Override
                public void ResponseFail(int errorCode, String emsg, String reqData, byte[] buf) {
                    if (listener != null) {
                        listener.onStop();
                    }
                }

                @Override
                public void ResponseSuccess(String method, byte[] reqData, byte[] respData) {
                    try {
                        GetMatchUsersResponse result = WireUtils.parseMessage(respData,
                                GetMatchUsersResponse.class);
                        // Only a parsed reply with ret 0 goes on to decompression. Any other ret,
                        // a missing ret or a null reply leads to onStop.
                        if (result != null && result.ret != null && result.ret == 0) {
                            // 解压缩
                            byte[] data = result.data.toByteArray();
                            data = CompressUtil.unGZip(data);
                            // If the decompressed bytes do not parse to a MatchUserListPB, onStop
                            // is called below. If unGZip or parsing throws, the catch calls onStop
                            // instead.
                            final MatchUserListPB pb = WireUtils.parseMessage(data, MatchUserListPB.class);
                            if (pb != null) {
                                AZusLog.d(TAG, "getMatchUsers Response-:" + JSONUtils.toJson(pb));
                                // Caching runs on a new thread named ProcessGetMatchResultThread
                                // rather than on the callback thread. onStart is called on that
                                // worker thread, after both FormatUserIdStore and ContactMatcher
                                // hold the new matches, so a listener reading them in onStart sees
                                // the full result.
                                ThreadUtils.runOnThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        FormatUserIdStore.cacheMatchedUsers(pb);
                                        ContactMatcher.saveMatchUsers(pb);
                                        if(listener != null) {
                                            listener.onStart();
                                        }
                                    }
                                }, "ProcessGetMatchResultThread");
                            } else if (listener != null) {
                                listener.onStop();
                            }
                        } else {
                            if (listener != null) {
                                listener.onStop();
                            }
                        }
                    } catch (Exception e) {
                        AZusLog.e(TAG, "exception = " + e);
                        if (listener != null) {
                            listener.onStop();
                        }
                    }
                }
            },20*1000);
        } catch (Exception e) {
            AZusLog.e(TAG, "exception = " + e);
            if (listener != null) {
                listener.onStop();
            }
        }
    }

    /**
     * Sends a friend request to friendId with the note desc. On success it records when the
     * request was made in the FriendApplyCache and broadcasts
     * "action_addfriendwithoutcontact_end". No broadcast is sent when no user is logged in.
     */
    public void addFriendWithoutContact(final long friendId, String desc) {
        CurrentUser loginedUser = LoginedUserManager.getCurrentUser();
        if (loginedUser == null) {
            return;
        }
        final Intent intent = new Intent("action_addfriendwithoutcontact_end");
        AddFriendWithoutContactRequest.Builder builder = new AddFriendWithoutContactRequest.Builder();
        builder.baseinfo(AppUtils.getBaseInfo());
        builder.uid = loginedUser.getUserId();
        builder.friendUid(friendId);
        builder.desc(desc);
        try {
            AZusLog.d(TAG, "addFriendWithoutContact loginedUser.getUserId() = " + loginedUser.getUserId());
            SocketRpcClient.callMethod("friendsproxy.addFriendWithoutContact", builder.build()
                    .toByteArray(), 10, new EmptyAsyncCallback() {

                @Override
                public void ResponseFail(int errorcode, String emsg, String reqData, byte[] buf) {
                    AZusLog.d(TAG, "ResponseFail   errorcode  = " + errorcode);
                    broadcastResult(intent, "extra_errcode", 2, errorcode);
                }

                @Override
                public void ResponseSuccess(String method, byte[] reqData, byte[] respData) {
                    try {
                        AddFriendWithoutContactResponse result = WireUtils.parseMessage(respData,
                                AddFriendWithoutContactResponse.class);
                        if (result == null || result.ret == null) {
                            broadcastResult(intent, "extra_errcode", 2, 2);
                            return;
                        }
                        AZusLog.d(TAG, " addFriendWithoutContact  errorcode  = " + result.ret);
                        // ECocoErrorcode_FRIENDSHIP_BLOCKED is handled exactly like ret 0. For
                        // example, a reply whose ret equals that code still stores the apply time
                        // and broadcasts flag 1 with code 0, so receivers cannot tell it from an
                        // accepted request.
                        if (result.ret == 0 || (ECocoErrorcode.ECocoErrorcode_FRIENDSHIP_BLOCKED.getValue() == result.ret)) {
                            // The apply time comes from SessionManager's server time rather than
                            // the device clock, and 0 is passed as the third argument.
                            DaoManager.getInstance().getFriendApplyCache().setApplyTime(friendId, SessionManager.getInstance().getServerTime(), 0);
                            broadcastResult(intent, "extra_errcode", 1, 0);
                        } else {
                            broadcastResult(intent, "extra_errcode", 2, result.ret);
                        }
                    } catch (Exception e) {
                        AZusLog.e(TAG, "exception = " + e);
                        broadcastResult(intent, "extra_errcode", 2, 2);
                    }
                }
            }, true, false);
        } catch (Exception e) {
            AZusLog.e(TAG, "exception = " + e);
            broadcastResult(intent, "extra_errcode", 2, 2);
        }

    }

    /**
     * Accepts the request in info by sending info.getFromUid() as friendUid. On ret 0 it saves the
     * notify record with action 2, saves a FriendModel keyed by info.getFriendId(), broadcasts
     * success and then mutes that session. info is changed in place, so the caller's object shows
     * action 2 after a successful accept.
     */
    public void acceptFriendWithoutContact(final FriendShipNotifyModel info) {
        CurrentUser loginedUser = LoginedUserManager.getCurrentUser();
        if (loginedUser == null) {
            return;
        }
        final Intent intent = new Intent("action_acceptfriendwithoutcontact_end");
        AcceptFriendWithoutContactRequest.Builder builder = new AcceptFriendWithoutContactRequest.Builder();
        builder.baseinfo(AppUtils.getBaseInfo());
        builder.uid = loginedUser.getUserId();
        builder.friendUid(info.getFromUid());
        try {
            AZusLog.d(TAG, "acceptFriendWithoutContact loginedUser.getUserId() = " + loginedUser.getUserId());
            SocketRpcClient.callMethod("friendsproxy.acceptFriendWithoutContact", builder.build()
                    .toByteArray(), 10, new EmptyAsyncCallback() {

                @Override
                public void ResponseFail(int errorcode, String emsg, String reqData, byte[] buf) {
                    AZusLog.d(TAG, "ResponseFail   errorcode  = " + errorcode);
                    broadcastResult(intent, "extra_errcode", 2, errorcode);
                }

                @Override
                public void ResponseSuccess(String method, byte[] reqData, byte[] respData) {
                    try {
                        AcceptFriendWithoutContactResponse result = WireUtils.parseMessage(respData,
                                AcceptFriendWithoutContactResponse.class);
                        if (result == null || result.ret == null) {
                            broadcastResult(intent, "extra_errcode", 2, 2);
                            return;
                        }
                        AZusLog.d(TAG, " acceptFriendWithoutContact  errorcode  = " + result.ret);
                        // Nothing is written locally unless ret is 0; failures leave the notify
                        // record and friend table unchanged.
                        if (result.ret == 0) {
                            // 保存到通知表
                            info.setAction(2);
                            FriendFacade.saveFriendShipNotify(info);
                            // 保存到朋友表
                            FriendModel friend = new FriendModel();
                            friend.setUserId(info.getFriendId());
                            FriendFacade.saveFriend(friend);
                            // The broadcast is sent before setSessionMute runs, so a receiver that
                            // acts at once may find the mute not yet stored. The mute time is the
                            // server time at the moment of acceptance.
                            broadcastResult(intent, "extra_errcode", 1, 0);

                            // 接受好友请求后，免打扰设置
                            SessionHelper.setSessionMute(friend.getUserId(), SessionManager.getInstance().getServerTime());
                        } else {
                            broadcastResult(intent, "extra_errcode", 2, result.ret);
                        }
                    } catch (Exception e) {
                        AZusLog.e(TAG, "exception = " + e);
                        broadcastResult(intent, "extra_errcode", 2, 2);
                    }
                }
            }, true, false);
        } catch (Exception e) {
            AZusLog.e(TAG, "exception = " + e);
            broadcastResult(intent, "extra_errcode", 2, 2);
        }
    }

    /**
     * Requests the friend list, passing the boxed createTime unchanged as extra_info. On ret 0 it
     * syncs the local friend list, marks the list as synced in the chat state service, then
     * broadcasts "action_getfriendslistwithoutcontact_end".
     */
    public void getFriendsListWithoutContact(Long createTime) {
        CurrentUser loginedUser = LoginedUserManager.getCurrentUser();
        if (loginedUser == null) {
            return;
        }
        final Intent intent = new Intent("action_getfriendslistwithoutcontact_end");
        GetFriendsListWithoutContactRequest.Builder builder = new GetFriendsListWithoutContactRequest.Builder();
        builder.baseinfo(AppUtils.getBaseInfo());
        builder.uid = loginedUser.getUserId();
        builder.extra_info(createTime);
        try {
            AZusLog.d(TAG, "getFriendsListWithoutContact loginedUser.getUserId() = " + loginedUser.getUserId());
            SocketRpcClient.callMethod("friendsproxy.getFriendsListWithoutContact", builder.build()
                    .toByteArray(), 10, new EmptyAsyncCallback() {

                @Override
                public void ResponseFail(int errorcode, String emsg, String reqData, byte[] buf) {
                    AZusLog.d(TAG, "ResponseFail   errorcode  = " + errorcode);
                    broadcastResult(intent, "extra_errcode", 2, errorcode);
                }

                @Override
                public void ResponseSuccess(String method, byte[] reqData, byte[] respData) {
                    try {
                        GetFriendsListWithoutContactResponse result = WireUtils.parseMessage(respData,
                                GetFriendsListWithoutContactResponse.class);
                        if (result == null || result.ret == null) {
                            broadcastResult(intent, "extra_errcode", 2, 2);
                            return;
                        }
                        AZusLog.d(TAG, " getFriendsListWithoutContact  errorcode  = " + result.ret);
                        if (result.ret == 0) {
                            // Gson is used only to dump the whole response into the debug log.
                            Gson gson = new Gson();
                            AZusLog.d(TAG, " getFriendsListWithoutContact gson" + gson.toJson(result));
                            // syncFriendList receives the whole response, and the synced flag is
                            // set before the broadcast. Receivers of the success Intent therefore
                            // see updated friends and a synced flag of true.
                            FriendFacade.syncFriendList(result);
                            ServiceLocator.getChatStateService().setFriendListSynced(true);
                            broadcastResult(intent, "extra_errcode", 1, 0);
                        } else {
                            broadcastResult(intent, "extra_errcode", 2, result.ret);
                        }
                    } catch (Exception e) {
                        AZusLog.e(TAG, "exception = " + e);
                        broadcastResult(intent, "extra_errcode", 2, 2);
                    }
                }
            }, true, false);
        } catch (Exception e) {
            AZusLog.e(TAG, "exception = " + e);
            broadcastResult(intent, "extra_errcode", 2, 2);
        }
    }

    /**
     * Removes friendship with friendId on the server. Only on ret 0 are the local friend row and
     * that friend's notify records deleted, in that order, before the success broadcast. On
     * failure local data is untouched.
     */
    public void deleteFriendWithoutContact(final long friendId) {
        CurrentUser loginedUser = LoginedUserManager.getCurrentUser();
        if (loginedUser == null) {
            return;
        }
        final Intent intent = new Intent("action_deletefriendwithoutcontact_end");
        DeleteFriendWithoutContactRequest.Builder builder = new DeleteFriendWithoutContactRequest.Builder();
        builder.baseinfo(AppUtils.getBaseInfo());
        builder.uid = loginedUser.getUserId();
        builder.friendUid(friendId);
        try {
            AZusLog.d(TAG, "deleteFriendWithoutContact loginedUser.getUserId() = " + loginedUser.getUserId());
            SocketRpcClient.callMethod("friendsproxy.deleteFriendWithoutContact", builder.build()
                    .toByteArray(), 10, new EmptyAsyncCallback() {

                @Override
                public void ResponseFail(int errorcode, String emsg, String reqData, byte[] buf) {
                    AZusLog.d(TAG, "ResponseFail   errorcode  = " + errorcode);
                    broadcastResult(intent, "extra_errcode", 2, errorcode);
                }

                @Override
                public void ResponseSuccess(String method, byte[] reqData, byte[] respData) {
                    try {
                        DeleteFriendWithoutContactResponse result = WireUtils.parseMessage(respData,
                                DeleteFriendWithoutContactResponse.class);
                        if (result == null || result.ret == null) {
                            broadcastResult(intent, "extra_errcode", 2, 2);
                            return;
                        }
                        AZusLog.d(TAG, " deleteFriendWithoutContact  errorcode  = " + result.ret);
                        if (result.ret == 0) {
                            // 删除朋友
                            FriendFacade.deleteFriend(friendId);
                            // 删除通知表
                            FriendFacade.deleteFriendShipNotify(friendId);
                            broadcastResult(intent, "extra_errcode", 1, 0);
                        } else {
                            broadcastResult(intent, "extra_errcode", 2, result.ret);
                        }
                    } catch (Exception e) {
                        AZusLog.e(TAG, "exception = " + e);
                        broadcastResult(intent, "extra_errcode", 2, 2);
                    }
                }
            }, true, false);
        } catch (Exception e) {
            AZusLog.e(TAG, "exception = " + e);
            broadcastResult(intent, "extra_errcode", 2, 2);
        }
    }

    /**
     * Blocking call: sends model.getPhone() through callSocketMethod, then waits for the callback
     * and returns its outcome. It returns true only when a reply with ret 0 is handled before the
     * wait ends. It returns false when no user is logged in, on any other reply, on exceptions or
     * on timeout. On success with a phonenumber in the reply, it saves one SystemCallAndSmsModel
     * with timesContacted 1.
     */
    public boolean uploadPhoneCallLog(SystemCallAndSmsUploadModel model) {
        // success carries the result from the callback thread to the caller. done is both the
        // finished flag and the monitor the caller waits on. Both are final AtomicBooleans so the
        // anonymous callback can capture and change them.
        final AtomicBoolean success = new AtomicBoolean(false);
        final AtomicBoolean done = new AtomicBoolean(false);
        try {
            CurrentUser loginedUser = LoginedUserManager.getCurrentUser();
            if (loginedUser == null)
                return success.get();
            UploadPhoneCallLogRequest.Builder builder = new UploadPhoneCallLogRequest.Builder();
            builder.uid(loginedUser.getUserId());
            builder.phone(model.getPhone());
            EmptyAsyncCallback callback = new EmptyAsyncCallback() {

                @Override
                public void ResponseFail(int errorcode, String emsg, String reqData, byte[] buf) {
                    AZusLog.d(TAG, " ~    uploadphonecalllog ResponseFail" + Thread.currentThread().toString());
                    success.set(false);
                    // done is set and notified while the done monitor is held, matching the
                    // caller's check-then-wait under the same monitor. A callback that finishes
                    // before the caller reaches wait therefore leaves done true, and the caller
                    // skips waiting instead of missing the notification.
                    synchronized (done) {
                        done.set(true);
                        done.notify();
                    }
                }

                @Override
                public void ResponseSuccess(String method, byte[] reqData, byte[] respData) {
                    AZusLog.d(TAG, " ~    uploadphonecalllog ResponseSuccess" + Thread.currentThread().toString());
                    boolean executeBySuccess = false;
                    try {
                        UploadPhoneCallLogResponse result = WireUtils.parseMessage(respData, UploadPhoneCallLogResponse.class);
                        // Success needs a parsed reply whose ret is 0. For example, ret 0 with
                        // phonenumber null gives executeBySuccess true and saves nothing, so the
                        // method still returns true.
                        if (result != null && result.ret != null && result.ret == 0) {
                            executeBySuccess = true;
                        }
                        AZusLog.d(TAG, " ~    uploadphonecalllog ResponseSuccess = " + result.ret + result.phonenumber);
                        if (executeBySuccess && result.phonenumber != null) {
                            SystemCallAndSmsModel model = new SystemCallAndSmsModel();
                            model.timesContacted = 1;
                            model.phone = result.phonenumber;
                            SystemCallSmsHelper.saveSystemCallSmsRecord(model);
                        }
                    } catch (Exception e) {
                        AZusLog.e(TAG, "exception = " + e);
                        executeBySuccess = false;
                    } finally {
                        success.set(executeBySuccess);
                        synchronized (done) {
                            done.set(true);
                            done.notify();
                        }
                    }
                }
            };
            // 20000 is the timeout given to the socket call; the caller's own wait below is a
            // separate limit of 50000 ms.
            SocketRpcClient.callSocketMethod("friendsproxy.uploadphonecalllog", builder.build().toByteArray(), 20000, callback);
            // 等待回调返回结果
            synchronized (done) {
                if (!done.get()) {
                    AZusLog.d(TAG, " ~    uploadphonecalllog lock");
                    done.wait(5 * 10 * 1000);
                }
            }
        } catch (Exception e) {
            // An InterruptedException from wait or any other error is logged and swallowed, and
            // the method returns whatever success holds at that point.
            AZusLog.e(TAG, e);
        }
        return success.get();
    }

    /**
     * Blocking download of recent call logs, using the same wait pattern as uploadPhoneCallLog but
     * sent through callMethod with 10. It returns true when no user is logged in, while
     * uploadPhoneCallLog returns false in that case. On ret 0 it marks the recent call log as
     * fetched in UserPrefs and saves the returned logs.
     */
    public boolean getRecentPhoneCallLogs() {
        CurrentUser loginedUser = LoginedUserManager.getCurrentUser();
        if (loginedUser == null)
            return true;
        final AtomicBoolean success = new AtomicBoolean(false);
        final AtomicBoolean done = new AtomicBoolean(false);
        GetRecentPhoneCallLogsRequest.Builder builder = new GetRecentPhoneCallLogsRequest.Builder();
        builder.uid = loginedUser.getUserId();
        builder.baseinfo(AppUtils.getBaseInfo());
        try {
            AZusLog.e(TAG, "getrecentphonecalllogs loginedUser.getUserId() = " + loginedUser.getUserId());
            SocketRpcClient.callMethod("friendsproxy.getrecentphonecalllogs", builder.build()
                    .toByteArray(), 10, new EmptyAsyncCallback() {

                @Override
                public void ResponseFail(int errorcode, String emsg, String reqData, byte[] buf) {
                    success.set(false);
                    synchronized (done) {
                        done.set(true);
                        done.notify();
                    }
                }

                @Override
                public void ResponseSuccess(String method, byte[] reqData, byte[] respData) {
                    boolean executeBySuccess = false;
                    try {
                        GetRecentPhoneCallLogsResponse result = WireUtils.parseMessage(respData,
                                GetRecentPhoneCallLogsResponse.class);
                        // This early return still runs the finally block below, so success stays
                        // false and the waiting caller is released at once.
                        if (result == null || result.ret == null) {
                            return;
                        }
                        AZusLog.e("ret ", "ret = " + result.ret+" "+result.logs.size());
                        if (result.ret == 0) {
                            executeBySuccess = true;
                            // The fetched flag is set whenever ret is 0, even if logs is empty;
                            // records are saved only when the list has entries.
                            UserPrefs.setRecentCallLogged(true);
                            List<CallLogPB> logs = result.logs;
                            if (!AppUtils.isEmpty(logs)) {
                                List<SystemCallAndSmsModel> models = new ArrayList<SystemCallAndSmsModel>();
                                // Each CallLogPB is converted with SystemCallAndSmsModel.pb2Model
                                // and all of them are saved in one batch call.
                                for (CallLogPB tempLog : logs) {
                                    models.add(SystemCallAndSmsModel.pb2Model(tempLog));
                                }
                                SystemCallSmsHelper.saveSystemCallSmsRecords(models);
                            }
                        }
                    } catch (Exception e) {
                        AZusLog.e(TAG, "exception = " + e);
                    } finally {
                        success.set(executeBySuccess);
                        synchronized (done) {
                            done.set(true);
                            done.notify();
                        }
                    }
                }
            }, true, false);
            // 等待回调返回结果
            synchronized (done) {
                // Same 50000 ms bounded wait as in uploadPhoneCallLog, guarded by done so a
                // callback that already finished is not waited for.
                if (!done.get()) {
                    AZusLog.d(TAG, " ~    uploadphonecalllog lock");
                    done.wait(5 * 10 * 1000);
                }
            }
        } catch (Exception e) {
            AZusLog.e(TAG, "exception = " + e);
        }
        // True only if the callback handled a reply with ret 0 before the wait ended; false on
        // failure, timeout or exception.
        return success.get();
    }
}
