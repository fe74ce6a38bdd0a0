/*
 * A one-to-one call-log entry whose callId holds the peer's user id as a decimal string. That id
 * is used to look up and cache the peer's UserModel for display, and to match the current call's
 * peer.
 */
package com.braranor.cocovoice.dao.model.calllog;

import com.braranor.cocovoice.activity.cache.UserDataManager;
import com.braranor.cocovoice.activity.chat.voip.VoipManager;
import com.braranor.cocovoice.dao.model.UserModel;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;
import com.braranor.cocovoice.utils.CallSession;

public class P2pCallLogModel  extends CallLogModel{

	private UserModel user;
	
	public P2pCallLogModel() {
		setUnreadCount(0);
		msgtype = ChatMessageModel.kChatMsgType_RTC;
	}
	
	/**
	 * Returns -1 when callId is null or not a number, because Long.parseLong throws
	 * NumberFormatException and it is caught here.
	 */
	public long getCallUserId(){
		String callId = getCallId();
		long uid = -1;
		try {
			uid = Long.parseLong(callId);
		} catch (Exception e) {
		}
		return uid;
	}

	@Override
	public  String getDisplayName() {
		// The user is looked up once and cached. If lookup finds nothing, a placeholder that holds
		// only the id is cached instead, so later user data never reaches this instance.
		if (user == null) {
			long uid  = getCallUserId();
			if(uid == -1 ) {
				return "";
			}
			user = UserDataManager.getUser(uid);
			if (user == null) {
				user = new UserModel();
				user.setUserId(uid);
			}
		}
		if (user != null) {
			return user.getDisplayName(true);
		} else {
			return "";
		}
	}
	
	@Override
	public boolean isInCalling() {
		if(VoipManager.isInCall()) {
			// The peer id is turned into a string to compare, so peer 1001 matches only callId
			// "1001".
			return ("" + CallSession.getInstance().peerId).equals(getCallId());
		} else {
			return false;
		}
	}
	
}
