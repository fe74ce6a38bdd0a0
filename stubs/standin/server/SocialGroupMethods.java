/*
 * Stand-in for the app's server (a server that can't be had): social groups (grpproxy.* of the
 * groups nearby): applying to create one and editing it (both wait for the server's audit, which
 * only a test's call decides: auditSocialGroup), the creator's limit, recommendations by the
 * user's interests, lists by tag, search, joining (straight in, or through an admin's approval),
 * the approval switch and dissolving. The users concerned hear each step as a SocialGroupEvntNtf
 * (session SocialGroupMsg); members joining hear MemberEnter as in a chat group.
 */
package standin.server;

import com.selvevik.errorcode.proto.ECocoErrorcode;
import com.selvevik.javaserver.groupchat.proto.ApplyCreateSocialGroupRequest;
import com.selvevik.javaserver.groupchat.proto.ApplyCreateSocialGroupResponse;
import com.selvevik.javaserver.groupchat.proto.ApplyJoinGroupMsgPB;
import com.selvevik.javaserver.groupchat.proto.ApplyJoinGroupRequest;
import com.selvevik.javaserver.groupchat.proto.ApplyJoinGroupResponse;
import com.selvevik.javaserver.groupchat.proto.AuditCreateGroupApplyMsgPB;
import com.selvevik.javaserver.groupchat.proto.AuditEditGroupApplyMsgPB;
import com.selvevik.javaserver.groupchat.proto.AuditJoinGroupApplyMsgPB;
import com.selvevik.javaserver.groupchat.proto.AuditJoinGroupApplyRequest;
import com.selvevik.javaserver.groupchat.proto.AuditJoinGroupApplyResponse;
import com.selvevik.javaserver.groupchat.proto.DissolveSocialGroupMsgPB;
import com.selvevik.javaserver.groupchat.proto.DissolveSocialGroupRequest;
import com.selvevik.javaserver.groupchat.proto.DissolveSocialGroupResponse;
import com.selvevik.javaserver.groupchat.proto.ESocialGroupEvntNtfType;
import com.selvevik.javaserver.groupchat.proto.EditSocialGroupInfoRequest;
import com.selvevik.javaserver.groupchat.proto.EditSocialGroupInfoResponse;
import com.selvevik.javaserver.groupchat.proto.GetAvailableCreateMoreSocialGroupRequest;
import com.selvevik.javaserver.groupchat.proto.GetAvailableCreateMoreSocialGroupResponse;
import com.selvevik.javaserver.groupchat.proto.GetRecommendedSocialGroupsRequest;
import com.selvevik.javaserver.groupchat.proto.GetRecommendedSocialGroupsResponse;
import com.selvevik.javaserver.groupchat.proto.GetSocialGroupsByTagRequest;
import com.selvevik.javaserver.groupchat.proto.GetSocialGroupsByTagResponse;
import com.selvevik.javaserver.groupchat.proto.GroupFullInfoPB;
import com.selvevik.javaserver.groupchat.proto.GroupInfoPB;
import com.selvevik.javaserver.groupchat.proto.SearchGroupRequest;
import com.selvevik.javaserver.groupchat.proto.SearchGroupResponse;
import com.selvevik.javaserver.groupchat.proto.SetInterestRequest;
import com.selvevik.javaserver.groupchat.proto.SetInterestResponse;
import com.selvevik.javaserver.groupchat.proto.SocialGroupEvntNtf;
import com.selvevik.javaserver.groupchat.proto.SocialGroupTag;
import com.selvevik.javaserver.groupchat.proto.UpdateSocialGroupJoinApprovalRequest;
import com.selvevik.javaserver.groupchat.proto.UpdateSocialGroupJoinApprovalResponse;
import com.selvevik.javaserver.immsgntf.proto.ESessionType;
import com.squareup.wire.Message;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import okio.ByteString;

final class SocialGroupMethods extends Methods {

    /** Social groups a user may have applied for or run at once (rejected ones do not count). */
    static final int MAX_SOCIAL_GROUPS = 1;
    /** Groups per page of the lists and the search. */
    static final int PAGE = 20;

    private static final int INVALID_GROUP = ECocoErrorcode.ECocoErrorcode_GROUPCHAT_INVLID_GROUPID.getValue();
    private static final int NO_PERMISSION = ECocoErrorcode.ECocoErrorcode_GROUPCHAT_WITHOUT_PERMISSION.getValue();

    private final GroupMethods groups;

    private SocialGroupMethods(StandinServer server, GroupMethods groups) {
        super(server);
        this.groups = groups;
    }

    static SocialGroupMethods register(StandinServer server, GroupMethods groups) {
        SocialGroupMethods m = new SocialGroupMethods(server, groups);
        server.addRpcMethod("grpproxy.getAvailableCreateMoreSocialGroup", m::getAvailableCreateMoreSocialGroup);
        server.addRpcMethod("grpproxy.applyCreateSocialGroup", m::applyCreateSocialGroup);
        server.addRpcMethod("grpproxy.editSocialGroupInfo", m::editSocialGroupInfo);
        server.addRpcMethod("grpproxy.updateSocialGroupJoinApproval", m::updateSocialGroupJoinApproval);
        server.addRpcMethod("grpproxy.dissolveSocialGroup", m::dissolveSocialGroup);
        server.addRpcMethod("grpproxy.getRecommendedSocialGroups", m::getRecommendedSocialGroups);
        server.addRpcMethod("grpproxy.getSocialGroupsByTag", m::getSocialGroupsByTag);
        server.addRpcMethod("grpproxy.searchGroup", m::searchGroup);
        server.addRpcMethod("grpproxy.setInterest", m::setInterest);
        server.addRpcMethod("grpproxy.applyJoinGroup", m::applyJoinGroup);
        server.addRpcMethod("grpproxy.auditJoinGroupApply", m::auditJoinGroupApply);
        return m;
    }

    /** Sends the event to each user as SocialGroupEvntNtf with the group as that user sees it. */
    private void tell(StandinState.Group g, long operator, ESocialGroupEvntNtfType type, Message data, Collection<Long> to) {
        for (long u : new ArrayList<Long>(to)) {
            SocialGroupEvntNtf ntf = new SocialGroupEvntNtf.Builder()
                    .group(groups.fullInfo(g, u).group)
                    .type(type)
                    .data(ByteString.of(data.toByteArray()))
                    .build();
            notify(u, ESessionType.ESessionType_SocialGroupMsg, operator, g.gid, ntf);
        }
    }

    /** The caller's social groups that count against the limit. */
    private int ownSocialGroups(long uid) {
        int n = 0;
        for (StandinState.Group g : state.groups.values()) {
            if (g.category == 1 && g.creator == uid && g.auditStatus != 2) {
                n++;
            }
        }
        return n;
    }

    /** A social group the audit let in, or null. */
    private StandinState.Group listed(Long gid) {
        StandinState.Group g = gid == null ? null : state.groups.get(gid);
        return g != null && g.category == 1 && g.auditStatus == 1 ? g : null;
    }

    private byte[] getAvailableCreateMoreSocialGroup(long uid, byte[] req) throws Exception {
        parse(req, GetAvailableCreateMoreSocialGroupRequest.class);
        caller(uid);
        synchronized (state) {
            int left = Math.max(0, MAX_SOCIAL_GROUPS - ownSocialGroups(uid));
            return new GetAvailableCreateMoreSocialGroupResponse.Builder().ret(OK).number(left).max(MAX_SOCIAL_GROUPS).build().toByteArray();
        }
    }

    /**
     * Applies to create a social group, or applies again with a group of the caller's that the
     * audit rejected or has not decided yet (gid). The group waits for the server's audit.
     */
    private byte[] applyCreateSocialGroup(long uid, byte[] req) throws Exception {
        ApplyCreateSocialGroupRequest r = parse(req, ApplyCreateSocialGroupRequest.class);
        caller(uid);
        String name = val(r.name).trim();
        if (name.isEmpty()) {
            return new ApplyCreateSocialGroupResponse.Builder()
                    .ret(code(ECocoErrorcode.ECocoErrorcode_GROUPCHAT_INVALID_GROUP_NAME)).max(MAX_SOCIAL_GROUPS).build().toByteArray();
        }
        StandinState.Group g;
        synchronized (state) {
            if (r.gid != null && r.gid > 0) {
                g = state.groups.get(r.gid);
                if (g == null || g.category != 1 || g.creator != uid || g.auditStatus == 1) {
                    return new ApplyCreateSocialGroupResponse.Builder().ret(NO_PERMISSION).max(MAX_SOCIAL_GROUPS).build().toByteArray();
                }
                if (g.auditStatus == 2 && ownSocialGroups(uid) >= MAX_SOCIAL_GROUPS) {
                    return new ApplyCreateSocialGroupResponse.Builder()
                            .ret(code(ECocoErrorcode.ECocoErrorcode_ACCOUNT_APP_APPLY_TOOMANY_SOCIALGROUP)).max(MAX_SOCIAL_GROUPS).build().toByteArray();
                }
            } else {
                if (ownSocialGroups(uid) >= MAX_SOCIAL_GROUPS) {
                    return new ApplyCreateSocialGroupResponse.Builder()
                            .ret(code(ECocoErrorcode.ECocoErrorcode_ACCOUNT_APP_APPLY_TOOMANY_SOCIALGROUP)).max(MAX_SOCIAL_GROUPS).build().toByteArray();
                }
                g = new StandinState.Group();
                g.gid = state.nextId();
                g.category = 1;
                g.creator = uid;
                g.members.add(uid);
                g.managers.add(uid);
                state.groups.put(g.gid, g);
            }
            g.name = name;
            g.avatar = val(r.avatar);
            g.tag = r.tag == null ? 0 : r.tag.getValue();
            g.languagecode = val(r.languagecode);
            g.description = val(r.description);
            g.auditStatus = 0;
            g.rejectReason = null;
            groups.touch(g);
        }
        server.log("social group " + g.gid + " \"" + g.name + "\" applied for by " + uid + ": waiting for the audit");
        return new ApplyCreateSocialGroupResponse.Builder().ret(OK).gid(g.gid).max(MAX_SOCIAL_GROUPS).build().toByteArray();
    }

    /** The creator of a listed social group asks to change its info; it waits for the audit. */
    private byte[] editSocialGroupInfo(long uid, byte[] req) throws Exception {
        EditSocialGroupInfoRequest r = parse(req, EditSocialGroupInfoRequest.class);
        synchronized (state) {
            StandinState.Group g = listed(r.gid);
            if (g == null || g.creator != uid) {
                return new EditSocialGroupInfoResponse.Builder().ret(NO_PERMISSION).build().toByteArray();
            }
            if (val(r.name).trim().isEmpty()) {
                return new EditSocialGroupInfoResponse.Builder()
                        .ret(code(ECocoErrorcode.ECocoErrorcode_GROUPCHAT_INVALID_GROUP_NAME)).build().toByteArray();
            }
            StandinState.SocialGroupEdit e = new StandinState.SocialGroupEdit();
            e.name = val(r.name).trim();
            e.avatar = val(r.avatar);
            e.tag = r.tag == null ? g.tag : r.tag.getValue();
            e.languagecode = val(r.languagecode);
            e.description = val(r.description);
            g.pendingEdit = e;
        }
        server.log("social group " + r.gid + ": edit by " + uid + " waiting for the audit");
        return new EditSocialGroupInfoResponse.Builder().ret(OK).build().toByteArray();
    }

    /**
     * The server's audit of what a social group waits for: its creation, else an edit of its
     * info. The creator hears the decision. False when the group waits for nothing.
     */
    boolean audit(long gid, boolean reject, String reason) {
        StandinState.Group g;
        ESocialGroupEvntNtfType type;
        Message data;
        synchronized (state) {
            g = state.groups.get(gid);
            if (g == null || g.category != 1) {
                return false;
            }
            if (g.auditStatus == 0) {
                g.auditStatus = reject ? 2 : 1;
                g.rejectReason = reject ? reason : null;
                type = ESocialGroupEvntNtfType.ESocialGroupEvntNtfType_AuditCreateGroupApply;
                data = new AuditCreateGroupApplyMsgPB.Builder()
                        .applicant(groups.groupUser(g.creator, g.creator)).reject(reject).rejectReason(reason).build();
            } else if (g.pendingEdit != null) {
                StandinState.SocialGroupEdit e = g.pendingEdit;
                g.pendingEdit = null;
                if (!reject) {
                    g.name = e.name;
                    g.avatar = e.avatar;
                    g.tag = e.tag;
                    g.languagecode = e.languagecode;
                    g.description = e.description;
                }
                type = ESocialGroupEvntNtfType.ESocialGroupEvntNtfType_SocialGroupInfoChange;
                data = new AuditEditGroupApplyMsgPB.Builder()
                        .applicant(groups.groupUser(g.creator, g.creator)).reject(reject).rejectReason(reason).build();
            } else {
                return false;
            }
            groups.touch(g);
        }
        server.log("social group " + gid + ": " + (reject ? "rejected" : "approved") + " by the audit");
        tell(g, g.creator, type, data, Collections.singletonList(g.creator));
        return true;
    }

    private byte[] updateSocialGroupJoinApproval(long uid, byte[] req) throws Exception {
        UpdateSocialGroupJoinApprovalRequest r = parse(req, UpdateSocialGroupJoinApprovalRequest.class);
        synchronized (state) {
            StandinState.Group g = groups.memberGroup(r.gid, uid);
            if (g == null || g.category != 1 || !GroupMethods.isManager(g, uid)) {
                return new UpdateSocialGroupJoinApprovalResponse.Builder().ret(NO_PERMISSION).build().toByteArray();
            }
            g.joinApproval = val(r.joinApproval);
            groups.touch(g);
        }
        return new UpdateSocialGroupJoinApprovalResponse.Builder().ret(OK).build().toByteArray();
    }

    /** The creator ends the social group; the other members hear it is dissolved. */
    private byte[] dissolveSocialGroup(long uid, byte[] req) throws Exception {
        DissolveSocialGroupRequest r = parse(req, DissolveSocialGroupRequest.class);
        StandinState.Group g;
        List<Long> told;
        synchronized (state) {
            g = state.groups.get(val(r.gid));
            if (g == null || g.category != 1 || g.creator != uid) {
                return new DissolveSocialGroupResponse.Builder().ret(NO_PERMISSION).build().toByteArray();
            }
            told = new ArrayList<Long>(g.members);
            told.remove(uid);
        }
        tell(g, uid, ESocialGroupEvntNtfType.ESocialGroupEvntNtfType_DissolveSocialGroup,
                new DissolveSocialGroupMsgPB.Builder().applicant(groups.groupUser(uid, uid)).build(), told);
        synchronized (state) {
            state.groups.remove(g.gid);
        }
        server.log("social group " + g.gid + " dissolved by " + uid);
        return new DissolveSocialGroupResponse.Builder().ret(OK).build().toByteArray();
    }

    /**
     * Listed social groups with the tag or the key, most members first; with neither (the
     * recommendations) the caller's own groups are left out.
     */
    private List<StandinState.Group> find(long uid, Integer tag, String key) {
        List<StandinState.Group> l = new ArrayList<StandinState.Group>();
        String k = key == null ? null : key.trim().toLowerCase(Locale.ROOT);
        for (StandinState.Group g : state.groups.values()) {
            if (listed(g.gid) == null || (tag != null && g.tag != tag)) {
                continue;
            }
            if (k != null && !(g.name.toLowerCase(Locale.ROOT).contains(k)
                    || g.description.toLowerCase(Locale.ROOT).contains(k) || String.valueOf(g.gid).equals(k))) {
                continue;
            }
            if (tag == null && k == null && g.members.contains(uid)) {
                continue;
            }
            l.add(g);
        }
        Collections.sort(l, new Comparator<StandinState.Group>() {
            @Override
            public int compare(StandinState.Group a, StandinState.Group b) {
                return b.members.size() != a.members.size() ? b.members.size() - a.members.size() : Long.compare(a.gid, b.gid);
            }
        });
        return l;
    }

    private List<GroupInfoPB> page(List<StandinState.Group> l, int page, long viewer) {
        List<GroupInfoPB> out = new ArrayList<GroupInfoPB>();
        for (int i = page * PAGE; i >= 0 && i < l.size() && i < (page + 1) * PAGE; i++) {
            out.add(groups.fullInfo(l.get(i), viewer).group);
        }
        return out;
    }

    /** Groups with the tags the caller likes (setInterest) first, then the others. */
    private byte[] getRecommendedSocialGroups(long uid, byte[] req) throws Exception {
        GetRecommendedSocialGroupsRequest r = parse(req, GetRecommendedSocialGroupsRequest.class);
        final StandinState.User me = caller(uid);
        int page = val(r.offset);
        synchronized (state) {
            List<StandinState.Group> l = find(uid, null, null);
            List<StandinState.Group> liked = new ArrayList<StandinState.Group>();
            for (StandinState.Group g : l) {
                if (me.interestTags.contains(g.tag)) {
                    liked.add(g);
                }
            }
            l.removeAll(liked);
            liked.addAll(l);
            return new GetRecommendedSocialGroupsResponse.Builder().ret(OK)
                    .groups(page(liked, page, uid)).lastpage((page + 1) * PAGE >= liked.size()).build().toByteArray();
        }
    }

    private byte[] getSocialGroupsByTag(long uid, byte[] req) throws Exception {
        GetSocialGroupsByTagRequest r = parse(req, GetSocialGroupsByTagRequest.class);
        int page = val(r.offset);
        synchronized (state) {
            List<StandinState.Group> l = find(uid, r.tag == null ? SocialGroupTag.MakeFriends.getValue() : r.tag.getValue(), null);
            return new GetSocialGroupsByTagResponse.Builder().ret(OK)
                    .groups(page(l, page, uid)).lastpage((page + 1) * PAGE >= l.size()).build().toByteArray();
        }
    }

    /** Groups whose name or description holds the key (or whose id it is); extra_info is where the page starts. */
    private byte[] searchGroup(long uid, byte[] req) throws Exception {
        SearchGroupRequest r = parse(req, SearchGroupRequest.class);
        if (val(r.searchKey).trim().isEmpty()) {
            return new SearchGroupResponse.Builder().ret(code(ECocoErrorcode.ECocoErrorcode_INVALID_PARAM)).build().toByteArray();
        }
        int from = (int) Math.max(0, val(r.extra_info));
        synchronized (state) {
            List<StandinState.Group> l = find(uid, null, r.searchKey);
            List<GroupFullInfoPB> out = new ArrayList<GroupFullInfoPB>();
            for (int i = from; i < l.size() && i < from + PAGE; i++) {
                out.add(groups.fullInfo(l.get(i), uid));
            }
            boolean more = from + PAGE < l.size();
            return new SearchGroupResponse.Builder().ret(OK).groupFullInfo(out).has_more(more)
                    .next_extra_info(more ? (long) (from + PAGE) : null).build().toByteArray();
        }
    }

    private byte[] setInterest(long uid, byte[] req) throws Exception {
        SetInterestRequest r = parse(req, SetInterestRequest.class);
        StandinState.User me = caller(uid);
        synchronized (state) {
            me.interestGender = val(r.gender);
            me.interestAgeStart = val(r.age_start);
            me.interestAgeEnd = val(r.age_end);
            me.interestTags.clear();
            for (SocialGroupTag t : list(r.tags)) {
                me.interestTags.add(t.getValue());
            }
        }
        return new SetInterestResponse.Builder().ret(OK).build().toByteArray();
    }

    /**
     * Joins a listed social group: at once when it takes anybody, else the admins hear the
     * application and the caller gets SOCIAL_SHARE_LINK_AUDIT until one of them decides.
     */
    private byte[] applyJoinGroup(long uid, byte[] req) throws Exception {
        ApplyJoinGroupRequest r = parse(req, ApplyJoinGroupRequest.class);
        caller(uid);
        StandinState.Group g;
        List<Long> managers;
        synchronized (state) {
            g = listed(r.gid);
            if (g == null) {
                return new ApplyJoinGroupResponse.Builder().ret(INVALID_GROUP).build().toByteArray();
            }
            if (g.members.contains(uid)) {
                return new ApplyJoinGroupResponse.Builder()
                        .ret(code(ECocoErrorcode.ECocoErrorcode_GROUPCHAT_USER_ALREADY_IN_GROUP)).groupFullInfo(groups.fullInfo(g, uid)).build().toByteArray();
            }
            if (g.banned.contains(uid)) {
                return new ApplyJoinGroupResponse.Builder()
                        .ret(code(ECocoErrorcode.ECocoErrorcode_GROUPCHAT_SOCIAL_IN_BAN_LIST)).build().toByteArray();
            }
            if (g.members.size() >= GroupMethods.MAX_MEMBERS) {
                return new ApplyJoinGroupResponse.Builder()
                        .ret(code(ECocoErrorcode.ECocoErrorcode_GROUPCHAT_USER_LIMIT_EXCEEDED)).build().toByteArray();
            }
            managers = new ArrayList<Long>(g.managers);
            if (g.joinApproval) {
                g.joinApplicants.add(uid);
            }
        }
        if (g.joinApproval) {
            tell(g, uid, ESocialGroupEvntNtfType.ESocialGroupEvntNtfType_ApplyJoinGroup,
                    new ApplyJoinGroupMsgPB.Builder().applicant(groups.groupUser(uid, uid)).build(), managers);
            return new ApplyJoinGroupResponse.Builder()
                    .ret(code(ECocoErrorcode.ECocoErrorcode_GROUPCHAT_SOCIAL_SHARE_LINK_AUDIT)).build().toByteArray();
        }
        if (!groups.addMembers(g, uid, Collections.singletonList(uid), new ArrayList<Long>(), new ArrayList<Long>())) {
            return new ApplyJoinGroupResponse.Builder()
                    .ret(code(ECocoErrorcode.ECocoErrorcode_GROUPCHAT_USER_LIMIT_EXCEEDED)).build().toByteArray();
        }
        return new ApplyJoinGroupResponse.Builder().ret(OK).groupFullInfo(groups.fullInfo(g, uid)).build().toByteArray();
    }

    /**
     * An admin lets an applicant in or turns it away; the applicant and the other admins hear the
     * decision, the members hear MemberEnter of an applicant let in.
     */
    private byte[] auditJoinGroupApply(long uid, byte[] req) throws Exception {
        AuditJoinGroupApplyRequest r = parse(req, AuditJoinGroupApplyRequest.class);
        long applicant = val(r.applyer);
        boolean reject = val(r.reject);
        StandinState.Group g;
        List<Long> told;
        synchronized (state) {
            g = groups.memberGroup(r.gid, uid);
            if (g == null || g.category != 1 || !GroupMethods.isManager(g, uid)) {
                return new AuditJoinGroupApplyResponse.Builder().ret(NO_PERMISSION).build().toByteArray();
            }
            if (!g.joinApplicants.remove(applicant)) {
                return new AuditJoinGroupApplyResponse.Builder().ret(code(ECocoErrorcode.ECocoErrorcode_INVALID_PARAM)).build().toByteArray();
            }
            told = new ArrayList<Long>(g.managers);
            told.remove(uid);
            told.add(applicant);
        }
        if (!reject && !groups.addMembers(g, applicant, Collections.singletonList(applicant), new ArrayList<Long>(), new ArrayList<Long>())) {
            synchronized (state) {
                g.joinApplicants.add(applicant);
            }
            return new AuditJoinGroupApplyResponse.Builder()
                    .ret(code(ECocoErrorcode.ECocoErrorcode_GROUPCHAT_USER_LIMIT_EXCEEDED)).build().toByteArray();
        }
        tell(g, uid, ESocialGroupEvntNtfType.ESocialGroupEvntNtfType_AuditJoinGroupApply, new AuditJoinGroupApplyMsgPB.Builder()
                .applicant(groups.groupUser(applicant, uid)).reject(reject).rejectReason(r.reject_reason).build(), told);
        return new AuditJoinGroupApplyResponse.Builder().ret(OK).build().toByteArray();
    }
}
