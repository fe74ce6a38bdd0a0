/*
 * Decides how an incoming chat, group-call or friend event should alert the user: as a status-bar
 * notification, as an in-app received sound, or as a vibration. Each public method refreshes or
 * checks state in a fixed order: badge count, then login and activation, then web-login muting,
 * then messages the user sent. It then reads notification settings, per-session silence, whether
 * the chat is open and whether the screen is on, and uses them to choose one path. The single and
 * batch message paths share one ten-second timer that throttles sounds for offline messages. Every
 * public alert method returns false on every path.
 */
package com.braranor.cocovoice.utils;

import android.text.TextUtils;

import com.obrilia.android.util.AZusLog;
import com.braranor.cocovoice.activity.chat.audio.ChatAudioManager;
import com.braranor.cocovoice.activity.chat.util.ChatUtil;
import com.braranor.cocovoice.activity.helper.SessionHelper;
import com.braranor.cocovoice.activity.helper.SettingHelper;
import com.braranor.cocovoice.activity.helper.SilentHelper;
import com.braranor.cocovoice.bizlogicservice.SomaVoipManager;
import com.braranor.cocovoice.bizlogicservice.impl.GroupMessageUtil;
import com.braranor.cocovoice.bizlogicservice.impl.socket.SessionUtil;
import com.braranor.cocovoice.dao.LoginedUserMgr;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;
import com.braranor.cocovoice.notification.CocoBadgeManger;
import com.braranor.cocovoice.notification.NotificationBuilder;
import com.braranor.cocovoice.ui.login.helper.ActivateHelper;

import java.util.ArrayList;
import java.util.List;

public class AlertManager {
    /**
     * Time in milliseconds of the last sound allowed by isSoundIntervalElapsed. It is shared by
     * the single and batch paths and changes only when a sound is let through. It starts at 0, so
     * the first check always passes.
     */
    private static long lastAlertTime = 0;

    public static boolean isInCall() {
        return SomaVoipManager.getInstance().isInCall();
    }

    public static boolean playNewMessageSoundAndAlert(ChatMessageModel msgInfo, int messageType, String strSessionId) {
        return playNewMessageSoundAndAlert(msgInfo, messageType, strSessionId, false);
    }

    /**
     * 单条消息的通知，前台播放提示音，后台状态栏声音、昵称
     */
    public synchronized static boolean playNewMessageSoundAndAlert(ChatMessageModel msgInfo, int messageType, String strSessionId, boolean isOffline) {
        // Runs before any guard, so the badge count is refreshed even for messages that produce no
        // alert.
        CocoBadgeManger.updateCount();
        if (msgInfo == null || TextUtils.isEmpty(strSessionId) || !ActivateHelper.isActivatePageComplated()) {
            return false;
        }

        CurrentUser user = LoginedUserMgr.getCurrentLoginedUser();
        if (user == null) {
            return false;
        }
        // While a web session is logged in, local alerts stay off unless the web-alert setting is
        // enabled.
        if (user.isWebHasLogin() && (!SettingHelper.getWebAlet())) {
            return false;
        }
        if (user.getUserId() == msgInfo.getFromuid()) {// 如果上来的消息是自己发的，则不播放声音也不提示
            return false;
        }

        boolean bLocalSound = NotificationBuilder.isLocalNotifySoundOn();
        boolean alertLocalIcon = SettingHelper.getNotificationAlert();
        boolean isVibrate = SettingHelper.getNotificationVibrate();
        boolean isPlayedOfLineMessageSound = false;
        // strSessionId must be numeric; Long.parseLong throws NumberFormatException otherwise. The
        // empty case is already rejected above.
        boolean sessionSilence = SilentHelper.isSilent(Long.parseLong(strSessionId), messageType);
        boolean isCurSession = SessionUtil.isCurrentSession(strSessionId, messageType);
        boolean isScreenOn = HelperFunc.isScreenOn();
        boolean isVoipCallMessage = isVoipCallMessage(msgInfo, messageType);

        // 防止消息通知栏提示未关闭的情况下聊天窗口还在前台，不通知
        if ((msgInfo.getMsgtype() < 400 || msgInfo.getMsgtype() == ChatMessageModel.kChatMsgType_Future) && alertLocalIcon && !sessionSilence && !(isCurSession && isScreenOn)) {
            if (isVoipCallMessage) {
                // The sound flag needs the local sound preference, an idle chat audio player and
                // no active call. Vibration is passed on separately.
                NotificationBuilder.getInstance().showVoipNotification(msgInfo, bLocalSound && !ChatAudioManager.isBusy() && !isInCall(), isVibrate, isOffline);
            } else {
                NotificationBuilder.getInstance().showNotification(msgInfo, bLocalSound && !ChatAudioManager.isBusy() && !isInCall(), isVibrate, messageType, isOffline);
            }
            // Marks that the notification path handled the message, so the in-app sound below is
            // skipped.
            isPlayedOfLineMessageSound = true;
        }
        // 当前窗口是这个消息的session, 播放声音
        if (!isPlayedOfLineMessageSound) {
            // The in-app sound plays only with the screen on, in the open session, with no
            // silencing from the session or the phone's silent mode, and when the message is not
            // an RTC call.
            if (isScreenOn && !isVoipCallMessage && !ChatAudioManager.isBusy() && (isCurSession && !sessionSilence && !HelperFunc.isSlientMode())) {
                // 离线消息是播放10秒之内的第一条消息。如果10秒之内播出了其他消息则不播放声音
                if (!isOffline || isSoundIntervalElapsed())
                    CocoSoundPool.getInstance().playReceivedSound();
            }
        }
        // Vibration is independent of the notification branch. It fires for any non-silenced
        // message in the currently open session when vibrate is enabled.
        if (isCurSession && !sessionSilence && isVibrate) {
            VibratorUtil.doChatVibrate();
        }

        AZusLog.d("Alertmanager", "单条消息通知");
        return false;
    }

    /**
     * An RTC message counts as a VoIP call only in a one-to-one session (messageType 0).
     */
    private static boolean isVoipCallMessage(ChatMessageModel msgInfo, int messageType) {
        return messageType == 0 && msgInfo.getMsgtype() == ChatMessageModel.kChatMsgType_RTC;
    }

    /**
     * Returns true and restarts the window only when at least 10,000 ms have passed. With
     * lastAlertTime at t, a call at t+4000 returns false and leaves the window unchanged. A call
     * at t+10000 returns true and moves lastAlertTime to t+10000.
     */
    private static boolean isSoundIntervalElapsed() {
        long now = System.currentTimeMillis();
        if (now - lastAlertTime < 10 * 1000)
            return false;
        else {
            lastAlertTime = now;
            return true;
        }
    }

    /**
     * 批量消息的通知，前台播放提示音，后台状态栏声音、昵称
     * 
     */
    public static boolean playBatchMessageSoundAndAlert(List<ChatMessageModel> msgInfoList, int messageType, String strSessionId, boolean isOffline) {
        // Like the single-message path, the badge refresh runs before any guard.
        CocoBadgeManger.updateCount();
        if (msgInfoList == null || msgInfoList.size() == 0 || TextUtils.isEmpty(strSessionId) || !ActivateHelper.isActivatePageComplated()) {
            return false;
        }

        CurrentUser user = LoginedUserMgr.getCurrentLoginedUser();
        if (user == null) {
            return false;
        }
        if (user.isWebHasLogin() && (!SettingHelper.getWebAlet())) {
            return false;
        }

        // Messages sent by the current user are collected and then removed from the caller's list.
        // The list passed in is mutated and must allow removal.
        List<ChatMessageModel> fromSelfList = new ArrayList<ChatMessageModel>();
        for (ChatMessageModel messageModel : msgInfoList) {
            if (user.getUserId() == messageModel.getFromuid()) {
                fromSelfList.add(messageModel);
            }
        }

        msgInfoList.removeAll(fromSelfList);
        if (msgInfoList.size() == 0) {
            return false;
        }

        boolean playSoundPrefence = NotificationBuilder.isLocalNotifySoundOn();
        boolean alertLocalIcon = SettingHelper.getNotificationAlert();
        boolean isVibrate = SettingHelper.getNotificationVibrate();
        boolean isPlayedOfLineMessageSound = false;
        boolean sessionSilence = SilentHelper.isSilent(Long.parseLong(strSessionId), messageType);
        boolean isCurSession = SessionUtil.isCurrentSession(strSessionId, messageType);
        // In a silenced group session (messageType 1), only WrapText messages that mention the
        // current user survive. A silenced one-to-one session ends here with no alert at all.
        if (sessionSilence) {
            if (1 == messageType) { //多人聊天
                List<ChatMessageModel> temp = new ArrayList<ChatMessageModel>();
                for(ChatMessageModel msg : msgInfoList){
                    // 保留提到自己的消息
                    if(msg.getMsgtype() == ChatMessageModel.kChatMsgType_WrapText 
                        && ChatUtil.mentionMe(msg)){
                            continue;
                    }
                    temp.add(msg);
                }
                // Removes every message that does not mention the user, so msgInfoList then holds
                // only mentions.
                msgInfoList.removeAll(temp);
                if(msgInfoList.isEmpty())
                    return false;
            }else{ //单聊
                return false;
            }
        }

        // 防止消息通知栏提示未关闭的情况下聊天窗口还在前台，不通知
        if (alertLocalIcon) {
            if (!(SessionUtil.isCurrentSession(strSessionId, messageType) && HelperFunc.isScreenOn())) {
                List<ChatMessageModel> tempList = new ArrayList<ChatMessageModel>();
                for (ChatMessageModel model : msgInfoList) {
                    // Types below 400 and Future are always kept. Because of the fallback, a
                    // GroupAdd message is kept whether or not a join tip exists. GroupCreate is
                    // kept only when its added tip is non-null, and any other type at or above 400
                    // is dropped.
                    if (model.getMsgtype() < 400 || model.getMsgtype() == ChatMessageModel.kChatMsgType_Future) {
                        tempList.add(model);
                    } else {
                        if (model.getMsgtype() == ChatMessageModel.kChatMsgType_GroupCreate && GroupMessageUtil.getGroupAddedTip(model.blobdata) != null
                                || model.getMsgtype() == ChatMessageModel.kChatMsgType_GroupAdd && GroupMessageUtil.getMemberJoinTip(model.getBlobdata(), false) != null) {
                            tempList.add(model);
                        } else {
                            if (model.getMsgtype() == ChatMessageModel.kChatMsgType_GroupAdd)
                                tempList.add(model);
                        }
                    }
                }

                // This call is made even if tempList ended up empty, and the flag set next still
                // suppresses the in-app sound.
                NotificationBuilder.getInstance().showOffLineMsgNotification(tempList, playSoundPrefence && !ChatAudioManager.isBusy() && !isInCall(), isVibrate, messageType, isOffline);
                isPlayedOfLineMessageSound = true;
            }
        }
        // 当前窗口是这个消息的session, 播放声音
        if (!isPlayedOfLineMessageSound) {
            if (HelperFunc.isScreenOn() && !SoundPlayManager.getInstance().isPlaying()) {
                if (isCurSession && !sessionSilence && !HelperFunc.isSlientMode()) {
                    // Unlike the single-message path, the timer is checked first here. An online
                    // batch therefore also restarts the ten-second window when that window has
                    // elapsed.
                    if (isSoundIntervalElapsed() || !isOffline)
                        CocoSoundPool.getInstance().playReceivedSound();
                }
            }
        }
        if (isCurSession && !sessionSilence && isVibrate) {
            VibratorUtil.doChatVibrate();
        }

        AZusLog.d("Alertmanager", "批量消息通知");
        return false;
    }

    /**
     * 批量消息的groupcall通知，状态栏声音、昵称
     * 
     */
    public static boolean playBatchGroupCallMessageSoundAndAlert(List<ChatMessageModel> msgInfoList, boolean isOffline) {
        // The group-call path does not refresh the badge, and it has no web-login or
        // session-silence check. It only needs activation, a logged-in user and at least one
        // message from someone else.
        if (msgInfoList == null || msgInfoList.size() == 0 || !ActivateHelper.isActivatePageComplated()) {
            return false;
        }

        CurrentUser user = LoginedUserMgr.getCurrentLoginedUser();
        if (user == null) {
            return false;
        }

        List<ChatMessageModel> fromSelfList = new ArrayList<ChatMessageModel>();
        for (ChatMessageModel messageModel : msgInfoList) {
            if (user.getUserId() == messageModel.getFromuid()) {
                fromSelfList.add(messageModel);
            }
        }

        // Mutates the caller's list, as in the batch path.
        msgInfoList.removeAll(fromSelfList);
        if (msgInfoList.size() == 0) {
            return false;
        }

        boolean bLocalSound = NotificationBuilder.isLocalNotifySoundOn();
        boolean alertLocalIcon = SettingHelper.getNotificationAlert();
        boolean isVibrate = SettingHelper.getNotificationVibrate();

        if (alertLocalIcon) {
            NotificationBuilder.getInstance().showGroupCallNotification(msgInfoList, bLocalSound && !ChatAudioManager.isBusy() && !isInCall(), isVibrate, isOffline);
        }

        AZusLog.d("Alertmanager", "批量groupcall消息通知");
        return false;
    }

    /**
     * 加好友通知
     */
    public static boolean showAddFriendNotification(long uid, boolean isOffline, long timeTag) {
        CocoBadgeManger.updateCount();
        CurrentUser user = LoginedUserMgr.getCurrentLoginedUser();
        if (user == null || !ActivateHelper.isActivatePageComplated()) {
            return false;
        }

        boolean bLocalSound = NotificationBuilder.isLocalNotifySoundOn();
        boolean alertLocalIcon = SettingHelper.getNotificationAlert();
        boolean isVibrate = SettingHelper.getNotificationVibrate();
        // Friend requests are keyed by the other user's uid, treated as a one-to-one session (type
        // 0).
        boolean sessionSilence = SilentHelper.isSilent(uid, 0);

        if (!sessionSilence) {
            if (alertLocalIcon) {
                // 防止消息通知栏提示未关闭的情况下聊天窗口还在前台，不通知
                if (!(SessionUtil.isCurrentSession(String.valueOf(uid), 0))) {
                    String newFriendMsg = SessionHelper.getAddFriendMsg(uid, true);
                    NotificationBuilder.getInstance().showBecomeFriendNotification(newFriendMsg, bLocalSound && !ChatAudioManager.isBusy() && !isInCall(), isVibrate, isOffline, timeTag);
                }
            }
        }
        AZusLog.d("Alertmanager", "单条消息通知");
        return false;
    }

}
