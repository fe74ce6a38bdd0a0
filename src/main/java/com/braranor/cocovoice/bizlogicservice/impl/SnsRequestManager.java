/*
 * Sends feed requests to the server over SocketRpcClient and reports the results to the rest of
 * the app. The requests cover sync, event acknowledgement, posting and deleting topics and
 * comments, likes, topic detail, paging, refresh, a user's recent posts, covers and profiles. Each
 * instance method reads the logged-in user and returns with no broadcast when there is none;
 * otherwise it builds a request with that user's id and sends it with an anonymous
 * EmptyAsyncCallback. All but modifyUserCover also add AppUtils base info. The callback parses the
 * reply with WireUtils, stores what the method keeps through SnsHelper, UserDataManager or
 * LoginedUserManager, and broadcasts a per-method Intent with "extra_errcode" 833 on an OK reply
 * and 834 on every failure path. The static methods broadcast nothing and pass the caller's
 * callback straight to the socket layer.
 */
package com.braranor.cocovoice.bizlogicservice.impl;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.obrilia.android.core.ApplicationHelper;
import com.obrilia.android.util.AZusLog;
import com.braranor.cocovoice.activity.cache.SnsHelper;
import com.braranor.cocovoice.activity.cache.UserDataManager;
import com.braranor.cocovoice.bizlogicservice.impl.socket.EmptyAsyncCallback;
import com.braranor.cocovoice.bizlogicservice.impl.socket.SocketRpcClient;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.dao.SnsDao;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.dao.model.UserModel;
import com.braranor.cocovoice.dao.model.sns.SnsDraftModel;
import com.braranor.cocovoice.dao.model.sns.SnsTopicIdData;
import com.braranor.cocovoice.dao.model.sns.SnsTopicModel;
import com.braranor.cocovoice.proto.WireUtils;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.LocalBroadcastHelper;
import com.selvevik.errorcode.proto.ECocoErrorcode;
import com.selvevik.javaserver.accountapp.proto.BabaAccountPB;
import com.selvevik.javaserver.snsapp.proto.AckSnsEvtRequest;
import com.selvevik.javaserver.snsapp.proto.AckSnsEvtResponse;
import com.selvevik.javaserver.snsapp.proto.DelTopicCommentRequest;
import com.selvevik.javaserver.snsapp.proto.DelTopicRequest;
import com.selvevik.javaserver.snsapp.proto.GetCoverRequest;
import com.selvevik.javaserver.snsapp.proto.GetCoverResponse;
import com.selvevik.javaserver.snsapp.proto.GetNextPageSnsDataRequest;
import com.selvevik.javaserver.snsapp.proto.GetNextPageSnsDataResponse;
import com.selvevik.javaserver.snsapp.proto.GetTopicDetailRequest;
import com.selvevik.javaserver.snsapp.proto.GetTopicDetailResponse;
import com.selvevik.javaserver.snsapp.proto.GetUserRecentSnsRequest;
import com.selvevik.javaserver.snsapp.proto.GetUserRecentSnsResponse;
import com.selvevik.javaserver.snsapp.proto.GetUserSnsProfileRequest;
import com.selvevik.javaserver.snsapp.proto.GetUserSnsProfileResponse;
import com.selvevik.javaserver.snsapp.proto.LikeTopicRequest;
import com.selvevik.javaserver.snsapp.proto.ModifyCoverRequest;
import com.selvevik.javaserver.snsapp.proto.ModifyCoverResponse;
import com.selvevik.javaserver.snsapp.proto.PostTopicCommentRequest;
import com.selvevik.javaserver.snsapp.proto.PostTopicRequest;
import com.selvevik.javaserver.snsapp.proto.RefreshSnsDataRequest;
import com.selvevik.javaserver.snsapp.proto.RefreshSnsDataResponse;
import com.selvevik.javaserver.snsapp.proto.SnsTopicPB;
import com.selvevik.javaserver.snsapp.proto.SyncSnsDataRequest;
import com.selvevik.javaserver.snsapp.proto.SyncSnsDataResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no instance fields, so the object from getInstance only serves to call the instance
 * methods; the static request methods need no instance.
 */
public class SnsRequestManager {
    /**
     * Log tag shared by every AZusLog call in this class.
     */
    private static final String TAG = "o";
    private static SnsRequestManager instance;



    /**
     * Creates the instance on the first call and returns that same object on later calls.
     */
    public static SnsRequestManager getInstance() {
        if (instance != null) {
            return instance;
        }
        instance = new SnsRequestManager();
        return instance;
    }

    /**
     * Asks the server to sync feed data for the logged-in user. Only the reply's return code is
     * checked and nothing from it is stored here, so listeners of "action_syncSnsData_end" learn
     * only success (833) or failure (834).
     */
    public void syncSnsData() {

        // Without a logged-in user there is no uid to send, so the method returns before any
        // request or broadcast; a listener waiting for the end action hears nothing in that case.
        final CurrentUser currentUser = LoginedUserManager.getCurrentUser();
        if (currentUser == null) {
            return;
        }

        // Created once before the call and captured by the callback, so whichever path finishes
        // broadcasts this same Intent: a failure, an unparsable reply, a non-OK code or an
        // exception.
        final Intent intent = new Intent("action_syncSnsData_end");

        SyncSnsDataRequest.Builder builder = new SyncSnsDataRequest.Builder();
        builder.uid = currentUser.getUserId();
        builder.baseinfo(AppUtils.getBaseInfo());

        try {
            AZusLog.e(TAG, "syncSnsData--UserId = " + currentUser.getUserId());
            // The path string selects the server method and the body is the serialized request.
            // Failures that the socket layer reports arrive in ResponseFail, while exceptions
            // thrown while building or sending land in the catch below.
            SocketRpcClient.callSocketMethod("snsapp.syncSnsData", builder.build().toByteArray(), 10, new EmptyAsyncCallback() {
                @Override
                public void ResponseFail(int errorcode, String errstr, String servercode, byte[] data) {
                    // A transport or server failure is broadcast as 834, the same value used for
                    // unparsable replies, non-OK codes and exceptions, so listeners cannot tell
                    // these cases apart from the extra alone.
                    putErrorExtra(intent, "extra_errcode", 834);
                    AZusLog.e(TAG, "syncSnsData-- errorcode: " + errorcode + "  errstr:" + errstr + " ResponseFail");
                }

                @Override
                public void ResponseSuccess(String path, byte[] sendData, byte[] resp) {
                    try {
                        // A null result from WireUtils.parseMessage counts as a failure and is
                        // handled before res.ret is read.
                        SyncSnsDataResponse res = WireUtils.parseMessage(resp, SyncSnsDataResponse.class);
                        if (res == null) {
                            putErrorExtra(intent, "extra_errcode", 834);
                            return;
                        }
                        int resultCode = res.ret;
                        AZusLog.e(TAG, "syncSnsData-- returnCode = " + resultCode);
                        // Only the ECocoErrorcode_OK value counts as success; every other return
                        // code broadcasts 834.
                        if (resultCode == ECocoErrorcode.ECocoErrorcode_OK.getValue()) {
                            putErrorExtra(intent, "extra_errcode", 833);
                        } else {
                            putErrorExtra(intent, "extra_errcode", 834);
                        }
                    } catch (Exception e) {
                        AZusLog.e(TAG, "syncSnsData-- exception = " + e);
                        putErrorExtra(intent, "extra_errcode", 834);
                    }

                }
            });
        } catch (Exception e) {
            // Reached when building, serializing or sending throws right away. The failure is
            // still broadcast, so a listener waiting for the end action still gets a result.
            AZusLog.e(TAG, "syncSnsData--");
            AZusLog.e(TAG, e);
            putErrorExtra(intent, "extra_errcode", 834);
        }
    }

    /**
     * Passes the Intent, key and value to LocalBroadcastHelper.sendBroadcastWithExtra. The request
     * methods call it once per outcome to report 833 or 834, except for the success path of
     * refreshSnsData, which sends through LocalBroadcastManager directly.
     */
    private void putErrorExtra(final Intent intent, String key, int value) {
        LocalBroadcastHelper.sendBroadcastWithExtra(intent, key, value);
    }

    /**
     * Sends the given event ids to the server for acknowledgement. The ids are recorded locally
     * only after the server answers OK.
     */
    public void ackSnsEvt(final List<Long> ids) {

        final CurrentUser currentUser = LoginedUserManager.getCurrentUser();
        if (currentUser == null) {
            return;
        }

        final Intent intent = new Intent("action_ackSnsEvt_end");
        AckSnsEvtRequest.Builder builder = new AckSnsEvtRequest.Builder();
        builder.uid = currentUser.getUserId();
        builder.baseinfo(AppUtils.getBaseInfo());
        // The caller's list is put on the request unchanged; an empty list is still sent.
        builder.evtids = ids;

        try {
            AZusLog.e(TAG, "ackSnsEvt--UserId = " + currentUser.getUserId());
            SocketRpcClient.callSocketMethod("snsapp.ackSnsEvt", builder.build().toByteArray(), 10, new EmptyAsyncCallback() {
                @Override
                public void ResponseFail(int errorcode, String errstr, String servercode, byte[] data) {
                    putErrorExtra(intent, "extra_errcode", 834);
                    AZusLog.e(TAG, "ackSnsEvt-- errorcode: " + errorcode + "  errstr:" + errstr + " ResponseFail");
                }

                @Override
                public void ResponseSuccess(String path, byte[] sendData, byte[] resp) {
                    try {
                        AckSnsEvtResponse res = WireUtils.parseMessage(resp, AckSnsEvtResponse.class);
                        if (res == null) {
                            putErrorExtra(intent, "extra_errcode", 834);
                            return;
                        }
                        int resultCode = res.ret;
                        AZusLog.e(TAG, "ackSnsEvt-- returnCode = " + resultCode);
                        if (resultCode == ECocoErrorcode.ECocoErrorcode_OK.getValue()) {
                            // Saving happens only on an OK reply, so after any failure nothing is
                            // recorded for these ids.
                            SnsHelper.saveServerNotifyIds(ids);
                            putErrorExtra(intent, "extra_errcode", 833);
                        } else {
                            putErrorExtra(intent, "extra_errcode", 834);
                        }
                    } catch (Exception e) {
                        AZusLog.e(TAG, "ackSnsEvt-- exception = " + e);
                        putErrorExtra(intent, "extra_errcode", 834);
                    }

                }
            });
        } catch (Exception e) {
            AZusLog.e(TAG, "ackSnsEvt--");
            AZusLog.e(TAG, e);
            putErrorExtra(intent, "extra_errcode", 834);
        }
    }


    /**
     * Sends a new topic built from a draft. Unlike the instance methods it broadcasts nothing: the
     * caller's callback gets the socket result as is, and exceptions from building or sending
     * reach the caller. With no logged-in user it returns without ever calling the callback.
     */
    public static void postTopic(SnsDraftModel model, final EmptyAsyncCallback callback) throws Exception{

        final CurrentUser currentUser = LoginedUserManager.getCurrentUser();
        if (currentUser == null) {
            return;
        }

        PostTopicRequest.Builder builder = new PostTopicRequest.Builder();
        builder.baseinfo(AppUtils.getBaseInfo());
        builder.uid = currentUser.getUserId();
        // The draft's msgtime is sent as the client uuid; likeTopic and postTopicComment do the
        // same.
        builder.clientuuid = model.getMsgtime();
        builder.datatype = model.getDatatype();
        // The draft is cast to SnsTopicModel for encoding, so a draft that is not an SnsTopicModel
        // throws ClassCastException out of this method.
        builder.content = SnsHelper.encodeTopic((SnsTopicModel) model);
        builder.touids = model.getTouids();
        builder.shareto(model.getShareTo());

        // The callback goes to the socket layer as is, so it alone decides what happens on success
        // or failure; no local storage is touched here.
        SocketRpcClient.callSocketMethod("snsapp.postTopic", builder.build().toByteArray(), 10,
                callback);

    }

    /**
     * Deletes the draft's topic by its topic id. Only the id, the user and the base info are sent.
     * Like the other static senders, it leaves the outcome to the callback and returns silently
     * without a logged-in user.
     */
    public static void delTopic(SnsDraftModel model, final EmptyAsyncCallback callback) throws Exception{

        final CurrentUser currentUser = LoginedUserManager.getCurrentUser();
        if (currentUser == null) {
            return;
        }


        DelTopicRequest.Builder builder = new DelTopicRequest.Builder();
        builder.baseinfo(AppUtils.getBaseInfo());
        builder.uid = currentUser.getUserId();
        builder.topicid = model.getTopicid();

        SocketRpcClient.callSocketMethod("snsapp.delTopic", builder.build().toByteArray(), 10,
                callback);

    }

    /**
     * Likes the draft's topic. The topic id names the target, and the outcome goes only to the
     * given callback.
     */
    public static void likeTopic(SnsDraftModel model, final EmptyAsyncCallback callback) throws Exception{

        final CurrentUser currentUser = LoginedUserManager.getCurrentUser();
        if (currentUser == null) {
            return;
        }

        LikeTopicRequest.Builder builder = new LikeTopicRequest.Builder();
        builder.baseinfo(AppUtils.getBaseInfo());
        builder.uid = currentUser.getUserId();
        builder.topicid = model.getTopicid();
        builder.clientuuid = model.getMsgtime();

        SocketRpcClient.callSocketMethod("snsapp.likeTopic", builder.build().toByteArray(), 10,
                callback);

    }

    /**
     * Posts a comment on the draft's topic. The content is encoded through the same SnsTopicModel
     * cast as postTopic, so the same type requirement holds.
     */
    public static void postTopicComment(SnsDraftModel model, final EmptyAsyncCallback callback) throws Exception{

        final CurrentUser currentUser = LoginedUserManager.getCurrentUser();
        if (currentUser == null) {
            return;
        }

        PostTopicCommentRequest.Builder builder = new PostTopicCommentRequest.Builder();
        builder.baseinfo(AppUtils.getBaseInfo());
        builder.uid = currentUser.getUserId();
        builder.topicid = model.getTopicid();
        builder.datatype = model.getDatatype();
        builder.content = SnsHelper.encodeTopic((SnsTopicModel) model);
        builder.replytouid = model.getReplyto();
        builder.clientuuid = model.getMsgtime();

        SocketRpcClient.callSocketMethod("snsapp.postTopicComment", builder.build().toByteArray(), 10,
                callback);

    }

    /**
     * Deletes one comment, named by both the topic id and the comment id from the draft.
     * Exceptions reach the caller, as with the other static senders.
     */
    public static void delTopicComment(SnsDraftModel model, final EmptyAsyncCallback callback) throws Exception{

        final CurrentUser currentUser = LoginedUserManager.getCurrentUser();
        if (currentUser == null) {
            return;
        }

        DelTopicCommentRequest.Builder builder = new DelTopicCommentRequest.Builder();
        builder.baseinfo(AppUtils.getBaseInfo());
        builder.uid = currentUser.getUserId();
        builder.topicid = model.getTopicid();
        builder.commentid = model.getCommentid();

        SocketRpcClient.callSocketMethod("snsapp.delTopicComment", builder.build().toByteArray(), 10,
                callback);

    }

    /**
     * Fetches one topic and stores it through SnsHelper. On that path the 833 broadcast is sent
     * only after SnsHelper.saveTopics calls onComplete.
     */
    public void getTopicDetail(final long topicid) {

        final CurrentUser currentUser = LoginedUserManager.getCurrentUser();
        if (currentUser == null) {
            return;
        }

        final Intent intent = new Intent("action_getTopicDetail_end");
        GetTopicDetailRequest.Builder builder = new GetTopicDetailRequest.Builder();
        builder.uid = currentUser.getUserId();
        builder.baseinfo(AppUtils.getBaseInfo());
        builder.topicid = topicid;

        try {
            AZusLog.e(TAG, "getTopicDetail--UserId = " + currentUser.getUserId());
            SocketRpcClient.callSocketMethod("snsapp.getTopicDetail", builder.build().toByteArray(), 10, new EmptyAsyncCallback() {
                @Override
                public void ResponseFail(int errorcode, String errstr, String servercode, byte[] data) {
                    putErrorExtra(intent, "extra_errcode", 834);
                    AZusLog.e(TAG, "getTopicDetail-- errorcode: " + errorcode + "  errstr:" + errstr + " ResponseFail");
                }

                @Override
                public void ResponseSuccess(String path, byte[] sendData, byte[] resp) {
                    try {
                        GetTopicDetailResponse res = WireUtils.parseMessage(resp, GetTopicDetailResponse.class);
                        if (res == null) {
                            putErrorExtra(intent, "extra_errcode", 834);
                            return;
                        }
                        int resultCode = res.ret;
                        AZusLog.e(TAG, "getTopicDetail-- returnCode = " + resultCode);
                        // The topic id is added before the return code is checked, so a non-OK
                        // reply's 834 also carries it. Earlier failures, such as ResponseFail, a
                        // null reply or an exception while sending, broadcast without it.
                        intent.putExtra("extra_topicid", topicid);
                        if (resultCode == ECocoErrorcode.ECocoErrorcode_OK.getValue()) {
                            List<SnsTopicPB> pbs = new ArrayList<SnsTopicPB>();
                            pbs.add(res.topic);
                            // The single returned topic is wrapped in a one-element list to fit
                            // SnsHelper.toTopicModels.
                            List<SnsTopicModel> list = SnsHelper.toTopicModels(pbs, 3, true);
                            // When the conversion gives null or an empty list, no save is tried
                            // and success is broadcast at once. Otherwise 833 waits for saveTopics
                            // to call onComplete.
                            if (list != null && list.isEmpty() != true) {
                                SnsHelper.saveTopics(list, new SnsDao.SyncDone() {
                                    @Override
                                    public void onComplete() {
                                        intent.putExtra("extra_topicid", topicid);
                                        putErrorExtra(intent, "extra_errcode", 833);
                                    }
                                });
                            } else {
                                intent.putExtra("extra_topicid", topicid);
                                putErrorExtra(intent, "extra_errcode", 833);
                            }

                        } else {
                            putErrorExtra(intent, "extra_errcode", 834);
                        }
                    } catch (Exception e) {
                        AZusLog.e(TAG, "getTopicDetail-- exception = " + e);
                        putErrorExtra(intent, "extra_errcode", 834);
                    }

                }
            });
        } catch (Exception e) {
            AZusLog.e(TAG, "getTopicDetail--");
            AZusLog.e(TAG, e);
            putErrorExtra(intent, "extra_errcode", 834);
        }
    }


    /**
     * Requests the next page of feed data, passing lastPageMaxTopicId to the server. The page is
     * stored through SnsHelper, and the reply's has-more flag is reported with the success
     * broadcast.
     */
    public void getUserNextPageSnsData(long lastPageMaxTopicId) {

        final CurrentUser currentUser = LoginedUserManager.getCurrentUser();
        if (currentUser == null) {
            return;
        }

        final Intent intent = new Intent("action_getUserNextPageSnsData_end");
        GetNextPageSnsDataRequest.Builder builder = new GetNextPageSnsDataRequest.Builder();
        builder.baseinfo(AppUtils.getBaseInfo());
        builder.uid = currentUser.getUserId();
        builder.lastpagemaxtopicid = lastPageMaxTopicId;


        try {
            AZusLog.e(TAG, "getUserNextPageSnsData--UserId = " + currentUser.getUserId() + "lastpagemaxtopicid == " + lastPageMaxTopicId);
            SocketRpcClient.callSocketMethod("snsapp.getUserNextPageSnsData", builder.build().toByteArray(), 10, new EmptyAsyncCallback() {
                @Override
                public void ResponseFail(int errorcode, String errstr, String servercode, byte[] data) {
                    putErrorExtra(intent, "extra_errcode", 834);
                    AZusLog.e(TAG, "getUserNextPageSnsData-- errorcode: " + errorcode + "  errstr:" + errstr + " ResponseFail");
                }

                @Override
                public void ResponseSuccess(String path, byte[] sendData, byte[] resp) {
                    try {
                        final GetNextPageSnsDataResponse res = WireUtils.parseMessage(resp, GetNextPageSnsDataResponse.class);
                        if (res == null) {
                            putErrorExtra(intent, "extra_errcode", 834);
                            return;
                        }
                        int resultCode = res.ret;
                        AZusLog.e(TAG, "getUserNextPageSnsData-- returnCode = " + resultCode);
                        if (resultCode == ECocoErrorcode.ECocoErrorcode_OK.getValue()) {
                            // The success broadcast is sent from onComplete, so listeners hear 833
                            // only after SnsHelper.loadNextPageInBackground has handled the reply.
                            SnsHelper.loadNextPageInBackground(res, new SnsDao.SyncDone() {
                                @Override
                                public void onComplete() {
                                    AZusLog.e(TAG,"getUserNextPageSnsData-- save ok notify ui = ");
                                    // A missing hasmore is read as true: null gives true,
                                    // Boolean.FALSE gives false. getUserRecentSnsData uses the
                                    // opposite default, and failure broadcasts here carry no
                                    // KEY_HASMORE at all.
                                    intent.putExtra("KEY_HASMORE",res.hasmore == null ? true :res.hasmore.booleanValue());
                                    putErrorExtra(intent, "extra_errcode", 833);
                                }
                            });
                        } else {
                            putErrorExtra(intent, "extra_errcode", 834);
                        }
                    } catch (Exception e) {
                        AZusLog.e(TAG, "getUserNextPageSnsData-- exception = " + e);
                        putErrorExtra(intent, "extra_errcode", 834);
                    }

                }
            });
        } catch (Exception e) {
            AZusLog.e(TAG, "getUserNextPageSnsData--");
            AZusLog.e(TAG, e);
            putErrorExtra(intent, "extra_errcode", 834);
        }
    }


    /**
     * Sends the given topic id data, converted by SnsHelper.toTopicIdPbs, along with the isManual
     * flag. Success is broadcast only once SnsHelper.refreshInBackground has handled the reply.
     */
    public void refreshSnsData(List<SnsTopicIdData> topicIds, boolean isManual) {

        final CurrentUser currentUser = LoginedUserManager.getCurrentUser();
        if (currentUser == null) {
            return;
        }

        final Intent intent = new Intent("action_refreshSnsData_end");
        RefreshSnsDataRequest.Builder builder = new RefreshSnsDataRequest.Builder();
        builder.uid = currentUser.getUserId();
        builder.baseinfo(AppUtils.getBaseInfo());
        builder.iddata = SnsHelper.toTopicIdPbs(topicIds);
        builder.ismanual = isManual;


        try {
            AZusLog.e(TAG, "refreshSnsData-- UserId = " + currentUser.getUserId() + " size == " + topicIds.size());
            SocketRpcClient.callSocketMethod("snsapp.refreshSnsData", builder.build().toByteArray(), 10, new EmptyAsyncCallback() {
                @Override
                public void ResponseFail(int errorcode, String errstr, String servercode, byte[] data) {
                    putErrorExtra(intent, "extra_errcode", 834);
                    AZusLog.e(TAG, "refreshSnsData-- errorcode: " + errorcode + "  errstr:" + errstr + " ResponseFail");
                }

                @Override
                public void ResponseSuccess(String path, byte[] sendData, byte[] resp) {
                    try {
                        final RefreshSnsDataResponse res = WireUtils.parseMessage(resp, RefreshSnsDataResponse.class);
                        if (res == null) {
                            putErrorExtra(intent, "extra_errcode", 834);
                            return;
                        }
                        int resultCode = res.ret;
                        AZusLog.e(TAG, "refreshSnsData-- returnCode = " + resultCode);
                        if (resultCode == ECocoErrorcode.ECocoErrorcode_OK.getValue()) {
                            SnsHelper.refreshInBackground(res, new SnsDao.SyncDone() {
                                @Override
                                public void onComplete() {
                                    AZusLog.e(TAG, "refreshSnsData-- save ok notify ui = ");
                                    // This success path sets the extra itself and sends through
                                    // LocalBroadcastManager with the application context instead
                                    // of putErrorExtra. Every failure path here still goes through
                                    // putErrorExtra.
                                    intent.putExtra("extra_errcode", 833);
                                    LocalBroadcastManager.getInstance(ApplicationHelper.getContext()).sendBroadcast(intent);
                                }
                            });
                        } else {
                            putErrorExtra(intent, "extra_errcode", 834);
                        }
                    } catch (Exception e) {
                        AZusLog.e(TAG, "refreshSnsData-- exception = " + e);
                        putErrorExtra(intent, "extra_errcode", 834);
                    }

                }
            });
        } catch (Exception e) {
            AZusLog.e(TAG, "refreshSnsData--");
            AZusLog.e(TAG, e);
            putErrorExtra(intent, "extra_errcode", 834);
        }
    }





    /**
     * Fetches a page of recent posts of the user uid, passing lastpageId to the server. When the
     * target is not the logged-in user, it also updates that user's cached stranger flag and the
     * stored stranger limit.
     */
    public void getUserRecentSnsData(long lastpageId, long uid) {
        final CurrentUser currentUser = LoginedUserManager.getCurrentUser();
        if (currentUser == null) {
            return;
        }

        final Intent intent = new Intent("action_getUserRecentSnsData_end");
        GetUserRecentSnsRequest.Builder builder = new GetUserRecentSnsRequest.Builder();
        builder.uid = currentUser.getUserId();
        builder.baseinfo(AppUtils.getBaseInfo());
        builder.lastpagextopicid = lastpageId;
        builder.targetuid = uid;
        try {
            AZusLog.e(TAG, "getUserRecentSnsData--UserId = " + currentUser.getUserId() + ", targetuid = " + uid + ", lastpageId = " + lastpageId);
            SocketRpcClient.callSocketMethod("snsapp.getUserRecentSnsData", builder.build().toByteArray(), 10, new EmptyAsyncCallback() {
                @Override
                public void ResponseFail(int errorcode, String errstr, String servercode, byte[] data) {
                    putErrorExtra(intent, "extra_errcode", 834);
                    AZusLog.e(TAG, "getUserRecentSnsData-- errorcode: " + errorcode + "  errstr:" + errstr + " ResponseFail");
                }

                @Override
                public void ResponseSuccess(String path, byte[] sendData, byte[] resp) {
                    try {
                        final GetUserRecentSnsResponse res = WireUtils.parseMessage(resp, GetUserRecentSnsResponse.class);
                        if (res == null) {
                            putErrorExtra(intent, "extra_errcode", 834);
                            return;
                        }
                        int resultCode = res.ret;
                        AZusLog.e(TAG, "getUserRecentSnsData-- returnCode = " + resultCode);
                        if (resultCode == ECocoErrorcode.ECocoErrorcode_OK.getValue()) {
                            // The logged-in user is read again when the reply arrives and shadows
                            // the one read before the call. A logout or account change in between
                            // therefore affects the check below.
                            CurrentUser currentUser = LoginedUserManager.getCurrentUser();
                            // Stranger data is written for any target other than the current user,
                            // and also when nobody is logged in when the reply arrives. For one's
                            // own uid nothing is changed.
                            if(currentUser == null || currentUser.getUserId() != uid) {
                                UserModel model = UserDataManager.getUser(uid);
                                // A missing isstranger is stored as false and a missing
                                // strangerlimit as 0 through saveCount. Any exception from the
                                // user cache is caught below and broadcast as 834.
                                model.setStranger(res.isstranger == null ? false : res.isstranger.booleanValue());
                                UserDataManager.saveUser(model);
                                UserDataManager.saveCount(res.strangerlimit == null ? 0 : res.strangerlimit.intValue());
                                AZusLog.e(TAG, "getUserRecentSnsData-- res.isstranger = " + res.isstranger);
                                AZusLog.e(TAG, "getUserRecentSnsData-- res.strangerlimit = " + res.strangerlimit);
                            }
                            // The has-more flag is set before saving, and a missing hasmore means
                            // false here: null gives false, Boolean.TRUE gives true.
                            intent.putExtra("extra_intent_has_more",res.hasmore !=null? res.hasmore.booleanValue():false);
                            // lastpageId, uid and the whole reply go to
                            // SnsHelper.saveUserRecentSns; 833 is broadcast only from its
                            // onComplete.
                            SnsHelper.saveUserRecentSns(lastpageId, uid, res, new SnsDao.SyncDone() {
                                @Override
                                public void onComplete() {
                                    AZusLog.e(TAG, "getUserRecentSnsData--dealGetUserRecentSnsResponse onFinished = ");
                                    putErrorExtra(intent, "extra_errcode", 833);
                                }
                            });
                        } else {
                            putErrorExtra(intent, "extra_errcode", 834);
                        }
                    } catch (Exception e) {
                        AZusLog.e(TAG, "getUserRecentSnsData-- exception = " + e);
                        putErrorExtra(intent, "extra_errcode", 834);
                    }

                }
            });
        } catch (Exception e) {
            AZusLog.e(TAG, "getUserRecentSnsData--");
            AZusLog.e(TAG, e);
            putErrorExtra(intent, "extra_errcode", 834);
        }
    }




    /**
     * Sets the user's cover URL on the server and, once the server accepts it, on the stored
     * current user. The request carries only the uid and the URL, with no base info.
     */
    public void modifyUserCover(final String url) {
        final CurrentUser currentUser = LoginedUserManager.getCurrentUser();
        if (currentUser == null) {
            return;
        }

        final Intent intent = new Intent("action_modifyUserCover_end");
        ModifyCoverRequest.Builder builder = new ModifyCoverRequest.Builder();
        builder.uid = currentUser.getUserId();
        builder.coverurl = url;

        try {
            AZusLog.e(TAG," modifyUserCover UserId = " + currentUser.getUserId() );
            SocketRpcClient.callSocketMethod("snsapp.modifyUserCover", builder.build().toByteArray(), 10, new EmptyAsyncCallback() {
                @Override
                public void ResponseFail(int errorcode, String errstr, String servercode, byte[] data) {
                    putErrorExtra(intent, "extra_errcode", 834);
                    AZusLog.e(TAG," modifyUserCover  ResponseFail" );
                }

                @Override
                public void ResponseSuccess(String path, byte[] sendData, byte[] resp) {
                    try {
                        final ModifyCoverResponse res = WireUtils.parseMessage(resp, ModifyCoverResponse.class);
                        if (res == null) {
                            putErrorExtra(intent, "extra_errcode", 834);
                            return;
                        }
                        int resultCode = res.ret;
                        AZusLog.e(TAG," modifyUserCover  returnCode = " + resultCode );
                        // Success is tested against 0 here rather than against ECocoErrorcode_OK;
                        // only that value updates the local user.
                        if(resultCode == 0){
                            // Changes the CurrentUser object read before the call and stores it
                            // back through LoginedUserManager.setCurrentUser, so no further fetch
                            // is needed to see the new cover.
                            currentUser.setSnsCoverUrl(url);
                            LoginedUserManager.setCurrentUser(currentUser);
                            putErrorExtra(intent, "extra_errcode", 833);
                        }
                        else
                            putErrorExtra(intent, "extra_errcode", 834);
                    }catch (Exception e) {
                        AZusLog.e(TAG," modifyUserCover  exception = " + e);
                        putErrorExtra(intent, "extra_errcode", 834);
                    }

                }
            });
        } catch (Exception e) {
            AZusLog.e(TAG," modifyUserCover  exception = " + e);
            putErrorExtra(intent, "extra_errcode", 834);
        }
    }






    /**
     * Fetches a user's cover URL and post count. They are written to the logged-in user when uid
     * is that user, and to the cached UserModel of uid otherwise.
     */
    public void getUserCover(final long uid) {
        final CurrentUser currentUser = LoginedUserManager.getCurrentUser();
        if (currentUser == null) {
            return;
        }

        final Intent intent = new Intent("action_getUserCover_end");
        GetCoverRequest.Builder builder = new GetCoverRequest.Builder();
        builder.uid = currentUser.getUserId();
        builder.baseinfo(AppUtils.getBaseInfo());
        builder.targetuid = uid;
        // Whether the reply belongs to the logged-in user is decided from the ids at call time,
        // before the request is sent.
        final boolean ismineResponse = currentUser.getUserId() == uid;

        try {
            AZusLog.e(TAG," getUserCover UserId = " + currentUser.getUserId() );
            SocketRpcClient.callSocketMethod("snsapp.getUserCover", builder.build().toByteArray(), 10, new EmptyAsyncCallback() {
                @Override
                public void ResponseFail(int errorcode, String errstr, String servercode, byte[] data) {
                    putErrorExtra(intent, "extra_errcode", 834);
                    AZusLog.e(TAG," getUserCover  ResponseFail" );
                }

                @Override
                public void ResponseSuccess(String path, byte[] sendData, byte[] resp) {
                    try {
                        final GetCoverResponse res = WireUtils.parseMessage(resp, GetCoverResponse.class);
                        if (res == null) {
                            putErrorExtra(intent, "extra_errcode", 834);
                            return;
                        }
                        int resultCode = res.ret;
                        AZusLog.e(TAG," getUserCover  returnCode = " + resultCode );
                        if(resultCode == 0){

                            // For one's own uid both values are overwritten every time, a missing
                            // post count is stored as 0, and the user is written back through
                            // setCurrentUser.
                            if(ismineResponse){
                                currentUser.setSnsCoverUrl(res.coverurl);
                                currentUser.setSnsPostCount(res.posttopiccount == null ? 0 : res.posttopiccount.intValue());
                                LoginedUserManager.setCurrentUser(currentUser);
                            }else {
                                    UserModel model = UserDataManager.getUser(uid);
                                    boolean isSave = false;
                                    // For other users the model is saved at most once, and only if
                                    // something changed. Example: with a cached cover "a" and
                                    // count 5, a reply of "a" and 7 changes only the count and
                                    // triggers one save, while "a" and 5 saves nothing.
                                    if(!AppUtils.isEqual(res.coverurl,model.getSnsCoverUrl())){
                                        isSave = true;
                                        model.setSnsCoverUrl(res.coverurl);
                                    }
                                    // A missing post count leaves the cached count as it is,
                                    // instead of resetting it to 0 as the own-user branch does.
                                    if(res.posttopiccount != null && res.posttopiccount.intValue() != model.getSnsPostCount()){
                                        isSave = true;
                                        model.setSnsPostCount(res.posttopiccount);
                                    }
                                    if(isSave)
                                        UserDataManager.saveUser(model);
                                }
                            putErrorExtra(intent, "extra_errcode", 833);
                        }else{
                            putErrorExtra(intent, "extra_errcode", 834);
                        }
                    }catch (Exception e) {
                        AZusLog.e(TAG," getUserCover  exception = " + e);
                        putErrorExtra(intent, "extra_errcode", 834);
                    }

                }
            });
        } catch (Exception e) {
            AZusLog.e(TAG," getUserCover  exception = " + e);
            putErrorExtra(intent, "extra_errcode", 834);
        }
    }

    /**
     * Fetches a user's feed profile and updates either the current user or the cached UserModel.
     * It then hands the reply to SnsHelper and broadcasts success together with the uid.
     */
    public void getUserSnsProfile(final long uid) {
        final CurrentUser currentUser = LoginedUserManager.getCurrentUser();
        if (currentUser == null) {
            return;
        }

        final Intent intent = new Intent("action_getUserSnsProfileImg_end");
        GetUserSnsProfileRequest.Builder builder = new GetUserSnsProfileRequest.Builder();
        builder.uid = currentUser.getUserId();
        builder.baseinfo(AppUtils.getBaseInfo());
        builder.targetuid = uid;
        // targetuid is a boxed field on the builder, so its long value is read back for the
        // comparison. It was just set from uid, so this is the same as comparing with uid.
        final boolean ismine = currentUser.getUserId() == builder.targetuid.longValue();

        try {
            AZusLog.e(TAG," getUserSnsProfile UserId = " + currentUser.getUserId() );
            SocketRpcClient.callSocketMethod("snsapp.getUserSnsProfile", builder.build().toByteArray(), 10, new EmptyAsyncCallback() {
                @Override
                public void ResponseFail(int errorcode, String errstr, String servercode, byte[] data) {
                    putErrorExtra(intent, "extra_errcode", 834);
                    AZusLog.e(TAG," getUserSnsProfile  ResponseFail" );
                }

                @Override
                public void ResponseSuccess(String path, byte[] sendData, byte[] resp) {
                    try {
                        final GetUserSnsProfileResponse res = WireUtils.parseMessage(resp, GetUserSnsProfileResponse.class);
                        if (res == null) {
                            putErrorExtra(intent, "extra_errcode", 834);
                            return;
                        }
                        int resultCode = res.ret;
                        AZusLog.e(TAG," getUserSnsProfile  returnCode = " + resultCode );
                        if(resultCode == 0){

                                // For one's own uid only the image URLs, the has-posted flag
                                // (false when missing) and the cover URL are updated; account data
                                // and stranger fields in the reply go unused.
                                if(ismine){
                                    currentUser.setSnsProfileImgUrls(res.urls);
                                    currentUser.setSnsUsed(res.hasPostTopic != null ? res.hasPostTopic.booleanValue() : false);
                                    currentUser.setSnsCoverUrl(res.coverurl);
                                    LoginedUserManager.setCurrentUser(currentUser);
                                }else {
                                    BabaAccountPB model = res.profile;
                                    // Without an account profile in the reply the cached user is
                                    // left as it is, but the reply still goes to
                                    // saveUserSnsProfile and success is still broadcast.
                                    if(model != null) {
                                        // A fresh UserModel is built from the account data and
                                        // filled from the reply before one save; a missing
                                        // isstranger or hasPostTopic becomes false.
                                        UserModel userModel = UserDataManager.fromBabaAccount(model);
                                        userModel.setSnsProfileImgUrls(res.urls);
                                        userModel.setStranger(res.isstranger != null ? res.isstranger.booleanValue() : false);
                                        userModel.setSnsUsed(res.hasPostTopic != null ? res.hasPostTopic.booleanValue() : false);
                                        userModel.setSnsCoverUrl(res.coverurl);
                                        UserDataManager.saveUser(userModel);
                                        // The stranger limit is saved only when present, unlike
                                        // getUserRecentSnsData, which stores 0 when it is missing.
                                        if (res.strangerlimit != null)
                                            UserDataManager.saveCount(res.strangerlimit.intValue());
                                        AZusLog.e(TAG, "mCocoAccountPB " + userModel.toString());
                                    }
                                }
                                // Runs for own and other users alike, with 0L as its first
                                // argument. It is called without a completion callback, and the
                                // broadcast follows as soon as it returns.
                                SnsHelper.saveUserSnsProfile(0L, uid, res);
                                // The target uid goes out in the success Intent under
                                // "cocoIdIndex"; failure broadcasts do not carry it.
                                intent.putExtra("cocoIdIndex", uid);
                                putErrorExtra(intent, "extra_errcode", 833);
                        }else{
                            putErrorExtra(intent, "extra_errcode", 834);
                        }
                    }catch (Exception e) {
                        AZusLog.e(TAG," getUserSnsProfile  exception = " + e);
                        putErrorExtra(intent, "extra_errcode", 834);
                    }

                }
            });
        }catch (Exception e) {
            AZusLog.e(TAG," getUserSnsProfile  exception = " + e);
            putErrorExtra(intent, "extra_errcode", 834);
        }

    }



}
