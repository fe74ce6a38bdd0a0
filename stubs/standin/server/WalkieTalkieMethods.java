/*
 * Stand-in for the app's server (a server that can't be had): walkie-talkie rooms
 * (walkietalkie.*): making a room for two users, entering, leaving, turning it down, the speak
 * token, heartbeats, and the room-status notifies (session WalkieTalkie) that tell the two users
 * of each change. The audio goes between the devices and the room's media address, a device/media
 * path the stand-in does not serve.
 */
package standin.server;

import com.selvevik.errorcode.proto.ECocoErrorcode;
import com.selvevik.javaserver.immsgntf.proto.ESessionType;
import com.selvevik.javaserver.walkietalkie.proto.GetSpeakTokenRequest;
import com.selvevik.javaserver.walkietalkie.proto.GetSpeakTokenResponse;
import com.selvevik.javaserver.walkietalkie.proto.GetWalkieTalkieRoomRequest;
import com.selvevik.javaserver.walkietalkie.proto.GetWalkieTalkieRoomResponse;
import com.selvevik.javaserver.walkietalkie.proto.HeartBeatRequest;
import com.selvevik.javaserver.walkietalkie.proto.HeartBeatResponse;
import com.selvevik.javaserver.walkietalkie.proto.UserActionRequest;
import com.selvevik.javaserver.walkietalkie.proto.UserActionResponse;
import com.selvevik.javaserver.walkietalkie.proto.WalkieTalkieRoom;
import com.selvevik.javaserver.walkietalkie.proto.WalkieTalkieRoomStatusNtf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

final class WalkieTalkieMethods extends Methods {

    /** A member whose last heartbeat (the app sends one every 10 s) is older than this is dropped. */
    static final long HEARTBEAT_TIMEOUT = 30 * 1000L;

    /** UserActionRequest.action and GetSpeakTokenRequest.action values. */
    static final int ENTER = 1;
    static final int LEAVE = 2;
    static final int REJECT = 3;
    static final int BUSY = 4;
    static final int ACQUIRE = 1;
    static final int RELEASE = 2;

    /** WalkieTalkieRoomStatusNtf.status values the app handles. */
    static final int STATUS_INCOMING = 0;
    static final int STATUS_MEMBERS = 1;
    static final int STATUS_CLOSED = 2;
    static final int STATUS_REENTERED = 3;
    static final int STATUS_BUSY = 4;
    static final int STATUS_SPEAKING = 5;
    static final int STATUS_SILENT = 6;

    private static final int ROOM_CLOSED = ECocoErrorcode.ECocoErrorcode_WalkieTalkie_ROOM_CLOSED.getValue();

    private WalkieTalkieMethods(StandinServer server) {
        super(server);
    }

    static void register(StandinServer server) {
        WalkieTalkieMethods m = new WalkieTalkieMethods(server);
        server.addRpcMethod("walkietalkie.getWalkieTalkieRoom", m::getWalkieTalkieRoom);
        server.addRpcMethod("walkietalkie.userAction", m::userAction);
        server.addRpcMethod("walkietalkie.getSpeakToken", m::getSpeakToken);
        server.addRpcMethod("walkietalkie.heartBeat", m::heartBeat);
    }

    private WalkieTalkieRoom roomPB(StandinState.TalkRoom room) {
        return new WalkieTalkieRoom.Builder()
                .roomid(room.roomid)
                .serverIp(state.talkMediaHost)
                .port(state.talkMediaPort)
                .created(room.created)
                .useAeskey(true)
                .aeskey(room.aeskey)
                .solt(room.salt)
                .build();
    }

    /** Tells each user the room's status (who acted, who is in the room). */
    private void tell(StandinState.TalkRoom room, long from, int status, Collection<Long> to) {
        List<Long> members;
        List<Long> told;
        WalkieTalkieRoom pb;
        synchronized (state) {
            members = new ArrayList<Long>(room.members.keySet());
            told = new ArrayList<Long>(to);
            pb = roomPB(room);
        }
        for (long u : told) {
            WalkieTalkieRoomStatusNtf ntf = new WalkieTalkieRoomStatusNtf.Builder()
                    .fromuid(from)
                    .touid(u)
                    .roomid(room.roomid)
                    .status(status)
                    .uid(members)
                    .srvtime(state.nextSrvTime())
                    .room(pb)
                    .build();
            notify(u, ESessionType.ESessionType_WalkieTalkie, from, room.roomid, ntf);
        }
    }

    private static List<Long> both(StandinState.TalkRoom room) {
        return Arrays.asList(room.caller, room.callee);
    }

    /**
     * Drops the members whose heartbeat lapsed (a token they held is free again) and closes a
     * room nobody is in; the two users hear of it. Returns whether the room is open.
     */
    private boolean expire(StandinState.TalkRoom room) {
        List<Long> dropped = new ArrayList<Long>();
        boolean freed = false;
        boolean closes;
        synchronized (state) {
            if (room.closed) {
                return false;
            }
            long now = System.currentTimeMillis();
            for (Iterator<Map.Entry<Long, Long>> it = room.members.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<Long, Long> e = it.next();
                if (now - e.getValue() > HEARTBEAT_TIMEOUT) {
                    dropped.add(e.getKey());
                    it.remove();
                }
            }
            if (dropped.contains(room.speaker)) {
                freed = true;
                room.speaker = 0;
            }
            closes = !dropped.isEmpty() && room.members.isEmpty();
            room.closed = closes;
        }
        for (long gone : dropped) {
            server.log("walkie-talkie room " + room.roomid + ": uid " + gone + " lost");
            if (freed) {
                tell(room, gone, STATUS_SILENT, room.members.keySet());
            }
            tell(room, gone, closes ? STATUS_CLOSED : STATUS_MEMBERS, closes ? both(room) : room.members.keySet());
        }
        return !closes;
    }

    /** The open room with the id that the user is one of the two of, or null. */
    private StandinState.TalkRoom room(Integer roomid, long uid) {
        StandinState.TalkRoom room;
        synchronized (state) {
            room = roomid == null ? null : state.talkRooms.get(roomid);
            if (room == null || (room.caller != uid && room.callee != uid)) {
                return null;
            }
        }
        return expire(room) ? room : null;
    }

    /** Makes a room with the caller in it; the other user hears of the incoming room. */
    private byte[] getWalkieTalkieRoom(long uid, byte[] req) throws Exception {
        GetWalkieTalkieRoomRequest r = parse(req, GetWalkieTalkieRoomRequest.class);
        caller(uid);
        long to = val(r.to_uid);
        StandinState.User callee = state.userByUid(to);
        if (to == uid || callee == null) {
            return new GetWalkieTalkieRoomResponse.Builder()
                    .ret(code(ECocoErrorcode.ECocoErrorcode_WalkieTalkie_RECEIVER_NOT_EXIST_VOIP)).build().toByteArray();
        }
        StandinState.TalkRoom room = new StandinState.TalkRoom();
        synchronized (state) {
            if (callee.blocked.contains(uid)) {
                return new GetWalkieTalkieRoomResponse.Builder()
                        .ret(code(ECocoErrorcode.ECocoErrorcode_WalkieTalkie_ROOM_REFUSED)).build().toByteArray();
            }
            room.roomid = (int) state.nextId();
            room.caller = uid;
            room.callee = to;
            room.created = state.nextSrvTime();
            room.aeskey = state.newQrCode().substring(0, 16);
            room.salt = state.newQrCode().substring(0, 16);
            room.members.put(uid, System.currentTimeMillis());
            state.talkRooms.put(room.roomid, room);
        }
        server.log("walkie-talkie room " + room.roomid + ": uid " + uid + " calls " + to);
        tell(room, uid, STATUS_INCOMING, Arrays.asList(to));
        return new GetWalkieTalkieRoomResponse.Builder().ret(OK).room(roomPB(room)).build().toByteArray();
    }

    private byte[] userAction(long uid, byte[] req) throws Exception {
        UserActionRequest r = parse(req, UserActionRequest.class);
        StandinState.TalkRoom room = room(r.roomid, uid);
        if (room == null) {
            return new UserActionResponse.Builder().ret(ROOM_CLOSED).build().toByteArray();
        }
        int action = val(r.action);
        boolean wasIn;
        boolean freed = false;
        boolean closes = false;
        synchronized (state) {
            wasIn = room.members.containsKey(uid);
            if (action == ENTER) {
                room.members.put(uid, System.currentTimeMillis());
            } else if (action == LEAVE) {
                room.members.remove(uid);
                freed = room.speaker == uid;
                if (freed) {
                    room.speaker = 0;
                }
                closes = room.members.isEmpty();
            } else if (action == REJECT || action == BUSY) {
                if (uid != room.callee || wasIn) {
                    return new UserActionResponse.Builder().ret(code(ECocoErrorcode.ECocoErrorcode_INVALID_PARAM)).build().toByteArray();
                }
                room.members.clear();
                closes = true;
            } else {
                return new UserActionResponse.Builder().ret(code(ECocoErrorcode.ECocoErrorcode_INVALID_PARAM)).build().toByteArray();
            }
            room.closed = closes;
        }
        server.log("walkie-talkie room " + room.roomid + ": uid " + uid + " action " + action + (closes ? ", room closed" : ""));
        List<Long> others;
        synchronized (state) {
            others = new ArrayList<Long>(room.members.keySet());
        }
        others.remove(uid);
        if (action == ENTER) {
            tell(room, uid, wasIn ? STATUS_REENTERED : STATUS_MEMBERS, wasIn ? others : room.members.keySet());
        } else if (action == BUSY) {
            tell(room, uid, STATUS_BUSY, Arrays.asList(room.caller));
        }
        if (freed) {
            tell(room, uid, STATUS_SILENT, others);
        }
        if (closes) {
            tell(room, uid, STATUS_CLOSED, both(room));
        } else if (action == LEAVE && wasIn) {
            tell(room, uid, STATUS_MEMBERS, others);
        }
        return new UserActionResponse.Builder().ret(OK).build().toByteArray();
    }

    /**
     * A member in the room takes the token when nobody holds it (the others hear that it
     * speaks) or gives back the token it holds; the answer names who holds it.
     */
    private byte[] getSpeakToken(long uid, byte[] req) throws Exception {
        GetSpeakTokenRequest r = parse(req, GetSpeakTokenRequest.class);
        StandinState.TalkRoom room = room(r.roomid, uid);
        int status = -1;
        long speaker;
        synchronized (state) {
            if (room == null || !room.members.containsKey(uid)) {
                return new GetSpeakTokenResponse.Builder().ret(ROOM_CLOSED).build().toByteArray();
            }
            int action = val(r.action);
            if (action == ACQUIRE && room.speaker == 0) {
                room.speaker = uid;
                status = STATUS_SPEAKING;
            } else if (action == RELEASE && room.speaker == uid) {
                room.speaker = 0;
                status = STATUS_SILENT;
            }
            speaker = room.speaker;
        }
        if (status >= 0) {
            List<Long> others;
            synchronized (state) {
                others = new ArrayList<Long>(room.members.keySet());
            }
            others.remove(uid);
            tell(room, uid, status, others);
        }
        return new GetSpeakTokenResponse.Builder().ret(OK).speakUid(speaker == 0 ? null : speaker).build().toByteArray();
    }

    private byte[] heartBeat(long uid, byte[] req) throws Exception {
        HeartBeatRequest r = parse(req, HeartBeatRequest.class);
        StandinState.TalkRoom room = room(r.roomid, uid);
        synchronized (state) {
            if (room == null || !room.members.containsKey(uid)) {
                return new HeartBeatResponse.Builder().ret(ROOM_CLOSED).build().toByteArray();
            }
            room.members.put(uid, System.currentTimeMillis());
        }
        return new HeartBeatResponse.Builder().ret(OK).build().toByteArray();
    }
}
