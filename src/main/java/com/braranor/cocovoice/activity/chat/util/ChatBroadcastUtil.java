/*
 * Sends chat events as local broadcasts: each method builds an Intent with an action string,
 * attaches extras under the KEY_ names and hands it to CocoLocalBroadcastUtil.sendLocalBroadcast.
 * Receivers must read extras with the type the sender used, since KEY_SESSIONID carries a long in
 * most methods but a String in broadcastChatProcess.
 */
package com.braranor.cocovoice.activity.chat.util;

import android.content.Intent;

import com.braranor.cocovoice.utils.CocoLocalBroadcastUtil;

/**
 * 聊天相关的本地广播
 */
public final class ChatBroadcastUtil {

	public static final String ACTION_CHAT_INPUTING = "ACTION_CHAT_INPUTING";
	public static final String ACTION_CHAT_STICKER_CHANGED = "ACTION_CHAT_STICKER_CHANGED";
	public static final String ACTION_CHAT_SENT = "ACTION_CHAT_SENT";
	public static final String ACTION_CHAT_PROCESS = "ACTION_CHAT_PROCESS";
	public static final String ACTION_CHAT_REFRESH = "ACTION_CHAT_REFRESH";
	public static final String ACTION_CHAT_CHECKINVALID = "ACTION_CHAT_CHECKINVALID";
	public static final String ACTION_CHAT_GIF_ADDED = "ACTION_CHAT_GIF_ADDED";
	public static final String ACTION_CHAT_GIF_DELETED = "ACTION_CHAT_GIF_DELETED";


	public static final String ACTION_CHAT_UPDATEREPLYBAR = "ACTION_CHAT_UPDATEREPLYBAR";

	public static final String KEY_INPUTTYPE = "KEY_INPUTTYPE";
	public static final String KEY_ROWID = "KEY_ROWID";
	public static final String KEY_SESSIONID = "KEY_SESSIONID";
	public static final String KEY_SESSIONTYPE = "KEY_SESSIONTYPE";

	/**
	 * Values expected in the KEY_INPUTTYPE extra; broadcastInputing does not check that inputType
	 * is one of them.
	 */
	public static final int INPUTING_TEXT = 1;
	public static final int INPUTING_VOICE = 2;

	public static void broadcastInputing(long sessionid, int inputType) {
		Intent intent = new Intent(ACTION_CHAT_INPUTING);
		intent.putExtra(KEY_INPUTTYPE, inputType);
		intent.putExtra(KEY_SESSIONID, sessionid);
		CocoLocalBroadcastUtil.sendLocalBroadcast(intent);
	}

	public static void broadcastCheckInvalid(long sessionid) {
		Intent intent = new Intent(ACTION_CHAT_CHECKINVALID);
		intent.putExtra(KEY_SESSIONID, sessionid);
		CocoLocalBroadcastUtil.sendLocalBroadcast(intent);
	}

	public static void broadcastMessageSent(long sessionid, int sessionType) {
		Intent intent = new Intent(ACTION_CHAT_SENT);
		intent.putExtra(KEY_SESSIONTYPE, sessionType);
		intent.putExtra(KEY_SESSIONID, sessionid);
		CocoLocalBroadcastUtil.sendLocalBroadcast(intent);
	}
	
	public static void broadcastCloseChat() {
		// This action is a literal rather than one of the constants above, so receivers must match
		// the exact string.
		Intent intent = new Intent("ACTION_SOMAFRAGMENT_REMOVESELF");
		CocoLocalBroadcastUtil.sendLocalBroadcast(intent);
	}
	
	
	public static void broadcastChatProcess(String processkey, long rowid,
			int sessionType) {
		Intent progressManagerIntent = new Intent(ACTION_CHAT_PROCESS);
		// processkey goes under KEY_SESSIONID as a String, so a receiver reading it with
		// getLongExtra gets its default instead.
		progressManagerIntent.putExtra(KEY_SESSIONID, processkey);
		progressManagerIntent.putExtra(KEY_ROWID, rowid);
		progressManagerIntent.putExtra(KEY_SESSIONTYPE, sessionType);
		CocoLocalBroadcastUtil.sendLocalBroadcast(progressManagerIntent);
	}

	public static void broadcastStickerChanged() {
		 CocoLocalBroadcastUtil.sendLocalBroadcast(new Intent(ACTION_CHAT_STICKER_CHANGED));
	}
	public static void broadcastChatRefresh() {
		 CocoLocalBroadcastUtil.sendLocalBroadcast(new Intent(ACTION_CHAT_REFRESH));
	}
}
