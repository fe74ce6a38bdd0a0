/*
 * Moves group data between server protobuf objects, the group RPC service and the local group
 * table. The request methods only forward to GroupRPCRequestServiceImpl, and no result is handled
 * here. saveGroupFullInfoPB is the inbound path: it merges the GroupInfoPB into the stored
 * GroupModel, derives member ids and voip ids from the user list, saves the users, then saves the
 * group. A static list shared across the process also records groups left manually.
 */
package com.braranor.cocovoice.activity.helper;

import android.text.TextUtils;

import com.obrilia.android.util.AZusLog;
import com.braranor.cocovoice.bizlogicservice.impl.GroupRPCRequestServiceImpl;
import com.braranor.cocovoice.dao.CocoDBFactory;
import com.braranor.cocovoice.dao.GroupDao;
import com.braranor.cocovoice.dao.model.GroupModel;
import com.braranor.cocovoice.utils.ImageManager;
import com.selvevik.javaserver.groupchat.proto.GroupFullInfoPB;
import com.selvevik.javaserver.groupchat.proto.GroupInfoPB;
import com.selvevik.javaserver.groupchat.proto.GroupUserPB;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class GroupHelper {
	public static final String TAG = GroupHelper.class.getSimpleName();
	/**
	 * Filled by addManualLeaveGroupId and read by checkGid. add does no duplicate check, so the
	 * same gid can appear more than once.
	 */
	public static List<Long> manualLeaveGroupList=new ArrayList<>();
	public static void createGroupRequest(LinkedList<Long> ids, String name, String avatarPhotoId) {
		GroupRPCRequestServiceImpl.getInstance().createGroup(ids, name, avatarPhotoId);
	}

	public static void addGroupUserRequest(long groupId, List<Long> ids) {
		GroupRPCRequestServiceImpl.getInstance().addGroupUser(groupId, ids);
	}

	public static void removeGroupUserRequest(long groupId, long uid) {
		GroupRPCRequestServiceImpl.getInstance().removeUser(groupId, uid);
	}

	public static void getGroupInfoRequest(long groupId) {
		GroupRPCRequestServiceImpl.getInstance().getGroupInfo(groupId);
	}

	public static void groupRenameRequest(long gid, String name) {
		GroupRPCRequestServiceImpl.getInstance().groupRename(gid, name);
	}

	public static void markSilentRequest(long gid, boolean silent) {
		GroupRPCRequestServiceImpl.getInstance().markSilent(gid, silent);
	}
	
	public static void setManager(long gid, long uid){
		GroupRPCRequestServiceImpl.getInstance().setManager(gid, uid);
	}
	
	public static void updateGroupAvatar(long gid, String photoId){
		GroupRPCRequestServiceImpl.getInstance().updateGroupAvatar(gid, photoId);
	}

	public static GroupModel getGroupModel(long gid) {
		GroupDao dao = CocoDBFactory.getInstance().getGroupDao();
		return dao == null ? null : dao.getGroupModel(gid);
	}

	/**
	 * Starts from the stored model for this gid, or a new one, and overlays only the fields the
	 * protobuf carries, so absent fields keep their stored values. An empty name keeps the stored
	 * group name and sets the display name to empty.
	 */
	public static GroupModel getGroupModel(GroupInfoPB groupInfo) {
		GroupModel groupModel = getGroupModel(groupInfo.gid);
		if (null == groupModel) {
			groupModel = new GroupModel();
		}

		groupModel.setId(groupInfo.gid);

		if (!TextUtils.isEmpty(groupInfo.name)) {
			groupModel.setGroupName(groupInfo.name);
			
		} else {
			groupModel.setDisplayName("");
		}

		if (!TextUtils.isEmpty(groupInfo.avatar) ) {
			groupModel.setGroupAvatar(ImageManager.getAvatarPreUrl(groupInfo.avatar));
		}

		if (groupInfo.creator != null) {
			groupModel.setCreator(groupInfo.creator);
		}

		// The silent state is written, and also passed to SilentHelper.saveSilent, only when it
		// differs from the stored value. Repeated identical updates therefore cause no extra
		// write.
		if (groupInfo.silent != null && groupModel.getIsSilent() != groupInfo.silent) {
			groupModel.setIsSilent(groupInfo.silent ? 1 : 0);
			SilentHelper.saveSilent(groupInfo.gid, 1, groupInfo.silent);
		}

		if (groupInfo.update != null) {
			groupModel.setGroupUpdateTime(groupInfo.update);
		}

	    if(groupInfo.manager != null){
	    	groupModel.setGroupAdmin(groupModel.getAdminToString(groupInfo.manager));	    	
	    }
	    
	    if(groupInfo.type != null){
	    	groupModel.setGroupType(groupInfo.type);
	    }

		return groupModel;
	}

	/**
	 * Returns null rather than an empty set for a null or empty list. The LinkedHashSet keeps
	 * server order and drops repeated uids.
	 */
	public static Set<Long> getGroupUserIds(List<GroupUserPB> userList) {
		if (userList == null || userList.size() == 0) {
			return null;
		}

		Set<Long> ids = new LinkedHashSet<Long>();
		for (GroupUserPB groupUser : userList) {
			ids.add(groupUser.uid);
		}

		return ids;
	}
	
	/**
	 * Maps uid to voip id, skipping null users, null uids and voip ids that are null or not
	 * positive. For example, users (5, voip 0) and (7, voip 12) give {7=12}. Returns null only for
	 * a null or empty list; otherwise the map may still be empty.
	 */
	public static HashMap<Long, Integer> getGroupAgoraUid(List<GroupUserPB> userList) {
		if (userList == null || userList.size() == 0) {
			return null;
		}

		HashMap<Long, Integer> vopidMap = new HashMap<>();
		for (GroupUserPB groupUser : userList) {
			if (groupUser != null && groupUser.uid != null && groupUser.voipid != null && groupUser.voipid > 0) {
				vopidMap.put(groupUser.uid, groupUser.voipid);
			}
		}

		return vopidMap;
	}

	public static void saveGroup(GroupModel groupModel) {
		GroupDao dao = CocoDBFactory.getInstance().getGroupDao();
		if (dao != null) {
			dao.saveGroup(groupModel);
		}
	}
	
	public static void deleteGroup(long gid) {
		GroupDao dao = CocoDBFactory.getInstance().getGroupDao();
		if (dao != null) {
			dao.deleteGroup(gid);
		}
	}

	public static GroupModel saveGroupFullInfoPB(GroupFullInfoPB groupFullInfoPB) {
		GroupModel model = null;
		// Input without a group, or with a gid of zero or less, returns null without touching the
		// database.
		if (groupFullInfoPB != null && groupFullInfoPB.group != null && groupFullInfoPB.group.gid > 0) {
			model = getGroupModel(groupFullInfoPB.group);
			// Members, voip ids and user records change only when a user list is present;
			// otherwise the stored members are kept.
			if (groupFullInfoPB.user != null) {
				Set<Long> groupuserids = getGroupUserIds(groupFullInfoPB.user);
				HashMap<Long, Integer> vopids = getGroupAgoraUid(groupFullInfoPB.user);
				model.setGroupMembers(model.getSetToString(groupuserids));
				model.setVopids(vopids);
				UserHelper.saveUserFromGroupUserPB(groupFullInfoPB.user);
			}
			saveGroup(model);

			AZusLog.d(TAG, model.toString());
		}

		return model;
	}
	public static void addManualLeaveGroupId(long gid){
		if (null != manualLeaveGroupList)
		  manualLeaveGroupList.add(gid);
	}

	public static boolean checkGid(long gid){
		return null != manualLeaveGroupList && manualLeaveGroupList.contains(gid);
	}
	public static void removeManualLeaveGid(long gid){
		// gid is boxed to Long, so List.remove(Object) is used here. It removes one matching
		// entry, not an index.
		if (null != manualLeaveGroupList && manualLeaveGroupList.contains(gid)) {
			manualLeaveGroupList.remove(gid);
		}
	}
}
