/*
 * Builds, posts and cancels Android status-bar notifications for chat messages, missed one-to-one
 * and group calls, a running call, news pushes, session expiry, app updates and plain notices,
 * each under a fixed notification id. Chat posts start in showChatNotification or
 * showChatNotifications. These raise per-session counters in sessionNotifyCounts while holding its
 * lock, then call postChatNotification, which picks the title, ticker and body from the message
 * type, the counts and the message-preview preference. Every notification comes from one of three
 * builders, which take a channel from getChannelId and a fresh PendingIntent request code.
 * postNotificationInternal adds a large icon, sound and vibration, and on request subjects the
 * last two to 10-second throttles whose timestamps live in the shared singleton. The three counter
 * maps keep growing until a clear or cancel method removes entries, and below API 21, unless
 * xiaomiDevice is set, most posts also hand a BannerItem to BannerManager.
 */
package com.braranor.cocovoice.badge;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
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
import com.braranor.baba.SessionManager;
import com.braranor.baba.activity.CocoVoice;
import com.braranor.cocovoice.activity.base.CocoBaseActivity;
import com.braranor.cocovoice.activity.cache.GroupFacade;
import com.braranor.cocovoice.activity.cache.PublicAccountHelper;
import com.braranor.cocovoice.activity.cache.SilentUserHelper;
import com.braranor.cocovoice.activity.cache.UserDataManager;
import com.braranor.cocovoice.activity.cache.UserPrefs;
import com.braranor.cocovoice.activity.chat.voip.CallUtil;
import com.braranor.cocovoice.activity.news.NewsCacheManager;
import com.braranor.cocovoice.activity.tab.MainTabActivity;
import com.braranor.cocovoice.activity.tab.SomaFragmentPageUtil;
import com.braranor.cocovoice.bizlogicservice.impl.GroupMessageUtil;
import com.braranor.cocovoice.bizlogicservice.impl.socket.ChatMessageUtil;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.dao.model.GroupModel;
import com.braranor.cocovoice.dao.model.PublicAccountModel;
import com.braranor.cocovoice.dao.model.RtcChatMessage;
import com.braranor.cocovoice.dao.model.SomaNewsModel;
import com.braranor.cocovoice.dao.model.UserModel;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;
import com.braranor.cocovoice.dao.model.chatmessage.GroupVoipChatMessage;
import com.braranor.cocovoice.dao.model.chatmessage.RevertChatMessage;
import com.braranor.cocovoice.proto.WireUtils;
import com.braranor.cocovoice.service.NotificationTransferService;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.emoji.EmojiManager;
import com.selvevik.javaserver.groupchat.proto.GroupMemberEnterMsgPB;
import com.selvevik.javaserver.groupchat.proto.GroupUserPB;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class NotificationHelper {

    /**
     * Log tag passed to every AZusLog call in this class.
     */
    public static final String TAG = "f";

    /**
     * Created eagerly when the class loads, so every getInstance caller shares the same counters,
     * throttle timestamps and request-code sequence. Creating it also runs the defaultIcon field
     * initializer, so BabaApplication.getAppContext() must already return a context the first time
     * this class is touched.
     */
    private static NotificationHelper instance = new NotificationHelper();

    /**
     * Set once by the static block below when Build.BRAND matches the checked string, ignoring
     * case. When true, postNotificationInternal cancels before each notify, and the BannerItem
     * copies posted below API 21 are skipped.
     */
    public static boolean xiaomiDevice = false;

    /**
     * Static, and starts at 0, so the first showKickOutNotification call passes the 10-second
     * check. Each accepted call moves it forward.
     */
    private static long lastKickOutTime = 0;

    static {
        String str = Build.BRAND;
        if ("xiaomi".equalsIgnoreCase(str)) {
            xiaomiDevice = true;
        }
    }

    public static NotificationHelper getInstance() {
        return instance;
    }

    @SuppressLint("UseSparseArrays")
    private final Map<Integer, Notification> activeNotifications = new HashMap<Integer, Notification>();
    /**
     * Counts of notified chat messages per session since the last clear. The key is the session
     * id, "_", and a suffix: headIconType when counting, the session type when clearing. The map's
     * size is the number of sessions and the sum of its values is the total shown, e.g.
     * {"100_0"=2, "200_1"=3} means 5 messages across 2 sessions. The shown code reads and writes
     * it inside synchronized (sessionNotifyCounts), and postChatNotification relies on its callers
     * holding that lock.
     */
    @SuppressLint("UseSparseArrays")
    private final Map<String, Integer> sessionNotifyCounts = new HashMap<String, Integer>();

    /**
     * Missed one-to-one call counts, keyed by session id, "_" and session type. Updates and the
     * total/size reads in showMissedCallNotification synchronize on this map.
     * postNotificationInternal reads its size for id 1038 to decide whether an avatar may be
     * shown.
     */
    private final Map<String, Integer> missedCallCounts = new HashMap<String, Integer>();
    /**
     * Missed group call counts, keyed like missedCallCounts. As a ConcurrentHashMap, single get,
     * put and clear calls need no outside lock. clearSessionNotification still synchronizes on it
     * for its check-then-remove.
     */
    private final Map<String, Integer> groupCallCounts = new ConcurrentHashMap<String, Integer>();

    /**
     * Time of the last sound or vibration approved by canPlayAlert or canVibrateNow. Each starts
     * at 0, so the first request passes, and each moves only when a request is approved.
     */
    private long lastAlertTime = 0;
    private long lastVibrateTime = 0;

    /**
     * Flips each time the generic SOMESSAGE ticker is chosen, so two successive posts of that
     * ticker never carry an identical string: one is plain, the next has a trailing space.
     */
    private boolean alternateTextFlag = true;
    /**
     * Incremented for every PendingIntent built. PendingIntents with equal intents and equal
     * request codes are the same object, and FLAG_UPDATE_CURRENT would then overwrite the extras
     * of an older notification that is still shown. A new code per post keeps each notification's
     * tap target separate.
     */
    private int requestCode = 0;

    /**
     * Fallback large icon for setLegacyLargeIcon below API 21 when no bitmap, or a recycled one,
     * is supplied.
     */
    private Bitmap defaultIcon = BitmapFactory.decodeResource(BabaApplication.getAppContext().getResources(), R.drawable.icon_notification);

    public static void applySoundUri(Notification notification) {
        // Sets notification.sound only when the preference is not the silent sentinel. A silent
        // choice leaves whatever sound the notification already had rather than clearing it.
        String soundUri = getSoundUri();
        if (isValidSoundUri(soundUri)) {
            notification.sound = Uri.parse(soundUri);
        }
    }

    public static String getSoundUri() {
        // The system default notification ringtone is used only when no preference has been saved.
        // A saved value, including the silent sentinel, always wins.
        String soundUri = UserPrefs.getStringPref("notify_sound_uri", getDefaultRingtoneUri());
        return soundUri;
    }

    private static String getDefaultRingtoneUri() {
        // The sentinel is returned when the platform has no default notification sound or the
        // lookup throws, so such a device starts with sound disabled.
        String soundUri = "notify_sound_uri_none";
        try {
            Uri uri = RingtoneManager.getActualDefaultRingtoneUri(BabaApplication.getAppContext(), RingtoneManager.TYPE_NOTIFICATION);
            if (uri != null) {
                soundUri = uri.toString();
            }
        } catch (Throwable t) {
            // ignore
        }
        return soundUri;
    }

    public static void saveSoundUri(String uri) {
        UserPrefs.setNotifySoundUri(uri);
    }

    /**
     * similar with isSoundEnabled()
     */
    public static boolean isValidSoundUri(String soundUri) {
        // Only the exact sentinel counts as disabled. Any other string is treated as a playable
        // URI by applySoundUri and createChannel.
        return !"notify_sound_uri_none".equals(soundUri);
    }

    public static boolean isSoundEnabled() {
        String soundUri = getSoundUri();
        // Same test as isValidSoundUri, applied to the current preference from getSoundUri.
        return !"notify_sound_uri_none".equals(soundUri);
    }

    /**
     * @param alert               声音提示
     * @param vibrate             震动提示
     * @param headIconType        0 friend, 1 group, 2 public account
     */
    public void showChatNotification(ChatMessageModel messageModel, boolean alert, boolean vibrate, int headIconType, boolean screenNotify) {
        // Nothing is posted without a session id, because the id keys the counter map and group
        // lookups parse it as a long. parseLong throws NumberFormatException for a non-numeric id
        // whenever a group path is taken.
        if (messageModel == null || TextUtils.isEmpty(messageModel.getSessionid())) {
            return;
        }
        // A recall (revert) message is dropped once more than one session is counted, since the
        // aggregated text shows only totals. With zero or one session it is still posted, but the
        // block below does not count it.
        if (messageModel.isRevertMsg() && sessionNotifyCounts.size() > 1) {
            return;
        }

        // Mini-game score messages never produce a notification.
        if (ChatMessageModel.kChatMsgType_MiniGameScore == messageModel.getMsgtype()) {
            return;
        }

        long fromUid = messageModel.getFromuid();
        UserModel fromUser = UserDataManager.getUser(fromUid);
        // When the sender is not in the user cache, a new UserModel holding only the id is used,
        // so the name lookups below still return a value.
        if (null == fromUser) {
            fromUser = new UserModel();
            fromUser.setUserId(fromUid);
        }

        String notifyUserName = null;
        String pathString = null;
        final String currentUsername;
        // headIconType picks the name and avatar. Type 0 uses the sender's display name and
        // avatar. Type 1 uses the sender's notification name with the group's avatar, or none if
        // the group is uncached. Type 2 uses the public account's name and avatar, or the generic
        // public-accounts string when the account is unknown. Any other value leaves the name null
        // and gives no avatar.
        if (headIconType == 0) {
            currentUsername = fromUser.getDisplayName(false);
            pathString = getAvatarPath(fromUser.getAvatarPrevUrl());
        } else if (headIconType == 1) {
            currentUsername = fromUser.getNotificationName(false);
            GroupModel groupModel = GroupFacade.getGroup(Long.parseLong(messageModel.getSessionid()));
            if (null != groupModel) {
                pathString = getAvatarPath(groupModel.getGroupAvatar());
            }
        } else if (headIconType == 2) {
            PublicAccountModel pam = PublicAccountHelper.getPublicAccount(messageModel.getFromuid());
            if (pam != null) {
                currentUsername = pam.getName();
                pathString = getAvatarPath(pam.getPreAvatar());
            } else {
                currentUsername = BabaApplication.getAppContext().getString(R.string.baba_publicaccounts);
            }
        } else {
            currentUsername = notifyUserName;
        }

        // Counting and posting share one lock, so the total passed on agrees with the map size
        // that postChatNotification and postNotificationInternal read. A concurrent clear cannot
        // run in between.
        synchronized (sessionNotifyCounts) {
            String currentSessionKey = null;
            if (!messageModel.isRevertMsg()) {
                // For example, session "12345" shown with headIconType 1 gives key "12345_1". Its
                // first message stores 1 and the next stores 2.
                currentSessionKey = messageModel.getSessionid() + "_" + headIconType;
                AZusLog.d(TAG, "showNotification key=" + currentSessionKey);
                int count = sessionNotifyCounts.containsKey(currentSessionKey) ? sessionNotifyCounts.get(currentSessionKey) : 0;
                sessionNotifyCounts.put(currentSessionKey, ++count);
            }
            // aggregated notifications
            int count = 0;
            // Sums every session, not just this one: with {"12345_1"=2, "678_0"=1} the post gets
            // count 3, while the map size of 2 selects the multi-session text.
            for (int i : sessionNotifyCounts.values()) {
                count += i;
            }

            postChatNotification(currentUsername, headIconType, messageModel, count, alert, vibrate, pathString, screenNotify);
        }

    }

    /**
     * Must run while the caller holds the sessionNotifyCounts lock. Title, body
     * (newMsgNumberString) and ticker are built in passes that can overwrite one another: a first
     * pass by session count and preview setting, a ticker pass, a fallback when both texts are
     * still null, a preview-off pass that strips content, a few special cases, and the icon
     * choice. The result always goes out under id 1024, which every chat session shares.
     */
    private void postChatNotification(String currentUsername, int headIconType, ChatMessageModel messageModel, int count, boolean alert, boolean vibrate,
                                      String pathString, boolean screenNotify) {
        // Read once so every pass below uses the same preview setting, even if the preference
        // changes mid-call.
        boolean messagepreview = UserPrefs.isMessagePreview();
        String newMsgNumberString = null;
        String newTitle;
        String newTicker;
        Context ctx = BabaApplication.getAppContext();

        Intent intent = null;
        // With more than one session, the body states the total messages and the number of
        // sessions, e.g. count 5 over 2 sessions. A tap opens MainTabActivity on tab index 0
        // instead of a particular chat.
        if (sessionNotifyCounts.size() > 1) {
            newMsgNumberString = String.format(ctx.getString(R.string.baba_pushand_multchatsmsg), String.valueOf(count), String.valueOf(sessionNotifyCounts.size()));
            newTitle = ctx.getString(R.string.baba_baba);
            //using a global intent
            intent = new Intent(ctx, MainTabActivity.class);
            intent.putExtra("type_key", 2);
            intent.addFlags(2);
            intent.putExtra("tabActiveIndex", 0);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        } else {
            // With a single session, a tap opens that chat through CallUtil.buildChatIntent.
            // FLAG_ACTIVITY_NEW_TASK is needed because the intent is launched from outside an
            // activity.
            intent = CallUtil.buildChatIntent(ctx, messageModel.getSessionid(), headIconType);
            intent.putExtra("type_key", 1);
            intent.addFlags(2);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            newTitle = currentUsername;
            // With preview off, types at or below 400 or at or above 1000, other than group-add,
            // get only the generic SOMESSAGE body and the baba_baba title here. The preview-off
            // pass further down overwrites the title and, in most cases, the body.
            if (!messagepreview
                && (messageModel.getMsgtype() <= 400 || messageModel.getMsgtype() >= 1000)
                && messageModel.getMsgtype() != ChatMessageModel.kChatMsgType_GroupAdd) {
                newMsgNumberString = ctx.getString(R.string.SOMESSAGE) + " ";
                newTitle = ctx.getString(R.string.baba_baba);
            } else {
                // count is the total across all sessions, but only one session exists on this
                // path, so it equals that session's count. The third message in a private chat
                // gives the notification_more_than_one_msg text formatted with 3.
                if (count > 1) {
                    if (headIconType == 0 || headIconType == 2) {
                        newMsgNumberString = String.format(ctx.getString(R.string.notification_more_than_one_msg), count);
                    } else if (headIconType == 1) {
                        newMsgNumberString = String.format(ctx.getString(R.string.baba_pushand_singlegrp_multmsg), count);
                    } else {
                        newMsgNumberString = null;
                    }
                } else {
                    switch (messageModel.getMsgtype()) {
                        case ChatMessageModel.kChatMsgType_Text:
                        case ChatMessageModel.kChatMsgType_WrapText:
                            // Text is shortened by AppUtils.truncate with a limit of 120. In
                            // groups the sender's name and ":" are prefixed. If the message came
                            // from the group table and mentions the current user, the mention text
                            // naming the group replaces it; an uncached group is named with the
                            // generic group-chat string.
                            newMsgNumberString = AppUtils.truncate(messageModel.getContent(), 120);
                            if (headIconType == 1) {
                                newMsgNumberString = currentUsername + ":" + newMsgNumberString;
                                if (messageModel.isFromGroupTable() && CallUtil.isAtMe(messageModel)) {
                                    String groupType = ctx.getString(R.string.group_chat);
                                    GroupModel groupInfo = GroupFacade.getGroup(Long.parseLong(messageModel.getSessionid()));
                                    newMsgNumberString = ctx.getString(R.string.mention_notifications, null != groupInfo ? groupInfo.getGroupName() : groupType);
                                }
                            }
                            break;
                        case ChatMessageModel.kChatMsgType_Image:
                        case ChatMessageModel.kChatMsgType_OrigImage:
                            newMsgNumberString = String.format(ctx.getString(R.string.IMAGE), currentUsername);
                            if (messageModel.isGif()) {
                                newMsgNumberString = ctx.getString(R.string.baba_notification_gif, currentUsername);
                            }
                            break;
                        case ChatMessageModel.kChatMsgType_Audio:
                            newMsgNumberString = String.format(ctx.getString(R.string.send_notification_voice), currentUsername);
                            break;
                        case ChatMessageModel.kChatMsgType_Webclip:
                            newMsgNumberString = String.format(ctx.getString(R.string.send_notification_webclip), currentUsername);
                            break;
                        case ChatMessageModel.kChatMsgType_RTC:
                            // RTC messages are cast to RtcChatMessage and their blob decoded
                            // before the fixed incoming-call string is used. A message of this
                            // type that is not an RtcChatMessage throws ClassCastException here.
                            RtcChatMessage rtcModel = (RtcChatMessage) messageModel;
                            rtcModel.decodeBlob();
                            newMsgNumberString = ctx.getString(R.string.call_incoming_voice);
                            break;
                        case ChatMessageModel.kChatMsgType_Richmedia:
                        case ChatMessageModel.kChatMsgType_MutiRichmedia:
                            newMsgNumberString = AppUtils.truncate(messageModel.getContent(), 120);
                            break;
                        case ChatMessageModel.kChatMsgType_Location:
                            newMsgNumberString = String.format(ctx.getString(R.string.send_notification_location), currentUsername);
                            break;
                        case ChatMessageModel.kChatMsgType_ContactCard:
                            newMsgNumberString = ctx.getString(R.string.baba_push_contact, currentUsername);
                            break;
                        case ChatMessageModel.kChatMsgType_ShortVideo:
                            newMsgNumberString = ctx.getString(R.string.send_notification_video, currentUsername);
                            break;
                        case ChatMessageModel.kChatMsgType_OfficialCard:
                            if (messageModel.isFromGroupTable()) {
                                String groupType = ctx.getString(R.string.group_chat);
                                GroupModel groupInfo = GroupFacade.getGroup(Long.parseLong(messageModel.getSessionid()));
                                newMsgNumberString = ctx.getString(R.string.baba_push_grpsharepubacc, currentUsername, null != groupInfo ? groupInfo.getGroupName() : groupType);
                            } else {
                                newMsgNumberString = ctx.getString(R.string.baba_push_sharepubacc, currentUsername);
                            }
                            break;
                        case ChatMessageModel.kChatMsgType_Gif:
                            newMsgNumberString = ctx.getString(R.string.baba_notification_gif, currentUsername);
                            break;
                        case ChatMessageModel.kChatMsgType_Sticker:
                            newMsgNumberString = ctx.getString(R.string.send_notification_sticker, currentUsername);
                            break;
                        case ChatMessageModel.kChatMsgType_ShareSticker:
                            newMsgNumberString = ctx.getString(R.string.share_sticker_set, currentUsername);
                            break;
                        case ChatMessageModel.kChatMsgType_Music:
                            newMsgNumberString = ctx.getString(R.string.baba_notification_music, currentUsername);
                            break;
                        case ChatMessageModel.kChatMsgType_File:
                            newMsgNumberString = ctx.getString(R.string.baba_pushnotbar_sentafile, currentUsername);
                            break;
                        case ChatMessageModel.kChatMsgType_WalletTransfer:
                            newMsgNumberString = ctx.getString(R.string.baba_outside_transfer_successtip, currentUsername);
                            break;
                        case ChatMessageModel.kChatMsgType_MiniGame:
                            if (messageModel.isFromGroupTable()) {
                                String groupType = ctx.getString(R.string.group_chat);
                                GroupModel groupInfo = GroupFacade.getGroup(Long.parseLong(messageModel.getSessionid()));
                                newMsgNumberString = ctx.getString(R.string.baba_game_groupinvite, currentUsername, null != groupInfo ? groupInfo.getGroupName() : groupType);
                            } else {
                                newMsgNumberString = ctx.getString(R.string.baba_game_invite, currentUsername);
                            }
                            break;
                        case ChatMessageModel.kChatMsgType_Revert:
                            final RevertChatMessage revertChatMessage = (RevertChatMessage) messageModel;
                            // The recall text is built from the decoded blob object of the
                            // RevertChatMessage.
                            newMsgNumberString = ChatMessageUtil.getRecallText(revertChatMessage.getBlobObj());
                            break;
                        case ChatMessageModel.kChatMsgType_Expire:
                            newMsgNumberString = ctx.getString(R.string.baba_expire_msg);
                            break;
                        case ChatMessageModel.kChatMsgType_GroupAdd: {
                            // For group-add, a cached group makes its name the title and its
                            // avatar the icon, and isSocialGroup sets the secrecy flag passed to
                            // GroupMessageUtil.getMemberJoinTip. An uncached group keeps the
                            // sender's name and avatar and passes false.
                            GroupModel groupInfo = GroupFacade.getGroup(Long.parseLong(messageModel.getSessionid()));
                            boolean secrecy;
                            if (null != groupInfo) {
                                newTitle = groupInfo.getGroupName();
                                pathString = getAvatarPath(groupInfo.getGroupAvatar());
                                secrecy = groupInfo.isSocialGroup();
                            } else {
                                secrecy = false;
                            }
                            newMsgNumberString = GroupMessageUtil.getMemberJoinTip(messageModel.getBlobdata(), secrecy);
                        }
                            break;
                        case ChatMessageModel.kChatMsgType_GroupCreate:
                            // Group creation uses the baba_baba title and clears the avatar path,
                            // so this notification has no large icon.
                            newTitle = ctx.getString(R.string.baba_baba);
                            newMsgNumberString = GroupMessageUtil.getGroupAddedTip(messageModel.blobdata);
                            pathString = null;
                            break;
                        case ChatMessageModel.kChatMsgType_Future:
                            newMsgNumberString = AppUtils.truncate(ctx.getString(R.string.baba_old_updatetip), 120);
                            break;
                        default:
                            // Any type not listed shows the literal "[...]" as its body.
                            newMsgNumberString = "[...]";
                            break;
                    }
                }
            }

            // With preview on in a session of type 1, the cached group's name replaces the
            // sender's name as title. For text messages the sender's name is still in the body
            // from the prefix added above.
            if ((messageModel.getSessionType() == 1) && messagepreview) {
                GroupModel groupInfo = GroupFacade.getGroup(Long.parseLong(messageModel.getSessionid()));
                if (null != groupInfo) {
                    newTitle = groupInfo.getGroupName();
                }
            }
        }

        // The ticker follows the same preview-off test as the body. With several sessions it
        // reuses the totals body. With one session it alternates between the two forms of
        // SOMESSAGE through alternateTextFlag.
        if (!messagepreview
            && (messageModel.getMsgtype() <= 400 || messageModel.getMsgtype() >= 1000)
            && messageModel.getMsgtype() != ChatMessageModel.kChatMsgType_GroupAdd) {
            if (sessionNotifyCounts.size() > 1) {
                newTicker = newMsgNumberString;
            } else {
                if (alternateTextFlag) {
                    newTicker = ctx.getString(R.string.SOMESSAGE);
                } else {
                    newTicker = ctx.getString(R.string.SOMESSAGE) + " "; // Tricking
                    // notificationManager
                }
                alternateTextFlag = !alternateTextFlag;
            }
        } else {
            if (messageModel.getMsgtype() == ChatMessageModel.kChatMsgType_GroupAdd) {
                // only notify a member-join message when the current user is among the added members
                try {
                    // Parses the member-enter blob with WireUtils and stops posting when the
                    // logged-in user's id is not among usersAdd. A parse failure is only logged
                    // and posting continues, as it does when the member list or current user is
                    // null. Returning here posts nothing, but the caller's count increment for
                    // this session stays in the map.
                    GroupMemberEnterMsgPB addMsg = WireUtils.parseMessage(messageModel.getBlobdata(), GroupMemberEnterMsgPB.class);
                    List<GroupUserPB> members = addMsg.usersAdd;
                    CurrentUser curUser = LoginedUserManager.getCurrentUser();
                    if (null != members && null != curUser) {
                        int size = members.size();
                        long uid = curUser.getUserId();
                        boolean exist = false;
                        for (int i = 0; i < size; i++) {
                            if (uid == members.get(i).uid) {
                                exist = true;
                            }
                        }
                        if (!exist) {
                            return;
                        }
                    }
                } catch (Throwable e) {
                    AZusLog.d(TAG, "notification add error");
                }
            }

            if (sessionNotifyCounts.size() > 1) {
                newTicker = newMsgNumberString;
            } else {
                if (count > 1) {
                    // With several messages in one session, the ticker is the sender or group
                    // name, a space, then the count body built above.
                    newTicker = currentUsername + " " + newMsgNumberString;
                } else {
                    switch (messageModel.getMsgtype()) {
                        case ChatMessageModel.kChatMsgType_Text:
                        case ChatMessageModel.kChatMsgType_WrapText:
                            if (messageModel.isFromGroupTable() && CallUtil.isAtMe(messageModel)) {
                                String groupType = ctx.getString(R.string.group_chat);
                                GroupModel groupInfo = GroupFacade.getGroup(Long.parseLong(messageModel.getSessionid()));
                                newTicker = ctx.getString(R.string.mention_notifications, null != groupInfo ? groupInfo.getGroupName() : groupType);
                            } else {
                                // With preview on, the ticker carries the full content after the
                                // name and ": ", while the body was shortened to 120.
                                newTicker = currentUsername + ": " + messageModel.getContent();
                            }
                            break;
                        case ChatMessageModel.kChatMsgType_Image:
                        case ChatMessageModel.kChatMsgType_OrigImage:
                            newTicker = String.format(ctx.getString(R.string.IMAGE), currentUsername);
                            if (messageModel.isGif()) {
                                newTicker = ctx.getString(R.string.baba_notification_gif, currentUsername);
                            }
                            break;
                        case ChatMessageModel.kChatMsgType_ContactCard:
                            newTicker = String.format(ctx.getString(R.string.baba_push_contact), currentUsername);
                            break;
                        case ChatMessageModel.kChatMsgType_Audio:
                            newTicker = String.format(ctx.getString(R.string.send_notification_voice), currentUsername);
                            break;
                        case ChatMessageModel.kChatMsgType_ShortVideo:
                            newTicker = String.format(ctx.getString(R.string.send_notification_video), currentUsername);
                            break;
                        case ChatMessageModel.kChatMsgType_Webclip:
                            newTicker = String.format(ctx.getString(R.string.send_notification_webclip), currentUsername);
                            break;
                        case ChatMessageModel.kChatMsgType_Location:
                            newTicker = String.format(ctx.getString(R.string.send_notification_location), currentUsername);
                            break;
                        case ChatMessageModel.kChatMsgType_Revert:
                            final RevertChatMessage revertChatMessage = (RevertChatMessage) messageModel;
                            newTicker = ChatMessageUtil.getRecallText(revertChatMessage.getBlobObj());
                            break;
                        case ChatMessageModel.kChatMsgType_RTC:
                            RtcChatMessage rtcModel = (RtcChatMessage) messageModel;
                            rtcModel.decodeBlob();
                            newTicker = ctx.getString(R.string.call_incoming_voice);
                            break;
                        case ChatMessageModel.kChatMsgType_Richmedia:
                            newTicker = currentUsername + ": " + messageModel.getContent();
                            break;
                        case ChatMessageModel.kChatMsgType_MiniGame:
                            if (messageModel.isFromGroupTable()) {
                                String groupType = ctx.getString(R.string.group_chat);
                                GroupModel groupInfo = GroupFacade.getGroup(Long.parseLong(messageModel.getSessionid()));
                                newTicker = ctx.getString(R.string.baba_game_groupinvite, currentUsername, null != groupInfo ? groupInfo.getGroupName() : groupType);
                            } else {
                                newTicker = ctx.getString(R.string.baba_game_invite, currentUsername);
                            }
                            break;
                        case ChatMessageModel.kChatMsgType_Sticker:
                            newTicker = ctx.getString(R.string.send_notification_sticker, currentUsername);
                            break;
                        case ChatMessageModel.kChatMsgType_ShareSticker:
                            newTicker = ctx.getString(R.string.share_sticker_set, currentUsername);
                            break;
                        case ChatMessageModel.kChatMsgType_Gif:
                            newTicker = ctx.getString(R.string.baba_notification_gif, currentUsername);
                            break;
                        case ChatMessageModel.kChatMsgType_OfficialCard:
                            if (messageModel.isFromGroupTable()) {
                                String groupType = ctx.getString(R.string.group_chat);
                                GroupModel groupInfo = GroupFacade.getGroup(Long.parseLong(messageModel.getSessionid()));
                                newTicker = ctx.getString(R.string.baba_push_grpsharepubacc, currentUsername, null != groupInfo ? groupInfo.getGroupName() : groupType);
                            } else {
                                newTicker = ctx.getString(R.string.baba_push_sharepubacc, currentUsername);
                            }
                            break;
                        case ChatMessageModel.kChatMsgType_WalletTransfer:
                            newTicker = ctx.getString(R.string.baba_outside_transfer_successtip, currentUsername);
                            break;
                        case ChatMessageModel.kChatMsgType_Music:
                            newTicker = ctx.getString(R.string.baba_notification_music, currentUsername);
                            break;
                        case ChatMessageModel.kChatMsgType_File:
                            newTicker = ctx.getString(R.string.baba_pushnotbar_sentafile, currentUsername);
                            break;
                        case ChatMessageModel.kChatMsgType_GroupAdd: {
                            GroupModel groupInfo = GroupFacade.getGroup(Long.parseLong(messageModel.getSessionid()));
                            boolean secrecy = null != groupInfo ? groupInfo.isSocialGroup() : false;
                            newTicker = GroupMessageUtil.getMemberJoinTip(messageModel.getBlobdata(), secrecy);
                        }
                            break;
                        case ChatMessageModel.kChatMsgType_GroupCreate:
                            newTicker = GroupMessageUtil.getGroupAddedTip(messageModel.blobdata);
                            break;
                        case ChatMessageModel.kChatMsgType_Expire:
                            // Unlike the body, the expire ticker is prefixed with the sender's
                            // name.
                            newTicker = currentUsername + ": " + AppUtils.truncate(ctx.getString(R.string.baba_expire_msg), 120);
                            break;
                        default:
                            // Types not listed fall back to SOMESSAGE for the ticker, whereas the
                            // body used "[...]".
                            newTicker = ctx.getString(R.string.SOMESSAGE);
                            break;
                    }
                }
            }
        }

        // Fallback for preview off when both texts are still null and a name is known: the body
        // becomes the send_notification_voice string with that name, and the ticker the
        // alternating SOMESSAGE text.
        if (!messagepreview && null == newMsgNumberString && null == newTicker && null != currentUsername) {
            newMsgNumberString = ctx.getString(R.string.send_notification_voice, currentUsername);
            if (alternateTextFlag) {
                newTicker = ctx.getString(R.string.SOMESSAGE);
            } else {
                newTicker = ctx.getString(R.string.SOMESSAGE) + " "; // Tricking
                // notificationManager
            }
            alternateTextFlag = !alternateTextFlag;
        }

        // Preview-off pass, rebuilding title and body without message content. The title is the
        // cached group's name for session type 1, otherwise the sender's name. Several sessions
        // replace both with totals. Several messages in one session use the per-session-type count
        // text, leaving the body untouched for session types other than 0 and 1. A single message
        // gets a type-specific text that names only the sender.
        if (!messagepreview && (messageModel.getMsgtype() <= 400 || messageModel.getMsgtype() >= 1000)) {
            GroupModel sessionGroup;
            if (messageModel.getSessionType() == 1
                && (sessionGroup = GroupFacade.getGroup(Long.parseLong(messageModel.getSessionid()))) != null) {
                newTitle = sessionGroup.getGroupName();
            } else {
                newTitle = currentUsername;
            }
            if (sessionNotifyCounts.size() > 1) {
                // Same totals text as the multi-session branch at the top, here formatted with int
                // arguments.
                newMsgNumberString = String.format(ctx.getString(R.string.baba_pushand_multchatsmsg), count, sessionNotifyCounts.size());
                newTitle = ctx.getString(R.string.baba_baba);
            } else {
                if (count > 1) {
                    if (messageModel.getSessionType() == 0) {
                        newMsgNumberString = String.format(ctx.getString(R.string.notification_more_than_one_msg), count);
                    } else if (messageModel.getSessionType() == 1) {
                        newMsgNumberString = String.format(ctx.getString(R.string.baba_pushand_singlegrp_multmsg), count);
                    }
                } else {
                    switch (messageModel.getMsgtype()) {
                        case ChatMessageModel.kChatMsgType_Image:
                        case ChatMessageModel.kChatMsgType_OrigImage:
                            newMsgNumberString = String.format(ctx.getString(R.string.IMAGE), currentUsername);
                            if (messageModel.isGif()) {
                                newMsgNumberString = ctx.getString(R.string.baba_notification_gif, currentUsername);
                            }
                            break;
                        case ChatMessageModel.kChatMsgType_Audio:
                            newMsgNumberString = String.format(ctx.getString(R.string.send_notification_voice), currentUsername);
                            break;
                        case ChatMessageModel.kChatMsgType_ShortVideo:
                            newMsgNumberString = ctx.getString(R.string.send_notification_video, currentUsername);
                            break;
                        case ChatMessageModel.kChatMsgType_ContactCard:
                            newMsgNumberString = ctx.getString(R.string.baba_push_contact, currentUsername);
                            break;
                        case ChatMessageModel.kChatMsgType_OfficialCard:
                            if (messageModel.isFromGroupTable()) {
                                String groupType = ctx.getString(R.string.group_chat);
                                GroupModel groupInfo = GroupFacade.getGroup(Long.parseLong(messageModel.getSessionid()));
                                newMsgNumberString = ctx.getString(R.string.baba_push_grpsharepubacc, currentUsername, null != groupInfo ? groupInfo.getGroupName() : groupType);
                            } else {
                                newMsgNumberString = ctx.getString(R.string.baba_push_sharepubacc, currentUsername);
                            }
                            break;
                        case ChatMessageModel.kChatMsgType_Location:
                            newMsgNumberString = String.format(ctx.getString(R.string.send_notification_location), currentUsername);
                            break;
                        case ChatMessageModel.kChatMsgType_Webclip:
                            newMsgNumberString = String.format(ctx.getString(R.string.send_notification_webclip), currentUsername);
                            break;
                        case ChatMessageModel.kChatMsgType_RTC:
                            RtcChatMessage rtcModel = (RtcChatMessage) messageModel;
                            rtcModel.decodeBlob();
                            newMsgNumberString = ctx.getString(R.string.call_incoming_voice);
                            break;
                        case ChatMessageModel.kChatMsgType_Richmedia:
                        case ChatMessageModel.kChatMsgType_MutiRichmedia:
                            newMsgNumberString = AppUtils.truncate(messageModel.getContent(), 120);
                            break;
                        case ChatMessageModel.kChatMsgType_MiniGame:
                            if (messageModel.isFromGroupTable()) {
                                String groupType = ctx.getString(R.string.group_chat);
                                GroupModel groupInfo = GroupFacade.getGroup(Long.parseLong(messageModel.getSessionid()));
                                newMsgNumberString = ctx.getString(R.string.baba_game_groupinvite, currentUsername, null != groupInfo ? groupInfo.getGroupName() : groupType);
                            } else {
                                newMsgNumberString = ctx.getString(R.string.baba_game_invite, currentUsername);
                            }
                            break;
                        case ChatMessageModel.kChatMsgType_Sticker:
                            newMsgNumberString = ctx.getString(R.string.send_notification_sticker, currentUsername);
                            break;
                        case ChatMessageModel.kChatMsgType_Gif:
                            newMsgNumberString = ctx.getString(R.string.baba_notification_gif, currentUsername);
                            break;
                        case ChatMessageModel.kChatMsgType_ShareSticker:
                            newMsgNumberString = String.format(ctx.getString(R.string.share_sticker_set), currentUsername);
                            break;
                        case ChatMessageModel.kChatMsgType_WalletTransfer:
                            newMsgNumberString = ctx.getString(R.string.baba_outside_transfer_successtip, currentUsername);
                            break;
                        case ChatMessageModel.kChatMsgType_Music:
                            newMsgNumberString = String.format(ctx.getString(R.string.baba_notification_music), currentUsername);
                            break;
                        case ChatMessageModel.kChatMsgType_File:
                            newMsgNumberString = String.format(ctx.getString(R.string.baba_pushnotbar_sentafile), currentUsername);
                            break;
                        default:
                            // Unlisted types: private chats (type 0) get the generic
                            // single-message text. Group chats (type 1) get the mention text when
                            // the current user is mentioned, otherwise the per-sender
                            // single-message text. Other session types keep the body from earlier
                            // passes.
                            if (messageModel.getSessionType() == 0) {
                                newMsgNumberString = String.format(ctx.getString(R.string.baba_pushand_prvwoffsingmsg));
                            } else if (messageModel.getSessionType() == 1) {
                                if (messageModel.isFromGroupTable() && CallUtil.isAtMe(messageModel)) {
                                    String groupType = ctx.getString(R.string.group_chat);
                                    GroupModel groupInfo = GroupFacade.getGroup(Long.parseLong(messageModel.getSessionid()));
                                    newMsgNumberString = ctx.getString(R.string.mention_notifications, null != groupInfo ? groupInfo.getGroupName() : groupType);
                                } else {
                                    newMsgNumberString = String.format(ctx.getString(R.string.baba_push_singlemsg_android), currentUsername);
                                }
                            }
                            break;
                    }
                }
            }
        }

        // With preview on, exactly one message in total, and getFromtype() equal to 1, both ticker
        // and body become the per-sender single-message text instead of the content.
        if (messagepreview && count == 1) {
            if (messageModel.getFromtype() == 1) {
                newTicker = String.format(ctx.getString(R.string.baba_push_singlemsg_android), currentUsername);
                newMsgNumberString = newTicker;
            }
        }
        // Messages from this one sender id, with preview on, use the ICON_SOMANEWS marker.
        // postNotificationInternal maps that marker to the soma_news drawable instead of reading a
        // file.
        if (messagepreview && (messageModel.getFromuid() == 10001L)) {
            pathString = "ICON_SOMANEWS";
        }

        // Several sessions, or preview off, remove the avatar entirely, so aggregated or
        // content-free notifications carry no sender picture.
        if (sessionNotifyCounts.size() > 1 || !messagepreview) {
            pathString = null;
        }
        // postNotification builds a service PendingIntent, rewriting the intent's class to
        // NotificationTransferService, and passes screenNotify as backRunning. A true screenNotify
        // therefore puts sound and vibration under the 10-second throttles.
        postNotification(1024, intent, EmojiManager.toEmojiSpannable(newTicker), EmojiManager.toEmojiSpannable(newTitle),
                EmojiManager.toEmojiSpannable(newMsgNumberString), messageModel.getDisplaytime(), alert, vibrate, pathString, screenNotify);
        // Below API 21, and only when xiaomiDevice is false, the same title, body and avatar path
        // also go to BannerManager, with the intent pointed at NotificationTransferService.
        if (Build.VERSION.SDK_INT < 21 && !xiaomiDevice) {
            intent.setClass(ctx, NotificationTransferService.class);
            BannerItem item = new BannerItem(pathString, newTitle, newMsgNumberString, messageModel.getDisplaytime(), intent);
            BannerManager.getInstance().showItem(item);
        }
    }

    /**
     * A single message is delegated to showChatNotification. For more, the first message supplies
     * the session, name and avatar, and the whole list size is added to that session's counter at
     * once. Unlike the single path, posting stops when the group (type 1) or user (type 0) is not
     * cached. Type 0 reads the user id from the session id rather than the sender, and recall and
     * mini-game score messages are counted like any other.
     */
    public void showChatNotifications(List<ChatMessageModel> listMessageModels, boolean alert, boolean vibrate, int headIconType, boolean screenNotify) {
        if (listMessageModels == null || listMessageModels.size() == 0) {
            return;
        }
        if (listMessageModels.size() == 1) {
            showChatNotification(listMessageModels.get(0), alert, vibrate, headIconType, screenNotify);
            return;
        }
        ChatMessageModel messageModel = listMessageModels.get(0);
        UserModel fromUser = null;
        String pathString = null;
        final String cuname;
        if (headIconType == 1) {
            GroupModel groupModel = GroupFacade.getGroup(Long.parseLong(messageModel.getSessionid()));
            if (groupModel == null) {
                return;
            }
            pathString = getAvatarPath(groupModel.getGroupAvatar());
            cuname = groupModel.getDisplayName();
        } else if (headIconType == 0) {
            long fromUserId = Long.parseLong(messageModel.getSessionid());
            fromUser = UserDataManager.getUser(fromUserId);
            if (null == fromUser) {
                return;
            }
            pathString = getAvatarPath(fromUser.getAvatarPrevUrl());
            cuname = fromUser.getDisplayName(false);
        } else {
            // Any other headIconType posts with a null name and no avatar.
            cuname = null;
        }

        synchronized (sessionNotifyCounts) {
            String currentSessionKey = messageModel.getSessionid() + "_" + headIconType;
            AZusLog.d(TAG, "showNotification key=" + currentSessionKey);
            int count = sessionNotifyCounts.containsKey(currentSessionKey) ? sessionNotifyCounts.get(currentSessionKey) : 0;
            // For example, a stored count of 2 plus a batch of 3 stores 5 for this key, before all
            // sessions are summed for the post.
            count += listMessageModels.size();
            sessionNotifyCounts.put(currentSessionKey, count);
            // aggregated notifications
            count = 0;
            for (int i : sessionNotifyCounts.values()) {
                count += i;
            }

            postChatNotification(cuname, headIconType, messageModel, count, alert, vibrate, pathString, screenNotify);
        }
    }

    private String getAvatarPath(String avatar) {
        // Maps an avatar URL to its FileCacheStore cache path, passing null through. The file may
        // not exist yet; postNotificationInternal checks for it before decoding.
        return avatar != null ? FileCacheStore.getCacheFilePath(avatar) : null;
    }

    public void cancelKickOutNotification() {
        // Removes the session-expired notification posted by showKickOutNotification under 1029.
        cancelNotificationById(1029);
    }

    public void cancelOnlineNotification() {
        cancelNotificationById(1025);
    }

    public void cancelAlertNotification() {
        // Id 1036 is also the one showOfflineNotification posts under.
        cancelNotificationById(1036);
    }

    public void clearSessionNotification(long sessionId, int sessionType) {
        // The key uses the session type as its suffix, so it finds a chat counter only when that
        // value matches the headIconType used when counting. Cancelling 1024 removes the whole
        // aggregated chat notification even if other sessions remain counted, and the missed-call
        // notification 1038 goes with it. The next chat post rebuilds the notification from the
        // remaining counts.
        String currentSessionKey = sessionId + "_" + sessionType;
        synchronized (sessionNotifyCounts) {
            if (sessionNotifyCounts.containsKey(currentSessionKey)) {
                sessionNotifyCounts.remove(currentSessionKey);
                cancelNotificationById(1024);
                cancelNotificationById(1038);
            }
        }
        synchronized (missedCallCounts) {
            if (missedCallCounts.containsKey(currentSessionKey)) {
                missedCallCounts.remove(currentSessionKey);
            }
        }
        // The group call count for the same key is dropped, but notification 1039 is left showing.
        synchronized (groupCallCounts) {
            if (groupCallCounts.containsKey(currentSessionKey)) {
                groupCallCounts.remove(currentSessionKey);
            }
        }
    }

    public void clearMissedCallKey(long sessionId, int sessionType) {
        // Forgets one session's missed-call count only. Notification 1038 stays until
        // cancelMissedCallNotification or clearSessionNotification removes it.
        String currentSessionKey = sessionId + "_" + sessionType;
        synchronized (missedCallCounts) {
            if (missedCallCounts.containsKey(currentSessionKey)) {
                missedCallCounts.remove(currentSessionKey);
            }
        }
    }

    /**
     * Resets the chat counters through clearChatNotifications but keeps missedCallCounts and
     * groupCallCounts, so a later missed-call total still includes earlier calls. The
     * running-call, kick-out, buzz, incoming VOIP, update, news and tagged notifications are left
     * in place.
     */
    public void cancelAllNotifications() {
        cancelAlertNotification();
        clearChatNotifications();
        cancelOnlineNotification();
        cancelMissedCallNotification();
        cancelGroupVoipNotification();
        cancelFriendRequestNotification();
        cancelGroupInviteNotification();
        cancelStaticNotification();
    }

    public void cancelTaggedNotification(long tagId) {
        // The tag is tagId in decimal and the id is 1042. Only a notification posted with both
        // that tag and that id is removed.
        cancelNotificationByTag(tagId + "", 1042);
    }

    private void cancelNotificationByTag(final String tag, final int id) {
        final NotificationManager notificationManager = (NotificationManager) BabaApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // A tagged cancel touches only the notification with this exact tag; an untagged
        // notification with the same id stays.
        notificationManager.cancel(tag, id);
        activeNotifications.remove(id);
    }

    /**
     * Clears the chat counters and cancels the chat notification.
     */
    public void clearChatNotifications() {
        // Clearing and cancelling under the lock means no chat post can run between them. The next
        // chat message after this starts its session count at 1.
        synchronized (sessionNotifyCounts) {
            sessionNotifyCounts.clear();
            cancelNotificationById(1024);
        }
    }

    /**
     * A tap on one of the app's notifications has been dealt with: the chat counters start again
     * from 1 and the chat notification goes.
     */
    public void onNotificationHandled() {
        clearChatNotifications();
    }

    public void cancelCallNotification() {
        // Removes the running-call notification that showRunningCallNotification posts under 1028.
        // Unlike cancelNotificationById, this leaves activeNotifications untouched.
        final NotificationManager mgr = (NotificationManager) BabaApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        mgr.cancel(1028);
    }

    /**
     * Each call replaces the notification under id 1028 with the current duration text, e.g. the
     * tap_return_call string, " - ", then "02:15". It uses buildNotification, so it takes the
     * running-call channel from getChannelId and an activity PendingIntent, and sets no sound or
     * vibration of its own. Every update uses up one more request code.
     */
    public void showRunningCallNotification(String title, Intent i, String duration) {
        Context ctx = BabaApplication.getAppContext();
        NotificationManager mgr = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        Spannable spandTitle = EmojiManager.toEmojiSpannable(title);
        String txt = ctx.getResources().getString(R.string.tap_return_call) + " - " + duration;

        Notification n = buildNotification(1028, i, EmojiManager.toEmojiSpannable(txt), spandTitle, EmojiManager.toEmojiSpannable(txt),
                System.currentTimeMillis());
        // Passing null clears the large icon on API 21 and above; below that, setLegacyLargeIcon
        // puts defaultIcon into the layout.
        setLegacyLargeIcon(n, null);
        mgr.notify(1028, n);
        AZusLog.d(TAG, "onClickHideGroupCall showRunningVoipIconInner");
    }

    public void showSomaNewsNotification(String title, String content, String postId, String imgurl) {
        // Nothing happens when notification alerts are off in UserPrefs, or when the silent-user
        // check for the pid of a new SomaNewsModel says so.
        if (!UserPrefs.isNotificationAlert()) {
            return;
        }

        long pid = new SomaNewsModel().getPid();
        if (SilentUserHelper.isSilentUser(pid, 0)) {
            return;
        }

        // Order matters here: the news cache is told its page is hidden, the ACTION_PUSH_NEW local
        // broadcast goes out, and only when no app activity is active is onPageShown called again.
        NewsCacheManager.getInstance().onPageHidden();
        Context ctx = BabaApplication.getAppContext();
        Intent intent = new Intent("ACTION_PUSH_NEW");
        LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent);
        if (CocoBaseActivity.isNoActiveActivity()) {
            NewsCacheManager.getInstance().onPageShown();
        }

        Intent it = new Intent(BabaApplication.getAppContext(), MainTabActivity.class);
        it.putExtra("key_fragment", SomaFragmentPageUtil.FRAGMENT_SOMANEWS_SINGLE);
        it.putExtra("KEY_NEWS_FROM", 4096);
        it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        it.addFlags(2);
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        it.putExtra("KEY_URL", imgurl);
        // Posted under 1043 with an activity PendingIntent (inService false). Sound is requested
        // without the throttle because backRunning is false, and there is no vibration. KEY_URL
        // carries the image URL in the intent, but no large icon is set because pathString is
        // null.
        postNotificationInternal(1043, it, EmojiManager.toEmojiSpannable(content), EmojiManager.toEmojiSpannable(BabaApplication.getAppContext().getString(R.string.baba_somanews)),
                EmojiManager.toEmojiSpannable(content), System.currentTimeMillis(), true, false, null, false, false);
        if (Build.VERSION.SDK_INT < 21 && !xiaomiDevice) {
            // The banner uses the ICON_SOMANEWS marker in place of an avatar path.
            String avatar = "ICON_SOMANEWS";
            BannerItem item = new BannerItem(avatar, BabaApplication.getAppContext().getResources().getString(R.string.baba_somanews), content, System.currentTimeMillis(),
                    it);
            BannerManager.getInstance().showItem(item);
        }
    }

    public void cancelSomaNewsNotification() {
        cancelNotificationById(1043);
    }

    public void showMissedCallNotification(ChatMessageModel messageModel, boolean alert, boolean vibrate, boolean screenNotify) {
        // Requires the sender to be in the user cache; otherwise nothing is counted or posted.
        // When the total ends up at 1, messageModel is cast to RtcChatMessage, so it must be one.
        if (messageModel == null || TextUtils.isEmpty(messageModel.getSessionid())) {
            return;
        }

        Long fromUserId = messageModel.getFromuid();
        UserModel fromUser = UserDataManager.getUser(fromUserId);
        if (fromUser == null) {
            return;
        }
        String currentSessionKey = messageModel.getSessionid() + "_" + messageModel.getSessionType();
        // Raises this session's missed-call count, e.g. a second missed call from key "42_0"
        // stores 2.
        synchronized (missedCallCounts) {
        int count = missedCallCounts.containsKey(currentSessionKey) ? missedCallCounts.get(currentSessionKey) : 0;
        missedCallCounts.put(currentSessionKey, count + 1);
        }

        String pathString = getAvatarPath(fromUser.getAvatarPrevUrl());
        String cuname = fromUser.getDisplayName(false);

        Context ctx = BabaApplication.getAppContext();
        Intent intent = new Intent();
        intent.setClass(ctx, MainTabActivity.class);
        intent.putExtra("key_fragment", SomaFragmentPageUtil.FRAGMENT_MAIN);
        intent.putExtra("type_key", 2);
        intent.putExtra("tabActiveIndex", 4);
        intent.addFlags(2);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        String newMsgNumberString;
        // The lock stays held through postNotification, so the map size that
        // postNotificationInternal reads matches the totals used in the text.
        synchronized (missedCallCounts) {
        int totalCount = 0;
        for (int i : missedCallCounts.values()) {
            totalCount += i;
        }
        // Several sessions, e.g. {"42_0"=1, "77_0"=2}, give the baba_baba title and the
        // multiple-missed-calls text with 3. One session with 2 keeps the sender's name with the
        // same text formatted with 2.
        if (missedCallCounts.size() > 1) {
            cuname = ctx.getString(R.string.baba_baba);
            newMsgNumberString = String.format(ctx.getString(R.string.baba_push_multmissedcall), totalCount);
        } else {
            if (totalCount > 1) {
                newMsgNumberString = String.format(ctx.getString(R.string.baba_push_multmissedcall), totalCount);
            } else {
                RtcChatMessage rtcMessage = (RtcChatMessage) messageModel;
                // getVoiptype() equal to 0 selects push_notification_missedcall; any other value
                // selects baba_videocall_miss.
                if (rtcMessage.getVoiptype() == 0) {
                    newMsgNumberString = ctx.getString(R.string.push_notification_missedcall);
                } else {
                    newMsgNumberString = ctx.getString(R.string.baba_videocall_miss);
                }
            }
        }

        postNotification(1038, intent, EmojiManager.toEmojiSpannable(newMsgNumberString),
                EmojiManager.toEmojiSpannable(cuname), EmojiManager.toEmojiSpannable(newMsgNumberString), messageModel.getDisplaytime(), alert, vibrate, pathString,
                screenNotify);
        }
        // The banner is handed over after the lock is released, using the intent that
        // buildServiceNotification has already pointed at NotificationTransferService.
        if (Build.VERSION.SDK_INT < 21 && !xiaomiDevice) {
            intent.setClass(ctx, NotificationTransferService.class);
            BannerItem item = new BannerItem(pathString, cuname, newMsgNumberString, messageModel.getDisplaytime(), intent);
            BannerManager.getInstance().showItem(item);
        }
    }

    public void cancelMissedCallNotification() {
        cancelNotificationById(1038);
    }

    /**
     * Each message in the list raises its own session's count, but only the last one is posted,
     * with needCount false so it is not counted twice. A null list throws NullPointerException. An
     * empty list leaves message null, and showGroupVoipMissedCall then returns without posting.
     */
    public void showGroupVoipMissedCalls(List<ChatMessageModel> list, boolean alert, boolean vibrate, boolean screenNotify) {
        ChatMessageModel message = null;
        for (ChatMessageModel groupVoipChatMessage : list) {
            message = groupVoipChatMessage;
            int count = 0;
            String currentSessionKey = message.getSessionid() + "_" + message.getSessionType();
            if (groupCallCounts.containsKey(currentSessionKey)) {
                count = groupCallCounts.get(currentSessionKey);
            }
            count++;
            groupCallCounts.put(currentSessionKey, count);
        }
        showGroupVoipMissedCall(message, alert, vibrate, screenNotify, false);
    }

    /**
     * Skips anything that is not a GroupVoipChatMessage, and anything whose sender is not cached.
     * needCount adds one to the session's count first; the shown caller always passes false.
     */
    private void showGroupVoipMissedCall(ChatMessageModel model, boolean alert, boolean vibrate, boolean screenNotify, boolean needCount) {
        if (model == null || TextUtils.isEmpty(model.getSessionid()) || !(model instanceof GroupVoipChatMessage)) {
            return;
        }

        GroupVoipChatMessage messageModel = (GroupVoipChatMessage) model;
        Long fromUserId = messageModel.getFromuid();
        UserModel fromUser = UserDataManager.getUser(fromUserId);
        if (fromUser == null) {
            return;
        }
        if (needCount) {
            String currentSessionKey = messageModel.getSessionid() + "_" + messageModel.getSessionType();
            int count = groupCallCounts.containsKey(currentSessionKey) ? groupCallCounts.get(currentSessionKey) : 0;
            groupCallCounts.put(currentSessionKey, count + 1);
        }
        String pathString = getAvatarPath(fromUser.getAvatarPrevUrl());
        String cuname = fromUser.getDisplayName(false);

        Context ctx = BabaApplication.getAppContext();
        Intent intent = new Intent(ctx, MainTabActivity.class);
        intent.putExtra("type_key", 2);
        intent.addFlags(2);
        intent.putExtra("tabActiveIndex", 4);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        String newMsgNumberString;
        int totalCount = 0;
        for (int i : groupCallCounts.values()) {
            totalCount += i;
        }
        // Same totals rule as missed one-to-one calls. Several sessions switch the title to
        // baba_baba, several calls in one session keep the sender's name, and a single call uses
        // baba_grpcall_missedcall.
        if (groupCallCounts.size() > 1) {
            cuname = ctx.getString(R.string.baba_baba);
            newMsgNumberString = String.format(ctx.getString(R.string.baba_push_multmissedcall), totalCount);
        } else {
            if (totalCount > 1) {
                newMsgNumberString = String.format(ctx.getString(R.string.baba_push_multmissedcall), totalCount);
            } else {
                newMsgNumberString = ctx.getString(R.string.baba_grpcall_missedcall);
            }
        }

        // Posted under 1039, so each group-call post replaces the previous one.
        postNotification(1039, intent, EmojiManager.toEmojiSpannable(newMsgNumberString), EmojiManager.toEmojiSpannable(cuname),
                EmojiManager.toEmojiSpannable(newMsgNumberString), messageModel.getDisplaytime(), alert, vibrate, pathString, screenNotify);
        if (Build.VERSION.SDK_INT < 21 && !xiaomiDevice) {
            intent.setClass(ctx, NotificationTransferService.class);
            BannerItem item = new BannerItem(pathString, cuname, newMsgNumberString, messageModel.getDisplaytime(), intent);
            BannerManager.getInstance().showItem(item);
        }
    }

    public void cancelGroupVoipNotification() {
        cancelNotificationById(1039);
    }

    public void cancelFriendRequestNotification() {
        cancelNotificationById(1044);
    }

    public void cancelGroupInviteNotification() {
        cancelNotificationById(1045);
    }

    public void cancelStaticNotification() {
        cancelNotificationById(1046);
    }

    public void clearGroupVoipCounts() {
        // Empties the counters only; notification 1039 stays until cancelGroupVoipNotification.
        groupCallCounts.clear();
    }

    /**
     * Approves at most one request per 10 seconds, and records the time only on approval, so
     * rejected calls do not extend the window. Approved at t=0, a call at t=4000 is rejected, and
     * one at t=10000 is approved again because 10000 - 0 is not below 10000. A muted state from
     * AppUtils.isAlertMuted rejects regardless of time.
     */
    public boolean canPlayAlert(boolean alert) {
        if (!alert || AppUtils.isAlertMuted()) {
            return false;
        }

        if (shouldShowLed()) {
            return false;
        }

        long ms = System.currentTimeMillis();
        if (ms - lastAlertTime < 10000) {
            return false;
        }
        lastAlertTime = ms;
        return true;
    }

    /**
     * Same 10-second rule as canPlayAlert, kept with its own lastVibrateTime, so the two throttles
     * move independently.
     */
    public boolean canVibrateNow(boolean vibrate) {
        if (!vibrate || AppUtils.isAlertMuted()) {
            return false;
        }

        if (shouldShowLed()) {
            return false;
        }

        long ms = System.currentTimeMillis();
        if (ms - lastVibrateTime < 10000) {
            return false;
        }
        lastVibrateTime = ms;
        return true;
    }

    /**
     * Shows the session-expired notification at most once every 10 seconds.
     */
    public void showKickOutNotification() {
        // The window here is inclusive: a second call exactly 10000 ms after the last one is still
        // suppressed, while canPlayAlert would approve it.
        long ms = System.currentTimeMillis();
        if (ms - lastKickOutTime <= 10000) {
            AZusLog.d(TAG, "showKickOutNotification 无需重复提示");
            return;
        }
        lastKickOutTime = ms;
        Context ctx = BabaApplication.getAppContext();
        Intent notifyIntent = new Intent(ctx, CocoVoice.class);
        notifyIntent.putExtra("tabActiveIndex", 0);
        notifyIntent.addFlags(2);
        notifyIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        NotificationManager notificationManager = (NotificationManager) BabaApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        String cuname = BabaApplication.getAppContext().getString(R.string.baba_baba);
        String buzzMsg = BabaApplication.getAppContext().getString(R.string.signin_session_expired);
        // The time passed to the builder is 0. The tap opens CocoVoice through an activity
        // PendingIntent.
        Notification notification = buildNotification(1029, notifyIntent,
                EmojiManager.toEmojiSpannable(String.format(ctx.getString(R.string.signin_session_expired))), EmojiManager.toEmojiSpannable(ctx.getString(R.string.baba_baba)),
                EmojiManager.toEmojiSpannable(ctx.getString(R.string.signin_session_expired)), 0L);

        // PRIORITY_HIGH is applied only from API 16, where that field exists.
        if (Build.VERSION.SDK_INT >= 16) {
            notification.priority = Notification.PRIORITY_HIGH;
        }

        // Both throttles are consulted and stamp their times when they approve, so a kick-out can
        // suppress chat sound or vibration for the following 10 seconds.
        boolean vibrate = canVibrateNow(true);
        boolean alert = canPlayAlert(true);
        if (vibrate) {
            applySoundUri(notification);
        }
        if (alert) {
            notification.defaults |= Notification.DEFAULT_VIBRATE;
        } else {
            // An empty vibrate pattern is set when vibration is not approved.
            notification.vibrate = new long[]{};
        }
        notificationManager.notify(1029, notification);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && !xiaomiDevice) {
            notifyIntent.setClass(BabaApplication.getAppContext(), NotificationTransferService.class);
            BannerItem item = new BannerItem(null, cuname, buzzMsg, System.currentTimeMillis(), notifyIntent);
            BannerManager.getInstance().showItem(item);
        }
        // Sets the app badge count to 1.
        BadgeManager.updateBadgeCount(1);
    }

    public void showUpdateReadyNotification() {
        Intent notifyIntent = new Intent(BabaApplication.getAppContext(), CocoVoice.class);
        notifyIntent.setAction(Intent.ACTION_MAIN);
        notifyIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        notifyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        notifyIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        String cuname = BabaApplication.getAppContext().getString(R.string.baba_baba);
        String buzzMsg = BabaApplication.getAppContext().getString(R.string.baba_update_versionready);

        NotificationManager notificationManager = (NotificationManager) BabaApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancelling first means the notification is removed and then posted again, rather than
        // updated in place.
        notificationManager.cancel(1041);

        // Activity PendingIntent that launches CocoVoice as the launcher entry. Sound is requested
        // unthrottled, there is no vibration and the time is 0.
        postNotificationInternal(1041, notifyIntent, EmojiManager.toEmojiSpannable(buzzMsg), EmojiManager.toEmojiSpannable(cuname),
                EmojiManager.toEmojiSpannable(buzzMsg), 0L, true, false, null, false, false);
    }

    public void showBuzzNotification(String buzzMessage, String currentUserName) {
        Intent notifyIntent = new Intent(BabaApplication.getAppContext(), CocoVoice.class);
        notifyIntent.setAction(Intent.ACTION_MAIN);
        notifyIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        notifyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        notifyIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        // Always posted under 1037, so each buzz replaces the previous one. Sound is unthrottled
        // and there is no vibration.
        postNotificationInternal(1037, notifyIntent, EmojiManager.toEmojiSpannable(buzzMessage), EmojiManager.toEmojiSpannable(currentUserName),
                EmojiManager.toEmojiSpannable(buzzMessage), 0L, true, false, null, false, false);
    }

    /**
     * Shows a notification for an incoming VOIP call from the given user.
     *
     * @param fromUserId
     */
    public void showVoipCallNotification(long fromUserId) {
        Intent notifyIntent = new Intent(BabaApplication.getAppContext(), CocoVoice.class);
        notifyIntent.setAction(Intent.ACTION_MAIN);
        notifyIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        notifyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        notifyIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // Falls back to the user id in decimal as the name, and to no icon, when the user is not
        // cached.
        String cuname = String.valueOf(fromUserId);
        UserModel fromUser = UserDataManager.getUser(fromUserId);
        String iconPath = null;
        if (null != fromUser) {
            cuname = fromUser.getDisplayName();
            iconPath = getAvatarPath(fromUser.getAvatarPrevUrl());
        }

        String buzzMsg = AppUtils.getString(R.string.VOIP, new Object[]{cuname});
        // Posted under 1040 with both sound and vibration requested. backRunning is false, so
        // neither goes through the throttles.
        postNotificationInternal(1040, notifyIntent, EmojiManager.toEmojiSpannable(buzzMsg), EmojiManager.toEmojiSpannable(cuname),
                EmojiManager.toEmojiSpannable(buzzMsg), 0L, true, true, iconPath, false, false);
    }

    public void cancelVoipCallNotification() {
        cancelNotificationById(1040);
    }

    /**
     * Always builds a service PendingIntent (inService true). backRunning decides whether sound
     * and vibration need throttle approval.
     */
    private void postNotification(final int id, final Intent notifyIntent, final Spannable tickerText, final Spannable contentTitle, final Spannable contentText,
                                  final long when, final boolean playSound, final boolean vibrate, final String pathString, final boolean backRunning) {
        postNotificationInternal(id, notifyIntent, tickerText, contentTitle, contentText, when, playSound, vibrate, pathString, backRunning, true);
    }

    private void postNotificationInternal(final int id, final Intent notifyIntent, final Spannable tickerText, final Spannable contentTitle,
                                          final Spannable contentText, final long when, final boolean playSound, final boolean vibrate, final String pathString,
                                          final boolean backRunning, boolean inService) {
        Bitmap androidBitmap = null;
        int count = 0;
        // For the three counted ids, the number of sessions in the matching map decides avatar
        // eligibility. Any other id leaves count at 0, so any path it passes can be used.
        switch (id) {
            case 1024:
                count = sessionNotifyCounts.size();
                break;
            case 1038:
                count = missedCallCounts.size();
                break;
            case 1039:
                count = groupCallCounts.size();
                break;
        }
        // A large icon is loaded only with fewer than two sessions, a path, and message preview
        // on. Two chat sessions give no icon even when a path is passed. The file is decoded to 40
        // dp square, and a missing file leaves the icon null.
        if (count < 2 && null != pathString && UserPrefs.isMessagePreview()) {
            if ("ICON_SOMANEWS".equals(pathString)) {
                androidBitmap = BitmapFactory.decodeResource(BabaApplication.getAppContext().getResources(), R.drawable.soma_news);
            } else {
                File file = new File(pathString);
                if (file.exists()) {
                    androidBitmap = AppUtils.decodeBitmap(file, AppUtils.dipToPx(40), AppUtils.dipToPx(40));
                }
            }
        }
        Notification n;
        // inService selects between a PendingIntent that starts NotificationTransferService and
        // one that starts the intent's activity directly.
        if (inService) {
            n = buildServiceNotification(id, notifyIntent, tickerText, contentTitle, contentText, when, androidBitmap);
        } else {
            n = buildBitmapNotification(id, notifyIntent, tickerText, contentTitle, contentText, when, androidBitmap);
        }

        // Sound is applied when requested and, if backRunning is set, only when the throttle
        // approves. Without backRunning it applies on every post. A throttle that approves also
        // stamps its time.
        if (playSound && (!backRunning || canVibrateNow(playSound))) {
            applySoundUri(n);
        }
        // Approved vibration adds DEFAULT_VIBRATE; otherwise an empty pattern is set.
        if (vibrate && (!backRunning || canPlayAlert(vibrate))) {
            n.defaults |= Notification.DEFAULT_VIBRATE;
        } else {
            n.vibrate = new long[]{};
        }

        NotificationManager notificationManager = (NotificationManager) BabaApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            // When xiaomiDevice is set or on API 22, any notification with this id is removed
            // before posting, so it appears as a new one. Exceptions from the manager are logged
            // and dropped, so a failed post does not reach the caller.
            if (xiaomiDevice || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1) {
                notificationManager.cancel(id);
            }
            notificationManager.notify(id, n);
        } catch (Exception e) {
            AZusLog.e(TAG, e);
        }
    }

    /**
     * Activity-launching variant: the PendingIntent targets notifyIntent as given, and the
     * notification cancels itself when tapped. It reads the large icon from the bitmap argument,
     * and below API 21 also pushes it into the layout through setLegacyLargeIcon.
     */
    @SuppressLint("NewApi")
    private Notification buildBitmapNotification(final int id, final Intent notifyIntent, final Spannable tickerText, final Spannable contentTitle, final Spannable contentText, final long when, final Bitmap bitmap) {
        Context ctx = BabaApplication.getAppContext();
        String title = contentTitle + "";
        PendingIntent pending = PendingIntent.getActivity(ctx, requestCode++, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        String channelid = getChannelId(id);
        Notification notification = new NotificationCompat.Builder(ctx, channelid)
                .setContentTitle((CharSequence) title)
                .setContentText(contentText)
                .setContentIntent(pending)
                .setTicker(tickerText)
                .setWhen(when)
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.icon_small)
                .setLargeIcon(bitmap)
                .setPriority(1)
                .setColor(ctx.getResources().getColor(R.color.color_009bdf)).build();
        // shouldShowLed returns false, so this branch always runs and sets a green light, on for
        // 300 ms and off for 1000 ms. On API 26 and later the channel's own light settings govern
        // instead.
        if (!shouldShowLed()) {
            notification.defaults |= Notification.DEFAULT_LIGHTS;
            notification.flags |= Notification.FLAG_SHOW_LIGHTS;
            notification.ledARGB = Color.GREEN;
            notification.ledOnMS = 300;
            notification.ledOffMS = 1000;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            setLegacyLargeIcon(notification, bitmap);
        }
        return notification;
    }

    /**
     * Service variant: notifyIntent's component is rewritten in place to
     * NotificationTransferService, keeping its extras and flags. Callers that reuse the same
     * intent object afterwards, such as the banner code, see that class.
     */
    @SuppressLint("NewApi")
    private Notification buildServiceNotification(final int id, final Intent notifyIntent, final Spannable tickerText, final Spannable contentTitle, final Spannable contentText, final long when, final Bitmap bitmap) {
        String title = contentTitle + "";
        Context ctx = BabaApplication.getAppContext();
        notifyIntent.setClass(ctx, NotificationTransferService.class);
        PendingIntent pending = PendingIntent.getService(ctx, requestCode++, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        String channelid = getChannelId(id);
        Notification notification = new NotificationCompat.Builder(ctx, channelid)
                .setContentTitle((CharSequence) title)
                .setContentText(contentText)
                .setContentIntent(pending)
                .setTicker(tickerText)
                .setWhen(when)
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.icon_small)
                .setLargeIcon(bitmap)
                .setPriority(1)
                .setColor(ctx.getResources().getColor(R.color.color_009bdf)).build();
        if (!shouldShowLed()) {
            notification.defaults |= Notification.DEFAULT_LIGHTS;
            notification.flags |= Notification.FLAG_SHOW_LIGHTS;
            notification.ledARGB = Color.GREEN;
            notification.ledOnMS = 300;
            notification.ledOffMS = 1000;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            setLegacyLargeIcon(notification, bitmap);
        }
        return notification;
    }

    /**
     * Plain variant used by the kick-out and running-call notifications: no large icon and no
     * builder auto-cancel. FLAG_AUTO_CANCEL is added to the flags after build, and when is set on
     * the object again.
     */
    @SuppressLint("NewApi")
    private Notification buildNotification(int id, Intent notifyIntent, Spannable tickerText, Spannable contentTitle, Spannable contentText, long when) {
        String title = contentTitle + "";
        Context ctx = BabaApplication.getAppContext();
        PendingIntent pending = PendingIntent.getActivity(ctx, requestCode++, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        String channelid = getChannelId(id);
        Notification notification = new NotificationCompat.Builder(ctx, channelid)
                .setContentTitle((CharSequence) title)
                .setContentText(contentText)
                .setContentIntent(pending)
                .setTicker(tickerText)
                .setWhen(when)
                .setSmallIcon(R.drawable.icon_small)
                .setPriority(1)
                .setColor(ctx.getResources().getColor(R.color.color_009bdf)).build();
        if (!shouldShowLed()) {
            notification.defaults |= Notification.DEFAULT_LIGHTS;
            notification.flags |= Notification.FLAG_SHOW_LIGHTS;
            notification.ledARGB = Color.GREEN;
            notification.ledOnMS = 300;
            notification.ledOffMS = 1000;
        }
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.when = when;
        return notification;
    }

    private void cancelNotificationById(final int id) {
        // Cancels the untagged notification with this id.
        NotificationManager notificationManager = (NotificationManager) BabaApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(id);
        activeNotifications.remove(id);
    }

    @SuppressLint("NewApi")
    private void setLegacyLargeIcon(Notification notification, Bitmap androidBitmap) {
        // From API 21 the bitmap, null included, is stored in largeIcon. Below that, a null or
        // recycled bitmap is replaced with defaultIcon before use.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notification.largeIcon = androidBitmap;
        } else {
            if (androidBitmap == null || androidBitmap.isRecycled()) {
                androidBitmap = defaultIcon;
            }
            // pre-Lollipop: put the bitmap into the system layout's icon view
            try {
                // Reads the platform's internal resource id for the notification layout's icon
                // view by reflection and sets the bitmap on contentView. Any failure, such as a
                // missing class or field or a null contentView, is swallowed, and the notification
                // is posted without it.
                Class<?> clazz = Class.forName("com.android.internal.R$id");
                Field field = clazz.getField("icon");
                field.setAccessible(true);
                int id = field.getInt(null);
                notification.contentView.setImageViewBitmap(id, androidBitmap);
            } catch (Exception e) {
            }
        }
    }

    public void showOfflineNotification(String buzzMsg, final boolean playSound, final boolean vibrate, boolean screenNotify, final long when) {
        Intent intent = new Intent(BabaApplication.getAppContext(), MainTabActivity.class);
        intent.putExtra("tabActiveIndex", 0);
        intent.putExtra("type_key", 2);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(2);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Posted under 1036 with backRunning true, so sound and vibration are throttled. The title
        // is baba_baba and the tap opens tab index 0.
        postNotification(1036, intent, EmojiManager.toEmojiSpannable(buzzMsg),
                EmojiManager.toEmojiSpannable(BabaApplication.getAppContext().getString(R.string.baba_baba)), EmojiManager.toEmojiSpannable(buzzMsg), when, playSound,
                vibrate, null, true);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && !xiaomiDevice) {
            String cuname = BabaApplication.getAppContext().getString(R.string.baba_baba);
            intent.setClass(BabaApplication.getAppContext(), NotificationTransferService.class);
            BannerItem item = new BannerItem(null, cuname, buzzMsg, System.currentTimeMillis(), intent);
            BannerManager.getInstance().showItem(item);
        }
    }

    public boolean shouldShowLed() {
        // Returns false, so every builder takes its LED branch, and the LED checks in canPlayAlert
        // and canVibrateNow never reject.
        return false;
    }

    public void showFriendRequestNotification(String message, boolean alert, boolean vibrate, boolean screenNotify, long when) {
        Intent intent = new Intent(BabaApplication.getAppContext(), MainTabActivity.class);
        intent.putExtra("type_key", 2);
        intent.putExtra("tabActiveIndex", 2);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(2);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // The message is placed into the push_notify_request_friend format. The notification goes
        // out under 1044, the id cancelFriendRequestNotification removes, and a tap opens tab
        // index 2.
        Spannable textString = EmojiManager.toEmojiSpannable(String.format(BabaApplication.getAppContext().getResources().getString(R.string.push_notify_request_friend), message));

        postNotification(1044, intent, textString, EmojiManager.toEmojiSpannable("Soma"), textString, when, alert, vibrate, null, screenNotify);
    }

    public void showSimpleNotification(String message, boolean alert, boolean vibrate, boolean screenNotify, long when) {
        Intent intent = new Intent(BabaApplication.getAppContext(), MainTabActivity.class);
        intent.putExtra("type_key", 2);
        intent.putExtra("tabActiveIndex", 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(2);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Spannable textString = EmojiManager.toEmojiSpannable(message);
        // The message is used unchanged for both ticker and body, under 1045, the id that
        // cancelGroupInviteNotification removes.
        postNotification(1045, intent, textString, EmojiManager.toEmojiSpannable("Soma"), textString, when, alert, vibrate, null, screenNotify);
    }

    public void showStaticNotification(String message, boolean alert, boolean vibrate, boolean screenNotify, long when) {
        Intent intent = new Intent(BabaApplication.getAppContext(), MainTabActivity.class);
        intent.putExtra("type_key", 7);
        intent.putExtra("key_fragment", 250);
        intent.addFlags(2);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Spannable textString = EmojiManager.toEmojiSpannable(message);
        // Posted under 1046 with type_key 7 and key_fragment 250 extras. cancelStaticNotification
        // removes it.
        postNotification(1046, intent, textString, EmojiManager.toEmojiSpannable("Soma"), textString, when, alert, vibrate, null, screenNotify);
    }

    @TargetApi(Build.VERSION_CODES.O)
    public static String createCallChannel() {
        // Low-importance channel for the running-call notification, named after its own id and
        // private on the lock screen. Creating it again with the same id does not change an
        // existing channel's importance.
        String channelId = getChannelId(1028);
        NotificationManager mgr = (NotificationManager) BabaApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel junkChannel = new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_LOW);
        junkChannel.enableLights(true);
        junkChannel.setLightColor(Color.GREEN);
        junkChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        mgr.createNotificationChannel(junkChannel);
        return channelId;
    }

    @TargetApi(Build.VERSION_CODES.O)
    private static void createChannel(String channelid) {
        // An empty id creates nothing.
        if (TextUtils.isEmpty(channelid)) {
            return;
        }
        NotificationManager mgr = (NotificationManager) BabaApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // High-importance channel that bypasses Do Not Disturb and is private on the lock screen.
        // The sound is read from the preference when the channel is created; a silent sentinel
        // leaves setSound uncalled.
        NotificationChannel channel = new NotificationChannel(channelid, "SOMA", NotificationManager.IMPORTANCE_HIGH);
        String uri = NotificationHelper.getSoundUri();
        if (NotificationHelper.isValidSoundUri(uri)) {
            channel.setSound(Uri.parse(uri), Notification.AUDIO_ATTRIBUTES_DEFAULT);
        }
        channel.enableLights(true);
        channel.enableVibration(true);
        channel.setLightColor(Color.GREEN);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        channel.setBypassDnd(true);
        mgr.createNotificationChannel(channel);
    }

    public static void initNotificationChannel() {
        // On first run no id is stored, so the default id is saved and recreateNotificationChannel
        // deletes any channel with it and creates one with a timestamped id. Later runs create the
        // stored id again, which is allowed for a channel that already exists.
        String somaChannel = BabaApplication.getPreferences().getString("notify_soma_channelId", "");
        if (TextUtils.isEmpty(somaChannel)) {
            BabaApplication.getPreferences().putString("notify_soma_channelId", "SOMA");
            recreateNotificationChannel();
            return;
        }
        createChannel(somaChannel);
    }

    @TargetApi(Build.VERSION_CODES.O)
    public static void recreateNotificationChannel() {
        // Deletes the current main channel and registers a new one, whose id is the prefix
        // followed by the server time: server time T gives an id ending in T. The new channel
        // takes the current sound preference, because a channel that already exists keeps the
        // sound it was created with. getChannelId returns the new id from then on.
        String somaChannel = BabaApplication.getPreferences().getString("notify_soma_channelId", "");
        if (!TextUtils.isEmpty(somaChannel)) {
            NotificationManager mgr = (NotificationManager) BabaApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
            mgr.deleteNotificationChannel(somaChannel);
        }
        String channelId = "SOMA" + SessionManager.getInstance().getServerTime();
        BabaApplication.getPreferences().putString("notify_soma_channelId", channelId);
        createChannel(channelId);
    }

    private static String getChannelId(int id) {
        // Id 1028 always maps to the running-call channel. Every other id uses the stored main
        // channel id, or the default id when none is stored yet.
        if (1028 == id) {
            return "SOMA_Running";
        }
        return BabaApplication.getPreferences().getString("notify_soma_channelId", "SOMA");
    }
}
