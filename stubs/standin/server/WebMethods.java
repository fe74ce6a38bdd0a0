/*
 * Stand-in for the app's server (a server that can't be had): logging a web client in from the
 * phone (weblogin.*) and the chats the phone keeps open on the web (websession.*). The web client
 * itself is not part of the project: the login keys its QR would show are kept in
 * StandinState.webLoginKeys.
 */
package standin.server;

import com.selvevik.errorcode.proto.ECocoErrorcode;
import com.selvevik.javaserver.immsgntf.proto.ESessionType;
import com.selvevik.javaserver.selfnotify.proto.SelfNotifyPB;
import com.selvevik.javaserver.weblogin.proto.UpdateMobStatRequest;
import com.selvevik.javaserver.weblogin.proto.UpdateMobStatResponse;
import com.selvevik.javaserver.weblogin.proto.WebLoginCheckRequest;
import com.selvevik.javaserver.weblogin.proto.WebLoginCheckResponse;
import com.selvevik.javaserver.weblogin.proto.WebLoginConfirmRequest;
import com.selvevik.javaserver.weblogin.proto.WebLoginConfirmResponse;
import com.selvevik.javaserver.weblogin.proto.WebRemoveAuthRequest;
import com.selvevik.javaserver.weblogin.proto.WebRemoveAuthResponse;
import com.selvevik.javaserver.websession.proto.DeleteWebSessionRequest;
import com.selvevik.javaserver.websession.proto.DeleteWebSessionResponse;
import com.selvevik.javaserver.websession.proto.SyncWebSessionRequest;
import com.selvevik.javaserver.websession.proto.SyncWebSessionResponse;
import com.selvevik.javaserver.websession.proto.WebSessionPB;

import okio.ByteString;

final class WebMethods extends Methods {

    private static final int BAD_KEY = ECocoErrorcode.ECocoErrorcode_INVALID_PARAM.getValue();

    private WebMethods(StandinServer server) {
        super(server);
    }

    static void register(StandinServer server) {
        WebMethods m = new WebMethods(server);
        server.addRpcMethod("weblogin.webLoginCheck", m::webLoginCheck);
        server.addRpcMethod("weblogin.webLoginConfirm", m::webLoginConfirm);
        server.addRpcMethod("weblogin.webRemoveAuth", m::webRemoveAuth);
        server.addRpcMethod("websession.syncWebSession", m::syncWebSession);
        server.addRpcMethod("websession.deleteWebSession", m::deleteWebSession);
    }

    /** Whether the scanned key is one a web client is waiting with. */
    private byte[] webLoginCheck(long uid, byte[] req) throws Exception {
        WebLoginCheckRequest r = parse(req, WebLoginCheckRequest.class);
        caller(uid);
        synchronized (state) {
            Long by = state.webLoginKeys.get(r.login_key);
            return new WebLoginCheckResponse.Builder().ret(by != null && by == 0 ? OK : BAD_KEY).build().toByteArray();
        }
    }

    /** Logs the waiting web client in as the caller. */
    private byte[] webLoginConfirm(long uid, byte[] req) throws Exception {
        WebLoginConfirmRequest r = parse(req, WebLoginConfirmRequest.class);
        StandinState.User me = caller(uid);
        synchronized (state) {
            Long by = state.webLoginKeys.get(r.login_key);
            if (by == null || by != 0) {
                return new WebLoginConfirmResponse.Builder().ret(BAD_KEY).build().toByteArray();
            }
            state.webLoginKeys.put(r.login_key, uid);
            me.webOnline = true;
        }
        server.log("web client logged in as uid " + uid);
        // the web client, now in, reports itself online; the server tells the user's phone
        notify(uid, ESessionType.ESessionType_SELF_NOTIFY, uid, uid, new SelfNotifyPB.Builder().notify_type(208)
                .request_data(ByteString.of(new UpdateMobStatRequest.Builder().uid(uid).stat(true).build().toByteArray()))
                .response_data(ByteString.of(new UpdateMobStatResponse.Builder().ret(OK).build().toByteArray()))
                .build());
        return new WebLoginConfirmResponse.Builder().ret(OK).build().toByteArray();
    }

    /** Logs the caller's web client out. */
    private byte[] webRemoveAuth(long uid, byte[] req) throws Exception {
        parse(req, WebRemoveAuthRequest.class);
        StandinState.User me = caller(uid);
        synchronized (state) {
            me.webOnline = false;
            state.webLoginKeys.values().removeIf(by -> by == uid);
        }
        return new WebRemoveAuthResponse.Builder().ret(OK).build().toByteArray();
    }

    /** Takes the web sessions sent, each replacing the one of the same peer. */
    private byte[] syncWebSession(long uid, byte[] req) throws Exception {
        SyncWebSessionRequest r = parse(req, SyncWebSessionRequest.class);
        StandinState.User me = caller(uid);
        synchronized (state) {
            for (WebSessionPB w : list(r.websessions)) {
                me.webSessions.put(w.peer_id, w);
            }
        }
        return new SyncWebSessionResponse.Builder().ret(OK).build().toByteArray();
    }

    private byte[] deleteWebSession(long uid, byte[] req) throws Exception {
        DeleteWebSessionRequest r = parse(req, DeleteWebSessionRequest.class);
        StandinState.User me = caller(uid);
        synchronized (state) {
            me.webSessions.remove(val(r.peer_id));
        }
        return new DeleteWebSessionResponse.Builder().ret(OK).build().toByteArray();
    }
}
