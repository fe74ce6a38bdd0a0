/*
 * Holds the display data for one forward target, built either from a user (type 0) or from a group
 * (type 1). The constructor used decides which of user and group is set; the other stays null.
 */
package com.braranor.cocovoice.activity.forward;

import com.braranor.cocovoice.dao.model.GroupModel;
import com.braranor.cocovoice.dao.model.UserModel;

class ForwardItem {
	private String sortKey;
	private String name;
	private String displayName;
	private String avatarUrl;
	private long id;
	private String note;
	private String shortName;
	private int type;
	private UserModel user;
	private GroupModel group;

	public ForwardItem(UserModel user) {
		this.name = user.getDisplayName();
		this.note = user.getDisPlayNote();
		this.avatarUrl = user.getAvatarPrevUrl();
		this.displayName = user.getDisplayName();
		this.id = user.getUserId();
		this.shortName = user.getShortName();
		this.type = 0; // contact
		this.user = user;
	}

	public ForwardItem(GroupModel group) {
		this.name = group.getGroupName();
		this.avatarUrl = group.getGroupAvatar();
		this.displayName = group.getDisplayName();
		this.id = group.getId();
		// A group item leaves note, shortName and user unset, so only its name, avatar, display
		// name and id are filled.
		this.type = 1; // group
		this.group = group;
	}

	public String getName() {
		return name;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getSortKey() {
		return sortKey;
	}

	public long getId() {
		return id;
	}

	public int getType() {
		return type;
	}

	public UserModel getUser() {
		return user;
	}

	public GroupModel getGroup() {
		return group;
	}

}
