/*
 * Builds and posts the app's system notifications for chat messages, missed one-to-one and group
 * calls, news pushes, friend events, session expiry and update alerts, and cancels them by fixed
 * numeric ids. The static instance from getInstance keeps per-session counters in messageCounts,
 * missedCallCounts and groupCallCounts, keyed by "sessionId_type". Each show method bumps a
 * counter, then derives title, text and ticker from the totals, so one notification id is
 * rewritten as events pile up; the clear methods drop counters and cancel ids. Posting goes
 * through postNotificationWithIntentMode, which picks an avatar, builds the notification, applies
 * throttled sound and vibration, and calls NotificationManager.notify.
 */
package com.braranor.cocovoice.notification;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spannable;
import android.text.TextUtils;

import com.obrilia.android.util.AZusLog;
import com.obrilia.android.util.FileCacheStore;
import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.baba.activity.CocoVoice;
import com.braranor.cocovoice.activity.base.CocoBaseActivity;
import com.braranor.cocovoice.activity.chat.util.ChatUtil;
import com.braranor.cocovoice.activity.helper.GroupHelper;
import com.braranor.cocovoice.activity.helper.PublicAccountHelper;
import com.braranor.cocovoice.activity.helper.SettingHelper;
import com.braranor.cocovoice.activity.helper.SilentHelper;
import com.braranor.cocovoice.activity.helper.UserHelper;
import com.braranor.cocovoice.activity.news.SomaNewsManager;
import com.braranor.cocovoice.activity.tab.MainTabActivity;
import com.braranor.cocovoice.activity.tab.SomaFragmentPageUtil;
import com.braranor.cocovoice.bizlogicservice.impl.GroupMessageUtil;
import com.braranor.cocovoice.dao.LoginedUserMgr;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.dao.model.GroupModel;
import com.braranor.cocovoice.dao.model.PublicAccountModel;
import com.braranor.cocovoice.dao.model.RtcChatMessage;
import com.braranor.cocovoice.dao.model.SomaNewsModel;
import com.braranor.cocovoice.dao.model.UserModel;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;
import com.braranor.cocovoice.dao.model.chatmessage.GroupVoipChatMessage;
import com.braranor.cocovoice.service.NotificationTransferService;
import com.braranor.cocovoice.utils.HelperFunc;
import com.braranor.cocovoice.utils.emoji.EmojiFactory;
import com.selvevik.javaserver.groupchat.proto.GroupMemberEnterMsgPB;
import com.selvevik.javaserver.groupchat.proto.GroupUserPB;
import com.squareup.wire.Wire;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Chat counters and totalCount are updated under the messageCounts lock, and missed-call counters
 * under the missedCallCounts lock; group call counters use a concurrent map. Before Lollipop,
 * unless isXiaomi is set, several show methods also hand a BannerModel to BannerManager.ShowBanner
 * using the same intent.
 */
public class NotificationBuilder implements NotifyField {
    public static final String TAG = NotificationBuilder.class.getSimpleName();

    /**
     * Created when the class loads, which also runs the field initializers, including decoding
     * defaultLargeIcon, so BabaApplication.getAppContext() must already return a context at that
     * point.
     */
    private static NotificationBuilder instance = new NotificationBuilder();

    /**
     * Set once in the static block by a case-insensitive match on Build.BRAND. When true,
     * postNotificationWithIntentMode cancels an id before re-posting it, and the pre-Lollipop
     * banner calls are skipped.
     */
    public static boolean isXiaomi = false;//小米比较特殊
    /**
     * Time in ms of the last session-expiry notification; showKickOutNotification ignores calls
     * made within 10 seconds of it, boundary included.
     */
    private static long lastKickOutTime = 0;

    static {
        // Calling equalsIgnoreCase on the literal gives false rather than throwing if Build.BRAND
        // is null.
        if ("xiaomi".equalsIgnoreCase(Build.BRAND)) {
            isXiaomi = true;
        }
    }

    public static NotificationBuilder getInstance() {
        return instance;
    }

    /**
     * Writes the user's chosen sound URI into the legacy sound field. When the setting holds the
     * "notify_sound_uri_none" marker, the field is left as the builder produced it.
     */
    public static void setNotifySound(Notification notification) {
        String re = getNotificaitonSound();
        if( isNotifySoundOn( re) ){
            notification.sound = Uri.parse(re);
        }
    }

    /**
     * Reads the "notify_sound_uri" setting, falling back to the system default notification
     * ringtone. The fallback is evaluated on every call, because it is computed before being
     * passed as an argument.
     */
    public static String getNotificaitonSound(){
        return SettingHelper.getSetting( "notify_sound_uri",getDefaultSoundUri() );
    }

    /**
     * Returns the default notification ringtone URI as a string. A null URI or any Throwable from
     * the lookup yields the "notify_sound_uri_none" marker, which the rest of the class treats as
     * sound off.
     */
    private static String getDefaultSoundUri(){
        String result = "notify_sound_uri_none";
        try{
            Uri uri = RingtoneManager.getActualDefaultRingtoneUri(BabaApplication.getAppContext(), RingtoneManager.TYPE_NOTIFICATION);
            result= (uri==null)?"notify_sound_uri_none":uri.toString();
        }catch(Throwable e){

        }
        return result;
    }


    /**
     * Passing the "notify_sound_uri_none" marker turns sound off, since isNotifySoundOn and
     * isLocalNotifySoundOn compare against that exact string.
     */
    public static void saveNotificationSound( String uriStr){
        SettingHelper.setNotificationSound(uriStr);
    }

    /**
     * Any value other than the exact marker counts as on, null included, because the comparison is
     * made on the literal.
     */
    public static boolean isNotifySoundOn( String re) {
        return !"notify_sound_uri_none".equals(re);
    }

    public static boolean isLocalNotifySoundOn() {
        return !"notify_sound_uri_none".equals(getNotificaitonSound());
    }


    /**
     * Running count of chat messages notified. It is raised per message or per batch, lowered by
     * the cleared session's count in clearNotification(long, int), and reset to zero by
     * clearNotification().
     */
    private int totalCount = 0;

    /**
     * Time in ms of the last vibration allowed by shouldViberate. It is updated only when a
     * vibration is allowed.
     */
    private long lastViberateTime = 0;

    /**
     * Time in ms of the last sound allowed by shouldSound. It is separate from lastViberateTime,
     * so the two throttles run independently.
     */
    private long lastSoundTime = 0;

    /**
     * Incremented for each PendingIntent the builders create, so every notification gets its own
     * request code. With FLAG_UPDATE_CURRENT and a reused code, the extras of a pending intent
     * still held by an older notification would be replaced.
     */
    private int requestCode = 0;

    /**
     * Keyed by notification id; cancelNotificationById and cancelNotificationByTag remove the id
     * whenever they cancel.
     */
    @SuppressLint("UseSparseArrays")
    private final Map<Integer, Notification> activeNotifications = new HashMap<Integer, Notification>();

    /**
     * Unread chat message counts per "sessionId_type" key. Its size tells whether one chat or
     * several are pending, and it is the lock for totalCount and the counter updates.
     */
    @SuppressLint("UseSparseArrays")
    private final Map<String, Integer> messageCounts = new HashMap<String, Integer>();
    
    /**
     * Missed one-to-one call counts per "sessionId_sessionType" key; every access in this class
     * synchronizes on the map itself.
     */
    private final Map<String, Integer> missedCallCounts = new HashMap<String, Integer>();
    
    /**
     * Missed group call counts using the same key form. It is a ConcurrentHashMap because
     * showGroupCallNotification and showGroupVoipMissedCallNotification update it without taking a
     * lock.
     */
    private final Map<String, Integer> groupCallCounts = new ConcurrentHashMap<String, Integer>();

    /**
     * Shared by both places that build the hidden-preview ticker, so the alternation carries
     * across the two branches and across calls.
     */
    private boolean toggleSpaceFlag = true;
    
    /**
     * Fallback bitmap that setLegacyLargeIcon uses before Lollipop when no avatar is given or the
     * given one has been recycled.
     */
    private Bitmap defaultLargeIcon = BitmapFactory.decodeResource(BabaApplication.getAppContext().getResources(), R.drawable.icon_notification);

    /**
     * Entry point for a single chat message. It resolves a display name and an avatar path by
     * type: 0 uses the sender's user model, 1 the sender's name with the group's avatar, 2 a
     * public account. It then bumps that session's counter and renders the combined state. A null
     * message or an empty session id returns at once. For type 1 the session id must parse as a
     * long, or Long.parseLong throws.
     */
    public void showNotification(ChatMessageModel msgInfo, boolean sound, boolean viberate, int type, boolean isOffLine) {
        if (msgInfo == null || TextUtils.isEmpty(msgInfo.getSessionid()))
            return;
        UserModel userModel = UserHelper.getUserModel(msgInfo.getFromuid());
        // For an unknown sender, a bare model holding only the uid still answers getDisplayName
        // and getNotificationName, so the naming code below needs no null check.
        if (userModel==null) {
            userModel = new UserModel();
            userModel.setUserId(msgInfo.getFromuid());
        }

        String avatarPath = null;
        String toName = null;

        // Any type other than 0, 1 or 2 leaves both toName and avatarPath null.
        if(type == 0){
            toName = userModel.getDisplayName(false);
            avatarPath = getAvatarCachePath(userModel.getAvatarPrevUrl());
        }else if (type == 1){
            toName = userModel.getNotificationName(false);
            GroupModel groupInfo = GroupHelper.getGroupModel(Long.parseLong(msgInfo.getSessionid()));
            if (groupInfo != null) {
                avatarPath = getAvatarCachePath(groupInfo.getGroupAvatar());
            }
        }else if(type == 2){
            // If the public account is not found, the title falls back to the generic
            // public-accounts string and no avatar is used.
            PublicAccountModel publicAccount = PublicAccountHelper.getPlatformInfoById(msgInfo.getFromuid());
            if(publicAccount!=null){
                toName = publicAccount.getName();
                avatarPath = getAvatarCachePath(publicAccount.getPreAvatar());
            }else{
                toName = BabaApplication.getAppContext().getString(R.string.baba_publicaccounts);
            }
        }
        // Counting and rendering share one lock, so another thread cannot change messageCounts
        // between the sum and the post that reads its size.
        synchronized (messageCounts) {
            // The key format is shared with showOffLineMsgNotification and clearNotification(long,
            // int); for example, session 42 of type 1 gives "42_1".
            String key = msgInfo.getSessionid() + "_" + type;
            AZusLog.d(TAG, "showNotification key=" + key);
            totalCount++;

            if (totalCount < 1) {
                totalCount = 1;
            }

            // Example: with "42_0" at 2 and "7_1" at 1, a new message for 42_0 raises it to 3, and
            // messageCount sums to 4 across both sessions.
            int count = messageCounts.containsKey(key) ? messageCounts.get(key) : 0;
            count++;
            messageCounts.put(key, count);

            int messageCount = 0;

            for(Integer i:messageCounts.values()){
                messageCount += i;
            }

            showMessageNotification(toName, type, msgInfo, messageCount, sound, viberate, avatarPath, isOffLine);
        }
    }

    /**
     * Chooses intent, title, text and ticker from the message and the current counters, then posts
     * under id 1024. Both callers hold the messageCounts lock, which this method relies on because
     * it reads messageCounts.size() several times. Text is built in passes: a first pass, a ticker
     * pass, a null fallback, an override when previews are off, and a preview override for
     * fromtype 1; each later pass overwrites what earlier ones set.
     */
    private void showMessageNotification(String toName,int type, ChatMessageModel info, int messageCount,
                                         boolean sound, boolean viberate, String avatarPath, boolean isOffline) {
        // With previews off, most message types show only generic or media-kind text; the msgtype
        // range checks below decide which types are affected.
        boolean notificationPreview = SettingHelper.getNotificationPreview();
        Context context = BabaApplication.getAppContext();
        Intent intent = null;
        String message = null;// 短消息通知
        String tickerText = null;
        String title = null;// 通知标题

        // More than one session key means several chats. The text shows the total message count
        // and the number of chats, and a tap opens the main tab instead of a conversation.
        if (messageCounts.size() > 1) {
            //来自多个发送者的多条消息
            message = String.format(context.getString(R.string.baba_pushand_multchatsmsg), messageCount, messageCounts.size());
            title = context.getString(R.string.baba_baba);
            intent = new Intent(context,MainTabActivity.class);
            intent.putExtra("type_key", 2);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.putExtra("tabActiveIndex", 1);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        } else {
            // Only one chat is pending, so a tap opens that conversation through
            // ChatUtil.getChatIntent.
            intent = ChatUtil.getChatIntent(context, info.getSessionid(), type);
            intent.putExtra("type_key", 1);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            
            // Previews off, message type outside 401 to 999, and not a group-add: the text is only
            // the generic string and the title is the app name.
            if(!notificationPreview && (info.getMsgtype() <= 400 || info.getMsgtype() >= 1000) && info.getMsgtype() != ChatMessageModel.kChatMsgType_GroupAdd){
                message = context.getString(R.string.SOMESSAGE) + " ";
                title = context.getString(R.string.baba_baba);
            } else if (messageCount > 1) {
                //单个发送者的状态
                if (type == 0 || type == 2) {
                    // Only one session key exists in this branch, so the all-session total
                    // messageCount equals this chat's count.
                    message = String.format(context.getString(R.string.notification_more_than_one_msg), messageCount);
                } else if (type == 1) {
                    message = String.format(context.getString(R.string.baba_pushand_singlegrp_multmsg), messageCount);
                }
                title = toName;
            } else {
                //单个发送者的单条消息
                title = toName;
                // One message in one chat: the text depends on the message type. Most media types
                // use format strings that take the sender name.
                switch (info.getMsgtype()) {
                    case ChatMessageModel.kChatMsgType_Text:
                    case ChatMessageModel.kChatMsgType_WrapText:
                        // Text is cut to 120 by HelperFunc.limitStringLength; in groups the sender
                        // name is prefixed.
                        message = HelperFunc.limitStringLength(info.getContent(), 120);
                        if (type == 1) {
                            message = toName + ":" + message;
                            // In a group, a message that mentions the user is replaced by the
                            // mention string, naming the group or falling back to the generic
                            // group title.
                            if (info.isFromGroupTable() && ChatUtil.mentionMe(info)) {
                                final String defaultGroupTitle = context.getString(R.string.group_chat);
                                GroupModel mi = GroupHelper.getGroupModel(Long.parseLong(info.getSessionid()));
                                message = context.getString(R.string.mention_notifications, (mi != null) ? mi.getGroupName() : defaultGroupTitle);
                            }
                        }
                        break;
                    case ChatMessageModel.kChatMsgType_Image:
                    case ChatMessageModel.kChatMsgType_OrigImage:
                        message = String.format(context.getString(R.string.IMAGE), toName);
                        if (info.isGif()) { // gif
                            message = context.getString(R.string.baba_notification_gif, toName);
                        }
                        break;
                    case ChatMessageModel.kChatMsgType_Audio:
                        message = String.format(context.getString(R.string.send_notification_voice), toName);
                        break;
                    case ChatMessageModel.kChatMsgType_Webclip:
                        message = String.format(context.getString(R.string.send_notification_webclip), toName);
                        break;
                    // The RTC case casts to RtcChatMessage, so a message of this type must be that
                    // subclass or the cast throws ClassCastException.
                    case ChatMessageModel.kChatMsgType_RTC:
                        ((RtcChatMessage)info).decodeBlob();
                        message = context.getString(R.string.call_incoming_voice);
                        break;
                    case ChatMessageModel.kChatMsgType_Richmedia:
                    case ChatMessageModel.kChatMsgType_MutiRichmedia:
                        message = HelperFunc.limitStringLength(info.getContent(), 120);
                        break;
                    case ChatMessageModel.kChatMsgType_Location:
                        message = String.format(context.getString(R.string.send_notification_location), toName);
                        break;
                    case ChatMessageModel.kChatMsgType_ContactCard:
                        message = context.getString(R.string.baba_push_contact, toName);
                        break;
                    case ChatMessageModel.kChatMsgType_ShortVideo:
                        message = context.getString(R.string.send_notification_video, toName);
                        break;
                    case ChatMessageModel.kChatMsgType_OfficialCard:
                        if (info.isFromGroupTable()) {
                            final String defaultGroupTitle = context.getString(R.string.group_chat);
                            GroupModel mi = GroupHelper.getGroupModel(Long.parseLong(info.getSessionid()));
                            message = context.getString(R.string.baba_push_grpsharepubacc, toName, (mi != null) ? mi.getGroupName() : defaultGroupTitle);
                        } else {
                            message = context.getString(R.string.baba_push_sharepubacc, toName);
                        }
                        break;
                    case ChatMessageModel.kChatMsgType_Gif:
                        message = context.getString(R.string.baba_notification_gif, toName);
                        break;
                    case ChatMessageModel.kChatMsgType_Sticker:
                        message = context.getString(R.string.send_notification_sticker, toName);
                        break;
                    case ChatMessageModel.kChatMsgType_ShareSticker:
                        message = context.getString(R.string.share_sticker_set, toName);
                        break;
                    case ChatMessageModel.kChatMsgType_Music:
                        message = context.getString(R.string.baba_notification_music, toName);
                        break;
                    case ChatMessageModel.kChatMsgType_Expire:
                        message = context.getString(R.string.baba_expire_msg);
                        break;
                    // Group join events take the group's own name and avatar instead of the
                    // sender's, when the group is known.
                    case ChatMessageModel.kChatMsgType_GroupAdd: {
                        GroupModel mi = GroupHelper.getGroupModel(Long.parseLong(info.getSessionid()));
                        if (mi != null){
                            title = mi.getGroupName();
                            avatarPath = getAvatarCachePath(mi.getGroupAvatar());
                        }

                        message = GroupMessageUtil.getMemberJoinTip(info.getBlobdata(), false);
                        break;
                    }
                    // Group creation shows the app title and drops the avatar, so no sender
                    // picture appears.
                    case ChatMessageModel.kChatMsgType_GroupCreate:
                        title = context.getString(R.string.baba_baba);
                        avatarPath = null;
                        message = GroupMessageUtil.getGroupAddedTip(info.blobdata);
                        break;
                    case ChatMessageModel.kChatMsgType_Future:
                        message = HelperFunc.limitStringLength(context.getString(R.string.baba_old_updatetip), 120);
                        break;
                    // Types not listed get a placeholder text rather than null.
                    default:
                        //有一些消息类型不能显示在通知栏
                        message = "[...]";
                        break;
                }
            }

            // With previews on in a group session, the title becomes the group name even for text
            // messages, overriding the sender name set above.
            if(info.getSessionType() == 1 && notificationPreview){
                GroupModel mi = GroupHelper.getGroupModel(Long.parseLong(info.getSessionid()));
                if( mi!=null){
                    title = mi.getGroupName();
                }
            }
        }
        
        // The ticker pass uses the same hidden-preview test as the text pass, so text and ticker
        // agree on whether content is shown.
        if(!notificationPreview && (info.getMsgtype() <= 400 || info.getMsgtype() >= 1000) && info.getMsgtype() != ChatMessageModel.kChatMsgType_GroupAdd){
            // The multi-chat summary text carries no content, so it doubles as the ticker.
            if(messageCounts.size() > 1){
                tickerText = message;
            } else {
                // 交替追加空格，使每次的提示文字不同
                tickerText = (toggleSpaceFlag ? context.getString(R.string.SOMESSAGE) : context.getString(R.string.SOMESSAGE) + " ");
                toggleSpaceFlag = !toggleSpaceFlag;
            }
        } else {
            // A group-add event whose added uids do not include the current user ends the method
            // without posting. If the user or the list is null the check is skipped, and a decode
            // failure is only logged, so the notification still goes out.
            if(info.getMsgtype() == ChatMessageModel.kChatMsgType_GroupAdd){
                try {
                    GroupMemberEnterMsgPB groupMemberMsg = new Wire().parseFrom(info.getBlobdata(), GroupMemberEnterMsgPB.class);
                    List<GroupUserPB> peoples = groupMemberMsg.usersAdd;
                    CurrentUser user = LoginedUserMgr.getCurrentLoginedUser();
                    
                    if(peoples!=null && user!=null){
                        int size = peoples.size();
                        boolean hasMe = false;
                        long myUid = user.getUserId();
                        for(int i=0;i<size;i++){
                            long uid = peoples.get(i).uid;
                            if(myUid == uid){
                                hasMe = true;
                            }
                        }
                        if(!hasMe)
                            return;
                    }
                } catch (Throwable e) {
                    AZusLog.d(TAG, "notification add error");
                }
            }
            // The ticker mirrors the text pass: the summary for several chats, or the name
            // followed by the count text for one chat with several messages.
            if(messageCounts.size() > 1){
                tickerText = message;
            }else if (messageCount > 1) {
                tickerText = toName +" "+message;
            } else {
                //单个发送者的单条消息
                switch (info.getMsgtype()) {
                    case ChatMessageModel.kChatMsgType_Text:
                    case ChatMessageModel.kChatMsgType_WrapText:
                        if (info.isFromGroupTable() && ChatUtil.mentionMe(info)) {
                            final String defaultGroupTitle = context.getString(R.string.group_chat);
                            GroupModel mi = GroupHelper.getGroupModel(Long.parseLong(info.getSessionid()));
                            tickerText = context.getString(R.string.mention_notifications, (mi != null) ? mi.getGroupName() : defaultGroupTitle);
                        } else {
                            // Unlike the text pass, the ticker takes the full content with no
                            // 120-character limit.
                            tickerText = toName + ": " + info.getContent();
                        }
                        break;
                    case ChatMessageModel.kChatMsgType_Image:
                    case ChatMessageModel.kChatMsgType_OrigImage:
                        tickerText = String.format(context.getString(R.string.IMAGE), toName);
                        if (info.isGif()) { // gif
                            tickerText = context.getString(R.string.baba_notification_gif, toName);
                        }
                        break;
                    case ChatMessageModel.kChatMsgType_Audio:
                        tickerText = String.format(context.getString(R.string.send_notification_voice), toName);
                        break;
                    case ChatMessageModel.kChatMsgType_Webclip:
                        tickerText = String.format(context.getString(R.string.send_notification_webclip), toName);
                        break;
                    case ChatMessageModel.kChatMsgType_RTC:
                        ((RtcChatMessage)info).decodeBlob();
                        tickerText = context.getString(R.string.call_incoming_voice);
                        break;
                    case ChatMessageModel.kChatMsgType_Richmedia:
                        tickerText = toName + ": " + info.getContent();
                        break;
                    case ChatMessageModel.kChatMsgType_Location:
                        tickerText = String.format(context.getString(R.string.send_notification_location), toName);
                        break;
                    case ChatMessageModel.kChatMsgType_ContactCard:
                        tickerText = String.format(context.getString(R.string.baba_push_contact), toName);
                        break;
                    case ChatMessageModel.kChatMsgType_ShortVideo:
                        tickerText = String.format(context.getString(R.string.send_notification_video), toName);
                        break;
                    case ChatMessageModel.kChatMsgType_OfficialCard:
                        if (info.isFromGroupTable()) {
                            final String defaultGroupTitle = context.getString(R.string.group_chat);
                            GroupModel mi = GroupHelper.getGroupModel(Long.parseLong(info.getSessionid()));
                            tickerText = context.getString(R.string.baba_push_grpsharepubacc, toName, (mi != null) ? mi.getGroupName() : defaultGroupTitle);
                        } else {
                            tickerText = context.getString(R.string.baba_push_sharepubacc, toName);
                        }
                        break;
                    case ChatMessageModel.kChatMsgType_Gif:
                        tickerText = context.getString(R.string.baba_notification_gif, toName);
                        break;
                    case ChatMessageModel.kChatMsgType_Sticker:
                        tickerText = context.getString(R.string.send_notification_sticker, toName);
                        break;
                    case ChatMessageModel.kChatMsgType_ShareSticker:
                        tickerText = context.getString(R.string.share_sticker_set, toName);
                        break;
                    case ChatMessageModel.kChatMsgType_Music:
                        tickerText = context.getString(R.string.baba_notification_music, toName);
                        break;
                    case ChatMessageModel.kChatMsgType_Expire:
                        // The expire ticker prefixes the sender name, which the text pass does not
                        // do.
                        tickerText = toName + ": " +HelperFunc.limitStringLength(context.getString(R.string.baba_expire_msg), 120);
                        break;
                    case ChatMessageModel.kChatMsgType_GroupAdd:
                        tickerText = GroupMessageUtil.getMemberJoinTip(info.getBlobdata(), false);
                        break;
                    case ChatMessageModel.kChatMsgType_GroupCreate:
                        tickerText = GroupMessageUtil.getGroupAddedTip(info.blobdata);
                        break;
                    default:
                        // Unknown types fall back to the generic message string instead of the
                        // placeholder used for the text.
                        tickerText = context.getString(R.string.SOMESSAGE);
                }
            }
        }

        // Last resort so that text and ticker are not both null while a name is known. It uses the
        // voice-message format for the text and the alternating generic string for the ticker.
        if(!notificationPreview && message==null && tickerText==null && toName!=null){
            message = context.getString(R.string.send_notification_voice, toName);
            // 交替追加空格，使每次的提示文字不同
            tickerText =  (toggleSpaceFlag ? context.getString(R.string.SOMESSAGE) : context.getString(R.string.SOMESSAGE) + " ");
            toggleSpaceFlag = !toggleSpaceFlag;
        }

        // Hidden-preview override for types outside 401 to 999: title and text are rebuilt
        // whatever the first pass set, showing the media kind but never text content. Unlike the
        // two earlier checks, this test does not exempt group-add events.
        if(!notificationPreview && (info.getMsgtype() <= 400 || info.getMsgtype() >= 1000)){
            GroupModel group;
            // In a group session the title is the group name when the group is found; otherwise it
            // is the name resolved by the caller.
            if(info.getSessionType() == 1
                    && (group = GroupHelper.getGroupModel(Long.parseLong(info.getSessionid()))) != null){
                title = group.getGroupName();
            } else {
                title = toName;
            }
        
            if(messageCounts.size() > 1){
                //来自多个发送者的多条消息
                message = String.format(context.getString(R.string.baba_pushand_multchatsmsg), messageCount, messageCounts.size());
                title = context.getString(R.string.baba_baba);
            }else if (messageCount > 1) {
                //单个发送者的状态
                if (info.getSessionType() == 0) {
                    message = String.format(context.getString(R.string.notification_more_than_one_msg), messageCount);
                } else if (info.getSessionType() == 1) {
                    message = String.format(context.getString(R.string.baba_pushand_singlegrp_multmsg), messageCount);
                }
            }else{
                switch (info.getMsgtype()) {
                    case ChatMessageModel.kChatMsgType_Image:
                    case ChatMessageModel.kChatMsgType_OrigImage:
                        message = String.format(context.getString(R.string.IMAGE), toName);
                        if (info.isGif()) { // gif
                            message = context.getString(R.string.baba_notification_gif, toName);
                        }
                        break;
                    case ChatMessageModel.kChatMsgType_Audio:
                        message = String.format(context.getString(R.string.send_notification_voice), toName);
                        break;
                    case ChatMessageModel.kChatMsgType_Webclip:
                        message = String.format(context.getString(R.string.send_notification_webclip), toName);
                        break;
                    case ChatMessageModel.kChatMsgType_RTC:
                        ((RtcChatMessage)info).decodeBlob();
                        message = context.getString(R.string.call_incoming_voice);
                        break;
                    case ChatMessageModel.kChatMsgType_Richmedia:
                    case ChatMessageModel.kChatMsgType_MutiRichmedia:
                        message = HelperFunc.limitStringLength(info.getContent(), 120);
                        break;
                    case ChatMessageModel.kChatMsgType_Location:
                        message = String.format(context.getString(R.string.send_notification_location), toName);
                        break;
                    case ChatMessageModel.kChatMsgType_ContactCard:
                        message = context.getString(R.string.baba_push_contact, toName);
                        break;
                    case ChatMessageModel.kChatMsgType_ShortVideo:
                        message = context.getString(R.string.send_notification_video, toName);
                        break;
                    case ChatMessageModel.kChatMsgType_OfficialCard:
                        if (info.isFromGroupTable()) {
                            final String defaultGroupTitle = context.getString(R.string.group_chat);
                            GroupModel mi = GroupHelper.getGroupModel(Long.parseLong(info.getSessionid()));
                            message = context.getString(R.string.baba_push_grpsharepubacc, toName, (mi != null) ? mi.getGroupName() : defaultGroupTitle);
                        } else {
                            message = context.getString(R.string.baba_push_sharepubacc, toName);
                        }
                        break;
                    case ChatMessageModel.kChatMsgType_Gif:
                        message = context.getString(R.string.baba_notification_gif, toName);
                        break;
                    case ChatMessageModel.kChatMsgType_Sticker:
                        message = context.getString(R.string.send_notification_sticker, toName);
                        break;
                    case ChatMessageModel.kChatMsgType_ShareSticker:
                        message = String.format(context.getString(R.string.share_sticker_set), toName);
                        break;
                    case ChatMessageModel.kChatMsgType_Music:
                        message = String.format(context.getString(R.string.baba_notification_music), toName);
                        break;
                    // Types not listed, plain text included, get a generic one-message string. In
                    // groups a mention still produces the mention string with the group name.
                    default:
                        if (info.getSessionType() == 0) {
                            message = String.format(context.getString(R.string.baba_pushand_prvwoffsingmsg));
                        } else if (info.getSessionType() == 1) {
                            if (info.isFromGroupTable() && ChatUtil.mentionMe(info)) {
                                final String defaultGroupTitle = context.getString(R.string.group_chat);
                                GroupModel mi = GroupHelper.getGroupModel(Long.parseLong(info.getSessionid()));
                                message = context.getString(R.string.mention_notifications, (mi != null) ? mi.getGroupName() : defaultGroupTitle);
                            } else {
                                message = String.format(context.getString(R.string.baba_push_singlemsg_android), toName);
                            }
                        }
                }
            }
        }
        
        // Previews on, exactly one message in total, and fromtype 1: ticker and text are both
        // replaced by the single-message format with the name.
        if (notificationPreview && messageCount == 1 && info.getFromtype() == 1){
            tickerText = String.format(
                    context.getString(R.string.baba_push_singlemsg_android),
                    toName);
            message = tickerText;
        }

        String iconPath = null;
        // Sender uid 10001 with previews on uses the "ICON_SOMANEWS" marker, which
        // postNotificationWithIntentMode turns into the bundled news drawable instead of reading a
        // file.
        if(notificationPreview && info.getFromuid() == 10001L) {
            iconPath = "ICON_SOMANEWS";
        } else {
            iconPath = avatarPath;
        }
        
        // No avatar for a multi-chat summary or when previews are off.
        if(messageCounts.size() > 1 || !notificationPreview){
            iconPath = null;
        }
        // Every chat notification shares id 1024, so each post replaces the last one.
        // postNotification uses service mode, which retargets this intent to
        // NotificationTransferService.
        postNotification(1024, intent, EmojiFactory.getSpannable(tickerText),
                EmojiFactory.getSpannable(title), EmojiFactory.getSpannable(message), info.getDisplaytime(), sound,
                viberate, iconPath, isOffline);
        // The banner reuses the same intent object; buildServiceNotification has already set its
        // class to NotificationTransferService, so the setClass below leaves the target as it is.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && !isXiaomi){
            intent.setClass(context , NotificationTransferService.class);
            BannerModel model = new BannerModel(iconPath, title, message, info.getDisplaytime(), intent);
            BannerManager.getInstance().ShowBanner(model);
        }
    }
    
    /**
     * Batch variant for messages of one session. One message delegates to showNotification.
     * Otherwise the first message supplies session and type, the whole list size is added to the
     * counter, and a single notification is rendered. Unlike showNotification, an unknown group or
     * user aborts, and toName comes from the session rather than the sender.
     */
    public void showOffLineMsgNotification(List<ChatMessageModel> list, boolean sound, boolean viberate, int type, boolean isOffline) {
    	if (list == null || list.size() == 0)
    		return;
    	if(list.size() == 1){
    		showNotification(list.get(0), sound, viberate, type, isOffline);
    	} else {
    		ChatMessageModel info = list.get(0);
    		String toName = null;
    		GroupModel groupInfo = null;
    		
    		UserModel userModel = null;
    		
    		String avatarPath = null;
    		
    		if(type == 1){
    			groupInfo = GroupHelper.getGroupModel(Long.parseLong(info.getSessionid()));
                if (groupInfo == null)
                    return;
                avatarPath = getAvatarCachePath(groupInfo.getGroupAvatar());
                toName = groupInfo.getDisplayName();
            } else if (type == 0) {
                // For type 0 the session id is the peer's uid, parsed as a long; a non-numeric id
                // throws.
                userModel = UserHelper.getUserModel(Long.parseLong(info.getSessionid()));
                if (userModel == null)
                    return;
                avatarPath = getAvatarCachePath(userModel.getAvatarPrevUrl());
                toName = userModel.getDisplayName(false);
            }

    		synchronized (messageCounts) {
                String key = info.getSessionid() + "_" + type;
                AZusLog.d(TAG, "showNotification key=" + key);
                totalCount++;

                if (totalCount < 1) {
                    totalCount = 1;
                }

                int count = messageCounts.containsKey(key) ? messageCounts.get(key) : 0;
                // Example: a counter at 1 plus a list of 5 gives 6 for this key.
                count += list.size();
                messageCounts.put(key, count);

                int messageCount = 0;

                for(Integer i:messageCounts.values()){
                    messageCount += i;
                }

                showMessageNotification(toName, type, info, messageCount, sound, viberate, avatarPath, isOffline);
            }
    	}
	}

    /**
     * Maps an avatar URL to its local cache file path through FileCacheStore, or returns null for
     * a null URL. The file may not exist yet; postNotificationWithIntentMode checks that before
     * decoding.
     */
    private String getAvatarCachePath(String url) {
        String avatarPath = null;
        if(url !=null){
            avatarPath = FileCacheStore.getCacheFilePath(url);
        }
        return avatarPath;
    }

    /**
     * 清除被踢的  提示
     */
    public void clearKickOutNotification(){
    	// Id 1029 is the one showKickOutNotification posts under.
    	cancelNotificationById(1029);
    }
    
    /**
     * 删除界面上错误提示
     */
    public void clearErrorOnTitleBar(){
    	cancelNotificationById(1025);
    }

    public void clearFriendNotification(){
        // Id 1036 is the one showBecomeFriendNotification posts under.
        cancelNotificationById(1036);
    }

    /**
     * 清除 回话 提示
     */
    public void clearNotification(long sessionId, int type) {
        // The key must match the "sessionId_type" form used when counting. If the session has a
        // counter, its count is taken off totalCount and both the chat notification (1024) and the
        // missed-call notification (1038) are cancelled, even if other sessions still hold counts.
        // The group call counter for the same key is dropped without cancelling 1039.
        String key = sessionId + "_" + type;
        synchronized (messageCounts) {
            if (messageCounts.containsKey(key)) {
                totalCount = totalCount - messageCounts.get(key);
                messageCounts.remove(key);
                cancelNotificationById(1024);
                cancelNotificationById(1038);
            }
        }
        synchronized(groupCallCounts){
        	if (groupCallCounts.containsKey(key)) {
        		groupCallCounts.remove(key);
        	}
        }
    }
    
    /**
     * Drops only this key's counter; the posted missed-call notification stays until it is
     * cancelled elsewhere.
     */
    public void clearMissedCallNotification(long sessionId, int type) {
        String key = sessionId + "_" + type;
        synchronized (missedCallCounts) {
            if (missedCallCounts.containsKey(key)) {
            	missedCallCounts.remove(key);
            }
        }
    }

    /**
     * Resets every missed-call counter and cancels id 1038 while holding the map's lock.
     */
    public void clearMissedCallNotification() {
        synchronized (missedCallCounts) {
        	missedCallCounts.clear();
            cancelNotificationById(1038);
        }
    }
    
    /**
     * Runs the friend, chat, title-bar, missed-call and group-call clears in turn. It resets
     * messageCounts, but missedCallCounts and groupCallCounts keep their values.
     */
    public void clearAllNotification(){
    	clearFriendNotification();
		clearNotification();
    	clearErrorOnTitleBar();
		clearVoipNotification();
		clearGroupCallNotification();
    }

    public void clearGameCenterDownloadedNotification(long id){
        // The download id becomes the tag, so each download holds its own notification under id
        // 1042; for example, id 17 cancels tag "17" with id 1042.
        cancelNotificationByTag(id + "", 1042);
    }

    /**
     * Cancels by tag and id, then drops the id from activeNotifications no matter which tag was
     * given.
     */
    private void cancelNotificationByTag(String tag, int id) {
        Context context = BabaApplication.getAppContext();
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(tag, id);
        activeNotifications.remove(id);
    }
    /**
     * 清除 回话 提示
     */
    public void clearNotification() {
        // Full reset: totalCount goes to zero, all chat counters are removed and id 1024 is
        // cancelled, under the same lock the show methods use.
        synchronized (messageCounts) {
            totalCount = 0;
            messageCounts.clear();
            cancelNotificationById(1024);
        }
    }

    /**
     * Cancels id 1028 directly, without touching activeNotifications.
     */
    public void clearRunningVoipIconInner(){
    	Context context = BabaApplication.getAppContext();
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(1028);
    }
    
    /**
     * Posts the ongoing-call notification under 1028. Ticker and text are the tap-to-return string
     * joined to info with " - ". No sound or vibration settings are applied. Passing null to
     * setLegacyLargeIcon clears the large icon on Lollipop and later, and shows defaultLargeIcon
     * before Lollipop.
     */
    public void showRunningVoipIconInner(String playName,Intent intent,String info){
    	
        Context context = BabaApplication.getAppContext();
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Spannable from = EmojiFactory.getSpannable(playName);
        String ticker = context.getResources().getString(R.string.tap_return_call)+" - "+info;
        Notification notification = buildNotification(intent, EmojiFactory.getSpannable(ticker), from, EmojiFactory.getSpannable(ticker), System.currentTimeMillis());
        this.setLegacyLargeIcon(notification,null);
        nm.notify(1028, notification);
        AZusLog.d(TAG, "onClickHideGroupCall showRunningVoipIconInner");
    }

    /**
     * Skipped when notification alerts are off or the news account is muted. Otherwise it raises
     * the unread count, sends a local "ACTION_PUSH_NEW" broadcast, and posts id 1043 in activity
     * mode, so a tap opens the news fragment with the URL extra.
     */
    public void showSomanewsNotification(String imgUrl, String name, String content, String url) {
        if(!SettingHelper.getNotificationAlert()) {
            return;
        }
        
        if(SilentHelper.isSilent(new SomaNewsModel().getPid(), 0)){
            return;
        }
        
    	SomaNewsManager.getInstance().increaseUnreadCount();

    	Context context = BabaApplication.getAppContext();
        Intent pushIntent = new Intent("ACTION_PUSH_NEW");
        LocalBroadcastManager.getInstance(context).sendBroadcast(pushIntent);
        
    	// With no activity in front, the unread count is cleared right after being raised.
    	if(CocoBaseActivity.isNoActiveActivity()) {
    		SomaNewsManager.getInstance().clearUnreadCount();
    	}
    	
        Intent intent=new Intent(BabaApplication.getAppContext(), MainTabActivity.class);
        intent.putExtra("key_fragment", SomaFragmentPageUtil.FRAGMENT_SOMANEWS_SINGLE);
        intent.putExtra("KEY_NEWS_FROM", 4096);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("KEY_URL",url);

        // Sound requested, vibration off; isOffLine false means the 10-second throttle is bypassed
        // and the sound setting applies directly.
        this.postNotificationWithIntentMode(1043, intent, EmojiFactory.getSpannable(name), 
        					EmojiFactory.getSpannable(BabaApplication.getAppContext().getString(R.string.baba_somanews)), 
        					EmojiFactory.getSpannable(name), System.currentTimeMillis(), true, false, null, false, false);
        
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && !isXiaomi){
            BannerModel model = new BannerModel("ICON_SOMANEWS", BabaApplication.getAppContext().getResources().getString(R.string.baba_somanews), name, System.currentTimeMillis(), intent);
            BannerManager.getInstance().ShowBanner(model);
        }
    }
    
    public void clearSomanewsNotification(){
    	cancelNotificationById(1043);
    }
    
	/**
	 * Missed one-to-one call. It returns at once for a null message, an empty session id or an
	 * unknown sender. The call is counted under "sessionId_sessionType", then name and text are
	 * built from the totals and posted under 1038 while missedCallCounts is locked again.
	 */
	public void showVoipNotification(ChatMessageModel msgInfo, boolean sound, boolean viberate, boolean isOffline) {
		if (msgInfo == null || TextUtils.isEmpty(msgInfo.getSessionid()))
			return;

		UserModel userModel = UserHelper.getUserModel(msgInfo.getFromuid());
		if (userModel==null) {
			return;
		}
		synchronized (missedCallCounts) {
		int count = 0;
		String key = msgInfo.getSessionid() + "_" + msgInfo.getSessionType();
		if (missedCallCounts.containsKey(key))
			count = missedCallCounts.get(key);
		count ++;
		missedCallCounts.put(key, count);
		}
		
		String avatarPath = getAvatarCachePath(userModel.getAvatarPrevUrl());
		String name = userModel.getDisplayName(false);
		String message = null;
		
		Context context = BabaApplication.getAppContext();
		Intent intent = new Intent();
		intent.setClass(context, MainTabActivity.class);
		intent.putExtra("key_fragment", SomaFragmentPageUtil.FRAGMENT_MAIN);
		intent.putExtra("type_key", 2);
		intent.putExtra("tabActiveIndex", 0);
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		synchronized (missedCallCounts) {
		int maxcount = 0;
		
		// maxcount is the sum of missed calls across all keys, not a maximum.
		for(int i: missedCallCounts.values()){
			maxcount += i;
		}
		
		// Example: keys "5_0"=2 and "9_0"=1 give two callers and maxcount 3, so the title becomes
		// the app name and the multi-call text shows 3.
		if(missedCallCounts.size() > 1){
			name = context.getString(R.string.baba_baba);
			message = String.format(context.getString(R.string.baba_push_multmissedcall),maxcount);
		} else if(maxcount > 1){
			message = String.format(context.getString(R.string.baba_push_multmissedcall),maxcount);
		} else {
			message = context.getString(R.string.push_notification_missedcall);
			// Only a single missed call reaches this branch. The message must be an RtcChatMessage
			// for the cast, and a non-zero voip type picks the video-call text.
			if(((RtcChatMessage)msgInfo).getVoiptype() !=0){
				message = context.getString(R.string.baba_videocall_miss);
			}
		}
		
		this.postNotification(1038, intent, EmojiFactory.getSpannable(message), EmojiFactory.getSpannable(name), EmojiFactory.getSpannable(message), msgInfo.getDisplaytime(), sound, viberate, avatarPath, isOffline);
		}
		
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && !isXiaomi){
            intent.setClass(context , NotificationTransferService.class);
            BannerModel model = new BannerModel(avatarPath, name, message, msgInfo.getDisplaytime(), intent);
            BannerManager.getInstance().ShowBanner(model);
        }
	}
	
	public void clearVoipNotification(){
		cancelNotificationById(1038);
	}
	
	/**
	 * Adds one per message to groupCallCounts by session key, then renders using only the last
	 * message of the list, with isVoip false so it is not counted twice. infos must be non-null;
	 * an empty list passes null, and the renderer returns at once.
	 */
	public void showGroupCallNotification(List<ChatMessageModel> infos, boolean sound, boolean viberate, boolean isOffline) {
		
		ChatMessageModel msgInfo = null;
		for(Iterator<ChatMessageModel> iter=infos.iterator(); iter.hasNext();)
		{
			msgInfo = iter.next();
			String key = msgInfo.getSessionid() + "_" + msgInfo.getSessionType();
			int count = 0;
			if (groupCallCounts.containsKey(key)) {
				count = groupCallCounts.get(key);
			}
			count ++;
			groupCallCounts.put(key, count);
		}
		showGroupVoipMissedCallNotification(msgInfo, sound, viberate, isOffline, false);
	}

	// 群视频,显示未接来电通知
    private void showGroupVoipMissedCallNotification(ChatMessageModel msgInfo, boolean sound, boolean viberate, boolean isOffline, boolean isVoip) {
		// Only GroupVoipChatMessage instances with a session id and a known sender are shown.
		if (msgInfo == null || TextUtils.isEmpty(msgInfo.getSessionid()) || !(msgInfo instanceof GroupVoipChatMessage))
			return;
		GroupVoipChatMessage msg = (GroupVoipChatMessage)msgInfo;
		UserModel userModel = UserHelper.getUserModel(msgInfo.getFromuid());
		if (userModel==null) {
			return;
		}

        // isVoip true counts the message here; callers that have already counted, such as
        // showGroupCallNotification, pass false.
        if (isVoip)
    	  {
	        int count = 0;
	        String key = msgInfo.getSessionid() + "_" + msgInfo.getSessionType();
	        if (groupCallCounts.containsKey(key)) {
	        	count = groupCallCounts.get(key);
	        }
	        count ++;
	        groupCallCounts.put(key, count);
        }
		
		String avatarPath = getAvatarCachePath(userModel.getAvatarPrevUrl());
		String name = userModel.getDisplayName(false);
		String message = null;
		
		Context context = BabaApplication.getAppContext();
		Intent intent = new Intent(context, MainTabActivity.class);
		intent.putExtra("type_key", 2);
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		intent.putExtra("tabActiveIndex", 0);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		int maxcount = 0;
		
		// Sums and picks the text the same way as the one-to-one missed-call path, but posts under
		// 1039 and uses the group missed-call string for a single call.
		for(int i : groupCallCounts.values()){
			maxcount += i;
		}
	        
		if(groupCallCounts.size() > 1){
			name = context.getString(R.string.baba_baba);
			message = String.format(context.getString(R.string.baba_push_multmissedcall),maxcount);
		} else if(maxcount > 1){
			message = String.format(context.getString(R.string.baba_push_multmissedcall),maxcount);
		} else {
			message = context.getString(R.string.baba_grpcall_missedcall);
		}
		this.postNotification(1039, intent, EmojiFactory.getSpannable(message), EmojiFactory.getSpannable(name), EmojiFactory.getSpannable(message), msg.getDisplaytime(), sound, viberate, avatarPath, isOffline);
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && !isXiaomi){
            intent.setClass(context , NotificationTransferService.class);
            BannerModel model = new BannerModel(avatarPath, name, message, msg.getDisplaytime(), intent);
            BannerManager.getInstance().ShowBanner(model);
        }
	}
	
	public void clearGroupCallNotification(){
		cancelNotificationById(1039);
	}
	
	/**
	 * Resets the counters without cancelling the posted 1039 notification.
	 */
	public void clearGroupCallMissCallMap(){
		groupCallCounts.clear();
	}
	
	public void clearRunningIcon(){
	}
	
	/**
	 * Returns false, so only silent mode can suppress sound and vibration, and the builders always
	 * apply the LED settings.
	 */
	public boolean isSleepingTime() {
		return false;
	}

	/**
	 * 节流，10秒内不重复震动
	 */
	public boolean shouldViberate(boolean viberate) {
		// Returns false in silent mode. Otherwise it allows one vibration per 10 s and records the
		// time only when it allows. Example: allowed at t=0, a call at t=4000 ms is refused, and
		// one at t=10000 ms is allowed because the test is strictly less than.
		if (viberate) {
			if (HelperFunc.isSlientMode() || isSleepingTime()) {
				viberate = false;
			} else {
				long current = System.currentTimeMillis();
				if (current - lastViberateTime < 10 * 1000) {
					viberate = false;
				} else {
					lastViberateTime = current;
				}
			}
		}
		return viberate;
	}

	/**
	 * 节流，10秒内不再发声音
	 */
	public boolean shouldSound(boolean sound) {
		// Same rule as shouldViberate but with its own timestamp, so an allowed vibration does not
		// block a sound.
		if (sound) {
			if (HelperFunc.isSlientMode() || isSleepingTime()) {
				sound = false;
			} else {
				long current = System.currentTimeMillis();
				if (current - lastSoundTime < 10 * 1000) {
					sound = false;
				} else {
					lastSoundTime = current;
				}
			}
		}
		return sound;
	}
	
	/**
	 * Session-expired alert. It is ignored if one was shown within the last 10 s, boundary
	 * included. Otherwise it posts 1029 with an activity intent, runs sound and vibration through
	 * the throttles, and finally calls CocoBadgeManger.updateCount(1).
	 */
	public void showKickOutNotification(){
		long current = System.currentTimeMillis();
		if (current - lastKickOutTime <=  10 * 1000) {
	        AZusLog.d(TAG, "showKickOutNotification 无需重复提示");
			return;
		}
		lastKickOutTime = current;
		Context context = BabaApplication.getAppContext();
		Intent intent = new Intent(context, CocoVoice.class);
		intent.putExtra("tabActiveIndex", 0);
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		NotificationManager nm = (NotificationManager) BabaApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        String title = BabaApplication.getAppContext().getString(R.string.baba_baba);
        String name = BabaApplication.getAppContext().getString(R.string.signin_session_expired);
		// The time passed is 0, so setWhen and n.when both receive 0.
		Notification n = buildNotification(intent,  EmojiFactory.getSpannable(String.format(context.getString(R.string.signin_session_expired))), EmojiFactory.getSpannable(context.getString(R.string.baba_baba)), EmojiFactory.getSpannable(context.getString(R.string.signin_session_expired)),0);
		if(Build.VERSION.SDK_INT >= 16)
			n.priority = Notification.PRIORITY_HIGH;// 加入高优先级
		if (shouldSound(true))
			setNotifySound(n);
		// An empty vibrate array turns vibration off explicitly instead of leaving the field
		// unset.
		if (shouldViberate(true))
			n.defaults |= Notification.DEFAULT_VIBRATE;
		else
			n.vibrate = new long[0];
		nm.notify(1029, n);
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && !isXiaomi){
            intent.setClass(BabaApplication.getAppContext(), NotificationTransferService.class);
            BannerModel model = new BannerModel(null, title, name, System.currentTimeMillis(), intent);
            BannerManager.getInstance().ShowBanner(model);
        }
		CocoBadgeManger.updateCount(1);
	}
	
	public void showDownLoadApkReadyMessage(){
		Intent intent = new Intent(BabaApplication.getAppContext(), CocoVoice.class);
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		String appName = BabaApplication.getAppContext().getString(R.string.baba_baba);
		String content = BabaApplication.getAppContext().getString(R.string.baba_update_versionready);
		NotificationManager nm = (NotificationManager) BabaApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
		//在发送通知前先取消之前的通知
		nm.cancel(1041);
		// Activity mode launches the launcher entry directly; time 0 and isOffLine false, so sound
		// skips the throttle and vibration is off.
		this.postNotificationWithIntentMode(1041, intent, EmojiFactory.getSpannable(content), EmojiFactory.getSpannable(appName), EmojiFactory.getSpannable(content),0,true,false, null, false, false);
	}
	
	/**
	 * Posts a push message under 1037 that opens the launcher activity; each call replaces the
	 * previous one with that id.
	 */
	public void showCocoTeamGcmMessage(String message, String title){
		Intent intent = new Intent(BabaApplication.getAppContext(), CocoVoice.class);
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		this.postNotificationWithIntentMode(1037, intent, EmojiFactory.getSpannable(message), EmojiFactory.getSpannable(title), EmojiFactory.getSpannable(message),0,true,false, null, false, false);
	}
	
	/**
	 * Incoming-call push. When the user is unknown the name falls back to the uid as text and no
	 * icon is used. It posts under 1040 with sound and vibration, unthrottled because isOffLine is
	 * false.
	 */
	public void showVoipGcmCallingMessage( long uid){
		Intent intent = new Intent(BabaApplication.getAppContext(), CocoVoice.class);
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		String name = String.valueOf(uid);
		String icon = null;
		UserModel um = UserHelper.getUserModel(uid);
		if(um != null){
			name = um.getDisplayName();
			icon = getAvatarCachePath(um.getAvatarPrevUrl());
		}
		String content = HelperFunc.getString(R.string.VOIP, name);
		this.postNotificationWithIntentMode(1040, intent, EmojiFactory.getSpannable(content), EmojiFactory.getSpannable(name), EmojiFactory.getSpannable(content),0,true,true, icon, false, false);
	}
	
	public void clearGcmVoipNotification(){
		cancelNotificationById(1040);
	}

    /**
     * Cancels by id only, so notifications posted with a tag under the same id are not affected,
     * and drops the id from activeNotifications.
     */
    private void cancelNotificationById(int id) {
        Context context = BabaApplication.getAppContext();
    	((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
    	activeNotifications.remove(id);
    }

    /**
     * Service-mode wrapper: a tap goes through NotificationTransferService instead of starting an
     * activity.
     */
    private void postNotification(int id, Intent intent, Spannable tickerText,
                                  Spannable from, Spannable content, long time, boolean sound,
                                  boolean viberate, String avatarPath,boolean isOffLine) {

        postNotificationWithIntentMode(id, intent, tickerText, from, content, time, sound, viberate,
                avatarPath, isOffLine,true);
	}

    /**
     * Shared posting path. For the three counted ids (1024, 1038, 1039) the avatar is dropped once
     * their map holds more than one key, and for any id when previews are off. Sound and vibration
     * are throttled only for offline posts; online posts follow the flags directly.
     */
    private void postNotificationWithIntentMode(int id, Intent intent, Spannable tickerText,
                                                Spannable from, Spannable content, long time, boolean sound,
                                                boolean viberate, String avatarPath, boolean isOffLine, boolean isServiceMode) {
        boolean singleMessage = true;

        // 多条通知时不显示头像
        switch (id) {
            case 1024:
                if (messageCounts.size() > 1) {
                    singleMessage = false;
                }
                break;
            case 1038:
                if (missedCallCounts.size() > 1) {
                    singleMessage = false;
                }
                break;
            case 1039:
                if (groupCallCounts.size() > 1) {
                    singleMessage = false;
                }
                break;
        }

        Bitmap bmpAvatar = null;
        // The preview setting is read again here rather than taken from the caller.
        if (singleMessage && avatarPath != null && SettingHelper.getNotificationPreview()) {
            // The "ICON_SOMANEWS" marker is not a path; it selects the bundled news drawable.
            if("ICON_SOMANEWS".equals(avatarPath)){
                bmpAvatar= BitmapFactory.decodeResource(BabaApplication.getAppContext().getResources(), R.drawable.soma_news);
            }
            else{
                File fAvatar =new File(avatarPath);
                if (fAvatar.exists()) {
                    // Decodes to a square of 40 scaled units through HelperFunc, which bounds
                    // bitmap memory; a missing file leaves the avatar null.
                    int avatar_size = HelperFunc.scale(40);
                    bmpAvatar = HelperFunc.decodeFile(fAvatar, avatar_size, avatar_size);
                }
            }
        }

        Notification n;
        // Service mode wraps the intent for NotificationTransferService; activity mode starts the
        // intent's own target.
        if (isServiceMode) {
            n = buildServiceNotification(intent, tickerText, from, content, time, bmpAvatar);
        } else {
            n = buildNotificationWithIcon(intent, tickerText, from, content, time, bmpAvatar);
        }

        // 设置声音
        if (sound && ((isOffLine && shouldSound(sound)) || !isOffLine)) {
            setNotifySound(n);
        }

        if (viberate && ((isOffLine && shouldViberate(viberate)) || !isOffLine)) {
            n.defaults |= Notification.DEFAULT_VIBRATE;
        } else {
            n.vibrate = new long[0];
        }

        NotificationManager nm = (NotificationManager) BabaApplication.getAppContext().getSystemService(
                Context.NOTIFICATION_SERVICE);
        // Exceptions from the manager are logged and swallowed, so a failed post never reaches the
        // caller.
        try {
            // 小米及 API 22 上先清掉上一条再显示新的
            if (isXiaomi || (Build.VERSION.SDK_INT == 22)) {
                nm.cancel(id);
            }

            nm.notify(id, n);
        } catch (Exception e) {
            AZusLog.e(TAG, e);
        }
	}
	
	/**
	 * On Lollipop and later it sets largeIcon directly, null included. Before that, a null or
	 * recycled bitmap is swapped for defaultLargeIcon and written into the framework's icon view
	 * inside contentView, with the view id looked up by reflection on com.android.internal.R$id.
	 * Any failure, such as a missing field or a null contentView, is ignored.
	 */
	@SuppressLint("NewApi")
	private void setLegacyLargeIcon(Notification n, Bitmap largeIcon){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			n.largeIcon = largeIcon;
		}else{
            if (largeIcon == null || largeIcon.isRecycled()) {
                largeIcon = defaultLargeIcon;
            }
			try {
                Class<?> rididentifier = Class.forName("com.android.internal.R$id");
                Field field = rididentifier.getField("icon");
                field.setAccessible(true);
                int id = field.getInt(null);
                n.contentView.setImageViewBitmap(id, largeIcon);
			} catch (Exception e) {
			}
		}
	}

    /**
     * Posts under 1036 in service mode with no avatar. isOffLine is passed as true, so sound and
     * vibration go through the 10-second throttles.
     */
    public void showBecomeFriendNotification(String message, boolean sound, boolean vibrate,
                                             boolean isOffline, long time) {
        Context context = BabaApplication.getAppContext();
        Intent intent = new Intent(context, MainTabActivity.class);
        intent.putExtra("tabActiveIndex", 1);
        intent.putExtra("type_key", 2);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.postNotification(1036, intent, EmojiFactory.getSpannable(message),
                EmojiFactory.getSpannable(BabaApplication.getAppContext()
                        .getString(R.string.baba_baba)), EmojiFactory.getSpannable(message),
                time, sound, vibrate, null, true);

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && !isXiaomi){
            String title = BabaApplication.getAppContext().getString(R.string.baba_baba);
            intent.setClass(BabaApplication.getAppContext(), NotificationTransferService.class);
            BannerModel model = new BannerModel(null, title, message, System.currentTimeMillis(), intent);
            BannerManager.getInstance().ShowBanner(model);
        }
    }

    /**
     * Activity-mode builder with no large icon, used by the ongoing-call and kick-out alerts.
     * Auto-cancel is set through the flags, and the time is copied into n.when as well as setWhen.
     */
    @SuppressLint("NewApi")
	private Notification buildNotification(Intent intent, Spannable tickerText,
			Spannable from, Spannable content, long time) {
    	
    	String title = String.valueOf(from);
    	Context context = BabaApplication.getAppContext();
    	
    	// The PendingIntent starts an activity, so the intent must name one; the request code is
    	// taken and advanced by requestCode.
    	PendingIntent pending = PendingIntent.getActivity(context, requestCode ++, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    	NotificationCompat.Builder builder = new NotificationCompat.Builder(
                context).setContentTitle(title).setContentText(content)
                .setContentIntent(pending).setTicker(tickerText).setWhen(time)
                .setSmallIcon(R.drawable.icon_small)
                .setPriority(Notification.PRIORITY_HIGH)// 加入高优先级
                .setColor(context.getResources().getColor(R.color.color_009bdf));
    	
        Notification n = builder.build();

        if (!this.isSleepingTime()) {
				// DEFAULT_LIGHTS is combined with a custom colour and a 300 ms on, 1000 ms off
				// blink pattern.
				n.defaults |= Notification.DEFAULT_LIGHTS;
				n.flags |= Notification.FLAG_SHOW_LIGHTS;
				n.ledARGB = 0xff00ff00;
				n.ledOnMS = 300;
				n.ledOffMS = 1000;
		}

        n.flags |= Notification.FLAG_AUTO_CANCEL;
        n.when = time;
        
        return n;
	}
	
	/**
	 * Activity-mode builder used when isServiceMode is false. It adds the avatar as the large icon
	 * and, before Lollipop, also pushes it into the legacy content view.
	 */
	@SuppressLint("NewApi")
	private Notification buildNotificationWithIcon(Intent intent, Spannable tickerText, Spannable from,
                                                   Spannable content, long time, Bitmap avatar) {
		Context context = BabaApplication.getAppContext();
		String title = String.valueOf(from);
		PendingIntent pending = PendingIntent.getActivity(context, requestCode ++, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				context).setContentTitle(title).setContentText(content)
				.setContentIntent(pending).setTicker(tickerText).setWhen(time)
				.setAutoCancel(true)
				.setSmallIcon(R.drawable.icon_small)
				.setLargeIcon(avatar)
				.setPriority(Notification.PRIORITY_HIGH)// 加入高优先级
                .setColor(context.getResources().getColor(R.color.color_009bdf));
		
		Notification n = builder.build();
		if (!isSleepingTime()) {
			// 设置通知灯 及闪灯间隔
				n.defaults |= Notification.DEFAULT_LIGHTS;
				n.flags |= Notification.FLAG_SHOW_LIGHTS;
				n.ledARGB = 0xff00ff00;
				n.ledOnMS = 300;
				n.ledOffMS = 1000;
		}
		
		// Before Lollipop, setLegacyLargeIcon also puts defaultLargeIcon in place when the avatar
		// is null.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
            setLegacyLargeIcon(n, avatar);
		}
		
		return n;
	}

	/**
	 * Changes the caller's intent in place to target NotificationTransferService before wrapping
	 * it with PendingIntent.getService, so any caller that reuses the intent afterwards sees the
	 * new class.
	 */
	@SuppressLint("NewApi")
	private Notification buildServiceNotification(Intent intent, Spannable tickerText, Spannable from,
			Spannable content, long time, Bitmap avatar) {
		String title = String.valueOf(from);
		Context context = BabaApplication.getAppContext();
        intent.setClass(context, NotificationTransferService.class);

		PendingIntent pending = PendingIntent.getService(context, requestCode++,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				context).setContentTitle(title).setContentText(content)
                .setContentIntent(pending).setTicker(tickerText).setWhen(time)
                .setAutoCancel(true).setSmallIcon(R.drawable.icon_small)
                .setLargeIcon(avatar)
                .setPriority(Notification.PRIORITY_HIGH)// 加入高优先级
                .setColor(context.getResources().getColor(R.color.color_009bdf));

		Notification n = builder.build();
		if (!isSleepingTime()) {
			// 设置通知灯 及闪灯间隔
			n.defaults |= Notification.DEFAULT_LIGHTS;
			n.flags |= Notification.FLAG_SHOW_LIGHTS;
			n.ledARGB = 0xff00ff00;
			n.ledOnMS = 300;
			n.ledOffMS = 1000;
		}

		// As in buildNotificationWithIcon, the legacy layout gets the avatar or defaultLargeIcon
		// before Lollipop.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            setLegacyLargeIcon(n, avatar);
		}

		return n;
	}

}
