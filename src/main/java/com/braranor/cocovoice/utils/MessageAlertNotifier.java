/*
 * Decides whether an incoming chat message, a batch of messages, a group call batch, a join
 * request or a friend request becomes a system notification, an in-app sound, a vibration or
 * nothing. Each public entry first passes shared gates: login finished, a current user present
 * and, for chat, the web-login alert setting. It then reads the user's alert, vibrate and sound
 * preferences and checks whether the target session is open and the app is in front. Notification
 * sound is dropped whenever chat audio or a call is busy. The static lastAlertTime is shared by
 * both chat paths to space out high-alert sounds.
 */
package com.braranor.cocovoice.utils;

import android.text.TextUtils;

import com.obrilia.android.util.SystemUtil;
import com.obrilia.android.util.AZusLog;
import com.braranor.cocovoice.activity.cache.SilentUserHelper;
import com.braranor.cocovoice.activity.cache.SessionHelper;
import com.braranor.cocovoice.activity.cache.UserDataManager;
import com.braranor.cocovoice.activity.cache.UserPrefs;
import com.braranor.cocovoice.activity.chat.audio.ChatAudioManager;
import com.braranor.cocovoice.activity.chat.voip.CallUtil;
import com.braranor.cocovoice.badge.BadgeManager;
import com.braranor.cocovoice.badge.NotificationHelper;
import com.braranor.cocovoice.bizlogicservice.CallStateManager;
import com.braranor.cocovoice.bizlogicservice.impl.GroupMessageUtil;
import com.braranor.cocovoice.bizlogicservice.impl.socket.SessionMessageUtil;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;
import com.braranor.cocovoice.ui.login.activate.ActivateNavigator;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息通知
 */
public class MessageAlertNotifier {
	
	/**
	 * Time in ms of the last high-alert sound allowed by isNotifyDue; the starting 0 lets the
	 * first check pass.
	 */
	private static long lastAlertTime= 0;

	/**
	 * True while any call is active; used to mute notification sound during calls.
	 */
	public static boolean isBusy() {
		return CallStateManager.getInstance().isInAnyCall();
	}

	public static boolean notifyChatMessage(ChatMessageModel msg, int chatType, String chatTo) {
	    return notifyChatMessageFull(msg, chatType, chatTo, false);
	}

	/**
	 * The badge is refreshed before any gate, so it updates even when no alert follows. The class
	 * lock held here also serialises this method's use of lastAlertTime. chatTo must parse as a
	 * long, or Long.parseLong throws NumberFormatException.
	 */
	public synchronized static boolean notifyChatMessageFull(ChatMessageModel msg, int chatType, String chatTo, boolean isHighAlert) {
		BadgeManager.refreshBadgeFromAllSources();
		if (msg == null || TextUtils.isEmpty(chatTo))
			return false;
		//只有登录完成了才报警
		if(!ActivateNavigator.isLoginComplete()){
			return false;
		}
		CurrentUser current = LoginedUserManager.getCurrentUser();
		if (current == null)
			return false;
		// When the web client is logged in, alerts here are dropped unless the user turned on web
		// alerts.
		if (current.isWebHasLogin() && !UserPrefs.isWebAlert())
			return false;
		
		//自己的消息不报警
		if (current.getUserId() == msg.getFromuid()){
			return false;
		}
		boolean isNotifyAlert = UserPrefs.isNotificationAlert();
		boolean isVibrate = UserPrefs.isNotificationVibrate();
		boolean isSound = NotificationHelper.isSoundEnabled();
		boolean isSilent = SilentUserHelper.isSilentUser(Long.parseLong(chatTo), chatType);
		boolean hasUser = SessionMessageUtil.isCurrentSession(chatTo, chatType);
		boolean isInForeground = SystemUtil.isAppForeground();
		// A one-to-one RTC message is routed to the missed-call notification instead of a chat
		// notification, and never gets the in-app sound below.
		boolean needAlertInForegound = isContactAddMessage(msg, chatType);
		//需要通知
		boolean shouldNotify = true;
		// Checks run in order: types at 400 or above except kChatMsgType_Future, then silent
		// chats, disabled alerts, and an open session while the app is in front. For example, a
		// normal text from a silent chat stops at isSilent even if alerts are on.
		if (msg.getMsgtype() >= 400 && msg.getMsgtype() != ChatMessageModel.kChatMsgType_Future) {
			shouldNotify = false;
		}
		else if (isSilent){
			//静音用户
			shouldNotify = false;
		}
		else if (!isNotifyAlert){
			//通知已关闭
			shouldNotify = false;
		} 
		else if (hasUser && isInForeground){
			//当前User的Session在前端
			shouldNotify = false;
		}
		if (shouldNotify) {
			if (needAlertInForegound) {
				// Sound is requested only if the user allows it and no chat audio or call is
				// active; vibrate and high-alert flags pass straight through.
				NotificationHelper.getInstance().showMissedCallNotification(msg, isSound && !ChatAudioManager.isBusy() && !isBusy(), isVibrate, isHighAlert);
			} else {
				NotificationHelper.getInstance().showChatNotification(msg, isSound && !ChatAudioManager.isBusy() && !isBusy(), isVibrate, chatType, isHighAlert);
			}
		}
		
		//声音和震动
		if(!shouldNotify){
			// With no notification, the received sound plays only when the app is in front, this
			// chat is the open session, it is not silent and the device is not muted; high-alert
			// messages also need isNotifyDue, so two arriving within 10 s sound once.
			if (isInForeground) {
				if(!needAlertInForegound && !ChatAudioManager.isBusy()){
					if (hasUser && !isSilent && !SystemUtil.isSoundMuted()) {
					    if(!isHighAlert || (isHighAlert && isNotifyDue())) {
					        SoundPlayer.getInstance().playReceived();
					    }
					}
				}
			}
		}
		// Vibration does not depend on shouldNotify: it fires whenever this chat is the open
		// session, not silent, and vibrate is on.
		if (hasUser && !isSilent && isVibrate)
			VibrateHelper.vibrateNotify();
		AZusLog.d("Alertmanager", "单条消息通知");
		// Returns false on every path, so callers cannot learn from the result whether anything
		// was shown.
		return false;
	}
	
	/**
	 * 是不是添加联系人提醒消息
	 */
	private static boolean isContactAddMessage(ChatMessageModel msg, int chatType){
		// Only chatType 0 with the RTC message type qualifies; every other chat type returns
		// false.
		return chatType == 0 && msg.getMsgtype() == ChatMessageModel.kChatMsgType_RTC;
	}
	
	// 距上次提醒不足10秒时不再提醒
	private static boolean isNotifyDue(){
	    long now = System.currentTimeMillis();
	    // Example: last alert at 1,000 ms and now 9,000 ms gives 8,000 < 10,000, so false and
	    // lastAlertTime stays 1,000; at 12,000 it passes and is updated. Rejected calls don't move
	    // the window.
	    if((now - lastAlertTime) < 10000L) {
	        return false;
	    }
	    
	    lastAlertTime = now;
	    
	    return true;
	}
	
	/**
	 * chatType and chatTo are used as in notifyChatMessageFull, and chatTo must parse as a long.
	 */
	public static boolean notifyChatMessages(List<ChatMessageModel> messages, int chatType, String chatTo, boolean isHighAlert) {
		BadgeManager.refreshBadgeFromAllSources();
		if (messages == null || messages.size() == 0 || TextUtils.isEmpty(chatTo))
			return false;
		//只有登录完成了才报警
		if(!ActivateNavigator.isLoginComplete()){
			return false;
		}
		CurrentUser current = LoginedUserManager.getCurrentUser();
		if (current == null)
			return false;
		if (current.isWebHasLogin() && !UserPrefs.isWebAlert())
			return false;
		
		//去掉自己的消息
		List<ChatMessageModel> fullList = new ArrayList<ChatMessageModel>();
		for(ChatMessageModel msg:messages) {
			if (current.getUserId() == msg.getFromuid()){
				fullList.add(msg);
			}
		}
		// removeAll mutates the passed list, so the caller's list loses the current user's
		// messages too.
		messages.removeAll(fullList);
		if (messages.size() == 0){
			return false;
		}
		
		boolean isSound = NotificationHelper.isSoundEnabled();
		boolean isNotifyAlert = UserPrefs.isNotificationAlert();
		boolean isVibrate = UserPrefs.isNotificationVibrate();
		boolean isSilent = SilentUserHelper.isSilentUser(Long.parseLong(chatTo), chatType);
		boolean hasUser = SessionMessageUtil.isCurrentSession(chatTo, chatType);
		//静音用户
		if(isSilent && 1 == chatType){
			fullList.clear();
			for(ChatMessageModel msg: messages ){
				if(ChatMessageModel.kChatMsgType_WrapText == msg.getMsgtype() && CallUtil.isAtMe(msg)){
					continue;
				}
				fullList.add(msg);
			}
			messages.removeAll(fullList);
			if(messages.isEmpty()){
				return false;
			}
		} else if (isSilent){
			return false;
		}
		
		//需要通知
		boolean shouldNotify = isNotifyAlert && (!SessionMessageUtil.isCurrentSession(chatTo, chatType) || !SystemUtil.isAppForeground());
		
		if (shouldNotify) {
			List<ChatMessageModel> needNotify=new ArrayList<ChatMessageModel>();
			for(ChatMessageModel msg:messages){
				// Mini-game scores never notify. Types from 400 up notify only if
				// kChatMsgType_Future, or a group create or group add whose tip text can be built;
				// types below 400 are kept. needNotify may end up empty and is still passed on.
				if(ChatMessageModel.kChatMsgType_MiniGameScore == msg.getMsgtype())
					continue;
				if (msg.getMsgtype() >= 400 && msg.getMsgtype() != ChatMessageModel.kChatMsgType_Future) {
					if(msg.getMsgtype()==ChatMessageModel.kChatMsgType_GroupCreate){
						if (GroupMessageUtil.getGroupAddedTip(msg.blobdata) != null)
							needNotify.add(msg);
					}else if(msg.getMsgtype()==ChatMessageModel.kChatMsgType_GroupAdd) {
						if(GroupMessageUtil.getMemberJoinTip(msg.getBlobdata(), false) != null)
							needNotify.add(msg);
					}
				} else{
					needNotify.add(msg);
				}
			}
			NotificationHelper.getInstance().showChatNotifications(needNotify, isSound && !ChatAudioManager.isBusy() && !isBusy(), isVibrate, chatType, isHighAlert);
		}
				
		
		//声音和震动
		if(!shouldNotify){
			boolean isInForeground = SystemUtil.isAppForeground();
			if (isInForeground) {
				// The in-app sound here is gated by ActivityStateTracker not reporting foreground,
				// while the single-message path checks for busy chat audio instead.
				if(!ActivityStateTracker.getInstance().isInForeground()){
					if (hasUser && !isSilent && !SystemUtil.isSoundMuted()) {
					    // isNotifyDue runs first, so even non-high-alert messages reset the 10 s
					    // window; a high-alert batch right after a normal one then stays quiet.
					    if(isNotifyDue() || !isHighAlert) {
					        SoundPlayer.getInstance().playReceived();
					    }
					}
				}
			}
		}
		if (hasUser && !isSilent && isVibrate)
			VibrateHelper.vibrateNotify();
		AZusLog.d("Alertmanager", "批量消息通知");
		return false;
	}
	
	/**
	 * Removes the current user's messages from msgs in place, then shows a group VoIP missed-call
	 * notification if alerts are enabled. No silent-chat, open-session or web-login checks apply,
	 * and it neither refreshes the badge nor plays sound or vibrates itself.
	 */
	public static boolean notifyGroupCall(List<ChatMessageModel> msgs,boolean isHighAlert){
		if(msgs == null || msgs.size() == 0 ){
			return false;
		}
		//只有登录完成了才报警
		if(!ActivateNavigator.isLoginComplete()){
			return false;
		}
		CurrentUser current = LoginedUserManager.getCurrentUser();
		if (current == null) {
			return false;
		}
		
		//去掉自己的消息
		List<ChatMessageModel> fullList = new ArrayList<ChatMessageModel>();
		for(ChatMessageModel msg : msgs) {
			if (current.getUserId() == msg.getFromuid()){
				fullList.add(msg);
			}
		}
		msgs.removeAll(fullList);
		if (msgs.size() == 0){
			return false;
		}
		
		boolean isSound = NotificationHelper.isSoundEnabled();
		boolean isNotifyAlert = UserPrefs.isNotificationAlert();
		boolean isVibrate = UserPrefs.isNotificationVibrate();
		//需要通知
		boolean shouldNotify = isNotifyAlert;
		
		if (shouldNotify) {
			NotificationHelper.getInstance().showGroupVoipMissedCalls(msgs, isSound && !ChatAudioManager.isBusy() && !isBusy(), isVibrate, isHighAlert);
		}
		
		AZusLog.d("Alertmanager", "批量group call消息通知");
		return false;
	}

	/**
	 * userId is checked as a one-to-one chat (type 0) for the silent and open-session tests. The
	 * shown text comes from SessionHelper.getJoinRequestText with the given type.
	 */
	public static boolean notifyChatMessageById(long userId, boolean isNewTask, long msgTime, int type) {
		BadgeManager.refreshBadgeFromAllSources();
		CurrentUser current = LoginedUserManager.getCurrentUser();
		if (current == null)
			return false;
		//只有登录完成了才报警
		if(!ActivateNavigator.isLoginComplete()){
			return false;
		}
		boolean isSound = NotificationHelper.isSoundEnabled();
		boolean isNotifyAlert = UserPrefs.isNotificationAlert();
		boolean isVibrate = UserPrefs.isNotificationVibrate();
		boolean isSilent = SilentUserHelper.isSilentUser(userId, 0);
		boolean shouldNotify = !isSilent && isNotifyAlert && !SessionMessageUtil.isCurrentSession(String.valueOf(userId), 0);
		if (shouldNotify) {
				String notifyText = SessionHelper.getJoinRequestText(userId, type, true);
				NotificationHelper.getInstance().showOfflineNotification(notifyText, isSound && !ChatAudioManager.isBusy() && !isBusy(), isVibrate, isNewTask,msgTime);
		}	
		AZusLog.d("Alertmanager", "单条消息通知");
		return false;
	}
	
	/**
	 * Skips the login-complete check and the call/audio busy mute, passing isSound straight
	 * through; only the silent and alert settings gate it.
	 */
	public static boolean notifyFriendRequest(long userId, boolean isNewTask, long msgTime) {
		CurrentUser current = LoginedUserManager.getCurrentUser();
		if (current == null)
			return false;
		boolean isNotifyAlert = UserPrefs.isNotificationAlert();
		boolean isSound = NotificationHelper.isSoundEnabled();
		boolean isVibrate = UserPrefs.isNotificationVibrate();
		boolean isSilent = SilentUserHelper.isSilentUser(userId, 0);
		boolean shouldNotify = !isSilent && isNotifyAlert;
		if (shouldNotify) {
			    NotificationHelper.getInstance().showFriendRequestNotification(UserDataManager.getUser(userId).getDisplayName(), isSound, isVibrate, isNewTask,msgTime);
		}	
		AZusLog.d("Alertmanager", "好友申请通知");
		return false;
	}
}
