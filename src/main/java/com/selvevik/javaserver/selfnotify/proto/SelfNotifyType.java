/*
 * Protocol enum of notification kinds, each sent on the wire as the integer that getValue()
 * returns; the numbers fall in bands: 1 to 6 for point-to-point messages, 100 to 102 for group
 * messages and 200 to 208 for user and group settings.
 */
package com.selvevik.javaserver.selfnotify.proto;

import com.squareup.wire.ProtoEnum;

public enum SelfNotifyType implements ProtoEnum {

	// 发送点对点消息，
	SELF_NOTIFY_TYPE_SEND_P2P_MESSAGE(1),
	
	SELF_NOTIFY_TYPE_MARK_P2P_READ(5),
	SELF_NOTIFY_TYPE_CANCEL_SENT_P2P(6),
	
	// group
	SELF_NOTIFY_TYPE_SEND_GROUP_MESSAGE(100),

	SELF_NOTIFY_TYPE_MARK_GROUP_READ(101),
	SELF_NOTIFY_TYPE_CANCEL_SENT_MESSAGE(102),
	
	SELF_NOTIFY_TYPE_UPDATE_USER_NAME(200),
	SELF_NOTIFY_TYPE_UPDATE_USER_AVATAR(201),
	SELF_NOTIFY_TYPE_UPDATE_USER_WHATSUP(202),
	SELF_NOTIFY_TYPE_UPDATE_USER_MUTE(203),
	SELF_NOTIFY_TYPE_UPDATE_USER_HAVE_READ_PRIVACY(204),
	SELF_NOTIFY_TYPE_UPDATE_USER_GROUP_MUTE(205),
	SELF_NOTIFY_TYPE_ADD_GROUP_TO_FAVORITE(206),
	SELF_NOTIFY_TYPE_REMOVE_GROUP_FROM_FAVORITE(207),
	SELF_NOTIFY_TYPE_UPDATE_MOB_STAT(208), 
	
	/**
	 * The lone semicolon ends the constant list, so new constants go above it, each followed by a
	 * comma.
	 */
	;
	private final int value;

	private SelfNotifyType(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}
}
