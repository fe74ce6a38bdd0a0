/*
 * Stand-in for the app's server (a server that can't be had): the news feed (miscproxy.getSomaNews)
 * read from the news in StandinState (empty until a test fills it), with its ads on full loads;
 * news a test publishes is pushed to every user as a SomaNewsMsg notify, which the user's
 * somanewsmessage.ackSomaNews takes off the queue.
 */
package standin.server;

import com.selvevik.javaserver.immsgntf.proto.ESessionType;
import com.selvevik.javaserver.misc.proto.GetSomaNewsRequest;
import com.selvevik.javaserver.misc.proto.GetSomaNewsResponse;
import com.selvevik.javaserver.misc.proto.SomaNewsItemPB;
import com.selvevik.javaserver.misc.proto.SomaNewsNotify;
import com.selvevik.javaserver.misc.proto.SomanewsAdInfoPB;
import com.selvevik.javaserver.somanewsmessage.proto.AckSomaNewsRequest;
import com.selvevik.javaserver.somanewsmessage.proto.AckSomaNewsResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

final class NewsMethods extends Methods {

    /** News items per answer. */
    static final int PAGE = 20;
    /** GetSomaNewsRequest.operation_type: a full load and a pull-down (newer news); others pull up. */
    static final int LOAD_FULL = 1;
    static final int LOAD_NEWER = 3;

    private NewsMethods(StandinServer server) {
        super(server);
    }

    static NewsMethods register(StandinServer server) {
        NewsMethods m = new NewsMethods(server);
        server.addRpcMethod("miscproxy.getSomaNews", m::getSomaNews);
        server.addRpcMethod("somanewsmessage.ackSomaNews", m::ackSomaNews);
        return m;
    }

    private static long created(SomaNewsItemPB n) {
        return n.created_time == null ? 0 : n.created_time;
    }

    /**
     * A full load gets the newest page and the ads; a pull-down the news created after
     * start_time; a pull-up the news created before end_time. Newest first. A time the app sends
     * as -1 (no bound) reads as the largest unsigned value.
     */
    private byte[] getSomaNews(long uid, byte[] req) throws Exception {
        GetSomaNewsRequest r = parse(req, GetSomaNewsRequest.class);
        caller(uid);
        int op = val(r.operation_type);
        List<SomaNewsItemPB> all;
        List<SomanewsAdInfoPB> ads;
        synchronized (state) {
            all = new ArrayList<SomaNewsItemPB>(state.news);
            ads = new ArrayList<SomanewsAdInfoPB>(state.newsAds);
        }
        Collections.sort(all, new Comparator<SomaNewsItemPB>() {
            @Override
            public int compare(SomaNewsItemPB a, SomaNewsItemPB b) {
                return Long.compare(created(b), created(a));
            }
        });
        List<SomaNewsItemPB> page = new ArrayList<SomaNewsItemPB>();
        for (SomaNewsItemPB n : all) {
            boolean wanted;
            if (op == LOAD_FULL) {
                wanted = true;
            } else if (op == LOAD_NEWER) {
                wanted = r.start_time == null || Long.compareUnsigned(created(n), r.start_time) > 0;
            } else {
                wanted = r.end_time == null || Long.compareUnsigned(created(n), r.end_time) < 0;
            }
            if (wanted && page.size() < PAGE) {
                page.add(n);
            }
        }
        GetSomaNewsResponse.Builder b = new GetSomaNewsResponse.Builder().ret(OK).operation_type(op).news(page);
        if (op == LOAD_FULL) {
            b.ads(ads);
        }
        return b.build().toByteArray();
    }

    /** Adds the news to the feed and sends it to every user (queued for those offline). */
    void publish(SomaNewsItemPB news) {
        List<StandinState.User> users;
        synchronized (state) {
            state.news.add(news);
            users = state.users();
        }
        for (StandinState.User u : users) {
            long msgid = state.nextId();
            SomaNewsNotify ntf = new SomaNewsNotify.Builder()
                    .touid(u.uid).msfsrvtime(state.nextSrvTime()).msgid(msgid).news(news).build();
            notify(u.uid, ESessionType.ESessionType_SomaNewsMsg, 0, 0, ntf);
        }
        server.log("news " + news.news_id + " sent to " + users.size() + " users");
    }

    /** The user got the news push with msgid: it is not sent again. */
    private byte[] ackSomaNews(long uid, byte[] req) throws Exception {
        AckSomaNewsRequest r = parse(req, AckSomaNewsRequest.class);
        int type = ESessionType.ESessionType_SomaNewsMsg.getValue();
        for (StandinState.Notify n : state.pendingNotifies(uid)) {
            if (n.ntf.sessiontype == type) {
                SomaNewsNotify ntf = parse(n.ntf.data.toByteArray(), SomaNewsNotify.class);
                if (ntf.msgid != null && ntf.msgid == val(r.msgid)) {
                    state.ackNotify(uid, type, n.ntf.msgid);
                }
            }
        }
        return new AckSomaNewsResponse.Builder().ret(OK).build().toByteArray();
    }
}
