/*
 * Keeps a local cache of user records in step with the server through static helpers. Reads and
 * writes go to the user DAO from DaoManager, and most such methods return null, false or nothing
 * when that DAO is absent. Account setting changes are forwarded straight to the
 * AccountRequestManager singleton. Incoming protobuf accounts and group members become UserModel
 * objects, sometimes merged onto the cached record. Users whose record is missing or more than a
 * day old are queued with UserSyncManager for a refetch, and server account configuration is
 * written into UserPrefs and then announced by a local broadcast.
 */
package com.braranor.cocovoice.activity.cache;

import android.content.Intent;
import android.text.TextUtils;

import com.obrilia.android.util.AZusLog;
import com.obrilia.android.util.JSONUtils;
import com.braranor.baba.BabaApplication;
import com.braranor.cocovoice.bizlogicservice.UserSyncManager;
import com.braranor.cocovoice.bizlogicservice.impl.AccountRequestManager;
import com.braranor.cocovoice.dao.DaoManager;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.dao.UserDao;
import com.braranor.cocovoice.dao.model.ContactsModel;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.dao.model.GroupModel;
import com.braranor.cocovoice.dao.model.UserModel;
import com.braranor.cocovoice.httpservice.bean.UserBabaBean;
import com.braranor.cocovoice.httpservice.bean.UserConfigBean;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.ImageUrlUtils;
import com.braranor.cocovoice.utils.PrefKeys;
import com.braranor.cocovoice.utils.LocalBroadcastHelper;
import com.selvevik.javaserver.accountapp.proto.BabaAccountPB;
import com.selvevik.javaserver.groupchat.proto.GroupUserPB;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * @ClassName: UserDataManager
 * @Description: 联系人信息缓存
 * 
 */
public class UserDataManager {

    /**
     * Tag for the debug and info logs written in updateFromGroupUser and saveUserConfig.
     */
    private static final String logTag = "z";

    /**
     * Returns null, not an empty list, when no user DAO exists, so callers must check for null;
     * getUserIds does that check for its own callers.
     */
    public static List<UserModel> getUsers(boolean matchedOnly) {

        UserDao userDao = DaoManager.getInstance().getUserCache();
        if (userDao == null)
            return null;
        return userDao.getUsers(matchedOnly);
    }

    /**
     * Never returns null: a fresh empty set comes back when the list is null or empty. Ids go into
     * a set, so duplicate records for one user give a single entry.
     */
    public static Set<Long> getUserIds(boolean matchedOnly) {
        List<UserModel> list = getUsers(matchedOnly);
        Set<Long> set = new HashSet<Long>();
        if (list == null || list.isEmpty()) {
            return set;
        }
        for (UserModel model : list) {
            set.add(model.getUserId());
        }
        return set;
    }

    /**
     * This method and the setters after it hand their arguments one-to-one to the
     * AccountRequestManager singleton and change no local DAO or preference here.
     */
    public static void fetchUsers(List<Long> uids) {
        AccountRequestManager.getInstance().fetchSimpleAccounts(uids);
    }

    public static void fetchUser(long uid) {
        AccountRequestManager.getInstance().fetchBabaAccount(uid);
    }

    public static void searchUser(String uid) {
        AccountRequestManager.getInstance().updateName(uid);
    }

    public static void setSyncEnabled(boolean enable) {
        AccountRequestManager.getInstance().updateAlert(enable);
    }

    public static void setSilentMode(boolean silent) {
        AccountRequestManager.getInstance().updateVibrate(silent);
    }

    public static void setPrivateMode(boolean isPrivate) {
        AccountRequestManager.getInstance().updatePreview(isPrivate);
    }

    public static void setNotifyEnabled(boolean notify) {
        AccountRequestManager.getInstance().updateHaveReadPrivacy(notify);
    }

    public static void requestUserKey(String key) {
        AccountRequestManager.getInstance().updateDeviceToken(key);
    }

    public static void requestUserPage(int type, String status,
            int whatsUpNumber) {
        AccountRequestManager.getInstance().updateWhatsUp(type, status,
                whatsUpNumber);
    }

    public static void requestUserRange(int status, int keepSeen) {
        AccountRequestManager.getInstance().updateAutodownloadOption(status,
                keepSeen);
    }

    public static void refreshUsers() {
        AccountRequestManager.getInstance().resetAutodownloadOption();
    }

    /**
     * Saves without a sync flag, unlike updateUser, which passes its isTiggerSync argument to the
     * DAO.
     */
    public static void saveUser(UserModel model) {
        UserDao userDao = DaoManager.getInstance().getUserCache();
        if (userDao == null)
            return;
        userDao.save(model);
    }

    public static void saveGroupUsers(List<GroupUserPB> users) {
        UserDao userDao = DaoManager.getInstance().getUserCache();
        // A null list is ignored before the DAO is reached.
        if (userDao == null || users == null)
            return;

        userDao.saveGroupUsers(users);
    }

    public static List<UserModel> saveBabaAccounts(List<BabaAccountPB> users,
            UserDao.Callback callback) {
        UserDao userDao = DaoManager.getInstance().getUserCache();
        // Even with no DAO, a non-null callback is still completed before null is returned, so
        // code waiting on it gets its completion call.
        if (userDao == null) {
            if (callback == null)
                return null;

            callback.onComplete();
            return null;
        }
        return userDao.importAccounts(users, callback);
    }

    /**
     * 更新用户数据
     * 
     * @param model
     * @param isTiggerSync
     *            该用户数据是否激活同步逻辑
     */
    public static void updateUser(UserModel model, boolean isTiggerSync) {
        if (model == null)
            return;
        // Updates for the logged-in account are dropped here; that account is held as CurrentUser,
        // which getUser returns for its own id.
        if (model.getUserId() == AppUtils.getCurrentUserId()) {
            // TODO 该接口不支持更新主账号用户。
            return;
        }
        UserDao userDao = DaoManager.getInstance().getUserCache();
        if (userDao == null)
            return;

        UserModel oldUser = null;
        // Separate from isTiggerSync: that flag is only passed on to save, while this one decides
        // whether the uid is queued with UserSyncManager at the end.
        boolean bTriggerSync = false;
        oldUser = userDao.getUser(model.getUserId());
        if (null == oldUser) {
            model.setVip(model.isVip());
            // Only a user not yet cached and with an empty preview avatar URL is queued for sync.
            // For example, a new record with an empty preview URL sets this to true, and the uid
            // is added after the save.
            bTriggerSync = TextUtils.isEmpty(model.getAvatarPrevUrl());
            model.setNickName(model.getNickName());
            model.setAvatarPrevUrl(model.getAvatarPrevUrl());
            // The full avatar URL is derived from the preview URL through toJpgUrl, so the
            // incoming avatarUrl is replaced.
            model.setAvatarUrl(ImageUrlUtils.toJpgUrl(model.getAvatarPrevUrl()));
            userDao.save(model, isTiggerSync);
        } else {
            // When the cached nickname is non-null and equals the new one, and the preview URLs
            // match, the incoming model is saved as given with no merge, so its other fields such
            // as VIP replace the cached ones.
            if (oldUser.getNickName() != null
                    && oldUser.getNickName().equals(model.getNickName())
                    && AppUtils.isEqual(oldUser.getAvatarPrevUrl(),
                            model.getAvatarPrevUrl())) {
                userDao.save(model, isTiggerSync);
                return;
            }
            // Otherwise changes are made on a clone of the cached record. An empty incoming
            // nickname or preview URL leaves the stored value in place, while VIP is always taken
            // from the incoming model.
            UserModel clone = oldUser.clone();
            if (!TextUtils.isEmpty(model.getNickName())) {
                clone.setNickName(model.getNickName());
            }
            if (!TextUtils.isEmpty(model.getAvatarPrevUrl())) {
                clone.setAvatarPrevUrl(model.getAvatarPrevUrl());
                clone.setAvatarUrl(ImageUrlUtils.toJpgUrl(model
                        .getAvatarPrevUrl()));
            }
            clone.setVip(model.isVip());
            userDao.save(clone, isTiggerSync);
        }
        if (bTriggerSync) {
            UserSyncManager.addUid(model.getUserId());
        }
    }

    /**
     * 删除用户
     * 
     * @param model
     */
    public static void deleteUser(UserModel model) {
        UserDao userDao = DaoManager.getInstance().getUserCache();
        if (userDao == null)
            return;
        userDao.delete(model);
    }

    /**
     * 根据userid获取用于对象用户
     * 
     * @param userId
     * @return UserModel
     */
    public static UserModel getUser(long userId) {
        // Returns null whenever no one is logged in, even for a cached id. The user's own id
        // returns the CurrentUser object; any other id goes through getUserAndRefresh, which may
        // queue a refetch.
        CurrentUser currentUser = LoginedUserManager.getCurrentUser();
        if (currentUser == null) {
            return null;
        }
        if (userId == currentUser.getUserId()) {
            return currentUser;
        }
        return getUserAndRefresh(userId);
    }

    /**
     * 根据数据信息生成用户对象
     * 
     * @param babaAccount
     * @return
     */
    public static UserModel fromBabaAccount(BabaAccountPB babaAccount) {
        // A null account yields an empty new model. Otherwise the result is whatever getUser
        // returns, edited in place, so for the logged-in user's own uid the CurrentUser object
        // itself gets these fields. The getUser call may also queue a sync.
        UserModel userModel = new UserModel();
        if (babaAccount != null) {

            UserModel cache = UserDataManager
                    .getUser(babaAccount.uid.longValue());
            if (cache != null) {
                userModel = cache;
            }

            userModel.setUserId(babaAccount.uid);
            userModel.setName(babaAccount.name);
            userModel.setAvatarPrevUrl(ImageUrlUtils
                    .toThumbnail200(babaAccount.avatar));
            userModel.setAvatarUrl(babaAccount.avatar);

            // A status type of 1 stores the custom text as the note. A type of 0 stores the system
            // status number as a string, e.g. 3 becomes "3". Any other type keeps the previous
            // note.
            if (babaAccount.whatsUpType != null) {
                userModel.setStatus_type(babaAccount.whatsUpType);

                if (babaAccount.whatsUpType == 1) {
                    userModel.setNote(babaAccount.customWhatsUpContent);
                } else if (babaAccount.whatsUpType == 0) {
                    userModel.setNote(babaAccount.sysWhatsUpNum + "");
                }
            }

            if (babaAccount.isVip != null) {
                userModel.setVip(babaAccount.isVip);
            }
            userModel.setRegionShort(babaAccount.regionCodeAlphabet);

            // Country code and mobile are kept as decimal strings built by concatenation, e.g. a
            // code of 86 becomes "86".
            userModel.setCountry(babaAccount.countryCode + "");
            userModel.setCountryPhone(babaAccount.mobile + "");
        }
        return userModel;
    }

    public static UserModel fromGroupUser(GroupUserPB groupUserPB) {
        // Unlike the account mappers, a null input gives null rather than an empty model.
        if (groupUserPB == null) {
            return null;
        }
        // Always a fresh model, never the cached one; it is not saved here.
        UserModel userModel = new UserModel();
        ContactsModel contacts = ContactsHelper
                .getContact(groupUserPB.uid.longValue());
        if (contacts != null) {
            userModel.setContact(contacts);
        }

        userModel.setUserId(groupUserPB.uid);
        // The avatar and nickname are set only when non-empty, so blank server fields leave them
        // unset.
        if (!TextUtils.isEmpty(groupUserPB.avatar)) {
            userModel.setAvatarPrevUrl(ImageUrlUtils
                    .toThumbnail200(groupUserPB.avatar));
            userModel.setAvatarUrl(groupUserPB.avatar);
        }
        if (!TextUtils.isEmpty(groupUserPB.nickName)) {
            userModel.setNickName(groupUserPB.nickName);
        }
        // Stamping the current time marks the record as fresh for getUserAndRefresh's one-day
        // staleness check.
        userModel.setUpdateTime(System.currentTimeMillis());
        if (groupUserPB.isVip != null) {
            userModel.setVip(groupUserPB.isVip);
        }
        return userModel;
    }

    /**
     * 根据数据信息生成用户对象
     * 
     * @param babaAccount
     * @return
     */
    public static UserModel fromBabaAccountWithContact(BabaAccountPB babaAccount) {
        // Maps fields the same way as fromBabaAccount but starts from a fresh model with the local
        // contact attached. It does not call getUser, so it neither reads the cache nor queues a
        // sync.
        UserModel userModel = new UserModel();
        if (babaAccount != null) {
            ContactsModel contacts = ContactsHelper.getContact(babaAccount.uid
                    .longValue());
            if (contacts != null) {
                userModel.setContact(contacts);
            }
            userModel.setUserId(babaAccount.uid);
            userModel.setName(babaAccount.name);
            userModel.setAvatarPrevUrl(ImageUrlUtils
                    .toThumbnail200(babaAccount.avatar));
            userModel.setAvatarUrl(babaAccount.avatar);

            if (babaAccount.whatsUpType != null) {
                userModel.setStatus_type(babaAccount.whatsUpType);

                if (babaAccount.whatsUpType == 1) {
                    userModel.setNote(babaAccount.customWhatsUpContent);
                } else if (babaAccount.whatsUpType == 0) {
                    userModel.setNote(babaAccount.sysWhatsUpNum + "");
                }
            }

            if (babaAccount.isVip != null) {
                userModel.setVip(babaAccount.isVip);
            }
            userModel.setRegionShort(babaAccount.regionCodeAlphabet);

            userModel.setCountry(babaAccount.countryCode + "");
            userModel.setCountryPhone(babaAccount.mobile + "");
        }
        return userModel;
    }

    /**
     * 根据账户登录信息更新当前的用户信息
     */
    public static CurrentUser updateCurrentUser(CurrentUser user,
            UserBabaBean userbaba) {

        // With either argument null, the first argument comes back unchanged. Otherwise the given
        // CurrentUser is changed in place and returned.
        if (user == null || userbaba == null) {
            return user;
        }

        user.setUserId(userbaba.getUid());
        // The login id is the uid written as a decimal string.
        user.setLoginId(String.valueOf(userbaba.getUid()));
        user.setLoginToken(userbaba.token);
        user.setStatus(userbaba.status);
        user.setName(userbaba.getName());
        user.setCountry(userbaba.getCountrycode() + "");
        user.setRegionCode(userbaba.getRegionCode());
        user.setCountryPhone(userbaba.getMobile() + "");

        user.setAvatarPrevUrl(ImageUrlUtils.toThumbnail200(userbaba.getAvartar()));
        user.setAvatarUrl(userbaba.getAvartar());

        user.setLastDevKey(userbaba.getLastDevKey());
        user.setLastDevType(userbaba.getLastDevType());
        user.setCreated(userbaba.getCreated());
        user.setUpdated(userbaba.getUpdated());
        user.setStatus_type(userbaba.getWhatsUpType());
        // Same note rule as for accounts: type 0 stores the system status number as text, type 1
        // stores the custom content, and other types keep the old note.
        if (userbaba.getWhatsUpType() == 0) {
            user.setNote(userbaba.getSysWhatsUpNum() + "");
        } else if (userbaba.getWhatsUpType() == 1) {
            user.setNote(userbaba.getCustomWhatsUpContent());
        }

        user.setVip(userbaba.isVip);
        user.setVipExpireDate(userbaba.vipExpireDate);
        // 尝试用暂存的未同步的数据进行同步
        UnsyncUserStore.mergeUnsyncUser(user);

        return user;
    }

    /**
     * Both arguments must be non-null; both preview and full avatar URLs are copied together so
     * they stay paired.
     */
    public static void copyAvatar(CurrentUser to, CurrentUser from) {
        to.setAvatarPrevUrl(from.getAvatarPrevUrl());
        to.setAvatarUrl(from.getAvatarUrl());
    }

    /**
     * Copies the status type and note together, since the note's meaning depends on the type.
     */
    public static void copyStatus(CurrentUser to, CurrentUser from) {
        to.setStatus_type(from.getStatus_type());
        to.setNote(from.getNote());
    }

    /**
     * Unlike fromGroupUser, this merges onto the cached record when one exists. The result is not
     * saved, so the caller has to persist it.
     */
    public static UserModel updateFromGroupUser(GroupUserPB groupUserPB) {
        if (groupUserPB == null)
            return null;

        AZusLog.d(logTag, "GroupUserPB--" + JSONUtils.toJson(groupUserPB));
        UserDao userDao = DaoManager.getInstance().getUserCache();
        // Without a DAO, null comes back even for a valid input, and no model is built.
        if (userDao == null)
            return null;

        UserModel model = userDao.getUser(groupUserPB.uid.longValue());
        if (model == null) {
            model = new UserModel();
        }
        model.setUserId(groupUserPB.uid);
        if (!TextUtils.isEmpty(groupUserPB.avatar)) {
            model.setAvatarPrevUrl(ImageUrlUtils
                    .toThumbnail200(groupUserPB.avatar));
            model.setAvatarUrl(groupUserPB.avatar);
        }
        if (!TextUtils.isEmpty(groupUserPB.nickName)) {
            model.setNickName(groupUserPB.nickName);
        }
        model.setUpdateTime(System.currentTimeMillis());
        if (groupUserPB.isVip != null) {
            model.setVip(groupUserPB.isVip);
        }
        return model;
    }

    /*
     * 存储用户配置
     */
    public static void saveUserConfig(UserConfigBean bean) {
        // Writes every server setting into UserPrefs first, so listeners of the broadcast below
        // read the new values.
        if (bean == null) {
            return;
        }
        UserPrefs.setWebAlert(bean.webAlert);

        UserPrefs.setLastSeenType(bean.lastSeenPrivacyType);
        UserPrefs.setAvatarPrivacyType(bean.profilePhotoPrivacyType);
        UserPrefs.setRegionPrivacyType(bean.regionPrivacyType);
        UserPrefs.setStatusPrivacyType(bean.statusPrivacyType);

        UserPrefs.setNotificationAlert(bean.alert);
        UserPrefs.setMessagePreview(bean.preview);
        UserPrefs.setNotificationVibrate(bean.vibrate);

        UserPrefs.setHaveReadPrivacyType(bean.haveReadPrivacyType);
        // 自动下载
        UserPrefs.setPhotoAutoDownloadOption(bean.photoAutoDownloadOption);
        UserPrefs.setVideoAutoDownloadOption(bean.videoAutoDownloadOption);
        UserPrefs.setOriginalPhotoAutoDownloadOption(bean.fullImageAutoDownloadOption);
        UserPrefs.setGifAutoDownloadOption(bean.gifAutoDownloadOption);
        UserPrefs.setMusicAutoDownloadOption(bean.musicAutoDownloadOption);
        UserPrefs.setFileAutoDownloadOption(bean.fileAutoDownloadOption);
        // 自动保存到默认相册
        UserPrefs.setAutoSave(bean.autoSaveGalleryOption == 1);
        UserPrefs.saveFavouriteGroups(bean.favoriteGroupList);
        // Signals that the account configuration has been stored, with the extra_errcode extra set
        // to 165.
        Intent intent = new Intent("action_getCocoAccountConfig_end");

        LocalBroadcastHelper.sendBroadcastWithExtra(
                intent, "extra_errcode", 165);

        AZusLog.i(logTag, "saveUserConfig--" + bean);
    }

    public static void deleteUsers(List<Long> uids) {
        UserDao userDao = DaoManager.getInstance().getUserCache();
        if (userDao == null)
            return;
        userDao.deleteByIds(uids);
    }

    public static void deleteUserById(long uid) {
        UserDao userDao = DaoManager.getInstance().getUserCache();
        if (userDao == null)
            return;
        userDao.removeUser(uid);
    }

    public static void setUserFlag(long uid, boolean set) {
        AccountRequestManager.getInstance().updateUserMute(uid, set);
    }

    /**
     * False when there is no DAO; otherwise reports the DAO's isLoaded state.
     */
    public static boolean isMatching() {
    	UserDao userDao = DaoManager.getInstance().getUserCache();
    	if (userDao == null) {
    		return false;
    	}
    	return userDao.isLoaded();
    }

    /**
     * Without a DAO there is nothing to reset, and the call only logs.
     */
    public static void setMatchEnd() {
        AZusLog.i("setIsMatchEnd", "setIsMatchEnd");
        UserDao userDao = DaoManager.getInstance().getUserCache();
        if (userDao == null)
            return;
        userDao.reset();
    }

    /**
     * Gathers the member ids of every session's group into one set, so a user in several groups is
     * requested once. Sessions with no group or no members are skipped, and nothing is fetched
     * when there are no sessions or no members at all.
     */
    public static void syncGroupMembers() {
        // 更新session中所有群成员的用户信息
        List<Long> sids = SessionHelper.getAllSessionIds();
        Set<Long> members = new HashSet<Long>();
        if (!AppUtils.isEmpty(sids)) {
            for (Long sid : sids) {
                GroupModel group = GroupFacade.getGroup(sid);
                if (null == group) {
                    continue;
                }
                Set<Long> groupMembers = group.getUserIdSet();
                if (AppUtils.isEmpty(groupMembers)) {
                    continue;
                }
                members.addAll(groupMembers);
            }

            if (!AppUtils.isEmpty(members)) {
                List<Long> uids = new ArrayList<Long>(members);
                // A single batch request covers all collected members.
                AccountRequestManager.getInstance().fetchSimpleAccounts(uids);
            }
        }
    }

    /**
     * Falls back to 10 when no value has been stored under this key; saveCount writes the same
     * key.
     */
    public static int getSavedCount() {
        return BabaApplication.getPreferences().getInt(
                PrefKeys.keySnsStrangerLimit, 10);
    }

    public static void saveCount(int count) {
        BabaApplication.getPreferences().putInt(PrefKeys.keySnsStrangerLimit,
                count);
    }

    /**
     * 已有联系人数据，时效性不确定，若为null，更新最新
     * 
     * @param userId
     * @return
     */
    public static boolean isBabaUser(long userId) {
        // False when no one is logged in or the user is not cached. Because it goes through
        // getUser, checking an unknown or stale user also queues that user for sync.
        UserModel model = getUser(userId);
        return (model != null && model.isBaba());
    }

    /**
     * 获取user并在过时后更新
     * @param userId
     * @return
     */
    public static UserModel getUserAndRefresh(long userId) {
    	UserDao userDao = DaoManager.getInstance().getUserCache();
    	if (userDao == null)
            return null;
    	UserModel model = userDao.getUser(userId);
		// The threshold is 24*60*60*1000 = 86,400,000 ms. For example, a record updated 25 hours
		// ago is 90,000,000 ms old and gets queued. The absolute value makes an update time more
		// than a day in the future count as stale too.
		if (model == null || Math.abs(System.currentTimeMillis() - model.getUpdateTime()) > 24*60*60*1000) {
			UserSyncManager.addUid(userId);
		}
    	
    	// The cached model is returned at once, even when it is stale or has just been queued;
    	// only a missing record gives null.
    	return model;
    }
    /**
     * 判断是否系统用户
     * 
     * @param userId
     * @return
     */
    public static boolean isSystemUser(long userId) {
        // Inclusive range, so exactly the 11 ids from 10000 through 10010 match.
        return userId >= 10000 && userId <= 10010;
    }
}
