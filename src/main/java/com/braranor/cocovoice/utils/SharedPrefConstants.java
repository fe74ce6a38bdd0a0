/*
 * Holds named string constants, most of them preference-style keys, and a few integer codes,
 * mostly as static members read through the class name. A lookup matches the exact string value,
 * not the field name, so callers should use the constants and not retype the literals. Casing and
 * spelling differ between names and values in places, and some values end in a space or an
 * underscore.
 */
package com.braranor.cocovoice.utils;

public abstract class SharedPrefConstants
{

	/**
	 * Not final, like several keys below, so any code can reassign it at runtime and change the
	 * key that every later reader uses.
	 */
	public static String PREFENCE_VOIP_NOT_WIFI_TIP = "voip_not_wifi_tip";

	/**
	 * Groups one key with the three int states that can be held under it. -1 marks "not checked
	 * yet", kept apart from the checked results 0 and 1.
	 */
	public interface PublicAccountSupport
	{

		public final static String PUBLIC_ACCOUNT_REGION_SUPPORT = "PUBLIC_ACCOUNT_REGION_SUPPORT";
		public final static int SUPPORT = 0;
		public final static int NOT_SUPPORT = 1;
		public final static int SUPPORT_NOT_CHECK = -1;
	}

	public static String PREFENCE_SERVICE_MAPPINGS = "prefence_service_mappings";

	public final static String PREFENCE_SIGNUP_PHONE_NUMBER = "signup_phone_number";

	public static String PREFENCE_SIGNUP_FORMAT_PHONE_NUMBER = "signup_format_phone_number";

	public final static String PREFENCE_SIGNUP_COUNTRY_CODE = "signup_country_code";

	public static String PREFENCE_LOCATION_LATITUDE = "prefence_location_latitude";

	public static String PREFENCE_LOCATION_LONGUTITUDE = "prefence_location_longutitude";

	public static String PREFENCE_LOCATION_GET = "prefence_location_get";

	/**
	 * The value is "prefence_gps_info" with no "fromserver" part. Only the string matters for a
	 * match, so the field can be renamed but the value must stay as it is.
	 */
	public static String PREFENCE_GPS_INFO_FROMSERVER = "prefence_gps_info";

	public static String PREFENCE_GPS_INFO_FROMGPS = "prefence_gps_info_fromgps";

	public final static String PREFENCE_MANUALDOWNLOADAPK = "PREFENCE_MANUALDOWNLOADAPK";

	public static String PREFENCE_WINK_TEMP_DESCRIPT = "prefence_wink_temp_descript";

	public static String PREFENCE_ALREADY_RATE = "prefence_already_rate";

	public static String PREFENCE_FIRST_INCOCO_TIME = "prefence_first_incoco_time";

	public static String PREFENCE_RATEDIALOG_INTERVAL_TIME = "prefence_ratedialog_interval_time";

	public static String PREFENCE_RATEDIALOG_VERSION = "prefence_ratedialog_version";

	public static String PREFENCE_HAS_CHANGE_LANGUAGE = "prefence_has_change_language";

	/**
	 * The value does not follow the field name either. Changing it would point every reader at a
	 * different key.
	 */
	public final static String PREFENCE_CHECK_VERSION_TIME = "get_version_info_time";

	public final static String PREFENCE_GCM_KEY = "prefence_gcm_key";

	/**
	 * Ends in an underscore, so any key built by appending text to it keeps that separator.
	 */
	public final static String PREFENCE_GCMRPC_KEY = "GCMRPC_KEY_";

	public final static String PREFENCE_RECENT_PAGE_SIZE = "prefence_recent_page_size";

	public final static String PREFENCE_APK_SDCARD_URL = "prefence_apk_sdcard_url";

	public final static String PREFENCE_LAST_PINGED_SERVICE_URL = "last_pinged_service_url";

	public final static String PREFENCE_LAST_PING_SERVER_RESULT = "last_ping_server_rpc_result";

	public final static String PREFENCE_LAST_UPDATE_REMINDER_VERSION = "last_update_reminder_version";

	public static String PREFENCE_OLDEST_TOPICID = "prefence_oldest_topicId";

	public static String PREFENCE_NEXTPAGE_MIN_TOPICID = "prefence_nextpage_min_topicid";

	public static String PREFENCE_SNSPAGESIZE = "prefence_snspagesize";

	public static String PREFENCE_SNSSTRANGERLIMIT = "prefence_snsstrangerlimit";

	public final static String PREFENCE_KICK_OUT_SITUATION = "kick_out_situation";

	public final static String PREFENCE_KICK_OUT_INFO = "kick_out_info";

	public final static String PREFENCE_MISSCALL_COUNT = "prefence_misscall_count";

	public final static String PREFENCE_LAST_LATLNG = "PREFENCE_LAST_LATLNG";

	public final static String PREFENCE_VERSION_UPDATE_CHANGED = "PREFENCE_VERSION_UPDATE_CHANGED";

	public final static String PREFENCE_CHECKVERSIONTIME_AND_VERSION = "PREFENCE_CHECKVERSIONTIME_AND_VERSION";

	public final static String PREFENCE_CHECK_VERSION_BEAN = "prefence_check_version_bean";

	public final static String PREFENCE_IS_KICKOUT = "PREFENCE_IS_KICKOUT";

	public final static String PREFENCE_CHAT_TITLE_WIDTH = "PREFENCE_CHAT_TITLE_WIDTH";

	public final static String PREFENCE_SMS_NUMBER = "prefence_sms_number";

	public final static String PREFENCE_SMS_RESPONSE_COUNT = "prefence_sms_response_count";

	public final static String PREFENCE_SMS_AUTO_INVITE = "prefence_sms_auto_invite";

	/**
	 * The value leaves out the "sms" that appears in the field name.
	 */
	public final static String PREFENCE_SMS_INVITE_LATER = "prefence_invite_later";

	public final static String PREFENCE_LAST_USED_EMOJI = "prefence_last_used_emoji";

	/**
	 * A bare int code kept among the string keys. It shares the value 2 with nothing else in this
	 * class.
	 */
	public final static int USER_IS_NOT_EXIST = 2;

	public final static String PREFERNCE_VOIP_CONFIG_FILE_URL = "prefernce_voip_config_file_url";

	public final static String PREFERNCE_VOIP_CONFIG_CHECK_CYCLE = "prefernce_voip_config_check_cycle";

	public final static String PREFERNCE_COCO_CONFIG_FILE_URL = "prefernce_coco_config_file_url";

	public final static String PREFERNCE_COCO_CONFIG_CHECK_CYCLE = "prefernce_coco_config_check_cycle";

	/**
	 * Kick-out codes 1 and 3. No constant here is defined for 2.
	 */
	public final static int KICK_OUT_FORBIDDEN = 1;

	public final static int KICK_OUT_OTHERDEVICE = 3;

	public final static String PREFENCE_UPDATERECORD = "PREFENCE_UPDATERECORD";


	/**
	 * This value and the two below end in a trailing space, which is part of the key. Trimming it
	 * would stop matching anything saved under the spaced form.
	 */
	public final static String PREFRENCE_VIP_ALLREADY_GETGAMECENTER_ONCE = "PREFRENCE_VIP_ALLREADY_GETGAMECENTER_ONCE ";

	public final static String PREFRENCE_MOMENTS_UPDATED_REMINDER_UNREAD_1 = "PREFRENCE_MOMENTS_UPDATED_REMINDER_UNREAD_1 ";

	public final static String PREFRENCE_GET_GAMECENTER_LIST = "PREFRENCE_GET_GAMECENTER_LIST ";

	public final static String PREFRENCE_GET_JOIN_GAMECENTER_LIST = "PREFRENCE_GET_JOIN_GAMECENTER_LIST";

	public final static String PREFRENCE_NEED_SHOW_SOMAWEB_UNREAD = "PREFRENCE_NEED_SHOW_SOMAWEB_UNREAD";

	public final static String PREFENCE_SOMA_NEWS = "soma_news";

	public final static String PREFENCE_SOMA_IS_RATED = "PREFENCE_SOMA_IS_RATED";

	public final static String PREFENCE_SAVE_RECOMMNEDOFFICALLIST = "PREFENCE_SAVE_RECOMMNEDOFFICALLIST";

	public final static String PREFENCE_SET_LOADCONTACTS_END = "PREFENCE_SET_LOADCONTACTS_END";

	public final static String PREFENCE_OPEN_COUNT = "PREFENCE_OPEN_COUNT";

	public final static String PREFENCE_OPEN_COUNT_NEW = "PREFENCE_OPEN_COUNT_NEW";

	public final static String PREFENCE_RECOMMEND_PUBACCOUNTLIST_PAGE = "PREFENCE_RECOMMEND_PUBACCOUNTLIST_PAGE";

	public final static String PREFERENCE_WALKIETALKIE_TIP_SHOWED = "PREFERENCE_WALKIETALKIE_TIP_SHOWED";

	public final static String PREFERENCE_VOIP_REPORT_CAUSE_SCHEDULE_LIST = "PREFERENCE_VOIP_REPORT_CAUSE_SCHEDULE_LIST";

	public final static String PREFENCE_STORE_COMMON_UPDATETIME = "PREFENCE_STORE_COMMON_UPDATETIME";

	public final static String PREFENCE_SHOWFLAG_RECOMMNEDOFFICAL = "PREFENCE_SHOWFLAG_RECOMMNEDOFFICAL";

	/**
	 * The stored values use "adx_..._referal_cocoid" rather than the field names.
	 */
	public final static String PREFENCE_ADX_FIRST_UPLOAD_ALREADY = "adx_first_upload_referal_cocoid";

	public final static String PREFENCE_ADX_UPLOAD_ALREADY = "adx_upload_referal_cocoid";

	public final static String PREFERENCE_H5_GAME_DOT_IS_SHOWED = "PREFERENCE_H5_GAME_DOT_IS_SHOWED";

	public final static String PREFENCE_GROUPCALL_NEWFEATURE = "PREFENCE_GROUPCALL_NEWFEATURE";

	public final static String PREFERENCE_SIGNUP_UID = "preference_signup_uid_";

	/**
	 * Package-private instance fields, not static, in an abstract class, so they are reachable
	 * only through a subclass instance.
	 */
	boolean testConnectEnabled = false;

	String testConnectToServerKey = "app_test_connect_to_server";
}
