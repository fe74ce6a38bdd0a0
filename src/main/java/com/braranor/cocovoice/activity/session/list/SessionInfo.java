/*
 * Value holder that flattens a user, group, session, public account or the fixed Gass entry into
 * one shape: name, id, type, avatar URL and group flags. Each static factory fills only the fields
 * its source provides and leaves the rest at Java defaults. So getUser, getGroup, getPublicAccount
 * or getMemberCount return null or 0 for the other sources.
 */
package com.braranor.cocovoice.activity.session.list;

import com.braranor.baba.R;
import com.braranor.cocovoice.activity.cache.SilentUserHelper;
import com.braranor.cocovoice.dao.model.GroupModel;
import com.braranor.cocovoice.dao.model.PublicAccountModel;
import com.braranor.cocovoice.dao.model.SessionModel;
import com.braranor.cocovoice.dao.model.UserModel;
import com.braranor.cocovoice.utils.AppUtils;

public class SessionInfo {
	private String name;
	private long id;
	private int type;
	private String avatarUrl;
	private UserModel user;
	private GroupModel group;
	private String shortName;
	private PublicAccountModel publicAccount;
	/**
	 * Holds SilentUserHelper's answer for the user or group id; only fromUser and fromGroup set
	 * it.
	 */
	private boolean avatarColor;
	private boolean isGroup;
	
	/**
	 * isMeInGroup, isVoipGroup and memberCount are filled only by fromGroup and stay false or 0
	 * otherwise.
	 */
	private boolean isMeInGroup;
	private boolean isVoipGroup;
	private int memberCount;
	
	
	public static SessionInfo fromUser(UserModel user, int type) {
		SessionInfo sessionInfo = new SessionInfo();
		sessionInfo.name = user.getDisplayName();
		sessionInfo.type = type;
		// The same helper is called with 0 here for a user id and with 1 in fromGroup for a group
		// id.
		sessionInfo.avatarColor = SilentUserHelper.isSilentUser(user.getUserId(), 0);
		sessionInfo.avatarUrl = user.getAvatarPrevUrl();
		sessionInfo.id = user.getUserId();
		sessionInfo.isGroup = false;
		sessionInfo.shortName = user.getShortName();
		sessionInfo.user = user;
		return sessionInfo;
	}
	
	public static SessionInfo fromGroup(GroupModel group, int type) {
		SessionInfo sessionInfo = new SessionInfo();
		sessionInfo.name = group.getDisplayName();
		sessionInfo.type = type;
		sessionInfo.avatarColor = SilentUserHelper.isSilentUser(group.getId(), 1);
		sessionInfo.avatarUrl = group.getGroupAvatar();
		sessionInfo.id = group.getId();
		sessionInfo.isGroup = true;
		sessionInfo.isMeInGroup = group.isMeInGroup();
		
		sessionInfo.isVoipGroup = group.isVoipGroup();
		// memberCount is copied only when the group reports isVoipGroup; for other groups it stays
		// 0 whatever the group's member count.
		if(sessionInfo.isVoipGroup()) {
			sessionInfo.memberCount = group.getMemberCount();
		}
		sessionInfo.group = group;
		return sessionInfo;
	}
	
	public static SessionInfo fromSession(SessionModel session) {
		SessionInfo sessionInfo = new SessionInfo();
		sessionInfo.name = session.getSessionName();
		sessionInfo.type = session.getSessionType();
		sessionInfo.avatarUrl = session.getPrevImgUrl();
		// Only name, type, avatar URL and uid come from the session; user, group and publicAccount
		// stay null.
		sessionInfo.id = session.getUid();
		sessionInfo.isGroup = true;
		return sessionInfo;
	}
	
	public static SessionInfo fromPublicAccount(PublicAccountModel publicAccountModel) {
		SessionInfo sessionInfo = new SessionInfo();
		sessionInfo.name = publicAccountModel.getName();
		// Public accounts get the fixed type 2 instead of a type from the caller.
		sessionInfo.type = 2;
		sessionInfo.avatarUrl = publicAccountModel.getPreAvatar();
		sessionInfo.id = publicAccountModel.getPid();
		sessionInfo.isGroup = false;
		sessionInfo.publicAccount = publicAccountModel;
		return sessionInfo;
	}
	
	public static SessionInfo createGassInfo() {
		SessionInfo sessionInfo = new SessionInfo();
		sessionInfo.name = AppUtils.getString(R.string.baba_social_group_gass);
		// This entry has no avatar URL and no backing model, so getUser, getGroup and
		// getPublicAccount return null for it.
		sessionInfo.type = 102;
		sessionInfo.id = -102L;
		return sessionInfo;
	}
	
	public UserModel getUser() {
		return user;
	}

	public GroupModel getGroup() {
		return group;
	}
	
	public PublicAccountModel getPublicAccount() {
		return publicAccount;
	}
	
	public String getName() {
		return name;
	}

	
	public long getId() {
		return id;
	}

	public int getType() {
		return type;
	}

	public boolean isMeInGroup() {
		return isMeInGroup;
	}
	
	public boolean isVoipGroup() {
		return isVoipGroup;
	}
	
	public int getMemberCount() {
		return memberCount;
	}
}
