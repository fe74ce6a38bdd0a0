/*
 * Stand-in for the app's server (a server that can't be had): public (official) accounts
 * (offudbproxy.*): the accounts are the server's catalog (StandinState.officials, empty until
 * filled); following, unfollowing, receiving their messages or not, and searching are per user;
 * an account's messages (sent by a test, as its publisher) go to its followers as P2P messages.
 */
package standin.server;

import com.selvevik.errorcode.proto.ECocoErrorcode;
import com.selvevik.javaserver.imchatserver.proto.P2PMessageNotify;
import com.selvevik.javaserver.offudbsub.proto.AcquireOfficialProfileRequest;
import com.selvevik.javaserver.offudbsub.proto.AcquireOfficialProfileResponse;
import com.selvevik.javaserver.offudbsub.proto.AlterReceiveOfficialMessageRequest;
import com.selvevik.javaserver.offudbsub.proto.AlterReceiveOfficialMessageResponse;
import com.selvevik.javaserver.offudbsub.proto.ListSubOfficialRequest;
import com.selvevik.javaserver.offudbsub.proto.ListSubOfficialResponse;
import com.selvevik.javaserver.offudbsub.proto.OfficialProfilePB;
import com.selvevik.javaserver.offudbsub.proto.SearchOfficialRequest;
import com.selvevik.javaserver.offudbsub.proto.SearchOfficialResponse;
import com.selvevik.javaserver.offudbsub.proto.SubscribeBatchRequest;
import com.selvevik.javaserver.offudbsub.proto.SubscribeBatchResponse;
import com.selvevik.javaserver.offudbsub.proto.SubscribeRequest;
import com.selvevik.javaserver.offudbsub.proto.SubscribeResponse;
import com.selvevik.javaserver.offudbsub.proto.UnsubscribeRequest;
import com.selvevik.javaserver.offudbsub.proto.UnsubscribeResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okio.ByteString;

final class OfficialMethods extends Methods {

    /** Accounts per page of a search. */
    static final int PAGE = 20;

    private static final int NO_ACCOUNT = ECocoErrorcode.ECocoErrorcode_OFFICIAL_ACCOUNT_NOT_EXIST.getValue();

    private OfficialMethods(StandinServer server) {
        super(server);
    }

    static OfficialMethods register(StandinServer server) {
        OfficialMethods m = new OfficialMethods(server);
        server.addRpcMethod("offudbproxy.ListSubOfficial", m::listSubOfficial);
        server.addRpcMethod("offudbproxy.Subscribe", m::subscribe);
        server.addRpcMethod("offudbproxy.SubscribeBatch", m::subscribeBatch);
        server.addRpcMethod("offudbproxy.Unsubscribe", m::unsubscribe);
        server.addRpcMethod("offudbproxy.AcquireOfficialProfile", m::acquireOfficialProfile);
        server.addRpcMethod("offudbproxy.AlterReceiveOfficialMessage", m::alterReceiveOfficialMessage);
        server.addRpcMethod("offudbproxy.SearchOfficial", m::searchOfficial);
        return m;
    }

    /**
     * The account's message to a follower who receives its messages: stored as a message from the
     * oid (fromtype 2, a public account's push) and pushed as P2PNtf when the user is online.
     */
    boolean send(long oid, long touid, int type, ByteString data) {
        StandinState.User to = state.userByUid(touid);
        StandinState.Message m;
        synchronized (state) {
            OfficialProfilePB p = state.officials.get(oid);
            if (p == null || to == null || !Boolean.TRUE.equals(to.officialSubscriptions.get(oid))) {
                return false;
            }
            P2PMessageNotify.Builder ntf = new P2PMessageNotify.Builder().fromuid(oid).fromnickname(p.name)
                    .msgid(state.nextId()).touid(touid).type(type).data(data).fromtype(2);
            m = state.storeMessage(oid, touid, ntf.msgid, ntf);
        }
        boolean online = server.push(touid, "P2PNtf", m.notify.toByteArray());
        server.log("public account " + oid + " message " + m.msgid + " to " + touid + (online ? ", pushed" : ", stored"));
        return true;
    }

    /** The account as the user sees it: whether it follows it and receives its messages. */
    private static OfficialProfilePB profile(OfficialProfilePB p, StandinState.User u) {
        Boolean receive = u.officialSubscriptions.get(p.oid);
        return new OfficialProfilePB.Builder(p).subscribed(receive != null).receive_message(receive == null || receive).build();
    }

    private byte[] listSubOfficial(long uid, byte[] req) throws Exception {
        parse(req, ListSubOfficialRequest.class);
        StandinState.User me = caller(uid);
        List<OfficialProfilePB> l = new ArrayList<OfficialProfilePB>();
        synchronized (state) {
            for (Long oid : me.officialSubscriptions.keySet()) {
                OfficialProfilePB p = state.officials.get(oid);
                if (p != null) {
                    l.add(profile(p, me));
                }
            }
        }
        return new ListSubOfficialResponse.Builder().ret(OK).profiles(l).build().toByteArray();
    }

    /** Follows the account (receiving its messages); false when there is no such account. */
    private boolean follow(StandinState.User me, long oid) {
        synchronized (state) {
            if (!state.officials.containsKey(oid)) {
                return false;
            }
            if (!me.officialSubscriptions.containsKey(oid)) {
                me.officialSubscriptions.put(oid, true);
            }
            return true;
        }
    }

    private byte[] subscribe(long uid, byte[] req) throws Exception {
        SubscribeRequest r = parse(req, SubscribeRequest.class);
        boolean ok = follow(caller(uid), val(r.oid));
        return new SubscribeResponse.Builder().ret(ok ? OK : NO_ACCOUNT).build().toByteArray();
    }

    /** Follows every listed account there is. */
    private byte[] subscribeBatch(long uid, byte[] req) throws Exception {
        SubscribeBatchRequest r = parse(req, SubscribeBatchRequest.class);
        StandinState.User me = caller(uid);
        boolean all = true;
        for (Long oid : list(r.oid)) {
            all &= oid != null && follow(me, oid);
        }
        return new SubscribeBatchResponse.Builder().ret(all ? OK : NO_ACCOUNT).build().toByteArray();
    }

    private byte[] unsubscribe(long uid, byte[] req) throws Exception {
        UnsubscribeRequest r = parse(req, UnsubscribeRequest.class);
        StandinState.User me = caller(uid);
        synchronized (state) {
            if (!state.officials.containsKey(val(r.oid))) {
                return new UnsubscribeResponse.Builder().ret(NO_ACCOUNT).build().toByteArray();
            }
            me.officialSubscriptions.remove(val(r.oid));
        }
        return new UnsubscribeResponse.Builder().ret(OK).build().toByteArray();
    }

    private byte[] acquireOfficialProfile(long uid, byte[] req) throws Exception {
        AcquireOfficialProfileRequest r = parse(req, AcquireOfficialProfileRequest.class);
        StandinState.User me = caller(uid);
        synchronized (state) {
            OfficialProfilePB p = state.officials.get(val(r.oid));
            if (p == null) {
                return new AcquireOfficialProfileResponse.Builder().ret(NO_ACCOUNT).build().toByteArray();
            }
            return new AcquireOfficialProfileResponse.Builder().ret(OK).profile(profile(p, me)).build().toByteArray();
        }
    }

    /** Turns the followed account's messages on or off for the caller. */
    private byte[] alterReceiveOfficialMessage(long uid, byte[] req) throws Exception {
        AlterReceiveOfficialMessageRequest r = parse(req, AlterReceiveOfficialMessageRequest.class);
        StandinState.User me = caller(uid);
        synchronized (state) {
            if (!me.officialSubscriptions.containsKey(val(r.oid))) {
                return new AlterReceiveOfficialMessageResponse.Builder()
                        .ret(code(ECocoErrorcode.ECocoErrorcode_OFFICIAL_INVALID_SUBSCRIBER)).build().toByteArray();
            }
            me.officialSubscriptions.put(val(r.oid), val(r.receive_message));
        }
        return new AlterReceiveOfficialMessageResponse.Builder().ret(OK).build().toByteArray();
    }

    /** Accounts whose name or description holds the words, page by page (lastpage 1 on the last). */
    private byte[] searchOfficial(long uid, byte[] req) throws Exception {
        SearchOfficialRequest r = parse(req, SearchOfficialRequest.class);
        StandinState.User me = caller(uid);
        String q = val(r.query).trim().toLowerCase(Locale.ROOT);
        List<OfficialProfilePB> found = new ArrayList<OfficialProfilePB>();
        synchronized (state) {
            for (Map.Entry<Long, OfficialProfilePB> e : state.officials.entrySet()) {
                OfficialProfilePB p = e.getValue();
                if (!q.isEmpty() && (val(p.name).toLowerCase(Locale.ROOT).contains(q)
                        || val(p.description).toLowerCase(Locale.ROOT).contains(q))) {
                    found.add(profile(p, me));
                }
            }
        }
        int from = Math.max(0, val(r.page)) * PAGE;
        int to = Math.min(found.size(), from + PAGE);
        return new SearchOfficialResponse.Builder()
                .ret(OK)
                .profiles(from < to ? found.subList(from, to) : new ArrayList<OfficialProfilePB>())
                .lastpage(to >= found.size() ? 1 : 0)
                .build().toByteArray();
    }
}
