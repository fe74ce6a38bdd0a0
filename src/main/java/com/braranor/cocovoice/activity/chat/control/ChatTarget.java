/*
 * Resolves the chat an Intent points at into a type, a session id and a numeric target id, then
 * loads the user, group or public-account model for that target. Validation runs once, in the
 * constructor, and isValid reports the result; the remaining queries combine the chat type, the
 * target id and the loaded model with lookups in the contact, block, silent-user and session
 * caches. The controller and screen use these queries to choose titles, permissions and the info
 * page that openChat launches. Only loadTarget changes the loaded models after construction.
 */
package com.braranor.cocovoice.activity.chat.control;

import android.content.Intent;
import android.text.TextUtils;

import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.CocoBaseActivity;
import com.braranor.cocovoice.activity.cache.BlockListHelper;
import com.braranor.cocovoice.activity.cache.ContactsHelper;
import com.braranor.cocovoice.activity.cache.FriendFacade;
import com.braranor.cocovoice.activity.cache.GroupFacade;
import com.braranor.cocovoice.activity.cache.PublicAccountHelper;
import com.braranor.cocovoice.activity.cache.SessionHelper;
import com.braranor.cocovoice.activity.cache.SilentUserHelper;
import com.braranor.cocovoice.activity.cache.UserDataManager;
import com.braranor.cocovoice.activity.chat.util.ChatConstants;
import com.braranor.cocovoice.activity.chat.voip.CallUtil;
import com.braranor.cocovoice.activity.tab.MainTabActivity;
import com.braranor.cocovoice.activity.tab.MainTabNavigator;
import com.braranor.cocovoice.activity.tab.SomaFragmentPageUtil;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.dao.model.GroupModel;
import com.braranor.cocovoice.dao.model.PublicAccountModel;
import com.braranor.cocovoice.dao.model.UserModel;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.emoji.EmojiManager;

public final class ChatTarget {

	// 0 = private, 1 = group, 2 = public account, -1 = none
	private int chatType = -1;
	private String sessionId;
	private long targetId;
	private GroupModel groupModel;
	private UserModel userModel; 
	private PublicAccountModel publicAccount;
	
	private boolean valid = false; 
	
	private boolean headerShown = false;
	
	private boolean restricted = false;
	
	/**
	 * Each check returns early with valid false, so loadTarget runs only for a known type and a
	 * session id that parses as a long: "12345" gives targetId 12345, while an empty or
	 * non-numeric id leaves the models unloaded.
	 */
	public ChatTarget(Intent intent) {
		if (intent == null) {
			valid = false;
			return;
		}
		chatType = CallUtil.getChatType(intent);
		if(-1 == chatType) {
			valid = false;
			return;
		}
		
		sessionId = CallUtil.getChatSessionId(intent);		
		if (TextUtils.isEmpty(sessionId)) {
			valid = false;
			return;
		}

		try {
			targetId = Long.parseLong(sessionId);
		} catch (Exception ex) {
			valid = false;
			return;
		}
	
		loadTarget();
		valid = true;
	}
	
	public boolean isValid() {
		return valid;
	}

	public boolean isPrivate() {
		return chatType == ChatConstants.CHAT_TYPE_P2P;
	}

	public boolean isGroup() {
		return ChatConstants.CHAT_TYPE_GROUP == chatType;
	}

	public boolean isSocialGroup() {
		return ChatConstants.CHAT_TYPE_GROUP == chatType && groupModel != null && groupModel.isSocialGroup();
	}
	
	public boolean isPublicAccount() {
		return ChatConstants.CHAT_TYPE_PUBLICACCOUNT == chatType;
	}

	/**
	 * These checks match only private chats with the fixed ids 10000 or 10001; a group with the
	 * same id does not count.
	 */
	public boolean isSystemUser() {
		return chatType == ChatConstants.CHAT_TYPE_P2P && 10000L == targetId;
	}

	public boolean isSystemUserAlt() {
		return chatType == ChatConstants.CHAT_TYPE_P2P && 10001L == targetId;
	}
	
	public boolean isSystemOrAlt() {
		return chatType == ChatConstants.CHAT_TYPE_P2P && (10000L == targetId
				|| 10001L == targetId);
	}
	
	public boolean isSelf() {
		return chatType == ChatConstants.CHAT_TYPE_P2P && LoginedUserManager.getCurrentUser().getUserId() == targetId;
	}
	
	/**
	 * Private and public-account chats return null when their model is missing. A group falls back
	 * from the group model to the cached session name and then to the generic group-chat string.
	 */
	public CharSequence getDisplayTitle() {
		String title;
		if (chatType == ChatConstants.CHAT_TYPE_P2P) {
			if (userModel != null) {
				return EmojiManager.toEmojiSpannable(userModel.getDisplayName());
			}
		} else if (ChatConstants.CHAT_TYPE_GROUP == chatType) {
			if (groupModel != null) {
				return EmojiManager.toEmojiSpannable(groupModel.getDisplayName());
			}	

			title = SessionHelper.getSessionName(sessionId, chatType);
			if(title == null) {
				title = AppUtils.getString(R.string.group_chat);
			}
			if (title != null) {
				return EmojiManager.toEmojiSpannable(title);
			}
		} else if (ChatConstants.CHAT_TYPE_PUBLICACCOUNT == chatType) {
			if(publicAccount != null)
				return EmojiManager.toEmojiSpannable(publicAccount.getName());
		}

		return null;
	}
	
	/**
	 * Compares the stored session id as a string, so "007" and "7" do not match even though both
	 * parse to 7.
	 */
	public boolean matchesType(int chatType, String sessionId) {
		return this.chatType == chatType && this.sessionId != null && this.sessionId.equals(sessionId);
	}

	public boolean matchesTypeAndId(int chatType, long targetId) {
		return this.chatType == chatType && this.targetId == targetId;
	}

	public boolean matchesId(long targetId) {
		return this.targetId == targetId;
	}
	
	/**
	 * A private chat always ends up with a user model: when the cache has none, a bare UserModel
	 * holding only the id is created. A group or public account may stay null when not cached.
	 */
	public void loadTarget() {
		switch(chatType) {
		case ChatConstants.CHAT_TYPE_P2P:
			userModel = UserDataManager.getUser(targetId);
			if (userModel == null) {
				userModel = new UserModel();
				userModel.setUserId(targetId);
			}
			break;
		case ChatConstants.CHAT_TYPE_GROUP:
			groupModel = GroupFacade.getGroup(targetId);
			break;
		case ChatConstants.CHAT_TYPE_PUBLICACCOUNT:
			publicAccount = PublicAccountHelper.getPublicAccount(targetId);
			break;
		}
	}
	
	public int getType() {
		return chatType;
	}
	
	public String getSessionId() {
		return sessionId;
	}
	
	public long getTargetId() {
		return targetId;
	}
	
	/**
	 * True only when the target is both a contact and on the block list.
	 */
	public boolean isFollowedPrivate() {
		return  chatType == ChatConstants.CHAT_TYPE_P2P && 
				ContactsHelper.isFriend(targetId) && BlockListHelper.isBlocked(targetId);
	}
	
	public boolean isPrivateContact() {
		return chatType == ChatConstants.CHAT_TYPE_P2P && ContactsHelper.isFriend(targetId);
	}
	
	/**
	 * A stranger is a private target that is not the current user or a fixed system id, has no
	 * contact id above 0, and is not a friend in FriendFacade.
	 */
	public boolean isStranger() {
		return chatType == ChatConstants.CHAT_TYPE_P2P &&
				!isSelf()
				&& !isSystemOrAlt()
				&& !isPublicAccount()
				&& userModel != null
				&& userModel.getContactId() <= 0
				&& !FriendFacade.isFriend(userModel.getUserId());
		
	}
	
	/**
	 * Groups count as app chats. A private chat counts only when the target uses the app; other
	 * numbers can only be reached by SMS.
	 */
	public boolean isCocoUser() {
		return chatType != ChatConstants.CHAT_TYPE_P2P || (userModel != null && userModel.isBaba());
	}

	/**
	 * A private chat whose target the current user has blocked.
	 */
	public boolean isBlocked() {
		return chatType == ChatConstants.CHAT_TYPE_P2P && BlockListHelper.isBlocked(targetId);
	}

	public boolean isPrivateNotSelf() {
		return isPrivate() && !isSelf() && !isSystemOrAlt();
	}
	
	/**
	 * A chat is invalid when its model is missing, when the current user is no longer in the
	 * group, or when the public account disables chatting.
	 */
	public boolean isChatInvalid() {
		if(chatType == ChatConstants.CHAT_TYPE_P2P) {
			if(userModel == null)
				return true;
		} else if(ChatConstants.CHAT_TYPE_GROUP == chatType) {
			if(groupModel == null) {
				return true;
			}
			if(groupModel != null && !groupModel.isMeInGroup()) {
				return true;
			}
		} else if (ChatConstants.CHAT_TYPE_PUBLICACCOUNT == chatType) {
			if(publicAccount == null || publicAccount.isDisable_chatting())
				return true;
		}
		
		return false;
	}
	
	public boolean isRegularTarget() {
		return !isSystemUser() && !isSystemUserAlt() && !isPublicAccount() && !isSelf();
	}
	
	/**
	 * Chooses the plural or singular string by count: 5 members gives the plural text with "5", 1
	 * gives the singular, and 0 or less gives an empty string.
	 */
	public String getMemberCountText() {
		if (isGroup() && groupModel != null) {
			if(groupModel.getMemberCount() > 1) {
				return BabaApplication.getAppContext().getString(R.string.baba_ios_group_groupmems, 
						String.valueOf(groupModel.getMemberCount()));
			} else if(groupModel.getMemberCount() == 1) {
				return BabaApplication.getAppContext().getString(R.string.baba_ios_group_groupmem, 
						String.valueOf(groupModel.getMemberCount()));
			}
		}
		
		return "";
	}
	
	public boolean isHeaderShown() {
		return headerShown;
	}
	
	public void setHeaderShown(boolean headerShown) {
		this.headerShown = headerShown;
	}
	
	public UserModel getUserModel() {
		return userModel;
	}

	public GroupModel getGroupModel() {
		return groupModel;
	}
	
	public boolean isMuted() {
		return SilentUserHelper.isSilentUser(targetId, chatType);
	}
	
	public PublicAccountModel getPublicAccount() {
		return publicAccount;
	}
	
	/**
	 * Trusted sessions are the two fixed system ids and public accounts whose type is 1.
	 */
	public boolean isTrustSession() {
		return isSystemUser() || isSystemUserAlt() || (isPublicAccount() && publicAccount != null && publicAccount.getType() == 1);
	}
	
	public String getAdsInputSlot() {
		return chatType == ChatConstants.CHAT_TYPE_P2P ? "ads.talk.p2p.input" : 
			(ChatConstants.CHAT_TYPE_GROUP == chatType ? "ads.talk.group.input" : "ads.talk.other.input");
	}
	
	/**
	 * Messages from the current user show the "me" string; private and public-account chats reuse
	 * the chat title; in a group the sender is looked up by uid and an unknown sender gives an
	 * empty name.
	 */
	public CharSequence getSenderDisplayName(ChatMessageModel msg) {

		if (!CallUtil.isMessageFromOthers(msg)) {
			return AppUtils.getString(R.string.baba_grpchat_me);
		}
		
		if (isPrivate() || isPublicAccount()) {
			return getDisplayTitle();
		}
		
		UserModel user = UserDataManager.getUser(msg.getFromuid());
		return user != null ? EmojiManager.toEmojiSpannable(user.getNotificationName(true)) : "";
	}
	
	/**
	 * Only in a social group: the creator may manage anyone, and an admin may manage only members
	 * who are neither the creator nor an admin. For an admin acting on another admin the result is
	 * false.
	 */
	public boolean canManageMember(long userId) {
		if(groupModel == null || !groupModel.isSocialGroup()) {
			return false;
		}
		
		if (groupModel.isMeCreator() ) {
			return true;
		} else if (groupModel.isMeAdmin()) {						
			if (groupModel.getCreator() != userId && !groupModel.isAdmin(userId)) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Chatting with oneself opens main-tab page 3 with the session data. Every other case opens
	 * MainTabActivity on an info fragment chosen by chat type and contact state, passing the
	 * target id as cocoIdIndex.
	 */
	public void openChat(CocoBaseActivity activity) {
		if(isSelf()) {
			Intent data = new Intent();
			data.putExtra("CHAT_TYPE", ChatConstants.CHAT_TYPE_P2P);
			data.putExtra("intent_picture_msg_sessionid", sessionId);
			MainTabNavigator.open(activity, 3, data);
			return;
		}
		
		Intent intent = null;
		
		if(isPrivate()) {
			if(isSystemUserAlt()) {
				intent = new Intent(activity, MainTabActivity.class);
				intent.putExtra("key_fragment", SomaFragmentPageUtil.FRAGMENT_PUBLICACCOUNT_INFO);
			} else if(isPrivateContact()) {
				intent = new Intent(activity, MainTabActivity.class);
				intent.putExtra("key_fragment", SomaFragmentPageUtil.FRAGMENT_CHATINFO);	
			} else {
				intent = new Intent(activity, MainTabActivity.class);
				intent.putExtra("key_fragment", SomaFragmentPageUtil.FRAGMENT_FRIENDINFO);	
			}
		} else if (isGroup()) {
			intent = new Intent(activity, MainTabActivity.class);
			intent.putExtra("key_fragment", SomaFragmentPageUtil.FRAGMENT_GROUPINFO);		
		} else if (isPublicAccount()) {
			intent = new Intent(activity, MainTabActivity.class);
			intent.putExtra("key_fragment", SomaFragmentPageUtil.FRAGMENT_PUBLICACCOUNT_INFO);	
		}
		
		intent.putExtra("cocoIdIndex", getTargetId());
		
		activity.startActivity(intent);
	}
}
