/*
 * Stand-in for the app's server (a server that can't be had): the gold game (miscproxy.*Gold*,
 * getRankList, getTaskStatus, watchVideoAds): each user's gold found and not collected (only a
 * test puts gold there), collecting it, the gold and power rankings of all users, the power a
 * video ad adds (once a day), the tasks' state, and the activities and the notice from
 * StandinState (empty until a test fills them).
 */
package standin.server;

import com.selvevik.errorcode.proto.ECocoErrorcode;
import com.selvevik.javaserver.misc.proto.CollectGoldRequest;
import com.selvevik.javaserver.misc.proto.CollectGoldResponse;
import com.selvevik.javaserver.misc.proto.GetGoldActivityInfoRequest;
import com.selvevik.javaserver.misc.proto.GetGoldActivityInfoResponse;
import com.selvevik.javaserver.misc.proto.GetGoldNotifyRequest;
import com.selvevik.javaserver.misc.proto.GetGoldNotifyResponse;
import com.selvevik.javaserver.misc.proto.GetRankListRequest;
import com.selvevik.javaserver.misc.proto.GetRankListResponse;
import com.selvevik.javaserver.misc.proto.GetTaskStatusRequest;
import com.selvevik.javaserver.misc.proto.GetTaskStatusResponse;
import com.selvevik.javaserver.misc.proto.GoldActivityPB;
import com.selvevik.javaserver.misc.proto.GoldRankItemPB;
import com.selvevik.javaserver.misc.proto.GoldRewardPB;
import com.selvevik.javaserver.misc.proto.ListGoldRewardRequest;
import com.selvevik.javaserver.misc.proto.ListGoldRewardResponse;
import com.selvevik.javaserver.misc.proto.PowerRankItemPB;
import com.selvevik.javaserver.misc.proto.WatchVideoAdsRequest;
import com.selvevik.javaserver.misc.proto.WatchVideoAdsResponse;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

final class GoldMethods extends Methods {

    /** Users a ranking lists at most. */
    static final int RANK_SIZE = 50;
    /** GetRankListRequest.rank_type of the gold and of the power ranking. */
    static final int RANK_GOLD = 0;
    static final int RANK_POWER = 1;
    /** Video ads a day that add power, and the power each adds. */
    static final int VIDEO_ADS_PER_DAY = 1;
    static final int VIDEO_AD_POWER = 1;

    private static final int NOT_FOUND = ECocoErrorcode.ECocoErrorcode_FAILED_ACCESS_RESOURCE.getValue();

    private GoldMethods(StandinServer server) {
        super(server);
    }

    static void register(StandinServer server) {
        GoldMethods m = new GoldMethods(server);
        server.addRpcMethod("miscproxy.listGoldReward", m::listGoldReward);
        server.addRpcMethod("miscproxy.collectGold", m::collectGold);
        server.addRpcMethod("miscproxy.getRankList", m::getRankList);
        server.addRpcMethod("miscproxy.getGoldNotify", m::getGoldNotify);
        server.addRpcMethod("miscproxy.getTaskStatus", m::getTaskStatus);
        server.addRpcMethod("miscproxy.getGoldActivityInfo", m::getGoldActivityInfo);
        server.addRpcMethod("miscproxy.watchVideoAds", m::watchVideoAds);
    }

    private static BigDecimal gold(StandinState.User u) {
        return u.normalGold.add(u.luckyGold);
    }

    private static int today() {
        Calendar c = Calendar.getInstance();
        return c.get(Calendar.YEAR) * 10000 + (c.get(Calendar.MONTH) + 1) * 100 + c.get(Calendar.DAY_OF_MONTH);
    }

    /** The caller's gold, power and the gold waiting to be collected. */
    private byte[] listGoldReward(long uid, byte[] req) throws Exception {
        parse(req, ListGoldRewardRequest.class);
        StandinState.User me = caller(uid);
        synchronized (state) {
            return new ListGoldRewardResponse.Builder().ret(OK).gold_amount(gold(me).toPlainString()).power_amount(me.power)
                    .reward(new ArrayList<GoldRewardPB>(me.goldRewards.values())).build().toByteArray();
        }
    }

    /** Adds the piece of gold to the caller's gold: type 0 normal, any other lucky. */
    private byte[] collectGold(long uid, byte[] req) throws Exception {
        CollectGoldRequest r = parse(req, CollectGoldRequest.class);
        StandinState.User me = caller(uid);
        synchronized (state) {
            GoldRewardPB g = me.goldRewards.remove(val(r.gold_id));
            if (g == null) {
                return new CollectGoldResponse.Builder().ret(NOT_FOUND)
                        .current_gold(gold(me).toPlainString()).current_power(me.power).build().toByteArray();
            }
            BigDecimal amount = new BigDecimal(val(g.gold_amount).isEmpty() ? "0" : g.gold_amount);
            if (val(g.gold_type) == 0) {
                me.normalGold = me.normalGold.add(amount);
            } else {
                me.luckyGold = me.luckyGold.add(amount);
            }
            return new CollectGoldResponse.Builder().ret(OK)
                    .current_gold(gold(me).toPlainString()).current_power(me.power).build().toByteArray();
        }
    }

    /** The users with the most gold (rank type 0) or power (1), most first. */
    private byte[] getRankList(long uid, byte[] req) throws Exception {
        GetRankListRequest r = parse(req, GetRankListRequest.class);
        int type = val(r.rank_type);
        if (type != RANK_GOLD && type != RANK_POWER) {
            return new GetRankListResponse.Builder().ret(code(ECocoErrorcode.ECocoErrorcode_INVALID_PARAM)).build().toByteArray();
        }
        synchronized (state) {
            List<StandinState.User> l = new ArrayList<StandinState.User>();
            for (StandinState.User u : state.users()) {
                if (type == RANK_GOLD ? gold(u).signum() > 0 : u.power > 0) {
                    l.add(u);
                }
            }
            Collections.sort(l, new Comparator<StandinState.User>() {
                @Override
                public int compare(StandinState.User a, StandinState.User b) {
                    int c = type == RANK_GOLD ? gold(b).compareTo(gold(a)) : Integer.compare(b.power, a.power);
                    return c != 0 ? c : Long.compare(a.uid, b.uid);
                }
            });
            l = l.subList(0, Math.min(RANK_SIZE, l.size()));
            GetRankListResponse.Builder b = new GetRankListResponse.Builder().ret(OK);
            if (type == RANK_GOLD) {
                List<GoldRankItemPB> gold = new ArrayList<GoldRankItemPB>();
                for (StandinState.User u : l) {
                    gold.add(new GoldRankItemPB.Builder().uid(u.uid).name(u.name).normal_gold(u.normalGold.toPlainString())
                            .lucky_gold(u.luckyGold.toPlainString()).gold_sum(gold(u).toPlainString()).build());
                }
                b.gold(gold);
            } else {
                List<PowerRankItemPB> power = new ArrayList<PowerRankItemPB>();
                for (StandinState.User u : l) {
                    power.add(new PowerRankItemPB.Builder().uid(u.uid).name(u.name).power(u.power).build());
                }
                b.power(power);
            }
            return b.build().toByteArray();
        }
    }

    /** The notice every user sees; its version changes with its text. None when there is none. */
    private byte[] getGoldNotify(long uid, byte[] req) throws Exception {
        parse(req, GetGoldNotifyRequest.class);
        String notice;
        synchronized (state) {
            notice = state.goldNotice;
        }
        GetGoldNotifyResponse.Builder b = new GetGoldNotifyResponse.Builder().ret(OK);
        if (notice != null && !notice.isEmpty()) {
            b.notify(notice).version(Integer.toHexString(notice.hashCode()));
        }
        return b.build().toByteArray();
    }

    /** Whether the caller still has the invitation-code task and did today's video ad. */
    private byte[] getTaskStatus(long uid, byte[] req) throws Exception {
        parse(req, GetTaskStatusRequest.class);
        StandinState.User me = caller(uid);
        synchronized (state) {
            boolean watched = me.videoAdsDay == today() && me.videoAdsWatched.size() >= VIDEO_ADS_PER_DAY;
            return new GetTaskStatusResponse.Builder().ret(OK).enter_code_display(!me.invitationCodeEntered)
                    .enter_code_finished(me.invitationCodeEntered).watch_ads_finished(watched).build().toByteArray();
        }
    }

    private byte[] getGoldActivityInfo(long uid, byte[] req) throws Exception {
        parse(req, GetGoldActivityInfoRequest.class);
        synchronized (state) {
            return new GetGoldActivityInfoResponse.Builder().ret(OK)
                    .activity(new ArrayList<GoldActivityPB>(state.goldActivities)).build().toByteArray();
        }
    }

    /**
     * A video ad the caller watched (ads_uuid) adds VIDEO_AD_POWER, up to VIDEO_ADS_PER_DAY ads a
     * day; a view counted before, or one over the day's number, adds nothing.
     */
    private byte[] watchVideoAds(long uid, byte[] req) throws Exception {
        WatchVideoAdsRequest r = parse(req, WatchVideoAdsRequest.class);
        StandinState.User me = caller(uid);
        if (val(r.ads_uuid).isEmpty()) {
            return new WatchVideoAdsResponse.Builder().ret(code(ECocoErrorcode.ECocoErrorcode_INVALID_PARAM)).build().toByteArray();
        }
        synchronized (state) {
            int day = today();
            if (me.videoAdsDay != day) {
                me.videoAdsDay = day;
                me.videoAdsWatched.clear();
            }
            if (me.videoAdsWatched.contains(r.ads_uuid) || me.videoAdsWatched.size() >= VIDEO_ADS_PER_DAY) {
                return new WatchVideoAdsResponse.Builder().ret(OK).current_power(me.power).build().toByteArray();
            }
            me.videoAdsWatched.add(r.ads_uuid);
            me.power += VIDEO_AD_POWER;
            return new WatchVideoAdsResponse.Builder().ret(OK).current_power(me.power).incr_power(VIDEO_AD_POWER).build().toByteArray();
        }
    }
}
