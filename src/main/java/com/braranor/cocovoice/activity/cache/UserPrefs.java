/*
 * Stores per-user settings in an Android SharedPreferences file named "User_" plus the logged-in
 * user's id. Each typed put/get helper looks up the current user's file on every call. With no
 * user, or a negative id, writes are dropped and reads return the caller's default. The named
 * accessors wrap fixed keys with their own defaults. A few accessors build keys by appending a
 * task name or ad position, and others keep lists as Gson JSON strings. sessionCounter lives only
 * in memory and is never written to the file.
 */
package com.braranor.cocovoice.activity.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.obrilia.android.core.ApplicationHelper;
import com.obrilia.android.util.AZusLog;
import com.obrilia.android.util.JSONUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.braranor.baba.R;
import com.braranor.baba.SessionManager;
import com.braranor.cocovoice.activity.ad.launch.APPAdsModel;
import com.braranor.cocovoice.activity.ad.launch.BaseSomaAdsModel;
import com.braranor.cocovoice.dao.DaoBroadcasts;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.dao.SomaConfigManager;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.dao.model.GroupModel;
import com.braranor.cocovoice.httpservice.bean.GroupInfo;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class UserPrefs {
    /**
     * Kept in a static field, not in preferences. It is shared across users, is not touched by
     * clearUserPrefs, and starts at 0 again in each new process.
     */
    public static int sessionCounter = 0;
    private static final String PREFENCE_BACKGROUND_IMAGE_KEY = "background_image_key";
    private static final String LAST_TAB_INDEX = "last_tab_index";
    private static final String NOTIFICATION_ALERT_KEY = "notification_alert";
    private static final String MESSAGE_PREVIEW_KEY = "message_preview";
    private static final String NOTIFICATION_VIBRATE_KEY = "notification_vibrate";
    private static final String NOTIFICATION_SOUND_URI_KEY = "notify_sound_uri";

    private static final String HAVE_SHOWN_FRIENDQUAN_GUIDE = "have_shown_friendquan_guide";
    private static final String LAST_SEEN_TYPE = "last_seen_type";
    private static final String AVATAR_PRIVACY_TYPE = "avatar_privacy_type";
    private static final String REGION_PRIVACY_TYPE = "region_privacy_type";
    private static final String STATUS_PRIVACY_TYPE = "status_privacy_type";
    private static final String UPLOAD_CONTACT_INCREMENT = "uploadcontact_increment";
    private static final String WEBLOGIN_QRCODE_TIPSHOWN_KEY = "Weblogin_qrcode_tipshown_key";
    private static final String WEB_ALERT_KEY = "web_alert_key";
    private static final String VOICE_CALL = "EnableVoiceCall";
    private static final String VIDEO_CALL = "EnableVideoCall";
    private static final String HAVE_READ_PRIVACY_TYPE = "have_read_privacy_type";
    private static final String WELCOME_SHOWED = "welcome_showed";
    private static final String AUTO_SAVE = "auto_save";
    private static final String PHOTO_AUTO_DOWNLOAD_OPTION = "photoAutoDownloadOption";
    private static final String VIDEO_AUTO_DOWNLOAD_OPTION = "videoAutoDownloadOption";
    private static final String ORIGINAL_PHOTO_AUTO_DOWNLOAD_OPTION = "orginalphotoAutoDownloadOption";
    private static final String GIF_AUTO_DOWNLOAD_OPTION = "gifAutoDownloadOption";
    private static final String MUSIC_AUTO_DOWNLOAD_OPTION = "musicAutoDownloadOption";
    private static final String FILE_AUTO_DOWNLOAD_OPTION = "fileAutoDownloadOption";
    private static final String SOMANEWS_LAST_REFRESH = "somanews_lastrefresh";
    private static final String MATCH_USER_FOR_ACTIVATE_FINISH = "MatchUserForActivateFinish";

    private static final String FAVOURITE_GROUPS = "Favourite_groups_key";
    private static final String FIRST_MATCHED = "first_matched";
    private static final String FIRST_UPLOADED = "first_uploaded";
    private static final String CHECKED_OLD_VERSION_UPLOAD = "checked_old_version_upload";
    private static final String SEARCH_GROUP_HISTORY = "search_group_history_key";

    private static final String SHOWTELLFRIEND_COUNT = "PREFENCE_SHOWTELLFRIEND_COUNT";
    private static final String TELLFRIEND_COUNT = "PREFENCE_TELLFRIEND_COUNT";
    private static final String RECENTCALLLOGGETED = "isrecentcallloggeted";

    private static final String IS_NEW_ACTIVATED = "is_new_activated";

    private static final String CALLS_VIBRATE = "calls_vibrate";

    private static final String MARKET_STICKER_TIME = "market_sticker_time";
    private static final String CUSTOM_STICKER_TIME = "custom_sticker_time";
    private static final String STICKER_UPDATE_TIME = "sticker_update_time";
    private static final String HAS_NEW_STICKER = "has_new_sticker";
    private static final String IS_UPDATED_SESSION_FOR_FILTER_RTCCHAT = "isUpdatedSessionForFilterRTCChat";
    private static final String NEED_UPLOAD_OLD_NICK_NAME = "NeedUploadOldNickName";
    private static final String SOMANEWS_FIRSTINSTALL_UNREAD = "somanews_unreadcount";
    private static final String SOMANEWS_FIRSTINSTALL_READ = "somanews_firstinstall_read";
    private static final String GOLD_UNREAD = "gold_unreadcount";
    private static final String GOLD_MSG_VERSION = "gold_msg_version";
    private static final String LAST_LOGIN_TIME = "last_login_time";
    private static final String CONTACT_FAIL_UPLOAD_COUNT = "contact_fail_upload_count";
    private static final String CONTACT_SUCCESS_UPLOAD_COUNT = "contact_success_upload_count";
    private static final String CONTACT_START_UPLOAD_TIME = "contact_start_upload_time";
    private static final String SYNC_BLOCK_LIST_STATE = "sync_block_list_state";

    private static final String SUBSRIBEBATCH = "SUBSRIBEBATCH";
    private static final String SUBSRIBEBATCH_OIDS = "SUBSRIBEBATCH_OIDS";

    private static final String SERVERUPLOADFILE_PUBKEY = "SERVERUPLOADFILE_PUBKEY";

    private static final String ABSTRACTTASK_START_TIME = "abstracttaskthreadlimitcountconstant_start_time";
    private static final String ABSTRACTTASK_LOOP_COUNT = "abstracttaskthreadlimitcountconstant_loop_count";

    private static final String ADS_CHECKCOUNT = "ads_checkcount";
    private static final String ADS_CHECKTIME = "ads_checktime";
    private static final String ADS_SHOWTIME = "ads_showtime";

    /**
     * Holds the raw JSON text passed to setLaunchAdsModel; getLaunchAdsModel parses it when read.
     */
    private static final String ADS_LAUNCHADSMODEL = "ads_launchadsmodel";
    //重新上传之前上传过的通讯录
    private static final String CONTACT_NEEDRE_UPLOADCONTACTS = "contact_needreuploadcontacts";
    private static final String CONTACT_REUPLOADCONTACTS_TIME = "contact_reuploadcontacts_time";

    private static final String NORDENO_TIP_MAIN_TAB = "nordeno_tip_maintab";
    private static final String GAME_TIP_CHAT = "Game_tip_chat";

    private static final String HAS_SOMA_WELCOME = "hasSomaWelcome";

    private static final String ANONYMOUS_INVESTIGATION_UNREAD_CNT = "anonymous_investigation_unread_cnt";    //匿名调查未读提示条数

    private static final String GOLD_NEED_TIP = "gold_needtip";
    private static final String GOLD_TIPPED = "gold_tipped";
    private static final String WALLET_HAS_PWD = "wallet_haspwd";
    private static final String GOLD_TIP_WATCHAD = "gold_tip_watchad";

    /**
     * These are the raw ints stored under the privacy keys. getPrivacyResId turns them into string
     * resource ids.
     */
    private static final int PRIVACY_TYPE_EVERYONE = 1;
    private static final int PRIVACY_TYPE_NOBODY = 2;
    private static final int PRIVACY_TYPE_MYCONTACT = 3;

    /**
     * Takes an explicit id, so it can wipe any user's file, not only the current one, and it works
     * while logged out. commit() writes to disk before returning.
     */
    public static void clearUserPrefs(long userId) {
        Context context = ApplicationHelper.getContext();
        SharedPreferences sp = context.getSharedPreferences("User_" + userId, 0);
        Editor editor = sp.edit();
        editor.clear();
        editor.commit();
    }

    /**
     * Looked up again on every call, so after a user switch all reads and writes go to the new
     * user's file. Id 0 is accepted; only a null user or a negative id yields null. Mode 0 is
     * Context.MODE_PRIVATE.
     */
    private static SharedPreferences getUserPrefs() {
        CurrentUser user = LoginedUserManager.getCurrentUser();
        if (user != null && user.getUserId() >= 0) {

            Context context = ApplicationHelper.getContext();
            return context.getSharedPreferences("User_" + user.getUserId(), 0);
        } else {
            return null;
        }
    }

    /**
     * Like the other put helpers, this silently does nothing when there is no user file. It uses
     * commit(), which writes synchronously on the calling thread.
     */
    public static void putStringPref(String key, String value) {
        SharedPreferences sp = getUserPrefs();
        if (sp != null) {
            Editor editor = sp.edit();
            editor.putString(key, value);
            editor.commit();
        }
    }

    public static void putIntPref(String key, int value) {
        SharedPreferences sp = getUserPrefs();
        if (sp != null) {
            Editor editor = sp.edit();
            editor.putInt(key, value);
            editor.commit();
        }
    }

    public static void putLongPref(String key, long value) {
        SharedPreferences sp = getUserPrefs();
        if (sp != null) {
            Editor editor = sp.edit();
            editor.putLong(key, value);
            editor.commit();
        }
    }

    public static void putBooleanPref(String key, boolean value) {
        SharedPreferences sp = getUserPrefs();
        if (sp != null) {
            Editor editor = sp.edit();
            editor.putBoolean(key, value);
            editor.commit();
        }
    }

    /**
     * With no user file the default comes back unchanged, so a null default gives null.
     */
    public static String getStringPref(String key, String def) {
        SharedPreferences sp = getUserPrefs();
        return sp != null ? sp.getString(key, def) : def;
    }

    public static boolean getBooleanPref(String key, boolean def) {
        SharedPreferences sp = getUserPrefs();
        return sp != null ? sp.getBoolean(key, def) : def;
    }

    public static long getLongPref(String key, long def) {
        SharedPreferences sp = getUserPrefs();
        return sp != null ? sp.getLong(key, def) : def;
    }

    public static int getIntPref(String key, int def) {
        SharedPreferences sp = getUserPrefs();
        return sp != null ? sp.getInt(key, def) : def;
    }


    public static void setNotificationAlert(boolean alert) {
        putBooleanPref(NOTIFICATION_ALERT_KEY, alert);
    }

    public static void setMessagePreview(boolean preview) {
        putBooleanPref(MESSAGE_PREVIEW_KEY, preview);
    }

    public static void setNotifySoundUri(String uri) {
        putStringPref(NOTIFICATION_SOUND_URI_KEY, uri);
    }

    public static void setNotificationVibrate(boolean vibrate) {
        putBooleanPref(NOTIFICATION_VIBRATE_KEY, vibrate);
    }

    public static void setFriendquanGuideShown(boolean shown) {
        putBooleanPref(HAVE_SHOWN_FRIENDQUAN_GUIDE, shown);
    }

    public static void setWebAlert(boolean alert) {
        putBooleanPref(WEB_ALERT_KEY, alert);
    }

    public static boolean hasShownFriendquanGuide() {
        return getBooleanPref(HAVE_SHOWN_FRIENDQUAN_GUIDE, false);
    }

    /**
     * Notifications, preview and vibration default to on for a user who has never changed them.
     */
    public static boolean isNotificationAlert() {
        return getBooleanPref(NOTIFICATION_ALERT_KEY, true);
    }

    public static boolean isMessagePreview() {
        return getBooleanPref(MESSAGE_PREVIEW_KEY, true);
    }

    public static boolean isNotificationVibrate() {
        return getBooleanPref(NOTIFICATION_VIBRATE_KEY, true);
    }

    public static boolean isWebAlert() {
        return getBooleanPref(WEB_ALERT_KEY, false);
    }

    public static int getLastTabIndex() {
        return getIntPref(LAST_TAB_INDEX, 0);
    }

    public static void setLastTabIndex(int tab) {

        putIntPref(LAST_TAB_INDEX, tab);
    }

    public static void setHasNewSticker(boolean hasNewSticker) {
        putBooleanPref(HAS_NEW_STICKER, hasNewSticker);
    }

    public static long getMarketStickerTime() {
        return getLongPref(MARKET_STICKER_TIME, 0);
    }

    public static void setMarketStickerTime(long v) {
        putLongPref(MARKET_STICKER_TIME, v);
    }

    public static long getCustomStickerTime() {
        return getLongPref(CUSTOM_STICKER_TIME, 0);
    }

    public static void setCustomStickerTime(long v) {
        putLongPref(CUSTOM_STICKER_TIME, v);
    }

    public static void setStickerUpdateTime(long v) {
        putLongPref(STICKER_UPDATE_TIME, v);
    }

    public static boolean isCallsVibrate() {
        return getBooleanPref(CALLS_VIBRATE, true);
    }

    public static int getLastSeenType() {
        return getPrivacyResId(LAST_SEEN_TYPE);
    }

    public static int getAvatarPrivacyType() {
        return getPrivacyResId(AVATAR_PRIVACY_TYPE);
    }

    public static int getRegionPrivacyType() {
        return getPrivacyResId(REGION_PRIVACY_TYPE);
    }

    public static int getStatusPrivacyType() {
        return getPrivacyResId(STATUS_PRIVACY_TYPE);
    }

    /**
     * Returns a string resource id, not the stored int. Example: a stored 2 gives
     * R.string.baba_privacy_lastseen_nobody. A missing key or an unknown value such as 7 gives the
     * "everyone" string. The last-seen, avatar, region and status getters all share these three
     * strings.
     */
    private static int getPrivacyResId(String key) {
        switch (getIntPref(key, PRIVACY_TYPE_EVERYONE)) {
            case PRIVACY_TYPE_EVERYONE:
                return R.string.baba_privacy_lastseen_everyone;
            case PRIVACY_TYPE_NOBODY:
                return R.string.baba_privacy_lastseen_nobody;
            case PRIVACY_TYPE_MYCONTACT:
                return R.string.baba_privacy_lastseen_contacts;
            default:
                return R.string.baba_privacy_lastseen_everyone;
        }
    }

    /**
     * Stores the raw int, so it is not the inverse of getLastSeenType. After setLastSeenType(3),
     * getLastSeenType() returns R.string.baba_privacy_lastseen_contacts, not 3.
     */
    public static void setLastSeenType(int type) {
        putIntPref(LAST_SEEN_TYPE, type);
    }

    public static void setAvatarPrivacyType(int type) {
        putIntPref(AVATAR_PRIVACY_TYPE, type);
    }

    public static void setRegionPrivacyType(int type) {
        putIntPref(REGION_PRIVACY_TYPE, type);
    }

    public static void setStatusPrivacyType(int type) {
        putIntPref(STATUS_PRIVACY_TYPE, type);
    }

    public static void setHaveReadPrivacyType(int type) {
        putIntPref(HAVE_READ_PRIVACY_TYPE, type);
    }

    /**
     * Unlike the other privacy getters, this returns the raw stored int, defaulting to
     * PRIVACY_TYPE_EVERYONE (1).
     */
    public static int getHaveReadPrivacyType() {
        return getIntPref(HAVE_READ_PRIVACY_TYPE, PRIVACY_TYPE_EVERYONE);
    }

    public static boolean isHaveReadPrivacyEveryone() {
        return getHaveReadPrivacyType() == PRIVACY_TYPE_EVERYONE;
    }

    public static boolean isUploadContactIncrement() {
        return getBooleanPref(UPLOAD_CONTACT_INCREMENT, false);
    }

    public static void setUploadContactIncrement(boolean isNeed) {
        putBooleanPref(UPLOAD_CONTACT_INCREMENT, isNeed);
    }

    public static boolean isWelcomeShowed() {
        return getBooleanPref(WELCOME_SHOWED, false);
    }

    public static void setWelcomeShowed(boolean isShowed) {
        putBooleanPref(WELCOME_SHOWED, isShowed);
    }

    public static void setNewActivated(boolean value) {
        putBooleanPref(IS_NEW_ACTIVATED, value);
    }

    public static void setVoiceCallEnabled(boolean value) {
        putBooleanPref(VOICE_CALL, value);
    }

    public static boolean isVoiceCallEnabled() {
        return getBooleanPref(VOICE_CALL, true);
    }

    public static void setVideoCallEnabled(boolean value) {
        putBooleanPref(VIDEO_CALL, value);
    }

    public static boolean isVideoCallEnabled() {
        return getBooleanPref(VIDEO_CALL, true);
    }

    public static void setPhotoAutoDownloadOption(int option) {
        putIntPref(PHOTO_AUTO_DOWNLOAD_OPTION, option);
    }

    /**
     * Photo and GIF options default to 2, while video, original photo, music and file default to
     * 1.
     */
    public static int getPhotoAutoDownloadOption() {
        return getIntPref(PHOTO_AUTO_DOWNLOAD_OPTION, 2);
    }

    public static void setWebloginQrTipShown(boolean shown) {
        putBooleanPref(WEBLOGIN_QRCODE_TIPSHOWN_KEY, shown);
    }

    public static boolean isWebloginQrTipShown() {
        return getBooleanPref(WEBLOGIN_QRCODE_TIPSHOWN_KEY, false);
    }

    public static void setVideoAutoDownloadOption(int option) {
        putIntPref(VIDEO_AUTO_DOWNLOAD_OPTION, option);
    }

    public static int getVideoAutoDownloadOption() {
        return getIntPref(VIDEO_AUTO_DOWNLOAD_OPTION, 1);
    }

    public static int getOriginalPhotoAutoDownloadOption() {
        return getIntPref(ORIGINAL_PHOTO_AUTO_DOWNLOAD_OPTION,
                1);
    }

    public static void setOriginalPhotoAutoDownloadOption(int option) {
        putIntPref(ORIGINAL_PHOTO_AUTO_DOWNLOAD_OPTION, option);
    }

    public static void setGifAutoDownloadOption(int option) {
        putIntPref(GIF_AUTO_DOWNLOAD_OPTION, option);
    }

    public static int getGifAutoDownloadOption() {
        return getIntPref(GIF_AUTO_DOWNLOAD_OPTION, 2);
    }

    public static void setMusicAutoDownloadOption(int option) {
        putIntPref(MUSIC_AUTO_DOWNLOAD_OPTION, option);
    }

    public static int getMusicAutoDownloadOption() {
        return getIntPref(MUSIC_AUTO_DOWNLOAD_OPTION, 1);
    }

    public static void setFileAutoDownloadOption(int option) {
        putIntPref(FILE_AUTO_DOWNLOAD_OPTION, option);
    }

    public static int getFileAutoDownloadOption() {
        return getIntPref(FILE_AUTO_DOWNLOAD_OPTION, 1);
    }

    public static void setAutoSave(boolean autoSave) {
        putBooleanPref(AUTO_SAVE, autoSave);
    }

    public static boolean isAutoSave() {
        return getBooleanPref(AUTO_SAVE, false);
    }

    /**
     * These three methods change only the in-memory counter, so its value is lost when the process
     * ends.
     */
    public static void setSessionCounter(int value) {
        UserPrefs.sessionCounter = value;
    }

    public static void addSessionCounter(int value) {
        UserPrefs.sessionCounter += value;
    }

    public static int getSessionCounter() {
        return UserPrefs.sessionCounter;
    }

    public static boolean isMatchUserForActivateFinished() {
        return UserPrefs.getBooleanPref(MATCH_USER_FOR_ACTIVATE_FINISH, false);
    }

    public static void setMatchUserForActivateFinished(boolean isFinished) {
        UserPrefs.putBooleanPref(MATCH_USER_FOR_ACTIVATE_FINISH, isFinished);
    }

    /**
     * -1 marks a login time that was never stored; the same holds for getSomanewsLastRefresh.
     */
    public static long getLastLoginTime() {
        return UserPrefs.getLongPref(LAST_LOGIN_TIME, -1);
    }

    public static long getSomanewsLastRefresh() {
        return UserPrefs.getLongPref(SOMANEWS_LAST_REFRESH, -1);
    }

    public static void setSomanewsLastRefresh(long time) {
        UserPrefs.putLongPref(SOMANEWS_LAST_REFRESH, time);
    }

    public static void setLastLoginTime(long v) {
        UserPrefs.putLongPref(LAST_LOGIN_TIME, v);
    }

    public static void setReservedFlag(boolean v) {
    }

    public static void setFirstMatched(boolean matched) {
        UserPrefs.putBooleanPref(FIRST_MATCHED, matched);
    }

    public static boolean isFirstMatched() {
        return UserPrefs.getBooleanPref(FIRST_MATCHED, false);
    }

    public static void setFirstUploaded(boolean uploaded) {
        UserPrefs.putBooleanPref(FIRST_UPLOADED, uploaded);
    }

    public static boolean isFirstUploaded() {
        return UserPrefs.getBooleanPref(FIRST_UPLOADED, false);
    }

    public static boolean isCheckedOldVersionUpload() {
        return UserPrefs.getBooleanPref(CHECKED_OLD_VERSION_UPLOAD, false);
    }

    public static void setCheckedOldVersionUpload(boolean checked) {
        UserPrefs.putBooleanPref(CHECKED_OLD_VERSION_UPLOAD, checked);
    }

    /**
     * 保存收藏群组信息
     */
    public static void saveFavouriteGroups(List<GroupInfo> infos) {
        // A null list is ignored and leaves the stored favourites as they were. An empty list is
        // saved as an empty JSON array.
        if (infos == null) {
            return;
        }
        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the List<GroupInfo> element type, which Gson
        // needs to serialise and parse the list.
        Type type = new TypeToken<List<GroupInfo>>() {
        }.getType();
        String json = gson.toJson(infos, type);
        UserPrefs.putStringPref(FAVOURITE_GROUPS, json);

        // After saving, GroupFacade.quitGroup is called for each favourite whose gid gets null
        // from GroupFacade.getGroup. This loop runs on every add and remove, because both of those
        // end in this method.
        for (GroupInfo groupInfo : infos) {
            GroupModel groupModel = GroupFacade.getGroup(groupInfo.getGid());
            if (groupModel == null) {
                GroupFacade.quitGroup(groupInfo.getGid());
            }
        }
    }

    /**
     * 获取收藏的群列表
     */
    public static List<GroupInfo> getFavouriteGroups() {
        // A missing or empty value returns null, not an empty list, so callers must check for
        // null. isGroupFavourite and addFavouriteGroup both do.
        String res = UserPrefs.getStringPref(FAVOURITE_GROUPS, "");
        if (TextUtils.isEmpty(res)) {
            return null;
        }

        Gson gson = new Gson();
        Type type = new TypeToken<List<GroupInfo>>() {
        }.getType();
        List<GroupInfo> friendInfos = gson.fromJson(res, type);
        return friendInfos;
    }

    /**
     * Same storage scheme as the favourites, holding a JSON array of strings; it returns null when
     * nothing is stored.
     */
    public static List<String> getSearchGroupHistory() {
        String res = UserPrefs.getStringPref(SEARCH_GROUP_HISTORY, "");
        if (TextUtils.isEmpty(res)) {
            return null;
        }

        Gson gson = new Gson();
        Type type = new TypeToken<List<String>>() {
        }.getType();
        List<String> friendInfos = gson.fromJson(res, type);
        return friendInfos;
    }

    /**
     * A null list leaves the stored history in place; there is no way to clear it through this
     * method.
     */
    public static void saveSearchGroupHistory(List<String> infos) {
        if (infos == null) {
            return;
        }
        Gson gson = new Gson();
        Type type = new TypeToken<List<String>>() {
        }.getType();
        String json = gson.toJson(infos, type);
        UserPrefs.putStringPref(SEARCH_GROUP_HISTORY, json);
    }

    /**
     * Scans the whole decoded list on each call and skips null entries.
     */
    public static boolean isGroupFavourite(long gid) {
        List<GroupInfo> infos = getFavouriteGroups();
        if (infos == null || infos.size() == 0) {
            return false;
        }

        for (GroupInfo groupInfo : infos) {
            if (groupInfo != null && groupInfo.getGid() == gid) {
                return true;
            }
        }
        return false;
    }

    /**
     * The name is filled in only when a local group model exists; otherwise only the gid is saved.
     * A gid already present is not added twice, but the list is still saved again. No change
     * broadcast is sent here, unlike removeFavouriteGroup.
     */
    public static void addFavouriteGroup(long gid) {
        GroupInfo groupInfo = new GroupInfo();
        groupInfo.setGid(gid);
        GroupModel model = GroupFacade.getGroup(gid);
        if (model != null) {
            groupInfo.setName(model.getGroupName());
        }
        List<GroupInfo> infos = getFavouriteGroups();
        if (infos == null) {
            infos = new ArrayList<GroupInfo>();
        }
        // Example: stored [10, 20] and gid 20 gives isSave = false, so the list stays [10, 20].
        // Gid 30 would give [10, 20, 30].
        boolean isSave = true;
        if (infos.size() > 0) {
            for (GroupInfo info : infos) {
                if (info != null && info.getGid() == gid) {
                    isSave = false;
                    break;
                }
            }
            if (isSave) {
                infos.add(groupInfo);
            }
        } else {
            infos.add(groupInfo);
        }

        UserPrefs.saveFavouriteGroups(infos);
    }

    public static void removeFavouriteGroup(long gid) {
        List<GroupInfo> infos = getFavouriteGroups();
        if (infos == null) {
            return;
        }
        // Only the first entry with this gid is removed. If none matches, the method returns
        // before saving or broadcasting.
        int index = -1;
        for (int i = 0; i < infos.size(); i++) {
            if (infos.get(i).getGid() == gid) {
                index = i;
                break;
            }
        }
        if (index == -1) {
            return;
        }
        infos.remove(index);

        // The list is saved first so that listeners of notifyGroupFavChanged read the updated
        // favourites.
        UserPrefs.saveFavouriteGroups(infos);
        DaoBroadcasts.notifyGroupFavChanged();
    }

    public static void setBackgroundImage(String image) {
        UserPrefs.putStringPref(PREFENCE_BACKGROUND_IMAGE_KEY, image);
    }

    public static String getBackgroundImage() {
        return UserPrefs.getStringPref(PREFENCE_BACKGROUND_IMAGE_KEY, "");
    }


    public static void setShowTellFriendCount(long count) {
        UserPrefs.putLongPref(SHOWTELLFRIEND_COUNT, count);
    }

    public static long getShowTellFriendCount() {
        return UserPrefs.getLongPref(SHOWTELLFRIEND_COUNT, 0);
    }

    public static void setTellFriendCount(long count) {
        UserPrefs.putLongPref(TELLFRIEND_COUNT, count);
    }

    public static long getTellFriendCount() {
        return UserPrefs.getLongPref(TELLFRIEND_COUNT, 0);
    }

    public static void setRecentCallLogged(boolean value) {
        UserPrefs.putBooleanPref(RECENTCALLLOGGETED, value);
    }

    public static boolean isRecentCallLogged() {
        return UserPrefs.getBooleanPref(RECENTCALLLOGGETED, false);
    }

    public static boolean isUpdatedSessionForFilterRtcChat() {
        return UserPrefs.getBooleanPref(IS_UPDATED_SESSION_FOR_FILTER_RTCCHAT, false);
    }

    public static void setUpdatedSessionForFilterRtcChat(boolean value) {
        UserPrefs.putBooleanPref(IS_UPDATED_SESSION_FOR_FILTER_RTCCHAT, value);
    }

    public static void setNeedUploadOldNickName(boolean value) {
        UserPrefs.putBooleanPref(NEED_UPLOAD_OLD_NICK_NAME, value);
    }

    public static boolean isNeedUploadOldNickName() {
        return UserPrefs.getBooleanPref(NEED_UPLOAD_OLD_NICK_NAME, true);
    }

    /**
     * The stored count is 0 or 1, set by markSomanewsUnread and clearSomanewsUnread. One more is
     * added when news language regions exist, raw news is open, and the first-install item is
     * unread. Example: stored 1, both config checks true, and setSomanewsFirstInstallRead(false)
     * earlier gives 2.
     */
    public static int getSomanewsUnreadCount() {
        int countSpec = 0;
        if (SomaConfigManager.getInstance().hasNewsLangRegions()) {
            if (SomaConfigManager.getInstance().isRawNewsOpen()) {
                if (!isSomanewsFirstInstallRead()) {
                    countSpec++;
                }
            }
        }
        return UserPrefs.getIntPref(SOMANEWS_FIRSTINSTALL_UNREAD, 0) + countSpec;
    }

    public static void setSomanewsFirstInstallRead(boolean value) {
        UserPrefs.putBooleanPref(SOMANEWS_FIRSTINSTALL_READ, value);
    }

    public static boolean isSomanewsFirstInstallRead() {
        // The default is true, so the extra unread count appears only after this flag has been set
        // to false.
        return UserPrefs.getBooleanPref(SOMANEWS_FIRSTINSTALL_READ, true);
    }

    /**
     * Sets the count to 1 rather than adding to it, so marking twice still leaves 1.
     */
    public static void markSomanewsUnread() {
        UserPrefs.putIntPref(SOMANEWS_FIRSTINSTALL_UNREAD, 1);
    }

    public static void clearSomanewsUnread() {
        UserPrefs.putIntPref(SOMANEWS_FIRSTINSTALL_UNREAD, 0);
    }

    public static int getGoldUnreadCount() {
        return UserPrefs.getIntPref(GOLD_UNREAD, 0);
    }

    public static void markGoldUnread() {
        UserPrefs.putIntPref(GOLD_UNREAD, 1);
    }

    public static void clearGoldUnread() {
        UserPrefs.putIntPref(GOLD_UNREAD, 0);
    }

    public static void setGoldMsgVersion(String version) {
        UserPrefs.putStringPref(GOLD_MSG_VERSION, version);
    }

    public static String getGoldMsgVersion() {
        return UserPrefs.getStringPref(GOLD_MSG_VERSION, "");
    }

    public static void setContactFailUploadCount(int value) {
        UserPrefs.putIntPref(CONTACT_FAIL_UPLOAD_COUNT, value);
    }

    public static void setContactSuccessUploadCount(int value) {
        UserPrefs.putIntPref(CONTACT_SUCCESS_UPLOAD_COUNT, value);
    }

    public static void setContactStartUploadTime(long value) {
        UserPrefs.putLongPref(CONTACT_START_UPLOAD_TIME, value);
    }

    public static int getContactFailUploadCount() {
        return UserPrefs.getIntPref(CONTACT_FAIL_UPLOAD_COUNT, 0);
    }

    public static int getContactSuccessUploadCount() {
        return UserPrefs.getIntPref(CONTACT_SUCCESS_UPLOAD_COUNT, 0);
    }

    /**
     * When never set, this returns the current server time, so the time elapsed since the "start"
     * reads as zero until a real start time is stored.
     */
    public static long getContactStartUploadTime() {
        return UserPrefs.getLongPref(
                CONTACT_START_UPLOAD_TIME, SessionManager.getInstance().getServerTime());
    }

    /**
     * Each task name gets its own key. Example: "sync" stores under
     * "sync_abstracttaskthreadlimitcountconstant_start_time".
     */
    public static void setAbstractTaskStartTime(String taskName, long time) {
        UserPrefs.putLongPref(taskName + "_"
                + ABSTRACTTASK_START_TIME, time);
    }

    /**
     * Like getContactStartUploadTime, a missing start time falls back to the current server time.
     */
    public static long getAbstractTaskStartTime(String taskName) {
        return UserPrefs.getLongPref(taskName + "_"
                + ABSTRACTTASK_START_TIME, SessionManager.getInstance()
                .getServerTime());
    }

    public static void setAbstractTaskLoopCount(String taskName, int count) {
        UserPrefs.putIntPref(taskName + "_"
                + ABSTRACTTASK_LOOP_COUNT, count);
    }

    public static int getAbstractTaskLoopCount(String taskName) {
        return UserPrefs.getIntPref(taskName + "_"
                + ABSTRACTTASK_LOOP_COUNT, 0);
    }

    public static void setSyncBlockListState(boolean value) {
        UserPrefs.putBooleanPref(SYNC_BLOCK_LIST_STATE, value);
    }

    public static boolean isSyncBlockListState() {
        return UserPrefs.getBooleanPref(SYNC_BLOCK_LIST_STATE, false);
    }

    public static int getSubscribeBatch() {
        return UserPrefs.getIntPref(SUBSRIBEBATCH, 0);
    }

    public static void setSubscribeBatch(int value) {
        UserPrefs.putIntPref(SUBSRIBEBATCH, value);
    }

    public static String getSubscribeOids() {
        return UserPrefs.getStringPref(SUBSRIBEBATCH_OIDS, "");
    }

    /**
     * Each id is followed by a comma, the last one included. Example: [3, 7] is stored as "3,7,".
     * A null or empty list stores "".
     */
    public static void setSubscribeOids(List<Long> numbers) {
        StringBuffer stringBuffer = new StringBuffer();
        if (numbers != null && !numbers.isEmpty()) {
            for (Long number : numbers) {
                stringBuffer.append(number).append(",");
            }
        }

        UserPrefs.putStringPref(SUBSRIBEBATCH_OIDS, stringBuffer.toString());
    }

    /**
     * When no key has been stored for this user, a fixed default string built into the code is
     * returned.
     */
    public static String getServerUploadFilePubkey() {
        return UserPrefs.getStringPref(SERVERUPLOADFILE_PUBKEY, "c70043d7a675b9fe10273293d7990aa6a295593b4ebaa0af9861770f5ebcef49");
    }

    public static void setServerUploadFilePubkey(String value) {
        UserPrefs.putStringPref(SERVERUPLOADFILE_PUBKEY, value);
    }

    /**
     * Reads the current count and writes count + 1. The position is appended with no separator,
     * for example "home" gives the key "ads_checkcounthome". With no user the read gives 0 and the
     * write is dropped.
     */
    public static void incrementAdsCheckCount(String position) {
        UserPrefs.putIntPref(ADS_CHECKCOUNT + position, getAdsCheckCount(position) + 1);
    }

    public static int getAdsCheckCount(String position) {
        return UserPrefs.getIntPref(ADS_CHECKCOUNT + position, 0);
    }

    /**
     * Stores the server time from SessionManager, not the device clock. setAdsShowTime does the
     * same.
     */
    public static void setAdsCheckTime(String position) {
        UserPrefs.putLongPref(ADS_CHECKTIME + position, SessionManager.getInstance().getServerTime());
    }

    /**
     * 0 means the check time was never recorded for this position.
     */
    public static long getAdsCheckTime(String position) {
        return UserPrefs.getLongPref(ADS_CHECKTIME + position, 0);
    }

    public static void setAdsShowTime(String position) {
        UserPrefs.putLongPref(ADS_SHOWTIME + position, SessionManager.getInstance().getServerTime());
    }

    public static long getAdsShowTime(String position) {
        return UserPrefs.getLongPref(ADS_SHOWTIME + position, 0);
    }

    /**
     * A null default means nothing stored returns null. Stored JSON is always parsed as
     * APPAdsModel. A parse failure is logged under logTag and also returns null.
     */
    public static BaseSomaAdsModel getLaunchAdsModel() {
        String data = UserPrefs.getStringPref(ADS_LAUNCHADSMODEL, null);
        if (!TextUtils.isEmpty(data)) {
            try {
                return JSONUtils.fromJson(data, APPAdsModel.class);
            } catch (Exception e) {
                AZusLog.e(logTag, e);
            }
        }
        return null;
    }

    public static void setLaunchAdsModel(String data) {
        UserPrefs.putStringPref(ADS_LAUNCHADSMODEL, data);
    }

    public static boolean isContactNeedReupload() {
        // Defaults to true, so a user with no stored value is treated as needing the re-upload.
        return UserPrefs.getBooleanPref(CONTACT_NEEDRE_UPLOADCONTACTS, true);
    }

    public static void setContactNeedReupload(boolean value) {
        UserPrefs.putBooleanPref(CONTACT_NEEDRE_UPLOADCONTACTS, value);
    }

    public static void setContactReuploadTime(long value) {
        UserPrefs.putLongPref(CONTACT_REUPLOADCONTACTS_TIME, value);
    }

    public static long getContactReuploadTime() {
        return UserPrefs.getLongPref(CONTACT_REUPLOADCONTACTS_TIME, 0);
    }

    public static void setNordenoTipMaintab(boolean value) {
        UserPrefs.putBooleanPref(NORDENO_TIP_MAIN_TAB, value);
    }

    public static void setGameTipChat(boolean value) {
        UserPrefs.putBooleanPref(GAME_TIP_CHAT, value);
    }

    public static boolean isGameTipChat() {
        return UserPrefs.getBooleanPref(GAME_TIP_CHAT, true);
    }

    public static void setHasSomaWelcome(boolean hasConfig) {
        UserPrefs.putBooleanPref(HAS_SOMA_WELCOME, hasConfig);
    }

    public static boolean hasSomaWelcome() {
        return UserPrefs.getBooleanPref(HAS_SOMA_WELCOME, false);
    }

    public static void setAnonymousInvestigationUnreadCnt(int cnt){
        UserPrefs.putIntPref(ANONYMOUS_INVESTIGATION_UNREAD_CNT,cnt);
    }

    /**
     * The caller supplies the default, so "never set" can be told apart from a stored count.
     */
    public static int getAnonymousInvestigationUnreadCnt(int defaultValue) {
        return UserPrefs.getIntPref(ANONYMOUS_INVESTIGATION_UNREAD_CNT,defaultValue);
    }

    public static void setGoldNeedTip(int needtip) {
        UserPrefs.putIntPref(GOLD_NEED_TIP, needtip);
    }

    public static void setGoldTipped(boolean isTipped) {
        UserPrefs.putBooleanPref(GOLD_TIPPED, isTipped);
    }

    /**
     * -1 is returned when no value has been stored.
     */
    public static int getGoldNeedTip() {
        return UserPrefs.getIntPref(GOLD_NEED_TIP,-1);
    }

    /**
     * Stored as an int so three states fit: 1 for a password, 0 for none, and -1 from
     * clearWalletHasPwd or when the value was never set.
     */
    public static void setWalletHasPwd(boolean hasPwd) {
        putIntPref(WALLET_HAS_PWD, hasPwd ? 1 : 0);
    }

    public static int getWalletHasPwd() {
        return getIntPref(WALLET_HAS_PWD, -1);
    }

    public static void clearWalletHasPwd() {
        putIntPref(WALLET_HAS_PWD, -1);
    }

    /**
     * Defaults to true, and disableGoldTipWatchAd can only turn it off.
     */
    public static boolean isGoldTipWatchAd() {
        return UserPrefs.getBooleanPref(GOLD_TIP_WATCHAD,true);
    }

    public static void disableGoldTipWatchAd() {
        UserPrefs.putBooleanPref(GOLD_TIP_WATCHAD,false);
    }

    /**
     * Tag passed to AZusLog when getLaunchAdsModel fails to parse.
     */
    private final static String logTag = "q";
}
