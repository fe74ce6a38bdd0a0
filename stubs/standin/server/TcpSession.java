/*
 * Stand-in for the app's server (a server that can't be had): one client connection of the
 * stand-in's socket, speaking the frame format and login exchange of com.obrilia.android.tcplogin
 * (see MobRpcJNet).
 */
package standin.server;

import com.obrilia.android.tcplogin.NioIMConnection;
import com.obrilia.android.tcplogin.PackData;
import com.obrilia.android.tcplogin.RpcJMsgNode;
import com.obrilia.android.tcplogin.RpcProtHead;
import com.selvevik.errorcode.proto.ECocoErrorcode;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.zip.CRC32;

final class TcpSession implements Runnable {

    private final StandinServer server;
    private final SocketChannel ch;
    private final String peer;
    private volatile byte[] key;
    private volatile long uid = 0;
    private String devUuid = "";
    private volatile boolean closed = false;

    TcpSession(StandinServer server, SocketChannel ch) {
        this.server = server;
        this.ch = ch;
        this.peer = String.valueOf(ch.socket().getRemoteSocketAddress());
    }

    @Override
    public void run() {
        try {
            while (!closed) {
                RpcJMsgNode node = NioIMConnection.readNode(ch, key);
                switch (node.getCmdtype()) {
                    case RpcJMsgNode.EMsgCmdType_HeartBeat:
                        send(RpcJMsgNode.EMsgCmdType_HeartBeat, (short) 0, 0, null, null, false);
                        break;
                    case RpcJMsgNode.EMsgCmdType_Login:
                        login(node);
                        break;
                    case RpcJMsgNode.EMsgCmdType_Req:
                        request(node);
                        break;
                    case RpcJMsgNode.EMsgCmdType_Logout:
                        server.log("logout of uid " + uid);
                        close();
                        break;
                    default:
                        server.log("unexpected frame type " + node.getCmdtype() + " from " + peer);
                        break;
                }
            }
        } catch (EOFException e) {
            // the client closed
        } catch (IOException e) {
            if (!closed) {
                server.log("connection " + peer + ": " + e);
            }
        }
        close();
    }

    private void login(RpcJMsgNode node) throws IOException {
        PackData pa = new PackData();
        pa.resetInBuff(node.getData());
        byte[] rsaKey = pa.unpackBytes();
        byte[] sealed = pa.unpackBytes();
        try {
            key = server.getCrypto().rsaDecrypt(rsaKey);
        } catch (Exception e) {
            server.log("login from " + peer + ": the session key is not for this server's key (" + e + ")");
            send(RpcJMsgNode.EMsgCmdType_LoginRsp, node.getSeqid(), ECocoErrorcode.ECocoErrorcode_ERROR_SYSTEM.getValue(), "login", null, false);
            close();
            return;
        }
        PackData f = new PackData();
        f.resetInBuff(NioIMConnection.decryptBody(sealed, key));
        String loginId = f.unpackString();
        String passwd = f.unpackString();
        int pwtype = f.unpackInt();
        f.unpackInt(); // devtype
        String cliver = f.unpackString();
        f.unpackString(); // osver
        String devUuid = f.unpackString();
        f.unpackBool(); // supportQuickAuth
        f.unpackBytes(); // extra login data

        long loginUid;
        try {
            loginUid = Long.parseLong(loginId);
        } catch (NumberFormatException e) {
            loginUid = -1;
        }
        if (server.unreachable.contains(loginUid)) {
            server.log("login uid " + loginId + " from " + peer + ": the phone is out of reach, no answer");
            close();
            return;
        }
        StandinState.User user = server.getState().userByUid(loginUid);
        int code;
        if (user == null) {
            code = ECocoErrorcode.ECocoErrorcode_USER_NOT_EXISTED.getValue();
        } else if (user.prohibited) {
            code = ECocoErrorcode.ECocoErrorcode_USER_TEMPPROHIBIT.getValue();
        } else if (user.token == null || !user.token.equals(passwd)) {
            // the token of an earlier activation: the account is now on another device
            code = ECocoErrorcode.ECocoErrorcode_USER_LOGINED_OTHERDEVICE.getValue();
        } else {
            code = ECocoErrorcode.ECocoErrorcode_OK.getValue();
        }
        server.log("login uid " + loginId + " pwtype " + pwtype + " version " + cliver + " from " + peer + ": " + code);

        String clientIp = ch.socket().getInetAddress().getHostAddress();
        JsonObject extra = new JsonObject();
        extra.addProperty("cliip", clientIp);
        extra.add("distributedServiceServerList", new JsonArray());
        extra.addProperty("ipRegionCode", user == null || user.regioncode == null ? "" : user.regioncode);
        extra.addProperty("enableVoiceCall", true);
        extra.addProperty("enableVideoCall", server.getState().videoCallsEnabled);
        extra.addProperty("isVip", user != null && user.isVip(System.currentTimeMillis()));
        extra.addProperty("vip_expire_date", user == null ? 0 : user.vipExpire);
        extra.addProperty("web_online", user != null && user.webOnline);

        TcpSession old = null;
        if (code == 0) {
            // registered before the reply tells whether anything waits, so that what arrives
            // meanwhile is either pushed to this session or counted here
            this.uid = user.uid;
            this.devUuid = devUuid;
            old = server.getState().putSession(user.uid, this);
        }
        PackData r = new PackData();
        r.packLong(server.getState().nextSrvTime());
        r.packString(loginId);
        r.packLong(user == null ? 0 : user.uid);
        r.packString(code == 0 ? user.token : "");
        r.packInt(1);
        r.packString(user == null ? "" : user.name);
        r.packString(user == null ? "" : "+" + user.countrycode + user.phone);
        r.packString(clientIp);
        r.packString(""); // authurl
        r.packString(""); // fankuiurl
        r.packString(""); // newestver
        r.packString(""); // newestverdesc
        r.packString(""); // newverurl
        r.packBool(code == 0 && (!server.getState().unackedMessages(user.uid).isEmpty()
                || !server.getState().pendingNotifies(user.uid).isEmpty()));
        r.packBytes(extra.toString().getBytes("UTF-8"));

        if (code != 0) {
            send(RpcJMsgNode.EMsgCmdType_LoginRsp, node.getSeqid(), code, "login", r.getOutData(), true);
            close();
            return;
        }
        send(RpcJMsgNode.EMsgCmdType_LoginRsp, node.getSeqid(), 0, "login", r.getOutData(), true);
        if (old != null && old != this) {
            if (devUuid.equals(old.devUuid)) {
                // the same device came back on a new connection
                old.close();
            } else {
                old.kick(ECocoErrorcode.ECocoErrorcode_USER_LOGINED_OTHERDEVICE.getValue(), "logged in on another device", "{}");
            }
        }
    }

    private void request(RpcJMsgNode node) throws IOException {
        String method = node.getMethod();
        if (uid == 0) {
            send(RpcJMsgNode.EMsgCmdType_Rsp, node.getSeqid(), ECocoErrorcode.ECocoErrorcode_SESSION_TIMEOUTED.getValue(),
                    method, "not logged in".getBytes("UTF-8"), key != null);
            return;
        }
        StandinServer.RpcMethod m = server.rpcMethod(method);
        if (m == null) {
            server.log("uid " + uid + " called " + method + ", which the stand-in does not serve");
            send(RpcJMsgNode.EMsgCmdType_Rsp, node.getSeqid(), ECocoErrorcode.ECocoErrorcode_ERROR_SYSTEM.getValue(),
                    method, ("no such method " + method).getBytes("UTF-8"), true);
            return;
        }
        int ret = 0;
        byte[] rsp;
        try {
            rsp = m.call(uid, node.getData());
        } catch (StandinServer.RpcError e) {
            ret = e.ret;
            rsp = String.valueOf(e.getMessage()).getBytes("UTF-8");
        } catch (Exception e) {
            server.log(method + " of uid " + uid + " failed: " + e);
            ret = ECocoErrorcode.ECocoErrorcode_INVALID_PARAM.getValue();
            rsp = e.toString().getBytes("UTF-8");
        }
        send(RpcJMsgNode.EMsgCmdType_Rsp, node.getSeqid(), ret, method, rsp, true);
    }

    /** Sends a push; false when the connection is gone. */
    boolean sendNotify(String method, byte[] pb) {
        try {
            send(RpcJMsgNode.EMsgCmdType_Notify, (short) 0, 0, method, pb, true);
            return true;
        } catch (IOException e) {
            close();
            return false;
        }
    }

    /** Ends the session with code: the client gets a kick frame, then the connection closes. */
    void kick(int code, String msg, String extradata) {
        server.log("kick uid " + uid + ": " + code + " " + msg);
        try {
            send(RpcJMsgNode.EMsgCmdType_Kick, (short) 0, code, msg, extradata.getBytes("UTF-8"), true);
        } catch (IOException e) {
            server.log("kick: " + e);
        }
        close();
    }

    /**
     * Writes one frame as ANetImpl.postMsg builds it; a frame without method is a bare header.
     */
    private synchronized void send(byte cmdtype, short seq, int extradata, String method, byte[] data, boolean encrypt) throws IOException {
        PackData body = new PackData();
        if (method != null) {
            byte[] payload = data == null ? new byte[0] : data;
            if (encrypt && payload.length > 0) {
                try {
                    payload = NioIMConnection.encryptBody(payload, key);
                } catch (Exception e) {
                    throw new IOException("encrypt: " + e);
                }
            }
            body.packString(method);
            body.packBytes(payload);
        }
        byte[] b = body.getOutData();
        RpcProtHead head = new RpcProtHead();
        head.setCmdtype(cmdtype);
        head.setSeq(seq);
        head.setEncrpted(encrypt && method != null);
        head.setExtradata(extradata);
        head.setDatalen(b.length);
        CRC32 crc = new CRC32();
        crc.update(b, 0, b.length);
        head.setDatacrc((short) (crc.getValue() & 0xFFFF));
        PackData out = new PackData();
        head.packData(out);
        ByteBuffer hb = ByteBuffer.wrap(out.getOutData());
        ByteBuffer bb = ByteBuffer.wrap(b);
        while (hb.hasRemaining()) {
            ch.write(hb);
        }
        while (bb.hasRemaining()) {
            ch.write(bb);
        }
    }

    void close() {
        if (closed) {
            return;
        }
        closed = true;
        if (uid != 0) {
            server.getState().removeSession(uid, this);
            server.userActiveMethods.disconnected(uid);
        }
        try {
            ch.close();
        } catch (IOException e) {
            // already closed
        }
        server.connectionClosed(this);
    }
}
