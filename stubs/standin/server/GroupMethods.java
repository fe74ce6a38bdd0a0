/*
 * Stand-in for the app's server (a server that can't be had): the group chat methods
 * (grpproxy.*): making groups, members and admins, name and avatar, mute, invite links, bans,
 * sending and recalling group messages, read marks. Every change reaches the members as a
 * GroupMessageNotify (session GroupChat) of the EGroupMsgType the app shows as a group event.
 */
package standin.server;

import com.selvevik.errorcode.proto.ECocoErrorcode;
import com.selvevik.javaserver.groupchat.proto.AddGroupUserByShareLinkRequest;
import com.selvevik.javaserver.groupchat.proto.AddGroupUserByShareLinkResponse;
import com.selvevik.javaserver.groupchat.proto.AddGroupUserRequest;
import com.selvevik.javaserver.groupchat.proto.AddGroupUserResponse;
import com.selvevik.javaserver.groupchat.proto.BanGroupMemberPB;
import com.selvevik.javaserver.groupchat.proto.BanGroupMemberRequest;
import com.selvevik.javaserver.groupchat.proto.BanGroupMemberResponse;
import com.selvevik.javaserver.groupchat.proto.CancelSentMessageRequest;
import com.selvevik.javaserver.groupchat.proto.CancelSentMessageResponse;
import com.selvevik.javaserver.groupchat.proto.CreateGroupRequest;
import com.selvevik.javaserver.groupchat.proto.CreateGroupResponse;
import com.selvevik.javaserver.groupchat.proto.EGroupMsgType;
import com.selvevik.javaserver.groupchat.proto.GetGroupInfoRequest;
import com.selvevik.javaserver.groupchat.proto.GetGroupInfoResponse;
import com.selvevik.javaserver.groupchat.proto.GetGroupShareLinkRequest;
import com.selvevik.javaserver.groupchat.proto.GetGroupShareLinkResponse;
import com.selvevik.javaserver.groupchat.proto.GroupAvatarMsgPB;
import com.selvevik.javaserver.groupchat.proto.GroupBanChangePB;
import com.selvevik.javaserver.groupchat.proto.GroupCreateMsgPB;
import com.selvevik.javaserver.groupchat.proto.GroupFullInfoPB;
import com.selvevik.javaserver.groupchat.proto.GroupInfoPB;
import com.selvevik.javaserver.groupchat.proto.GroupLeaderCancelMsgPB;
import com.selvevik.javaserver.groupchat.proto.GroupLeaderMsgPB;
import com.selvevik.javaserver.groupchat.proto.GroupMemberEnterMsgPB;
import com.selvevik.javaserver.groupchat.proto.GroupMemberLeaveMsgPB;
import com.selvevik.javaserver.groupchat.proto.GroupMessageNotify;
import com.selvevik.javaserver.groupchat.proto.GroupRenameMsgPB;
import com.selvevik.javaserver.groupchat.proto.GroupRenameRequest;
import com.selvevik.javaserver.groupchat.proto.GroupRenameResponse;
import com.selvevik.javaserver.groupchat.proto.GroupUserPB;
import com.selvevik.javaserver.groupchat.proto.ListBanGroupMemberRequest;
import com.selvevik.javaserver.groupchat.proto.ListBanGroupMemberResponse;
import com.selvevik.javaserver.groupchat.proto.MarkGroupReadRequest;
import com.selvevik.javaserver.groupchat.proto.MarkGroupReadResponse;
import com.selvevik.javaserver.groupchat.proto.MarkSilentRequest;
import com.selvevik.javaserver.groupchat.proto.MarkSilentResponse;
import com.selvevik.javaserver.groupchat.proto.QueryGroupShareLinkRequest;
import com.selvevik.javaserver.groupchat.proto.QueryGroupShareLinkResponse;
import com.selvevik.javaserver.groupchat.proto.RemoveUserRequest;
import com.selvevik.javaserver.groupchat.proto.RemoveUserResponse;
import com.selvevik.javaserver.groupchat.proto.RevokeGroupShareLinkRequest;
import com.selvevik.javaserver.groupchat.proto.RevokeGroupShareLinkResponse;
import com.selvevik.javaserver.groupchat.proto.SendGroupMessageRequest;
import com.selvevik.javaserver.groupchat.proto.SendGroupMessageResponse;
import com.selvevik.javaserver.groupchat.proto.SentMessageCancelPB;
import com.selvevik.javaserver.groupchat.proto.SetManagerRequest;
import com.selvevik.javaserver.groupchat.proto.SocialGroupTag;
import com.selvevik.javaserver.groupchat.proto.SetManagerResponse;
import com.selvevik.javaserver.groupchat.proto.UnBanGroupMemberRequest;
import com.selvevik.javaserver.groupchat.proto.UnBanGroupMemberResponse;
import com.selvevik.javaserver.groupchat.proto.UnSetManagerRequest;
import com.selvevik.javaserver.groupchat.proto.UnSetManagerResponse;
import com.selvevik.javaserver.groupchat.proto.UpdateGroupAvatarRequest;
import com.selvevik.javaserver.groupchat.proto.UpdateGroupAvatarResponse;
import com.selvevik.javaserver.immsgntf.proto.ESessionType;
import com.squareup.wire.Message;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import okio.ByteString;

final class GroupMethods extends Methods {

    /** Members a group holds at most. */
    static final int MAX_MEMBERS = 500;
    /** An invite link stays valid this long. */
    static final long SHARE_LINK_LIFETIME = 7 * 24 * 3600 * 1000L;
    /** GroupMemberEnterMsgPB.source of a member who joined through an invite link. */
    static final int SOURCE_SHARE_LINK = 2;

    private static final int INVALID_GROUP = ECocoErrorcode.ECocoErrorcode_GROUPCHAT_INVLID_GROUPID.getValue();
    private static final int NO_PERMISSION = ECocoErrorcode.ECocoErrorcode_GROUPCHAT_WITHOUT_PERMISSION.getValue();
    private static final int LINK_EXPIRED = ECocoErrorcode.ECocoErrorcode_GROUPCHAT_SHARE_LINK_EXPIRE.getValue();

    private GroupMethods(StandinServer server) {
        super(server);
    }

    static GroupMethods register(StandinServer server) {
        GroupMethods m = new GroupMethods(server);
        server.addRpcMethod("grpproxy.createGroup", m::createGroup);
        server.addRpcMethod("grpproxy.getGroupInfo", m::getGroupInfo);
        server.addRpcMethod("grpproxy.addGroupUser", m::addGroupUser);
        server.addRpcMethod("grpproxy.removeUser", m::removeUser);
        server.addRpcMethod("grpproxy.groupRename", m::groupRename);
        server.addRpcMethod("grpproxy.updateGroupAvatar", m::updateGroupAvatar);
        server.addRpcMethod("grpproxy.setManager", m::setManager);
        server.addRpcMethod("grpproxy.unSetManager", m::unSetManager);
        server.addRpcMethod("grpproxy.markSilent", m::markSilent);
        server.addRpcMethod("grpproxy.sendGroupMessage", m::sendGroupMessage);
        server.addRpcMethod("grpproxy.cancelSentMessage", m::cancelSentMessage);
        server.addRpcMethod("grpproxy.markGroupRead", m::markGroupRead);
        server.addRpcMethod("grpproxy.getGroupShareLink", m::getGroupShareLink);
        server.addRpcMethod("grpproxy.revokeGroupShareLink", m::revokeGroupShareLink);
        server.addRpcMethod("grpproxy.queryGroupShareLink", m::queryGroupShareLink);
        server.addRpcMethod("grpproxy.addGroupUserByShareLink", m::addGroupUserByShareLink);
        server.addRpcMethod("grpproxy.banGroupMember", m::banGroupMember);
        server.addRpcMethod("grpproxy.unBanGroupMember", m::unBanGroupMember);
        server.addRpcMethod("grpproxy.listBanGroupMember", m::listBanGroupMember);
        return m;
    }

    /** The group if the user is a member, else null. */
    StandinState.Group memberGroup(Long gid, long uid) {
        StandinState.Group g = gid == null ? null : state.groups.get(gid);
        return g != null && g.members.contains(uid) ? g : null;
    }

    static boolean isManager(StandinState.Group g, long uid) {
        return g.creator == uid || g.managers.contains(uid);
    }

    GroupUserPB groupUser(long uid, long viewer) {
        StandinState.User u = state.userByUid(uid);
        GroupUserPB.Builder b = new GroupUserPB.Builder().uid(uid);
        if (u != null) {
            b.nickName(u.name).isVip(u.isVip(System.currentTimeMillis()));
            if (state.allows(uid, u.profilePhotoPrivacy, viewer)) {
                b.avatar(u.avatar);
            }
        }
        return b.build();
    }

    List<GroupUserPB> groupUsers(Collection<Long> uids, long viewer) {
        List<GroupUserPB> l = new ArrayList<GroupUserPB>();
        for (long id : uids) {
            l.add(groupUser(id, viewer));
        }
        return l;
    }

    /** The group as viewer sees it: info, its own mute flag and the members. */
    GroupFullInfoPB fullInfo(StandinState.Group g, long viewer) {
        synchronized (state) {
            GroupInfoPB.Builder info = new GroupInfoPB.Builder()
                    .gid(g.gid)
                    .name(g.name)
                    .creator(g.creator)
                    .avatar(g.avatar)
                    .silent(g.silent.contains(viewer))
                    .update(g.update)
                    .manager(new ArrayList<Long>(g.managers))
                    .type(0)
                    .membercount(g.members.size())
                    .maxCount(MAX_MEMBERS);
            if (isManager(g, viewer) && g.shareCode != null) {
                info.link(shareLink(g.shareCode));
            }
            if (g.category == 1) {
                info.category(1)
                        .tag(tag(g.tag))
                        .languagecode(g.languagecode)
                        .description(g.description)
                        .auditStatus(g.auditStatus)
                        .rejectReason(g.rejectReason)
                        .joinApproval(g.joinApproval);
            }
            return new GroupFullInfoPB.Builder().group(info.build()).user(groupUsers(g.members, viewer)).build();
        }
    }

    /** The social group tag of the value, or null for none. */
    static SocialGroupTag tag(int value) {
        for (SocialGroupTag t : SocialGroupTag.values()) {
            if (t.getValue() == value) {
                return t;
            }
        }
        return null;
    }

    private static String shareLink(String code) {
        return "soma://join?g=" + code;
    }

    /**
     * Sends the event (type, data) from the operator to each of the users as GroupMessageNotify
     * with the group's info.
     */
    void event(StandinState.Group g, long operator, EGroupMsgType type, Message data, Collection<Long> to) {
        event(g, operator, type, data, to, ESessionType.ESessionType_GroupChat);
    }

    /** The same, in the session type given (GroupVoip for the group call's events). */
    void event(StandinState.Group g, long operator, EGroupMsgType type, Message data, Collection<Long> to, ESessionType session) {
        event(g, operator, type, data, to, session, null);
    }

    /**
     * The same, with the message id the operator's phone gave its request (its time, which the
     * members' phones take as the message's time); a new id when it gave none.
     */
    void event(StandinState.Group g, long operator, EGroupMsgType type, Message data, Collection<Long> to, ESessionType session,
            Long requestMsgid) {
        StandinState.User op = state.userByUid(operator);
        long srvtime = state.nextSrvTime();
        long msgid = requestMsgid != null ? requestMsgid : state.nextId();
        for (long member : new ArrayList<Long>(to)) {
            GroupMessageNotify.Builder n = new GroupMessageNotify.Builder()
                    .gid(g.gid)
                    .fromuid(operator)
                    .fromnickname(op == null ? "" : op.name)
                    .touid(member)
                    .msgsrvtime(srvtime)
                    .msgid(msgid)
                    .type(type.getValue())
                    .data(ByteString.of(data.toByteArray()))
                    .groupFullInfo(fullInfo(g, member))
                    .groupname(g.name)
                    .pushmute(g.silent.contains(member));
            notify(member, session, operator, g.gid, n.build());
        }
    }

    void touch(StandinState.Group g) {
        g.update = state.nextSrvTime();
    }

    /**
     * Makes a group of the creator and the listed users; users who blocked the creator are left
     * out and put in blocked, the others in added. Null when the group would be too big. The
     * added users hear GroupCreate.
     */
    StandinState.Group makeGroup(long uid, String name, String avatar, List<Long> friends, List<Long> added, List<Long> blocked) {
        StandinState.Group g = new StandinState.Group();
        synchronized (state) {
            g.gid = state.nextId();
            g.name = val(name);
            g.avatar = val(avatar);
            g.creator = uid;
            g.members.add(uid);
            g.managers.add(uid);
            for (Long f : list(friends)) {
                StandinState.User u = f == null ? null : state.userByUid(f);
                if (u == null || f == uid || g.members.contains(f)) {
                    continue;
                }
                if (u.blocked.contains(uid)) {
                    blocked.add(f);
                } else {
                    added.add(f);
                    g.members.add(f);
                }
            }
            if (g.members.size() > MAX_MEMBERS) {
                return null;
            }
            touch(g);
            state.groups.put(g.gid, g);
        }
        server.log("group " + g.gid + " made by " + uid + " with " + added);
        GroupCreateMsgPB created = new GroupCreateMsgPB.Builder()
                .operator(groupUser(uid, uid))
                .usersAdd(groupUsers(added, uid))
                .groupName(g.name)
                .build();
        event(g, uid, EGroupMsgType.EGroupMsgType_GroupCreate, created, added);
        return g;
    }

    private byte[] createGroup(long uid, byte[] req) throws Exception {
        CreateGroupRequest r = parse(req, CreateGroupRequest.class);
        caller(uid);
        List<Long> blocked = new ArrayList<Long>();
        StandinState.Group g = makeGroup(uid, r.name, r.avatar, r.friend, new ArrayList<Long>(), blocked);
        if (g == null) {
            return new CreateGroupResponse.Builder()
                    .ret(code(ECocoErrorcode.ECocoErrorcode_GROUPCHAT_USER_LIMIT_EXCEEDED)).build().toByteArray();
        }
        return new CreateGroupResponse.Builder().ret(OK).groupFullInfo(fullInfo(g, uid)).blockUid(blocked).build().toByteArray();
    }

    /** Any existing group's info: a user who left sees that it is no longer among the members. */
    private byte[] getGroupInfo(long uid, byte[] req) throws Exception {
        GetGroupInfoRequest r = parse(req, GetGroupInfoRequest.class);
        StandinState.Group g = state.groups.get(val(r.gid));
        if (g == null) {
            return new GetGroupInfoResponse.Builder().ret(INVALID_GROUP).build().toByteArray();
        }
        return new GetGroupInfoResponse.Builder().ret(OK).groupFullInfo(fullInfo(g, uid)).build().toByteArray();
    }

    /**
     * The caller adds users to its group g: those who blocked the caller or are banned go to
     * blocked, the others join and all members hear MemberEnter. False when the group would be
     * too big.
     */
    boolean addMembers(StandinState.Group g, long uid, List<Long> friends, List<Long> added, List<Long> blocked) {
        synchronized (state) {
            for (Long f : list(friends)) {
                StandinState.User u = f == null ? null : state.userByUid(f);
                if (u == null || g.members.contains(f) || added.contains(f)) {
                    continue;
                }
                if (u.blocked.contains(uid) || g.banned.contains(f)) {
                    blocked.add(f);
                } else {
                    added.add(f);
                }
            }
            if (g.members.size() + added.size() > MAX_MEMBERS) {
                added.clear();
                return false;
            }
            g.members.addAll(added);
            touch(g);
        }
        if (!added.isEmpty()) {
            GroupMemberEnterMsgPB enter = new GroupMemberEnterMsgPB.Builder()
                    .operator(groupUser(uid, uid))
                    .usersAdd(groupUsers(added, uid))
                    .build();
            event(g, uid, EGroupMsgType.EGroupMsgType_MemberEnter, enter, g.members);
        }
        return true;
    }

    private byte[] addGroupUser(long uid, byte[] req) throws Exception {
        AddGroupUserRequest r = parse(req, AddGroupUserRequest.class);
        List<Long> blocked = new ArrayList<Long>();
        StandinState.Group g;
        synchronized (state) {
            g = memberGroup(r.gid, uid);
        }
        if (g == null) {
            return new AddGroupUserResponse.Builder().ret(NO_PERMISSION).build().toByteArray();
        }
        if (!addMembers(g, uid, r.friend, new ArrayList<Long>(), blocked)) {
            return new AddGroupUserResponse.Builder()
                    .ret(code(ECocoErrorcode.ECocoErrorcode_GROUPCHAT_USER_LIMIT_EXCEEDED)).build().toByteArray();
        }
        return new AddGroupUserResponse.Builder().ret(OK).blockUid(blocked).build().toByteArray();
    }

    /**
     * Removes friendId from the group: anybody may leave, an admin may remove others. The
     * remaining members and the one who left hear MemberLeave.
     */
    private byte[] removeUser(long uid, byte[] req) throws Exception {
        RemoveUserRequest r = parse(req, RemoveUserRequest.class);
        long gone = val(r.friendId);
        StandinState.Group g;
        List<Long> told;
        synchronized (state) {
            g = memberGroup(r.gid, uid);
            if (g == null || !g.members.contains(gone)) {
                return new RemoveUserResponse.Builder().ret(INVALID_GROUP).build().toByteArray();
            }
            if (gone != uid && (!isManager(g, uid) || gone == g.creator)) {
                return new RemoveUserResponse.Builder().ret(NO_PERMISSION).build().toByteArray();
            }
            told = new ArrayList<Long>(g.members);
            g.members.remove(gone);
            g.managers.remove(gone);
            g.silent.remove(gone);
            if (g.managers.isEmpty() && !g.members.isEmpty()) {
                // the group keeps an admin: the member who joined first
                g.managers.add(g.members.iterator().next());
            }
            touch(g);
        }
        GroupMemberLeaveMsgPB leave = new GroupMemberLeaveMsgPB.Builder()
                .operator(groupUser(uid, uid))
                .userLeave(groupUser(gone, uid))
                .build();
        event(g, uid, EGroupMsgType.EGroupMsgType_MemberLeave, leave, told);
        return new RemoveUserResponse.Builder().ret(OK).build().toByteArray();
    }

    private byte[] groupRename(long uid, byte[] req) throws Exception {
        GroupRenameRequest r = parse(req, GroupRenameRequest.class);
        String name = val(r.name).trim();
        StandinState.Group g;
        synchronized (state) {
            g = memberGroup(r.gid, uid);
            if (g == null) {
                return new GroupRenameResponse.Builder().ret(NO_PERMISSION).build().toByteArray();
            }
            if (name.isEmpty()) {
                return new GroupRenameResponse.Builder()
                        .ret(code(ECocoErrorcode.ECocoErrorcode_GROUPCHAT_INVALID_GROUP_NAME)).build().toByteArray();
            }
            g.name = name;
            touch(g);
        }
        event(g, uid, EGroupMsgType.EGroupMsgType_ModifyInfo,
                new GroupRenameMsgPB.Builder().operator(groupUser(uid, uid)).gname(name).build(), g.members);
        return new GroupRenameResponse.Builder().ret(OK).build().toByteArray();
    }

    private byte[] updateGroupAvatar(long uid, byte[] req) throws Exception {
        UpdateGroupAvatarRequest r = parse(req, UpdateGroupAvatarRequest.class);
        StandinState.Group g;
        synchronized (state) {
            g = memberGroup(r.gid, uid);
            if (g == null) {
                return new UpdateGroupAvatarResponse.Builder().ret(NO_PERMISSION).build().toByteArray();
            }
            g.avatar = val(r.groupAvatar);
            touch(g);
        }
        event(g, uid, EGroupMsgType.EGroupMsgType_AvatarChange,
                new GroupAvatarMsgPB.Builder().operator(groupUser(uid, uid)).avatarUrl(g.avatar).build(), g.members);
        return new UpdateGroupAvatarResponse.Builder().ret(OK).build().toByteArray();
    }

    private byte[] setManager(long uid, byte[] req) throws Exception {
        SetManagerRequest r = parse(req, SetManagerRequest.class);
        long who = val(r.friend);
        StandinState.Group g;
        synchronized (state) {
            g = memberGroup(r.gid, uid);
            if (g == null || !isManager(g, uid) || !g.members.contains(who)) {
                return new SetManagerResponse.Builder().ret(NO_PERMISSION).build().toByteArray();
            }
            if (!g.managers.add(who)) {
                return new SetManagerResponse.Builder()
                        .ret(code(ECocoErrorcode.ECocoErrorcode_GROUPCHAT_ALREADY_MANAGER)).build().toByteArray();
            }
            touch(g);
        }
        event(g, uid, EGroupMsgType.EGroupMsgType_LeaderChange,
                new GroupLeaderMsgPB.Builder().leader(groupUser(who, uid)).isGroupCreator(who == g.creator).build(), g.members);
        return new SetManagerResponse.Builder().ret(OK).build().toByteArray();
    }

    private byte[] unSetManager(long uid, byte[] req) throws Exception {
        UnSetManagerRequest r = parse(req, UnSetManagerRequest.class);
        long who = val(r.friend);
        StandinState.Group g;
        synchronized (state) {
            g = memberGroup(r.gid, uid);
            if (g == null || !isManager(g, uid) || who == g.creator || !g.managers.remove(who)) {
                return new UnSetManagerResponse.Builder().ret(NO_PERMISSION).build().toByteArray();
            }
            touch(g);
        }
        event(g, uid, EGroupMsgType.EGroupMsgType_LeaderCancel,
                new GroupLeaderCancelMsgPB.Builder().operator(groupUser(uid, uid)).cancelLeader(groupUser(who, uid)).build(), g.members);
        return new UnSetManagerResponse.Builder().ret(OK).build().toByteArray();
    }

    /** A muted group's messages reach the caller without a notification sound (pushmute). */
    private byte[] markSilent(long uid, byte[] req) throws Exception {
        MarkSilentRequest r = parse(req, MarkSilentRequest.class);
        synchronized (state) {
            StandinState.Group g = memberGroup(r.gid, uid);
            if (g == null) {
                return new MarkSilentResponse.Builder().ret(NO_PERMISSION).build().toByteArray();
            }
            if (val(r.silent)) {
                g.silent.add(uid);
            } else {
                g.silent.remove(uid);
            }
        }
        return new MarkSilentResponse.Builder().ret(OK).build().toByteArray();
    }

    /**
     * Stores the message once per (sender, msgid) and sends it to the other members as
     * GroupMessageNotify; a resend gets the first answer.
     */
    private byte[] sendGroupMessage(long uid, byte[] req) throws Exception {
        SendGroupMessageRequest r = parse(req, SendGroupMessageRequest.class);
        StandinState.User me = caller(uid);
        long msgid = val(r.msgid);
        StandinState.Group g;
        StandinState.GroupMessage m = null;
        List<Long> to;
        synchronized (state) {
            g = memberGroup(r.gid, uid);
            if (g == null) {
                return new SendGroupMessageResponse.Builder().ret(NO_PERMISSION).build().toByteArray();
            }
            for (StandinState.GroupMessage old : g.messages) {
                if (old.fromuid == uid && old.msgid == msgid) {
                    m = old;
                }
            }
            if (m != null) {
                return new SendGroupMessageResponse.Builder().ret(OK).srvtime(m.srvtime).build().toByteArray();
            }
            m = new StandinState.GroupMessage();
            m.gid = g.gid;
            m.fromuid = uid;
            m.msgid = msgid;
            m.type = val(r.type);
            m.srvtime = state.nextSrvTime();
            g.messages.add(m);
            to = new ArrayList<Long>(g.members);
            to.remove(uid);
        }
        for (long member : to) {
            GroupMessageNotify.Builder n = new GroupMessageNotify.Builder()
                    .gid(g.gid)
                    .fromuid(uid)
                    .fromnickname(me.name)
                    .touid(member)
                    .msgsrvtime(m.srvtime)
                    .msgid(msgid)
                    .type(r.type)
                    .data(r.data)
                    .groupname(g.name)
                    .pushmute(g.silent.contains(member))
                    .isVip(me.isVip(System.currentTimeMillis()))
                    .relatemsg(r.relatemsg)
                    .cartoon(r.cartoon);
            if (state.allows(uid, me.profilePhotoPrivacy, member)) {
                n.fromavatar(me.avatar);
            }
            notify(member, ESessionType.ESessionType_GroupChat, uid, g.gid, n.build());
        }
        server.log("group message " + msgid + " from " + uid + " to group " + g.gid + " (" + to.size() + " members)");
        return new SendGroupMessageResponse.Builder().ret(OK).srvtime(m.srvtime).build().toByteArray();
    }

    /**
     * Recalls a group message: its sender within RpcMethods.RECALL_MINUTES, or an admin; the
     * members hear cancelSentMessage.
     */
    private byte[] cancelSentMessage(long uid, byte[] req) throws Exception {
        CancelSentMessageRequest r = parse(req, CancelSentMessageRequest.class);
        long sender = val(r.sent_uid);
        long msgid = val(r.sent_msgid);
        StandinState.Group g;
        synchronized (state) {
            g = memberGroup(r.gid, uid);
            StandinState.GroupMessage m = null;
            if (g != null) {
                for (StandinState.GroupMessage old : g.messages) {
                    if (old.fromuid == sender && old.msgid == msgid) {
                        m = old;
                    }
                }
            }
            if (m == null) {
                return new CancelSentMessageResponse.Builder().ret(INVALID_GROUP).expireTime(RpcMethods.RECALL_MINUTES).build().toByteArray();
            }
            if (sender != uid && !isManager(g, uid)) {
                return new CancelSentMessageResponse.Builder().ret(NO_PERMISSION).expireTime(RpcMethods.RECALL_MINUTES).build().toByteArray();
            }
            if (sender == uid && state.nextSrvTime() - m.srvtime > RpcMethods.RECALL_MINUTES * 60 * 1000L) {
                return new CancelSentMessageResponse.Builder()
                        .ret(code(ECocoErrorcode.ECocoErrorcode_CANCEL_SENT_MSG_EXPIRED)).expireTime(RpcMethods.RECALL_MINUTES).build().toByteArray();
            }
            m.canceled = true;
        }
        event(g, uid, EGroupMsgType.EGroupMsgType_cancelSentMessage,
                new SentMessageCancelPB.Builder().cancel_uid(uid).sent_uid(sender).sent_msgid(msgid).build(), g.members);
        return new CancelSentMessageResponse.Builder().ret(OK).expireTime(RpcMethods.RECALL_MINUTES).build().toByteArray();
    }

    private byte[] markGroupRead(long uid, byte[] req) throws Exception {
        MarkGroupReadRequest r = parse(req, MarkGroupReadRequest.class);
        synchronized (state) {
            StandinState.Group g = memberGroup(r.gid, uid);
            if (g == null) {
                return new MarkGroupReadResponse.Builder().ret(NO_PERMISSION).build().toByteArray();
            }
            Long before = g.readUpTo.get(uid);
            g.readUpTo.put(uid, Math.max(before == null ? 0 : before, val(r.maxsrvtime)));
        }
        return new MarkGroupReadResponse.Builder().ret(OK).build().toByteArray();
    }

    /** The group's invite link, made when there is none or it expired; admins only. */
    private byte[] getGroupShareLink(long uid, byte[] req) throws Exception {
        GetGroupShareLinkRequest r = parse(req, GetGroupShareLinkRequest.class);
        synchronized (state) {
            StandinState.Group g = memberGroup(r.gid, uid);
            if (g == null || !isManager(g, uid)) {
                return new GetGroupShareLinkResponse.Builder().ret(NO_PERMISSION).build().toByteArray();
            }
            if (g.shareCode == null || g.shareExpire < System.currentTimeMillis()) {
                newShareCode(g);
            }
            return new GetGroupShareLinkResponse.Builder().ret(OK).link(shareLink(g.shareCode)).expiretime(g.shareExpire).build().toByteArray();
        }
    }

    private void newShareCode(StandinState.Group g) {
        g.shareCode = state.newQrCode();
        g.shareExpire = System.currentTimeMillis() + SHARE_LINK_LIFETIME;
    }

    /** Replaces the invite link; the old one no longer lets anybody in. */
    private byte[] revokeGroupShareLink(long uid, byte[] req) throws Exception {
        RevokeGroupShareLinkRequest r = parse(req, RevokeGroupShareLinkRequest.class);
        synchronized (state) {
            StandinState.Group g = memberGroup(r.gid, uid);
            if (g == null || !isManager(g, uid)) {
                return new RevokeGroupShareLinkResponse.Builder().ret(NO_PERMISSION).build().toByteArray();
            }
            newShareCode(g);
            return new RevokeGroupShareLinkResponse.Builder().ret(OK).link(shareLink(g.shareCode)).expiretime(g.shareExpire).build().toByteArray();
        }
    }

    /** The group of a valid link code, or null. */
    private StandinState.Group byShareCode(String code) {
        for (StandinState.Group g : state.groups.values()) {
            if (g.shareCode != null && g.shareCode.equals(code) && g.shareExpire >= System.currentTimeMillis()) {
                return g;
            }
        }
        return null;
    }

    private byte[] queryGroupShareLink(long uid, byte[] req) throws Exception {
        QueryGroupShareLinkRequest r = parse(req, QueryGroupShareLinkRequest.class);
        StandinState.Group g;
        synchronized (state) {
            g = byShareCode(r.linkKey);
        }
        if (g == null) {
            return new QueryGroupShareLinkResponse.Builder().ret(LINK_EXPIRED).build().toByteArray();
        }
        return new QueryGroupShareLinkResponse.Builder().ret(OK).groupFullInfo(fullInfo(g, uid)).build().toByteArray();
    }

    /** Joins the group of a valid link; the members hear MemberEnter from the invite link. */
    private byte[] addGroupUserByShareLink(long uid, byte[] req) throws Exception {
        AddGroupUserByShareLinkRequest r = parse(req, AddGroupUserByShareLinkRequest.class);
        caller(uid);
        StandinState.Group g;
        synchronized (state) {
            g = byShareCode(r.linkKey);
            if (g == null) {
                return new AddGroupUserByShareLinkResponse.Builder().ret(LINK_EXPIRED).build().toByteArray();
            }
            if (g.banned.contains(uid)) {
                return new AddGroupUserByShareLinkResponse.Builder()
                        .ret(code(ECocoErrorcode.ECocoErrorcode_GROUPCHAT_SOCIAL_IN_BAN_LIST)).build().toByteArray();
            }
            if (g.members.contains(uid)) {
                return new AddGroupUserByShareLinkResponse.Builder()
                        .ret(code(ECocoErrorcode.ECocoErrorcode_GROUPCHAT_USER_ALREADY_IN_GROUP)).groupFullInfo(fullInfo(g, uid)).build().toByteArray();
            }
            if (g.members.size() >= MAX_MEMBERS) {
                return new AddGroupUserByShareLinkResponse.Builder()
                        .ret(code(ECocoErrorcode.ECocoErrorcode_GROUPCHAT_USER_LIMIT_EXCEEDED)).build().toByteArray();
            }
            g.members.add(uid);
            touch(g);
        }
        List<GroupUserPB> me = new ArrayList<GroupUserPB>();
        me.add(groupUser(uid, uid));
        event(g, uid, EGroupMsgType.EGroupMsgType_MemberEnter,
                new GroupMemberEnterMsgPB.Builder().operator(groupUser(uid, uid)).usersAdd(me).source(SOURCE_SHARE_LINK).build(), g.members);
        return new AddGroupUserByShareLinkResponse.Builder().ret(OK).groupFullInfo(fullInfo(g, uid)).build().toByteArray();
    }

    private BanGroupMemberPB banned(long uid, long viewer) {
        GroupUserPB u = groupUser(uid, viewer);
        return new BanGroupMemberPB.Builder().uid(uid).nickName(u.nickName).avatar(u.avatar).build();
    }

    /** An admin bans a member: the member leaves and cannot come back until unbanned. */
    private byte[] banGroupMember(long uid, byte[] req) throws Exception {
        BanGroupMemberRequest r = parse(req, BanGroupMemberRequest.class);
        long who = val(r.bannedUid);
        StandinState.Group g;
        List<Long> told;
        synchronized (state) {
            g = memberGroup(r.gid, uid);
            if (g == null || !isManager(g, uid) || who == uid || who == g.creator) {
                return new BanGroupMemberResponse.Builder().ret(NO_PERMISSION).build().toByteArray();
            }
            told = new ArrayList<Long>(g.members);
            g.banned.add(who);
            g.members.remove(who);
            g.managers.remove(who);
            touch(g);
        }
        event(g, uid, EGroupMsgType.EGroupMsgType_BanGroupMemberChange,
                new GroupBanChangePB.Builder().operator(groupUser(uid, uid)).change(0).banGroupMember(banned(who, uid)).build(), told);
        return new BanGroupMemberResponse.Builder().ret(OK).build().toByteArray();
    }

    private byte[] unBanGroupMember(long uid, byte[] req) throws Exception {
        UnBanGroupMemberRequest r = parse(req, UnBanGroupMemberRequest.class);
        long who = val(r.bannedUid);
        StandinState.Group g;
        synchronized (state) {
            g = memberGroup(r.gid, uid);
            if (g == null || !isManager(g, uid) || !g.banned.remove(who)) {
                return new UnBanGroupMemberResponse.Builder().ret(NO_PERMISSION).build().toByteArray();
            }
        }
        List<Long> managers = new ArrayList<Long>(g.managers);
        event(g, uid, EGroupMsgType.EGroupMsgType_BanGroupMemberChange,
                new GroupBanChangePB.Builder().operator(groupUser(uid, uid)).change(1).banGroupMember(banned(who, uid)).build(), managers);
        return new UnBanGroupMemberResponse.Builder().ret(OK).build().toByteArray();
    }

    private byte[] listBanGroupMember(long uid, byte[] req) throws Exception {
        ListBanGroupMemberRequest r = parse(req, ListBanGroupMemberRequest.class);
        List<BanGroupMemberPB> list = new ArrayList<BanGroupMemberPB>();
        synchronized (state) {
            StandinState.Group g = memberGroup(r.gid, uid);
            if (g == null || !isManager(g, uid)) {
                return new ListBanGroupMemberResponse.Builder().ret(NO_PERMISSION).build().toByteArray();
            }
            for (long b : g.banned) {
                list.add(banned(b, uid));
            }
        }
        return new ListBanGroupMemberResponse.Builder().ret(OK).gid(val(r.gid)).banGroupMembers(list).has_more(false).build().toByteArray();
    }
}
