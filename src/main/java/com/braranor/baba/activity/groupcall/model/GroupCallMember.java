/*
 * Holds one participant's group-call state: ids, a numeric connection state, mute, speaker,
 * speaking and video-frame flags. Avatar and name are looked up from UserHelper by uid on every
 * call rather than taken from the stored user field. Whether the member is the local user is
 * computed on first ask and cached. clone returns a shallow field-by-field copy.
 */
package com.braranor.baba.activity.groupcall.model;

import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.helper.UserHelper;
import com.braranor.cocovoice.dao.model.UserModel;
import com.braranor.cocovoice.utils.HelperFunc;
import com.braranor.cocovoice.utils.PhoneFormatUtils;

public class GroupCallMember implements Cloneable{
	long uid;
	int voipId;
	// 0: leave , 1: connected, 2: connecting, 3: invited
	int state; 
	boolean muteAudio;
	boolean speakerOn;
	boolean muteVideo;
	boolean speaking;
	boolean firstVideoDecoded;
	boolean firstVideoFrame;
	boolean inviting;
	UserModel user;
	/**
	 * Lazily cached answer of isCurrentUser, where null means not computed yet. setUid does not
	 * clear it, so the uid must be set before isCurrentUser is first called.
	 */
	private Boolean currentUser = null;

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public int getVoipId() {
		return voipId;
	}

	public void setVoipId(int voipId) {
		this.voipId = voipId;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public boolean isMuteAudio() {
		return muteAudio;
	}

	public void setMuteAudio(boolean muteAudio) {
		this.muteAudio = muteAudio;
	}

	public boolean isSpeakerOn() {
		return speakerOn;
	}

	public void setSpeakerOn(boolean speakerOn) {
		this.speakerOn = speakerOn;
	}

	public boolean isMuteVideo() {
		return muteVideo;
	}

	public void setMuteVideo(boolean muteVideo) {
		this.muteVideo = muteVideo;
	}

	public boolean isSpeaking() {
		return speaking;
	}

	public void setSpeaking(boolean speaking) {
		this.speaking = speaking;
	}

	public String getAvatarUrl() {
		// Each call looks the user up again by uid and returns null when no user model is found.
		UserModel user = UserHelper.getUserModel(uid);
		return user != null ? user.getAvatarUrl() : null;
	}
	
	public String getAvatarPreUrl() {
		UserModel user = UserHelper.getUserModel(uid);
		return user != null ? user.getAvatarPrevUrl() : null;
	}
	
	/**
	 * @return the displayName
	 */
	public String getDisplayName() {
		// The local user always gets the localized "me" string. Others get the notification name,
		// or, with no user model, the uid with a "+" prefix passed to the phone formatter. For
		// example, uid 4912345 becomes "+4912345" before formatting.
		if(isCurrentUser()){
			return BabaApplication.getAppContext().getResources().getString(R.string.baba_grpchat_me);
		}else{
			UserModel user = UserHelper.getUserModel(uid);
			return user != null ? 
					user.getNotificationName(true) : PhoneFormatUtils.getFormatPhone(null, "+"+uid);
		}
	}
	
	public void setUser(UserModel user) {
		this.user = user;
	}

	public boolean isCurrentUser(){
		if(currentUser == null){
			currentUser = uid == HelperFunc.getUserId();
		}
		return currentUser;
	}
	
	/**
	 * State codes follow the state field: 1 is online, 0 is offline and 2 is connecting. State 3
	 * (invited) has no helper here.
	 */
	public boolean isOnline(){
		return getState() == 1;
	}
	
	public boolean isOffline(){
		return getState() == 0;
	}
	
	public boolean isConnectting(){
		return getState() == 2;
	}
	
	public boolean isFirstVideoDecoded() {
		return firstVideoDecoded;
	}

	public boolean isFirstVideoFrame() {
		return firstVideoFrame;
	}

	public void setFirstVideoDecoded(boolean firstVideoDecoded) {
		this.firstVideoDecoded = firstVideoDecoded;
	}

	public void setFirstVideoFrame(boolean firstVideoFrame) {
		this.firstVideoFrame = firstVideoFrame;
	}

	public boolean isInviting() {
		return inviting;
	}

	public void setInviting(boolean inviting) {
		this.inviting = inviting;
	}

	@Override
	public GroupCallMember clone(){
		GroupCallMember member = null;
		try {
			// Object.clone copies fields shallowly, so the copy shares the same user reference and
			// keeps the cached currentUser value. If the copy throws, the stack trace is printed
			// and null is returned.
			member = (GroupCallMember) super.clone();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return member;
	}
	
}
