/*
 * Turns group notifications from the server into stored chat messages, localized event tips and
 * group-call records. dealGroupMessages is the entry point: it drops notifies already seen in a
 * small LRU cache or already in the group message table, updates the local group model for each
 * type, sends call types 57–59 to dealGroupCallMessage, and passes the kept notifies to the group
 * message service in runs that share one group id. Realtime call invites are parked in a static
 * pending list until dealPendingVoipNotifies replays them. Each call room row stores the row id of
 * its GroupVoipChatMessage, and the updateVoip methods use that link to find and rewrite the
 * message.
 */
package com.braranor.cocovoice.bizlogicservice.impl;

import android.text.TextUtils;

import com.obrilia.android.util.AZusLog;
import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.baba.SessionManager;
import com.braranor.baba.activity.groupcall.GroupCallDialogs;
import com.braranor.baba.activity.groupcall.GroupCallManager;
import com.braranor.cocovoice.activity.cache.CallLogHelper;
import com.braranor.cocovoice.activity.cache.GroupCallFacade;
import com.braranor.cocovoice.activity.cache.GroupFacade;
import com.braranor.cocovoice.activity.cache.SessionHelper;
import com.braranor.cocovoice.activity.cache.UserDataManager;
import com.braranor.cocovoice.activity.cache.UserPrefs;
import com.braranor.cocovoice.activity.chat.ChatUsageCounter;
import com.braranor.cocovoice.activity.chat.voip.ChatBroadcast;
import com.braranor.cocovoice.activity.chat.voip.ChatMessageSender;
import com.braranor.cocovoice.activity.contacts.model.PhoneUtil;
import com.braranor.cocovoice.bizlogicservice.CallStateManager;
import com.braranor.cocovoice.bizlogicservice.ServiceLocator;
import com.braranor.cocovoice.bizlogicservice.impl.socket.ChatMessageUtil;
import com.braranor.cocovoice.bizlogicservice.impl.socket.SessionMessageUtil;
import com.braranor.cocovoice.dao.ChatMessageDao;
import com.braranor.cocovoice.dao.DaoManager;
import com.braranor.cocovoice.dao.GroupCallRoomDao;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.dao.model.GroupCallRoomModel;
import com.braranor.cocovoice.dao.model.GroupModel;
import com.braranor.cocovoice.dao.model.UserModel;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;
import com.braranor.cocovoice.dao.model.chatmessage.GroupMessageModel;
import com.braranor.cocovoice.dao.model.chatmessage.GroupSysMessageRefuse;
import com.braranor.cocovoice.dao.model.chatmessage.GroupVoipChatMessage;
import com.braranor.cocovoice.badge.NotificationHelper;
import com.braranor.cocovoice.ui.login.activate.CountryCodes;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.ImageUrlUtils;
import com.braranor.cocovoice.utils.MessageAlertNotifier;
import com.braranor.cocovoice.proto.WireUtils;
import com.selvevik.javaserver.groupchat.proto.GroupAvatarMsgPB;
import com.selvevik.javaserver.groupchat.proto.GroupBanChangePB;
import com.selvevik.javaserver.groupchat.proto.GroupCreateMsgPB;
import com.selvevik.javaserver.groupchat.proto.GroupFullInfoPB;
import com.selvevik.javaserver.groupchat.proto.GroupInfoPB;
import com.selvevik.javaserver.groupchat.proto.GroupLeaderCancelMsgPB;
import com.selvevik.javaserver.groupchat.proto.GroupLeaderMsgPB;
import com.selvevik.javaserver.groupchat.proto.GroupMemberEnterMsgPB;
import com.selvevik.javaserver.groupchat.proto.GroupMemberLeaveMsgPB;
import com.selvevik.javaserver.groupchat.proto.GroupMessageNotify;
import com.selvevik.javaserver.groupchat.proto.GroupRenameMsgPB;
import com.selvevik.javaserver.groupchat.proto.GroupUserPB;
import com.selvevik.javaserver.groupchat.proto.GroupVoipBatchMemberStatePB;
import com.selvevik.javaserver.groupchat.proto.GroupVoipInviteMsgPB;
import com.selvevik.javaserver.groupchat.proto.GroupVoipRoomStatePB;

import java.util.ArrayList;
import java.util.List;

public class GroupMessageUtil {
	/**
	 * Keys are "fromuid_msgid" and the value is the key itself, so only presence matters. With
	 * room for 100 entries, a duplicate that arrives after 100 newer keys is no longer found here
	 * and falls through to the database check.
	 */
	private static android.support.v4.util.LruCache<String, String> recentKeyCache = new android.support.v4.util.LruCache<String, String>(100);
	/**
	 * Filled by dealGroupCallMessage when a type 57 invite arrives with realtime and delay both
	 * true. Drained and cleared only by dealPendingVoipNotifies.
	 */
	private static List<GroupMessageNotify> pendingVoipNotifies = new ArrayList<GroupMessageNotify>();

	/**
	 * Returns false for a null message. Otherwise it checks by sender uid and message time, the
	 * same pair that buildChatMessage takes from fromuid and msgid.
	 */
	public static boolean isStoredMessage(ChatMessageModel message) {
		if (message == null) {
			return false;
		}
		return isStoredMessageById(message.getFromuid(), message.getMsgtime());
	}

	/**
	 * Returns false when the group message DAO is unavailable, so callers then treat the message
	 * as new. A hit from getMessageBetween for this sender and time counts as already stored.
	 */
	public static boolean isStoredMessageById(final long fromUid, final long msgTime) {
		ChatMessageDao msgDao = DaoManager.getInstance().getGroupMessageCache();
		if (msgDao == null) {
			return false;
		}
		ChatMessageModel historyMessage = msgDao.getMessageBetween(fromUid, msgTime);
		if (historyMessage != null) {
			return true;
		}
		return false;
	}

	/**
	 * The group-table flag is set only when conversion produced a message; a null result is passed
	 * through unchanged.
	 */
	public static ChatMessageModel toChatMessage(GroupMessageModel model) {
		ChatMessageModel chatModel = ChatMessageUtil.toTypedMessage(model);
		if (chatModel != null) {
			chatModel.setFromGroupTable();
		}
		return chatModel;
	}

	/**
	 * Decrypts and parses the payload, then overwrites the addressing fields from the notify. Both
	 * touid and the session id are the group id. Message time is the server msgid, and display and
	 * server time are msgsrvtime. Parse or decrypt errors are not caught here and propagate to the
	 * caller.
	 */
	public static ChatMessageModel buildChatMessage(GroupMessageNotify message) throws Throwable {
		ChatMessageModel chatModel = ChatMessageUtil.parseEncryptedMessage(message.type.intValue(), message.data, message.rsaversion,
			message.crypaeskey, message.origdatalen, message.eccversion,
			message.publickey, message.aesivkey);
		if (null != chatModel) {
			// For this type the whole serialized notify, not only the decrypted body, is kept as
			// blob data.
			if (chatModel.getMsgtype() == ChatMessageModel.kChatMsgType_Future) {
				chatModel.setBlobdata(message.toByteArray());
			}
			chatModel.setTouid(message.gid);
			chatModel.setSessionid(String.valueOf(message.gid));
			chatModel.setFromuid(message.fromuid);
			chatModel.setMsgtime(message.msgid);
			chatModel.setDisplaytime(message.msgsrvtime);
			chatModel.setSrvtime(message.msgsrvtime);
			chatModel.setFromGroupTable();

			// A group-add message takes two row ids from the session manager: the placeholder's
			// first, then its own.
			if (ChatMessageModel.kChatMsgType_GroupAdd == chatModel.getMsgtype()) {
				chatModel.setPlaceHolderRowId(SessionManager.getInstance().allocateRowId());
			}
			chatModel.setRowid(SessionManager.getInstance().allocateRowId());
			if (message.relatemsg != null) {
				chatModel.setRelatedPbData(message.relatemsg.toByteArray());
			}
			// Runs last, after every field it might read has been set.
			ChatMessageUtil.preloadMedia(chatModel);
		}
		return chatModel;
	}

	/**
	 * Each case parses data with its own protobuf class. The result is null for null data, an
	 * unlisted type or a parse failure. It is also null for 505 and 509 when the named user is not
	 * the current user, and for 515 when change is not 0. Failures are caught per case and logged,
	 * except in 515.
	 */
	public static String getGroupEventTip(int pbType, byte[] data, boolean isJoinInByMySelf) {
		String groupEventTip = null;
		if (data == null) {
			return null;
		}
		switch (pbType) {
			case 504:
				try {
					GroupAvatarMsgPB avatarMsgPB = WireUtils.parseMessage(data, GroupAvatarMsgPB.class);
					GroupUserPB groupUserPB = avatarMsgPB.operator;
					CurrentUser loginedUser = LoginedUserManager.getCurrentUser();
					// The current user's own change gets the "you" string. Anyone else is named
					// through getUserNotificationName.
					if (loginedUser != null && loginedUser.getUserId() == groupUserPB.uid.longValue()) {
						groupEventTip = BabaApplication.getAppContext().getString(R.string.baba_groups_chnggrppic_you);
					} else {
						groupEventTip = String.format(AppUtils.getString(R.string.baba_groups_chnggrppic_others), getUserNotificationName(avatarMsgPB.operator));
					}
				} catch (Throwable tr) {
					AZusLog.d("GroupMessageUtil", "getGroupEventTip avatarchange error");
				}
				break;
			case 515:
				try {
					GroupBanChangePB groupBanChangePB = WireUtils.parseMessage(data, GroupBanChangePB.class);
					// Only change 0 produces a tip. The banned member is compared with the current
					// user to pick the personal or the third-person wording.
					if (groupBanChangePB.change.intValue() == 0) {
						if (groupBanChangePB.banGroupMember.uid.longValue() == LoginedUserManager.getCurrentUser().getUserId()) {
							groupEventTip = AppUtils.getString(R.string.baba_social_group_ubeenblcbyad);
						} else {
							groupEventTip = AppUtils.formatString(R.string.baba_social_group_beenblcbyad, new Object[]{groupBanChangePB.banGroupMember.nickName});
						}
					}
				} catch (Throwable th) {
				}
				break;
			case 505:
				try {
					GroupLeaderMsgPB groupLeaderMsgPB = WireUtils.parseMessage(data, GroupLeaderMsgPB.class);
					GroupUserPB groupUserPB = groupLeaderMsgPB.leader;
					CurrentUser loginedUser = LoginedUserManager.getCurrentUser();
					// No tip is produced when someone other than the current user is named.
					if (loginedUser != null && loginedUser.getUserId() == groupUserPB.uid.longValue()) {
						groupEventTip = BabaApplication.getAppContext().getString(R.string.baba_group_admin);
					}
				} catch (Throwable tr) {
					AZusLog.d("GroupMessageUtil", "getGroupEventTip leadchange error");
				}
				break;
			case 509:
				try {
					GroupLeaderCancelMsgPB groupLeaderCancelMsgPB = WireUtils.parseMessage(data, GroupLeaderCancelMsgPB.class);
					GroupUserPB groupUserPB = groupLeaderCancelMsgPB.cancelLeader;
					CurrentUser loginedUser = LoginedUserManager.getCurrentUser();
					// Mirrors the 505 case: only the current user being named yields a tip.
					if (loginedUser != null && loginedUser.getUserId() == groupUserPB.uid.longValue()) {
						groupEventTip = BabaApplication.getAppContext().getString(R.string.baba_group_adminrelieved_info);
					}
				} catch (Throwable tr) {
					AZusLog.d("GroupMessageUtil", "getGroupEventTip leadchange error");
				}
				break;
			case 503:
				try {
					GroupRenameMsgPB renameMsgPB = WireUtils.parseMessage(data, GroupRenameMsgPB.class);

					GroupUserPB groupUserPB = renameMsgPB.operator;
					CurrentUser loginedUser = LoginedUserManager.getCurrentUser();

					// The new group name fills both wordings. The other-user wording also takes
					// the operator's display name first.
					if (loginedUser != null && loginedUser.getUserId() == groupUserPB.uid.longValue()) {
						groupEventTip = String.format(AppUtils.getString(R.string.baba_group_yourename), renameMsgPB.gname);
					} else {
						groupEventTip = String.format(AppUtils.getString(R.string.group_event_rename_tip),
							getUserNotificationName(renameMsgPB.operator),
							renameMsgPB.gname);
					}
				} catch (Throwable tr) {
					AZusLog.d("GroupMessageUtil", "getGroupEventTip rename error");
				}
				break;
			case 501:
				try {
					GroupMemberEnterMsgPB memberEnterMsgPB = WireUtils.parseMessage(data, GroupMemberEnterMsgPB.class);
					GroupUserPB groupUserPB = memberEnterMsgPB.operator;
					// Three-way choice. If the caller says the current user joined, every added
					// user is listed. Source 2 uses the invite-joined wording. Otherwise the
					// operator's name is followed by the added users, with the operator left out.
					if (isJoinInByMySelf) {
						groupEventTip = AppUtils.formatString(R.string.group_message_joined, new Object[]{getUserNames(memberEnterMsgPB.usersAdd)});
					} else if (memberEnterMsgPB.source != null && memberEnterMsgPB.source.intValue() == 2) {
						groupEventTip = AppUtils.formatString(R.string.baba_grpinvite_joinedinfo, new Object[]{getUserNames(memberEnterMsgPB.usersAdd)});
					} else {
						groupEventTip = AppUtils.formatString(R.string.group_event_add_tip, new Object[]{getUserNotificationName(groupUserPB), getUserNamesExcludingOperator(groupUserPB, memberEnterMsgPB.usersAdd)});
					}
				} catch (Throwable tr) {
					AZusLog.d("GroupMessageUtil", "getGroupEventTip add error");
				}
				break;
			case 502:
				try {
					GroupMemberLeaveMsgPB memberLeaveMsgPB = WireUtils.parseMessage(data, GroupMemberLeaveMsgPB.class);
					GroupUserPB groupUserPB = memberLeaveMsgPB.operator;
					// The single leaver is wrapped in a list so the name-joining helper can be
					// reused. Size is therefore always 1, and the branch depends only on uids.
					// Example: operator 7 and leaver 7 gives the self-exit tip. Operator 7, leaver
					// 9 and current user 9 gives "removed you". Operator 7, leaver 9 and current
					// user 4 gives the remove tip.
					List<GroupUserPB> remUserList = new ArrayList<GroupUserPB>();
					remUserList.add(memberLeaveMsgPB.userLeave);
					if (remUserList.size() == 1 && groupUserPB.uid.longValue() == remUserList.get(0).uid.longValue()) {
						groupEventTip = String.format(AppUtils.getString(R.string.group_event_self_exit), getUserNotificationName(groupUserPB));
					} else if (remUserList.size() == 1 && LoginedUserManager.getCurrentUser().getUserId() == remUserList.get(0).uid.longValue()) {
						groupEventTip = String.format(AppUtils.getString(R.string.groupchat_removed_you), getUserNotificationName(groupUserPB));
					} else {
						// A null operator means no one is excluded from the leaver list.
						groupEventTip = String.format(AppUtils.getString(R.string.group_event_remove_tip), getUserNamesExcludingOperator(null, remUserList), getUserNotificationName(groupUserPB));
					}
				} catch (Throwable tr) {
					AZusLog.d("GroupMessageUtil", "getGroupEventTip remove error");
				}
				break;
			case 506:
				try {
					GroupCreateMsgPB memberEnterMsgPB = WireUtils.parseMessage(data, GroupCreateMsgPB.class);
					GroupUserPB operatorUserPB = memberEnterMsgPB.operator;
					CurrentUser cu = LoginedUserManager.getCurrentUser();
					// The creator sees the own-creation wording with the group name. Others see
					// the creator's name and the group name.
					if (cu != null && cu.getUserId() == operatorUserPB.uid.longValue()) {
						groupEventTip = BabaApplication.getAppContext().getString(R.string.baba_group_createdgroup, memberEnterMsgPB.groupName);
					} else {
						groupEventTip = String.format(AppUtils.getString(R.string.baba_group_other_createdgroup),
							getUserNotificationName(memberEnterMsgPB.operator),
							memberEnterMsgPB.groupName);
					}

				} catch (Throwable tr) {
					AZusLog.d("GroupMessageUtil", "getGroupEventTip groupcreate error");
				}
				break;
			case 507:
				try {
					// Refused uids are decoded from the raw data and joined by getDeclineJoinTip.
					groupEventTip = getDeclineJoinTip(GroupSysMessageRefuse.decodeRefusedUids(data));
				} catch (Throwable tr) {
					AZusLog.d("GroupMessageUtil", "getGroupEventTip leadchange error");
				}
				break;
		}
		return groupEventTip;
	}

	/**
	 * Same parse as case 501 in getGroupEventTip, but without the source check. The operator is
	 * named with the short form, and users are listed through getUserNamesExcludingSender. Returns
	 * null if parsing fails.
	 */
	public static String getMemberJoinTip(byte[] data, boolean isJoinInByMySelf) {
		String groupEventTip = null;
		try {
			GroupMemberEnterMsgPB memberEnterMsgPB = WireUtils.parseMessage(data, GroupMemberEnterMsgPB.class);
			GroupUserPB groupUserPB = memberEnterMsgPB.operator;
			if (isJoinInByMySelf) {
				groupEventTip = AppUtils.formatString(R.string.group_message_joined, new Object[]{getUserNames(memberEnterMsgPB.usersAdd)});
			} else {
				groupEventTip = AppUtils.formatString(R.string.group_event_add_tip, new Object[]{getUserShortName(groupUserPB), getUserNamesExcludingSender(groupUserPB, memberEnterMsgPB.usersAdd)});
			}
		} catch (Throwable tr) {
			AZusLog.d("GroupMessageUtil", "getGroupEventTip add error");
		}
		return groupEventTip;
	}

	/**
	 * Returns null when no user is logged in or when the current user is the creator. Otherwise it
	 * formats the creator's short name with the group name.
	 */
	public static String getGroupAddedTip(byte[] data) {
		String groupAddedTip = null;
		try {
			GroupCreateMsgPB groupCreateMsgPB = WireUtils.parseMessage(data, GroupCreateMsgPB.class);
			GroupUserPB groupUserPB = groupCreateMsgPB.operator;
			CurrentUser cu = LoginedUserManager.getCurrentUser();
			if (cu == null) {
				return null;
			}
			if (groupUserPB.uid.longValue() == cu.getUserId()) {
				return null;
			}
			groupAddedTip = String.format(AppUtils.getString(R.string.baba_group_addedyougroup), getUserShortName(groupUserPB), groupCreateMsgPB.groupName);
		} catch (Throwable tr) {
			AZusLog.d("GroupMessageUtil", "getGroupEventTip add error");
		}
		return groupAddedTip;
	}

	/**
	 * Returns an empty string for a null or empty list or when no user is logged in. Otherwise
	 * names are joined with ", " and placed in the decline wording. A uid with no stored user
	 * falls back to the formatted "+uid". Unlike the other helpers, the current user is not
	 * replaced by a "you" string. Example: uids [5, 8] with only 5 known gives "<name of 5>,
	 * <formatted +8>".
	 */
	public static String getDeclineJoinTip(List<Long> uids) {
		StringBuilder sb = new StringBuilder("");
		if (uids != null && !uids.isEmpty()) {
			if (LoginedUserManager.getCurrentUser() == null) {
				return sb.toString();
			}
			int len = uids.size();
			for (int index = 0; index < len; index++) {
				UserModel userModel = UserDataManager.getUser(uids.get(index).longValue());
				sb.append(userModel == null ? AppUtils.formatPhoneNumber("+" + String.valueOf(uids.get(index))) : userModel.getDisplayName());
				if (index != (len - 1)) {
					sb.append(", ");
				}
			}
			return String.format(AppUtils.getString(R.string.group_decline_join), sb.toString());
		}
		return sb.toString();
	}

	/**
	 * Skips any entry whose uid equals the operator's. The separator is added before each kept
	 * name after the first, so skipped entries leave no stray comma. Example: operator 3 and users
	 * [3, 4, me] gives "<name of 4>, <self string>".
	 */
	private static String getUserNamesExcludingOperator(GroupUserPB operator, List<GroupUserPB> users) {
		StringBuilder sb = new StringBuilder("");
		if (users == null || users.size() < 1) {
			return sb.toString();
		}

		CurrentUser u = LoginedUserManager.getCurrentUser();
		if (u == null) {
			return sb.toString();
		}

		int len = users.size();
		long myUid = u.getUserId();
		for (int index = 0; index < len; index++) {
			GroupUserPB groupUserPB = users.get(index);
			if (operator != null && operator.uid.longValue() == groupUserPB.uid.longValue()) {
				continue;
			}

			if (sb.length() > 0) {
				sb.append(", ");
			}
			// The current user is shown with the operator-self string, not with the inbox "you"
			// string used by getUserNames.
			if (myUid == groupUserPB.uid.longValue()) {
				sb.append(AppUtils.getString(R.string.group_event_operator_self));
			} else {
				UserModel userModel = UserDataManager.getUser(groupUserPB.uid.longValue());
				sb.append(userModel == null ? AppUtils.formatPhoneNumber("+" + groupUserPB.uid) : userModel.getNotificationName(true));
			}
		}

		return sb.toString();
	}

	/**
	 * Joins every user with no exclusion. The separator is placed by index, so the last entry has
	 * no trailing comma. The current user becomes the inbox "you" string.
	 */
	private static String getUserNames(List<GroupUserPB> users) {
		StringBuilder sb = new StringBuilder("");
		if (users == null || users.size() < 1) {
			return sb.toString();
		}

		CurrentUser u = LoginedUserManager.getCurrentUser();
		if (u == null) {
			return sb.toString();
		}

		int len = users.size();
		long myUid = u.getUserId();
		for (int index = 0; index < len; index++) {
			GroupUserPB groupUserPB = users.get(index);

			if (myUid == groupUserPB.uid.longValue()) {
				sb.append(AppUtils.getString(R.string.inbox_group_you));
			} else {
				UserModel userModel = UserDataManager.getUser(groupUserPB.uid.longValue());
				sb.append(userModel == null ? AppUtils.formatPhoneNumber("+" + groupUserPB.uid) : userModel.getNotificationName(true));
			}
			if (index != (len - 1)) {
				sb.append(", ");
			}
		}

		return sb.toString();
	}

	/**
	 * Same filtering and separator rule as getUserNamesExcludingOperator, applied to the sender.
	 * It is used by getMemberJoinTip.
	 */
	private static String getUserNamesExcludingSender(GroupUserPB sender, List<GroupUserPB> users) {
		StringBuilder sb = new StringBuilder("");
		if (users == null || users.size() < 1) {
			return sb.toString();
		}

		CurrentUser u = LoginedUserManager.getCurrentUser();
		if (u == null) {
			return sb.toString();
		}

		int len = users.size();
		long myUid = u.getUserId();
		for (int index = 0; index < len; index++) {
			GroupUserPB groupUserPB = users.get(index);
			if (sender != null && sender.uid.longValue() == groupUserPB.uid.longValue()) {
				continue;
			}

			if (sb.length() > 0) {
				sb.append(", ");
			}
			if (myUid == groupUserPB.uid.longValue()) {
				sb.append(AppUtils.getString(R.string.group_event_operator_self));
			} else {
				UserModel userModel = UserDataManager.getUser(groupUserPB.uid.longValue());
				sb.append(userModel == null ? AppUtils.formatPhoneNumber("+" + groupUserPB.uid) : userModel.getNotificationName(true));
			}
		}

		return sb.toString();
	}

	/**
	 * Returns null for a null user or when no one is logged in, and the "you" string for the
	 * current user. Otherwise it returns the stored user's notification name in its true form, or
	 * the formatted "+uid" when the user is unknown.
	 */
	private static String getUserNotificationName(GroupUserPB groupUser) {
		if (groupUser == null) {
			return null;
		}

		CurrentUser user = LoginedUserManager.getCurrentUser();
		if (user == null) {
			return null;
		}

		if (groupUser.uid.longValue() == user.getUserId()) {
			return BabaApplication.getAppContext().getString(R.string.inbox_group_you);
		}

		UserModel userModel = UserDataManager.getUser(groupUser.uid.longValue());

		return userModel == null ? AppUtils.formatPhoneNumber("+" + groupUser.uid) : userModel.getNotificationName(true);
	}

	/**
	 * Same as getUserNotificationName except that known users get the notification name with
	 * false, the short form.
	 */
	private static String getUserShortName(GroupUserPB groupUser) {
		if (groupUser == null) {
			return null;
		}

		CurrentUser user = LoginedUserManager.getCurrentUser();
		if (user == null) {
			return null;
		}

		if (groupUser.uid.longValue() == user.getUserId()) {
			return BabaApplication.getAppContext().getString(R.string.inbox_group_you);
		}

		UserModel userModel = UserDataManager.getUser(groupUser.uid.longValue());

		return userModel == null ? AppUtils.formatPhoneNumber("+" + groupUser.uid) : userModel.getNotificationName(false);
	}

	/**
	 * A null or empty list does nothing. Each notify is deduplicated, filtered, applied to local
	 * group state and then either dropped or added to the current run. A run is handed to the
	 * group message service whenever the group id changes and once more at the end. Missed-call
	 * messages from call types are sent to the alert notifier once per batch.
	 */
	public static void dealGroupMessages(List<GroupMessageNotify> messlist, boolean realtime, int messageFrom) {
		if (null != messlist && messlist.size() > 0) {
			AZusLog.e("GroupMessageUtil", "deal group message size=" + messlist.size());
			List<GroupMessageNotify> messages = new ArrayList<GroupMessageNotify>();
			List<ChatMessageModel> groupCallMessages = new ArrayList<ChatMessageModel>();
			// A value of -1 means no run has started yet, so the first notify never triggers a
			// flush.
			long gid = -1;
			String key;
			for (GroupMessageNotify messageModel : messlist) {
				// The key is cached before any other check. A notify skipped further down, as
				// stored, invalid or filtered, is therefore still remembered, and a second copy is
				// dropped right here.
				key = messageModel.fromuid + "_" + messageModel.msgid;
				if (recentKeyCache.get(key) != null) {
					continue;
				}
				recentKeyCache.put(key, key);

				// Group info is saved for every new key, even when the notify is then skipped as
				// already stored.
				GroupFacade.saveGroupFullInfo(messageModel.groupFullInfo);
				// The msgid is used as the message time, matching how buildChatMessage stores it.
				if (isStoredMessageById(messageModel.fromuid.longValue(),
					messageModel.msgid.longValue()))
					continue;
				int pbType = messageModel.type;
				if (pbType <= 0) {
					continue;
				}
				// Call notifies are handled with delay true. Any message returned, a missed
				// invite, is collected for the alert after the loop. They never enter the run list
				// and never change gid.
				if (57 == pbType
					|| 58 == pbType ||
					59 == pbType) {
					// group call
					ChatMessageModel chatMessage = dealGroupCallMessage(messageModel, realtime, true);
					if (chatMessage != null) {
						groupCallMessages.add(chatMessage);
					}
					continue;
				} else {
					// On this SDK check, non-call notifies whose group info type is 1 are dropped
					// before they can affect the run.
					if (GroupCallDialogs.getInstance().isSdkBelowIcs()) {
						GroupFullInfoPB groupFullInfoPB = messageModel.groupFullInfo;
						if (groupFullInfoPB != null) {
							GroupInfoPB groupInfoPB = groupFullInfoPB.group;
							if (groupInfoPB != null) {
								if (groupInfoPB.type.intValue() == 1) {
									continue;
								}
							}
						}
					}
				}
				// flush the collected messages when the group changes
				if (gid > 0 && messageModel.gid.longValue() != gid) {
					ServiceLocator.getGroupMessageService().handleGroupMessages(gid, messages, messageFrom);
					messages = new ArrayList<GroupMessageNotify>();
				}
				// Updated for every notify that reaches this point, whether or not it is added.
				gid = messageModel.gid.longValue();
				switch (pbType) {
					case 51:
						ChatBroadcast.broadcastCheckInvalid(messageModel.gid.longValue());
						messages.add(messageModel);
						break;
					// A null body or a failed parse skips the notify entirely, and its key is
					// already cached.
					case 52:
						boolean doNotAddToList = false;
						try {
							byte[] body = ChatMessageUtil.decryptContent(messageModel.data,
								messageModel.rsaversion,
								messageModel.crypaeskey,
								messageModel.origdatalen,
								messageModel.eccversion,
								messageModel.publickey,
								messageModel.aesivkey);
							if (body == null) {
								continue;
							}
							GroupMemberLeaveMsgPB leavePB = WireUtils.parseMessage(body, GroupMemberLeaveMsgPB.class);
							if (leavePB == null) {
								continue;
							}
							GroupUserPB operator = leavePB.operator;
							GroupUserPB userLeave = leavePB.userLeave;
							if (userLeave != null) {
								long uidLeave = userLeave.uid;
								CurrentUser user = LoginedUserManager.getCurrentUser();
								if (user == null) {
									return;
								}
								long myUid = user.getUserId();
								long uidOperator = operator.uid;
								// When the current user is the one leaving, the group is
								// unfavourited. If they left on their own, the session, its
								// messages, its notification and the local group are removed, and
								// the notify is not shown. If someone else removed them, they are
								// dropped from members and managers, and the share link and its
								// expiry are cleared. If no group is stored, a stub with only id
								// and name is saved.
								if (uidLeave == myUid) {
									UserPrefs.removeFavouriteGroup(gid);
									if (uidOperator == myUid) {
										doNotAddToList = true;
										SessionHelper.deleteSession(String.valueOf(gid), 1);
										ChatMessageSender.deleteSessionMessages(String.valueOf(gid), 1);
										NotificationHelper.getInstance().clearSessionNotification(gid, 1);
										GroupFacade.deleteGroupLocal(gid);
									} else {
										GroupModel model = GroupFacade.getGroup(messageModel.gid.longValue());
										if (null != model) {
											model.removeUser(uidLeave);
											model.removeManager(uidLeave);
											model.setShareLink("");
											model.setLinkExpireTime(0);
											GroupFacade.saveGroup(model);
										} else {
											GroupModel groupModel = new GroupModel();
											groupModel.setId(messageModel.gid);
											groupModel.setGroupName(messageModel.groupname);
											GroupFacade.saveGroup(groupModel);
										}
									}
								} else {
									// Another member leaving is hidden in social groups that the
									// current user did not create.
									GroupModel groupModel = GroupFacade.getGroup(messageModel.gid.longValue());
									if (null != groupModel
										&& groupModel.isSocialGroup()
										&& !groupModel.isMeCreator()) {
										doNotAddToList = true;
									}
								}

								// Broadcast for every leave that names a user. The group's call is
								// ended only when the current user is the one who left.
								ChatBroadcast.broadcastCheckInvalid(messageModel.gid.longValue());
								if (uidLeave == myUid) {
									GroupCallManager.getInstance().handleCallEnded(gid);
								}
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}
						if (!doNotAddToList) {
							messages.add(messageModel);
						}
						break;
					case 53:
						try {
							byte[] body = ChatMessageUtil.decryptContent(messageModel.data,
								messageModel.rsaversion,
								messageModel.crypaeskey,
								messageModel.origdatalen,
								messageModel.eccversion,
								messageModel.publickey,
								messageModel.aesivkey);
							if (body == null) {
								continue;
							}
							// The group is saved only when the stored display name differs from
							// the new name. A group missing locally is not created. The notify is
							// still added after a caught exception, but not when the body is null.
							GroupRenameMsgPB renamePb = WireUtils.parseMessage(body, GroupRenameMsgPB.class);
							if (renamePb != null) {
								String newGroupName = renamePb.gname;
								GroupModel groupModel = GroupFacade.getGroup(messageModel.gid.longValue());
								if (groupModel != null
									&& !groupModel.getDisplayName().equals(newGroupName)) {
									groupModel.setGroupName(newGroupName);
									GroupFacade.saveGroup(groupModel);
								}
							}
						} catch (Exception ex) {

						}
						messages.add(messageModel);
						break;
					case 54:
						try {
							byte[] body = ChatMessageUtil.decryptContent(messageModel.data,
								messageModel.rsaversion,
								messageModel.crypaeskey,
								messageModel.origdatalen,
								messageModel.eccversion,
								messageModel.publickey,
								messageModel.aesivkey);
							if (body == null) {
								continue;
							}
							GroupAvatarMsgPB avatarPB = WireUtils.parseMessage(body, GroupAvatarMsgPB.class);
							if (avatarPB != null) {
								String newAvatarUrl;
								// A missing avatar URL is stored as an empty string. Otherwise the
								// URL is converted to its 200-thumbnail form before it is compared
								// with the stored one.
								if (avatarPB.avatarUrl == null) {
									newAvatarUrl = "";
								} else {
									newAvatarUrl = ImageUrlUtils.toThumbnail200(avatarPB.avatarUrl);
								}

								GroupModel groupModel = GroupFacade.getGroup(messageModel.gid.longValue());
								if (groupModel != null) {
									// Saves when the stored avatar is empty or differs from the
									// new URL.
									if (TextUtils.isEmpty(groupModel.getGroupAvatar()) || !groupModel.getGroupAvatar().equals(newAvatarUrl)) {
										groupModel.setGroupAvatar(newAvatarUrl);
										GroupFacade.saveGroup(groupModel);
										AZusLog.d("GroupMessageUtil", "\u6536\u5230\u7fa4\u7ec4\u5934\u50cf\uff0csavegroup");
									}
								}
							}
						} catch (Exception ex) {

						}
						messages.add(messageModel);
						break;
					case 55:
						boolean isLeader = false;
						try {
							byte[] body = ChatMessageUtil.decryptContent(messageModel.data,
								messageModel.rsaversion,
								messageModel.crypaeskey,
								messageModel.origdatalen,
								messageModel.eccversion,
								messageModel.publickey,
								messageModel.aesivkey);

							if (body == null) {
								continue;
							}
							// Any named leader is added as an admin of the stored group. The
							// creator is also set only when the flag is present and true.
							GroupLeaderMsgPB leaderMsgPB = WireUtils.parseMessage(body, GroupLeaderMsgPB.class);
							if (leaderMsgPB != null) {
								GroupUserPB leader = leaderMsgPB.leader;
								if (leader != null) {
									CurrentUser user = LoginedUserManager.getCurrentUser();
									if (user == null) {
										return;
									}
									isLeader = (user.getUserId() == leader.uid.longValue());

									GroupModel groupModel = GroupFacade.getGroup(messageModel.gid.longValue());
									if (groupModel != null) {
										groupModel.addGroupAdmin(leader.uid);
										if (leaderMsgPB.isGroupCreator != null
											&& leaderMsgPB.isGroupCreator) {
											groupModel.setCreator(leader.uid);
										}
										GroupFacade.saveGroup(groupModel);
									}
								}
							}
						} catch (Exception ex) {

						}
						// only shown when the current user became admin
						if (isLeader) {
							messages.add(messageModel);
						}
						break;
					case 56:
						messages.add(messageModel);
						break;
					// Unlike the other decrypting cases, a null body simply drops the notify. Only
					// change 0 is kept, the same value for which getGroupEventTip builds a ban
					// tip.
					case 63:
						try {
							byte[] body = ChatMessageUtil.decryptContent(messageModel.data,
								messageModel.rsaversion,
								messageModel.crypaeskey,
								messageModel.origdatalen,
								messageModel.eccversion,
								messageModel.publickey,
								messageModel.aesivkey);

							if (body != null) {
								GroupBanChangePB groupBanChangePB = WireUtils.parseMessage(body, GroupBanChangePB.class);
								if (groupBanChangePB.change.intValue() == 0) {
									messages.add(messageModel);
								}
							}
						} catch (Exception ex) {

						}
						break;
					case 68:
						messages.add(messageModel);
						break;
					case 69:
						boolean isRelase = false;
						try {
							byte[] body = ChatMessageUtil.decryptContent(messageModel.data,
								messageModel.rsaversion,
								messageModel.crypaeskey,
								messageModel.origdatalen,
								messageModel.eccversion,
								messageModel.publickey,
								messageModel.aesivkey);
							if (body == null) {
								continue;
							}
							// The named user is removed from the stored group's managers whoever
							// they are. The flag only decides whether the notify is shown.
							GroupLeaderCancelMsgPB leaderCancelPB = WireUtils.parseMessage(body, GroupLeaderCancelMsgPB.class);
							if (leaderCancelPB != null) {
								GroupUserPB leader = leaderCancelPB.cancelLeader;
								if (leader != null) {
									CurrentUser user = LoginedUserManager.getCurrentUser();
									if (user == null) {
										return;
									}
									isRelase = (user.getUserId() == leader.uid.longValue());

									GroupModel groupModel = GroupFacade.getGroup(messageModel.gid.longValue());
									if (groupModel != null) {
										groupModel.removeManager(leader.uid);
										GroupFacade.saveGroup(groupModel);
									}
								}
							}
						} catch (Exception ex) {

						}
						// only shown when the current user lost admin rights
						if (isRelase) {
							messages.add(messageModel);
						}
						break;
					// These types are dropped, but they have already ended any previous run and
					// set gid.
					case 4:
					case 5:
					case 6:
					case 7:
					case 8:
					case 9:
					case 10:
					case 11:
					case 21:
						break;
					default:
						// other types up to 50 are kept, unknown higher types are skipped
						if (pbType <= 50) {
							messages.add(messageModel);
						}
						break;
				}
			}
			// Called once per batch with the missed-call messages gathered above, which may be an
			// empty list.
			MessageAlertNotifier.notifyGroupCall(groupCallMessages, realtime);
			// Hands over the last run. The gid check means a batch whose notifies were all skipped
			// before gid was set sends nothing.
			if (gid > 0 && messages.size() > 0) {
				ServiceLocator.getGroupMessageService().handleGroupMessages(gid, messages, messageFrom);
			}
		}
	}

	/**
	 * Replays parked invites with realtime true and delay false, so they are processed now instead
	 * of being parked again. On this path, rooms the call manager already handled are marked state
	 * 0 and missed. Missed invites are alerted in one call, then the list is cleared.
	 */
	public static void dealPendingVoipNotifies() {
		if (pendingVoipNotifies.size() > 0) {
			List<ChatMessageModel> groupCallMessages = new ArrayList<ChatMessageModel>();
			for (GroupMessageNotify messageModel : pendingVoipNotifies) {
				ChatMessageModel chatMessage = dealGroupCallMessage(messageModel, true, false);
				if (chatMessage != null) {
					groupCallMessages.add(chatMessage);
				}
			}
			MessageAlertNotifier.notifyGroupCall(groupCallMessages, true);
			pendingVoipNotifies.clear();
		}
	}

	/**
	 * Returns a message only for a type 57 invite that ends up marked missed. Type 58 and 59
	 * notifies and non-missed invites return null. Type 57 is compared directly, while 58 and 59
	 * use intValue.
	 */
	public static ChatMessageModel dealGroupCallMessage(GroupMessageNotify message, boolean realtime, boolean delay) {
		ChatMessageModel notifyMessage = null;
		if (57 == message.type) {
			// Realtime invites are parked on the first pass and processed later by
			// dealPendingVoipNotifies.
			if (realtime && delay) {
				pendingVoipNotifies.add(message);
				return null;
			}
			try {
				byte[] body = ChatMessageUtil.decryptContent(message.data,
					message.rsaversion,
					message.crypaeskey,
					message.origdatalen,
					message.eccversion,
					message.publickey,
					message.aesivkey);
				if (body != null) {
					GroupVoipInviteMsgPB voipInviteMsg = WireUtils.parseMessage(body, GroupVoipInviteMsgPB.class);
					if (!TextUtils.isEmpty(voipInviteMsg.roomid)) {
						// An invite for the room the user is already in is ignored. So is an
						// invite the current user sent, on the next check.
						if (voipInviteMsg.roomid.equals(CallStateManager.getInstance().getGroupCallId())) {
							return null;
						}

						boolean notifyInvite = (voipInviteMsg.operator.uid.longValue() != LoginedUserManager.getCurrentUser().getUserId());
						if (!notifyInvite) {
							return null;
						}

						// Counted before the DAO checks, so an invite may be counted even when
						// nothing is stored.
						ChatUsageCounter.incrementIncomeCall();

						GroupCallRoomDao groupCallRoomDao = DaoManager.getInstance().getGroupCallRoomCache();
						ChatMessageDao chatMessageDao = DaoManager.getInstance().getGroupMessageCache();

						if (groupCallRoomDao == null || chatMessageDao == null) {
							return null;
						}

						// The existing room row is read before the message is built, so a repeated
						// invite for the same room reuses it.
						GroupCallRoomModel roomInDb = groupCallRoomDao.getGroupCallRoom(voipInviteMsg.roomid);

						ChatMessageModel chatMessage = buildChatMessage(message);
						if (chatMessage != null && chatMessage instanceof GroupVoipChatMessage) {
							GroupVoipChatMessage notifyMsg = (GroupVoipChatMessage) chatMessage;
							notifyMsg.setRoomId(voipInviteMsg.roomid);
							// Starts as missed if the user is already in any call, and each later
							// check can only switch it to missed.
							boolean isMissCall = CallStateManager.getInstance().isInAnyCall();
							int roomState = 1;
							if (realtime) {
								// invites older than two minutes count as missed
								if (Math.abs(SessionManager.getInstance().getServerTime() - message.msgsrvtime.longValue()) > 120000L) {
									isMissCall = true;
								}

								// Only on the replay path: a room the call manager already handled
								// is stored with state 0 and treated as missed.
								if (!delay && GroupCallManager.getInstance().isRoomHandled(voipInviteMsg.roomid)) {
									roomState = 0;
									isMissCall = true;
								}
							}

							if (CallStateManager.isPhoneInCall(BabaApplication.getAppContext())) {
								isMissCall = true;
							}

							if (GroupFacade.getGroup(message.gid.longValue()) == null) {
								isMissCall = true;
							}

							notifyMsg.setIsMissCall(isMissCall);
							notifyMsg.setRoomState(roomState);

							// The message is saved before the room row is linked to its row id. An
							// existing room row keeps its other fields and only its row id is
							// overwritten.
							chatMessageDao.save(notifyMsg);

							if (roomInDb == null) {
								roomInDb = new GroupCallRoomModel();
								roomInDb.setRoomid(voipInviteMsg.roomid);
							}
							roomInDb.setRowid(chatMessage.rowid);
							groupCallRoomDao.saveGroupCallRoom(roomInDb);
							SessionMessageUtil.saveAndSend(notifyMsg, 0, false);

							CallLogHelper.saveGroupCallMessage(notifyMsg);
							GroupCallFacade.saveGroupCallSession(message.gid.longValue(), voipInviteMsg.roomid, false, notifyMsg.getMsgtime());
							// A missed invite is rejected through the RPC service and is not
							// passed to the call manager. Only invites that are not missed reach
							// onReceiveInviteMsg.
							if (isMissCall) {
								GroupRpcRequestService.groupVoipReject(message.gid.longValue(), voipInviteMsg.roomid);
								notifyInvite = false;
							}
							if (notifyInvite) {
								GroupCallManager.getInstance().onReceiveInviteMsg(message.gid.longValue(), voipInviteMsg);
							}
							notifyMessage = isMissCall ? notifyMsg : null;
						}
					}
				}
			} catch (Throwable tr) {
				AZusLog.d("GroupMessageUtil", "dealGroupCallMessages voip invite error");
			}
		} else if (58 == message.type.intValue()) {
			try {
				byte[] body = ChatMessageUtil.decryptContent(message.data,
					message.rsaversion,
					message.crypaeskey,
					message.origdatalen,
					message.eccversion,
					message.publickey,
					message.aesivkey);
				if (body != null) {
					GroupVoipRoomStatePB roomStatePB = WireUtils.parseMessage(body, GroupVoipRoomStatePB.class);
					// The call manager is told first. Then the stored call message is updated with
					// a fresh display time, and finally the call log.
					GroupCallManager.getInstance().onRoomStateChanged(message.gid.longValue(), roomStatePB.roomid, roomStatePB.state.intValue());
					updateVoipRoomState(message.gid.longValue(), roomStatePB.roomid, roomStatePB.state.intValue(), true);
					CallLogHelper.setGroupRoomStateWithTime(roomStatePB.roomid, roomStatePB.state.intValue(), true);
				}
			} catch (Throwable tr) {
				AZusLog.d("GroupMessageUtil", "dealGroupCallMessages VoipRoomState error");
			}
		} else if (59 == message.type.intValue()) {
			try {
				byte[] body = ChatMessageUtil.decryptContent(message.data,
					message.rsaversion,
					message.crypaeskey,
					message.origdatalen,
					message.eccversion,
					message.publickey,
					message.aesivkey);
				// Batch member states are only forwarded to the call manager, and nothing is
				// stored here.
				if (body != null) {
					GroupVoipBatchMemberStatePB batchMemberStatePB = WireUtils.parseMessage(body, GroupVoipBatchMemberStatePB.class);
					GroupCallManager.onBatchMemberState(message.gid.longValue(), batchMemberStatePB);
				}
			} catch (Throwable tr) {
				AZusLog.d("GroupMessageUtil", "dealGroupCallMessages VoipMemberState error");
			}
		}
		return notifyMessage;
	}

	/**
	 * If the room has a row, the linked call message gets the new state and is saved. With
	 * updateTimestamp, its display time becomes the server time and it is re-sent to the session;
	 * otherwise it is only re-saved there. Without a row, a new call message is created, but only
	 * for a group known locally, and the new room row is linked to it. Any error, including a
	 * missing DAO, is caught and logged.
	 */
	public static void updateVoipRoomState(long gid, String roomId, int roomState, boolean updateTimestamp) {
		try {
			GroupCallRoomDao groupCallRoomDao = DaoManager.getInstance().getGroupCallRoomCache();
			GroupCallRoomModel roomInDb = groupCallRoomDao.getGroupCallRoom(roomId);
			if (roomInDb != null) {
				ChatMessageDao chatMessageDao = DaoManager.getInstance().getGroupMessageCache();
				ChatMessageModel notifyMsgInDb = chatMessageDao.getMessage(roomInDb.rowid);
				if (notifyMsgInDb != null && notifyMsgInDb instanceof GroupVoipChatMessage) {
					GroupVoipChatMessage notifyMsg = (GroupVoipChatMessage) notifyMsgInDb;
					notifyMsg.setRoomState(roomState);

					chatMessageDao.save(notifyMsg);
					if (updateTimestamp) {
						notifyMsg.setDisplaytime(SessionManager.getInstance().getServerTime());
						SessionMessageUtil.saveAndSend(notifyMsg, 0, false);
					} else {
						SessionMessageUtil.saveMessage(notifyMsg);
					}
				}
			} else {
				if (GroupFacade.getGroup(gid) == null) {
					return;
				}
				// No sender uid is set on this created message, unlike createVoipRoomMessage. The
				// blob is encoded after all fields are set and before the save.
				GroupVoipChatMessage chatMessage = new GroupVoipChatMessage();
				chatMessage.setRoomId(roomId);
				chatMessage.setRoomState(roomState);
				chatMessage.setIsMissCall(false);

				chatMessage.setTouid(gid);
				chatMessage.setSessionid(String.valueOf(gid));
				chatMessage.setRowid(SessionManager.getInstance().allocateRowId());

				long now = SessionManager.getInstance().getServerTime();
				chatMessage.setMsgtime(now);
				chatMessage.setDisplaytime(now);
				chatMessage.setSrvtime(now);

				chatMessage.setFromGroupTable();
				chatMessage.encodeBlob();

				DaoManager.getInstance().getGroupMessageCache().save(chatMessage);
				GroupCallRoomModel newRoom = new GroupCallRoomModel();
				newRoom.setRoomid(roomId);
				newRoom.setRowid(chatMessage.rowid);
				groupCallRoomDao.saveGroupCallRoom(newRoom);

				SessionMessageUtil.saveAndSend(chatMessage, 0, false);
			}
		} catch (Throwable tr) {
			AZusLog.d("GroupMessageUtil", "udate group voip room state error");
		}
	}

	/**
	 * Returns the updated call message. It returns null for an empty room id, when no room row or
	 * voip message is found, or on error. Here the display time is set before the DAO save, so
	 * both saves see it.
	 */
	public static ChatMessageModel updateVoipMissCall(String roomId, boolean isMissCall, boolean updateTimestamp) {
		if (TextUtils.isEmpty(roomId)) {
			return null;
		}
		try {
			GroupCallRoomDao groupCallRoomDao = DaoManager.getInstance().getGroupCallRoomCache();
			GroupCallRoomModel roomInDb = groupCallRoomDao.getGroupCallRoom(roomId);
			if (roomInDb != null) {
				ChatMessageDao chatMessageDao = DaoManager.getInstance().getGroupMessageCache();
				ChatMessageModel notifyMsgInDb = chatMessageDao.getMessage(roomInDb.rowid);
				if (notifyMsgInDb != null && notifyMsgInDb instanceof GroupVoipChatMessage) {
					GroupVoipChatMessage notifyMsg = (GroupVoipChatMessage) notifyMsgInDb;
					notifyMsg.setIsMissCall(isMissCall);
					if (updateTimestamp) {
						notifyMsg.setDisplaytime(SessionManager.getInstance().getServerTime());
					}
					chatMessageDao.save(notifyMsg);
					if (updateTimestamp) {
						SessionMessageUtil.saveAndSend(notifyMsg, 0, false);
					} else {
						SessionMessageUtil.saveMessage(notifyMsg);
					}
					return notifyMsg;
				}
			}
		} catch (Throwable tr) {
			AZusLog.d("GroupMessageUtil", "udate group voip room state error");
		}
		return null;
	}

	/**
	 * Sets state and missed flag together and only re-saves to the session, never changing the
	 * display time. An empty room id or a missing row does nothing.
	 */
	public static void updateVoipRoomStateAndMissCall(String roomId, int roomState, boolean isMissCall) {
		if (TextUtils.isEmpty(roomId)) {
			return;
		}
		try {
			GroupCallRoomDao groupCallRoomDao = DaoManager.getInstance().getGroupCallRoomCache();
			GroupCallRoomModel roomInDb = groupCallRoomDao.getGroupCallRoom(roomId);
			if (roomInDb != null) {
				ChatMessageDao chatMessageDao = DaoManager.getInstance().getGroupMessageCache();
				ChatMessageModel notifyMsgInDb = chatMessageDao.getMessage(roomInDb.rowid);
				if (notifyMsgInDb != null && notifyMsgInDb instanceof GroupVoipChatMessage) {
					GroupVoipChatMessage notifyMsg = (GroupVoipChatMessage) notifyMsgInDb;
					notifyMsg.setRoomState(roomState);
					notifyMsg.setIsMissCall(isMissCall);
					chatMessageDao.save(notifyMsg);
					SessionMessageUtil.saveMessage(notifyMsg);
				}
			}
		} catch (Throwable tr) {
			AZusLog.d("GroupMessageUtil", "udate group voip room state error");
		}
	}


	/**
	 * The call log is updated before the empty-id check, so it receives the duration even when the
	 * room id is empty. The stored message is updated only when the room row and voip message
	 * exist.
	 */
	public static void updateVoipDuration(String roomId, long duration) {
		CallLogHelper.setGroupDuration(roomId, duration);
		if (TextUtils.isEmpty(roomId)) {
			return;
		}
		try {
			GroupCallRoomDao groupCallRoomDao = DaoManager.getInstance().getGroupCallRoomCache();
			GroupCallRoomModel roomInDb = groupCallRoomDao.getGroupCallRoom(roomId);
			if (roomInDb != null) {
				ChatMessageDao chatMessageDao = DaoManager.getInstance().getGroupMessageCache();
				ChatMessageModel notifyMsgInDb = chatMessageDao.getMessage(roomInDb.rowid);
				if (notifyMsgInDb != null && notifyMsgInDb instanceof GroupVoipChatMessage) {
					GroupVoipChatMessage notifyMsg = (GroupVoipChatMessage) notifyMsgInDb;
					notifyMsg.setDuration(duration);
					chatMessageDao.save(notifyMsg);
					SessionMessageUtil.saveMessage(notifyMsg);
				}
			}
		} catch (Throwable tr) {
			AZusLog.d("GroupMessageUtil", "udate group voip room state error");
		}
	}

	/**
	 * Records a room for an outgoing call: the sender is the current user, the state is 1 and the
	 * call is not missed. It needs a positive gid, a room id and a logged-in user. The room row,
	 * call log and call session are linked exactly as on the invite path. Nothing happens when
	 * either DAO is unavailable.
	 */
	public static void createVoipRoomMessage(long gid, String roomId) {
		if (gid <= 0 || TextUtils.isEmpty(roomId)) {
			return;
		}
		GroupCallRoomDao groupCallRoomDao = DaoManager.getInstance().getGroupCallRoomCache();
		ChatMessageDao chatMessageDao = DaoManager.getInstance().getGroupMessageCache();
		if (groupCallRoomDao != null && chatMessageDao != null) {
			GroupVoipChatMessage notifyMsg = new GroupVoipChatMessage();
			notifyMsg.setTouid(gid);
			notifyMsg.setSessionid(String.valueOf(gid));
			notifyMsg.setFromuid(LoginedUserManager.getCurrentUser().getUserId());

			long now = SessionManager.getInstance().getServerTime();
			notifyMsg.setMsgtime(now);
			notifyMsg.setDisplaytime(now);
			notifyMsg.setSrvtime(now);

			notifyMsg.setFromGroupTable();
			long rowid = SessionManager.getInstance().allocateRowId();
			notifyMsg.setRowid(rowid);

			notifyMsg.setRoomId(roomId);
			notifyMsg.setIsMissCall(false);
			notifyMsg.setRoomState(1);

			chatMessageDao.save(notifyMsg);

			GroupCallRoomModel roomInDb = new GroupCallRoomModel();
			roomInDb.setRoomid(roomId);
			roomInDb.setRowid(rowid);

			groupCallRoomDao.saveGroupCallRoom(roomInDb);
			CallLogHelper.saveGroupCallMessage(notifyMsg);
			GroupCallFacade.saveGroupCallSession(gid, roomId, false, notifyMsg.getMsgtime());
			SessionMessageUtil.saveAndSend(notifyMsg, 0, false);
		}
	}


	/**
	 * The country comes from the user's stored region. If that gives nothing, it comes from
	 * PhoneUtil.regionOf on the uid, and otherwise it stays empty. The result is the intro wording
	 * filled with the group name and that country, which may be an empty string.
	 */
	public static String buildGroupIntroText(String groupName, long userId) {
		String country = "";
		UserModel userModel = UserDataManager.getUser(userId);
		if (userModel != null && !TextUtils.isEmpty(userModel.getRegionShort())) {
			country = CountryCodes.getDisplayCountryName(userModel.getRegionShort());
		}

		if (TextUtils.isEmpty(country)) {
			String region = PhoneUtil.regionOf(userId);
			if (!TextUtils.isEmpty(region)) {
				country = CountryCodes.getDisplayCountryName(region);
			}
		}
		return AppUtils.formatString(R.string.baba_group_new_intro, new Object[]{groupName, country});
	}
}
