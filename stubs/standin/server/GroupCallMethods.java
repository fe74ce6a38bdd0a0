/*
 * Stand-in for the app's server (a server that can't be had): the server side of group calls
 * (grpproxy.groupVoip*, grpproxy.getGroupVoipState). It keeps each group's call room and who is
 * in it, ringing or out, and tells the members with the group events the app handles: VoipInvite
 * (57), VoipRoomState (58) and VoipMemberState (59), in the GroupVoip session. The media part
 * (the call vendor's keys and servers) is the devices' and is not served.
 */
package standin.server;

import com.selvevik.errorcode.proto.ECocoErrorcode;
import com.selvevik.javaserver.groupchat.proto.EGroupMsgType;
import com.selvevik.javaserver.groupchat.proto.GetGroupVoipStateRequest;
import com.selvevik.javaserver.groupchat.proto.GetGroupVoipStateResponse;
import com.selvevik.javaserver.groupchat.proto.GroupVoipAcceptRequest;
import com.selvevik.javaserver.groupchat.proto.GroupVoipAcceptResponse;
import com.selvevik.javaserver.groupchat.proto.GroupVoipBatchMemberStatePB;
import com.selvevik.javaserver.groupchat.proto.GroupVoipHealthRequest;
import com.selvevik.javaserver.groupchat.proto.GroupVoipHealthResponse;
import com.selvevik.javaserver.groupchat.proto.GroupVoipInviteMemberRequest;
import com.selvevik.javaserver.groupchat.proto.GroupVoipInviteMemberResponse;
import com.selvevik.javaserver.groupchat.proto.GroupVoipInviteMsgPB;
import com.selvevik.javaserver.groupchat.proto.GroupVoipInviteNewRequest;
import com.selvevik.javaserver.groupchat.proto.GroupVoipInviteNewResponse;
import com.selvevik.javaserver.groupchat.proto.GroupVoipInviteRequest;
import com.selvevik.javaserver.groupchat.proto.GroupVoipInviteResponse;
import com.selvevik.javaserver.groupchat.proto.GroupVoipJoinRequest;
import com.selvevik.javaserver.groupchat.proto.GroupVoipJoinResponse;
import com.selvevik.javaserver.groupchat.proto.GroupVoipLeaveRequest;
import com.selvevik.javaserver.groupchat.proto.GroupVoipLeaveResponse;
import com.selvevik.javaserver.groupchat.proto.GroupVoipMemberStatePB;
import com.selvevik.javaserver.groupchat.proto.GroupVoipRejectRequest;
import com.selvevik.javaserver.groupchat.proto.GroupVoipRejectResponse;
import com.selvevik.javaserver.groupchat.proto.GroupVoipRoomStatePB;
import com.selvevik.javaserver.groupchat.proto.GroupVoipVideoStateReportRequest;
import com.selvevik.javaserver.groupchat.proto.GroupVoipVideoStateReportResponse;
import com.selvevik.javaserver.immsgntf.proto.ESessionType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class GroupCallMethods extends Methods {

    /** Member states (GroupCallState): out of the call, in it, ringing. */
    static final int OUT = 0;
    static final int IN = 1;
    static final int RINGING = 2;
    /** Room states: over, running. */
    static final int ROOM_OVER = 0;
    static final int ROOM_RUNNING = 1;
    /** Seconds between the health reports the server asks of a member in the call. */
    static final int HEALTH_PERIOD = 30;

    private static final int NO_ROOM = ECocoErrorcode.ECocoErrorcode_GROUPVOIP_ROOM_NOT_EXIST.getValue();

    private final GroupMethods groups;

    private GroupCallMethods(StandinServer server, GroupMethods groups) {
        super(server);
        this.groups = groups;
    }

    static void register(StandinServer server, GroupMethods groups) {
        GroupCallMethods m = new GroupCallMethods(server, groups);
        server.addRpcMethod("grpproxy.groupVoipInvite", m::groupVoipInvite);
        server.addRpcMethod("grpproxy.groupVoipinviteNew", m::groupVoipInviteNew);
        server.addRpcMethod("grpproxy.groupVoipInviteMember", m::groupVoipInviteMember);
        server.addRpcMethod("grpproxy.groupVoipJoin", m::groupVoipJoin);
        server.addRpcMethod("grpproxy.groupVoipAccept", m::groupVoipAccept);
        server.addRpcMethod("grpproxy.groupVoipReject", m::groupVoipReject);
        server.addRpcMethod("grpproxy.groupVoipLeave", m::groupVoipLeave);
        server.addRpcMethod("grpproxy.groupVoipHealth", m::groupVoipHealth);
        server.addRpcMethod("grpproxy.groupVoipVideoStateReport", m::groupVoipVideoStateReport);
        server.addRpcMethod("grpproxy.getGroupVoipState", m::getGroupVoipState);
    }

    private static boolean running(StandinState.Group g) {
        return g.callRoom != null && g.callState == ROOM_RUNNING;
    }

    /** The group's running call with the room id, or null. */
    private StandinState.Group callOf(Long gid, long uid, String roomid) {
        StandinState.Group g = groups.memberGroup(gid, uid);
        return g != null && running(g) && g.callRoom.equals(roomid) ? g : null;
    }

    private static GroupVoipBatchMemberStatePB memberStates(StandinState.Group g) {
        List<GroupVoipMemberStatePB> l = new ArrayList<GroupVoipMemberStatePB>();
        for (Map.Entry<Long, Integer> e : g.callMembers.entrySet()) {
            l.add(new GroupVoipMemberStatePB.Builder().uid(e.getKey()).state(e.getValue()).build());
        }
        return new GroupVoipBatchMemberStatePB.Builder().member(l).build();
    }

    private void memberStateChanged(StandinState.Group g, long uid) {
        GroupVoipBatchMemberStatePB states;
        synchronized (state) {
            states = memberStates(g);
        }
        groups.event(g, uid, EGroupMsgType.EGroupMsgType_VoipMemberState, states, g.members, ESessionType.ESessionType_GroupVoip);
    }

    /**
     * Starts the group's call with the caller in it (or takes the caller into the one running) and
     * rings the listed members (all other members when none are listed); they hear VoipInvite.
     */
    private String ring(StandinState.Group g, long uid, List<Long> invited, Long msgid) {
        List<Long> rung = new ArrayList<Long>();
        synchronized (state) {
            if (!running(g)) {
                g.callRoom = String.valueOf(state.nextId());
                g.callState = ROOM_RUNNING;
                g.callMembers.clear();
                g.callVideoOn.clear();
                server.log("group call " + g.callRoom + " in group " + g.gid + " started by " + uid);
            }
            g.callMembers.put(uid, IN);
            for (long m : invited == null || invited.isEmpty() ? g.members : invited) {
                Integer now = g.callMembers.get(m);
                if (m != uid && g.members.contains(m) && (now == null || now == OUT)) {
                    g.callMembers.put(m, RINGING);
                    rung.add(m);
                }
            }
        }
        GroupVoipInviteMsgPB invite = new GroupVoipInviteMsgPB.Builder()
                .operator(groups.groupUser(uid, uid))
                .roomid(g.callRoom)
                .msgid(msgid)
                .build();
        groups.event(g, uid, EGroupMsgType.EGroupMsgType_VoipInvite, invite, rung, ESessionType.ESessionType_GroupVoip, msgid);
        memberStateChanged(g, uid);
        return g.callRoom;
    }

    private byte[] groupVoipInvite(long uid, byte[] req) throws Exception {
        GroupVoipInviteRequest r = parse(req, GroupVoipInviteRequest.class);
        StandinState.Group g;
        synchronized (state) {
            g = groups.memberGroup(r.gid, uid);
        }
        if (g == null) {
            return new GroupVoipInviteResponse.Builder().ret(code(ECocoErrorcode.ECocoErrorcode_GROUPCHAT_WITHOUT_PERMISSION)).build().toByteArray();
        }
        return new GroupVoipInviteResponse.Builder().ret(OK).roomid(ring(g, uid, null, r.msgid)).build().toByteArray();
    }

    /** Makes a group of the caller and the listed users and starts its call. */
    private byte[] groupVoipInviteNew(long uid, byte[] req) throws Exception {
        GroupVoipInviteNewRequest r = parse(req, GroupVoipInviteNewRequest.class);
        caller(uid);
        if (val(r.checkMinLimit) && list(r.touid).size() < 2) {
            return new GroupVoipInviteNewResponse.Builder()
                    .ret(code(ECocoErrorcode.ECocoErrorcode_GROUPVOIP_USER_NUMBER_TOO_LITTLE)).build().toByteArray();
        }
        List<Long> blocked = new ArrayList<Long>();
        StandinState.Group g = groups.makeGroup(uid, null, null, r.touid, new ArrayList<Long>(), blocked);
        if (g == null) {
            return new GroupVoipInviteNewResponse.Builder()
                    .ret(code(ECocoErrorcode.ECocoErrorcode_GROUPVOIP_FAILED_CREATE_ROOM)).build().toByteArray();
        }
        String room = ring(g, uid, null, r.msgid);
        return new GroupVoipInviteNewResponse.Builder().ret(OK).gid(g.gid).roomid(room)
                .groupFullInfo(groups.fullInfo(g, uid)).blockUid(blocked).build().toByteArray();
    }

    /** Rings more people into the running call; those not yet in the group join it first. */
    private byte[] groupVoipInviteMember(long uid, byte[] req) throws Exception {
        GroupVoipInviteMemberRequest r = parse(req, GroupVoipInviteMemberRequest.class);
        StandinState.Group g;
        synchronized (state) {
            g = callOf(r.gid, uid, r.roomid);
        }
        if (g == null) {
            return new GroupVoipInviteMemberResponse.Builder().ret(NO_ROOM).build().toByteArray();
        }
        List<Long> blocked = new ArrayList<Long>();
        if (!groups.addMembers(g, uid, r.touid, new ArrayList<Long>(), blocked)) {
            return new GroupVoipInviteMemberResponse.Builder()
                    .ret(code(ECocoErrorcode.ECocoErrorcode_GROUPCHAT_USER_LIMIT_EXCEEDED)).build().toByteArray();
        }
        List<Long> invited = new ArrayList<Long>(list(r.touid));
        invited.removeAll(blocked);
        ring(g, uid, invited, r.msgid);
        return new GroupVoipInviteMemberResponse.Builder().ret(OK).roomid(g.callRoom).blockUid(blocked)
                .groupFullInfo(groups.fullInfo(g, uid)).build().toByteArray();
    }

    /** Takes the caller into the running call; false when there is none with the room id. */
    private boolean enter(Long gid, long uid, String roomid) {
        StandinState.Group g;
        synchronized (state) {
            g = callOf(gid, uid, roomid);
            if (g == null) {
                return false;
            }
            g.callMembers.put(uid, IN);
        }
        memberStateChanged(g, uid);
        return true;
    }

    private byte[] groupVoipJoin(long uid, byte[] req) throws Exception {
        GroupVoipJoinRequest r = parse(req, GroupVoipJoinRequest.class);
        if (!enter(r.gid, uid, r.roomid)) {
            return new GroupVoipJoinResponse.Builder().ret(NO_ROOM).build().toByteArray();
        }
        return new GroupVoipJoinResponse.Builder().ret(OK).roomid(r.roomid).build().toByteArray();
    }

    private byte[] groupVoipAccept(long uid, byte[] req) throws Exception {
        GroupVoipAcceptRequest r = parse(req, GroupVoipAcceptRequest.class);
        if (!enter(r.gid, uid, r.roomid)) {
            return new GroupVoipAcceptResponse.Builder().ret(NO_ROOM).build().toByteArray();
        }
        return new GroupVoipAcceptResponse.Builder().ret(OK).roomid(r.roomid).build().toByteArray();
    }

    /**
     * The caller is out of the call (declined or hung up); when nobody is left in it, the room is
     * over and the members hear VoipRoomState 0.
     */
    private boolean out(Long gid, long uid, String roomid) {
        StandinState.Group g;
        boolean over;
        synchronized (state) {
            g = callOf(gid, uid, roomid);
            if (g == null) {
                return false;
            }
            g.callMembers.put(uid, OUT);
            g.callVideoOn.remove(uid);
            int in = 0;
            for (int s : g.callMembers.values()) {
                if (s == IN) {
                    in++;
                }
            }
            over = in == 0;
            if (over) {
                g.callState = ROOM_OVER;
                for (Map.Entry<Long, Integer> e : g.callMembers.entrySet()) {
                    e.setValue(OUT);
                }
            }
        }
        memberStateChanged(g, uid);
        if (over) {
            server.log("group call " + g.callRoom + " in group " + g.gid + " is over");
            groups.event(g, uid, EGroupMsgType.EGroupMsgType_VoipRoomState,
                    new GroupVoipRoomStatePB.Builder().roomid(g.callRoom).state(ROOM_OVER).build(), g.members,
                    ESessionType.ESessionType_GroupVoip);
        }
        return true;
    }

    private byte[] groupVoipReject(long uid, byte[] req) throws Exception {
        GroupVoipRejectRequest r = parse(req, GroupVoipRejectRequest.class);
        return new GroupVoipRejectResponse.Builder().ret(out(r.gid, uid, r.roomid) ? OK : NO_ROOM).build().toByteArray();
    }

    private byte[] groupVoipLeave(long uid, byte[] req) throws Exception {
        GroupVoipLeaveRequest r = parse(req, GroupVoipLeaveRequest.class);
        return new GroupVoipLeaveResponse.Builder().ret(out(r.gid, uid, r.roomid) ? OK : NO_ROOM).build().toByteArray();
    }

    /** A member in the call reports it is still there; the answer says when to report again. */
    private byte[] groupVoipHealth(long uid, byte[] req) throws Exception {
        GroupVoipHealthRequest r = parse(req, GroupVoipHealthRequest.class);
        synchronized (state) {
            StandinState.Group g = callOf(r.gid, uid, r.roomid);
            Integer s = g == null ? null : g.callMembers.get(uid);
            if (s == null || s != IN) {
                return new GroupVoipHealthResponse.Builder().ret(NO_ROOM).build().toByteArray();
            }
        }
        return new GroupVoipHealthResponse.Builder().ret(OK).period(HEALTH_PERIOD).build().toByteArray();
    }

    private byte[] groupVoipVideoStateReport(long uid, byte[] req) throws Exception {
        GroupVoipVideoStateReportRequest r = parse(req, GroupVoipVideoStateReportRequest.class);
        synchronized (state) {
            StandinState.Group g = callOf(r.gid, uid, r.roomid);
            if (g == null) {
                return new GroupVoipVideoStateReportResponse.Builder().ret(NO_ROOM).build().toByteArray();
            }
            if (val(r.open)) {
                g.callVideoOn.add(uid);
            } else {
                g.callVideoOn.remove(uid);
            }
        }
        return new GroupVoipVideoStateReportResponse.Builder().ret(OK).build().toByteArray();
    }

    /** The group's call room (the last one) and who is in it. */
    private byte[] getGroupVoipState(long uid, byte[] req) throws Exception {
        GetGroupVoipStateRequest r = parse(req, GetGroupVoipStateRequest.class);
        synchronized (state) {
            StandinState.Group g = groups.memberGroup(r.gid, uid);
            if (g == null || g.callRoom == null) {
                return new GetGroupVoipStateResponse.Builder().ret(NO_ROOM).build().toByteArray();
            }
            return new GetGroupVoipStateResponse.Builder().ret(OK)
                    .room(new GroupVoipRoomStatePB.Builder().roomid(g.callRoom).state(g.callState).build())
                    .batchmember(memberStates(g))
                    .build().toByteArray();
        }
    }
}
