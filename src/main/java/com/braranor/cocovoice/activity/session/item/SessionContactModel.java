/*
 * A flat view model for a contact entry, built by four static factories from a user, a group, a
 * session or a public account. Each factory fills a different subset of fields, and fields it
 * skips keep Java defaults (null, false, 0) until a setter changes them. Session type 2 marks a
 * public account: the account factory sets it and isPublicAccount tests it. The source user, group
 * or account object is kept only by its own factory, so the matching getter returns null for
 * entries built any other way.
 */
package com.braranor.cocovoice.activity.session.item;

import com.braranor.cocovoice.activity.helper.SilentHelper;
import com.braranor.cocovoice.dao.model.GroupModel;
import com.braranor.cocovoice.dao.model.PublicAccountModel;
import com.braranor.cocovoice.dao.model.SessionModel;
import com.braranor.cocovoice.dao.model.UserModel;

public class SessionContactModel{
    private String     shortName; // 用于获取快速获取首字母
    private int        sessionType;
    private long       uid;          // 用于获取头像以及发起通话等信息
    private String     displayName;
    private boolean    silent;
    private String     preAvatar;
    private boolean    groupFlag;
    private boolean    meInGroup;
    private boolean    voipGroup;    // for voip group
    private int        memberCount;
    private UserModel  user;
    private GroupModel group;
    private PublicAccountModel publicAccount;


    public static SessionContactModel getSessionContactModel(UserModel user, int sessionType) {
        SessionContactModel model = new SessionContactModel();
        model.displayName = user.getDisplayName();
        model.sessionType = sessionType;
        // The silent lookup passes 0 as its second argument for users, while the group factory
        // passes 1 with the group id.
        model.silent = SilentHelper.isSilent(user.getUserId(), 0);
        model.preAvatar = user.getAvatarPrevUrl();
        model.uid = user.getUserId();
        model.groupFlag = false;
        // Only this factory fills shortName; entries from the other factories have null until
        // setShortName is called.
        model.shortName = user.getShortName();
        model.user = user;
        return model;
    }

    public static SessionContactModel getSessionContactModel(GroupModel group, int sessionType) {
        SessionContactModel model = new SessionContactModel();
        model.displayName = group.getDisplayName();
        model.sessionType = sessionType;
        model.silent = SilentHelper.isSilent(group.getId(), 1);
        model.preAvatar = group.getGroupAvatar();
        model.uid = group.getId();
        model.groupFlag = true;
        model.meInGroup = group.isMeInGroup();
        model.voipGroup = group.isVoipGroup();
        // isGroupVoip reads the voipGroup value set on the line before, so that assignment must
        // stay first; non-VoIP groups leave memberCount at 0.
        if(model.isGroupVoip()) {
        	model.memberCount = group.getMemberCount();
        }
        model.group = group;
        return model;
    }

    public static SessionContactModel getSessionContactModel(SessionModel session) {
        SessionContactModel model = new SessionContactModel();
        model.displayName = session.getSessionName();
        model.sessionType = session.getSessionType();
        // The session factory does not look up silent, meInGroup or memberCount, so those stay
        // false/0 unless a setter is called.
        model.preAvatar = session.getPrevImgUrl();
        model.uid = session.getUid();
        model.groupFlag = true;
        return model;
    }
    
    public static SessionContactModel getSessionContactModel(PublicAccountModel account) {
        SessionContactModel model = new SessionContactModel();
        model.displayName = account.getName();
        // Fixing the type to 2 makes isPublicAccount true for every entry from this factory;
        // silent is not looked up and stays false.
        model.sessionType = 2;
        model.preAvatar = account.getPreAvatar();
        model.uid = account.getPid();
        model.groupFlag = false;
        model.publicAccount = account;
        return model;
    }

    public UserModel getUser() {
        return user;
    }

    public GroupModel getGroup() {
        return group;
    }
    
    public PublicAccountModel getPublicAccountModel() {
    	return publicAccount;
    }

    public String getShortName() {
		return shortName;
	}

	public void setShortName(String shortName) {
		this.shortName = shortName;
	}

	public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getPreAvatar() {
        return preAvatar;
    }

    public void setPreAvatar(String preAvatar) {
        this.preAvatar = preAvatar;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public int getSessionType() {
        return sessionType;
    }

    public boolean isSilent() {
        return silent;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }
    
    public boolean isGroup() {
        return groupFlag;
    }
    
    public boolean isMeinGroup() {
        return meInGroup;
    }
    
    public void setIsMeinGroup(boolean isMein) {
        meInGroup = isMein;
    }
    
    public boolean isGroupVoip() {
        return voipGroup;
    }
    
    public void setIsGroupVoip(boolean isVoip) {
        voipGroup = isVoip;
    }
    
    public int getMemberCount() {
        return memberCount;
    }
    
    public void setMemberCount(int count) {
        memberCount = count;
    }
    
    public void setSessionType(int type) {
    	sessionType = type;
    }
    /**
     * True for type 2, whether it came from the public-account factory or a later
     * setSessionType(2).
     */
    public boolean isPublicAccount() {
    	return sessionType == 2;
    }
}
