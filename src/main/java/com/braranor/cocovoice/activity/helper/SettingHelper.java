/*
 * Stores and reads settings and small records in a SharedPreferences file named "User_" plus the
 * logged-in user's id, so each account keeps its own values. Every typed saveSetting and
 * getSetting overload first resolves that file through getUserPreferences; when nobody is logged
 * in, saves are dropped and reads return the caller's default. The named getters and setters are
 * thin wrappers that fix a key and a default, while the favourite-group, privacy, unread-count and
 * ads helpers add serialisation, lookups or read-modify-write steps on top. Only newMatchFriend
 * lives in memory rather than in preferences.
 */
package com.braranor.cocovoice.activity.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.obrilia.android.core.ApplicationHelper;
import com.obrilia.android.util.AZusLog;
import com.obrilia.android.util.JSONUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.braranor.baba.BabaAppRuntime;
import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.ad.launch.APPAdsModel;
import com.braranor.cocovoice.activity.ad.launch.BaseSomaAdsModel;
import com.braranor.cocovoice.dao.CocoDaoBroadcastUtil;
import com.braranor.cocovoice.dao.LoginedUserMgr;
import com.braranor.cocovoice.dao.SomaConfigMgr;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.dao.model.GroupModel;
import com.braranor.cocovoice.httpservice.bean.GroupInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Static-only helper; callers never create an instance and all per-user state sits in the
 * preferences file for the current login.
 */
public class SettingHelper {

	/**
	 * Log tag used when the stored launch-ad JSON fails to parse.
	 */
	private static final String TAG = SettingHelper.class.getSimpleName();

	/**
	 * Counter kept only in this static field, not in preferences, so it restarts at 0 whenever the
	 * process starts and is shared by every caller in the process.
	 */
	public static int newMatchFriend =0;

	/**
	 * Takes an explicit id rather than the logged-in user, so it can wipe another account's file;
	 * it uses the same "User_" + id naming as getUserPreferences.
	 */
	public static void clearCurrentUser(long userid) {
		SharedPreferences currentUser = ApplicationHelper.getContext()
				.getSharedPreferences("User_" + userid, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = currentUser.edit();
		editor.clear();
		// commit writes to disk synchronously on the calling thread before returning, so the wipe
		// is complete when this method ends.
		editor.commit();
	}

	/**
	 * Single lookup used by every overload below; any change to the file naming here changes where
	 * every per-user setting is read and written.
	 */
	private static SharedPreferences getUserPreferences() {
		CurrentUser current = LoginedUserMgr.getCurrentLoginedUser();

		// A missing user or a negative id yields null; an id of 0 still counts as valid and maps
		// to "User_0".
		if (current != null && current.getUserId() >= 0L) {
			return ApplicationHelper
					.getContext()
					.getSharedPreferences("User_" + current.getUserId(),
							Context.MODE_PRIVATE);
		}
		return null;
	}

	/**
	 * Like each saveSetting overload, this silently does nothing when getUserPreferences returns
	 * null, so values set before login are lost rather than queued.
	 */
	public static void saveSetting(String name, String value) {
		SharedPreferences user = getUserPreferences();
		if (user != null) {
			SharedPreferences.Editor editor = user.edit();
			editor.putString(name, value);
			// commit is synchronous; the boolean it returns is not checked, so a failed write goes
			// unnoticed by callers.
			editor.commit();
		}
	}

	public static void saveSetting(String name, int value) {
		SharedPreferences user = getUserPreferences();

		if (user != null) {
			SharedPreferences.Editor editor = user.edit();
			editor.putInt(name, value);
			editor.commit();
		}
	}

	public static void saveSetting(String name, long value) {
		SharedPreferences user = getUserPreferences();

		if (user != null) {
			SharedPreferences.Editor editor = user.edit();
			editor.putLong(name, value);
			editor.commit();
		}
	}

	public static void saveSetting(String name, boolean value) {
		SharedPreferences user = getUserPreferences();
		if (user != null) {
			SharedPreferences.Editor editor = user.edit();
			editor.putBoolean(name, value);
			editor.commit();
		}
	}

	public static void saveSetting(String name, float value) {
		SharedPreferences user = getUserPreferences();

		if (user != null) {
			SharedPreferences.Editor editor = user.edit();
			editor.putFloat(name, value);
			editor.commit();
		}
	}

	/**
	 * Like each getSetting overload, this returns the caller's default both when the key is absent
	 * and when no user is logged in.
	 */
	public static String getSetting(String name, String defValue) {
		SharedPreferences user = getUserPreferences();
		if (user != null) {
			return user.getString(name, defValue);
		}
		return defValue;
	}

	public static boolean getSetting(String name, boolean defValue) {
		SharedPreferences user = getUserPreferences();
		if (user != null) {
			return user.getBoolean(name, defValue);
		}
		return defValue;
	}

	public static long getSetting(String name, long defValue) {
		SharedPreferences user = getUserPreferences();
		if (user != null) {
			return user.getLong(name, defValue);
		}
		return defValue;
	}

	/**
	 * Reads a stored float and widens it to double on return; the value must have been saved
	 * through the float overload, or getFloat cannot read it as a float.
	 */
	public static double getSetting(String name, float defValue) {
		SharedPreferences user = getUserPreferences();
		if (user != null) {
			return user.getFloat(name, defValue);
		}
		return defValue;
	}

	public static int getSetting(String name, int defValue) {
		SharedPreferences user = getUserPreferences();
		if (user != null) {
			return user.getInt(name, defValue);
		}
		return defValue;
	}

	public static void setNotificationAlert(boolean enable_alert) {
		saveSetting("notification_alert", enable_alert);
	}

	public static void setNotificationPreview(boolean preview) {
		saveSetting("message_preview", preview);
	}

	public static void setNotificationSound(String sound_key) {
		saveSetting("notify_sound_uri", sound_key);
	}

	public static void setNotificationVibrate(boolean enable_vibrate) {
		saveSetting("notification_vibrate", enable_vibrate);
	}

	public static void setHaveShownFriendquanGuide(boolean haveShown) {
		saveSetting("have_shown_friendquan_guide", haveShown);
	}
	
	public static void setWebAlert(boolean webAlert){
		saveSetting("web_alert_key", webAlert);
	}

	public static boolean getHaveShownFriendquanGuide() {
		return getSetting("have_shown_friendquan_guide", false);
	}

	public static boolean getNotificationAlert() {
		return getSetting("notification_alert", true);
	}

	public static boolean getNotificationPreview() {
		return getSetting("message_preview", true);
	}

	public static boolean getNotificationVibrate() {
		return getSetting("notification_vibrate", true);
	}
	
	public static boolean getWebAlet(){
		return getSetting("web_alert_key", false);
	}
	
	/**
	 * Reads the app-wide preferences from BabaApplication, not the per-user file, and falls back
	 * to the running version name, so an unset value reads as the current version.
	 */
	public static String getLastReminderUpdateVersion() {
		return BabaApplication.getPreferences().getString("last_update_reminder_version",
				BabaApplication.getVersionName());
	}

	/**
	 * Defaults to tab 0 for a user who has never saved a tab position.
	 */
	public static int getMaintabIndex() {
		return getSetting("last_tab_index", 0);
	}

	public static void saveMaintabIndex(int pos) {
		saveSetting("last_tab_index", pos);
	}

	public static boolean hasNewSticker() {
		return getSetting("has_new_sticker", false);
	}

	public static void saveNewSticker(boolean flag) {
		saveSetting("has_new_sticker", flag);
	}

	/**
	 * Stored as a long under "market_sticker_time"; 0 means no time has been saved yet.
	 */
	public static long getStickerTime() {
		return getSetting("market_sticker_time", 0l);
	}

	public static void saveStickerTime(long time) {
		saveSetting("market_sticker_time", time);
	}

	public static long getCustomStickerTime() {
		return getSetting("custom_sticker_time", 0l);

	}

	public static void saveCustomStickerTime(long time) {
		saveSetting("custom_sticker_time", time);
	}

	public static long getStickerUpdateTime() {
		return getSetting("sticker_update_time", 0l);
	}

	public static void saveStickerUpdateTime(long time) {
		saveSetting("sticker_update_time", time);
	}

	public static void setNeedReminderSetPwd(boolean need) {
		saveSetting("need_reminder_setpwd", need);
	}

	public static boolean getNeedReminderSetPwd() {
		// Defaults to true, so the reminder applies until something stores false.
		return getSetting("need_reminder_setpwd", true);
	}

	public static boolean getCallsVibrate() {
		return getSetting("calls_vibrate", true);
	}

	public static void setCallsAcceptOnlyFriend(boolean isChecked) {
		saveSetting("calls_accept_only_friend", isChecked);
	}

	/**
	 * Writes the same key that getLastSeenPrivacy reads through getPrivacyStringRes, so the value
	 * should be one of the codes 1 to 3 handled there.
	 */
	public static void saveLastSeenPrivacy(int lastSeenPrivacy) {
		saveSetting("last_seen_type", lastSeenPrivacy);
	}

	/**
	 * Get privacy string res
	 * 
	 * @param type
	 *            setting key of the privacy type
	 */
	private static int getPrivacyStringRes(String type) {
		// Maps a stored privacy code to a string resource: 1 gives everyone, 2 nobody, 3 contacts.
		// A missing key reads as 1, and any other stored number falls through to default, keeping
		// the "everyone" string; for example, a stored 3 returns the contacts string.
		int selectStringRId = R.string.baba_privacy_lastseen_everyone;
		switch (getSetting(type, 1)) {
		case 1:
			selectStringRId = R.string.baba_privacy_lastseen_everyone;
			break;
		case 2:
			selectStringRId = R.string.baba_privacy_lastseen_nobody;
			break;
		case 3:
			selectStringRId = R.string.baba_privacy_lastseen_contacts;
			break;
		default:
			break;
		}
		return selectStringRId;
	}
	/**
	 * Get last seen stringRes
	 */
	public static int getLastSeenPrivacy() {
		// Returns a string resource id for display, not the stored code itself.
		return getPrivacyStringRes("last_seen_type");
	}

	/**
	 * get avatar privacy
	 */
	public static int getAvatarPrivacy() {
		return getPrivacyStringRes("avatar_privacy_type");
	}

	/**
	 * get status privacy
	 */
	public static int getStatusPrivacy() {
		return getPrivacyStringRes("status_privacy_type");
	}

	/**
	 * Save avatar privacy
	 */
	public static void saveAvatarPrivacy(int type) {
		saveSetting("avatar_privacy_type", type);
	}

	/**
	 * Save status privacy
	 */
	public static void saveStatusPrivacy(int type) {
		saveSetting("status_privacy_type", type);
	}

	public static void saveHaveReadPrivacyType(int haveReadPrivacyType) {
		saveSetting("have_read_privacy_type", haveReadPrivacyType);
	}

	public static int getHaveReadPrivacyType() {
		// An unset value reads as 1, which hasEnableReadPrivacy treats as enabled.
		return getSetting("have_read_privacy_type", 1);
	}

	public static boolean hasEnableReadPrivacy() {
		// True both when 1 was saved and when nothing was saved yet; any other stored number gives
		// false.
		return getHaveReadPrivacyType() == 1;
	}

	public static boolean getUploadContactInCrement() {
		return getSetting("uploadcontact_increment", false);
	}

	public static void setUploadContactInCrement(boolean inCrement) {
		saveSetting("uploadcontact_increment", inCrement);
	}

	public static boolean getActivateWelcomeShowed() {
		return getSetting("welcome_showed", false);
	}

	public static void setActivateWelcomeShowed(boolean showed) {
		saveSetting("welcome_showed", showed);
	}

	/**
	 * set is new activated
	 */
	public static void setIsNewActivated(boolean isNewActivated) {
		saveSetting("is_new_activated", isNewActivated);
	}

	public static void setEnableVoiceCall(boolean enable) {
		saveSetting("EnableVoiceCall", enable);
	}

	public static boolean getEnableVoiceCall() {
		return getSetting("EnableVoiceCall", true);
	}

	public static void setEnableVideoCall(boolean enable) {
		saveSetting("EnableVideoCall", enable);
	}

	public static boolean getEnableVideoCall() {
		return getSetting("EnableVideoCall", true);
	}

	public static void savePhotoAutoDownloadOption(int autoDownloadOption) {
		saveSetting("photoAutoDownloadOption", autoDownloadOption);
	}

	public static int getPhotoAutoDownloadOption() {
		// Defaults differ by media type: photo and gif default to 2, while video, original photo
		// and music default to 1.
		return getSetting("photoAutoDownloadOption", 2);
	}

	public static void saveWebloginQRCodeTipShown(boolean shown) {
		saveSetting("Weblogin_qrcode_tipshown_key", shown);
	}

	public static boolean getWebloginQRCodeTipShown() {
		return getSetting("Weblogin_qrcode_tipshown_key", false);
	}

	public static void saveVideoAutoDownloadOption(int autoDownloadOption) {
		saveSetting("videoAutoDownloadOption", autoDownloadOption);
	}

	public static int getVideoAutoDownloadOption() {
		return getSetting("videoAutoDownloadOption", 1);
	}

	public static int getOrginalPhotoAutoDownloadOption() {
		// The key is spelled "orginalphotoAutoDownloadOption" both here and in the saver below;
		// both must change together or saved values stop being found.
		return getSetting("orginalphotoAutoDownloadOption", 1);
	}

	public static void saveOriginalPhtoAutoDownloadOption(
			int autoDownloadOption) {
		saveSetting("orginalphotoAutoDownloadOption", autoDownloadOption);
	}

	public static void saveGifAutoDownloadOption(int autoDownloadOption) {
		saveSetting("gifAutoDownloadOption", autoDownloadOption);
	}

	public static int getGifAutoDownloadOption() {
		return getSetting("gifAutoDownloadOption", 2);
	}

	public static void saveMusicAutoDownloadOption(int autoDownloadOption) {
		saveSetting("musicAutoDownloadOption", autoDownloadOption);
	}

	public static int getMusicAutoDownloadOption() {
		return getSetting("musicAutoDownloadOption", 1);
	}

	public static void saveAutoSaveGalleryOption(boolean enable) {
		saveSetting("auto_save", enable);
	}

	public static boolean getAutoSaveGalleryOption() {
		return getSetting("auto_save", false);
	}

	/**
	 * Overwrites the in-memory counter; nothing is persisted.
	 */
	public static void setNewMatchFriend(int multi) {
		newMatchFriend = multi;
	}

	/**
	 * Adds to the in-memory counter without any bound check, so a negative argument lowers it.
	 */
	public static void addNewMatchFriend(int multi) {
		newMatchFriend = newMatchFriend + multi;
	}

	public static int getNewMatchFriend() {
		return newMatchFriend;
	}

	public static boolean getMatchUserForActivateFinish() {
		return getSetting("MatchUserForActivateFinish", false);
	}

	public static void setMatchUserForActivateFinish(boolean finish) {
		saveSetting("MatchUserForActivateFinish", finish);
	}

	public static long getLastLoginTime() {
		// -1 marks that no login time has been stored for this user.
		return getSetting("last_login_time", -1l);
	}

	public static long getSomanewsLastRefresh() {
		// -1 marks that no refresh time has been stored for this user.
		return getSetting("somanews_lastrefresh", -1l);
	}

	public static void saveSomanewsLastRefresh(long time) {
		saveSetting("somanews_lastrefresh", time);
	}

	public static void saveLastLoginTime(long millSeconds) {
		saveSetting("last_login_time", millSeconds);
	}

	public static void setContactFirstMatched(boolean isFirstMatched) {
		saveSetting("first_matched", isFirstMatched);
	}

	public static boolean isContactFirstMatched() {
		return getSetting("first_matched", false);
	}

	public static void setContactFirstUploaded(boolean isFirstUploaded) {
		saveSetting("first_uploaded", isFirstUploaded);
	}

	public static boolean isContactFirstUploaded() {
		return getSetting("first_uploaded", false);
	}

	public static boolean isCheckedOldVersionUploadContact() {
		return getSetting("checked_old_version_upload", false);
	}

	public static void setCheckedOldVersionUploadContact(boolean isChecked) {
		saveSetting("checked_old_version_upload", isChecked);
	}

	/**
	 * A null list is ignored and leaves the stored value untouched, so null cannot be used to
	 * clear favourites; an empty list is stored as an empty JSON array.
	 */
	public static void saveFavouriteGroups(List<GroupInfo> favGroupList) {
		if (favGroupList != null) {
			Gson gson = new Gson();
			// The anonymous TypeToken subclass keeps the generic element type at runtime so Gson
			// serialises the list as List of GroupInfo.
			java.lang.reflect.Type type = new TypeToken<List<GroupInfo>>() {
			}.getType();
			saveSetting("Favourite_groups_key", gson.toJson(favGroupList, type));

			// After saving, each favourite without a local GroupModel triggers
			// GroupHelper.getGroupInfoRequest; this runs on every save, so re-saving a list
			// re-requests every group that is still unknown locally.
			for (GroupInfo info : favGroupList) {
				GroupModel groupModel = GroupHelper
						.getGroupModel(info.getGid());
				if (groupModel == null) {
					GroupHelper.getGroupInfoRequest(info.getGid());
				}
			}
		}
	}

	/**
	 * Returns null when nothing or an empty string is stored, and otherwise a new list parsed from
	 * JSON; callers may modify it freely but must call saveFavouriteGroups to persist changes.
	 */
	public static List<GroupInfo> getFavouriteGroups() {
		List<GroupInfo> favGroupList = null;
		String gsonString = getSetting("Favourite_groups_key", "");
		if (!TextUtils.isEmpty(gsonString)) {
			Gson gson = new Gson();
			java.lang.reflect.Type type = new TypeToken<List<GroupInfo>>() {
			}.getType();
			// Gson parses the whole stored list; if the JSON is malformed, Gson's exception
			// propagates to the caller because nothing here catches it.
			favGroupList = gson.fromJson(gsonString, type);
		}
		return favGroupList;
	}

	/**
	 * Compares only by group id and skips null entries; a null or empty stored list means not a
	 * favourite.
	 */
	public static boolean isInGroupFav(long groupID) {
		List<GroupInfo> favList = SettingHelper.getFavouriteGroups();
		if (favList == null || favList.size() == 0) {
			return false;
		}
		for (GroupInfo group : favList) {
			if (group != null && group.getGid() == groupID) {
				return true;
			}
		}
		return false;
	}

	public static void saveGroupToFav(long groupID) {
		GroupInfo favgroup = new GroupInfo();
		favgroup.setGid(groupID);
		// The name is filled only when the group is known locally; otherwise the entry holds just
		// the id and saveFavouriteGroups later requests its info.
		GroupModel groupModel = GroupHelper.getGroupModel(groupID);
		if (groupModel != null) {
			favgroup.setName(groupModel.getGroupName());
		}
		List<GroupInfo> favList = SettingHelper.getFavouriteGroups();
		if (favList == null) {
			favList = new ArrayList<GroupInfo>();
		}
		// Appends only when no entry has the same id. For example, with stored ids [10, 20],
		// saving 20 leaves the list unchanged, while saving 30 gives [10, 20, 30]; the list is
		// rewritten in both cases.
		if (favList.size() > 0) {
			boolean isGroupNotInFav = true;
			for (GroupInfo group : favList) {
				if (group != null && group.getGid() == groupID) {
					isGroupNotInFav = false;
					break;
				}
			}
			if (isGroupNotInFav) {
				favList.add(favgroup);
			}
		} else {
			favList.add(favgroup);
		}
		// Saving goes through saveFavouriteGroups, so the new entry also triggers a group info
		// request when no local model exists.
		SettingHelper.saveFavouriteGroups(favList);
	}

	public static void deleteGroupFromFav(long groupID) {
		List<GroupInfo> favList = SettingHelper.getFavouriteGroups();
		if (favList != null) {
			int indexDeletedGroup = -1;
			// Stops at the first entry with the matching id, so only one entry is removed even if
			// the list held duplicates.
			for (int i = 0; i < favList.size(); i++) {
				if (favList.get(i).getGid() == groupID) {
					indexDeletedGroup = i;
					break;
				}
			}
			// The list is rewritten and the delete broadcast sent only when a match was found, so
			// deleting an id that is not stored sends nothing.
			if (indexDeletedGroup != -1) {
				favList.remove(indexDeletedGroup);
				SettingHelper.saveFavouriteGroups(favList);
				CocoDaoBroadcastUtil.sendDeleteFavGroupIntent();
			}
		}
	}

	public static void setBackgroundImage(String url) {
		saveSetting("background_image_key", url);
	}

	public static String getBackgroundImage() {
		// An empty string is the default when no background image has been set.
		return getSetting("background_image_key", "");
	}

	public static void setTellFriendShowCount(long flag) {
		SettingHelper.saveSetting("PREFENCE_SHOWTELLFRIEND_COUNT", flag);
	}

	public static long getTellFriendShowCount() {
		return SettingHelper.getSetting("PREFENCE_SHOWTELLFRIEND_COUNT", 0L);
	}

	public static void setTellFriendCount(long flag) {
		SettingHelper.saveSetting("PREFENCE_TELLFRIEND_COUNT", flag);
	}

	public static long getTellFriendCount() {
		return SettingHelper.getSetting("PREFENCE_TELLFRIEND_COUNT", 0L);
	}

	public static void setRecentCallLogGet(boolean isGeted) {
		saveSetting("isrecentcallloggeted", isGeted);
	}

	public static boolean isRecentCallLogGet() {
		return getSetting("isrecentcallloggeted", false);
	}

	public static boolean isUpdatedSessionForFilterRTCChat() {
		return getSetting("isUpdatedSessionForFilterRTCChat", false);
	}

	public static void setUpdatedSessionForFilterRTCChat(boolean isUpdated) {
		saveSetting("isUpdatedSessionForFilterRTCChat", isUpdated);
	}

	public static void setNeedUploadOldNickName(boolean need) {
		saveSetting("NeedUploadOldNickName", need);
	}

	public static boolean isNeedUploadOldNickName() {
		return getSetting("NeedUploadOldNickName", true);
	}

	/**
	 * somaNewsNewVersion picks which support flag decides visibility: the new-version flag when
	 * true, the old-version flag otherwise.
	 */
	public static boolean isShowSomaNews() {
		return SomaConfigMgr.getInstance().somaNewsNewVersion() ? SomaConfigMgr
				.getInstance().supportNewSomaNews() : SomaConfigMgr
				.getInstance().supportOldSomaNews();
	}

	public static void setShowSomaNews(boolean showSomaNews) {
	}

	/**
	 * Sums a first-install badge and the stored count. For example, with the new version
	 * supported, the first-install flag set to false and a stored count of 1, the result is 1 + 1
	 * = 2. Because the flag defaults to true, the extra 1 appears only after something stores
	 * false.
	 */
	public static int getSomanewsUnread() {
		int somanewsUnread = 0;
		
		if(SomaConfigMgr.getInstance().somaNewsNewVersion() && SomaConfigMgr.getInstance().supportNewSomaNews()){
			if(getSomanewsFirstInstallReaded()){
				somanewsUnread = 0;
			}
			else{
				somanewsUnread = 1;
			}
		}

		// The stored count is added whatever the SomaConfigMgr flags say, so the result can be
		// non-zero even when the new version is not supported.
		somanewsUnread += getSetting("somanews_unreadcount", 0);
		return somanewsUnread;
	}
	
	public static void setSomanewsFirstinstallReaded(boolean readed){
		saveSetting("somanews_firstinstall_read", readed);
	}
	public static boolean getSomanewsFirstInstallReaded(){
		// Defaults to true, meaning the first-install item counts as read unless false was saved.
		return getSetting("somanews_firstinstall_read", true);
	}

	public static void increaseSomanewsUnread() {
		// Writes the value 1 rather than adding to the current count, so repeated calls leave the
		// stored count at 1.
		saveSetting("somanews_unreadcount", 1);
	}

	public static void clearSomanewsUnread() {
		saveSetting("somanews_unreadcount", 0);
	}
	
	public static void setContactFailUploadCount(int count) {
		saveSetting("contact_fail_upload_count", count);
	}
	
	public static void setContactSuccessUploadCount(int count) {
		saveSetting("contact_success_upload_count", count);
	}
	
	public static void setContactStartUploadTime(long time) {
		saveSetting("contact_start_upload_time", time);
	}

	public static int getContactFailUploadCount() {
		return getSetting("contact_fail_upload_count", 0);
	}

	public static int getContactSuccessUploadCount() {
		return getSetting("contact_success_upload_count", 0);
	}

	public static long getContactStartUploadTime() {
		// When no start time was saved, this returns the current server time, so an unset value
		// reads as now rather than as 0.
		return getSetting("contact_start_upload_time", BabaAppRuntime.getInstance().getServerTimeMillisecond());
	}
	
	public static void setAbstractThreadLimitCountStartTime(String name, long count) {
		// Keys are built per caller name, so each name keeps its own start time and loop count;
		// the same suffix must be used in the getter below.
		saveSetting(name + "_abstracttaskthreadlimitcountconstant_start_time", count);
	}
	
	public static long getAbstractThreadLimitCountStartTime(String name) {
		// Like the contact upload time, an unset start time reads as the current server time.
		return getSetting(name + "_abstracttaskthreadlimitcountconstant_start_time",
				BabaAppRuntime.getInstance().getServerTimeMillisecond());
	}
	
	public static void setAbstractThreadLimitCountLoopCount(String name, int count) {
		saveSetting(name + "_abstracttaskthreadlimitcountconstant_loop_count", count);
	}
	
	public static int getAbstractThreadLimitCountLoopCount(String name) {
		return getSetting(name + "_abstracttaskthreadlimitcountconstant_loop_count", 0);
	}
	
	public static void setSyncBlockListSuccess(boolean success){
		saveSetting("sync_block_list_state", success);
	}
	
	public static boolean getSyncBlockListSuccess(){
		return getSetting("sync_block_list_state", false);
	}

	public static int getSubscribeRetryCount() {
		return getSetting("SUBSRIBEBATCH", 0);
	}

	public static void setSubscribeRetryCount(int count) {
		saveSetting("SUBSRIBEBATCH", count);
	}
	
	public static String getSubscribeBatchOids() {
		return getSetting("SUBSRIBEBATCH_OIDS", "");
	}
	
	/**
	 * Each id is followed by a comma, so [5, 7] is stored as "5,7," with a trailing comma; a null
	 * or empty list stores an empty string, which overwrites any earlier value.
	 */
	public static void setSubscribeBatchOids(List<Long> oids) {
		StringBuffer sb = new StringBuffer();
		if (oids != null && !oids.isEmpty()) {
			for (Long oid : oids) {
				sb.append(oid);
				sb.append(",");
			}
		}
		saveSetting("SUBSRIBEBATCH_OIDS", sb.toString());
	}
	
	public static String getServerUploadFilePubKey() {
		// Falls back to a built-in default string when no key has been saved for this user.
		return getSetting("SERVERUPLOADFILE_PUBKEY", "c70043d7a675b9fe10273293d7990aa6a295593b4ebaa0af9861770f5ebcef49");
	}
	
	public static void setServerUploadFilePubKey(String key) {
		saveSetting("SERVERUPLOADFILE_PUBKEY", key);
	}
	
	/**
	 * Read-modify-write with no locking: it reads the current count and stores it plus one. The
	 * type is appended directly after "ads_checkcount" with no separator; for example, type
	 * "launch" uses key "ads_checkcountlaunch", and a count of 2 becomes 3.
	 */
	public static void addAdsCheckCount(String type) {
		saveSetting("ads_checkcount" + type, getAdsCheckCount(type) + 1);
	}
	
	public static int getAdsCheckCount(String type) {
		return getSetting("ads_checkcount" + type, 0);
	}
	
	public static void setAdsCheckTime(String type) {
		// Stamps the current server time from BabaAppRuntime rather than the device clock; the
		// getter returns 0 when no time was stored.
		saveSetting("ads_checktime" + type, BabaAppRuntime.getInstance().getServerTimeMillisecond());
	}
	
	public static long getAdsCheckTime(String type) {
		return getSetting("ads_checktime" + type, 0L);
	}
	
	public static void setAdsShowTime(String type) {
		// Same key scheme as the check time, using the "ads_showtime" prefix plus the type.
		saveSetting("ads_showtime" + type, BabaAppRuntime.getInstance().getServerTimeMillisecond());
	}
	
	public static long getAdsShowTime(String type) {
		return getSetting("ads_showtime" + type, 0L);
	}
	
	public static void setAdsUnreadCount(int count) {
		saveSetting("ads_unreadcount", count);
	}
	
	public static int getAdsUnreadCount() {
		return getSetting("ads_unreadcount", 0);
	}
	
	
	/**
	 * 获取启动AD
	 */
	public static BaseSomaAdsModel getLaunchAdsModel() {
		// The default is null here, and TextUtils.isEmpty treats both null and an empty string as
		// no stored model.
		final String json = getSetting("ads_launchadsmodel", null);
		BaseSomaAdsModel model = null;
		if (!TextUtils.isEmpty(json)) {
			try {
				// Parses into the concrete APPAdsModel but returns it as BaseSomaAdsModel; a parse
				// failure is logged and null is returned, the same result as when nothing is
				// stored.
				model = JSONUtils.fromJson(json, APPAdsModel.class);
			} catch (Exception e) {
				AZusLog.e(TAG, e);
			}
		}
		return model;
	}
	
	/**
	 * 记录启动AD
	 */
	public static void setLaunchAdsModel(String model) {
		// Stores the raw JSON string as given; it is parsed only when getLaunchAdsModel reads it.
		saveSetting("ads_launchadsmodel", model);
	}
	
	public static boolean needReUploadContacts() {
		// Defaults to true, so a user who never set this value reads as needing a re-upload.
		return getSetting("contact_needreuploadcontacts", true);
	}
	
	public static void setNeedReUploadContacts(boolean needReUploadContacts) {
		saveSetting("contact_needreuploadcontacts", needReUploadContacts);
	}
	
	public static void setReUploadContactsTime(long time) {
		saveSetting("contact_reuploadcontacts_time", time);
	}
	
	public static long getReUploadContactsTime() {
		return getSetting("contact_reuploadcontacts_time", 0L);
	}
	
	public static void setTipNordenoInMaintab(boolean tiped) {
		saveSetting("nordeno_tip_maintab", tiped);
	}
	
	public static boolean needTipNordenoInMaintab() {
		// Each tip flag defaults to true, so its tip is needed until the matching setter stores
		// false.
		return getSetting("nordeno_tip_maintab", true);
	}
	
	public static void setTipNordenoInMaintabMenu(boolean tiped) {
		saveSetting("nordeno_tip_maintab_menu", tiped);
	}
	
	public static boolean needTipNordenoInMaintabMenu() {
		return getSetting("nordeno_tip_maintab_menu", true);
	}
	
	public static void setTipNordenoInChat(boolean tiped) {
		saveSetting("nordeno_tip_chat", tiped);
	}
	
	public static boolean needTipNordenoInChat() {
		return getSetting("nordeno_tip_chat", true);
	}
	
	public static void setTipMusicInChat(boolean tiped) {
		saveSetting("Music_tip_chat", tiped);
	}
	
	public static boolean needTipMusicInChat() {
		return getSetting("Music_tip_chat", true);
	}
	
	public static void setHasSomaWelcomeMessage(boolean hasSomaWelcomeMessage) {
		saveSetting("hasSomaWelcome", hasSomaWelcomeMessage);
	}
	
	public static boolean hasSomaWelcomeMessage() {
		// Defaults to false until setHasSomaWelcomeMessage stores true for this user.
		return getSetting("hasSomaWelcome", false);
	}
}
