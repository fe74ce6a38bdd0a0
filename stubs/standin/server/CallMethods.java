/*
 * Stand-in for the app's server (a server that can't be had): the server side of one-to-one calls
 * (msgproxy.getVoipCall, msgproxy.voipHealthCheck, msgproxy.reportVoipStatus,
 * msgproxy.reportVoipCause). It makes the call room and keeps its state; the call items the two
 * apps send each other as RTC messages (msgproxy.SendP2P) reach the peer through the chat
 * methods and update the room here. The media part (ICE, relays) is the devices' and is not
 * served: rooms come without ICE servers.
 */
package standin.server;

import com.selvevik.errorcode.proto.ECocoErrorcode;
import com.selvevik.javaserver.imchatserver.proto.EChatSubItemType;
import com.selvevik.javaserver.imchatserver.proto.ERTCVoiceCodecType;
import com.selvevik.javaserver.imchatserver.proto.EVoipActionType;
import com.selvevik.javaserver.imchatserver.proto.GetVoipCallResponse;
import com.selvevik.javaserver.imchatserver.proto.GetVoipChatRoomRequest;
import com.selvevik.javaserver.imchatserver.proto.GetVoipChatRoomResponse;
import com.selvevik.javaserver.imchatserver.proto.IMChatRTCItemPB;
import com.selvevik.javaserver.imchatserver.proto.ReportVoipCauseRequest;
import com.selvevik.javaserver.imchatserver.proto.ReportVoipCauseResponse;
import com.selvevik.javaserver.imchatserver.proto.ReportVoipStatusRequest;
import com.selvevik.javaserver.imchatserver.proto.ReportVoipStatusResponse;
import com.selvevik.javaserver.imchatserver.proto.VoipHealthCheckRequest;
import com.selvevik.javaserver.imchatserver.proto.VoipHealthCheckResponse;

final class CallMethods extends Methods {

    private CallMethods(StandinServer server) {
        super(server);
    }

    static CallMethods register(StandinServer server) {
        CallMethods m = new CallMethods(server);
        server.addRpcMethod("msgproxy.getVoipCall", m::getVoipCall);
        server.addRpcMethod("msgproxy.voipHealthCheck", m::voipHealthCheck);
        server.addRpcMethod("msgproxy.reportVoipStatus", m::reportVoipStatus);
        server.addRpcMethod("msgproxy.reportVoipCause", m::reportVoipCause);
        return m;
    }

    /** Actions after which the room is over. */
    private static boolean ends(int action) {
        return action == EVoipActionType.EVoipActionType_Cancel.getValue()
                || action == EVoipActionType.EVoipActionType_Reject.getValue()
                || action == EVoipActionType.EVoipActionType_Close.getValue()
                || action == EVoipActionType.EVoipActionType_Busy.getValue()
                || action == EVoipActionType.EVoipActionType_SysError.getValue()
                || action == EVoipActionType.EVoipActionType_DeviceError.getValue();
    }

    /**
     * Makes a room for the caller's call to to_uid and answers it with the call item the caller
     * sends the callee (receiver). The app's WebRTC path is used (voipcalltype 0).
     */
    private byte[] getVoipCall(long uid, byte[] req) throws Exception {
        GetVoipChatRoomRequest r = parse(req, GetVoipChatRoomRequest.class);
        caller(uid);
        long to = val(r.to_uid);
        GetVoipChatRoomResponse.Builder rsp = new GetVoipChatRoomResponse.Builder();
        if (to == uid || state.userByUid(to) == null) {
            rsp.ret(code(ECocoErrorcode.ECocoErrorcode_VOIP_RECEIVER_NOT_EXIST_VOIP));
        } else {
            StandinState.CallRoom room = new StandinState.CallRoom();
            synchronized (state) {
                room.roomId = (int) state.nextId();
                room.caller = uid;
                room.callee = to;
                room.rtcType = val(r.rtc_type);
                room.created = state.nextSrvTime();
                room.state = EVoipActionType.EVoipActionType_Issued.getValue();
                state.callRooms.put(room.roomId, room);
            }
            int codec = ERTCVoiceCodecType.ERTCVoiceCodecType_OPUS.getValue();
            // the key both sides use with the relay, new for each room
            long relayKey = new java.security.SecureRandom().nextLong();
            IMChatRTCItemPB receiver = new IMChatRTCItemPB.Builder()
                    .action_type(EVoipActionType.EVoipActionType_Issued.getValue())
                    .rtc_type(room.rtcType)
                    .room_id(room.roomId)
                    .created(room.created)
                    .caller(false)
                    .broadbandnet(r.broadbandnet)
                    .machinemodel(r.machinemodel)
                    .voicecodetype(codec)
                    .relayrandkey(relayKey)
                    .disablep2p(false)
                    .build();
            rsp.ret(OK)
                    .room_id(room.roomId)
                    .created(room.created)
                    .caller(true)
                    .srvtime(room.created)
                    .voicecodetype(codec)
                    .tovoicecodetype(codec)
                    .relayrandkey(relayKey)
                    .disablep2p(false)
                    .receiver(receiver);
            server.log("call room " + room.roomId + ": uid " + uid + " calls " + to + " (rtc type " + room.rtcType + ")");
        }
        return new GetVoipCallResponse.Builder().voipcalltype(0).webrtcRsp(rsp.build()).build().toByteArray();
    }

    /**
     * Follows the call items relayed between the two sides (RTC messages) in the room's state.
     */
    void relayed(StandinState.Message m) {
        int type = m.notify.type == null ? -1 : m.notify.type;
        if (type != EChatSubItemType.EChatSubItemType_RTC.getValue() || m.notify.data == null || m.notify.eccversion != null) {
            return;
        }
        IMChatRTCItemPB item;
        try {
            item = parse(m.notify.data.toByteArray(), IMChatRTCItemPB.class);
        } catch (Exception e) {
            return;
        }
        synchronized (state) {
            StandinState.CallRoom room = item.room_id == null ? null : state.callRooms.get(item.room_id);
            if (room == null || !((room.caller == m.fromuid && room.callee == m.touid) || (room.caller == m.touid && room.callee == m.fromuid))) {
                return;
            }
            room.state = val(item.action_type);
            if (ends(room.state)) {
                room.closed = true;
            }
        }
    }

    /** The room of a running call between the caller and partuid, or null. */
    private StandinState.CallRoom openRoom(long roomId, long uid, long partuid) {
        StandinState.CallRoom room = state.callRooms.get((int) roomId);
        if (room == null || room.closed) {
            return null;
        }
        boolean member = (room.caller == uid && room.callee == partuid) || (room.caller == partuid && room.callee == uid);
        return member ? room : null;
    }

    /** A side of a running call tells it is still there; a room that is over is refused. */
    private byte[] voipHealthCheck(long uid, byte[] req) throws Exception {
        VoipHealthCheckRequest r = parse(req, VoipHealthCheckRequest.class);
        synchronized (state) {
            StandinState.CallRoom room = openRoom(val(r.roomid), uid, val(r.partuid));
            if (room == null) {
                return new VoipHealthCheckResponse.Builder().ret(code(ECocoErrorcode.ECocoErrorcode_VOIP_GET_ROOMID_FAILED)).build().toByteArray();
            }
            room.lastHealth = state.nextSrvTime();
        }
        return new VoipHealthCheckResponse.Builder().ret(OK).build().toByteArray();
    }

    private byte[] reportVoipStatus(long uid, byte[] req) throws Exception {
        ReportVoipStatusRequest r = parse(req, ReportVoipStatusRequest.class);
        String line = "status from " + uid + ": audio rtt " + r.audio_rtt + ", loss " + r.audio_loss_rate
                + ", video rtt " + r.video_rtt + ", loss " + r.video_loss_rate + ", connected in " + r.conn_time;
        synchronized (state) {
            StandinState.CallRoom room = state.callRooms.get(val(r.room_id));
            if (room != null) {
                room.reports.add(line);
            }
        }
        server.log("call room " + r.room_id + " " + line);
        return new ReportVoipStatusResponse.Builder().ret(OK).build().toByteArray();
    }

    /** A side's report of the issues of a call that is over, kept in the call's room; a call it never had is refused. */
    private byte[] reportVoipCause(long uid, byte[] req) throws Exception {
        ReportVoipCauseRequest r = parse(req, ReportVoipCauseRequest.class);
        server.log("call of uid " + uid + " with " + r.part_uid + " (created " + r.created + ", type " + r.voip_type
                + ") ended with causes " + r.cause + (r.info == null ? "" : ": " + r.info));
        synchronized (state) {
            for (StandinState.CallRoom room : state.callRooms.values()) {
                if (room.created == val(r.created) && ((room.caller == uid && room.callee == val(r.part_uid))
                        || (room.callee == uid && room.caller == val(r.part_uid)))) {
                    room.causes.put(uid, new java.util.ArrayList<Integer>(r.cause));
                    return new ReportVoipCauseResponse.Builder().ret(OK).build().toByteArray();
                }
            }
        }
        return new ReportVoipCauseResponse.Builder().ret(code(ECocoErrorcode.ECocoErrorcode_VOIP_GET_ROOMID_FAILED)).build().toByteArray();
    }
}
