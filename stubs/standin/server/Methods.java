/*
 * Stand-in for the app's server (a server that can't be had): what the stand-in's groups of RPC
 * methods share: parsing requests, the caller's account, the profile others see, and the server
 * notifies (MsgNtf) that reach a user at once when online and wait in the queue otherwise.
 */
package standin.server;

import com.selvevik.errorcode.proto.ECocoErrorcode;
import com.selvevik.javaserver.accountapp.proto.BabaAccountPB;
import com.selvevik.javaserver.immsgntf.proto.ESessionType;
import com.selvevik.javaserver.usersetting.proto.UserAccountChngNtf;
import com.squareup.wire.Message;
import com.squareup.wire.Wire;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import okio.ByteString;

abstract class Methods {

    static final Wire WIRE = new Wire();
    static final int OK = ECocoErrorcode.ECocoErrorcode_OK.getValue();

    final StandinServer server;
    final StandinState state;

    Methods(StandinServer server) {
        this.server = server;
        this.state = server.getState();
    }

    static <M extends Message> M parse(byte[] req, Class<M> type) throws IOException {
        return WIRE.parseFrom(req, type);
    }

    static byte[] gzip(byte[] data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream z = new GZIPOutputStream(out);
        z.write(data);
        z.close();
        return out.toByteArray();
    }

    static byte[] gunzip(byte[] data) throws IOException {
        InputStream in = new GZIPInputStream(new ByteArrayInputStream(data));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static int code(ECocoErrorcode e) {
        return e.getValue();
    }

    static long val(Long l) {
        return l == null ? 0 : l;
    }

    static int val(Integer i) {
        return i == null ? 0 : i;
    }

    static boolean val(Boolean b) {
        return b != null && b;
    }

    static String val(String s) {
        return s == null ? "" : s;
    }

    static <T> List<T> list(List<T> l) {
        return l == null ? Collections.<T>emptyList() : l;
    }

    /** The calling user; an account deleted since the login is refused. */
    StandinState.User caller(long uid) throws StandinServer.RpcError {
        StandinState.User u = state.userByUid(uid);
        if (u == null) {
            throw new StandinServer.RpcError(code(ECocoErrorcode.ECocoErrorcode_USER_NOT_EXISTED), "no user " + uid);
        }
        return u;
    }

    /**
     * The profile of u as viewer sees it: avatar, status and region only where u's privacy lets
     * viewer see them, the phone number only to those who have it already (u's contacts and users
     * who have u in their address book).
     */
    BabaAccountPB account(StandinState.User u, long viewer) {
        synchronized (state) {
            BabaAccountPB.Builder b = new BabaAccountPB.Builder()
                    .uid(u.uid)
                    .name(u.name)
                    .isVip(u.isVip(System.currentTimeMillis()))
                    .vipExpireDate(u.vipExpire);
            if (state.allows(u.uid, u.profilePhotoPrivacy, viewer)) {
                b.avatar(u.avatar);
            }
            if (state.allows(u.uid, u.statusPrivacy, viewer)) {
                b.whatsUpType(u.whatsUpType).customWhatsUpContent(u.customWhatsUp).sysWhatsUpNum(u.sysWhatsUpNum);
            }
            if (state.allows(u.uid, u.regionPrivacy, viewer) && u.regioncode != null) {
                b.regionCodeAlphabet(u.regioncode);
            }
            if (viewer == u.uid || state.isContact(u.uid, viewer) || state.isContact(viewer, u.uid)) {
                try {
                    b.countryCode(Integer.valueOf(u.countrycode)).mobile(Long.valueOf(u.phone));
                } catch (NumberFormatException e) {
                    // a number the activation let through that is not all digits stays out
                }
            }
            return b.build();
        }
    }

    /**
     * Queues a server notify of the session type for touid and pushes it as MsgNtf when touid is
     * online; it stays queued until touid acknowledges it (imsync.AckBatchDel).
     */
    void notify(long touid, ESessionType type, long partuid, long sessionid, Message data) {
        StandinState.Notify n = state.queueNotify(touid, type.getValue(), partuid, sessionid, ByteString.of(data.toByteArray()));
        server.push(touid, "MsgNtf", n.ntf.toByteArray());
    }

    /**
     * Tells the users who hold u as friend or contact that u's profile changed, so they fetch it
     * again.
     */
    void accountChanged(StandinState.User u) {
        List<Long> watchers = new ArrayList<Long>();
        synchronized (state) {
            for (StandinState.User o : state.users()) {
                if (o.uid != u.uid && state.isContact(o.uid, u.uid)) {
                    watchers.add(o.uid);
                }
            }
        }
        UserAccountChngNtf ntf = new UserAccountChngNtf.Builder().targetUid(Collections.singletonList(u.uid)).build();
        for (long w : watchers) {
            notify(w, ESessionType.ESessionType_USER_SETTING, u.uid, u.uid, ntf);
        }
    }
}
