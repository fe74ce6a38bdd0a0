/*
 * Gives callers one set of static entry points for user data, backed by the user DAO from
 * CocoDBFactory, the UserRPCRequestServicelmpl singleton and app preferences. Each DAO method
 * first checks for a missing DAO and then does nothing or returns null/false. The update methods
 * only send requests and return nothing. The getUserModel overloads and getCurrentUser turn server
 * payloads (BabaAccountPB, UserBabaBean, GroupUserPB) and local FriendModel/BlockModel records
 * into UserModel or CurrentUser objects. getCurrentUser ends by asking UserSyncHelper to lay over
 * any local edits that are newer than the server's updated time.
 */
package com.braranor.cocovoice.activity.helper;

import android.content.Intent;
import android.text.TextUtils;

import com.obrilia.android.util.AZusLog;
import com.obrilia.android.util.JSONUtils;
import com.braranor.baba.BabaApplication;
import com.braranor.cocovoice.bizlogicservice.UserCacheServiceMgr;
import com.braranor.cocovoice.bizlogicservice.UserRPCRequestService;
import com.braranor.cocovoice.bizlogicservice.impl.UserRPCRequestServicelmpl;
import com.braranor.cocovoice.dao.CocoDBFactory;
import com.braranor.cocovoice.dao.LoginedUserMgr;
import com.braranor.cocovoice.dao.UserLogicDao;
import com.braranor.cocovoice.dao.model.BlockModel;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.dao.model.FriendModel;
import com.braranor.cocovoice.dao.model.GroupModel;
import com.braranor.cocovoice.dao.model.UserModel;
import com.braranor.cocovoice.httpservice.bean.UserBabaBean;
import com.braranor.cocovoice.httpservice.bean.UserConfigBean;
import com.braranor.cocovoice.utils.CocoLocalBroadcastUtil;
import com.braranor.cocovoice.utils.HelperFunc;
import com.braranor.cocovoice.utils.ImageManager;
import com.braranor.cocovoice.utils.SharedPrefConstants;
import com.selvevik.javaserver.accountapp.proto.BabaAccountPB;
import com.selvevik.javaserver.groupchat.proto.GroupUserPB;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class UserHelper {
    private static final String userHelperLogTag = UserHelper.class.getSimpleName();
    /**
     * Returns null, not an empty list, when the DAO is unavailable, so callers must check for null
     * before iterating.
     */
    public static List<UserModel> loadAll(boolean friendsonly){
        UserLogicDao dao = CocoDBFactory.getInstance().getUserDBDao();
        if(dao == null){
            return null;
        }
        return dao.loadAll(friendsonly);
    }
    
    /**
     * Never returns null: a null or empty load gives an empty set. Because the ids go into a
     * HashSet, a user loaded twice appears once.
     */
    public static Set<Long> loadAllBabaUids(boolean friendsonly){
        List<UserModel> list = loadAll(friendsonly);
        Set<Long> users = new HashSet<Long>();
        if(list == null || list.isEmpty()){
            return users;
        }else{
            for(UserModel user : list){
                users.add(user.getUserId());
            }
        }
        return users;
    }

    /**
     * Sends the request and returns at once; results do not come back through this method.
     */
    public static void getSimpleBabaAccountList(List<Long> uids) {
        UserRPCRequestServicelmpl.getInstance().getSimpleBabaAccountList(uids);

    }

    public static void getCocoAccountPB(long friendUid) {
        UserRPCRequestServicelmpl.getInstance().getBabaAccountPBFriend(friendUid);
    }

    public static void updateName(String name) {
        UserRPCRequestServicelmpl.getInstance().updateName(name);
    }

    public static void updateNotificationAlert(boolean enable_alert) {
        UserRPCRequestServicelmpl.getInstance().updateNotificationAlert(enable_alert);

    }


	public static void updateNotificationVibrate(boolean enable_vibrate) {
        UserRPCRequestServicelmpl.getInstance().updateNotificationVibrate(enable_vibrate);

    }

	public static void updateNotificationPreview(boolean preview){
	    UserRPCRequestServicelmpl.getInstance().updateNotificationPreview(preview);
	}


	public static void updateGcmRegistrationId(String registrationId) {
        UserRPCRequestServicelmpl.getInstance().updateGcmRegistrationId(registrationId);
    }

    public static void updateStatus(int status_type, String note, int icon) {
        UserRPCRequestServicelmpl.getInstance().updateWhatsUp(status_type, note, icon);
    }
    
    public static void updateAutodownloadOption(int mediaType, int autoDownloadOption) {
        UserRPCRequestServicelmpl.getInstance().updateAutodownloadOption(mediaType, autoDownloadOption);
    }
    
    public static void resetAutodownloadOption() {
        UserRPCRequestServicelmpl.getInstance().resetAutodownloadOption();
    }

    /**
     * Does nothing if the DAO is unavailable, so the write can be lost without any error.
     */
    public static void saveUser(UserModel userModel){
        UserLogicDao dao = CocoDBFactory.getInstance().getUserDBDao();
        if(dao != null){
            dao.saveUser(userModel);
        }
    }

    /**
     * Skips a null list as well as a missing DAO.
     */
    public static void saveUserFromGroupUserPB(List<GroupUserPB> users){
        UserLogicDao dao = CocoDBFactory.getInstance().getUserDBDao();
        if(dao != null){
            if(users != null){
                dao.saveGroupUser(users);
            }
        }
    }

    /**
     * When the DAO is missing it still calls onFinished before returning null, so a caller waiting
     * on the callback is not left waiting.
     */
    public static List<UserModel> saveUserFromSimpleCocoAccountPBs(List<BabaAccountPB> pbusers, UserLogicDao.DBOperationCallback callBack){
        UserLogicDao dao = CocoDBFactory.getInstance().getUserDBDao();
        if(dao == null){
            if (callBack != null) {
                callBack.onFinished();
            }
            return null;
        }else{
            return dao.saveUserFromSimpleCocoAccountPBs(pbusers, callBack);
        }
    }

    public static void saveUserLocal(UserModel userModel) {
        UserLogicDao dao = CocoDBFactory.getInstance().getUserDBDao();
        if (dao != null) {
            dao.saveUserLocal(userModel);
        }
    }

    /**
     * Returns null for every id when no user is logged in, even ids of other users. The logged-in
     * user's own id returns that model directly; any other id is looked up through
     * UserCacheServiceMgr.
     */
    public static UserModel getUserModel(long userId) {
        UserModel usermodel = LoginedUserMgr.getCurrentLoginedUser();
        if (usermodel == null) {
            return null;
        } else if (userId == usermodel.getUserId()) {
            return usermodel;
        } else {
            usermodel = UserCacheServiceMgr.getUser(userId);
        }
        return usermodel;
    }

	/**
	 * Inclusive range: 10000 and 10010 both return true, 10011 returns false, which gives eleven
	 * ids in all.
	 */
	public static boolean isSystemId(long id) {
        return id >= 10000L
        && id <= 10010L;

    }

    /**
     * Writes the payload onto the given CurrentUser and returns that same object. If either
     * argument is null, the user comes back unchanged. Status type and VIP are only set when
     * present, so missing fields keep their old values.
     */
    public static CurrentUser getUserModel(CurrentUser user, BabaAccountPB userPB) {
        if (user == null || userPB == null) {
            return user;
        }

        user.setUserId(userPB.uid);
        user.setName(userPB.name);
        user.setAvatarPrevUrl(ImageManager.getAvatarPreUrl(userPB.avatar));
        user.setAvatarUrl(userPB.avatar);
        if (userPB.whatsUpType != null) {
            user.setStatus_type(userPB.whatsUpType);
        }
        // The note depends on the status type: 1 takes the custom text, 0 takes the system status
        // number as a string (for example 4 becomes "4"), and any other type leaves the old note
        // in place.
        if (userPB.whatsUpType != null && userPB.whatsUpType == 1) {
            user.setNote(userPB.customWhatsUpContent);
        } else if (userPB.whatsUpType != null && userPB.whatsUpType == 0) {
            user.setNote(userPB.sysWhatsUpNum + "");
        }
        user.setCountry(userPB.countryCode + "");
        user.setCountryPhone(userPB.mobile + "");
        if(userPB.isVip != null) {
            user.setVip(userPB.isVip);
        }
        return user;
    }

    /**
     * A null payload gives a blank UserModel. Otherwise uid must be non-null, because longValue()
     * is called on it. The model starts from the object getUserModel(long) returns, so fields the
     * payload lacks survive, and that returned object is changed in place.
     */
    public static UserModel getUserModel(BabaAccountPB userPB) {
        UserModel muser = new UserModel();
        if (userPB != null) {
            muser = getUserModel(userPB.uid.longValue());
            if (muser == null) {
                muser = new UserModel();
            }
            muser.setUserId(userPB.uid);
            muser.setName(userPB.name);
            muser.setAvatarPrevUrl(ImageManager.getAvatarPreUrl(userPB.avatar));
            muser.setAvatarUrl(userPB.avatar);
            if (userPB.whatsUpType != null) {
                muser.setStatus_type(userPB.whatsUpType);
            }
            if (userPB.whatsUpType != null && userPB.whatsUpType == 1) {
                muser.setNote(userPB.customWhatsUpContent);
            } else if (userPB.whatsUpType != null && userPB.whatsUpType == 0) {
                muser.setNote(userPB.sysWhatsUpNum + "");
            }
            if(userPB.isVip != null) {
                muser.setVip(userPB.isVip);
            }
            muser.setCountry(userPB.countryCode + "");
            muser.setCountryPhone(userPB.mobile + "");
        }

        return muser;
    }

    /**
     * Fills a CurrentUser from the login/account bean. The login id is the uid as a decimal
     * string, so uid 12345 becomes "12345".
     */
    public static CurrentUser getCurrentUser(CurrentUser user, UserBabaBean userbean) {
        if (user == null || userbean == null) {
            return user;
        }

        user.setUserId(userbean.getUid());
        user.setLoginId(String.valueOf(userbean.getUid()));
        user.setLoginToken(userbean.token);
        user.setStatus(userbean.status);
        user.setName(userbean.getName());
        user.setCountry((userbean.getCountrycode()) + "");
        user.setRegionCode(userbean.getRegionCode());
        user.setCountryPhone(userbean.getMobile() + "");
        user.setAvatarPrevUrl(ImageManager.getAvatarPreUrl(userbean.getAvartar()));
        user.setAvatarUrl(userbean.getAvartar());
        user.setLastDevKey(userbean.getLastDevKey());
        user.setLastDevType(userbean.getLastDevType());
        user.setCreated(userbean.getCreated());
        user.setUpdated(userbean.getUpdated());
        user.setStatus_type(userbean.getWhatsUpType());
        // Status type 0 stores the system status number as text and 1 stores the custom text;
        // other types keep the previous note.
        if (userbean.getWhatsUpType() == 0) {
            user.setNote(userbean.getSysWhatsUpNum() + "");
        } else if (userbean.getWhatsUpType() == 1) {
            user.setNote(userbean.getCustomWhatsUpContent());
        }
        user.setVip(userbean.isVip);
        user.setVipExpireDate(userbean.vipExpireDate);
        // This must run after setUpdated, because the overlay compares pending local times against
        // user.getUpdated().
        UserSyncHelper.modifyCurrentUserIfNeed(user);
        return user;
    }

    /**
     * Copies only the two avatar URLs from the pending local copy; unSynetime must be non-null.
     */
    public static void modifyAvatar(CurrentUser user,CurrentUser unSynetime){
		user.setAvatarPrevUrl(unSynetime.getAvatarPrevUrl());
		user.setAvatarUrl(unSynetime.getAvatarUrl());
	}

	/**
	 * Copies only the status type and note from the pending local copy; unSynetime must be
	 * non-null.
	 */
	public static void modifyOtherData(CurrentUser user,CurrentUser unSynetime){
		user.setStatus_type(unSynetime.getStatus_type());
		user.setNote(unSynetime.getNote());
	}

    /**
     * Builds a new model without a DAO lookup, so fields not copied here stay at UserModel
     * defaults. A null friend gives a blank model.
     */
    public static UserModel getUserModel(FriendModel fridnmmuser) {
        UserModel muser = new UserModel();
        if (fridnmmuser != null) {
            muser.setAlias(fridnmmuser.getAlias());
            muser.setAvatarPrevUrl(fridnmmuser.getAvatarPrevUrl());
            muser.setNickName(fridnmmuser.getNickName());
            muser.setNote(fridnmmuser.getNote());
            muser.setUserId(fridnmmuser.getUserId());
            muser.setCountry(fridnmmuser.getCountrycode());
        }

        return muser;
    }

    /**
     * Uses the display note as the note and copies no nickname or country. A null input gives a
     * blank model.
     */
    public static UserModel getUserModel(BlockModel fridnmmuser) {
        UserModel muser = new UserModel();
        if (fridnmmuser != null) {
            muser.setAlias(fridnmmuser.getAlias());
            muser.setAvatarPrevUrl(fridnmmuser.getAvatarPrevUrl());
            muser.setNote(fridnmmuser.getDisPlayNote());
            muser.setUserId(fridnmmuser.getUserId());
        }

        return muser;
    }

    /**
     * Returns null if the input is null or the DAO is unavailable. Otherwise it merges into the
     * stored record and returns it without saving.
     */
    public static UserModel getUserModel(GroupUserPB user){
        UserModel userModel = null;
        if(user != null){
        	AZusLog.d(userHelperLogTag, "GroupUserPB--" + JSONUtils.toJson(user));
            UserLogicDao dao = CocoDBFactory.getInstance().getUserDBDao();
            if(dao != null){
                userModel = dao.getUser(user.uid);
                if(userModel == null){
                    userModel = new UserModel();
                }
                userModel.setUserId(user.uid);
                // Avatar and nickname are only replaced when non-empty, so a blank group entry
                // does not erase values already stored.
                if(!TextUtils.isEmpty(user.avatar)){
                    userModel.setAvatarPrevUrl(ImageManager.getAvatarPreUrl(user.avatar));
                    userModel.setAvatarUrl(user.avatar);
                }
                if(!TextUtils.isEmpty(user.nickName)){
                    userModel.setNickName(user.nickName);
                }
                // The update time uses the local device clock, not server time.
                userModel.setUpdateTime(System.currentTimeMillis());
                if(user.isVip != null) {
                    userModel.setVip(user.isVip);
                }
            }
        }
        return userModel;
    }

    /**
     * A null config does nothing and sends no broadcast. The gallery option is stored as true only
     * when it equals 1; any other value stores false.
     */
    public static void saveUserConfig(UserConfigBean mconfig){
        if(mconfig != null){
            SettingHelper.setWebAlert(mconfig.webAlert);
            SettingHelper.saveLastSeenPrivacy(mconfig.lastSeenPrivacyType);
            SettingHelper.saveAvatarPrivacy(mconfig.profilePhotoPrivacyType);
            SettingHelper.saveStatusPrivacy(mconfig.statusPrivacyType);
            SettingHelper.setNotificationAlert(mconfig.alert);
            SettingHelper.setNotificationPreview(mconfig.preview);
            SettingHelper.setNotificationVibrate(mconfig.vibrate);
            SettingHelper.saveHaveReadPrivacyType(mconfig.haveReadPrivacyType);
            SettingHelper.savePhotoAutoDownloadOption(mconfig.photoAutoDownloadOption);
            SettingHelper.saveVideoAutoDownloadOption(mconfig.videoAutoDownloadOption);
            SettingHelper.saveOriginalPhtoAutoDownloadOption(mconfig.fullImageAutoDownloadOption);
            SettingHelper.saveGifAutoDownloadOption(mconfig.gifAutoDownloadOption);
            SettingHelper.saveMusicAutoDownloadOption(mconfig.musicAutoDownloadOption);
            SettingHelper.saveAutoSaveGalleryOption(mconfig.autoSaveGalleryOption == 1);
            SettingHelper.saveFavouriteGroups(mconfig.favoriteGroupList);
            // Sent only after every setting has been written, so receivers reading SettingHelper
            // see the new values.
            CocoLocalBroadcastUtil.sendLocalBroadcast(new Intent("action_getCocoAccountConfig_end"), "extra_errcode", 165);
            AZusLog.i(userHelperLogTag, "saveUserConfig--" + mconfig);
        }
    }

    /**
     * Does nothing when the DAO is unavailable.
     */
    public static void deleteBaba(List<Long> userIds){
        UserLogicDao dao = CocoDBFactory.getInstance().getUserDBDao();
        if(dao != null){
            dao.deleteBaba(userIds);
        }
    }
    
    public static void deleteBaba(long userId){
        UserLogicDao dao = CocoDBFactory.getInstance().getUserDBDao();
        if(dao != null){
            dao.deleteBaba(userId);
        }
    }

    public static void updateHaveReadPrivacy(boolean isprivate) {
        UserRPCRequestServicelmpl.getInstance().updateHaveReadPrivacy(isprivate);
    }

	public static void updateUserMute(long userId,boolean isSilent) {
		UserRPCRequestServicelmpl.getInstance().updateUserMute(userId,isSilent);
	}

    /**
     * Reports false when the DAO is unavailable, so callers treat matching as not finished.
     */
    public static boolean isMatchEnd(){
        UserLogicDao dao = CocoDBFactory.getInstance().getUserDBDao();
        if (dao != null) {
            return dao.isMatchEnd();
        } else {
            return false;
        }
    }

    public static void setIsMatchEnd(){
        AZusLog.i("setIsMatchEnd", "setIsMatchEnd");
        UserLogicDao dao = CocoDBFactory.getInstance().getUserDBDao();
        if (dao != null) {
            dao.setIsMatchEnd();
        }
    }
    /**
     * Requests account info for all members of the groups that have a chat session.
     */
    public static void updateAllSessionGroupMembers(UserRPCRequestService.RequestCallBack callbak) {
    	
    	// Session groups are mapped to their stored GroupModel, and groups with no model are
    	// skipped.
    	List<Long> groupIds = SessionHelper.getGroupsInSession();
    	// Members are merged into a set, so a user in several session groups is requested only
    	// once.
    	Set<Long> userIds = new HashSet<Long>();
    	if(!HelperFunc.isEmpty(groupIds)) {
    		for(Long groupId : groupIds) {
    			GroupModel groupModel = GroupHelper.getGroupModel(groupId.longValue());
    			if(groupModel != null) {
    				Set<Long> groupUserIds = groupModel.getUserIdSet();
    				if(!HelperFunc.isEmpty(groupUserIds)){
    					userIds.addAll(groupUserIds);
    				}
    			}
    		}
    		// The request is sent as one batch and only when at least one member id exists. With
    		// no session groups or no members, nothing is sent and the callback is never handed to
    		// the service.
    		if(!HelperFunc.isEmpty(userIds)) {
    			List<Long> tmpUsers = new ArrayList<Long>(userIds);
    			UserRPCRequestServicelmpl.getInstance().getSimpleBabaAccountList(tmpUsers,callbak);
    		}
    	}
    }

    public static int getSnsStrangerLimite() {
        // Returns 10 when no limit has been stored.
        return BabaApplication.getPreferences().getInt(SharedPrefConstants.PREFENCE_SNSSTRANGERLIMIT, 10);
    }

    public static void setSnsStrangerLimite(int limite) {
        BabaApplication.getPreferences().putInt(SharedPrefConstants.PREFENCE_SNSSTRANGERLIMIT, limite);
    }

    /**
     * Same write as saveUser: nothing happens if the DAO is unavailable.
     */
    public static void saveUserFromSns(UserModel muser) {
        UserLogicDao dao = CocoDBFactory.getInstance().getUserDBDao();
        if (dao != null) {
            dao.saveUser(muser);
        }
    }
}
