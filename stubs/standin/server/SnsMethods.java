/*
 * Stand-in for the app's server (a server that can't be had): the moments methods (snsapp.*):
 * posting and deleting moments with their audience, likes and comments, the timeline of the
 * caller's contacts, one user's moments, covers, and the SnsTopicEvtNtf events that tell the
 * audience of new moments and the people concerned of likes and comments until they ack them.
 */
package standin.server;

import com.selvevik.errorcode.proto.ECocoErrorcode;
import com.selvevik.javaserver.snsapp.proto.AckSnsEvtRequest;
import com.selvevik.javaserver.snsapp.proto.AckSnsEvtResponse;
import com.selvevik.javaserver.snsapp.proto.DelTopicCommentRequest;
import com.selvevik.javaserver.snsapp.proto.DelTopicCommentResponse;
import com.selvevik.javaserver.snsapp.proto.DelTopicRequest;
import com.selvevik.javaserver.snsapp.proto.DelTopicResponse;
import com.selvevik.javaserver.snsapp.proto.EActionType;
import com.selvevik.javaserver.snsapp.proto.GetCoverRequest;
import com.selvevik.javaserver.snsapp.proto.GetCoverResponse;
import com.selvevik.javaserver.snsapp.proto.GetNextPageSnsDataRequest;
import com.selvevik.javaserver.snsapp.proto.GetNextPageSnsDataResponse;
import com.selvevik.javaserver.snsapp.proto.GetTopicDetailRequest;
import com.selvevik.javaserver.snsapp.proto.GetTopicDetailResponse;
import com.selvevik.javaserver.snsapp.proto.GetUserRecentSnsRequest;
import com.selvevik.javaserver.snsapp.proto.GetUserRecentSnsResponse;
import com.selvevik.javaserver.snsapp.proto.GetUserSnsProfileImgRequest;
import com.selvevik.javaserver.snsapp.proto.GetUserSnsProfileImgResponse;
import com.selvevik.javaserver.snsapp.proto.GetUserSnsProfileRequest;
import com.selvevik.javaserver.snsapp.proto.GetUserSnsProfileResponse;
import com.selvevik.javaserver.snsapp.proto.LikeTopicRequest;
import com.selvevik.javaserver.snsapp.proto.LikeTopicResponse;
import com.selvevik.javaserver.snsapp.proto.ModifyCoverRequest;
import com.selvevik.javaserver.snsapp.proto.ModifyCoverResponse;
import com.selvevik.javaserver.snsapp.proto.PostTopicCommentRequest;
import com.selvevik.javaserver.snsapp.proto.PostTopicCommentResponse;
import com.selvevik.javaserver.snsapp.proto.PostTopicRequest;
import com.selvevik.javaserver.snsapp.proto.PostTopicResponse;
import com.selvevik.javaserver.snsapp.proto.RefreshSnsDataRequest;
import com.selvevik.javaserver.snsapp.proto.RefreshSnsDataResponse;
import com.selvevik.javaserver.snsapp.proto.SnsCommentEvtPB;
import com.selvevik.javaserver.snsapp.proto.SnsImageItemPB;
import com.selvevik.javaserver.snsapp.proto.SnsImageTopicPB;
import com.selvevik.javaserver.snsapp.proto.SnsTopicCommentPB;
import com.selvevik.javaserver.snsapp.proto.SnsTopicEvntNtf;
import com.selvevik.javaserver.snsapp.proto.SnsTopicEvtPB;
import com.selvevik.javaserver.snsapp.proto.SnsTopicIdDataPB;
import com.selvevik.javaserver.snsapp.proto.SnsTopicPB;
import com.selvevik.javaserver.snsapp.proto.SyncSnsDataRequest;
import com.selvevik.javaserver.snsapp.proto.SyncSnsDataResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import okio.ByteString;

final class SnsMethods extends Methods {

    /** Moments per page of the timeline and of a user's moments. */
    static final int PAGE = 20;
    /** Moments a user who is not a contact may see of someone. */
    static final int STRANGER_LIMIT = 10;
    /** SnsTopicModel's audiences. */
    static final int SHARE_TO_ALL = 0;
    static final int SHARE_TO_PRIVATE = 1;
    static final int SHARE_TO_LIST = 2;
    static final int SHARE_TO_EXCEPTLIST = 3;
    /** The datatype of a moment of pictures (SnsImageTopicPB). */
    static final int DATATYPE_IMAGES = 23;
    static final int COMMENT_LIKE = 0;
    static final int COMMENT_TEXT = 1;

    private static final int NO_TOPIC = ECocoErrorcode.ECocoErrorcode_SNS_TOPIC_NOT_EXISTS.getValue();
    private static final int NO_COMMENT = ECocoErrorcode.ECocoErrorcode_SNS_COMMENT_NOT_EXISTS.getValue();

    private SnsMethods(StandinServer server) {
        super(server);
    }

    static void register(StandinServer server) {
        SnsMethods m = new SnsMethods(server);
        server.addRpcMethod("snsapp.postTopic", m::postTopic);
        server.addRpcMethod("snsapp.delTopic", m::delTopic);
        server.addRpcMethod("snsapp.likeTopic", m::likeTopic);
        server.addRpcMethod("snsapp.postTopicComment", m::postTopicComment);
        server.addRpcMethod("snsapp.delTopicComment", m::delTopicComment);
        server.addRpcMethod("snsapp.refreshSnsData", m::refreshSnsData);
        server.addRpcMethod("snsapp.getUserNextPageSnsData", m::getUserNextPageSnsData);
        server.addRpcMethod("snsapp.getUserRecentSnsData", m::getUserRecentSnsData);
        server.addRpcMethod("snsapp.getTopicDetail", m::getTopicDetail);
        server.addRpcMethod("snsapp.getUserSnsProfile", m::getUserSnsProfile);
        server.addRpcMethod("snsapp.getUserSnsProfileImg", m::getUserSnsProfileImg);
        server.addRpcMethod("snsapp.getUserCover", m::getUserCover);
        server.addRpcMethod("snsapp.modifyUserCover", m::modifyUserCover);
        server.addRpcMethod("snsapp.syncSnsData", m::syncSnsData);
        server.addRpcMethod("snsapp.ackSnsEvt", m::ackSnsEvt);
    }

    /**
     * Whether viewer sees the moment in its timeline: its sender always; others when they are in
     * the sender's contacts, are not blocked, and the audience lets them.
     */
    private boolean visible(StandinState.Topic t, long viewer) {
        if (t.deleted) {
            return false;
        }
        if (t.sender == viewer) {
            return true;
        }
        StandinState.User s = state.userByUid(t.sender);
        if (s == null || s.blocked.contains(viewer) || !state.isContact(t.sender, viewer)) {
            return false;
        }
        return audienceAllows(t, viewer);
    }

    private static boolean audienceAllows(StandinState.Topic t, long viewer) {
        switch (t.shareto) {
            case SHARE_TO_PRIVATE:
                return false;
            case SHARE_TO_LIST:
                return t.touids.contains(viewer);
            case SHARE_TO_EXCEPTLIST:
                return !t.touids.contains(viewer);
            default:
                return true;
        }
    }

    /** Likes and comments viewer sees: its own, the moment sender's and those of its contacts. */
    private List<SnsTopicCommentPB> comments(StandinState.Topic t, long viewer) {
        List<SnsTopicCommentPB> l = new ArrayList<SnsTopicCommentPB>();
        for (StandinState.Comment c : t.comments) {
            if (!c.deleted && (c.sender == viewer || c.sender == t.sender || state.isContact(viewer, c.sender))) {
                l.add(commentPB(c));
            }
        }
        return l;
    }

    private static SnsTopicCommentPB commentPB(StandinState.Comment c) {
        return new SnsTopicCommentPB.Builder()
                .topicid(c.topicid)
                .commentid(c.commentid)
                .senderuid(c.sender)
                .commenttype(c.commenttype)
                .datatype(c.datatype)
                .content(c.content)
                .replytouid(c.replytouid)
                .build();
    }

    /** The moment as viewer gets it; only its sender sees the audience list. */
    private SnsTopicPB topicPB(StandinState.Topic t, long viewer) {
        SnsTopicPB.Builder b = new SnsTopicPB.Builder()
                .topicid(t.topicid)
                .senderuid(t.sender)
                .actiontype(EActionType.EActionType_Add.getValue())
                .datatype(t.datatype)
                .content(t.content)
                .shareto(t.shareto)
                .clientid(t.clientuuid);
        if (viewer == t.sender) {
            b.touids(new ArrayList<Long>(t.touids));
        }
        StandinState.User s = state.userByUid(t.sender);
        if (s != null && state.allows(s.uid, s.profilePhotoPrivacy, viewer)) {
            b.senderAvatar(s.avatar);
        }
        return b.build();
    }

    /** The newest-first moments that pass the filter and are older than beforeId (0: newest). */
    private List<StandinState.Topic> newestFirst(long viewer, Long onlySender, long beforeId) {
        List<StandinState.Topic> l = new ArrayList<StandinState.Topic>();
        for (StandinState.Topic t : state.topics.values()) {
            if ((beforeId <= 0 || t.topicid < beforeId) && (onlySender == null || t.sender == onlySender) && visible(t, viewer)) {
                l.add(t);
            }
        }
        Collections.reverse(l);
        return l;
    }

    /**
     * A new id of a moment or comment in the form the app reads its time from (SnsId): the server
     * time in bits 22-62, a sequence in bits 12-21.
     */
    private long snsId() {
        return (state.nextSrvTime() << 22) | ((state.nextId() & 0x3FF) << 12);
    }

    /** Stores a moment event for a user and pushes it when the user is online. */
    private void sendEvent(long touid, SnsTopicEvtPB topic, SnsCommentEvtPB comment, boolean removed) {
        StandinState.SnsEvent e = new StandinState.SnsEvent();
        e.touid = touid;
        e.topic = topic;
        e.comment = comment;
        e.removed = removed;
        e.evtid = topic != null ? topic.evtid : comment.evtid;
        synchronized (state) {
            state.snsEvents.add(e);
        }
        server.push(touid, "SnsTopicEvtNtf", eventNtf(e).toByteArray());
    }

    private static SnsTopicEvntNtf eventNtf(StandinState.SnsEvent e) {
        SnsTopicEvntNtf.Builder n = new SnsTopicEvntNtf.Builder();
        if (e.comment != null) {
            n.commentmsg(Collections.singletonList(e.comment));
        } else if (e.removed) {
            n.removedtopics(Collections.singletonList(e.topic));
        } else {
            n.newtopic(e.topic);
        }
        return n.build();
    }

    /** The users who see the moment in their timeline, besides its sender. */
    private List<Long> audience(StandinState.Topic t) {
        List<Long> l = new ArrayList<Long>();
        for (StandinState.User u : state.users()) {
            if (u.uid != t.sender && visible(t, u.uid)) {
                l.add(u.uid);
            }
        }
        return l;
    }

    /** Posts a moment once per client uuid; its audience hears of it. */
    private byte[] postTopic(long uid, byte[] req) throws Exception {
        PostTopicRequest r = parse(req, PostTopicRequest.class);
        caller(uid);
        StandinState.Topic t;
        List<Long> audience;
        synchronized (state) {
            for (StandinState.Topic old : state.topics.values()) {
                if (old.sender == uid && r.clientuuid != null && old.clientuuid == r.clientuuid && !old.deleted) {
                    return new PostTopicResponse.Builder().ret(OK).topicid(old.topicid).build().toByteArray();
                }
            }
            t = new StandinState.Topic();
            t.topicid = snsId();
            t.sender = uid;
            t.clientuuid = val(r.clientuuid);
            t.datatype = val(r.datatype);
            t.content = r.content;
            t.shareto = val(r.shareto);
            t.touids.addAll(list(r.touids));
            t.created = state.nextSrvTime();
            state.topics.put(t.topicid, t);
            audience = audience(t);
        }
        for (long viewer : audience) {
            SnsTopicEvtPB evt = new SnsTopicEvtPB.Builder()
                    .evtid(state.nextId())
                    .actiontype(EActionType.EActionType_Add.getValue())
                    .topicid(t.topicid)
                    .topicdata(topicPB(t, viewer))
                    .build();
            sendEvent(viewer, evt, null, false);
        }
        server.log("moment " + t.topicid + " of uid " + uid + " for " + audience.size() + " users");
        return new PostTopicResponse.Builder().ret(OK).topicid(t.topicid).build().toByteArray();
    }

    /** The sender deletes its moment; its audience hears it was removed. */
    private byte[] delTopic(long uid, byte[] req) throws Exception {
        DelTopicRequest r = parse(req, DelTopicRequest.class);
        StandinState.Topic t;
        List<Long> audience;
        synchronized (state) {
            t = state.topics.get(val(r.topicid));
            if (t == null || t.deleted || t.sender != uid) {
                return new DelTopicResponse.Builder().ret(NO_TOPIC).build().toByteArray();
            }
            audience = audience(t);
            t.deleted = true;
        }
        for (long viewer : audience) {
            SnsTopicEvtPB evt = new SnsTopicEvtPB.Builder()
                    .evtid(state.nextId())
                    .actiontype(EActionType.EActionType_Remove.getValue())
                    .topicid(t.topicid)
                    .build();
            sendEvent(viewer, evt, null, true);
        }
        return new DelTopicResponse.Builder().ret(OK).build().toByteArray();
    }

    /** Tells the moment's sender and the one replied to (not the actor) of a like or comment. */
    private void commentEvent(StandinState.Topic t, StandinState.Comment c, EActionType action) {
        Set<Long> to = new LinkedHashSet<Long>();
        to.add(t.sender);
        if (c.replytouid != null) {
            to.add(c.replytouid);
        }
        to.remove(c.sender);
        for (long u : to) {
            SnsCommentEvtPB.Builder evt = new SnsCommentEvtPB.Builder()
                    .evtid(state.nextId())
                    .actiontype(action.getValue())
                    .commentid(c.commentid)
                    .selfRelated(true);
            if (action == EActionType.EActionType_Add) {
                evt.commentdata(commentPB(c));
            }
            sendEvent(u, null, evt.build(), false);
        }
    }

    private StandinState.Comment addComment(StandinState.Topic t, long uid, int type, Integer datatype,
                                            ByteString content, Long replyto) {
        StandinState.Comment c = new StandinState.Comment();
        c.commentid = snsId();
        c.topicid = t.topicid;
        c.sender = uid;
        c.commenttype = type;
        c.datatype = val(datatype);
        c.content = content;
        c.replytouid = replyto;
        t.comments.add(c);
        return c;
    }

    private byte[] likeTopic(long uid, byte[] req) throws Exception {
        LikeTopicRequest r = parse(req, LikeTopicRequest.class);
        StandinState.Topic t;
        StandinState.Comment c;
        synchronized (state) {
            t = state.topics.get(val(r.topicid));
            if (t == null || !visible(t, uid)) {
                return new LikeTopicResponse.Builder().ret(NO_TOPIC).build().toByteArray();
            }
            for (StandinState.Comment old : t.comments) {
                if (!old.deleted && old.sender == uid && old.commenttype == COMMENT_LIKE) {
                    return new LikeTopicResponse.Builder()
                            .ret(code(ECocoErrorcode.ECocoErrorcode_SNS_DUPLICATED_LIKE)).commentid(old.commentid).build().toByteArray();
                }
            }
            c = addComment(t, uid, COMMENT_LIKE, null, null, null);
            c.clientuuid = val(r.clientuuid);
        }
        commentEvent(t, c, EActionType.EActionType_Add);
        return new LikeTopicResponse.Builder().ret(OK).commentid(c.commentid).build().toByteArray();
    }

    private byte[] postTopicComment(long uid, byte[] req) throws Exception {
        PostTopicCommentRequest r = parse(req, PostTopicCommentRequest.class);
        StandinState.Topic t;
        StandinState.Comment c;
        synchronized (state) {
            t = state.topics.get(val(r.topicid));
            if (t == null || !visible(t, uid)) {
                return new PostTopicCommentResponse.Builder().ret(NO_TOPIC).build().toByteArray();
            }
            for (StandinState.Comment old : t.comments) {
                if (old.sender == uid && r.clientuuid != null && old.clientuuid == r.clientuuid && !old.deleted) {
                    // the same comment sent again
                    return new PostTopicCommentResponse.Builder().ret(OK).commentid(old.commentid).build().toByteArray();
                }
            }
            c = addComment(t, uid, COMMENT_TEXT, r.datatype, r.content, r.replytouid);
            c.clientuuid = val(r.clientuuid);
        }
        commentEvent(t, c, EActionType.EActionType_Add);
        return new PostTopicCommentResponse.Builder().ret(OK).commentid(c.commentid).build().toByteArray();
    }

    /** Deletes a like or comment: its sender, or the moment's sender, may. */
    private byte[] delTopicComment(long uid, byte[] req) throws Exception {
        DelTopicCommentRequest r = parse(req, DelTopicCommentRequest.class);
        StandinState.Topic t;
        StandinState.Comment c = null;
        synchronized (state) {
            t = state.topics.get(val(r.topicid));
            if (t == null || t.deleted) {
                return new DelTopicCommentResponse.Builder().ret(NO_TOPIC).build().toByteArray();
            }
            for (StandinState.Comment old : t.comments) {
                if (old.commentid == val(r.commentid) && !old.deleted) {
                    c = old;
                }
            }
            if (c == null || (c.sender != uid && t.sender != uid)) {
                return new DelTopicCommentResponse.Builder().ret(NO_COMMENT).build().toByteArray();
            }
            c.deleted = true;
        }
        commentEvent(t, c, EActionType.EActionType_Remove);
        return new DelTopicCommentResponse.Builder().ret(OK).build().toByteArray();
    }

    private List<SnsTopicCommentPB> commentsOf(List<StandinState.Topic> topics, long viewer) {
        List<SnsTopicCommentPB> l = new ArrayList<SnsTopicCommentPB>();
        for (StandinState.Topic t : topics) {
            l.addAll(comments(t, viewer));
        }
        return l;
    }

    private List<SnsTopicPB> topicPBs(List<StandinState.Topic> topics, long viewer) {
        List<SnsTopicPB> l = new ArrayList<SnsTopicPB>();
        for (StandinState.Topic t : topics) {
            l.add(topicPB(t, viewer));
        }
        return l;
    }

    /**
     * The first page of the caller's timeline with its likes and comments, and which of the
     * moments the app holds are gone. It is consistent when the server knows all of them.
     */
    private byte[] refreshSnsData(long uid, byte[] req) throws Exception {
        RefreshSnsDataRequest r = parse(req, RefreshSnsDataRequest.class);
        synchronized (state) {
            List<StandinState.Topic> all = newestFirst(uid, null, 0);
            List<StandinState.Topic> page = all.subList(0, Math.min(PAGE, all.size()));
            List<Long> deleted = new ArrayList<Long>();
            boolean consistent = true;
            for (SnsTopicIdDataPB known : list(r.iddata)) {
                StandinState.Topic t = state.topics.get(known.topicid);
                if (t == null) {
                    consistent = false;
                } else if (!visible(t, uid)) {
                    deleted.add(t.topicid);
                }
            }
            return new RefreshSnsDataResponse.Builder()
                    .ret(OK)
                    .topics(topicPBs(page, uid))
                    .deltopics(deleted)
                    .isconsistent(consistent)
                    .comments(commentsOf(page, uid))
                    .refreshPageSize(PAGE)
                    .build().toByteArray();
        }
    }

    /** The page of the timeline after the moment lastpagemaxtopicid. */
    private byte[] getUserNextPageSnsData(long uid, byte[] req) throws Exception {
        GetNextPageSnsDataRequest r = parse(req, GetNextPageSnsDataRequest.class);
        synchronized (state) {
            List<StandinState.Topic> all = newestFirst(uid, null, val(r.lastpagemaxtopicid));
            List<StandinState.Topic> page = all.subList(0, Math.min(PAGE, all.size()));
            return new GetNextPageSnsDataResponse.Builder()
                    .ret(OK)
                    .topics(topicPBs(page, uid))
                    .comments(commentsOf(page, uid))
                    .hasmore(all.size() > PAGE)
                    .build().toByteArray();
        }
    }

    /**
     * One user's moments the caller may see, a page older than lastpagextopicid; a user who is
     * not its contact sees at most STRANGER_LIMIT of those shared with all.
     */
    private List<StandinState.Topic> userTopics(long target, long viewer) {
        boolean stranger = target != viewer && !state.isContact(target, viewer);
        List<StandinState.Topic> l = new ArrayList<StandinState.Topic>();
        StandinState.User s = state.userByUid(target);
        if (s == null || s.blocked.contains(viewer)) {
            return l;
        }
        List<StandinState.Topic> mine = new ArrayList<StandinState.Topic>();
        for (StandinState.Topic t : state.topics.values()) {
            if (t.sender == target && !t.deleted) {
                mine.add(t);
            }
        }
        Collections.reverse(mine);
        for (StandinState.Topic t : mine) {
            if (stranger ? t.shareto == SHARE_TO_ALL && l.size() < STRANGER_LIMIT : visible(t, viewer)) {
                l.add(t);
            }
        }
        return l;
    }

    private byte[] getUserRecentSnsData(long uid, byte[] req) throws Exception {
        GetUserRecentSnsRequest r = parse(req, GetUserRecentSnsRequest.class);
        long target = val(r.targetuid);
        long before = val(r.lastpagextopicid);
        synchronized (state) {
            List<StandinState.Topic> all = new ArrayList<StandinState.Topic>();
            for (StandinState.Topic t : userTopics(target, uid)) {
                if (before <= 0 || t.topicid < before) {
                    all.add(t);
                }
            }
            List<StandinState.Topic> page = all.subList(0, Math.min(PAGE, all.size()));
            return new GetUserRecentSnsResponse.Builder()
                    .ret(OK)
                    .topics(topicPBs(page, uid))
                    .comments(commentsOf(page, uid))
                    .hasmore(all.size() > PAGE)
                    .isstranger(target != uid && !state.isContact(target, uid))
                    .strangerlimit(STRANGER_LIMIT)
                    .build().toByteArray();
        }
    }

    private byte[] getTopicDetail(long uid, byte[] req) throws Exception {
        GetTopicDetailRequest r = parse(req, GetTopicDetailRequest.class);
        synchronized (state) {
            StandinState.Topic t = state.topics.get(val(r.topicid));
            if (t == null || !(visible(t, uid) || userTopics(t.sender, uid).contains(t))) {
                return new GetTopicDetailResponse.Builder().ret(NO_TOPIC).build().toByteArray();
            }
            return new GetTopicDetailResponse.Builder().ret(OK).topic(topicPB(t, uid)).build().toByteArray();
        }
    }

    /** The preview pictures of the moments, newest first. */
    private List<String> imageUrls(List<StandinState.Topic> topics) {
        List<String> urls = new ArrayList<String>();
        for (StandinState.Topic t : topics) {
            if (t.datatype != DATATYPE_IMAGES || t.content == null) {
                continue;
            }
            try {
                SnsImageTopicPB images = parse(t.content.toByteArray(), SnsImageTopicPB.class);
                for (SnsImageItemPB i : list(images.images)) {
                    urls.add(i.imgprevurl != null ? i.imgprevurl : i.imgurl);
                }
            } catch (Exception e) {
                // a moment whose pictures cannot be read adds none
            }
        }
        return urls;
    }

    private byte[] getUserSnsProfile(long uid, byte[] req) throws Exception {
        GetUserSnsProfileRequest r = parse(req, GetUserSnsProfileRequest.class);
        StandinState.User target = state.userByUid(val(r.targetuid));
        if (target == null) {
            return new GetUserSnsProfileResponse.Builder().ret(code(ECocoErrorcode.ECocoErrorcode_USER_NOT_EXISTED)).build().toByteArray();
        }
        synchronized (state) {
            List<StandinState.Topic> all = userTopics(target.uid, uid);
            List<StandinState.Topic> page = all.subList(0, Math.min(PAGE, all.size()));
            return new GetUserSnsProfileResponse.Builder()
                    .ret(OK)
                    .topics(topicPBs(page, uid))
                    .comments(commentsOf(page, uid))
                    .isstranger(target.uid != uid && !state.isContact(target.uid, uid))
                    .strangerlimit(STRANGER_LIMIT)
                    .profile(account(target, uid))
                    .urls(imageUrls(all))
                    .hasPostTopic(!all.isEmpty())
                    .coverurl(target.snsCover)
                    .build().toByteArray();
        }
    }

    private byte[] getUserSnsProfileImg(long uid, byte[] req) throws Exception {
        GetUserSnsProfileImgRequest r = parse(req, GetUserSnsProfileImgRequest.class);
        synchronized (state) {
            List<StandinState.Topic> all = userTopics(val(r.targetuid), uid);
            return new GetUserSnsProfileImgResponse.Builder().ret(OK).urls(imageUrls(all)).hasPostTopic(!all.isEmpty()).build().toByteArray();
        }
    }

    private byte[] getUserCover(long uid, byte[] req) throws Exception {
        GetCoverRequest r = parse(req, GetCoverRequest.class);
        StandinState.User target = state.userByUid(val(r.targetuid));
        if (target == null) {
            return new GetCoverResponse.Builder().ret(code(ECocoErrorcode.ECocoErrorcode_USER_NOT_EXISTED)).build().toByteArray();
        }
        synchronized (state) {
            return new GetCoverResponse.Builder().ret(OK).coverurl(target.snsCover)
                    .posttopiccount(userTopics(target.uid, uid).size()).build().toByteArray();
        }
    }

    private byte[] modifyUserCover(long uid, byte[] req) throws Exception {
        ModifyCoverRequest r = parse(req, ModifyCoverRequest.class);
        StandinState.User me = caller(uid);
        synchronized (state) {
            me.snsCover = val(r.coverurl);
        }
        return new ModifyCoverResponse.Builder().ret(OK).build().toByteArray();
    }

    /** Answers ret 0, then pushes the caller's moment events that it has not acked. */
    private byte[] syncSnsData(long uid, byte[] req) throws Exception {
        parse(req, SyncSnsDataRequest.class);
        List<StandinState.SnsEvent> pending = new ArrayList<StandinState.SnsEvent>();
        synchronized (state) {
            for (StandinState.SnsEvent e : state.snsEvents) {
                if (e.touid == uid) {
                    pending.add(e);
                }
            }
        }
        for (StandinState.SnsEvent e : pending) {
            server.push(uid, "SnsTopicEvtNtf", eventNtf(e).toByteArray());
        }
        return new SyncSnsDataResponse.Builder().ret(OK).build().toByteArray();
    }

    private byte[] ackSnsEvt(long uid, byte[] req) throws Exception {
        AckSnsEvtRequest r = parse(req, AckSnsEvtRequest.class);
        Set<Long> acked = new LinkedHashSet<Long>(list(r.evtids));
        synchronized (state) {
            for (int i = state.snsEvents.size() - 1; i >= 0; i--) {
                StandinState.SnsEvent e = state.snsEvents.get(i);
                if (e.touid == uid && acked.contains(e.evtid)) {
                    state.snsEvents.remove(i);
                }
            }
        }
        return new AckSnsEvtResponse.Builder().ret(OK).build().toByteArray();
    }
}
