/*
 * Sends group-chat and group-voice RPCs to the server through SocketRpcProxy and applies each
 * reply to local storage, the UI and the group call manager. Every request method first reads the
 * logged-in user and does nothing when there is none. It then builds a protobuf request and sends
 * it under a "grpproxy." method name, in most cases with an anonymous callback. Callbacks parse
 * the reply bytes with Wire and update stores through GroupHelper, SessionHelper and related
 * helpers. They report through a local broadcast whose action names the operation: ERRCODE is 193
 * on the success paths, and 194 or the server's own code otherwise. The voice-call methods are
 * static and drive GroupCallManager directly, and syncGetGroupVoipState is the only one that
 * blocks until its answer arrives.
 */
package com.braranor.cocovoice.bizlogicservice.impl;

import android.content.Intent;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.obrilia.android.core.ApplicationHelper;
import com.obrilia.android.util.AZusLog;
import com.braranor.baba.BabaAppRuntime;
import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.baba.activity.groupcall.GroupCallSession;
import com.braranor.baba.activity.groupcall.GroupCallManager;
import com.braranor.baba.activity.groupcall.model.GroupCallState;
import com.braranor.cocovoice.activity.chat.util.ChatMessageHelper;
import com.braranor.cocovoice.activity.helper.GroupHelper;
import com.braranor.cocovoice.activity.helper.SessionHelper;
import com.braranor.cocovoice.activity.helper.SettingHelper;
import com.braranor.cocovoice.activity.helper.SilentHelper;
import com.braranor.cocovoice.bizlogicservice.CocoBizServiceMgr;
import com.braranor.cocovoice.bizlogicservice.GroupRPCRequestService;
import com.braranor.cocovoice.bizlogicservice.impl.socket.CocoServerNotifyImplBase;
import com.braranor.cocovoice.bizlogicservice.impl.socket.CocoSocketAsyncCallbackBase;
import com.braranor.cocovoice.bizlogicservice.impl.socket.SessionUtil;
import com.braranor.cocovoice.bizlogicservice.impl.socket.SocketRpcProxy;
import com.braranor.cocovoice.dao.LoginedUserMgr;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.dao.model.GroupModel;
import com.braranor.cocovoice.dao.model.SessionModel;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;
import com.braranor.cocovoice.notification.NotificationBuilder;
import com.braranor.cocovoice.utils.CocoLocalBroadcastUtil;
import com.braranor.cocovoice.utils.HelperFunc;
import com.braranor.cocovoice.utils.ImageManager;
import com.selvevik.errorcode.proto.ECocoErrorcode;
import com.selvevik.javaserver.groupchat.proto.AddGroupUserByShareLinkRequest;
import com.selvevik.javaserver.groupchat.proto.AddGroupUserByShareLinkResponse;
import com.selvevik.javaserver.groupchat.proto.AddGroupUserRequest;
import com.selvevik.javaserver.groupchat.proto.AddGroupUserResponse;
import com.selvevik.javaserver.groupchat.proto.CreateGroupRequest;
import com.selvevik.javaserver.groupchat.proto.CreateGroupResponse;
import com.selvevik.javaserver.groupchat.proto.GetGroupInfoRequest;
import com.selvevik.javaserver.groupchat.proto.GetGroupInfoResponse;
import com.selvevik.javaserver.groupchat.proto.GetGroupShareLinkRequest;
import com.selvevik.javaserver.groupchat.proto.GetGroupShareLinkResponse;
import com.selvevik.javaserver.groupchat.proto.GetGroupVoipStateRequest;
import com.selvevik.javaserver.groupchat.proto.GetGroupVoipStateResponse;
import com.selvevik.javaserver.groupchat.proto.GroupInfoPB;
import com.selvevik.javaserver.groupchat.proto.GroupRenameRequest;
import com.selvevik.javaserver.groupchat.proto.GroupRenameResponse;
import com.selvevik.javaserver.groupchat.proto.GroupVoipAcceptRequest;
import com.selvevik.javaserver.groupchat.proto.GroupVoipAcceptResponse;
import com.selvevik.javaserver.groupchat.proto.GroupVoipHealthRequest;
import com.selvevik.javaserver.groupchat.proto.GroupVoipInviteMemberRequest;
import com.selvevik.javaserver.groupchat.proto.GroupVoipInviteMemberResponse;
import com.selvevik.javaserver.groupchat.proto.GroupVoipInviteNewRequest;
import com.selvevik.javaserver.groupchat.proto.GroupVoipInviteNewResponse;
import com.selvevik.javaserver.groupchat.proto.GroupVoipInviteRequest;
import com.selvevik.javaserver.groupchat.proto.GroupVoipInviteResponse;
import com.selvevik.javaserver.groupchat.proto.GroupVoipJoinRequest;
import com.selvevik.javaserver.groupchat.proto.GroupVoipJoinResponse;
import com.selvevik.javaserver.groupchat.proto.GroupVoipLeaveRequest;
import com.selvevik.javaserver.groupchat.proto.GroupVoipLeaveResponse;
import com.selvevik.javaserver.groupchat.proto.GroupVoipRejectRequest;
import com.selvevik.javaserver.groupchat.proto.GroupVoipRejectResponse;
import com.selvevik.javaserver.groupchat.proto.GroupVoipVideoStateReportRequest;
import com.selvevik.javaserver.groupchat.proto.GroupVoipVideoStateReportResponse;
import com.selvevik.javaserver.groupchat.proto.MarkSilentRequest;
import com.selvevik.javaserver.groupchat.proto.MarkSilentResponse;
import com.selvevik.javaserver.groupchat.proto.QueryGroupShareLinkRequest;
import com.selvevik.javaserver.groupchat.proto.QueryGroupShareLinkResponse;
import com.selvevik.javaserver.groupchat.proto.RemoveUserRequest;
import com.selvevik.javaserver.groupchat.proto.RemoveUserResponse;
import com.selvevik.javaserver.groupchat.proto.RevokeGroupShareLinkRequest;
import com.selvevik.javaserver.groupchat.proto.RevokeGroupShareLinkResponse;
import com.selvevik.javaserver.groupchat.proto.SetManagerRequest;
import com.selvevik.javaserver.groupchat.proto.SetManagerResponse;
import com.selvevik.javaserver.groupchat.proto.UpdateGroupAvatarRequest;
import com.selvevik.javaserver.groupchat.proto.UpdateGroupAvatarResponse;
import com.squareup.wire.Wire;

import java.io.IOException;
import java.io.Serializable;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The instance methods implement GroupRPCRequestService and are reached through getInstance(),
 * while the group-voice methods are static and need no instance. No field holds per-request state.
 * Each call keeps its Intent, ids and lists in final locals that its callback captures, so
 * overlapping requests of the same kind each broadcast their own Intent.
 */
public class GroupRPCRequestServiceImpl implements GroupRPCRequestService {
    /**
     * Filled by getInstance() on first use; nothing else in this class assigns it.
     */
    private static GroupRPCRequestServiceImpl instance;
    public static int timeout = 10;

    /**
     * Creates the object on the first call and returns that same object on every later call.
     */
    public static GroupRPCRequestServiceImpl getInstance() {

        if (instance != null) {
            return instance;
        }

        instance = new GroupRPCRequestServiceImpl();

        return instance;

    }

    /**
     * Fetches the full record for group gid, stores it, and reports on action_getgroupinfo_end.
     * The broadcast carries no group data, only a code and ERRCODE, so receivers must reload the
     * group from storage.
     */
    @Override
    public void getGroupInfo(final long gid) {
        final CurrentUser loginedUser = LoginedUserMgr.getCurrentLoginedUser();

        if (loginedUser != null) {

            // One Intent is shared by both callbacks and by the catch block below. Whichever path
            // runs adds its extras and sends it; nothing sends it twice within one path.
            final Intent intent = new Intent("action_getgroupinfo_end");
            GetGroupInfoRequest.Builder builder = new GetGroupInfoRequest.Builder();

            builder.uid(loginedUser.getUserId());
            builder.gid(gid);
            builder.baseinfo(HelperFunc.getMobRequestBase());

            try {

                AZusLog.d("GroupRPCRequestServiceImpl", " getGroupinfo  loginedUser.getUserId()==" + loginedUser.getUserId()
                        + "  gid==" + gid);
                // The request bytes are built inside the try, so a failure while serialising is
                // reported like a send failure. ResponseSuccess receives the raw reply bytes, and
                // ResponseFail receives the proxy's error code instead.
                SocketRpcProxy.asyncSendRequest("grpproxy.getGroupInfo", builder.build().toByteArray(), 10,
                        new CocoSocketAsyncCallbackBase() {

                    @Override
                    public void ResponseSuccess(String methodName,
                            byte[] reqParam, byte[] rspParam) {

                        GetGroupInfoResponse rsp = null;

                        try {

                            // A parse failure is reported with code 2 and ERRCODE 194, the same
                            // pair as a null reply. The early return keeps the code below from
                            // touching rsp.
                            rsp = new Wire().parseFrom(rspParam, GetGroupInfoResponse.class);

                        } catch (IOException e) {
                            AZusLog.e("GroupRPCRequestServiceImpl", "IOException = " + e);
                            intent.putExtra("code", 2);
                            CocoLocalBroadcastUtil.sendLocalBroadcast(intent, "ERRCODE", 194);
                            return;
                        }

                        if (rsp == null) {
                            intent.putExtra("code", 2);
                            CocoLocalBroadcastUtil.sendLocalBroadcast(intent, "ERRCODE", 194);
                        } else {
                            // Only ret 0 takes the success branch. Any other value is copied both
                            // into the code extra and into ERRCODE, so receivers see the server's
                            // own number.
                            int returnCode = rsp.ret;

                            AZusLog.d("GroupRPCRequestServiceImpl", "returnCode===" + returnCode);
                            if (returnCode == 0) {
                                // A zero ret without groupFullInfo is still reported as a failure,
                                // with code 2 and ERRCODE 194.
                                if (rsp.groupFullInfo != null) {
                                    // The group is written before the session flag is touched and
                                    // before the success broadcast is issued.
                                    GroupHelper.saveGroupFullInfoPB(rsp.groupFullInfo);

                                    // 修改 Session 状态
                                    SessionModel sessionModel = SessionHelper.getSessionModel(1, gid + "");
                                    // The session is saved only when its flag was set, so a
                                    // session that is already false causes no write.
                                    if (sessionModel != null && sessionModel.isSessionStatus()) {
                                        sessionModel.setSessionStatus(false);
                                        SessionHelper.saveSession(sessionModel);
                                        AZusLog.d("GroupRPCRequestServiceImpl", "修改session的状态，并刷新");
                                    }

                                    // The success broadcast has no code extra, so receivers must
                                    // rely on ERRCODE 193 alone.
                                    CocoLocalBroadcastUtil.sendLocalBroadcast(intent, "ERRCODE", 193);
                                } else {
                                    intent.putExtra("code", 2);
                                    CocoLocalBroadcastUtil.sendLocalBroadcast(intent, "ERRCODE", 194);
                                }

                            } else {
                                // Losing permission also drops the group from favourites. The
                                // server code is then broadcast like any other failure.
                                if (returnCode == ECocoErrorcode.ECocoErrorcode_GROUPCHAT_WITHOUT_PERMISSION.getValue()) {
                                    // 从收藏中移除该群
                                    SettingHelper.deleteGroupFromFav(gid);
                                }

                                intent.putExtra("code", returnCode);
                                CocoLocalBroadcastUtil.sendLocalBroadcast(intent, "ERRCODE", returnCode); // fail
                            }
                        }
                    }

                    @Override
                    public void ResponseFail(int errorcode,
                            String errstr, String methodName,
                            byte[] reqParam) {
                        // Transport failures put the proxy's errorcode into the code extra but
                        // send ERRCODE 194. Server failures, by contrast, use ret for both values.
                        AZusLog.d("GroupRPCRequestServiceImpl", "errorcode=======" + errorcode);
                        AZusLog.d("GroupRPCRequestServiceImpl", "fail----->");
                        intent.putExtra("code", errorcode);
                        CocoLocalBroadcastUtil.sendLocalBroadcast(intent, "ERRCODE", 194);
                    }
                },
                    true, false);

            } catch (Exception e) {
                // An exception while serialising or handing the request to the proxy becomes code
                // 2 with ERRCODE 194. No callback runs for that attempt.
                AZusLog.e("GroupRPCRequestServiceImpl", "exception = " + e);
                intent.putExtra("code", 2);
                CocoLocalBroadcastUtil.sendLocalBroadcast(intent, "ERRCODE", 194);
            }

        }
    }

    /**
     * Creates a group with the given members, name and avatar, and reports on
     * action_creategroup_end. On success the broadcast carries the new gid as cocoIdIndex.
     */
    @Override
    public void createGroup(final LinkedList<Long> friends, final String groupName, final String avatar) {
        final CurrentUser loginedUser = LoginedUserMgr.getCurrentLoginedUser();

        if (loginedUser != null) {

            for (Long confuId : friends) {
                AZusLog.d("GroupRPCRequestServiceImpl", "上传到服务器的顺序 uid =" + confuId);
            }

            // The same Intent collects the cocoIdIndex or blockList extras inside the callback
            // before it is broadcast.
            final Intent intent = new Intent("action_creategroup_end");
            CreateGroupRequest.Builder builder = new CreateGroupRequest.Builder();

            builder.uid(loginedUser.getUserId());
            // The members are sent in the order of the friends list, which the log loop above
            // prints one uid at a time.
            builder.friend(friends);
            builder.avatar(avatar);
            builder.name(groupName);
            builder.baseinfo(HelperFunc.getMobRequestBase());

            try {
                AZusLog.d("GroupRPCRequestServiceImpl", " createGroup loginedUser.getUserId()==" + loginedUser.getUserId()
                        + "  friends.size()==" + friends.size() + "avatar == " + avatar + "groupname == " + groupName);
                SocketRpcProxy.asyncSendRequest("grpproxy.createGroup",
                        builder.build().toByteArray(), 10,
                        new CocoSocketAsyncCallbackBase() {
                    @Override
                    public void ResponseSuccess(String methodName,
                            byte[] reqParam, byte[] rspParam) {

                        CreateGroupResponse rsp = null;

                        try {
                            rsp = new Wire().parseFrom(rspParam, CreateGroupResponse.class);
                        } catch (IOException e) {
                            AZusLog.e("GroupRPCRequestServiceImpl", "exception = " + e);
                            intent.putExtra("code", 2);
                            CocoLocalBroadcastUtil.sendLocalBroadcast(intent, "ERRCODE", 194);
                            return;
                        }

                        if (rsp == null) {
                            intent.putExtra("code", 2);
                            CocoLocalBroadcastUtil.sendLocalBroadcast(intent, "ERRCODE", 194);
                        } else {
                            int returnCode = rsp.ret;

                            AZusLog.d("GroupRPCRequestServiceImpl", "returnCode===" + returnCode);

                            if (returnCode == 0) {
                                // A zero ret without groupFullInfo goes to the else branch and is
                                // broadcast with code 0 and ERRCODE 0, not 193.
                                if (rsp.groupFullInfo != null) {
                                    GroupHelper.saveGroupFullInfoPB(rsp.groupFullInfo);
                                    final GroupInfoPB group = rsp.groupFullInfo.group;
                                    if (group != null) {
                                        // The group is created even when some members are refused.
                                        // The refused uids are recorded as a refusal system
                                        // message in the new group and are not put on the intent.
                                        final List<Long> blockList = rsp.blockUid;

                                        if (blockList != null && blockList.size() != 0) {
                                            CocoBizServiceMgr.getGroupChatMessageService().saveRefuseSysMessage(group.gid, blockList);
                                        }
                                        // cocoIdIndex is set before the delayed task is scheduled
                                        // and before the 193 broadcast. Whenever the reply names a
                                        // group, the success broadcast therefore carries its gid.
                                        intent.putExtra("cocoIdIndex", group.gid);
                                        // The no-argument Handler binds to the Looper of the
                                        // thread running this callback, so that thread must have
                                        // one. The task runs 2000 ms later, after the success
                                        // broadcast below has been issued.
                                        new Handler().postDelayed(new Runnable() {

                                            @Override
                                            public void run() {
                                                // 延迟用建群消息更新会话
                                                ChatMessageModel chatMessageModel = new ChatMessageModel();
                                                // Builds a message that exists only in memory, in
                                                // the new group's session. It has the current user
                                                // as sender and the type
                                                // kChatMsgType_SessionCreatedbySelf, and it is
                                                // passed only to SessionUtil.updateSessionByChat.
                                                chatMessageModel.setSessionid(group.gid + "");
                                                chatMessageModel.setFromGroupTable();
                                                chatMessageModel.setFromuid(loginedUser.getUserId());
                                                // One server-clock reading feeds both msgtime and
                                                // displaytime, so the two fields cannot drift apart.
                                                // loginedUser is the user captured when the request
                                                // was made.
                                                long t = BabaAppRuntime.getInstance().getServerTimeMillisecond();
                                                chatMessageModel.setMsgtime(t);
                                                chatMessageModel.setDisplaytime(t);
                                                chatMessageModel.setMsgtype(ChatMessageModel.kChatMsgType_SessionCreatedbySelf);
                                                chatMessageModel.setStatus(2);
                                                SessionUtil.updateSessionByChat(chatMessageModel);
                                            }
                                        }, 2000);

                                    }

                                    // If groupFullInfo has no group, this still sends 193, but
                                    // with no cocoIdIndex and no delayed session update.
                                    CocoLocalBroadcastUtil.sendLocalBroadcast(intent, "ERRCODE", 193);

                                } else {
                                    intent.putExtra("code", returnCode);
                                    CocoLocalBroadcastUtil.sendLocalBroadcast(intent, "ERRCODE", returnCode);
                                }

                            } else if (returnCode == ECocoErrorcode.ECocoErrorcode_GROUPCHAT_FAILED_CREATE_GROUP.getValue()) {
                                // 没有成功邀请人员进群
                                intent.putExtra("blockList", friends);
                                // On FAILED_CREATE_GROUP the whole requested friends list goes out
                                // as blockList, with no code extra. Receivers see the failure only
                                // through ERRCODE.
                                CocoLocalBroadcastUtil.sendLocalBroadcast(intent, "ERRCODE", returnCode); // fail
                            } else {
                                intent.putExtra("code", returnCode);
                                CocoLocalBroadcastUtil.sendLocalBroadcast(intent, "ERRCODE", returnCode); // fail
                            }

                        }

                    }

                    @Override
                    public void ResponseFail(int errorcode,
                            String errstr, String methodName,
                            byte[] reqParam) {
                        AZusLog.d("GroupRPCRequestServiceImpl", "errorcode=======" + errorcode);
                        AZusLog.d("GroupRPCRequestServiceImpl", "fail----->");
                        // As in every ResponseFail here, the Intent sent carries the transport
                        // error code while ERRCODE stays 194.
                        intent.putExtra("code", errorcode);
                        CocoLocalBroadcastUtil.sendLocalBroadcast(intent, "ERRCODE", 194);

                    }
                }, true, false);

            } catch (Exception e) {
                // Send-time exceptions leave the local store untouched and report code 2 with
                // ERRCODE 194.
                AZusLog.e("GroupRPCRequestServiceImpl", "exception = " + e);
                intent.putExtra("code", 2);
                CocoLocalBroadcastUtil.sendLocalBroadcast(intent, "ERRCODE", 194);
            }
        }
    }

    /**
     * Adds friends to group gid on the server and mirrors the accepted members into the stored
     * GroupModel. It reports on action_addgroupuser_end.
     */
    @Override
    public void addGroupUser(final long gid, final List<Long> friends) {
        final CurrentUser loginedUser = LoginedUserMgr.getCurrentLoginedUser();

        if (loginedUser != null) {

            // The broadcast carries no member list. Receivers learn the result only from ERRCODE
            // and the code extra, and read members from storage.
            final Intent intent = new Intent("action_addgroupuser_end");

            AddGroupUserRequest.Builder builder = new AddGroupUserRequest.Builder();

            builder.uid(loginedUser.getUserId());
            builder.gid(gid);
            builder.friend(friends);
            builder.baseinfo(HelperFunc.getMobRequestBase());
            try {
                AZusLog.d("GroupRPCRequestServiceImpl", " addGroupUser loginedUser.getUserId()==" + loginedUser.getUserId()
                        + "  gid==" + gid
                        + "friends.size()==" + friends.size());
                SocketRpcProxy.asyncSendRequest("grpproxy.addGroupUser", builder.build().toByteArray(), 10,
                        new CocoSocketAsyncCallbackBase() {

                    @Override
                    public void ResponseSuccess(String methodName,
                            byte[] reqParam, byte[] rspParam) {

                        AddGroupUserResponse rsp = null;
                        try {
                            rsp = new Wire().parseFrom(rspParam, AddGroupUserResponse.class);
                        } catch (IOException e) {
                            AZusLog.e("GroupRPCRequestServiceImpl", "exception = " + e);
                            intent.putExtra("code", 2);
                            CocoLocalBroadcastUtil.sendLocalBroadcast(intent, "ERRCODE", 194);
                            return;
                        }

                        if (rsp == null) {
                            intent.putExtra("code", 2);
                            CocoLocalBroadcastUtil.sendLocalBroadcast(intent, "ERRCODE", 194);
                        } else {
                            int returnCode = rsp.ret;
                            AZusLog.d("GroupRPCRequestServiceImpl", "returnCode===" + returnCode);
                            if (returnCode == 0) {

                                // Without a local GroupModel the server's success cannot be
                                // mirrored, so it is reported as failure with code 2. That early
                                // return also skips the block-list handling.
                                GroupModel groupModel = GroupHelper.getGroupModel(gid);
                                if (groupModel == null) {
                                    intent.putExtra("code", 2);
                                    CocoLocalBroadcastUtil.sendLocalBroadcast(intent, "ERRCODE", 194);
                                    return;
                                }

                                // 服务端返回的 blockUid 不加入群成员
                                List<Long> blockList = rsp.blockUid;
                                // Example: friends [1, 2, 3] with blockUid [2] gives inviteList
                                // [1, 3]. uid 2 is broadcast on action_send_blocklist_end and
                                // recorded as a refusal message, and only 1 and 3 are added to the
                                // model.
                                if (blockList != null && blockList.size() != 0) {
                                    // A fresh list is built, so friends itself is not changed by
                                    // the filtering. contains is a linear scan, which suits short
                                    // block lists.
                                    LinkedList<Long> inviteList = new LinkedList<Long>();
                                    for (Long uid : friends) {
                                        if (!blockList.contains(uid)) {
                                            inviteList.add(uid);
                                        }
                                    }

                                    broadcastBlockList(blockList);
                                    CocoBizServiceMgr.getGroupChatMessageService().saveRefuseSysMessage(gid, blockList);

                                    groupModel.addUsers(inviteList);
                                } else {
                                    // With no refusals every requested uid is added as sent.
                                    groupModel.addUsers(friends);
                                }

                                // The model is saved once after either branch and before the
                                // success broadcast.
                                GroupHelper.saveGroup(groupModel);

                                CocoLocalBroadcastUtil.sendLocalBroadcast(intent, "ERRCODE", 193);

                            } else {
                                intent.putExtra("code", returnCode);
                                CocoLocalBroadcastUtil.sendLocalBroadcast(intent, "ERRCODE", returnCode); // fail
                            }

                        }

                    }

                    @Override
                    public void ResponseFail(int errorcode,
                            String errstr, String methodName,
                            byte[] reqParam) {
                        AZusLog.d("GroupRPCRequestServiceImpl", "errorcode=======" + errorcode);
                        AZusLog.d("GroupRPCRequestServiceImpl", "fail----->");

                        intent.putExtra("code", errorcode);
                        CocoLocalBroadcastUtil.sendLocalBroadcast(intent, "ERRCODE", 194);
                    }
                }, true, false);
            } catch (Exception e) {
                AZusLog.e("GroupRPCRequestServiceImpl", "exception = " + e);
                intent.putExtra("code", 2);
                CocoLocalBroadcastUtil.sendLocalBroadcast(intent, "ERRCODE", 194);
            }
        }

    }

    /**
     * Mutes or unmutes group gid on the server, then stores the choice through SilentHelper. Every
     * outcome, success or failure, also shows a toast.
     */
    @Override
    public void markSilent(final long gid, final boolean isSilent) {
        final CurrentUser loginedUser = LoginedUserMgr.getCurrentLoginedUser();

        if (loginedUser != null) {
            // The success broadcast carries the gid as cocoIdIndex and the new state as silent, so
            // receivers can update without reading storage.
            final Intent intent = new Intent("action_marksilent_end");

            MarkSilentRequest.Builder builder = new MarkSilentRequest.Builder();

            builder.uid(loginedUser.getUserId());
            builder.gid(gid);
            builder.silent(isSilent);
            builder.baseinfo(HelperFunc.getMobRequestBase());

            try {
                AZusLog.d("GroupRPCRequestServiceImpl", "markSilent  loginedUser.getUserId()==" + loginedUser.getUserId()
                        + "  gid==" + gid + "  isSilent" + isSilent);
                SocketRpcProxy.asyncSendRequest("grpproxy.markSilent", builder.build().toByteArray(), 10,
                        new CocoSocketAsyncCallbackBase() {
                    @Override
                    public void ResponseSuccess(String methodName,
                            byte[] reqParam, byte[] rspParam) {

                        MarkSilentResponse rsp = null;
                        try {
                            rsp = new Wire().parseFrom(rspParam, MarkSilentResponse.class);
                        } catch (IOException e) {
                            AZusLog.e("GroupRPCRequestServiceImpl", "exception = " + e);

                            // This path and the null-reply path send ERRCODE 194 without a code
                            // extra, although the toast shows code 2.
                            CocoLocalBroadcastUtil.sendLocalBroadcast(intent, "ERRCODE", 194);
                            showToast(R.string.network_error, 2);
                            return;
                        }

                        if (rsp == null) {
                            CocoLocalBroadcastUtil.sendLocalBroadcast(intent, "ERRCODE", 194);
                            showToast(R.string.network_error, 2);
                        } else {
                            int returnCode = rsp.ret;
                            AZusLog.d("GroupRPCRequestServiceImpl", "returnCode===" + returnCode);
                            if (returnCode == 0) {

                                // The toast text follows the state that was requested. The server
                                // reply holds only ret.
                                if(isSilent) {
                                    showStringToast(R.string.baba_chats_chatmute);
                                }else{
                                    showStringToast(R.string.baba_chats_mutecancelled);
                                }

                                // The local state is written only after the server accepts, so a
                                // failed call leaves the stored state unchanged.
                                SilentHelper.saveSilent(gid, 1, isSilent);
                                // Here cocoIdIndex carries the group id, whereas removeUser uses
                                // the same key for a user id.
                                intent.putExtra("cocoIdIndex", gid);
                                intent.putExtra("silent", isSilent);
                                CocoLocalBroadcastUtil.sendLocalBroadcast(intent, "ERRCODE", 193);

                            } else {
                                intent.putExtra("code", returnCode);
                                CocoLocalBroadcastUtil.sendLocalBroadcast(intent, "ERRCODE", returnCode);

                                // showToast uses its string id only when the code is -1. This
                                // therefore shows the baba_errorcode text with the server's code
                                // in parentheses.
                                showToast(R.string.network_error, returnCode);
                            }
                        }
                    }

                    @Override
                    public void ResponseFail(int errorcode,
                            String errstr, String methodName,
                            byte[] reqParam) {
                        AZusLog.d("GroupRPCRequestServiceImpl", "errorcode=======" + errorcode);
                        AZusLog.d("GroupRPCRequestServiceImpl", "fail----->");

                        intent.putExtra("code", errorcode);
                        CocoLocalBroadcastUtil.sendLocalBroadcast(intent, "ERRCODE", 194);
                        // Example: errorcode 5 yields a toast of baba_errorcode formatted with
                        // "(5)", and the broadcast has code 5 with ERRCODE 194.
                        showToast(R.string.network_error, errorcode);
                    }

                }, true, false);


            } catch (Exception e) {
                AZusLog.e("GroupRPCRequestServiceImpl", "exception = " + e);
                intent.putExtra("code", 2);
                CocoLocalBroadcastUtil.sendLocalBroadcast(intent, "ERRCODE", 194);
                // Send-time exceptions show the same error toast with code 2 as a parse failure.
                showToast(R.string.network_error, 2);


            }

        }

    }

    /**
     * Shows a resource string as a short toast with no code appended, which showToast always adds.
     */
    private void showStringToast(int resid) {
        HelperFunc.makeToast(BabaApplication.getAppContext(), resid, Toast.LENGTH_SHORT).show();
    }

    /**
     * Removes uid from group gid on the server. When uid is the logged-in user, this means leaving
     * the group, which also clears the group's local data. It reports on action_removeuser_end.
     */
    @Override
    public void removeUser(final long gid, final long uid) {
        final CurrentUser loginedUser = LoginedUserMgr.getCurrentLoginedUser();

        if (loginedUser != null) {

            final Intent intent = new Intent("action_removeuser_end");

            RemoveUserRequest.Builder builder = new RemoveUserRequest.Builder();

            builder.uid(loginedUser.getUserId());
            builder.gid(gid);
            builder.friendId(uid);
            builder.baseinfo(HelperFunc.getMobRequestBase());

            try {
                AZusLog.d("GroupRPCRequestServiceImpl", "removeUser  loginedUser.getUserId()==" + loginedUser.getUserId()
                        + "  gid==" + gid + " friendid==" + uid);
                SocketRpcProxy.asyncSendRequest("grpproxy.removeUser", builder.build().toByteArray(), 10,
                        new CocoSocketAsyncCallbackBase() {
                    @Override
                    public void ResponseSuccess(String methodName,
                            byte[] reqParam, byte[] rspParam) {
                        RemoveUserResponse rsp = null;
                        try {
                            rsp = new Wire().parseFrom(rspParam, RemoveUserResponse.class);
                        } catch (IOException e) {
                            AZusLog.e("GroupRPCRequestServiceImpl", "exception = " + e);
                            intent.putExtra("code", 2);
                            CocoLocalBroadcastUtil.sendLocalBroadcast(intent, "ERRCODE", 194);
                            showToast(R.string.network_error, 2);
                            return;
                        }

                        if (rsp == null) {
                            intent.putExtra("code", 2);
                            CocoLocalBroadcastUtil.sendLocalBroadcast(intent, "ERRCODE", 194);
                            showToast(R.string.network_error, 2);
                        } else {
                            int returnCode = rsp.ret;
                            AZusLog.d("GroupRPCRequestServiceImpl", "returnCode===" + returnCode);
                            if (returnCode == 0) {

                                // Leaving removes the favourite entry, session, messages,
                                // notification and group row, in that order, and then tells
                                // GroupCallManager the call for gid ended.
                                if (uid == loginedUser.getUserId()) {
                                    // 在本地删除该群
                                    SettingHelper.deleteGroupFromFav(gid);
                                    // Sessions and messages are removed by the gid as a string,
                                    // while notifications and the group row use the numeric gid.
                                    SessionHelper.deleteSession(String.valueOf(gid), 1);
                                    ChatMessageHelper.deleteMessages(String.valueOf(gid), 1);

                                    NotificationBuilder.getInstance().clearNotification(gid, 1);

                                    GroupHelper.deleteGroup(gid);

                                    // 通知群通话管理器本人已退群
                                    GroupCallManager.getInstance().handleCallEnded(gid);

                                } else {
                                    // If the group is missing locally, this sends 193 without
                                    // cocoIdIndex or extra_gid and still shows the error toast
                                    // with code 2.
                                    GroupModel groupModel = GroupHelper.getGroupModel(gid);
                                    if (groupModel == null) {
                                        CocoLocalBroadcastUtil.sendLocalBroadcast(intent, "ERRCODE", 193);
                                        showToast(R.string.network_error, 2);
                                        return;
                                    }
                                    groupModel.removeUser(uid);
                                    // 如果待删除的用户有群管理员身份，也需要删除该身份
                                    groupModel.removeManager(uid);
                                    AZusLog.d("GroupRPCRequestServiceImpl", "删除成员后groupmodel=" + groupModel.toString());

                                    // The member and any manager role are removed from the same
                                    // model before this single save.
                                    GroupHelper.saveGroup(groupModel);

                                }

                                // cocoIdIndex holds the removed uid and extra_gid the group. Both
                                // are set only on this success path.
                                intent.putExtra("cocoIdIndex", uid);
                                intent.putExtra("extra_gid", gid);
                                CocoLocalBroadcastUtil.sendLocalBroadcast(intent, "ERRCODE", 193);

                            } else {
                                intent.putExtra("code", returnCode);
                                intent.putExtra("cocoIdIndex", uid);
                                // The failure broadcast carries the uid as cocoIdIndex, with no
                                // extra_gid.
                                CocoLocalBroadcastUtil.sendLocalBroadcast(intent, "ERRCODE", returnCode); // fail

                                // On lost permission, the failure broadcast goes out first. The
                                // session, messages, notification and group are then deleted with
                                // no toast. Unlike leaving, the favourite entry and
                                // GroupCallManager are left alone.
                                if (ECocoErrorcode.ECocoErrorcode_GROUPCHAT_WITHOUT_PERMISSION.getValue() == returnCode) {
                                    // 已无该群权限，在本地删除该群
                                    SessionHelper.deleteSession(String.valueOf(gid), 1);
                                    ChatMessageHelper.deleteMessages(String.valueOf(gid), 1);

                                    NotificationBuilder.getInstance().clearNotification(gid, 1);

                                    GroupHelper.deleteGroup(gid);
                                } else {
                                    // Any other failure code only produces the toast. The local
                                    // group stays as it was.
                                    showToast(R.string.network_error, returnCode);
                                }

                            }

                        }
                    }

                    @Override
                    public void ResponseFail(int errorcode,
                            String errstr, String methodName,
                            byte[] reqParam) {
                        AZusLog.d("GroupRPCRequestServiceImpl", "errorcode=======" + errorcode);
                        AZusLog.d("GroupRPCRequestServiceImpl", "fail----->");
                        // The transport error is shown as a toast as well as broadcast with
                        // ERRCODE 194.
                        showToast(R.string.network_error, errorcode);
                        intent.putExtra("code", errorcode);
                        CocoLocalBroadcastUtil.sendLocalBroadcast(intent, "ERRCODE", 194);

                    }
                }, true, false);
            } catch (Exception e) {
                AZusLog.e("GroupRPCRequestServiceImpl", "exception = " + e);
                intent.putExtra("code", 2);
                CocoLocalBroadcastUtil.sendLocalBroadcast(intent, "ERRCODE", 194);
                showToast(R.string.network_error, 2);
            }
        }
    }

    /**
     * Renames group gid on the server and writes the new name into the stored GroupModel once ret
     * is 0.
     */
    @Override
    public void groupRename(final long gid, final String name) {
        final CurrentUser loginedUser = LoginedUserMgr.getCurrentLoginedUser();

        if (loginedUser != null) {

            final Intent intent = new Intent("action_grouprename_end");
            GroupRenameRequest.Builder builder = new GroupRenameRequest.Builder();

            builder.uid(loginedUser.getUserId());
            builder.gid(gid);
            builder.name(name);
            builder.baseinfo(HelperFunc.getMobRequestBase());

            try {
                AZusLog.d("GroupRPCRequestServiceImpl", "groupRename  loginedUser.getUserId()==" + loginedUser.getUserId()
                        + "  gid==" + gid + " name==" + name);
                SocketRpcProxy.asyncSendRequest("grpproxy.groupRename",
                        builder.build().toByteArray(), 10,
                        new CocoSocketAsyncCallbackBase() {
                    @Override
                    public void ResponseSuccess(String methodName,
                            byte[] reqParam, byte[] rspParam) {
                        GroupRenameResponse rsp = null;
                        try {
                            rsp = new Wire().parseFrom(rspParam, GroupRenameResponse.class);
                        } catch (IOException e) {
                            AZusLog.e("GroupRPCRequestServiceImpl", "exception = " + e);
                            intent.putExtra("code", 2);
                            CocoLocalBroadcastUtil.sendLocalBroadcast(intent, "ERRCODE", 194);
                            return;
                        }

                        if (rsp == null) {
                            intent.putExtra("code", 2);
                            CocoLocalBroadcastUtil.sendLocalBroadcast(intent, "ERRCODE", 194);
                        } else {
                            int returnCode = rsp.ret;
                            AZusLog.d("GroupRPCRequestServiceImpl", "returnCode===" + returnCode);
                            if (returnCode == 0) {
                                GroupModel groupModel = GroupHelper.getGroupModel(gid);
                                // A missing local group turns a server success into a failure
                                // broadcast with code 2, even though the server returned 0.
                                if (groupModel != null) {
                                    groupModel.setGroupName(name);

                                    GroupHelper.saveGroup(groupModel);

                                    // The success broadcast carries no name, so receivers read it
                                    // back from the saved model.
                                    CocoLocalBroadcastUtil.sendLocalBroadcast(intent, "ERRCODE", 193);

                                } else {
                                    intent.putExtra("code", 2);
                                    CocoLocalBroadcastUtil.sendLocalBroadcast(intent, "ERRCODE", 194);
                                }

                            } else {
                                intent.putExtra("code", returnCode);
                                CocoLocalBroadcastUtil.sendLocalBroadcast(intent, "ERRCODE", returnCode); // fail
                            }

                        }
                    }

                    @Override
                    public void ResponseFail(int errorcode,
                            String errstr, String methodName,
                            byte[] reqParam) {
                        AZusLog.d("GroupRPCRequestServiceImpl", "errorcode=======" + errorcode);
                        AZusLog.d("GroupRPCRequestServiceImpl", "fail----->");
                        intent.putExtra("code", errorcode);
                        CocoLocalBroadcastUtil.sendLocalBroadcast(intent, "ERRCODE", 194);

                    }
                }, true, false);

            } catch (Exception e) {
                AZusLog.e("GroupRPCRequestServiceImpl", "exception = " + e);
                intent.putExtra("code", 2);
                CocoLocalBroadcastUtil.sendLocalBroadcast(intent, "ERRCODE", 194);
            }

        }

    }

    /**
     * Grants friendid manager rights in group gid. On ret 0 the role is added to the stored model,
     * and the result is reported on action_make_admin_end.
     */
    @Override
    public void setManager(final long gid, final long friendid) {
        final CurrentUser loginedUser = LoginedUserMgr.getCurrentLoginedUser();

        if (loginedUser != null) {

            final Intent intent = new Intent("action_make_admin_end");
            SetManagerRequest.Builder builder = new SetManagerRequest.Builder();

            builder.uid(loginedUser.getUserId());
            builder.gid(gid);
            builder.friend(friendid);
            builder.baseinfo(HelperFunc.getMobRequestBase());

            try {
                AZusLog.d("GroupRPCRequestServiceImpl", "setManager  loginedUser.getUserId()==" + loginedUser.getUserId() + "  gid==" + gid
                        + " friendid==" + friendid);

                SocketRpcProxy.asyncSendRequest("grpproxy.setManager", builder.build().toByteArray(), 10,
                        new CocoSocketAsyncCallbackBase() {
                    @Override
                    public void ResponseSuccess(String methodName,
                            byte[] reqParam, byte[] rspParam) {

                        SetManagerResponse rsp = null;
                        try {
                            rsp = new Wire().parseFrom(rspParam, SetManagerResponse.class);
                        } catch (IOException e) {
                            AZusLog.e("GroupRPCRequestServiceImpl", "exception = " + e);
                            intent.putExtra("code", 2);
                            CocoLocalBroadcastUtil.sendLocalBroadcast(intent, "ERRCODE", 194);
                            return;
                        }

                        if (rsp == null) {
                            intent.putExtra("code", 2);
                            CocoLocalBroadcastUtil.sendLocalBroadcast(intent, "ERRCODE", 194);
                        } else {
                            int returnCode = rsp.ret;
                            AZusLog.d("GroupRPCRequestServiceImpl", "returnCode===" + returnCode);
                            if (returnCode == 0) {
                                GroupModel groupModel = GroupHelper.getGroupModel(gid);

                                // When the group is not stored locally nothing is saved, yet the
                                // 193 success broadcast below is still sent.
                                if (groupModel != null) {
                                    groupModel.addGroupAdmin(friendid);
                                    GroupHelper.saveGroup(groupModel);
                                }

                                CocoLocalBroadcastUtil.sendLocalBroadcast(intent, "ERRCODE", 193);

                            } else {
                                intent.putExtra("code", returnCode);
                                CocoLocalBroadcastUtil.sendLocalBroadcast(intent, "ERRCODE", returnCode); // fail
                            }

                        }
                    }

                    @Override
                    public void ResponseFail(int errorcode,
                            String errstr, String methodName,
                            byte[] reqParam) {
                        AZusLog.d("GroupRPCRequestServiceImpl", "errorcode=======" + errorcode);
                        AZusLog.d("GroupRPCRequestServiceImpl", "fail----->");
                        intent.putExtra("code", errorcode);
                        CocoLocalBroadcastUtil.sendLocalBroadcast(intent, "ERRCODE", 194);

                    }
                }, true, false);
            } catch (Exception e) {
                AZusLog.e("GroupRPCRequestServiceImpl", "exception = " + e);
                intent.putExtra("code", 2);
                CocoLocalBroadcastUtil.sendLocalBroadcast(intent, "ERRCODE", 194);
            }

        }

    }

    /**
     * Sets group gid's avatar on the server. On success it stores the derived avatar URL locally
     * when that URL changed, and reports on action_update_groupavatar_end.
     */
    @Override
    public void updateGroupAvatar(final long gid, final String avatar) {
        final CurrentUser loginedUser = LoginedUserMgr.getCurrentLoginedUser();

        if (loginedUser != null) {

            final Intent intent = new Intent("action_update_groupavatar_end");
            UpdateGroupAvatarRequest.Builder builder = new UpdateGroupAvatarRequest.Builder();

            builder.uid(loginedUser.getUserId());
            builder.gid(gid);
            builder.groupAvatar(avatar);
            builder.baseinfo(HelperFunc.getMobRequestBase());

            try {
                AZusLog.d("GroupRPCRequestServiceImpl", " updateGroupAvatar  loginedUser.getUserId()==" + loginedUser.getUserId()
                        + "  gid==" + gid + " avatar==" + avatar);

                SocketRpcProxy.asyncSendRequest("grpproxy.updateGroupAvatar", builder.build().toByteArray(), 10,
                        new CocoSocketAsyncCallbackBase() {

                    @Override
                    public void ResponseSuccess(String methodName,
                            byte[] reqParam,final byte[] rspParam) {
                        UpdateGroupAvatarResponse rsp = null;

                        try {
                            rsp = new Wire().parseFrom(rspParam, UpdateGroupAvatarResponse.class);
                        } catch (IOException e) {
                            AZusLog.e("GroupRPCRequestServiceImpl", "exception = " + e);
                            intent.putExtra("code", 2);
                            CocoLocalBroadcastUtil.sendLocalBroadcast(intent, "ERRCODE", 194);
                            return;
                        }

                        if (rsp == null) {
                            intent.putExtra("code", 2);
                            CocoLocalBroadcastUtil.sendLocalBroadcast(intent, "ERRCODE", 194);
                        } else {
                            int returnCode = rsp.ret;
                            AZusLog.d("GroupRPCRequestServiceImpl", "returnCode===" + returnCode);
                            if (returnCode == 0) {
                                GroupModel groupModel = GroupHelper.getGroupModel(gid);

                                if (groupModel != null) {
                                    // The model stores ImageManager.getAvatarPreUrl(avatar), while
                                    // the broadcast below carries avatar unchanged as url.
                                    String groupAvatar = ImageManager.getAvatarPreUrl(avatar);

                                    // Saves only when the stored avatar is empty or differs from
                                    // the derived URL, so repeating the same avatar causes no
                                    // write. The 193 broadcast is sent in both cases.
                                    if (TextUtils.isEmpty(groupModel.getGroupAvatar())
                                            || !groupModel.getGroupAvatar().equals(groupAvatar)) {
                                        groupModel.setGroupAvatar(groupAvatar);
                                        GroupHelper.saveGroup(groupModel);
                                        AZusLog.d("GroupRPCRequestServiceImpl", "update 头像，savegroup");
                                    }

                                    intent.putExtra("url", avatar);
                                    CocoLocalBroadcastUtil.sendLocalBroadcast(intent, "ERRCODE", 193);
                                } else {
                                    intent.putExtra("code", 2);
                                    CocoLocalBroadcastUtil.sendLocalBroadcast(intent, "ERRCODE", 194);
                                }


                            } else {
                                intent.putExtra("code", returnCode);
                                CocoLocalBroadcastUtil.sendLocalBroadcast(intent, "ERRCODE", returnCode); // fail
                            }

                        }
                    }

                    @Override
                    public void ResponseFail(int errorcode, String errstr, String methodName, byte[] reqParam) {
                        AZusLog.d("GroupRPCRequestServiceImpl", "errorcode=======" + errorcode);
                        AZusLog.d("GroupRPCRequestServiceImpl", "fail----->");
                        intent.putExtra("code", errorcode);
                        CocoLocalBroadcastUtil.sendLocalBroadcast(intent, "ERRCODE", 194);
                    }
                }, true, false);

            } catch (Exception e) {
                AZusLog.e("GroupRPCRequestServiceImpl", "exception = " + e);
                intent.putExtra("code", 2);
                CocoLocalBroadcastUtil.sendLocalBroadcast(intent, "ERRCODE", 194);
            }

        }
    }

    /**
     * Sends the refused uids on action_send_blocklist_end through LocalBroadcastManager directly,
     * so the Intent lacks the ERRCODE extra the other broadcasts pass. A null or empty list sends
     * nothing.
     */
    private void broadcastBlockList(List<Long> blockList) {
        if(blockList != null && blockList.size() != 0) {
            Intent intent = new Intent("action_send_blocklist_end");
            intent.putExtra("blockList", (Serializable) blockList);
            LocalBroadcastManager.getInstance(ApplicationHelper.getContext()).sendBroadcast(intent);
        }
    }

    /**
     * Builds the toast text from errcode. For -1 the text is the id string followed by "(-1)". For
     * any other value id is not used, and R.string.baba_errorcode is formatted with the code in
     * parentheses. Example: showToast(R.string.network_error, 2) shows baba_errorcode with "(2)".
     */
    public static void showToast(final int id, final int errcode) {

        String message = errcode == -1 ?
                BabaApplication.getAppContext().getString(id) + "(" + errcode + ")"
                : BabaApplication.getAppContext().getString(R.string.baba_errorcode, "(" + errcode + ")");

        HelperFunc.makeToast(BabaApplication.getAppContext(), message, Toast.LENGTH_SHORT).show();
    }


    /**
     * Starts a new group voice call with touids. The server's answer goes to GroupCallManager, and
     * the result is broadcast on an action chosen by checkMinLimit.
     */
    public static void groupVoipinviteNew(final List<Long> touids,final boolean checkMinLimit) {

        final CurrentUser loginedUser = LoginedUserMgr.getCurrentLoginedUser();

        if (loginedUser != null) {
            // checkMinLimit picks both the broadcast action and the flag sent to the server.
            // Listeners on one action never see replies to requests made with the other setting.
            final String intentAction
                    = checkMinLimit ? "action_groupvoip_invitenew"
                    : "action_groupvoip_invitenew_nocheck_min";
            final Intent intent = new Intent(intentAction);

            // touids go on the Intent before sending, so every broadcast from this call, failures
            // included, names the invited users.
            intent.putExtra("touids", (Serializable) touids);

            GroupVoipInviteNewRequest.Builder builder = new GroupVoipInviteNewRequest.Builder();

            builder.uid(loginedUser.getUserId());
            builder.touid(touids);
            // msgid is the device clock in milliseconds, not the server time used for messages
            // elsewhere in this file.
            builder.msgid(System.currentTimeMillis());
            builder.baseinfo(HelperFunc.getMobRequestBase());
            builder.checkMinLimit(checkMinLimit);

            try {

                AZusLog.d("GroupRPCRequestServiceImpl", "groupVoipinviteNew----->loginedUser.getUserId()==" + loginedUser.getUserId()
                                + "  friends.size()==" + touids.size()
                                + " checkMinLimit == " + checkMinLimit
                );

                SocketRpcProxy.asyncSendRequest("grpproxy.groupVoipinviteNew", builder.build().toByteArray(), 10,
                        new CocoSocketAsyncCallbackBase() {
                            @Override
                            public void ResponseSuccess(String methodName,
                                                        byte[] reqParam, final byte[] rspParam) {

                                GroupVoipInviteNewResponse rsp = null;

                                try {
                                    rsp = new Wire().parseFrom(rspParam, GroupVoipInviteNewResponse.class);
                                } catch (IOException e) {
                                    AZusLog.e("GroupRPCRequestServiceImpl", "groupVoipinviteNew----->exception = " + e);
                                    intent.putExtra("code", 2);
                                    CocoLocalBroadcastUtil.sendLocalBroadcast(intent, "ERRCODE", 194);
                                    return;
                                }

                                if (rsp == null) {
                                    intent.putExtra("code", 2);
                                    CocoLocalBroadcastUtil.sendLocalBroadcast(intent, "ERRCODE", 194);
                                } else {
                                    int returnCode = rsp.ret;
                                    AZusLog.d("GroupRPCRequestServiceImpl", "groupVoipinviteNew----->returnCode===" + returnCode);
                                    if (returnCode == 0) {
                                        // Without groupFullInfo a zero ret is broadcast with code
                                        // 0 and ERRCODE 0, and GroupCallManager is not told.
                                        if (rsp.groupFullInfo != null) {
                                            GroupHelper.saveGroupFullInfoPB(rsp.groupFullInfo);


                                            // On success blockList is attached only when the reply
                                            // names a group and the list is non-empty.
                                            // notSupportList is attached only when non-empty.
                                            if(rsp.groupFullInfo.group != null) {
                                                List<Long> blockList = rsp.blockUid;

                                                if(blockList != null && blockList.size() != 0) {
                                                    intent.putExtra("blockList", (Serializable) blockList);
                                                }
                                            }

                                            boolean notSupportList = false;
                                            if(rsp.notSupportUid != null && rsp.notSupportUid.size() > 0) {
                                                notSupportList = true;
                                            }

                                            if(notSupportList){
                                                intent.putExtra("notSupportList", (Serializable) rsp.notSupportUid);
                                            }

                                            // The broadcast is issued before GroupCallManager
                                            // receives the reply.
                                            CocoLocalBroadcastUtil.sendLocalBroadcast(intent, "ERRCODE", 193);

                                            // Example: notSupportUid [7] sends the reply to
                                            // setPendingInvite, while a null or empty list sends
                                            // it to onReceiveInviteNew. Only one of the two is
                                            // called.
                                            if(notSupportList){
                                                GroupCallManager.getInstance().setPendingInvite(rsp);
                                            }else {
                                                GroupCallManager.getInstance().onReceiveInviteNew(rsp);
                                            }
                                        } else {
                                            intent.putExtra("code", returnCode);
                                            CocoLocalBroadcastUtil.sendLocalBroadcast(intent, "ERRCODE", returnCode); // fail
                                        }

                                    } else {

                                        // On failure both lists are attached whenever they are
                                        // non-null, even if empty, unlike the success path.
                                        if(rsp.blockUid != null){
                                            intent.putExtra("blockList", (Serializable) rsp.blockUid);
                                        }

                                        if(rsp.notSupportUid != null){
                                            intent.putExtra("notSupportList", (Serializable) rsp.notSupportUid);
                                        }

                                        intent.putExtra("code", returnCode);
                                        CocoLocalBroadcastUtil.sendLocalBroadcast(intent, "ERRCODE", returnCode); // fail
                                    }

                                }
                            }

                            @Override
                            public void ResponseFail(int errorcode,
                                                     String errstr, String methodName,
                                                     byte[] reqParam) {
                                AZusLog.d("GroupRPCRequestServiceImpl", "groupVoipinviteNew----->errorcode=======" + errorcode);
                                AZusLog.d("GroupRPCRequestServiceImpl", "groupVoipinviteNew----->fail----->");
                                // A transport failure reaches only the broadcast here.
                                // GroupCallManager is not notified by this method.
                                intent.putExtra("code", errorcode);
                                CocoLocalBroadcastUtil.sendLocalBroadcast(intent, "ERRCODE", 194);
                            }
                        },
                        true, false);

            } catch (Exception e) {
                AZusLog.e("GroupRPCRequestServiceImpl", "groupVoipinviteNew----->exception = " + e);
                intent.putExtra("code", 2);
                CocoLocalBroadcastUtil.sendLocalBroadcast(intent, "ERRCODE", 194);
            }

        }


    }


    /**
     * Asks the server to restart a voice call in group gid. The callbacks report only to
     * GroupCallManager and never broadcast.
     */
    public static void groupVoipInvite(final long gid) {

        final CurrentUser loginedUser = LoginedUserMgr.getCurrentLoginedUser();

        if (loginedUser != null) {

            final Intent intent = new Intent("action_groupvovip_invite");

            GroupVoipInviteRequest.Builder builder = new GroupVoipInviteRequest.Builder();

            builder.uid(loginedUser.getUserId());
            builder.gid(gid);
            builder.baseinfo(HelperFunc.getMobRequestBase());

            try {

                AZusLog.d("GroupRPCRequestServiceImpl", "groupVoipInvite----->loginedUser.getUserId()==" + loginedUser.getUserId()
                                + "  gid==" + gid);

                SocketRpcProxy.asyncSendRequest("grpproxy.groupVoipInvite", builder.build().toByteArray(), 10,
                        new CocoSocketAsyncCallbackBase() {
                            @Override
                            public void ResponseSuccess(String methodName,
                                                        byte[] reqParam, final byte[] rspParam) {

                                GroupVoipInviteResponse rsp = null;

                                try {
                                    // A parse failure is only logged. rsp stays null, so the
                                    // branch below reports -1 to GroupCallManager.onCallError.
                                    rsp = new Wire().parseFrom(rspParam, GroupVoipInviteResponse.class);
                                } catch (IOException e) {
                                    AZusLog.d("GroupRPCRequestServiceImpl", "groupVoipInvite----->parseFrom GroupVoipInviteResponse error");
                                }

                                if (rsp == null) {
                                    GroupCallManager.onCallError(gid, -1);
                                } else {
                                    int returnCode = rsp.ret;
                                    AZusLog.d("GroupRPCRequestServiceImpl", "groupVoipInvite----->returnCode===" + returnCode);
                                    // Success needs both ret 0 and a non-empty roomid. A ret of 0
                                    // with an empty roomid reaches onCallError with code 0.
                                    if (returnCode == 0 && !TextUtils.isEmpty(rsp.roomid)) {
                                        GroupCallManager.onReceiveRestartGroupVoipInviteResponse(gid, rsp);
                                    } else {
                                        GroupCallManager.onCallError(gid, returnCode);
                                    }
                                }
                            }

                            @Override
                            public void ResponseFail(int errorcode,
                                                     String errstr, String methodName,
                                                     byte[] reqParam) {
                                AZusLog.d("GroupRPCRequestServiceImpl", "groupVoipInvite----->errorcode=======" + errorcode);
                                AZusLog.d("GroupRPCRequestServiceImpl", "groupVoipInvite----->fail----->");

                                // The proxy's errorcode is passed straight to onCallError, with no
                                // toast or broadcast.
                                GroupCallManager.onCallError(gid, errorcode);
                            }
                        },
                        true, false);

            } catch (Exception e) {
                // Only a send-time exception uses the action_groupvovip_invite Intent.
                // GroupCallManager is not told in that case.
                AZusLog.e("GroupRPCRequestServiceImpl", "groupVoipInvite----->exception = " + e);
                intent.putExtra("code", 2);
                CocoLocalBroadcastUtil.sendLocalBroadcast(intent, "ERRCODE", 194);
            }

        }


    }

    /**
     * Invites touids into the running call roomid of group gid and broadcasts on
     * action_groupvoip_invitemember which of them could not be added. Each path below also
     * schedules clearing of those members' pending-join flags.
     */
    public static void groupVoipInviteMember(final long gid, final String roomid, final List<Long> touids) {

        final CurrentUser loginedUser = LoginedUserMgr.getCurrentLoginedUser();

        if (loginedUser != null) {

            final Intent intent = new Intent("action_groupvoip_invitemember");

            GroupVoipInviteMemberRequest.Builder builder = new GroupVoipInviteMemberRequest.Builder();

            builder.uid(loginedUser.getUserId());
            builder.gid(gid);
            builder.roomid(roomid);
            builder.touid(touids);
            builder.baseinfo(HelperFunc.getMobRequestBase());

            try {
                AZusLog.d("GroupRPCRequestServiceImpl", "groupVoipInviteMember----->loginedUser.getUserId()==" + loginedUser.getUserId()
                                + "  gid==" + gid + "roomid ==" + roomid
                                + "touids.size()==" + touids.size()
                );

                SocketRpcProxy.asyncSendRequest("grpproxy.groupVoipInviteMember",
                        builder.build().toByteArray(), 10,
                        new CocoSocketAsyncCallbackBase() {
                            @Override
                            public void ResponseSuccess(String methodName,
                                                        byte[] reqParam, byte[] rspParam) {
                                GroupVoipInviteMemberResponse rsp = null;
                                try {
                                    // Parsing and all handling share this try, so the finally
                                    // below runs after a parse failure, any ret, and the early
                                    // return.
                                    rsp = new Wire().parseFrom(rspParam, GroupVoipInviteMemberResponse.class);

                                    if (rsp == null) {
                                        intent.putExtra("code", 2);
                                        CocoLocalBroadcastUtil.sendLocalBroadcast(intent, "ERRCODE", 194);
                                    } else {
                                        int returnCode = rsp.ret;
                                        AZusLog.d("GroupRPCRequestServiceImpl", "groupVoipInviteMember----->returnCode===" + returnCode);
                                        if (returnCode == 0) {

                                            // The full group info is saved before the local model
                                            // is looked up.
                                            GroupHelper.saveGroupFullInfoPB(rsp.groupFullInfo);


                                            GroupModel groupModel = GroupHelper.getGroupModel(gid);
                                            // Returning here still runs the finally block, so the
                                            // pending flags are cleared on this failure too.
                                            if (groupModel == null) {
                                                intent.putExtra("code", 2);
                                                CocoLocalBroadcastUtil.sendLocalBroadcast(intent, "ERRCODE", 194);
                                                return;
                                            }

                                            // Refused and unsupported uids are merged into one
                                            // set, so a uid found in both lists counts once.
                                            Set<Long> removeUids = new HashSet<>();

                                            if(rsp.blockUid != null){
                                                intent.putExtra("blockList", (Serializable) rsp.blockUid);
                                                removeUids.addAll(rsp.blockUid);
                                            }

                                            if(rsp.notSupportUid != null){
                                                intent.putExtra("notSupportList", (Serializable) rsp.notSupportUid);
                                                removeUids.addAll(rsp.notSupportUid);
                                            }

                                            if(removeUids.size() > 0){
                                                intent.putExtra("removeUids", (Serializable) removeUids);

                                                // Example: touids [5, 6, 7] with blockUid [5] and
                                                // notSupportUid [6] gives removeUids {5, 6} and
                                                // inviteSet {7}, so addmemberfail is false. With
                                                // touids [5, 6] the set is empty and addmemberfail
                                                // is true. When nothing is removed, neither extra is
                                                // set.
                                                Set<Long> inviteSet = new LinkedHashSet<>(touids);
                                                inviteSet.removeAll(removeUids);
                                                boolean addFail = inviteSet.size() == 0;
                                                intent.putExtra("addmemberfail", addFail);
                                            }

                                            CocoLocalBroadcastUtil.sendLocalBroadcast(intent, "ERRCODE", 193);

                                        } else {
                                            intent.putExtra("code", returnCode);
                                            CocoLocalBroadcastUtil.sendLocalBroadcast(intent, "ERRCODE", returnCode); // fail
                                        }

                                    }
                                } catch (IOException e) {
                                    AZusLog.e("GroupRPCRequestServiceImpl", "groupVoipInviteMember----->exception = " + e);

                                    intent.putExtra("code", 2);
                                    CocoLocalBroadcastUtil.sendLocalBroadcast(intent, "ERRCODE", 194);
                                } finally {

                                    // Clearing is scheduled rather than done here.
                                    // setMembersInviting applies it 300 ms later on the work
                                    // handler.
                                    setMembersInviting(gid, touids, false);

                                }

                            }

                            @Override
                            public void ResponseFail(int errorcode,
                                                     String errstr, String methodName,
                                                     byte[] reqParam) {
                                AZusLog.d("GroupRPCRequestServiceImpl", "groupVoipInviteMember----->errorcode=======" + errorcode);
                                AZusLog.d("GroupRPCRequestServiceImpl", "groupVoipInviteMember----->fail----->");

                                intent.putExtra("code", errorcode);
                                CocoLocalBroadcastUtil.sendLocalBroadcast(intent, "ERRCODE", 194);

                                // Transport failures clear the same flags as a server reply does.
                                setMembersInviting(gid, touids, false);
                            }
                        }, true, false);

            } catch (Exception e) {
                AZusLog.e("GroupRPCRequestServiceImpl", "groupVoipInviteMember----->exception = " + e);
                intent.putExtra("code", 2);
                CocoLocalBroadcastUtil.sendLocalBroadcast(intent, "ERRCODE", 194);
                // A send-time exception also schedules the reset, since no callback will run for
                // this attempt.
                setMembersInviting(gid, touids, false);
            }

        }
    }

    /**
     * Posts a task to CocoServerNotifyImplBase's work handler that runs 300 ms later. For each uid
     * in touids that has a member entry in gid's current call session, it sets pendingJoin to
     * inviting. With no session, or an empty touids, it changes nothing, and uids not in the
     * session are skipped.
     */
    private static void setMembersInviting(final long gid,final List<Long> touids,final boolean inviting){
        CocoServerNotifyImplBase.getWorkHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                GroupCallSession data = GroupCallManager.getInstance().getCallData(gid);
                // The session is looked up when the task runs, not when it is posted, so a call
                // ended during the delay leaves nothing to update.
                if(data != null && !HelperFunc.isEmpty(touids)){
                    for (Long uid: touids) {
                        GroupCallState member = data.getMember(uid);
                        if(member != null){
                            member.setPendingJoin(inviting);
                        }
                    }
                }
            }
        }, 300);

    }

    /**
     * Tells the server the user accepted the call in roomid of group gid. The reply is only
     * logged, so this method passes no outcome to the UI or GroupCallManager.
     */
    public static void groupVoipAccept(final long gid, final String roomid) {

        final CurrentUser loginedUser = LoginedUserMgr.getCurrentLoginedUser();

        if (loginedUser != null) {

            GroupVoipAcceptRequest.Builder builder = new GroupVoipAcceptRequest.Builder();

            builder.uid(loginedUser.getUserId());
            builder.gid(gid);
            builder.roomid(roomid);
            builder.baseinfo(HelperFunc.getMobRequestBase());

            try {
                AZusLog.d("GroupRPCRequestServiceImpl", "groupVoipAccept----->loginedUser.getUserId()==" + loginedUser.getUserId()
                                + "  gid==" + gid + "roomif ==" + roomid
                );

                SocketRpcProxy.asyncSendRequest("grpproxy.groupVoipAccept", builder.build().toByteArray(), 10,
                        new CocoSocketAsyncCallbackBase() {
                            @Override
                            public void ResponseSuccess(String methodName,
                                                        byte[] reqParam, byte[] rspParam) {
                                try {
                                    // ret is read only to be logged.
                                    GroupVoipAcceptResponse rsp = new Wire().parseFrom(rspParam, GroupVoipAcceptResponse.class);
                                    Integer returnCode = rsp.ret;
                                    AZusLog.d("GroupRPCRequestServiceImpl", "groupVoipAccept----->returnCode===" + returnCode);
                                } catch (IOException e) {
                                    AZusLog.e("GroupRPCRequestServiceImpl", "groupVoipAccept----->exception = " + e);
                                }
                            }

                            @Override
                            public void ResponseFail(int errorcode,
                                                     String errstr, String methodName,
                                                     byte[] reqParam) {
                                AZusLog.d("GroupRPCRequestServiceImpl", "groupVoipAccept----->errorcode=======" + errorcode);
                                AZusLog.d("GroupRPCRequestServiceImpl", "groupVoipAccept----->fail----->");
                            }
                        }, true, false);

            } catch (Exception e) {
                // Send-time exceptions are logged and otherwise ignored.
                AZusLog.e("GroupRPCRequestServiceImpl", "groupVoipAccept----->exception = " + e);
            }

        }


    }


    /**
     * Sends a reject for roomid in group gid as a one-way notice. Success, failure and exceptions
     * are all only logged.
     */
    public static void groupVoipReject(final long gid, final String roomid) {

        final CurrentUser loginedUser = LoginedUserMgr.getCurrentLoginedUser();

        if (loginedUser != null) {

            GroupVoipRejectRequest.Builder builder = new GroupVoipRejectRequest.Builder();

            builder.uid(loginedUser.getUserId());
            builder.gid(gid);
            builder.roomid(roomid);
            builder.baseinfo(HelperFunc.getMobRequestBase());

            try {
                AZusLog.d("GroupRPCRequestServiceImpl", "groupVoipReject----->loginedUser.getUserId()==" + loginedUser.getUserId()
                                + "  gid==" + gid + "roomif ==" + roomid
                );

                SocketRpcProxy.asyncSendRequest("grpproxy.groupVoipReject", builder.build().toByteArray(), 10,
                        new CocoSocketAsyncCallbackBase() {
                            @Override
                            public void ResponseSuccess(String methodName,
                                                        byte[] reqParam, byte[] rspParam) {
                                try {
                                    GroupVoipRejectResponse rsp = new Wire().parseFrom(rspParam, GroupVoipRejectResponse.class);
                                    Integer returnCode = rsp.ret;
                                    AZusLog.d("GroupRPCRequestServiceImpl", "groupVoipReject----->returnCode===" + returnCode);
                                } catch (IOException e) {
                                    AZusLog.e("GroupRPCRequestServiceImpl", "groupVoipReject----->exception = " + e);
                                }
                            }

                            @Override
                            public void ResponseFail(int errorcode,
                                                     String errstr, String methodName,
                                                     byte[] reqParam) {
                                AZusLog.d("GroupRPCRequestServiceImpl", "groupVoipReject----->errorcode=======" + errorcode);
                                AZusLog.d("GroupRPCRequestServiceImpl", "groupVoipReject----->fail----->");
                            }
                        }, true, false);

            } catch (Exception e) {
                AZusLog.e("GroupRPCRequestServiceImpl", "groupVoipReject----->exception = " + e);
            }

        }
    }

    /**
     * Joins roomid in group gid. The result goes both to action_groupvoip_join and to
     * GroupCallManager.
     */
    public static void groupVoipJoin(final long gid, final String roomid) {

        final CurrentUser loginedUser = LoginedUserMgr.getCurrentLoginedUser();

        if (loginedUser != null) {
            final Intent intent = new Intent("action_groupvoip_join");

            GroupVoipJoinRequest.Builder builder = new GroupVoipJoinRequest.Builder();

            builder.uid(loginedUser.getUserId());
            builder.gid(gid);
            builder.roomid(roomid);
            builder.baseinfo(HelperFunc.getMobRequestBase());

            try {
                AZusLog.d("GroupRPCRequestServiceImpl", "groupVoipJoin----->loginedUser.getUserId()==" + loginedUser.getUserId()
                                + "  gid==" + gid + "roomif ==" + roomid
                );

                SocketRpcProxy.asyncSendRequest("grpproxy.groupVoipJoin", builder.build().toByteArray(), 10,
                        new CocoSocketAsyncCallbackBase() {
                            @Override
                            public void ResponseSuccess(String methodName,
                                                        byte[] reqParam, byte[] rspParam) {

                                try {
                                    GroupVoipJoinResponse rsp = new Wire().parseFrom(rspParam, GroupVoipJoinResponse.class);
                                    // A null reply is broadcast with code 2 and reported to the
                                    // call manager as -1, the same as a parse failure below.
                                    if (rsp == null) {
                                        intent.putExtra("code", 2);
                                        CocoLocalBroadcastUtil.sendLocalBroadcast(intent, "ERRCODE", 194);
                                        GroupCallManager.onCallError(gid, -1);
                                    } else {
                                        int returnCode = rsp.ret;
                                        AZusLog.d("GroupRPCRequestServiceImpl", "groupVoipJoin----->returnCode===" + returnCode);

                                        // ROOM_CHANGED is handled like success: it is broadcast
                                        // with ERRCODE 193 and the reply goes to onJoinResponse.
                                        // The code extra tells the two cases apart.
                                        if (returnCode == 0
                                                || returnCode == ECocoErrorcode.ECocoErrorcode_GROUPVOIP_ROOM_CHANGED.getValue()
                                                ) {
                                            intent.putExtra("code", returnCode);
                                            CocoLocalBroadcastUtil.sendLocalBroadcast(intent, "ERRCODE", 193);
                                            GroupCallManager.onJoinResponse(gid, rsp);
                                        } else {
                                            intent.putExtra("code", returnCode);
                                            CocoLocalBroadcastUtil.sendLocalBroadcast(intent, "ERRCODE", returnCode); // fail
                                            // Server failures and ResponseFail both pass their
                                            // code to onCallError. A send-time exception below
                                            // only broadcasts and does not notify
                                            // GroupCallManager.
                                            GroupCallManager.onCallError(gid,returnCode);
                                        }

                                    }
                                } catch (IOException e) {
                                    // A parse failure here is broadcast and reported to the call
                                    // manager as -1, like a null response.
                                    AZusLog.e("GroupRPCRequestServiceImpl", "groupVoipJoin----->exception = " + e);

                                    intent.putExtra("code", 2);
                                    CocoLocalBroadcastUtil.sendLocalBroadcast(intent, "ERRCODE", 194);
                                    GroupCallManager.onCallError(gid, -1);
                                }

                            }

                            @Override
                            public void ResponseFail(int errorcode,
                                                     String errstr, String methodName,
                                                     byte[] reqParam) {
                                AZusLog.d("GroupRPCRequestServiceImpl", "groupVoipJoin----->errorcode=======" + errorcode);

                                intent.putExtra("code", errorcode);
                                CocoLocalBroadcastUtil.sendLocalBroadcast(intent, "ERRCODE", 194);
                                GroupCallManager.onCallError(gid, errorcode);
                            }
                        }, true, false);

            } catch (Exception e) {
                AZusLog.e("GroupRPCRequestServiceImpl", "groupVoipJoin----->exception = " + e);
                intent.putExtra("code", 2);
                CocoLocalBroadcastUtil.sendLocalBroadcast(intent, "ERRCODE", 194);
            }

        }
    }

    /**
     * Tells the server the user left roomid in group gid. No local state changes here, and the
     * reply is only logged.
     */
    public static void groupVoipLeave(final long gid, final String roomid) {

        final CurrentUser loginedUser = LoginedUserMgr.getCurrentLoginedUser();

        if (loginedUser != null) {

            GroupVoipLeaveRequest.Builder builder = new GroupVoipLeaveRequest.Builder();

            builder.uid(loginedUser.getUserId());
            builder.gid(gid);
            builder.roomid(roomid);
            builder.baseinfo(HelperFunc.getMobRequestBase());

            try {
                AZusLog.d("GroupRPCRequestServiceImpl", "groupVoipLeave----->loginedUser.getUserId()==" + loginedUser.getUserId()
                                + "  gid==" + gid + "roomif ==" + roomid
                );

                SocketRpcProxy.asyncSendRequest("grpproxy.groupVoipLeave", builder.build().toByteArray(), 10,
                        new CocoSocketAsyncCallbackBase() {
                            @Override
                            public void ResponseSuccess(String methodName,
                                                        byte[] reqParam, byte[] rspParam) {

                                try {
                                    GroupVoipLeaveResponse rsp = new Wire().parseFrom(rspParam, GroupVoipLeaveResponse.class);
                                    // ret is taken only for the log line; no branch depends on it.
                                    int returnCode = rsp.ret.intValue();
                                    AZusLog.d("GroupRPCRequestServiceImpl", "groupVoipLeave----->returnCode===" + returnCode);
                                } catch (IOException e) {
                                    AZusLog.e("GroupRPCRequestServiceImpl", "groupVoipLeave----->exception = " + e);
                                }
                            }

                            @Override
                            public void ResponseFail(int errorcode,
                                                     String errstr, String methodName,
                                                     byte[] reqParam) {
                                AZusLog.d("GroupRPCRequestServiceImpl", "groupVoipLeave----->errorcode=======" + errorcode);
                                AZusLog.d("GroupRPCRequestServiceImpl", "groupVoipLeave----->fail----->");
                            }
                        }, true, false);

            } catch (Exception e) {
                AZusLog.e("GroupRPCRequestServiceImpl", "groupVoipLeave----->exception = " + e);
            }

        }
    }


    /**
     * Queries group gid's call state asynchronously. The reply goes to
     * GroupCallManager.onGroupVoipStateResponse only when ret is 0, and every other outcome is
     * only logged.
     */
    public static void getGroupVoipState(final long gid) {

        final CurrentUser loginedUser = LoginedUserMgr.getCurrentLoginedUser();

        if (loginedUser != null) {

            GetGroupVoipStateRequest.Builder builder = new GetGroupVoipStateRequest.Builder();

            builder.uid(loginedUser.getUserId());
            builder.gid(gid);
            builder.baseinfo(HelperFunc.getMobRequestBase());

            try {
                AZusLog.d("GroupRPCRequestServiceImpl", "getGroupVoipState----->loginedUser.getUserId()==" + loginedUser.getUserId()
                                + "  gid==" + gid
                );

                SocketRpcProxy.asyncSendRequest("grpproxy.getGroupVoipState", builder.build().toByteArray(), 10,
                        new CocoSocketAsyncCallbackBase() {
                            @Override
                            public void ResponseSuccess(String methodName,
                                                        byte[] reqParam, byte[] rspParam) {

                                try {
                                    GetGroupVoipStateResponse rsp = new Wire().parseFrom(rspParam, GetGroupVoipStateResponse.class);
                                    // A nonzero ret is dropped without a log entry.
                                    if (rsp.ret.intValue() == 0) {

                                        GroupCallManager.onGroupVoipStateResponse(gid, rsp);
                                    }
                                } catch (IOException e) {
                                    AZusLog.e("GroupRPCRequestServiceImpl", "getGroupVoipState----->exception = " + e);
                                }
                            }

                            @Override
                            public void ResponseFail(int errorcode,
                                                     String errstr, String methodName,
                                                     byte[] reqParam) {
                                AZusLog.d("GroupRPCRequestServiceImpl", "getGroupVoipState----->errorcode=======" + errorcode);
                                AZusLog.d("GroupRPCRequestServiceImpl", "getGroupVoipState----->fail----->");
                            }
                        }, true, false);

            } catch (Exception e) {
                AZusLog.e("GroupRPCRequestServiceImpl", "getGroupVoipState----->exception = " + e);
            }

        }
    }


    /**
     * Sends a health request for roomid with a null callback, so no reply is parsed or acted on
     * here. Only send-time exceptions are logged.
     */
    public static void groupVoipHealth(final long gid, final String roomid) {

        final CurrentUser loginedUser = LoginedUserMgr.getCurrentLoginedUser();

        if (loginedUser != null) {

            GroupVoipHealthRequest.Builder builder = new GroupVoipHealthRequest.Builder();

            builder.uid(loginedUser.getUserId());
            builder.gid(gid);
            builder.roomid(roomid);
            builder.baseinfo(HelperFunc.getMobRequestBase());

            try {
                AZusLog.d("GroupRPCRequestServiceImpl", "groupVoipHealth----->loginedUser.getUserId()==" + loginedUser.getUserId()
                                + "  gid==" + gid
                );

                SocketRpcProxy.asyncSendRequest("grpproxy.groupVoipHealth", builder.build().toByteArray(), 10,
                        null, true, false);

            } catch (Exception e) {
                AZusLog.e("GroupRPCRequestServiceImpl", "groupVoipHealth----->exception = " + e);
            }

        }
    }

    /**
     * Sends the same query as getGroupVoipState but returns the parsed reply, whatever its ret, to
     * the caller. The calling thread blocks until a callback finishes or 30 seconds pass. It
     * returns null when no user is logged in, on ResponseFail, on a parse failure, on a send
     * exception and on timeout.
     */
    public static GetGroupVoipStateResponse syncGetGroupVoipState(final long gid) {
        GetGroupVoipStateResponse rsp = null;
        final CurrentUser loginedUser = LoginedUserMgr.getCurrentLoginedUser();

        if (loginedUser != null) {
            // result and done are final locals shared with the callback, and done also serves as
            // the monitor for wait and notify.
            final AtomicReference<GetGroupVoipStateResponse> result = new AtomicReference<>();
            final AtomicBoolean done = new AtomicBoolean(false);

            try {

                GetGroupVoipStateRequest.Builder builder = new GetGroupVoipStateRequest.Builder();
                builder.uid(loginedUser.getUserId());
                builder.gid(gid);
                builder.baseinfo(HelperFunc.getMobRequestBase());

                CocoSocketAsyncCallbackBase cb = new CocoSocketAsyncCallbackBase() {
                    @Override
                    public void ResponseSuccess(String methodName,
                            byte[] reqParam, byte[] rspParam) {
                        GetGroupVoipStateResponse rsp = null;
                        try {
                            rsp = new Wire().parseFrom(rspParam, GetGroupVoipStateResponse.class);
                            result.set(rsp);
                        } catch (Exception e) {
                            AZusLog.e("GroupRPCRequestServiceImpl", "exception = " + e);
                            result.set(null);
                        } finally {
                            // done is set and notified while holding the lock the waiter uses, so
                            // the notify cannot fall between the waiter's check and its wait.
                            synchronized (done) {
                                done.set(true);
                                done.notify();
                            }
                        }
                    }

                    @Override
                    public void ResponseFail(int errorcode,
                            String errstr, String methodName,
                            byte[] reqParam) {
                        // A transport failure stores null and wakes the waiter at once instead of
                        // letting it run to the timeout.
                        result.set(null);
                        synchronized (done) {
                            done.set(true);
                            done.notify();
                        }
                    }
                };

                SocketRpcProxy.asyncSendRequest("grpproxy.getGroupVoipState",
                        builder.build().toByteArray(), 10,
                        cb, true, false);
                // done is checked under the lock before waiting, so a reply that arrived during
                // the send is not missed. The wait happens once, for at most 30 000 ms.
                synchronized (done) {
                    if (!done.get())
                        done.wait(30*1000);
                }
            } catch (Exception e) {
                AZusLog.e("GroupRPCRequestServiceImpl", e);
            }
            // After a timeout result is still unset, so null is returned. A late callback still
            // sets result and done, but nothing reads them.
            rsp = (GetGroupVoipStateResponse)result.get();
        }
        return rsp;
    }


    /**
     * Reports whether the local camera is on in roomid. msgid comes from
     * BabaAppRuntime.getNextRowId() rather than the clock, and the reply is only logged.
     */
    public static void groupVoipVideoStateReport(final long gid, final String roomid, final boolean isOpenCamera) {

        final CurrentUser loginedUser = LoginedUserMgr.getCurrentLoginedUser();

        if (loginedUser != null) {

            GroupVoipVideoStateReportRequest.Builder builder = new GroupVoipVideoStateReportRequest.Builder();

            builder.uid(loginedUser.getUserId());
            builder.gid(gid);
            builder.roomid(roomid);
            builder.baseinfo(HelperFunc.getMobRequestBase());
            builder.open(isOpenCamera);
            // open and msgid are set on the builder after baseinfo; field order in the builder
            // does not affect the encoded request.
            builder.msgid(BabaAppRuntime.getInstance().getNextRowId());
            try {
                AZusLog.d("GroupRPCRequestServiceImpl", "groupVoipVideoStateReport----->loginedUser.getUserId()==" + loginedUser.getUserId()
                                + "  gid==" + gid + "roomif ==" + roomid + " isOpenCamera" + isOpenCamera
                );

                SocketRpcProxy.asyncSendRequest("grpproxy.groupVoipVideoStateReport", builder.build().toByteArray(), 10,
                        new CocoSocketAsyncCallbackBase() {
                            @Override
                            public void ResponseSuccess(String methodName,
                                                        byte[] reqParam, byte[] rspParam) {

                                try {
                                    GroupVoipVideoStateReportResponse rsp = new Wire().parseFrom(rspParam, GroupVoipVideoStateReportResponse.class);
                                    int returnCode = rsp.ret.intValue();
                                    AZusLog.d("GroupRPCRequestServiceImpl", "groupVoipVideoStateReport----->returnCode===" + returnCode);
                                } catch (IOException e) {
                                    AZusLog.e("GroupRPCRequestServiceImpl", "groupVoipVideoStateReport----->exception = " + e);
                                }
                            }

                            @Override
                            public void ResponseFail(int errorcode,
                                                     String errstr, String methodName,
                                                     byte[] reqParam) {
                                AZusLog.d("GroupRPCRequestServiceImpl", "groupVoipVideoStateReport----->errorcode=======" + errorcode);
                                AZusLog.d("GroupRPCRequestServiceImpl", "groupVoipVideoStateReport----->fail----->");
                            }
                        }, true, false);

            } catch (Exception e) {
                AZusLog.e("GroupRPCRequestServiceImpl", "groupVoipVideoStateReport----->exception = " + e);
            }

        }
    }

    /**
     * 获取群分享链接
     */
    @Override
    public void getGroupShareLink(final long gid) {

        final CurrentUser loginedUser = LoginedUserMgr.getCurrentLoginedUser();

        if (loginedUser != null) {
            final Intent intent = new Intent("action_getgroup_sharelink");
            GetGroupShareLinkRequest.Builder builder = new GetGroupShareLinkRequest.Builder();

            builder.uid(loginedUser.getUserId());
            builder.gid(gid);
            builder.baseinfo(HelperFunc.getMobRequestBase());

            try {
                AZusLog.d("GroupRPCRequestServiceImpl", " getGroupShareLink loginedUser.getUserId()==" + loginedUser.getUserId() + "gid == " + gid);
                // Requests the current share link for group gid. The result goes on
                // action_getgroup_sharelink as link and expiretime extras and into the stored
                // model.
                SocketRpcProxy.asyncSendRequest("grpproxy.getGroupShareLink", builder.build().toByteArray(), 10,
                        new CocoSocketAsyncCallbackBase() {

                    @Override
                    public void ResponseSuccess(String methodName,
                            byte[] reqParam, byte[] rspParam) {

                        GetGroupShareLinkResponse rsp = null;

                        try {

                            rsp = new Wire().parseFrom(rspParam, GetGroupShareLinkResponse.class);

                        } catch (IOException e) {
                            AZusLog.e("GroupRPCRequestServiceImpl", "exception = " + e);
                            intent.putExtra("code", 2);
                            CocoLocalBroadcastUtil.sendLocalBroadcast(intent, "ERRCODE", 194);
                            return;
                        }

                        if (rsp == null) {
                            intent.putExtra("code", 2);
                            CocoLocalBroadcastUtil.sendLocalBroadcast(intent, "ERRCODE", 194);
                        } else {
                            int returnCode = rsp.ret;

                            AZusLog.d("GroupRPCRequestServiceImpl", "returnCode===" + returnCode);
                            if (returnCode == 0) {

                                // link and expiretime are each optional in the reply. Each goes to
                                // the Intent and the model only when present, and the model is
                                // saved whenever it exists, even if both are absent.
                                if (rsp.link != null) {
                                    intent.putExtra("link", rsp.link);
                                    AZusLog.d("GroupRPCRequestServiceImpl", "getGroupShareLink  link =" + rsp.link);
                                }
                                if (rsp.expiretime != null) {
                                    intent.putExtra("expiretime", rsp.expiretime);
                                    AZusLog.d("GroupRPCRequestServiceImpl", "getGroupShareLink  expiretime =" + rsp.expiretime);
                                }

                                GroupModel groupModel = GroupHelper.getGroupModel(gid);

                                if(groupModel != null) {
                                    if(rsp.link != null) {
                                        groupModel.setShareLink(rsp.link);
                                    }

                                    if(rsp.expiretime != null) {
                                        groupModel.setLinkExpireTime(rsp.expiretime);
                                    }

                                    GroupHelper.saveGroup(groupModel);
                                }

                                // A missing local group does not block success. The link still
                                // reaches receivers through the Intent extras.
                                CocoLocalBroadcastUtil.sendLocalBroadcast(intent, "ERRCODE", 193);

                            } else {
                                intent.putExtra("code", returnCode);
                                CocoLocalBroadcastUtil.sendLocalBroadcast(intent, "ERRCODE", returnCode); // fail
                            }

                        }

                    }

                    @Override
                    public void ResponseFail(int errorcode,
                            String errstr, String methodName,
                            byte[] reqParam) {
                        AZusLog.d("GroupRPCRequestServiceImpl", "errorcode=======" + errorcode);
                        AZusLog.d("GroupRPCRequestServiceImpl", "fail----->");
                        intent.putExtra("code", errorcode);
                        CocoLocalBroadcastUtil.sendLocalBroadcast(intent, "ERRCODE", 194);
                    }
                }, true, false);

            } catch (Exception e) {
                AZusLog.e("GroupRPCRequestServiceImpl", "exception = " + e);
                intent.putExtra("code", 2);
                CocoLocalBroadcastUtil.sendLocalBroadcast(intent, "ERRCODE", 194);
            }

        }
    }

    /**
     * Looks up the group behind a share-link key and stores its info. ALREADY_IN_GROUP is
     * broadcast as a failure with its own code, but its group info is still saved and its gid
     * attached.
     */
    @Override
    public void queryGroupShareLink(final String linkKey) {
        final CurrentUser loginedUser = LoginedUserMgr.getCurrentLoginedUser();

        if (loginedUser != null) {
            final Intent intent = new Intent("action_querygroup_sharelink");
            QueryGroupShareLinkRequest.Builder builder = new QueryGroupShareLinkRequest.Builder();

            builder.uid(loginedUser.getUserId());
            builder.linkKey(linkKey);
            builder.baseinfo(HelperFunc.getMobRequestBase());

            try {
                AZusLog.d("GroupRPCRequestServiceImpl", " queryGroupShareLink loginedUser.getUserId()==" + loginedUser.getUserId() + "linkKey == " + linkKey);
                SocketRpcProxy.asyncSendRequest("grpproxy.queryGroupShareLink", builder.build().toByteArray(), 10,
                        new CocoSocketAsyncCallbackBase() {

                    @Override
                    public void ResponseSuccess(String methodName,
                            byte[] reqParam, byte[] rspParam) {

                        QueryGroupShareLinkResponse rsp = null;

                        try {

                            rsp = new Wire().parseFrom(rspParam, QueryGroupShareLinkResponse.class);

                        } catch (IOException e) {
                            AZusLog.e("GroupRPCRequestServiceImpl", "exception = " + e);
                            intent.putExtra("code", 2);
                            CocoLocalBroadcastUtil.sendLocalBroadcast(intent, "ERRCODE", 194);
                            return;
                        }

                        if (rsp == null) {
                            intent.putExtra("code", 2);
                            CocoLocalBroadcastUtil.sendLocalBroadcast(intent, "ERRCODE", 194);
                        } else {
                            int returnCode = rsp.ret;

                            AZusLog.d("GroupRPCRequestServiceImpl", "returnCode===" + returnCode);

                            // 保存 groupmodel
                            if (returnCode == 0
                                    || returnCode == ECocoErrorcode.ECocoErrorcode_GROUPCHAT_USER_ALREADY_IN_GROUP.getValue()) {
                                // Example: ret ALREADY_IN_GROUP saves the group and sets
                                // cocoIdIndex, then falls to the else below with that code as
                                // ERRCODE and code.
                                GroupHelper.saveGroupFullInfoPB(rsp.groupFullInfo);

                                if (rsp.groupFullInfo != null && rsp.groupFullInfo.group != null) {
                                    intent.putExtra("cocoIdIndex", rsp.groupFullInfo.group.gid);
                                }
                            }

                            if (returnCode == 0){
                                // key_link echoes the queried key, and only on success.
                                intent.putExtra("key_link", linkKey);
                                CocoLocalBroadcastUtil.sendLocalBroadcast(intent, "ERRCODE", 193);
                            } else {
                                intent.putExtra("code", returnCode);
                                CocoLocalBroadcastUtil.sendLocalBroadcast(intent, "ERRCODE", returnCode);
                            }

                        }

                    }

                    @Override
                    public void ResponseFail(int errorcode,
                            String errstr, String methodName,
                            byte[] reqParam) {
                        AZusLog.d("GroupRPCRequestServiceImpl", "errorcode=======" + errorcode);
                        AZusLog.d("GroupRPCRequestServiceImpl", "fail----->");
                        intent.putExtra("code", errorcode);
                        CocoLocalBroadcastUtil.sendLocalBroadcast(intent, "ERRCODE", 194);
                    }
                }, true, false);

            } catch (Exception e) {
                AZusLog.e("GroupRPCRequestServiceImpl", "exception = " + e);
                intent.putExtra("code", 2);
                CocoLocalBroadcastUtil.sendLocalBroadcast(intent, "ERRCODE", 194);
            }

        }
    }

    /**
     * Revokes group gid's share link. A link in the reply replaces the stored one and is broadcast
     * as link. When the reply has no link, the stored link is left as it was.
     */
    @Override
    public void revokeGroupShareLink(long gid) {
        final CurrentUser loginedUser = LoginedUserMgr.getCurrentLoginedUser();

        if (loginedUser != null) {
            final Intent intent = new Intent("action_revokegroup_sharelink");
            RevokeGroupShareLinkRequest.Builder builder = new RevokeGroupShareLinkRequest.Builder();

            builder.uid(loginedUser.getUserId());
            builder.gid(gid);
            builder.baseinfo(HelperFunc.getMobRequestBase());

            try {
                AZusLog.d("GroupRPCRequestServiceImpl", " revokeGroupShareLink loginedUser.getUserId()==" + loginedUser.getUserId() + "gid == " + gid);
                SocketRpcProxy.asyncSendRequest("grpproxy.revokeGroupShareLink", builder.build().toByteArray(), 10,
                        new CocoSocketAsyncCallbackBase() {

                    @Override
                    public void ResponseSuccess(String methodName,
                            byte[] reqParam, byte[] rspParam) {

                        RevokeGroupShareLinkResponse rsp = null;

                        try {

                            rsp = new Wire().parseFrom(rspParam, RevokeGroupShareLinkResponse.class);

                        } catch (IOException e) {
                            AZusLog.e("GroupRPCRequestServiceImpl", "exception = " + e);
                            intent.putExtra("code", 2);
                            CocoLocalBroadcastUtil.sendLocalBroadcast(intent, "ERRCODE", 194);
                            return;
                        }

                        if (rsp == null) {
                            intent.putExtra("code", 2);
                            CocoLocalBroadcastUtil.sendLocalBroadcast(intent, "ERRCODE", 194);
                        } else {
                            int returnCode = rsp.ret;

                            AZusLog.d("GroupRPCRequestServiceImpl", "returnCode===" + returnCode);
                            if (returnCode == 0) {

                                if(rsp.link != null) {
                                    intent.putExtra("link", rsp.link);
                                }

                                GroupModel groupModel = GroupHelper.getGroupModel(gid);

                                // The model is saved only when a new link came back, unlike
                                // getGroupShareLink, which saves whenever the group exists.
                                if (groupModel != null && rsp.link != null) {
                                    groupModel.setShareLink(rsp.link);
                                    GroupHelper.saveGroup(groupModel);
                                }

                                CocoLocalBroadcastUtil.sendLocalBroadcast(intent, "ERRCODE", 193);

                            } else {
                                intent.putExtra("code", returnCode);
                                CocoLocalBroadcastUtil.sendLocalBroadcast(intent, "ERRCODE", returnCode); // fail
                            }

                        }

                    }

                    @Override
                    public void ResponseFail(int errorcode,
                            String errstr, String methodName,
                            byte[] reqParam) {
                        AZusLog.d("GroupRPCRequestServiceImpl", "errorcode=======" + errorcode);
                        AZusLog.d("GroupRPCRequestServiceImpl", "fail----->");
                        intent.putExtra("code", errorcode);
                        CocoLocalBroadcastUtil.sendLocalBroadcast(intent, "ERRCODE", 194);
                    }
                }, true, false);

            } catch (Exception e) {
                AZusLog.e("GroupRPCRequestServiceImpl", "exception = " + e);
                intent.putExtra("code", 2);
                CocoLocalBroadcastUtil.sendLocalBroadcast(intent, "ERRCODE", 194);
            }

        }
    }

    /**
     * Joins a group through a share-link key. As in queryGroupShareLink, ALREADY_IN_GROUP stores
     * the group info and attaches cocoIdIndex but is broadcast as a failure with its own code.
     */
    @Override
    public void addGroupUserByShareLink(String link) {
        final CurrentUser loginedUser = LoginedUserMgr.getCurrentLoginedUser();

        if (loginedUser != null) {
            final Intent intent = new Intent("action_addgrpuser_bysharelink");
            AddGroupUserByShareLinkRequest.Builder builder = new AddGroupUserByShareLinkRequest.Builder();

            builder.uid(loginedUser.getUserId());
            // Only uid and linkKey are set on this request; the group is identified by the key
            // alone.
            builder.linkKey(link);

            try {
                AZusLog.d("GroupRPCRequestServiceImpl", " addGroupUserByShareLink loginedUser.getUserId()==" + loginedUser.getUserId() + "link == " + link);
                SocketRpcProxy.asyncSendRequest("grpproxy.addGroupUserByShareLink", builder.build().toByteArray(), 10,
                        new CocoSocketAsyncCallbackBase() {

                    @Override
                    public void ResponseSuccess(String methodName,
                            byte[] reqParam, byte[] rspParam) {

                        AddGroupUserByShareLinkResponse rsp = null;

                        try {

                            rsp = new Wire().parseFrom(rspParam, AddGroupUserByShareLinkResponse.class);

                        } catch (IOException e) {
                            AZusLog.e("GroupRPCRequestServiceImpl", "exception = " + e);
                            intent.putExtra("code", 2);
                            CocoLocalBroadcastUtil.sendLocalBroadcast(intent, "ERRCODE", 194);
                            return;
                        }

                        if (rsp == null) {
                            intent.putExtra("code", 2);
                            CocoLocalBroadcastUtil.sendLocalBroadcast(intent, "ERRCODE", 194);
                        } else {
                            int returnCode = rsp.ret;

                            // Group info is saved before the success check, so a receiver handling
                            // ALREADY_IN_GROUP can open the group by cocoIdIndex from storage.
                            if (returnCode == 0
                                || returnCode == ECocoErrorcode.ECocoErrorcode_GROUPCHAT_USER_ALREADY_IN_GROUP.getValue()) {
                                // 存储群信息
                                GroupHelper.saveGroupFullInfoPB(rsp.groupFullInfo);

                                if(rsp.groupFullInfo != null && rsp.groupFullInfo.group != null) {
                                    intent.putExtra("cocoIdIndex", rsp.groupFullInfo.group.gid);
                                }
                            }

                            AZusLog.d("GroupRPCRequestServiceImpl", "returnCode===" + returnCode);
                            if (returnCode == 0) {

                                // 通知ui 加群成功
                                CocoLocalBroadcastUtil.sendLocalBroadcast(intent, "ERRCODE", 193);

                            } else {
                                intent.putExtra("code", returnCode);
                                // Every nonzero ret, ALREADY_IN_GROUP included, ends here with the
                                // code in both the code extra and ERRCODE.
                                CocoLocalBroadcastUtil.sendLocalBroadcast(intent, "ERRCODE", returnCode); // fail
                            }

                        }

                    }

                    @Override
                    public void ResponseFail(int errorcode,
                            String errstr, String methodName,
                            byte[] reqParam) {
                        AZusLog.d("GroupRPCRequestServiceImpl", "errorcode=======" + errorcode);
                        AZusLog.d("GroupRPCRequestServiceImpl", "fail----->");
                        intent.putExtra("code", errorcode);
                        CocoLocalBroadcastUtil.sendLocalBroadcast(intent, "ERRCODE", 194);
                    }
                }, true, false);

            } catch (Exception e) {
                AZusLog.e("GroupRPCRequestServiceImpl", "exception = " + e);
                intent.putExtra("code", 2);
                // Send-time exceptions report code 2 with ERRCODE 194 and leave the local store
                // unchanged.
                CocoLocalBroadcastUtil.sendLocalBroadcast(intent, "ERRCODE", 194);
            }

        }
    }

}
