/*
 * Gathers static helpers for chats and calls. Chat screens open through an Intent for
 * MainTabActivity that carries extras such as CHAT_SESSIONID, CHAT_TYPE, key_fragment or
 * cocoIdIndex, which the getChat readers read back, and every open path goes through
 * startChatIntent. makeCallWithCallback weighs device support, friendship, block state, callType
 * and the RTC mode, then chooses between the system dialer, an unblock prompt, a carrier-off
 * notice, an action sheet and VoipManager.startCall. pendingCallId is the only shared state:
 * dialing a non-friend stores the number, and clearPendingCall later sends the free-SMS notice and
 * resets it. The rest covers SMS and clipboard helpers, message checks, date labels, audio control
 * and clearing chat history.
 */
package com.braranor.cocovoice.activity.chat.voip;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.ClipboardManager;
import android.text.TextUtils;

import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.baba.SessionManager;
import com.braranor.baba.activity.setting.EnterYourNameActivity;
import com.braranor.cocovoice.activity.base.CocoBaseActivity;
import com.braranor.cocovoice.activity.cache.BlockListHelper;
import com.braranor.cocovoice.activity.cache.ContactsHelper;
import com.braranor.cocovoice.activity.cache.SessionHelper;
import com.braranor.cocovoice.activity.cache.UserPrefs;
import com.braranor.cocovoice.activity.chat.audio.ChatAudioController;
import com.braranor.cocovoice.activity.chat.audio.ChatAudioManager;
import com.braranor.cocovoice.activity.chat.audio.MusicController;
import com.braranor.cocovoice.activity.chat.util.ChatConstants;
import com.braranor.cocovoice.activity.setting.LanguageManager;
import com.braranor.cocovoice.activity.tab.MainTabActivity;
import com.braranor.cocovoice.badge.NotificationHelper;
import com.braranor.cocovoice.bizlogicservice.BibiTalkManager;
import com.braranor.cocovoice.bizlogicservice.CallStateManager;
import com.braranor.cocovoice.bizlogicservice.impl.socket.P2PChatSocketService;
import com.braranor.cocovoice.bizlogicservice.impl.socket.SessionMessageUtil;
import com.braranor.cocovoice.config.AppPaths;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.dao.SomaConfigManager;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;
import com.braranor.cocovoice.dao.model.chatmessage.WrapTextChatMessage;
import com.braranor.cocovoice.uiwidget.dialog.ActionSheet;
import com.braranor.cocovoice.uiwidget.dialog.ActionSheetFactory;
import com.braranor.cocovoice.uiwidget.dialog.AlertDialogBuilder;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.DeviceCompat;
import com.braranor.cocovoice.utils.LastSeenUtil;
import com.braranor.cocovoice.utils.NetworkBroadcastReceiver;
import com.braranor.cocovoice.utils.SoundPlayer;
import com.braranor.cocovoice.utils.emoji.EmojiParser;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Utility methods for opening chat, text actions - voip, sms; copy to
 * clipboard.
 *
 */
public final class CallUtil {

    // save the cocoId of last FreeSMS call
    private static long pendingCallId = -1;

    /**
     * Returns null when the Intent has no CHAT_SESSIONID extra, as with Intents from
     * openChatByCocoId, which set cocoIdIndex instead.
     */
    public static String getChatSessionId(Intent intent) {
        return intent.getStringExtra("CHAT_SESSIONID");
    }

    public static long getChatSessionValue(Intent intent) {
        // -1 marks an Intent without a CHAT_SESSIONVALUE extra.
        return intent.getLongExtra("CHAT_SESSIONVALUE", -1);
    }

    public static int getChatType(Intent intent) {
        // -1 marks an Intent without CHAT_TYPE, as with the cocoIdIndex Intents built by
        // openChatByCocoIdOfType and openPublicAccountMsg.
        return intent.getIntExtra("CHAT_TYPE", -1);
    }

    public static void openChatSession(Context context, String sessionId) {
        // Opens a one-to-one chat; openChatSessionType1 and openChatSessionType2 differ only in
        // passing the group and public-account chat types.
        openChatSessionOfType(context, sessionId, ChatConstants.CHAT_TYPE_P2P);
    }

    public static void openChatSessionType1(Context context, String sessionId) {
        openChatSessionOfType(context, sessionId, ChatConstants.CHAT_TYPE_GROUP);
    }

    public static void openChatSessionType2(Context context, String sessionId) {
        openChatSessionOfType(context, sessionId, ChatConstants.CHAT_TYPE_PUBLICACCOUNT);
    }

    public static void openChatSessionOfType(Context context, String sessionId, int chatType) {
        // A null or empty id opens nothing and raises no error, so callers get no screen and no
        // feedback.
        if (TextUtils.isEmpty(sessionId)) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(context, MainTabActivity.class);
        // These extras match buildChatIntent, so both routes reach MainTabActivity with fragment
        // 1, the session id and the type; change them together.
        intent.putExtra("key_fragment", 1);
        intent.putExtra("CHAT_SESSIONID", sessionId);
        intent.putExtra("CHAT_TYPE", chatType);
        startChatIntent(context, intent);
    }

    /**
     * 启动 Chat 的时候，统一在 MainTabActivity 里面启动.
     */
    public static void startChatIntent(Context context, Intent intent) {
        // Inside MainTabActivity the Intent goes to its launch method instead of starting the
        // activity again; any other Context calls startActivity directly.
        if (context instanceof MainTabActivity) {
            MainTabActivity.launch(context, intent);
        } else {
            context.startActivity(intent);
        }
    }

    public static void openChatOrUnblock(final CocoBaseActivity activity, final String sessionId, final int chatType) {

        if (TextUtils.isEmpty(sessionId)) {
            return;
        }

        // Only chat type 0 is checked against the block list, and then sessionId must be numeric
        // or Long.parseLong throws NumberFormatException. A blocked peer gets an unblock prompt
        // and the chat is not opened, not even after unblocking.
        if (chatType == 0 && BlockListHelper.isBlocked(Long.parseLong(sessionId))) {

            AlertDialogBuilder.from(activity).setMessage(R.string.baba_unblock_msg)
                    .setPositiveButton(R.string.unblock_user, new OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            activity.showCancelableLoading();
                            BlockListHelper.unblockUser(Long.parseLong(sessionId));
                        }
                    }).setNegativeButton(R.string.Cancel, new OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).create().show();
        } else {
            openChatSessionOfType(activity, sessionId, chatType);
        }

    }

    /**
     * Builds the same Intent as openChatSessionOfType but starts nothing and skips the empty-id
     * check, for callers that start it themselves.
     */
    public static Intent buildChatIntent(Context context, String sessionId, int chatType) {
        Intent intent = new Intent();
        intent.setClass(context, MainTabActivity.class);
        intent.putExtra("key_fragment", 1);
        intent.putExtra("CHAT_SESSIONID", sessionId);
        intent.putExtra("CHAT_TYPE", chatType);
        return intent;
    }

    public static void openChatByCocoId(Context context, long cocoId) {
        // Uses fragment 17; openChatByCocoIdOfType accepts any other key_fragment value.
        openChatByCocoIdOfType(context, cocoId, 17);
    }

    public static void openChatByCocoIdOfType(Context context, long cocoId, int fragment) {
        Intent intent = new Intent();
        // The peer travels as a long cocoIdIndex extra, not as CHAT_SESSIONID, so getChatSessionId
        // returns null for this Intent.
        intent.putExtra("cocoIdIndex", cocoId);
        intent.setClass(context, MainTabActivity.class);
        intent.putExtra("key_fragment", fragment);
        startChatIntent(context, intent);
    }

    public static void copyToClipboard(String data) {
        if (TextUtils.isEmpty(data)) {
            return;
        }
        // Uses the application Context, so no Activity is needed; the android.text
        // ClipboardManager setText stores plain text, and null or empty data leaves the clipboard
        // unchanged.
        ClipboardManager clipboard = (ClipboardManager) BabaApplication.getAppContext().getSystemService(
                Context.CLIPBOARD_SERVICE);
        clipboard.setText(data);
    }

    public static void startSyncIfIdle() {
        // The send sound plays only when no voice message is recording and the app is not in
        // silent mode; stopSyncIfIdle makes the same check but plays the sent sound.
        if (!ChatAudioManager.getInstance().isRecording() && !AppUtils.isSilentMode()) {
            SoundPlayer.getInstance().playSend();
        }
    }

    public static void stopSyncIfIdle() {
        if (!ChatAudioManager.getInstance().isRecording() && !AppUtils.isSilentMode()) {
            SoundPlayer.getInstance().playSent();
        }
    }

    /**
     * @return true if the message come from other people, which is sent to me
     * or other group memebers
     * @return false if this message is sent by itself
     */
    public static boolean isMessageFromOthers(ChatMessageModel msg) {
        // A null message and a missing logged-in user both count as not from others.
        if (msg == null) {
            return false;
        }

        CurrentUser user = LoginedUserManager.getCurrentUser();
        if (user == null) {
            return false;
        }

        // Compares sender uid with the logged-in user id, so messages from other group members
        // also return true.
        return (msg.getFromuid() != user.getUserId());
    }

    public static void sendSmsByResId(Context cxt, String toNumber, int resId) {

        // The string resource is resolved through the given Context, so that Context's locale
        // applies.
        sendSms(cxt, toNumber, cxt.getString(resId));
    }

    public static void sendSms(Context cxt, String toNumber, String sms) {
        // A null number becomes a bare smsto: URI with no recipient instead of the text null.
        if (toNumber == null) {
            toNumber = "";
        }
        Uri smsToUri = Uri.parse("smsto:" + toNumber);
        startSmsIntent(cxt, smsToUri, sms);
    }

    public static void startSmsIntent(Context context, Uri smsToUri, String content) {
        try {
            // Sets the shared updateChecked flag before leaving the app for the SMS screen, as the
            // unsupported-device dialer path in makeCallWithCallback also does.
            CocoBaseActivity.updateChecked.set(true);
            Intent sendIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
            // sms_body prefills the message text in SMS apps that read that extra.
            sendIntent.putExtra("sms_body", content);
            context.startActivity(AppUtils.wrapIntent(context, sendIntent, null));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String findCameraAppPackage(Context context) {
        final String myPackageName = context.getApplicationInfo().packageName;

        final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // MATCH_DEFAULT_ONLY keeps only activities that accept implicit Intents, the same set a
        // plain startActivity would choose from.
        final List<ResolveInfo> list =
                context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

        if (list.size() > 0) {
            for (final ResolveInfo resolveInfo : list) {
                final String packageName = resolveInfo.activityInfo.packageName;
                // Skips this app's own capture activity; the first other package in resolver order
                // wins, and null means none was found.
                if (!myPackageName.equals(packageName)) {
                    return packageName;
                }
            }
        }

        return null;
    }

    /**
     * @return true if msg is a group at-message that mentions the current user
     */
    public static boolean isAtMe(ChatMessageModel msg) {
        // All three must hold: wrap-text type, loaded from the group table and non-empty content;
        // anything else returns false without reading the user.
        if (msg.getMsgtype() == ChatMessageModel.kChatMsgType_WrapText && msg.isFromGroupTable() && !TextUtils.isEmpty(msg.getContent())) {
            CurrentUser user = LoginedUserManager.getCurrentUser();
            if (user == null) {
                return false;
            }
            // The type code alone does not guarantee the subclass, so the cast is guarded.
            if (!(msg instanceof WrapTextChatMessage)) {
                return false;
            }
            List<Long> ids = ((WrapTextChatMessage) msg).getAtIds();
            if (ids == null || ids.size() == 0) {
                return false;
            }
            long myCocoId = user.getUserId();
            for (Long i : ids) {
                // Long.equals autoboxes myCocoId, so ids compare by value; e.g. atIds [5, 42] with
                // user id 42 returns true at the second entry.
                if (i.equals(myCocoId)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void showVoipDuringCallToast() {
        // Uses the application Context, so it can be shown without an Activity.
        AppUtils.makeToast(BabaApplication.getAppContext(), R.string.voip_during_call, 0).show();
    }

    public static void showSemInModeToast() {
        AppUtils.makeToast(BabaApplication.getAppContext(), R.string.sem_in_mode, 0).show();
    }

    /**
     * Sends the free-SMS notice for the last dialed number, if any, and forgets it.
     */
    public static void clearPendingCall() {
        // Only positive ids are acted on, so a second call after a reset does nothing. Example:
        // after dialing cocoId 123 from the non-friend prompt, the notice is sent only if
        // SomaConfigManager marks 123 as SMS-free, and the id is reset to -1 either way.
        if (pendingCallId > 0) {
            if (SomaConfigManager.getInstance().isSmsFreeCountry(pendingCallId)) {
                P2PChatSocketService.sendSms4SystemCall(pendingCallId);
            }
            pendingCallId = -1;
        }
    }

    public static void makeCall(final CocoBaseActivity activity, final long cocoId, final int callType) {
        // Passes a null parameter, which is used only if the rtcMode 1 action sheet starts
        // BibiTalkManager.startCall.
        makeCallWithCallback(activity, cocoId, callType, null);
    }

    /**
     * 发起通话, callType=1 - 视频, callType=0 - 音频, callType=-1 弹出选择框
     */
    public static void makeCallWithCallback(final CocoBaseActivity activity, final long cocoId, final int callType, final String parameter) {

        // With no logged-in user the request is dropped silently; an active group call shows the
        // during-call toast instead.
        final CurrentUser user = LoginedUserManager.getCurrentUser();
        if (user == null) {
            return;
        }
        if (CallStateManager.getInstance().isGroupCallActive()) {
            showVoipDuringCallToast();
            return;
        }

        // rtcMode is consulted only when callType is -1.
        // Then 0 shows the carrier-off notice, 1 offers voice, video or R.string.sem_name, 2
        // starts voice, 3 starts video, and any other value does nothing.
        final int rtcMode = VoipManager.getRtcMode();

        // Device support is checked first, so even friends get the regular-phone prompt on an
        // unsupported device; its dialer path resets pendingCallId so clearPendingCall sends no
        // free-SMS notice for it.
        if (!VoipManager.isRtcSupported(activity)) {
            AlertDialogBuilder.from(activity).setMessage(R.string.baba_freesms_devicenosup)
                    .setPositiveButton(R.string.chats_call, new OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            CocoBaseActivity.updateChecked.set(true);
                            pendingCallId = -1;

                            Intent phoneIntent = new Intent();
                            phoneIntent.setAction(Intent.ACTION_DIAL);
                            // The cocoId is dialed as an international number, e.g. cocoId 123
                            // gives tel:+123; ACTION_DIAL only fills in the dialer and the user
                            // still places the call.
                            phoneIntent.setData(Uri.parse("tel:+" + cocoId));
                            activity.startActivity(phoneIntent);
                        }
                    }).setNegativeButton(R.string.Cancel, new OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).create().show();

        } else if (ContactsHelper.isFriend(cocoId)) {
            // A blocked friend is only offered unblocking; the call is not retried afterwards.
            if (BlockListHelper.isBlocked(cocoId)) {

                AlertDialogBuilder.from(activity).setMessage(R.string.baba_unblock_call)
                        .setPositiveButton(R.string.unblock_user, new OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                activity.showCancelableLoading();
                                BlockListHelper.unblockUser(cocoId);
                            }
                        }).setNegativeButton(R.string.Cancel, new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();

            } else if (callType == 0 && UserPrefs.isVoiceCallEnabled() && ((!VoipManager.isAndroidAbove14()) || DeviceCompat.getInstance().isVoipCompatible())) {
                VoipManager.startCall(activity, cocoId, 0);
            } else if (callType == -1) {
                switch (rtcMode) {
                    case 0:
                        AlertDialogBuilder.from(activity).setTitle(R.string.NotificationAlert)
                                .setMessage(R.string.baba_carrieroff_voice)
                                .setPositiveButton(R.string.OK, new OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).create().show();
                        break;
                    case 1:
                        ActionSheet actionSheet = ActionSheetFactory.create(activity);
                        actionSheet.setListener(new ActionSheet.ActionSheetListener() {

                            @Override
                            public void onButtonClick(Context context, int buttonId) {
                                // Button ids are the string resource ids passed to addButton
                                // below, so each case must match a label added there.
                                switch (buttonId) {
                                    case R.string.send_voicecall_title:
                                        VoipManager.startCall(activity, cocoId, 0);
                                        break;
                                    case R.string.send_videocall_title:
                                        VoipManager.startCall(activity, cocoId, 1);
                                        break;
                                    case R.string.sem_name:
                                        // Passes the caller's parameter, which is null when
                                        // reached through makeCall.
                                        BibiTalkManager.startCall(activity, cocoId, parameter);
                                        break;

                                }
                            }
                        });

                        actionSheet.addButton(R.string.send_voicecall_title, R.string.send_voicecall_title);
                        actionSheet.addButton(R.string.send_videocall_title, R.string.send_videocall_title);
                        actionSheet.addButton(R.string.sem_name, R.string.sem_name);
                        actionSheet.show();
                        break;
                    case 2:
                        VoipManager.startCall(activity, cocoId, 0);
                        break;
                    case 3:
                        VoipManager.startCall(activity, cocoId, 1);
                        break;
                    default:
                        break;
                }
            } else {
                // Here callType is anything but -1 or a voice call that passed the check above; a
                // disabled video or voice preference shows the carrier-off dialog, and every other
                // value, including types other than 0 and 1, reaches VoipManager.startCall
                // unchanged.
                if (callType == 1 && !UserPrefs.isVideoCallEnabled()) {
                    showCarrierOffDialog(callType, activity);
                } else if (callType == 0 && !UserPrefs.isVoiceCallEnabled()) {
                    showCarrierOffDialog(callType, activity);
                } else {
                    VoipManager.startCall(activity, cocoId, callType);
                }
            }

        } else {
            // Non-friends need a display name first; without one the user is sent to
            // EnterYourNameActivity and no call is offered.
            if (TextUtils.isEmpty(user.getName())) {
                Intent intent = new Intent(activity, EnterYourNameActivity.class);
                activity.startActivity(intent);
            } else {
                AlertDialogBuilder.from(activity).setMessage(R.string.baba_freesms_callcharge)
                        .setPositiveButton(R.string.chats_call, new OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Remembers the dialed number so clearPendingCall can later send
                                // the free-SMS notice for it.
                                pendingCallId = cocoId;

                                Intent phoneIntent = new Intent();
                                phoneIntent.setAction(Intent.ACTION_DIAL);
                                phoneIntent.setData(Uri.parse("tel:+" + cocoId));
                                activity.startActivity(phoneIntent);
                            }
                        }).setNegativeButton(R.string.Cancel, new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();

            }
        }
    }

    private static void showCarrierOffDialog(int callType, Activity activity) {
        // Starts from the voice text and switches to the video text only for callType 1, so any
        // other type shows the voice notice; EmojiParser.parse converts emoji in the message.
        String str = BabaApplication.getAppContext().getResources().getString(R.string.baba_carrieroff_voice);
        if (callType == 1) {
            str = BabaApplication.getAppContext().getResources().getString(R.string.baba_carrieroff_video);
        }

        String alert = BabaApplication.getAppContext().getString(R.string.NotificationAlert);
        AlertDialogBuilder.from(activity).setTitle(alert).setMessage(EmojiParser.parse(str))
                .setPositiveButton(R.string.OK, new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

    public static void makeCallFreeSms(final CocoBaseActivity activity, final long cocoId, final String countryCode) {
        CurrentUser user = LoginedUserManager.getCurrentUser();
        if (user == null) {
            return;
        }

        // Friends and numbers in SMS-free countries both open a P2P chat with the cocoId as
        // session id; the calling activity is finished unless it is MainTabActivity, which gets
        // the chat through MainTabActivity.launch.
        if (ContactsHelper.isFriend(cocoId)) {
            openChatSessionOfType(activity, "" + cocoId, ChatConstants.CHAT_TYPE_P2P);
            if (!(activity instanceof MainTabActivity)) {
                activity.finish();
            }
        } else if (!SomaConfigManager.getInstance().isServiceOpenCountry(cocoId)) {
            AlertDialogBuilder.from(activity).setMessage(R.string.baba_freesmsoff_countrynosup)
                    .setNeutralButton(R.string.OK, new OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create().show();

        } else if (!SomaConfigManager.getInstance().isSmsFreeCountry(cocoId)) {
            AlertDialogBuilder.from(activity)
                    .setMessage(String.format(AppUtils.getString(R.string.baba_freesms_offpaynot), countryCode))
                    .setPositiveButton(R.string.OK, new OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            sendSmsByResId(activity, "+" + cocoId, R.string.baba_invite_sms);
                        }
                    }).setNegativeButton(R.string.Cancel, new OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).create().show();

        } else {
            openChatSessionOfType(activity, "" + cocoId, ChatConstants.CHAT_TYPE_P2P);
            if (!(activity instanceof MainTabActivity)) {
                activity.finish();
            }
        }
    }

    public static String formatMessageDate(long msgTime) {
        Date msgDate = new Date(msgTime);
        // Measures from the start of today by server time, not device time.
        Date nowDate = AppUtils.getStartOfDay(new Date(SessionManager.getInstance().getServerTime()));
        // msgTime is reused as the offset from that midnight; e.g. a message at 20:00 yesterday
        // gives -4 hours.
        msgTime = msgDate.getTime() - nowDate.getTime();

        // Offsets of 0 or more, including future times, read today; down to -24 hours, yesterday
        // (-4 hours plus 24 hours is non-negative); above -6 days, the weekday name; older, a
        // month, day and year date in the app locale. Both millisecond products fit in an int.
        if (msgTime >= 0)
            return AppUtils.getString(R.string.baba_today);
        else if (msgTime + 24 * 60 * 60 * 1000 >= 0)
            return AppUtils.getString(com.norlanex.mdt.R.string.yesterday);
        else if (-msgTime < 6 * 24 * 60 * 60 * 1000)
            return LastSeenUtil.getDayOfWeek(msgDate);
        else
            return new SimpleDateFormat("MMMM d, yyyy", LanguageManager.getInstance().getLocale()).format(msgDate);
    }

    public static int[] getNetworkIconIds() {
        // Network type codes 2 and 3 select the mobile icon set; every other code gets the default
        // set.
        int netType = NetworkBroadcastReceiver.refreshNetworkTypeCode();
        if (2 == netType || 3 == netType) {
            return AppPaths.MOBILE_IDS;
        }
        return AppPaths.DEFAULT_IDS;
    }

    public static void refreshChatFragment() {
        // peekInstance can return null, so playback is stopped only when a controller is returned.
        ChatAudioController playMusic = ChatAudioManager.peekInstance();
        if (playMusic != null) {
            playMusic.stopPlayback();
        }
    }

    public static void reloadCurrentChat() {
        // Pauses whatever blob the music controller reports as current.
        MusicController.getInstance().pause(MusicController.getInstance().getCurrentBlob());
    }

    public static void refreshChatMessages() {
        MusicController.getInstance().reset(true, true);
    }

    public static void openPublicAccountMsg(Context context, long cocoId, ChatMessageModel msg) {
        Intent intent = new Intent();
        intent.setClass(context, MainTabActivity.class);
        // Public-account messages use fragment 14 and carry the message itself as an extra,
        // alongside the cocoIdIndex peer id.
        intent.putExtra("key_fragment", 14);
        intent.putExtra("cocoIdIndex", cocoId);
        intent.putExtra("INTENT_PUBLICACCOUNT_MSG", msg);
        intent.putExtra("KEY_REQUEST_INFO", false);
        intent.putExtra("intent_switchfragment_key", false);
        startChatIntent(context, intent);
    }

    public static void clearChatHistory(CocoBaseActivity activity, long targetId, int chatType, boolean showToast) {
        // Clears the session's notification, then the session and its messages; the toast is
        // optional here.
        NotificationHelper.getInstance().clearSessionNotification(targetId, chatType);
        SessionHelper.deleteSession("" + targetId, chatType);
        ChatMessageSender.deleteSessionMessages("" + targetId, chatType);
        if (showToast) {
            activity.showShortToast(R.string.baba_chats_chatcleared);
        }
    }

    /**
     * Differs from clearChatHistory by clearing through SessionMessageUtil.clearSession instead of
     * SessionHelper.deleteSession and by always showing the toast; context must be a
     * CocoBaseActivity or the final cast throws ClassCastException.
     */
    public static void clearChatHistoryForContext(Context context, long targetId, int chatType) {
        // 如果有未读消息的通知，则取消
        NotificationHelper.getInstance().clearSessionNotification(targetId, chatType);
        // 清空该会话
        SessionMessageUtil.clearSession("" + targetId, chatType);
        // 删除该会话所有Message
        ChatMessageSender.deleteSessionMessages("" + targetId, chatType);
        // 提示用户清除成功
        ((CocoBaseActivity) context).showShortToast(R.string.baba_chats_chatcleared);
    }

}
