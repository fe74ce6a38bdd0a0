/*
 * Static helpers that open chat, profile and public-account screens by launching MainTabActivity
 * with extras, and that gate calls and messages to a phone number. The chat starters put
 * CHAT_SESSIONID and CHAT_TYPE into an Intent, and getSessionId and getChatType read those keys
 * back. doDialAction chooses, in order, among a device-unsupported dialog, the block check, VoIP
 * or an in-call menu, a name prompt and a paid system dial. A paid dial stores the number in a
 * static field that checkSendSms4SystemCallRequest later uses once and clears. The other helpers
 * cover sounds, the clipboard, date labels, picture sizes, stopping audio and removing history.
 */
package com.braranor.cocovoice.activity.chat.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.braranor.baba.BabaAppRuntime;
import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.baba.activity.setting.EnterYourNameActivity;
import com.braranor.cocovoice.activity.base.CocoBaseActivity;
import com.braranor.cocovoice.activity.chat.audio.ChatAudioManager;
import com.braranor.cocovoice.activity.chat.audio.ChatAudioController;
import com.braranor.cocovoice.activity.chat.audio.MediaController;
import com.braranor.cocovoice.activity.helper.BlockHelper;
import com.braranor.cocovoice.activity.helper.ContactsHelper;
import com.braranor.cocovoice.activity.helper.SessionHelper;
import com.braranor.cocovoice.activity.helper.SettingHelper;
import com.braranor.cocovoice.activity.setting.LanguageSettingHelper;
import com.braranor.cocovoice.activity.tab.MainTabActivity;
import com.braranor.cocovoice.activity.tab.SomaFragmentPageUtil;
import com.braranor.cocovoice.bizlogicservice.BibiTalkManager;
import com.braranor.cocovoice.bizlogicservice.SomaVoipManager;
import com.braranor.cocovoice.bizlogicservice.impl.socket.SessionUtil;
import com.braranor.cocovoice.bizlogicservice.impl.socket.SocketP2PChatMessageService;
import com.braranor.cocovoice.consts.CocoConstants;
import com.braranor.cocovoice.dao.LoginedUserMgr;
import com.braranor.cocovoice.dao.SomaConfigMgr;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;
import com.braranor.cocovoice.dao.model.chatmessage.WrapTextChatMessage;
import com.braranor.cocovoice.notification.NotificationBuilder;
import com.braranor.cocovoice.uiwidget.dialog.CocoAlertDialog;
import com.braranor.cocovoice.uiwidget.dialog.CocoContextMenu;
import com.braranor.cocovoice.uiwidget.dialog.ICocoContextMenu;
import com.braranor.cocovoice.utils.CocoSoundPool;
import com.braranor.cocovoice.utils.HelperFunc;
import com.braranor.cocovoice.utils.LastSeenTimeManager;
import com.braranor.cocovoice.utils.NetworkBroadcastReceiver;
import com.braranor.cocovoice.utils.VoipManager;
import com.braranor.cocovoice.utils.emoji.EmojiFactory;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Every member is static, and the one mutable field, pendingSystemCallValue, is shared by the dial
 * dialogs in doDialAction and by checkSendSms4SystemCallRequest.
 */
public final class ChatUtil {

	// Number dialed through the system dialer; a free SMS request may follow for it
	private static long pendingSystemCallValue=-1;
	
	public ChatUtil() {

	}

	/**
	 * Returns null when the intent has no CHAT_SESSIONID extra, because getStringExtra has no
	 * default.
	 */
	public static String getSessionId(Intent i) {
		return i.getStringExtra("CHAT_SESSIONID");
	}

	public static long getSessionValue(Intent i) {
		// Gives -1 when CHAT_SESSIONVALUE is absent, and none of the intents built in this class
		// set that key.
		return i.getLongExtra("CHAT_SESSIONVALUE", -1);
	}

	/**
	 * Gives -1 when the intent has no CHAT_TYPE extra.
	 */
	public static int getChatType(Intent i) {
		return i.getIntExtra("CHAT_TYPE", -1);
	}

	public static void startP2pChatActivity(Context c, String sessionId) {
		startChatActivity(c, sessionId, ChatConstants.CHAT_TYPE_P2P);
	}

	public static void startGroupChatActivity(Context c, String groupSessionId) {
		startChatActivity(c, groupSessionId, ChatConstants.CHAT_TYPE_GROUP);
	}

	public static void startPublicAccountChatActivity(Context c,
			String publicAccountid) {
		startChatActivity(c, publicAccountid, ChatConstants.CHAT_TYPE_PUBLICACCOUNT);
	}

	/**
	 * A null or empty id returns without starting anything. The chat is shown by MainTabActivity
	 * with key_fragment 1, the same extras getChatIntent builds.
	 */
	public static void startChatActivity(final Context c, final String sessionId,
			final int type) {
		if(TextUtils.isEmpty(sessionId)) {
			return;
		}
		final Intent intent = new Intent();
		intent.setClass(c, MainTabActivity.class);
		intent.putExtra("key_fragment", 1);
		intent.putExtra("CHAT_SESSIONID", sessionId);
		intent.putExtra("CHAT_TYPE", type);
		startChatActivity(c, intent);
	}

	public static void startChatActivity(final Context c, final Intent intent) {
	    // When the caller already is a MainTabActivity, the intent goes to
	    // MainTabActivity.startMainTabActivity; any other context uses plain startActivity.
	    if (c instanceof MainTabActivity) {
	        MainTabActivity.startMainTabActivity(c, intent);
	    } else {
	        c.startActivity(intent);
	    }
	}
	
	public static void startSendMessage(final CocoBaseActivity activity, final String sessionId,
            final int type) {
		if(TextUtils.isEmpty(sessionId)) {
			return;
		}
        if (type == 0) {// 1对1聊天
            // For type 0 the id must be a decimal number, because Long.parseLong throws for
            // anything else.
            long sessionValue = Long.parseLong(sessionId);
            // A blocked peer gets an unblock prompt instead of the chat. Confirming shows a
            // loading indicator and calls BlockHelper.unBlockUser, but it does not open the chat.
            if (BlockHelper.isBlock(sessionValue)) {
                CocoAlertDialog.newBuilder(activity).setMessage(R.string.baba_unblock_msg)
                        .setPositiveButton(R.string.unblock_user, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                activity.showCancelableLoading();
                                BlockHelper.unBlockUser(Long.parseLong(sessionId));
                            }
                        }).setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
                return;
            }
        }
        startChatActivity(activity, sessionId, type);
    }

	/**
	 * Builds the same intent as startChatActivity but returns it without starting it and without
	 * the empty-id check, so the caller decides how to launch it.
	 */
	public static Intent getChatIntent(final Context c, final String sessionId,
			final int type) {
		final Intent intent = new Intent();
		intent.setClass(c, MainTabActivity.class);
		intent.putExtra("key_fragment", 1);
		intent.putExtra("CHAT_SESSIONID", sessionId);
		intent.putExtra("CHAT_TYPE", type);
		return intent;
	}

	public static void showUserInfo(final Context c, long uid) {
		showPage(c, uid, 17);
	}

	/**
	 * Puts the id under cocoIdIndex and the fragment index under key_fragment; showUserInfo passes
	 * index 17.
	 */
	public static void showPage(final Context c, long id, final int index) {
		final Intent intent = new Intent();
		intent.putExtra("cocoIdIndex", id);
		intent.setClass(c, MainTabActivity.class);
		intent.putExtra("key_fragment", index);
		startChatActivity(c, intent);
	}

	/**
	 * Null or empty text leaves the clipboard unchanged. It writes plain text through the
	 * application context and the android.text.ClipboardManager.
	 */
	public static void copyText(String content) {
		if (!TextUtils.isEmpty(content)) {
			ClipboardManager clipboard = (ClipboardManager) BabaApplication.getAppContext().getSystemService(
					Activity.CLIPBOARD_SERVICE);
			clipboard.setText(content);
		}
	}

	/**
	 * The sound plays only when ChatAudioManager is not recording and HelperFunc.isSlientMode is
	 * false; playSentSound applies the same gate to its own sound.
	 */
	public static void playSendSound() {
		if (!ChatAudioManager.getInstance().isRecording()
				&& !HelperFunc.isSlientMode()) {
			CocoSoundPool.getInstance().playSendSound();
		}
	}

	public static void playSentSound() {
		if (!ChatAudioManager.getInstance().isRecording()
                && !HelperFunc.isSlientMode()) {
            CocoSoundPool.getInstance().playSentSound();
        }
	}

	/**
	 * A message counts as received when its sender uid differs from the logged-in user's id. A
	 * null message, or no logged-in user, gives false.
	 */
	public static boolean isRecvMessage(ChatMessageModel msgInfo) {
		if (msgInfo != null) {
			CurrentUser user = LoginedUserMgr.getCurrentLoginedUser();
			if (user != null && msgInfo.getFromuid() != user.getUserId()) {
				return true;
			}
		}
		return false;
	}
	
	public static void goInviteSms(Context context, String mobile,
			int resid) {
		goInviteSms(context, mobile, context.getString(resid));
	}

	/**
	 * A null number becomes a bare "smsto:" URI; for example "+441234" becomes "smsto:+441234".
	 */
	public static void goInviteSms(Context context, String mobile, String intentString) {
	    mobile = "smsto:" + (mobile == null?"":mobile);
	    goInviteSms(context, Uri.parse(mobile), intentString);
	}
	
	/**
	 * Sets CocoBaseActivity.updateChecked before handing off, then routes the SENDTO intent
	 * through HelperFunc.createIntentWithoutSoma. Any exception, such as ActivityNotFoundException
	 * when nothing handles SENDTO, is printed and swallowed, so callers get no failure signal.
	 */
	public static void goInviteSms(Context context, Uri uri, String intentString){
		try {
			CocoBaseActivity.updateChecked.set(true);
			Intent intent = new Intent(android.content.Intent.ACTION_SENDTO, uri);
			intent.putExtra("sms_body", intentString);
			context.startActivity(HelperFunc.createIntentWithoutSoma(context, intent, null));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the package of the first IMAGE_CAPTURE handler, in PackageManager order, that is not
	 * this app. It returns null when there is no handler or when this app is the only one.
	 */
	public static String findCameraPackageName(Context context){
		String babaPkgName = context.getApplicationInfo().packageName;
		Intent intent=new Intent("android.media.action.IMAGE_CAPTURE");
		List<ResolveInfo> activities = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		if(activities.size()>0){
			for(ResolveInfo ri:activities){
				String  pkgName = ri.activityInfo.packageName;
				if(!babaPkgName.equals(pkgName)){
					return pkgName;
				}
			}
			return null;
		}else{
			return null;
		}
	}

	/**
	 * 判断某条消息是否 @ 到我
	 */
	public static boolean mentionMe(ChatMessageModel msgInfo) {
		// Only wrap-text messages from the group table with non-empty content qualify. Their
		// WrapTextChatMessage mention list is scanned for the current user's id, and a null or
		// empty list means the user is not mentioned.
		if (msgInfo.getMsgtype() == ChatMessageModel.kChatMsgType_WrapText
				&& msgInfo.isFromGroupTable()
				&& !TextUtils.isEmpty(msgInfo.getContent())) {
			CurrentUser currentUser = LoginedUserMgr.getCurrentLoginedUser();
			if (currentUser == null) {
				return false;
			}
			if (msgInfo instanceof WrapTextChatMessage) {
				List<Long> atIds = ((WrapTextChatMessage) msgInfo).getAtIds();
				if (atIds != null && atIds.size() != 0) {
					long userId = currentUser.getUserId();
					for (Long uid : atIds) {
						// uid is a Long, so equals boxes userId and compares by value, not by
						// reference.
						if (uid.equals(userId)) {
							return true;
						}
					}
				}
			}
		}

		return false;
	}

	/**
	 * Both toasts use the application context, so they need no activity. doDialAction also shows
	 * this one while a group call room is active.
	 */
	public static void toastInVoip() {
		HelperFunc.makeToast(BabaApplication.getAppContext(),
				R.string.voip_during_call, Toast.LENGTH_SHORT).show();
	}

	public static void toastInBibiCall() {
		HelperFunc.makeToast(BabaApplication.getAppContext(), R.string.sem_in_mode,
				Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Uses the number stored by the paid-call dialog. A positive value sends the SMS request only
	 * if SomaConfigMgr.supportFreeSms allows that number. The field is reset to -1 either way, so
	 * each stored dial gives at most one request.
	 */
	public static void checkSendSms4SystemCallRequest(){
		if(pendingSystemCallValue>0){
			if(SomaConfigMgr.getInstance().supportFreeSms(pendingSystemCallValue)){
				SocketP2PChatMessageService.sendSms4SystemCallRequest(pendingSystemCallValue);
			}
			pendingSystemCallValue = -1;
		}
	}
	
	public static void doDialAction(final CocoBaseActivity activity,
			final long SessionValue, final int type) {
		doDialAction(activity, SessionValue, type, null);
	}

	/**
	 * The checks run in a fixed order. No logged-in user returns silently, and an active group
	 * call room shows the in-call toast. Next come hardware support, then app-user status and
	 * blocking. Only non-app users reach the name check and the paid dial. flurryFrom is used only
	 * by the BibiTalkManager.startCall menu entry.
	 */
	public static void doDialAction(final CocoBaseActivity activity,
			final long sessionValue, final int type, final String flurryFrom) {
		CurrentUser currentUser = LoginedUserMgr.getCurrentLoginedUser();
		if (currentUser == null) {
			return;
		}

		if (SomaVoipManager.getInstance().isInGroupCallRoom()) {
			ChatUtil.toastInVoip();
			return;
		}
		// Read before the hardware check but used only in the type -1 branch.
		final int supportType = VoipUtil.getSupportType();
		if (!VoipUtil.isHardwareSupport(activity)) {
			CocoAlertDialog
					.newBuilder(activity)
					.setMessage(R.string.baba_freesms_devicenosup)
					.setPositiveButton(R.string.chats_call,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									CocoBaseActivity.updateChecked.set(true);
									// Clears any stored number, so this unsupported-device dial
									// never triggers the SMS request in
									// checkSendSms4SystemCallRequest.
									pendingSystemCallValue = -1;
									Intent intent = new Intent();
									intent.setAction(Intent.ACTION_DIAL);
									// ACTION_DIAL only opens the dialer with the number filled in;
									// for example, session value 441234567 becomes tel:+441234567,
									// and the user still has to press call.
									intent.setData(Uri.parse("tel:+"
											+ sessionValue));
									activity.startActivity(intent);
								}
							})
					.setNegativeButton(R.string.Cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).create().show();
		} else if (ContactsHelper.isBabaUser(sessionValue)) {// Baba-User
			// A blocked app user gets the unblock prompt. Confirming unblocks the user but places
			// no call.
			if (BlockHelper.isBlock(sessionValue)) {
				CocoAlertDialog
						.newBuilder(activity)
						.setMessage(R.string.baba_unblock_call)
						.setPositiveButton(R.string.unblock_user,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										activity.showCancelableLoading();
										BlockHelper.unBlockUser(sessionValue);
									}
								})
						.setNegativeButton(R.string.Cancel,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								}).create().show();
				return;
			}

			// When voice calls are enabled, and either the API level does not support video calls
			// or VoipManager has a pending call intent, a mode-0 call starts whatever the type.
			if (SettingHelper.getEnableVoiceCall()
					&& (!VoipUtil.isApiLevelSupportVideoCall() || VoipManager
							.getInstance().hasPendingCallIntent())) {// 开启免费电话
				VoipUtil.startVoip(activity, sessionValue, 0);
			} else if (type == -1) {
				switch (supportType) {
				case 0:// not support
					CocoAlertDialog
							.newBuilder(activity)
							.setTitle(R.string.NotificationAlert)
							.setMessage(R.string.baba_carrieroff_voice)
							.setPositiveButton(R.string.OK,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									}).create().show();
					break;
				case 1:
					final ICocoContextMenu icontext = CocoContextMenu
							.createContextMenu(activity);
					// Menu item ids are the string resource ids themselves, so this switch matches
					// the R.string values added below.
					icontext.setCocoMenuItemClickListener(new ICocoContextMenu.ICocoContextMenuItemClickListener() {
						@Override
						public void onCocoContextMenuItemClick(
								Context aContext, int itemId) {
							switch (itemId) {
							case R.string.send_voicecall_title:
								VoipUtil.startVoip(activity, sessionValue, 0);
								break;
							case R.string.send_videocall_title:
								VoipUtil.startVoip(activity, sessionValue, 1);
								break;
							case R.string.sem_name:
								BibiTalkManager.startCall(activity,
										sessionValue, flurryFrom);
								break;
							}
						}
					});
					icontext.addItem(R.string.send_voicecall_title,
							R.string.send_voicecall_title);
					icontext.addItem(R.string.send_videocall_title,
							R.string.send_videocall_title);
					icontext.addItem(R.string.sem_name, R.string.sem_name);
					icontext.show();
					break;
				case 2:// voice Only
					VoipUtil.startVoip(activity, sessionValue, 0);
					break;
				case 3:
					VoipUtil.startVoip(activity, sessionValue, 1);
					break;
				default:
					break;
				}
			} else if (type == 1 && !SettingHelper.getEnableVideoCall()) {
				showCarrierOffAlert(type, activity);
			} else if (type == 0 && !SettingHelper.getEnableVoiceCall()) {
				showCarrierOffAlert(type, activity);
			} else {
				VoipUtil.startVoip(activity, sessionValue, type);
			}
		} else if (TextUtils.isEmpty(currentUser.getName())) {
			Intent intent = new Intent(activity, EnterYourNameActivity.class);
			activity.startActivity(intent);
		} else {// System-User
			CocoAlertDialog
					.newBuilder(activity)
					.setMessage(R.string.baba_freesms_callcharge)
					.setPositiveButton(R.string.chats_call,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									// Stores the dialed number before leaving, so
									// checkSendSms4SystemCallRequest can send the SMS request
									// later; a later dial overwrites it.
									pendingSystemCallValue = sessionValue;
									Intent intent = new Intent();
									intent.setAction(Intent.ACTION_DIAL);
									intent.setData(Uri.parse("tel:+"
											+ sessionValue));
									activity.startActivity(intent);
								}
							})
					.setNegativeButton(R.string.Cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).create().show();
		}
	}
	
	/**
	 * Type 1 selects the video text and any other value the voice text. The message passes through
	 * EmojiFactory.getSpannable before it is shown.
	 */
	private static void showCarrierOffAlert(int type, Activity activity) {
		String msg = BabaApplication.getAppContext().getResources()
				.getString(type == 1 ? R.string.baba_carrieroff_video
						: R.string.baba_carrieroff_voice);
		String title = BabaApplication.getAppContext().getString(
				R.string.NotificationAlert);
		CocoAlertDialog.newBuilder(activity).setTitle(title)
				.setMessage(EmojiFactory.getSpannable(msg))
				.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

					}
				}).create().show();
	}

	/**
	 * A non-app user is stopped when SomaConfigMgr reports no service for the number, with an
	 * OK-only alert. The user is also stopped when free SMS is unsupported, and there OK opens an
	 * SMS invite to "+number". Every other case, including every app user, opens a P2P chat and
	 * finishes a calling activity that is not MainTabActivity.
	 */
	public static void doSendMessageAction(final CocoBaseActivity activity,
			final long sessionValue, final String name) {
		CurrentUser currentUser = LoginedUserMgr.getCurrentLoginedUser();
		if (currentUser == null) {
			return;
		}
		if (!ContactsHelper.isBabaUser(sessionValue)) {// system-user:1.alert "invite"
			if (!SomaConfigMgr.getInstance().supportSomaService(sessionValue)) {
                CocoAlertDialog
                    .newBuilder(activity)
                    .setMessage(R.string.baba_freesmsoff_countrynosup)
                    .setNeutralButton(R.string.OK,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create().show();
                return;
            }
		    if (!SomaConfigMgr.getInstance().supportFreeSms(sessionValue)) {
				// The name argument fills the format placeholder of baba_freesms_offpaynot through
				// String.format.
				CocoAlertDialog
						.newBuilder(activity)
						.setMessage(
								String.format(
										HelperFunc.getString(R.string.baba_freesms_offpaynot),
										name))
						.setPositiveButton(R.string.OK,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										goInviteSms(activity,
												"+" + sessionValue,
												R.string.baba_invite_sms);
									}
								})
						.setNegativeButton(R.string.Cancel,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								}).create().show();
				return;
			}
		}
		// send 1on1 message
		startChatActivity(activity, "" + sessionValue, ChatConstants.CHAT_TYPE_P2P);
		if (!(activity instanceof MainTabActivity)) {
			activity.finish();
		}
	}
	
	/**
	 * Labels a timestamp against the zero time HelperFunc.getZeroTime derives from the server
	 * clock. For example, 30 hours before that zero gives delta -108000000. That fails the
	 * yesterday test (-108000000 + 86400000 < 0), and since 108000000 is below 518400000 the
	 * result is the weekday name.
	 */
	public static String getChatDateString(long time){
		Date d = new Date(time);
		Date zero = HelperFunc
				.getZeroTime(new Date(BabaAppRuntime.getInstance()
						.getServerTimeMillisecond()));
		long delta = d.getTime() - zero.getTime();
		String result = "";
		if (delta >= 0) {
			result = HelperFunc.getString(R.string.baba_today);
		} else if (delta + 24 * 60 * 60 * 1000 >= 0) {
			result = HelperFunc.getString(R.string.yesterday);
		} else {
			if (-delta < 6 * 24 * 60 * 60 * 1000) {
				result = LastSeenTimeManager.getDayOfWeek(d);
			} else {
				// Older dates get the full month name, day and four-digit year, in the locale
				// LanguageSettingHelper gives for times.
				result = new SimpleDateFormat("MMMM d, yyyy",
						LanguageSettingHelper.getInstance().getTimeLocale()).format(d);
			}
		}
		return result;
	}
	
	/**
	 * Network type codes 2 and 3 select CHAT_PICTURE_SIZE_MOBILE and any other code the default.
	 * The array returned is the shared constant itself, so changing it changes the size for every
	 * caller.
	 */
	public static int[] getChatPictureSize(){
		int netType = NetworkBroadcastReceiver.refreshNetworkTypeCode();
		int size[] = CocoConstants.CHAT_PICTURE_SIZE;
		if(2 == netType||
				3 == netType){
			size = CocoConstants.CHAT_PICTURE_SIZE_MOBILE;
		}
		return size;
	}
	
	public static void stopChatPlayAndRefresh(){
		// Uses peekInstance and stops playback only when it returns a controller.
		ChatAudioController refer = ChatAudioManager.peekInstance();
		if(refer!=null){
			refer.stopPlayback();
		}
	}
	/**
	 * Pauses whichever message MediaController reports as playing; stopChatPlayMusic instead calls
	 * cleanupPlayer with both flags true.
	 */
	public static void pauseChatPlayMusic() {
    	MediaController.getInstance().pauseAudio(MediaController.getInstance().getPlayingMessageObject());
    }
	public static void stopChatPlayMusic() {
    	MediaController.getInstance().cleanupPlayer(true, true);
    }
	/**
	 * Opens the public-account info fragment with the account id under cocoIdIndex and the message
	 * under INTENT_PUBLICACCOUNT_MSG. Both KEY_REQUEST_INFO and intent_switchfragment_key are set
	 * to false.
	 */
	public static void startPublicAccountInfoActivity(final Context c, long oid, ChatMessageModel msg) {
		final Intent intent = new Intent();
		intent.setClass(c, MainTabActivity.class);
		intent.putExtra("key_fragment", SomaFragmentPageUtil.FRAGMENT_PUBLICACCOUNT_INFO);
		intent.putExtra("cocoIdIndex", oid);
		intent.putExtra("INTENT_PUBLICACCOUNT_MSG", msg);
		intent.putExtra("KEY_REQUEST_INFO", false);
		intent.putExtra("intent_switchfragment_key", false);
		startChatActivity(c, intent);
	}
	
	/**
	 * Clears the notification, deletes the session entry and then the messages for the id; the
	 * toast is shown only when toast is true.
	 */
	public static void deleteHistory(final CocoBaseActivity activity, long oid, int type, boolean toast) {
		NotificationBuilder.getInstance().clearNotification(oid, type);
		SessionHelper.deleteSession(oid + "", type);
		ChatMessageHelper.deleteMessages("" + oid, type);
		if (toast) {
			activity.showShortToast(R.string.baba_chats_chatcleared);
		}
	}
	
	/**
	 * Differs from deleteHistory by calling SessionUtil.cleanChatHistory instead of deleting the
	 * session, and by always toasting, which needs the context to be a CocoBaseActivity.
	 */
	public static void clearChatHistory(Context context, long sessionId,
			int sessionType) {
		NotificationBuilder.getInstance().clearNotification(sessionId, sessionType);
		SessionUtil.cleanChatHistory("" + sessionId, sessionType);
		ChatMessageHelper.deleteMessages("" + sessionId, sessionType);
		((CocoBaseActivity)context).showShortToast(R.string.baba_chats_chatcleared);
	}
}
