/*
 * Stand-in for the app's server (a server that can't be had): the one-to-one chat methods the
 * stand-in serves, over the socket and over rpc2/req.json alike (msgproxy.*, imsync.*,
 * pushproxy.ackPush): sending, delivery and acks, offline sync, recall, read marks. Each answer is
 * computed from the request and the stand-in's state with the project's own proto classes.
 */
package standin.server;

import com.selvevik.errorcode.proto.ECocoErrorcode;
import com.selvevik.javaserver.cancelmsg.proto.CancelMsgNotify;
import com.selvevik.javaserver.cocopush.proto.AckPushRequest;
import com.selvevik.javaserver.cocopush.proto.AckPushResponse;
import com.selvevik.javaserver.imchatserver.proto.AckReceivedDelMessageRequest;
import com.selvevik.javaserver.imchatserver.proto.AckReceivedDelOffMessageListRequest;
import com.selvevik.javaserver.imchatserver.proto.AckReceivedsP2POffMessageRequest;
import com.selvevik.javaserver.imchatserver.proto.AckReceivedsP2POffMessageResponse;
import com.selvevik.javaserver.imchatserver.proto.CancelSentP2PRequest;
import com.selvevik.javaserver.imchatserver.proto.CancelSentP2PResponse;
import com.selvevik.javaserver.imchatserver.proto.EChatSubItemType;
import com.selvevik.javaserver.imchatserver.proto.MarkP2PReadRequest;
import com.selvevik.javaserver.imchatserver.proto.MarkP2PReadResponse;
import com.selvevik.javaserver.imchatserver.proto.P2PMessageBatchNotify;
import com.selvevik.javaserver.imchatserver.proto.P2PMessageNotify;
import com.selvevik.javaserver.imchatserver.proto.PingResultRequest;
import com.selvevik.javaserver.imchatserver.proto.PingResultResponse;
import com.selvevik.javaserver.imchatserver.proto.SendP2PMessageRequest;
import com.selvevik.javaserver.imchatserver.proto.SendP2PMessageResponse;
import com.selvevik.javaserver.imchatserver.proto.SendSms4SystemCallRequest;
import com.selvevik.javaserver.imchatserver.proto.SendSms4SystemCallResponse;
import com.selvevik.javaserver.imchatserver.proto.SyncMessageResponse;
import com.selvevik.javaserver.immsgntf.proto.ESessionType;
import com.selvevik.javaserver.immsgntf.proto.MessageBatchNotifyPB;
import com.selvevik.javaserver.immsgntf.proto.MessageNtfPB;
import com.selvevik.javaserver.imsync.proto.AckDelOffMessageListRequest;
import com.selvevik.javaserver.imsync.proto.AckDelOffMessageListResponse;
import com.selvevik.javaserver.imsync.proto.LoadOffMsgListRequest;
import com.selvevik.javaserver.imsync.proto.LoadOffMsgListResponse;
import com.selvevik.javaserver.imsync.proto.OffMessageSyncRequest;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okio.ByteString;

/**
 * msgproxy.*, imsync.* and pushproxy.ackPush.
 */
final class RpcMethods extends Methods {

    /** Messages per P2POffBatchNtf / OffBatchNtf push. */
    private static final int BATCH = 50;
    /** Minutes after sending within which a message can be recalled. */
    static final int RECALL_MINUTES = 5;

    private RpcMethods(StandinServer server) {
        super(server);
    }

    static void register(StandinServer server) {
        RpcMethods m = new RpcMethods(server);
        server.addRpcMethod("msgproxy.SendP2P", m::sendP2P);
        server.addRpcMethod("imsync.SyncMsg", m::syncMsg);
        server.addRpcMethod("msgproxy.echo", m::echo);
        server.addRpcMethod("msgproxy.AckReceiveds", m::ackReceiveds);
        server.addRpcMethod("msgproxy.AckReceivedDel", m::ackReceivedDel);
        server.addRpcMethod("msgproxy.AckBatchReceivedDel", m::ackBatchReceivedDel);
        server.addRpcMethod("msgproxy.cancelSentP2P", m::cancelSentP2P);
        server.addRpcMethod("msgproxy.markP2PRead", m::markP2PRead);
        server.addRpcMethod("msgproxy.pingntf", m::pingntf);
        server.addRpcMethod("msgproxy.sendSms4SystemCall", m::sendSms4SystemCall);
        server.addRpcMethod("imsync.AckBatchDel", m::ackBatchDel);
        server.addRpcMethod("imsync.LoadMsgList", m::loadMsgList);
        server.addRpcMethod("pushproxy.ackPush", m::ackPush);
    }

    /** Typing and speaking notices reach an online peer and are not kept for later. */
    private static boolean isTransient(Integer type) {
        return type != null && (type == EChatSubItemType.EChatSubItemType_TYPING.getValue()
                || type == EChatSubItemType.EChatSubItemType_SPEAKING.getValue());
    }

    /**
     * Stores the message once (a resend with the same msgid gets the first answer), answers ret
     * and the server time, and pushes P2PNtf to the recipient when it is online. A message
     * encrypted for a key of the recipient that is no longer its key is refused with the current
     * one; a recipient who blocked the sender gets nothing.
     */
    private byte[] sendP2P(long uid, byte[] req) throws Exception {
        SendP2PMessageRequest r = parse(req, SendP2PMessageRequest.class);
        if (r.uid == null || r.uid != uid) {
            throw new StandinServer.RpcError(code(ECocoErrorcode.ECocoErrorcode_PERMISSION_DENIED), "uid is not the caller");
        }
        StandinState.User me = caller(uid);
        long touid = val(r.touid);
        StandinState.User to = state.userByUid(touid);
        if (to == null && state.officials.containsKey(touid)) {
            // A message to a public account goes to the account, whose publisher reads it there.
            StandinState.Message m;
            synchronized (state) {
                m = state.findMessage(uid, touid, val(r.msgid));
                if (m == null) {
                    m = state.storeMessage(uid, touid, val(r.msgid), new P2PMessageNotify.Builder().fromuid(uid)
                            .fromnickname(r.fromnickname).msgid(r.msgid).touid(touid).type(r.type).data(r.data).fromtype(r.fromtype));
                }
            }
            return new SendP2PMessageResponse.Builder().ret(OK).srvtime(m.srvtime).touidonline(false).build().toByteArray();
        }
        if (to == null) {
            return new SendP2PMessageResponse.Builder().ret(code(ECocoErrorcode.ECocoErrorcode_USER_NOT_EXISTED)).build().toByteArray();
        }
        long msgid = val(r.msgid);
        boolean blocked;
        P2PMessageNotify.Builder ntf;
        synchronized (state) {
            if (r.topublickey != null && to.ecc != null && !r.topublickey.equals(to.ecc.pubkeypem)) {
                return new SendP2PMessageResponse.Builder()
                        .ret(code(ECocoErrorcode.ECocoErrorcode_SENDP2P_INVALID_ECCVERSION))
                        .eccversion(to.ecc.version)
                        .publickey(to.ecc.pubkeypem)
                        .build().toByteArray();
            }
            blocked = to.blocked.contains(uid);
            ntf = new P2PMessageNotify.Builder()
                    .fromuid(uid)
                    .fromnickname(r.fromnickname)
                    .msgid(msgid)
                    .touid(touid)
                    .validtime(r.validtime)
                    .type(r.type)
                    .data(r.data)
                    .offsaveflag(r.offsaveflag)
                    .eccversion(r.eccversion)
                    .publickey(r.publickey)
                    .aesivkey(r.aesivkey)
                    .fromtype(r.fromtype)
                    .relatemsg(r.relatemsg)
                    .cartoon(r.cartoon)
                    .friends(me.friends.contains(touid) && to.friends.contains(uid))
                    .isVip(me.isVip(System.currentTimeMillis()))
                    .pushmute(to.mutedUsers.contains(uid));
            if (state.allows(uid, me.profilePhotoPrivacy, touid)) {
                ntf.fromavatar(me.avatar);
            }
        }
        if (blocked) {
            server.log("P2P message " + msgid + " from " + uid + " to " + touid + ": blocked, not delivered");
            return new SendP2PMessageResponse.Builder().ret(OK).srvtime(state.nextSrvTime()).touidonline(false).build().toByteArray();
        }
        if (isTransient(r.type)) {
            boolean online = server.push(touid, "P2PNtf", ntf.msgsrvtime(state.nextSrvTime()).build().toByteArray());
            return new SendP2PMessageResponse.Builder().ret(OK).srvtime(ntf.msgsrvtime).touidonline(online).build().toByteArray();
        }
        StandinState.Message m;
        boolean isNew;
        synchronized (state) {
            m = state.findMessage(uid, touid, msgid);
            isNew = m == null;
            if (isNew) {
                m = state.storeMessage(uid, touid, msgid, ntf);
            }
        }
        boolean online = state.session(touid) != null;
        if (isNew) {
            server.callMethods.relayed(m);
            online = server.push(touid, "P2PNtf", m.notify.toByteArray());
            server.log("P2P message " + msgid + " from " + uid + " to " + touid + (online ? ", pushed" : ", stored"));
        }
        return new SendP2PMessageResponse.Builder()
                .ret(OK)
                .srvtime(m.srvtime)
                .touidonline(online)
                .build().toByteArray();
    }

    /**
     * Answers ret 0, then pushes the caller's unacknowledged messages as P2POffBatchNtf and its
     * queued notifies as OffBatchNtf, one session type after the other.
     */
    private byte[] syncMsg(long uid, byte[] req) throws Exception {
        parse(req, OffMessageSyncRequest.class);
        List<StandinState.Message> pending = state.unackedMessages(uid);
        for (int i = 0; i < pending.size(); i += BATCH) {
            List<P2PMessageNotify> msgs = new ArrayList<P2PMessageNotify>();
            for (StandinState.Message m : pending.subList(i, Math.min(i + BATCH, pending.size()))) {
                msgs.add(m.notify);
            }
            P2PMessageBatchNotify batch = new P2PMessageBatchNotify.Builder()
                    .msgs(msgs)
                    .touid(uid)
                    .islastbatch(i + BATCH >= pending.size())
                    .build();
            server.push(uid, "P2POffBatchNtf", batch.toByteArray());
        }
        Map<Integer, List<MessageNtfPB>> bySession = new LinkedHashMap<Integer, List<MessageNtfPB>>();
        for (StandinState.Notify n : state.pendingNotifies(uid)) {
            List<MessageNtfPB> l = bySession.get(n.ntf.sessiontype);
            if (l == null) {
                l = new ArrayList<MessageNtfPB>();
                bySession.put(n.ntf.sessiontype, l);
            }
            l.add(n.ntf);
        }
        int left = bySession.size();
        for (Map.Entry<Integer, List<MessageNtfPB>> e : bySession.entrySet()) {
            left--;
            List<MessageNtfPB> l = e.getValue();
            for (int i = 0; i < l.size(); i += BATCH) {
                boolean lastOfSession = i + BATCH >= l.size();
                MessageBatchNotifyPB batch = new MessageBatchNotifyPB.Builder()
                        .touid(uid)
                        .sessiontype(e.getKey())
                        .msgs(new ArrayList<MessageNtfPB>(l.subList(i, Math.min(i + BATCH, l.size()))))
                        .issessionlastbatch(lastOfSession)
                        .isofflastbatch(lastOfSession && left == 0)
                        .build();
                server.push(uid, "OffBatchNtf", batch.toByteArray());
            }
        }
        return new SyncMessageResponse.Builder().ret(OK).build().toByteArray();
    }

    private byte[] echo(long uid, byte[] req) {
        return req;
    }

    /**
     * Marks the listed messages (sender uid, msgid) as received by the caller, and tells each
     * sender that is online: a RECEIVED notice, or READ where the caller marked it read.
     */
    private byte[] ackReceiveds(long uid, byte[] req) throws Exception {
        AckReceivedsP2POffMessageRequest r = parse(req, AckReceivedsP2POffMessageRequest.class);
        int n = Math.min(r.partuids.size(), r.msgid.size());
        for (int i = 0; i < n; i++) {
            StandinState.Message m = state.findMessage(r.partuids.get(i), uid, r.msgid.get(i));
            if (state.ackMessage(uid, r.partuids.get(i), r.msgid.get(i)) && m != null) {
                boolean read = i < r.msgreaded.size() && Boolean.TRUE.equals(r.msgreaded.get(i));
                server.push(m.fromuid, "P2PNtf", new P2PMessageNotify.Builder()
                        .fromuid(uid).touid(m.fromuid).msgid(m.msgid).msgsrvtime(m.srvtime)
                        .type((read ? EChatSubItemType.EChatSubItemType_READ : EChatSubItemType.EChatSubItemType_RECEIVED).getValue())
                        .build().toByteArray());
            }
        }
        return new AckReceivedsP2POffMessageResponse.Builder().ret(OK).build().toByteArray();
    }

    private byte[] ackReceivedDel(long uid, byte[] req) throws Exception {
        AckReceivedDelMessageRequest r = parse(req, AckReceivedDelMessageRequest.class);
        state.ackMessage(uid, val(r.partuid), val(r.msgid));
        return new AckReceivedsP2POffMessageResponse.Builder().ret(OK).build().toByteArray();
    }

    private byte[] ackBatchReceivedDel(long uid, byte[] req) throws Exception {
        AckReceivedDelOffMessageListRequest r = parse(req, AckReceivedDelOffMessageListRequest.class);
        int n = Math.min(list(r.touid).size(), list(r.msgid).size());
        for (int i = 0; i < n; i++) {
            state.ackMessage(uid, r.touid.get(i), r.msgid.get(i));
        }
        return new AckReceivedsP2POffMessageResponse.Builder().ret(OK).build().toByteArray();
    }

    /**
     * Recalls a message the caller sent to recv_uid within RECALL_MINUTES: the recipient gets a
     * MSG_CANCEL notify and the message is no longer delivered.
     */
    private byte[] cancelSentP2P(long uid, byte[] req) throws Exception {
        CancelSentP2PRequest r = parse(req, CancelSentP2PRequest.class);
        long to = val(r.recv_uid);
        long msgid = val(r.sent_msgid);
        synchronized (state) {
            StandinState.Message m = state.findMessage(uid, to, msgid);
            if (m == null) {
                return new CancelSentP2PResponse.Builder()
                        .ret(code(ECocoErrorcode.ECocoErrorcode_INVALID_PARAM)).expireTime(RECALL_MINUTES).build().toByteArray();
            }
            if (state.nextSrvTime() - m.srvtime > RECALL_MINUTES * 60 * 1000L) {
                return new CancelSentP2PResponse.Builder()
                        .ret(code(ECocoErrorcode.ECocoErrorcode_CANCEL_SENT_MSG_EXPIRED)).expireTime(RECALL_MINUTES).build().toByteArray();
            }
            m.canceled = true;
        }
        notify(to, ESessionType.ESessionType_MSG_CANCEL, uid, uid,
                new CancelMsgNotify.Builder().cancel_uid(uid).sent_uid(uid).sent_msgid(msgid).build());
        return new CancelSentP2PResponse.Builder().ret(OK).expireTime(RECALL_MINUTES).build().toByteArray();
    }

    /** Keeps how far the caller read its chat with peer_uid. */
    private byte[] markP2PRead(long uid, byte[] req) throws Exception {
        MarkP2PReadRequest r = parse(req, MarkP2PReadRequest.class);
        StandinState.User me = caller(uid);
        synchronized (state) {
            Long before = me.p2pReadUpTo.get(val(r.peer_uid));
            me.p2pReadUpTo.put(val(r.peer_uid), Math.max(before == null ? 0 : before, val(r.maxsrvtime)));
        }
        return new MarkP2PReadResponse.Builder().ret(OK).build().toByteArray();
    }

    private byte[] pingntf(long uid, byte[] req) throws Exception {
        PingResultRequest r = parse(req, PingResultRequest.class);
        server.log("ping result of uid " + uid + ": " + r.pingsrvip + ":" + r.srvport + " avg " + r.avgcosttime
                + " ms, loss " + r.packetlostrate);
        return new PingResultResponse.Builder().ret(OK).build().toByteArray();
    }

    /** Tells touid by SMS that the caller tried to reach it; the SMS goes to the log. */
    private byte[] sendSms4SystemCall(long uid, byte[] req) throws Exception {
        SendSms4SystemCallRequest r = parse(req, SendSms4SystemCallRequest.class);
        StandinState.User me = caller(uid);
        StandinState.User to = state.userByUid(val(r.touid));
        if (to == null) {
            return new SendSms4SystemCallResponse.Builder().ret(code(ECocoErrorcode.ECocoErrorcode_USER_NOT_EXISTED)).build().toByteArray();
        }
        String from = r.fromnickname == null || r.fromnickname.isEmpty() ? me.name : r.fromnickname;
        server.log("SMS to +" + to.countrycode + " " + to.phone + ": " + from + " (+" + me.countrycode + " "
                + me.phone + ") tried to call you");
        return new SendSms4SystemCallResponse.Builder().ret(OK).build().toByteArray();
    }

    /** Drops the acknowledged notifies from the caller's queue. */
    private byte[] ackBatchDel(long uid, byte[] req) throws Exception {
        AckDelOffMessageListRequest r = parse(req, AckDelOffMessageListRequest.class);
        for (MessageNtfPB m : list(r.msg)) {
            state.ackNotify(uid, val(m.sessiontype), val(m.msgid));
        }
        return new AckDelOffMessageListResponse.Builder().ret(OK).build().toByteArray();
    }

    /**
     * What the caller missed, as push methods and their bodies for the app to replay: each
     * unacknowledged message as P2PNtf, each queued notify as MsgNtf.
     */
    private byte[] loadMsgList(long uid, byte[] req) throws Exception {
        parse(req, LoadOffMsgListRequest.class);
        List<String> methods = new ArrayList<String>();
        List<ByteString> datas = new ArrayList<ByteString>();
        for (StandinState.Message m : state.unackedMessages(uid)) {
            methods.add("P2PNtf");
            datas.add(ByteString.of(m.notify.toByteArray()));
        }
        for (StandinState.Notify n : state.pendingNotifies(uid)) {
            methods.add("MsgNtf");
            datas.add(ByteString.of(n.ntf.toByteArray()));
        }
        return new LoadOffMsgListResponse.Builder().ret(OK).methods(methods).notifydatas(datas).build().toByteArray();
    }

    /** A push acknowledged by its pushid (the queued notify's msgid) is not sent again. */
    private byte[] ackPush(long uid, byte[] req) throws Exception {
        AckPushRequest r = parse(req, AckPushRequest.class);
        for (StandinState.Notify n : state.pendingNotifies(uid)) {
            if (n.ntf.msgid == val(r.pushid)) {
                state.ackNotify(uid, n.ntf.sessiontype, n.ntf.msgid);
            }
        }
        return new AckPushResponse.Builder().ret(OK).build().toByteArray();
    }
}
