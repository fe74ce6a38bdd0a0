/*
 * Shared constants for chat screens: chat type codes, intent extra keys, message limits, activity
 * request codes and pixel sizes for location and rich-media pictures.
 */
package com.braranor.cocovoice.activity.chat.util;

import com.braranor.cocovoice.utils.HelperFunc;
import com.braranor.cocovoice.utils.device.ScreenTool;

/**
 * 聊天相关常量
 */
public interface ChatConstants {

	public static final int CHAT_TYPE_P2P = 0;
	public static final int CHAT_TYPE_GROUP = 1;
	public static final int CHAT_TYPE_PUBLICACCOUNT = 2;

	public static final String KEY_CHAT_TYPE = "CHAT_TYPE";
	public static final String CHAT_SESSIONID = "CHAT_SESSIONID";
	public static final String CHAT_SESSIONVALUE = "CHAT_SESSIONVALUE";
	public static final String CHAT_SEARCHKEY_ROWID = "CHAT_SEARCHKEY_ROWID";
	public static final String CHAT_FROM_MUSIC = "CHAT_FROM_MUSIC";

	/**
	 * 24 * 60 * 60 * 1000 = 86,400,000, the number of milliseconds in one day.
	 */
	public static final int CHAT_MESSAGE_SPLIT_TIME = 24 * 60 * 60 * 1000;
	public static final int CHAT_MESSAGE_INIT_MAX_COUNT = 20;

	public static final int TIME_SEND_MAX = 300000;
	public static final int SOCKET_TIMEOUT = 10;
	public static final int TEXTMESSAGE_PIECE = 2048;

	interface REQUEST_RESULT {
		public static final String KEY_EXTEND_RESULT = "KEY_EXTEND_TEXT_RESULT";
		public static final int REQUEST_CODE_LOCATION = 9001;
		public static final int REQUEST_CODE_TAKEVIDEO = 9003;
		public static final int REQUEST_CODE_VIDEO_CLIPED = 9004;
		public static final int REQUEST_CODE_FORWARD = 9010;
		public static final int REQUEST_CODE_USER_PICKER = 9020;
		public static final int REQUEST_CODE_SETNAME = 9030;
		public static final int REQUEST_CODE_PICK_CONTACT = 9031;
	}

	/**
	 * These sizes are not compile-time constants; they are computed once when the interface is
	 * first initialized, so later screen changes do not update them.
	 */
	public static final int CHAT_LOCATION_WIDTH = HelperFunc.scale(205);
	public static final int CHAT_LOCATION_HEIGHT = HelperFunc.scale(104);

	public static final int CHAT_RICHMEDIA_PICWIDTH = ScreenTool.getScreenWidth() - HelperFunc.scale(64);
	/**
	 * Builds a suffix from the picture width; for example, a width of 1016 gives "_1016.jpg".
	 */
	public static final String CHAT_PIC_RICHMEDIA = "_" + CHAT_RICHMEDIA_PICWIDTH + ".jpg";
}
