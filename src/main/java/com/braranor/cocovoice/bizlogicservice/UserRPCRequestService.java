/*
 * Declares account requests: name, avatar and status updates, notification and privacy settings,
 * the push registration id, account lookup and deletion, per-friend mute, and group favorites.
 */
package com.braranor.cocovoice.bizlogicservice;

import java.util.List;

public interface UserRPCRequestService {

	public void updateName(String name);

	public void updateAvatar(String avatar, String avatar_prev);

	public void updateWhatsUp(int sysWhatsUpNum, String cusWhatsUpTxt, int upType);

	public void updateWebAlert(boolean enableWebAlert);

	public void updateNotificationAlert(boolean enableAlert);

	public void updateNotificationVibrate(boolean enableVibrate);

	public void updateNotificationPreview(boolean enablePreview);

	public void updateStatusPrivacy(int privacy);

	public void updateLastSeenPrivacy(int privacy);

	public void updateHaveReadPrivacy(boolean enableReaded);

	public void updateAvatarPrivacy(int privacy);

	/**
	 * For GCM
	 */
	public void updateGcmRegistrationId(String registrationId);

	public void getSimpleBabaAccountList(List<Long> uidList);

    /**
     * Overload that takes a callback, unlike the one-argument version above.
     */
    public void getSimpleBabaAccountList(List<Long> uidList, RequestCallBack callBack);

	public void getBabaAccountPBFriend(long friendUid);

	public void deleteAccountWithPhoneCheck(int longcountry, String phone);

	public void updateUserMute(long friendUid, boolean mute);
	
	public void addGroupToFavorite(long peerId);

	public void removeGroupFromFavorite(long peerId);
	
	/**
	 * onSuccess takes no arguments, so it signals success only and carries no account data.
	 */
	public interface RequestCallBack {
        void onSuccess();
    }
}
