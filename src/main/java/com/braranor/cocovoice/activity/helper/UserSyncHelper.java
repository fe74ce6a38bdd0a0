/*
 * Keeps profile edits that the server has not yet confirmed in the private preferences file
 * "Unsync_user_Pref" and reconciles them with server data. Each user has one JSON CurrentUser
 * stored under the user id, plus a separate nickname entry stored under the id with a suffix.
 * clearUnsyncUserTag marks the avatar part or the other-data part as confirmed and deletes the
 * entry once both are. modifyCurrentUserIfNeed and dealUnSyncUser compare the pending times with
 * the server's updated time to lay local edits over server data, resend them, or drop stale
 * entries. Writes use commit, so they are finished when each method returns.
 */
package com.braranor.cocovoice.activity.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.obrilia.android.core.ApplicationHelper;
import com.obrilia.android.util.AZusLog;
import com.obrilia.android.util.JSONUtils;
import com.braranor.baba.BabaAppRuntime;
import com.braranor.cocovoice.activity.helper.usersync.UnSyncNickNameBean;
import com.braranor.cocovoice.dao.LoginedUserMgr;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.utils.HelperFunc;

import java.util.UUID;

public class UserSyncHelper {
    private static final String userSyncHelperLogTag = UserSyncHelper.class.getSimpleName();
    /**
     * Public and not final; changing it at runtime makes existing nickname entries unreachable,
     * because getNickNameKey builds keys from it.
     */
    public static String NICK_NAME_SUBFIX = "_nickname";

    /**
     * Returns null when the user has no entry or an empty string is stored.
     */
    public static CurrentUser getUnsyncUser(long userid) {
        SharedPreferences sp = ApplicationHelper.getContext().getSharedPreferences("Unsync_user_Pref", Context.MODE_PRIVATE);
        String jsonString = sp.getString(String.valueOf(userid), "");
        CurrentUser user = null;
        if (TextUtils.isEmpty(jsonString)) {
            return user;
        }
        user = JSONUtils.fromJson(jsonString, CurrentUser.class);
        AZusLog.d(userSyncHelperLogTag, "getUnsyncUser " + user);
        return user;
    }

    /**
     * Keyed by user id, so each save replaces that user's earlier entry. A missing session tag is
     * filled with a random UUID on the passed model before it is serialized, and an existing tag
     * is kept. A null model writes nothing.
     */
    public static void setUnsyncUser(CurrentUser userModel) {
        SharedPreferences sp = ApplicationHelper.getContext()
                .getSharedPreferences("Unsync_user_Pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        if (userModel != null) {

            if(TextUtils.isEmpty(userModel.getSessionTag())) {
                userModel.setSessionTag(UUID.randomUUID().toString());
            }
            String json = JSONUtils.toJson(userModel);
            editor.putString(String.valueOf(userModel.getUserId()), json);
            AZusLog.d(userSyncHelperLogTag, "setUnsyncUser " + json);
            editor.commit();
        }

    }

    /**
     * Removes only the profile entry; the nickname entry uses a different key and stays.
     */
    public static void removeUnsyncUser(long userid) {
        SharedPreferences sp = ApplicationHelper.getContext()
                .getSharedPreferences("Unsync_user_Pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(String.valueOf(userid));
        editor.commit();
        AZusLog.d(userSyncHelperLogTag, "remove removeUnsyncUser!");
    }

    /**
     * Wipes the whole preferences file, so nickname entries are removed along with profile
     * entries.
     */
    public static void clearAll() {
        SharedPreferences sp = ApplicationHelper.getContext().getSharedPreferences("Unsync_user_Pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        editor.commit();
        AZusLog.d(userSyncHelperLogTag, "clearAll !");
    }

    /**
     * Works on the logged-in user's entry. The confirmed part is flagged, and if the other part is
     * already flagged the entry is deleted. Otherwise the other part's time moves to server time
     * plus 1000 ms and is saved, for example 5000 becomes 6000, so it still counts as newer than a
     * server stamp of 5000.
     */
    public static void clearUnsyncUserTag(boolean avatar) {
        CurrentUser user = getUnsyncUser(HelperFunc.getUserId());
        if (user != null) {
            if (avatar) {
                user.setAvatarUpdated(true);
                if (user.isOtherDataUpdated()) {
                    removeUnsyncUser(HelperFunc.getUserId());
                } else {
                    user.setOhterdataUpdatedTime(BabaAppRuntime.getInstance().getServerTimeMillisecond() + 1000L);
                    setUnsyncUser(user);
                }
            } else {
                user.setOtherDataUpdated(true);
                if (user.isAvatarUpdated()) {
                    removeUnsyncUser(HelperFunc.getUserId());
                } else {
                    user.setAvatarUpdatedTime(BabaAppRuntime.getInstance().getServerTimeMillisecond() + 1000L);
                    setUnsyncUser(user);

                }
            }
        }
    }



    /**
     * Only strictly newer pending values win; equal times keep the server's. Other data is
     * compared by its other-data time, the avatar by its avatar time. The user must not be null.
     */
    public static void modifyCurrentUserIfNeed(CurrentUser user) {
        // Reads the stored entry on every call and changes user in place; it neither removes the
        // entry nor resends anything.
        CurrentUser unSynUser = UserSyncHelper.getUnsyncUser(user.getUserId());
        if (unSynUser != null) {
            if (unSynUser.getOhterdataUpdated() > user.getUpdated()) {
               UserHelper.modifyOtherData(user,unSynUser);
            }
            if (unSynUser.getAvatarUpdated() > user.getUpdated()) {
               UserHelper.modifyAvatar(user,unSynUser);
            }
        }
    }

    /**
     * Needs a non-null user. For example, with server updated 2000, pending other-data 3000 not
     * yet confirmed and avatar 1500, the status is laid over and resent and the entry is kept.
     * With other-data 1800 and avatar 1500, nothing is resent and the entry is removed.
     */
    public static void dealUnSyncUser(CurrentUser user) {
        long avatarUpdateTime = 0;
        long userid = user.getUserId();
        CurrentUser unSynUser = getUnsyncUser(userid);
        if (unSynUser != null) {
            long unSyncUserTime = 0;
            long userProfileUpdateTime = 0;
            // If reading a time throws, both pending times stay 0, so any server time of 0 or more
            // leads to removal below.
            try {
                userProfileUpdateTime = user.getUpdated();
                if (unSynUser != null) {
                    unSyncUserTime = unSynUser.getOhterdataUpdated();
                    avatarUpdateTime = unSynUser.getAvatarUpdated();
                } else {
                    unSyncUserTime = 0;
                }
            } catch (Exception e) {
                AZusLog.e(userSyncHelperLogTag, e);
            }
            AZusLog.d(userSyncHelperLogTag, "unSyncUserTime--" + unSyncUserTime + " userProfileUpdateTime--" + userProfileUpdateTime);
            if (unSyncUserTime > userProfileUpdateTime && !unSynUser.isOtherDataUpdated()) {
                UserHelper.modifyOtherData(user,unSynUser);
                // The merged user is published as the logged-in user before the status request is
                // sent.
                LoginedUserMgr.setCurrentLoginedUser(user);
                int local_status_type = unSynUser.getStatus_type();
                String local = "";
                int num = -1;
                // For type 1 the note is sent as text with icon -1. For type 0 the note is parsed
                // into the icon and the text stays empty, so "3" gives updateStatus(0, "", 3). A
                // parse failure, or any other type, sends -1.
                if (local_status_type == 1) {
                    local = unSynUser.getNote();
                } else if (local_status_type == 0) {
                    try{
                        num = Integer.parseInt(unSynUser.getNote());
                    }catch(Exception e) {
                        AZusLog.e(userSyncHelperLogTag, e);
                    }
                }
                UserHelper.updateStatus(local_status_type,local,num);
            }

            // The entry is dropped only when neither pending time is newer than the server's, so
            // an unconfirmed newer avatar keeps it.
            if (unSyncUserTime <= userProfileUpdateTime &&

            avatarUpdateTime <= userProfileUpdateTime) {
                removeUnsyncUser(userid);
            }
        }
    }

    /**
     * Applies the pending nickname only when it is non-empty and strictly newer than the server's
     * updated time. The entry is neither removed nor resent here.
     */
    public static void dealUnSyncNickName(CurrentUser user) {
        UnSyncNickNameBean bean = getUnsyncNickName(user.getUserId());
        if (bean != null && !TextUtils.isEmpty(bean.nickName)) {
            AZusLog.d(userSyncHelperLogTag,"updatetime " + bean.updateTime + "  " + user.getUpdated() + " " + (bean.updateTime - user.getUpdated()));
            if (bean.updateTime > user.getUpdated()) {
                user.setNickName(bean.nickName);
                LoginedUserMgr.setCurrentLoginedUser(user);
            }
        }
    }

    /**
     * Returns null when no nickname entry exists or it is empty.
     */
    public static UnSyncNickNameBean getUnsyncNickName(long userid) {
        SharedPreferences sp = ApplicationHelper.getContext().getSharedPreferences("Unsync_user_Pref", Context.MODE_PRIVATE);
        String jsonString = sp.getString(getNickNameKey(userid), "");
        UnSyncNickNameBean user = null;
        if (TextUtils.isEmpty(jsonString)) {
            return user;
        }
        user = JSONUtils.fromJson(jsonString, UnSyncNickNameBean.class);
        AZusLog.d(userSyncHelperLogTag, "getUnsyncNickName " + user);
        return user;
    }

    /**
     * Keyed by the bean's uid, so a later save for the same user replaces the earlier one. Unlike
     * profile entries, no session tag is added. A null bean writes nothing.
     */
    public static void setUnsyncNickName(UnSyncNickNameBean bean) {
        SharedPreferences sp = ApplicationHelper.getContext()
                .getSharedPreferences("Unsync_user_Pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        if (bean != null) {
            String json = JSONUtils.toJson(bean);
            editor.putString(getNickNameKey(bean.uid), json);
            AZusLog.d(userSyncHelperLogTag, "setUnsyncNickName " + bean);
            editor.commit();
        }

    }

    /**
     * Removes only the nickname entry and leaves the profile entry in place.
     */
    public static void removeUnsyncNickName(long userid) {
        SharedPreferences sp = ApplicationHelper.getContext().getSharedPreferences("Unsync_user_Pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(getNickNameKey(userid));
        editor.commit();
        AZusLog.d(userSyncHelperLogTag, "remove UnsyncNickName!");
    }

    /**
     * User 42 maps to "42_nickname", which cannot collide with that user's profile key "42".
     */
    private static String getNickNameKey(long userid) {
        return String.valueOf(userid) + NICK_NAME_SUBFIX;
    }

}
