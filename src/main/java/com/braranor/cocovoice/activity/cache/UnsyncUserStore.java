/*
 * Keeps pending local profile data in one private SharedPreferences file. Each user id maps to a
 * JSON-encoded CurrentUser, and a separate pending nickname is stored under the user id plus a
 * suffix. Edits are saved with setUnsyncUser and marked delivered part by part with
 * markUserDataUpdated. When a fresh profile arrives, mergeUnsyncUser or applyUnsyncUser copy
 * pending values onto it if their timestamps are newer than the profile's update time. All writes
 * use commit, so they are synchronous.
 */
package com.braranor.cocovoice.activity.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.obrilia.android.core.ApplicationHelper;
import com.obrilia.android.util.AZusLog;
import com.obrilia.android.util.JSONUtils;
import com.braranor.baba.SessionManager;
import com.braranor.cocovoice.activity.pending.PendingItem;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.utils.AppUtils;

import java.util.UUID;

public class UnsyncUserStore {

    /**
     * Appended to the user id to form the nickname key, so user 42 gives "42_nickname". This keeps
     * nickname entries apart from the plain-id user entries in the same file.
     */
    public static String nicknameSuffix = "_nickname";

    private static final String logTag = "aa";

    /**
     * Returns null when nothing is stored for the id; otherwise the stored JSON is decoded back
     * into a CurrentUser.
     */
    public static CurrentUser getUnsyncUser(long userId) {
        SharedPreferences sharedPreferences = ApplicationHelper.getContext().getSharedPreferences("Unsync_user_Pref", Context.MODE_PRIVATE);
        String s = sharedPreferences.getString(String.valueOf(userId), "");
        if(TextUtils.isEmpty(s)){
            return null;
        }
        CurrentUser currentUser = JSONUtils.fromJson(s, CurrentUser.class);
        AZusLog.d(logTag, "getUnsyncUser " + currentUser);
        return currentUser;
    }

    /**
     * A null user writes nothing. A user without a session tag gets a random UUID tag on the
     * passed object itself before it is serialized, so the caller sees the new tag too.
     */
    public static void setUnsyncUser(CurrentUser user) {
        SharedPreferences sharedPreferences = ApplicationHelper.getContext().getSharedPreferences("Unsync_user_Pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        if (user != null) {
            if(TextUtils.isEmpty(user.getSessionTag())){
                user.setSessionTag(UUID.randomUUID().toString());
            }
            String json = JSONUtils.toJson(user);
            edit.putString(String.valueOf(user.getUserId()), json);
            AZusLog.d(logTag, "setUnsyncUser " + json);
            edit.commit();
        }
    }

    public static void removeUnsyncUser(long userId) {
        SharedPreferences sharedPreferences = ApplicationHelper.getContext().getSharedPreferences("Unsync_user_Pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.remove(String.valueOf(userId));
        edit.commit();
        AZusLog.d(logTag, "remove removeUnsyncUser!");
    }

    /**
     * Clears the whole preferences file, so pending nicknames are removed along with pending
     * users.
     */
    public static void clearUnsyncUsers() {
        SharedPreferences sharedPreferences = ApplicationHelper.getContext().getSharedPreferences("Unsync_user_Pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.clear();
        edit.commit();
        AZusLog.d(logTag, "clearAll !");
    }


    /**
     * 更新本地的个人数据修改标志
     *
     * @param bAvatar
     */
    public static void markUserDataUpdated(boolean bAvatar) {
        //如果头像,及其他信息都已更新,就删除本地修改数据
        CurrentUser user = UnsyncUserStore.getUnsyncUser(AppUtils.getCurrentUserId());
        // Does nothing if no pending record exists. Marking one part delivered removes the record
        // once the other part is delivered too. Otherwise the record is kept and the other part's
        // time is set to server time plus 1000, so 5000 becomes 6000 and compares as newer than a
        // profile updated at 5000.
        if (user != null) {
            if (bAvatar) {
                user.setAvatarUpdated(true);
                if (user.isOtherDataUpdated()) {
                    UnsyncUserStore.removeUnsyncUser(AppUtils.getCurrentUserId());
                } else {
                    user.setOhterdataUpdatedTime(SessionManager.getInstance().getServerTime() + 1000);
                    UnsyncUserStore.setUnsyncUser(user);
                }
            } else {
                user.setOtherDataUpdated(true);
                if (user.isAvatarUpdated()) {
                    UnsyncUserStore.removeUnsyncUser(AppUtils.getCurrentUserId());
                } else {
                    user.setAvatarUpdatedTime(SessionManager.getInstance().getServerTime() + 1000);
                    UnsyncUserStore.setUnsyncUser(user);
                }
            }
        }
    }

    /**
     * Copies the pending status when its other-data time is newer than the profile's update time,
     * and the pending avatar when its avatar time is newer. Only current is changed; nothing is
     * saved.
     */
    public static void mergeUnsyncUser(CurrentUser current) {
         CurrentUser unsyncUser = getUnsyncUser(current.getUserId());
         if (unsyncUser == null) {
             return;
         } else {
             if (unsyncUser.getOhterdataUpdated() > current.getUpdated()) {
                 UserDataManager.copyStatus(current, unsyncUser);
             }

             if (unsyncUser.getAvatarUpdated() > current.getUpdated()) {
                 UserDataManager.copyAvatar(current, unsyncUser);
             }
          }
    }
    /**
     * Unlike mergeUnsyncUser, this copies the status only while the other-data part is not yet
     * marked delivered. It then stores the changed profile as the current user and sends a user
     * page request.
     */
    public static void applyUnsyncUser(CurrentUser current) {
        long userId = current.getUserId();
        CurrentUser unsyncUser = getUnsyncUser(userId);
        if (unsyncUser == null) {
            return;
        }
        long unSyncUserTime = 0;
        long userProfileUpdateTime = 0;
        long unSyncAvatarTime = 0;

        try {
            userProfileUpdateTime = current.getUpdated();
            if (unsyncUser != null) {
                unSyncUserTime = unsyncUser.getOhterdataUpdated();
                unSyncAvatarTime = unsyncUser.getAvatarUpdated();
            }
        } catch (Exception e) {
            AZusLog.e(logTag, e);
        }
        AZusLog.d(logTag, "unSyncUserTime--" + unSyncUserTime + " userProfileUpdateTime--" + userProfileUpdateTime);
        //如果未更新的note，statust_type，与服务器数据比对，如果服务器数据是最新的，就删除未提交数据
        if (unSyncUserTime > userProfileUpdateTime && !unsyncUser.isOtherDataUpdated()) {
            UserDataManager.copyStatus(current, unsyncUser);
            LoginedUserManager.setCurrentUser(current);
            int type = 0;
            type = unsyncUser.getStatus_type();

            String note = "";
            int status = -1;
            // Status type 1 sends the note text; type 0 parses the note as an integer status,
            // keeping -1 if parsing fails. Any other type sends an empty note and status -1.
            if (type == 1) {
                note = unsyncUser.getNote();
            } else if (type == 0) {
                try {
                    status = Integer.parseInt(unsyncUser.getNote());
                } catch (Exception e) {
                    AZusLog.e(logTag, e);
                }
            }
            UserDataManager.requestUserPage(type, note, status);
        }
        // The pending record is removed only when neither its other-data time nor its avatar time
        // is newer than the profile's update time.
        if (unSyncUserTime > userProfileUpdateTime || unSyncAvatarTime > userProfileUpdateTime) {

        } else {
            UnsyncUserStore.removeUnsyncUser(userId);
        }
    }


    /**
     * A pending nickname with an empty title is ignored. Otherwise it replaces the profile's
     * nickname only if its timestamp is newer than the profile's update time, and the profile is
     * then stored as the current user. The pending entry itself is not removed here.
     */
    public static void applyUnsyncNickName(CurrentUser current) {
        PendingItem namePendingItem = UnsyncUserStore.getUnsyncNickName(current.getUserId());
        if (namePendingItem == null || TextUtils.isEmpty(namePendingItem.title)) {
            return;
        }
        AZusLog.d(logTag, "updatetime " + namePendingItem.timestamp + "  " + current.getUpdated() + " " + (namePendingItem.timestamp - current.getUpdated()));
        if (namePendingItem.timestamp > current.getUpdated()) {
            current.setNickName(namePendingItem.title);
            LoginedUserManager.setCurrentUser(current);
        }
    }


    public static PendingItem getUnsyncNickName(long userId) {
        SharedPreferences sharedPreferences = ApplicationHelper.getContext().getSharedPreferences("Unsync_user_Pref", Context.MODE_PRIVATE);
        String s = sharedPreferences.getString(buildNickNameKey(userId), "");
        if(TextUtils.isEmpty(s)){
            return null;
        }
        PendingItem item = JSONUtils.fromJson(s, PendingItem.class);
        AZusLog.d(logTag, "getUnsyncNickName "+item);
        return item;
    }

    /**
     * Keyed by the item's itemId, which is used as the user id; a null item writes nothing.
     */
    public static void setUnsyncNickName(PendingItem user) {
        SharedPreferences sharedPreferences = ApplicationHelper.getContext().getSharedPreferences("Unsync_user_Pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        if (user != null) {
            String json = JSONUtils.toJson(user);
            edit.putString(buildNickNameKey(user.itemId), json);
            AZusLog.d(logTag, "setUnsyncNickName " + user);
            edit.commit();
        }
    }

    public static void removeUnsyncNickName(long userId) {
        SharedPreferences sharedPreferences = ApplicationHelper.getContext().getSharedPreferences("Unsync_user_Pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.remove(buildNickNameKey(userId));
        edit.commit();
        AZusLog.d(logTag, "remove UnsyncNickName!");
    }

    private static String buildNickNameKey(long userId) {
        return String.valueOf(userId) + nicknameSuffix;
    }
}
