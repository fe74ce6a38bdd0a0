/*
 * Stand-in for the app's server (a server that can't be had): online state and last seen
 * (useractiveproxy.*). Users report whether they are active; a user whose connection closes goes
 * offline; those who subscribed to a user hear UserActiveStatusChangeNtf when its state changes,
 * as far as the user's last-seen privacy lets them.
 */
package standin.server;

import com.selvevik.errorcode.proto.ECocoErrorcode;
import com.selvevik.javaserver.useractive.proto.GetBatchUserLastSeenRequest;
import com.selvevik.javaserver.useractive.proto.GetBatchUserLastSeenResponse;
import com.selvevik.javaserver.useractive.proto.GetLastSeenTimeAndSubsribeRequest;
import com.selvevik.javaserver.useractive.proto.GetLastSeenTimeAndSubsribeResponse;
import com.selvevik.javaserver.useractive.proto.UnsubscribeUserActiveRequest;
import com.selvevik.javaserver.useractive.proto.UnsubscribeUserActiveResponse;
import com.selvevik.javaserver.useractive.proto.UploadUserActiveStatusRequest;
import com.selvevik.javaserver.useractive.proto.UploadUserActiveStatusResponse;
import com.selvevik.javaserver.useractive.proto.UserActiveStatusChangeNotify;
import com.selvevik.javaserver.useractive.proto.UserLastSeenKV;

import java.util.ArrayList;
import java.util.List;

final class UserActiveMethods extends Methods {

    /** UserActiveModel's states. */
    static final int STATUS_ONLINE = 1;
    static final int STATUS_OFFLINE = 2;

    private UserActiveMethods(StandinServer server) {
        super(server);
    }

    static UserActiveMethods register(StandinServer server) {
        UserActiveMethods m = new UserActiveMethods(server);
        server.addRpcMethod("useractiveproxy.uploadUserActiveStatus", m::uploadUserActiveStatus);
        server.addRpcMethod("useractiveproxy.getLastSeenTimeAndSubsribe", m::getLastSeenTimeAndSubsribe);
        server.addRpcMethod("useractiveproxy.unsubscribeUserActive", m::unsubscribeUserActive);
        server.addRpcMethod("useractiveproxy.getBatchUserLastSeen", m::getBatchUserLastSeen);
        return m;
    }

    /** Whether viewer may see u's last seen and online state. */
    private boolean allowShow(StandinState.User u, long viewer) {
        return state.allows(u.uid, u.lastSeenPrivacy, viewer);
    }

    /**
     * Sets u's state; on a change its subscribers who may see it hear it.
     */
    void setStatus(StandinState.User u, int status) {
        List<Long> told = new ArrayList<Long>();
        UserActiveStatusChangeNotify ntf;
        synchronized (state) {
            boolean changed = u.activeStatus != status;
            u.activeStatus = status;
            u.lastSeen = state.nextSrvTime();
            if (!changed) {
                return;
            }
            for (long s : u.activeSubscribers) {
                if (allowShow(u, s)) {
                    told.add(s);
                }
            }
            ntf = new UserActiveStatusChangeNotify.Builder().uid(u.uid).activeStatus(status).lastSeenTime(u.lastSeen).build();
        }
        for (long s : told) {
            server.push(s, "UserActiveStatusChangeNtf", ntf.toByteArray());
        }
    }

    /** The connection of uid closed: it is offline from now. */
    void disconnected(long uid) {
        StandinState.User u = state.userByUid(uid);
        if (u != null && state.session(uid) == null) {
            setStatus(u, STATUS_OFFLINE);
        }
    }

    private byte[] uploadUserActiveStatus(long uid, byte[] req) throws Exception {
        UploadUserActiveStatusRequest r = parse(req, UploadUserActiveStatusRequest.class);
        StandinState.User me = caller(uid);
        int status = val(r.activeStatus);
        if (status != STATUS_ONLINE && status != STATUS_OFFLINE) {
            return new UploadUserActiveStatusResponse.Builder().ret(code(ECocoErrorcode.ECocoErrorcode_INVALID_PARAM)).build().toByteArray();
        }
        setStatus(me, status);
        return new UploadUserActiveStatusResponse.Builder().ret(OK).build().toByteArray();
    }

    /** targetUid's state as the caller may see it; subscribes the caller when asked. */
    private byte[] getLastSeenTimeAndSubsribe(long uid, byte[] req) throws Exception {
        GetLastSeenTimeAndSubsribeRequest r = parse(req, GetLastSeenTimeAndSubsribeRequest.class);
        StandinState.User u = state.userByUid(val(r.targetUid));
        if (u == null) {
            return new GetLastSeenTimeAndSubsribeResponse.Builder().ret(OK).userExist(false).allow_show(false).build().toByteArray();
        }
        synchronized (state) {
            if (val(r.isSubscribe)) {
                u.activeSubscribers.add(uid);
            }
            GetLastSeenTimeAndSubsribeResponse.Builder b = new GetLastSeenTimeAndSubsribeResponse.Builder()
                    .ret(OK).userExist(true).allow_show(allowShow(u, uid));
            if (allowShow(u, uid)) {
                b.activeStatus(u.activeStatus).lastSeenTime(u.lastSeen);
            }
            return b.build().toByteArray();
        }
    }

    private byte[] unsubscribeUserActive(long uid, byte[] req) throws Exception {
        UnsubscribeUserActiveRequest r = parse(req, UnsubscribeUserActiveRequest.class);
        StandinState.User u = state.userByUid(val(r.targetUid));
        if (u != null) {
            synchronized (state) {
                u.activeSubscribers.remove(uid);
            }
        }
        return new UnsubscribeUserActiveResponse.Builder().ret(OK).build().toByteArray();
    }

    private byte[] getBatchUserLastSeen(long uid, byte[] req) throws Exception {
        GetBatchUserLastSeenRequest r = parse(req, GetBatchUserLastSeenRequest.class);
        List<UserLastSeenKV> kvs = new ArrayList<UserLastSeenKV>();
        synchronized (state) {
            for (Long id : list(r.targetUids)) {
                StandinState.User u = id == null ? null : state.userByUid(id);
                if (u == null) {
                    continue;
                }
                UserLastSeenKV.Builder kv = new UserLastSeenKV.Builder().uid(u.uid).allowShow(allowShow(u, uid));
                if (allowShow(u, uid)) {
                    kv.lastSeenTime(u.lastSeen).online(u.activeStatus == STATUS_ONLINE);
                }
                kvs.add(kv.build());
            }
        }
        return new GetBatchUserLastSeenResponse.Builder().ret(OK).userLastSeenKVs(kvs).build().toByteArray();
    }
}
