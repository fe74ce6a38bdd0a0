/*
 * Group operations. Request methods forward to GroupRpcRequestService, some through its singleton
 * and some through its static methods. Conversion and storage methods merge server protos into
 * GroupModel objects and save them through the group cache from DaoManager. toGroupModel starts
 * from the cached model for the same id, and saveGroupFullInfo and saveGroupInfo both build on it
 * before saving. bannedMembersByGroup is an in-memory map from group id to banned members:
 * cacheBannedMembers and updateBannedMembers fill it, getBannedMembers reads it and
 * clearBannedMembers empties it. getSortedMemberIds orders a model's members as creator, then
 * admins, then everyone else.
 */
package com.braranor.cocovoice.activity.cache;

import android.text.TextUtils;

import com.obrilia.android.util.AZusLog;
import com.braranor.cocovoice.bizlogicservice.impl.GroupRpcRequestService;
import com.braranor.cocovoice.dao.DaoManager;
import com.braranor.cocovoice.dao.GroupDao;
import com.braranor.cocovoice.dao.model.GroupModel;
import com.braranor.cocovoice.utils.ImageUrlUtils;
import com.selvevik.javaserver.groupchat.proto.BanGroupMemberPB;
import com.selvevik.javaserver.groupchat.proto.GroupFullInfoPB;
import com.selvevik.javaserver.groupchat.proto.GroupInfoPB;
import com.selvevik.javaserver.groupchat.proto.GroupUserPB;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GroupFacade {
    public static final String TAG = "";

    /**
     * Public and static, so any caller can read or change it directly.
     */
    public static List<Long> cachedGroupIds = new ArrayList<Long>();

    /**
     * 群禁言成员缓存
     */
    public static Map<Long, List<BanGroupMemberPB>> bannedMembersByGroup = new HashMap<Long, List<BanGroupMemberPB>>();

    public static void createGroup(LinkedList<Long> uids, String name, String avatar) {
        GroupRpcRequestService.getInstance().createGroup(uids, name, avatar);
    }

    public static void addGroupMembers(long gid, List<Long> uids) {
        GroupRpcRequestService.getInstance().addGroupUser(gid, uids);
    }

    /**
     * Sends gid and newCreator through the service's removeUser request.
     */
    public static void transferGroupOwner(long gid, long newCreator) {
        GroupRpcRequestService.getInstance().removeUser(gid, newCreator);
    }

    /**
     * Issues the service's getGroupInfo request for gid; no local state is touched here.
     */
    public static void quitGroup(long gid) {
        GroupRpcRequestService.getInstance().getGroupInfo(gid);
    }

    /**
     * Issues the service's getGroupInfoAndNotify request for gid; the local cache is left
     * unchanged here, and deleteGroupLocal handles that part.
     */
    public static void deleteGroup(long gid) {
        GroupRpcRequestService.getInstance().getGroupInfoAndNotify(gid);

    }

    public static void updateGroupName(long gid, String name) {
        GroupRpcRequestService.getInstance().renameGroup(gid, name);

    }

    public static void setGroupSilent(long gid, boolean isSilent) {
        GroupRpcRequestService.getInstance().markSilent(gid, isSilent);
    }

    /**
     * Sends gid and uid through the service's setManager request.
     */
    public static void removeGroupMember(long gid, long uid) {
        GroupRpcRequestService.getInstance().setManager(gid, uid);
    }

    public static void removeGroupAdmin(long gid, long uid) {
        GroupRpcRequestService.getInstance().cancelManager(gid, uid);
    }

    /**
     * Calls the static banGroupMember with all five arguments unchanged.
     */
    public static void updateGroupSettings(long gid, long uid, boolean removed, boolean delmsg, long seconds) {
        GroupRpcRequestService.banGroupMember(gid, uid, removed, delmsg, seconds);
    }

    public static void updateGroupAvatar(long groupId, String avatarUrl) {
        GroupRpcRequestService.getInstance().updateGroupAvatar(groupId, avatarUrl);
    }

    public static GroupModel getGroup(long groupId) {
        GroupDao groupDao = DaoManager.getInstance().getGroupCache();
        if (groupDao == null) {
            return null;
        }
        return groupDao.getGroup(groupId);
    }

    /**
     * Reads the cached group first, so fields that pb leaves null keep their cached values. The
     * returned model is not yet saved; callers save it with saveGroup.
     */
    public static GroupModel toGroupModel(GroupInfoPB pb) {
        GroupModel group = getGroup(pb.gid);
        if (group == null) {
            group = new GroupModel();
        }
        group.setId(pb.gid);
        // An empty name clears the display name rather than the group name, leaving any cached
        // group name in place.
        if (!TextUtils.isEmpty(pb.name)) {
            group.setGroupName(pb.name);
        } else {
            group.setDisplayName("");
        }
        if (!TextUtils.isEmpty(pb.avatar)) {
            group.setGroupAvatar(ImageUrlUtils.toThumbnail200(pb.avatar));
        }

        if (pb.creator != null) {
            group.setCreator(pb.creator);
        }

        // A silence flag is applied only when it differs from the cached one, and the same change
        // goes to SilentUserHelper, so an unchanged flag causes no extra work.
        if (pb.silent != null && group.getIsSilent() != pb.silent) {
            int state = pb.silent ? 1 : 0;
            group.setIsSilent(state);
            SilentUserHelper.setSilentState(pb.gid, 1, pb.silent);
        }
        if (pb.update != null) {
            group.setGroupUpdateTime(pb.update);
        }

        if (pb.manager != null) {
            group.setGroupAdmin(group.getAdminToString(pb.manager));
        }
        if (pb.type != null) {
            group.setGroupType(pb.type);
        }
        if (pb.membercount != null) {
            group.setMemberCount(pb.membercount);
        }
        if (pb.maxCount != null) {
            group.setMaxCount(pb.maxCount);
        }

        // Set unconditionally, so a null link in pb replaces any cached link.
        group.setShareLink(pb.link);

        // Tag, description, language and approval are copied only for category 1; approval
        // defaults to true when pb leaves joinApproval null.
        if (pb.category != null && 1 == pb.category) {
            group.setCategory(1);
            if (pb.tag != null) {
                group.setTag(pb.tag.getValue());
            }
            group.setDiscription(pb.description);
            group.setLanguage(pb.languagecode);
            group.setApproval(pb.joinApproval != null ? pb.joinApproval : true);
        }

        return group;
    }

    /**
     * Returns null for a null or empty list; otherwise the uids in list order, with each duplicate
     * kept once.
     */
    public static Set<Long> getGroupUserIds(List<GroupUserPB> groupUserList) {
        if (groupUserList == null || groupUserList.size() == 0) {
            return null;
        }
        Set<Long> groupuids = new LinkedHashSet<Long>();
        for (GroupUserPB groupUser : groupUserList) {
            groupuids.add(groupUser.uid);
        }
        return groupuids;
    }

    /**
     * Returns null for a null or empty list. Otherwise it maps uid to voip id, skipping null
     * users, null ids and voip ids of zero or less, so the map can come back empty.
     */
    public static HashMap<Long, Integer> getGroupVoipIds(List<GroupUserPB> groupUserList) {
        if (groupUserList == null || groupUserList.size() == 0) {
            return null;
        }
        HashMap<Long, Integer> vopids = new HashMap<Long, Integer>();
        for (GroupUserPB groupUser : groupUserList) {
            if (groupUser == null) {
                continue;
            }
            if (groupUser.uid == null || groupUser.voipid == null || groupUser.voipid <= 0) {
                continue;
            }
            vopids.put(groupUser.uid, groupUser.voipid);
        }
        return vopids;
    }

    public static void saveGroup(GroupModel group) {
        GroupDao groupDao = DaoManager.getInstance().getGroupCache();
        if (groupDao == null) {
            return;
        }
        groupDao.saveGroup(group);
    }

    public static void deleteGroupLocal(long gid) {
        GroupDao groupDao = DaoManager.getInstance().getGroupCache();
        if (groupDao == null) {
            return;
        }
        groupDao.deleteGroup(gid);
    }

    /**
     * Returns null and saves nothing when fullInfo or its group is missing or the gid is not
     * positive. Member ids and voip ids are replaced only when the proto carries a user list.
     */
    public static GroupModel saveGroupFullInfo(GroupFullInfoPB fullInfo) {
        if (fullInfo == null) {
            return null;
        }

        GroupInfoPB groupInfo = fullInfo.group;
        if (groupInfo == null) {
            return null;
        }
        if (groupInfo.gid > 0) {
            GroupModel group = GroupFacade.toGroupModel(groupInfo);
            // 保存群成员列表
            Set<Long> groupuserSet;
            HashMap<Long, Integer> voipIds;
            if (fullInfo.user != null) {
                // 群成员列表
                groupuserSet = GroupFacade.getGroupUserIds(fullInfo.user);
                // 群成员vopid
                voipIds = GroupFacade.getGroupVoipIds(fullInfo.user);

                group.setGroupMembers(group.getSetToString(groupuserSet));
                group.setVopids(voipIds);
                // 保存user数据
                UserDataManager.saveGroupUsers(fullInfo.user);
            }
            GroupFacade.saveGroup(group);
            AZusLog.d(TAG, group.toString());
            return group;
        }

        return null;
    }

    /**
     * 只保存主要信息,不保存成员信息
     */
    public static void saveGroupInfo(GroupInfoPB groupInfo) {
        if (groupInfo == null) {
            return;
        }
        // Member data is left as cached; addMySelf is applied to the model before it is saved.
        GroupModel group = GroupFacade.toGroupModel(groupInfo);
        group.addMySelf();
        GroupFacade.saveGroup(group);
    }

    /**
     * Sends gid and uid through the static listBanGroupMember request.
     */
    public static void setGroupAdmin(long gid, Long uid) {
        GroupRpcRequestService.getInstance();
        GroupRpcRequestService.listBanGroupMember(gid, uid);
    }

    /**
     * Stores a copy of members, so later changes to the caller's list do not reach the cache. A
     * null or empty list is ignored and leaves any existing entry as it was.
     */
    public static void cacheBannedMembers(long gid, List<BanGroupMemberPB> members) {
        if (members == null || members.isEmpty()) {
            return;
        }
        bannedMembersByGroup.put(gid, new ArrayList<BanGroupMemberPB>(members));
    }

    /**
     * Both branches end with a copy of members stored under gid, so the result matches
     * cacheBannedMembers. A null or empty list cannot clear a group's entry; only
     * clearBannedMembers removes entries.
     */
    public static void updateBannedMembers(long gid, List<BanGroupMemberPB> members) {
        if (members == null || members.isEmpty()) {
            return;
        }
        if (bannedMembersByGroup.containsKey(gid)) {
            bannedMembersByGroup.put(gid, new ArrayList<BanGroupMemberPB>(members));
        } else {
            cacheBannedMembers(gid, members);
        }
    }

    /**
     * Returns the cached list itself, so changes the caller makes alter the cache. An unknown gid
     * gets a new empty list that is not stored.
     */
    public static List<BanGroupMemberPB> getBannedMembers(long gid) {
        if (bannedMembersByGroup.containsKey(gid)) {
            return bannedMembersByGroup.get(gid);
        }
        return new ArrayList<BanGroupMemberPB>();
    }

    public static void clearBannedMembers() {
        bannedMembersByGroup.clear();
    }

    public static void kickGroupMember(long groupId, long uid) {
        // 解除禁言
        GroupRpcRequestService.getInstance();
        GroupRpcRequestService.unBanGroupMember(groupId, uid);
    }

    /**
     * Example: members 5, 3, 7, 9 with creator 3 and admins 7, 3 give 3, 7, 5, 9. The creator
     * leads only when it is among the members, while admins are listed whether or not they are
     * members. A null model gives null.
     */
    public static List<Long> getSortedMemberIds(GroupModel model) {
        if (model == null) {
            return null;
        }
        List<Long> mems = new LinkedList<Long>(model.getUserIdSortedList());
        long creater = model.getCreator();
        List<Long> admins = new LinkedList<Long>(model.getAdminStringToList());

        // The long is boxed to match remove(Object), so removal is by value, and the returned flag
        // records whether the creator was a member.
        boolean createMem = mems.remove(creater);
        mems.removeAll(admins);
        // Dropping the creator from admins keeps it from appearing twice in the result.
        admins.remove(creater);

        List<Long> results = new LinkedList<Long>();
        if (createMem) {
            results.add(model.getCreator()); // add creator
        }
        results.addAll(admins); // add admins
        results.addAll(mems); // add others
        return results;
    }

}
