/*
 * Drives the screen for one voice or video call. onCreate records this instance in a static field,
 * reads the call from the intent through initCallFromIntent, inflates the audio or video layout by
 * VoipManager's mVoipType, and finishes at once when the call cannot go on. onResume registers
 * this activity as VoipManager's callback and listens for local broadcasts; onStop removes the
 * callback and, unless maulHide is set, asks VoipManager to hide the call. endCall tears audio and
 * the manager down after a delay, while endWidthError shows a dialog and defers the teardown to
 * onStop or the dialog button. The flags isEnding, pendingCleanup and maulHide coordinate these
 * paths.
 */
package com.braranor.cocovoice.activity.chat;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.obrilia.android.util.AZusLog;
import com.obrilia.android.util.JSONUtils;
import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.CocoBaseActivity;
import com.braranor.cocovoice.activity.chat.audio.ChatAudioManager;
import com.braranor.cocovoice.activity.chat.util.ChatUtil;
import com.braranor.cocovoice.activity.chat.util.VoipUtil;
import com.braranor.cocovoice.activity.helper.UserHelper;
import com.braranor.cocovoice.bizlogicservice.SomaVoipManager;
import com.braranor.cocovoice.dao.LoginedUserMgr;
import com.braranor.cocovoice.dao.model.UserModel;
import com.braranor.cocovoice.dao.model.blobs.RtcBlob;
import com.braranor.cocovoice.notification.NotificationBuilder;
import com.braranor.cocovoice.rtc.RTCConfig;
import com.braranor.cocovoice.uiwidget.dialog.CocoAlertDialog;
import com.braranor.cocovoice.utils.CocoLocalBroadcastUtil;
import com.braranor.cocovoice.utils.FastBlur;
import com.braranor.cocovoice.utils.HelperFunc;
import com.braranor.cocovoice.utils.SoundPlayManager;
import com.braranor.cocovoice.utils.VoipManager;
import com.braranor.cocovoice.utils.emoji.EmojiFactory;

public abstract class VoipActivity extends CocoBaseActivity implements
		View.OnClickListener, ProximityMonitor.ProximityCallback {
	protected Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Hides the info only once at least DELAY_MSG_HIDDEN_INFO ms have passed since
			// voipSuccessTime. Otherwise it re-posts itself after the remaining time. Example: 2000
			// ms after success the message is queued again for 3000 ms later. A non-positive
			// elapsed time drops the message.
			switch (msg.what) {
			case MSG_HIDDEN_INFO:
				long time = System.currentTimeMillis() - voipSuccessTime;
				if (time > 0) {
					if (time >= DELAY_MSG_HIDDEN_INFO) {
						hiddenInfo();
					} else {
						// Clearing queued copies first keeps at most one pending hide message.
						mHandler.removeMessages(MSG_HIDDEN_INFO);
						mHandler.sendEmptyMessageDelayed(
								MSG_HIDDEN_INFO, DELAY_MSG_HIDDEN_INFO - time);
					}
				}
				break;
			default:
				break;
			}
		}
	};
	
	protected static final int MSG_HIDDEN_INFO = 1000;

	protected static final int DELAY_MSG_HIDDEN_INFO = 5000;

	private Dialog alertDialog;

	protected UserModel mUserModel;

	/**
	 * Holds the live instance; onCreate sets it and finish clears it.
	 */
	public static VoipActivity activity;

	private static final String logTag = VoipActivity.class.getSimpleName();

	/**
	 * Filled from System.nanoTime, so it is only comparable with other nanoTime values, not with
	 * wall-clock times.
	 */
	public static long voipCreateTime = 0;
	protected boolean isIncoming;

	/**
	 * Wall-clock milliseconds that the handler measures elapsed time against before hiding the
	 * info.
	 */
	protected long voipSuccessTime;

	long startTimeMillis;
	private String peerId;
	protected boolean fromNotification = false;

	/**
	 * When true, onStop skips VoipManager.hide; endCall and endWidthError set it.
	 */
	protected boolean maulHide = false;

	/**
	 * Created only in initWindow, so it stays null if onCreate finishes earlier; onResume and
	 * onStop check for that.
	 */
	private ProximityMonitor proximityMonitor;

	public static final String KEY_VOIPCONFIG = "key_voipconfig";
	public static final String KEY_RELAYTYPE = "relaytype";
	public static final String KEY_ADJUSTPACKET = "adjustpacket";
	public static final String KEY_ENCRYPTTYPE = "key_encrypttype";
	public static final String KEY_VOICECODETYPE = "key_voicecodetype";
	public static final String KEY_CLOSEVOIP = "key_closevoip";
	/**
	 * finish reads this extra and reopens the tab page when it is true.
	 */
	public static final String KEY_HIDETOMAINTAB = "key_hidetomaintab";
	public static final String KEY_RTCOFFER = "key_rtcoffer";
	public static final String KEY_AESKEY = "key_aeskey";
	public static final String KEY_ONLYP2P = "onlyp2p";
	public static final String KEY_PACKETSIZE = "packetsize";
	public static final String KEY_ENABLERTPCRYPT = "key_enableertpcrypt";
	public static final String KEY_UDPENCRYPT2 = "udpEncrypt2";
	public static final String KEY_DISABLEP2P = "key_disablep2p";
	public static final String KEY_RELAYRANDKEY = "key_relayrandkey";
	
	protected AudioManager audioManager;
	protected boolean isAgoraInited = false;
	/**
	 * Set while a hangup is in progress, so the hangup sound plays once and endCall schedules its
	 * teardown only once.
	 */
	private boolean isEnding = false;


	protected abstract void findView();

	protected abstract View getToastView();

	protected abstract void setBackground();

	protected abstract void hiddenInfo();

	protected abstract void hiddenOutCall();

	protected abstract void setAvar();

	protected abstract void setUI();

	protected abstract void showOutCall();

	protected abstract void setCallInfo();

	protected abstract void setMuteDrawable();

	protected abstract void showProximityMaskView();

	protected abstract void hideProximityMaskView();

	protected abstract void toggerView();

	public abstract void initAgora();

	
	public void onUserJoined(int uid, int elapsed) {}
	
	public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {}
	
	public void onError(int err) {}
	
	public abstract void onVoipSuccess();
	
	public void onUserOffline(int uid) {}
	
	
	public abstract void setStatus(final String statusString);
	
	
	public abstract void showSpeakLayout();
	
	public abstract void onSignalChanged(int signal);

	@Override
	public abstract void onClick(View v);

	@Override
	protected void onAppForeground() {

	}

	@Override
	protected boolean canShowFullScreenTip() {
		return false;
	}

	@Override
	protected boolean hasShowRateOrProfileAbility() {
		return false;
	}

	public ViewGroup getLocalView() {
		return null;
	}

	public ViewGroup getRemoteView() {
		return null;
	}

	@Override
	protected boolean isLoginReady() {
		return false;
	}

	/**
	 * Works on a half-size copy: a 720x1280 bitmap becomes 360x640 (odd sizes round down), drawn
	 * with bitmap filtering into an ARGB_8888 bitmap, then passed to FastBlur.doBlur with 7. The
	 * result is shown only when iv is non-null, and the elapsed milliseconds are logged.
	 */
	protected void blur(Bitmap bkg, ImageView iv) {
		long startMs = System.currentTimeMillis();
		Bitmap source = bkg.copy(bkg.getConfig(), true);
		int width = source.getWidth() / 2;
		int height = source.getHeight() / 2;
		// downscale to half size before blurring
		Bitmap scaled = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(scaled);
		Paint paint = new Paint();
		paint.setFlags(Paint.FILTER_BITMAP_FLAG);
		canvas.drawBitmap(source, null, new Rect(0, 0, width, height), paint);
		Bitmap blurred = FastBlur.doBlur(scaled, 7, true);
		if (iv != null) {
			iv.setImageDrawable(new BitmapDrawable(getResources(), blurred));
		}
		AZusLog.d(logTag, System.currentTimeMillis() - startMs + "ms");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Any exception during setup ends in finish(), so a broken intent never leaves a
		// half-built call screen.
		try {
			super.onCreate(savedInstanceState);
			
			activity = this;
			voipCreateTime = System.nanoTime();
			SomaVoipManager.broadcastVoipStart();
			// "fromVideo" marks a switch from the video screen; it skips the isActivityCreated
			// flag and the audio-model setup, and initCallFromIntent takes the peer and type from
			// VoipManager instead.
			boolean isSwitch = getIntent().getBooleanExtra("fromVideo", false);
			startTimeMillis = System.currentTimeMillis();
			// Setup runs only on a fresh creation with a logged-in user; a recreated activity
			// clears the call notification icon and finishes.
			if (savedInstanceState == null
					&& LoginedUserMgr.getCurrentLoginedUser() != null) {
				// The tab page is launched only when no call was active yet; the calling flag is
				// then set so a second entry skips it.
				if (!VoipUtil.isCalling()) {
					HelperFunc.startTabHostPage(this, 0, true, true);
				}
				VoipUtil.setCalling(true);
				if (!isSwitch) {
					VoipUtil.isActivityCreated = true;
				}
				initWindow();
				// initCallFromIntent returns false only when the intent has no extras.
				boolean canContiune = initCallFromIntent();
				if (!canContiune) {
					VoipUtil.resetParam();
					finish();
				} else {
					ChatUtil.stopChatPlayAndRefresh();
					ChatUtil.stopChatPlayMusic();
					// mVoipType 0 selects the audio layout; any other value selects the video
					// layout.
					setContentView(VoipManager.getInstance().mVoipType == 0 ? R.layout.activity_audio
							: R.layout.activity_video);
					overridePendingTransition(R.anim.push_up_in,
							R.anim.push_up_behind);
					findView();
					
					// Runs before audioManager is assigned below, so findView and initAgora in
					// subclasses must not rely on it.
					if(isIncoming && !VoipUtil.isRtc()){
						initAgora();
					}
					
					audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
					String roomId = getIntent().getStringExtra("chatRoomId");
					long sendTime = getIntent().getLongExtra("created", 0l);
					// An incoming call whose hangup already arrived for this room and send time is
					// reset and closed right after its UI is set.
					if (isIncoming && VoipUtil.hasHangupMessage(roomId, sendTime)) {
						VoipUtil.resetParam();
						setUI();
						finish();
					} else {
						setUI();
						SoundPlayManager.pauseSystemMedia();
						setCallInfo();
						// The mobile-network tip appears only while the call has not yet
						// succeeded.
						if (!VoipManager.getInstance().voipSuccess) {
							showMobileNetworkTip();
						}
						if (!isSwitch) {
							VoipManager.getInstance().initAudioModel(
									isIncoming,
									VoipManager.getInstance().mVoipType);
						}
					}
				}
			} else {
				NotificationBuilder.getInstance()
						.clearRunningVoipIconInner();
				finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}
	}

	@Override
	public void finish() {
		activity = null;
		CocoBaseActivity.needReloadChat = true;
		// the call was hidden to the main tab, bring the tab page back
		if (getIntent().getBooleanExtra(KEY_HIDETOMAINTAB, false)) {
			// Resetting the extra keeps a second finish call from launching the tab page again.
			getIntent().putExtra(KEY_HIDETOMAINTAB, false);
			HelperFunc.startTabHostPage(this, 0, true, true);
		}
		super.finish();
		overridePendingTransition(R.anim.push_down_behind, R.anim.push_down);
		// The receiver is unregistered here and in several ending paths, so finish works whichever
		// path ran first.
		CocoLocalBroadcastUtil.unregisterLocalBroadCast(voipReceiver);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// VoipManager gets the key first; the default handling runs only when it returns false.
		boolean r = VoipManager.getInstance().onKeyDown(keyCode, event);
		if (!r) {
			return super.onKeyDown(keyCode, event);
		}
		return r;
	}

	/**
	 * Maps the error code to a message, defaulting to the older-version text: 2 names the peer by
	 * display name, or by user id when no model is found; 3 is line busy; 11 and 12 share the
	 * carrier-off text; 13 and 14 share the other-carrier text. The video or voice variant follows
	 * mVoipType == 1. Tapping OK ends the call with a 2000 ms delay.
	 */
	public void onNotSupport(final int errorType, final long userId) {
		String content = BabaApplication.getAppContext().getString(
				R.string.voip_user_older_version);
		UserModel userModel = UserHelper.getUserModel(userId);
		if (errorType == 2) {
			if (userModel != null) {
				content = BabaApplication.getAppContext().getString(
						VoipManager.getInstance().mVoipType == 1 ? R.string.call_old_device_video
								: R.string.call_old_device_voice,
						userModel.getDisplayName());
			} else {
				content = BabaApplication.getAppContext().getString(
						VoipManager.getInstance().mVoipType == 1 ? R.string.call_old_device_video
								: R.string.call_old_device_voice,
						String.valueOf(userId));
			}
		} else if (errorType == 3) {
			content = BabaApplication.getAppContext().getResources()
					.getString(R.string.call_line_busy);
		} else if (errorType == 11) {
			content = BabaApplication
					.getAppContext()
					.getResources()
					.getString(
							VoipManager.getInstance().mVoipType == 1 ? R.string.baba_carrieroff_video
									: R.string.baba_carrieroff_voice);
		} else if (errorType == 12) {
			content = BabaApplication
					.getAppContext()
					.getResources()
					.getString(
							VoipManager.getInstance().mVoipType == 1 ? R.string.baba_carrieroff_video
									: R.string.baba_carrieroff_voice);

		} else if (errorType == 13) {
			content = BabaApplication
					.getAppContext()
					.getResources()
					.getString(
							VoipManager.getInstance().mVoipType == 1 ? R.string.baba_carrieroff_other_video
									: R.string.baba_carrieroff_other_voice);
		} else if (errorType == 14) {
			content = BabaApplication
					.getAppContext()
					.getResources()
					.getString(
							VoipManager.getInstance().mVoipType == 1 ? R.string.baba_carrieroff_other_video
									: R.string.baba_carrieroff_other_voice);
		}
		String title = BabaApplication.getAppContext().getString(
				R.string.NotificationAlert);
		alertDialog = CocoAlertDialog
				.newBuilder(this)
				.setTitle(title)
				.setMessage(EmojiFactory.getSpannable(content))
				.setPositiveButton(R.string.OK,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								endCall(true, 2000);
							}
						}).create();
		// Only the OK button closes the alert, so the call always ends through endCall.
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.show();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Removed here and re-added in onResume, so VoipManager never calls into a stopped screen.
		VoipManager.getInstance().removeVoipActivityCallback(this);
		if (!maulHide) {
			VoipManager.getInstance().hide(getIntent());
		}
		VoipManager.getInstance().onPause();
		if (proximityMonitor != null) {
			proximityMonitor.stop();
		}
		// Runs the teardown that endWidthError deferred when the user leaves before tapping OK.
		if (pendingCleanup) {
			enableHardwareAccelerated();
		}
	}

	@Override
	public void onProximityEvent(float distance, float max) {
		// Video calls ignore the sensor.
		if (VoipManager.getInstance().mVoipType == 1) {
			return;
		}

		// A reading in [0, max) counts as near: with max 5, a distance of 0 shows the mask and 5
		// hides it. Negative readings also hide it.
		if (distance < max && distance >= 0.0) {
			// With a wired or Bluetooth headset the ear is not at the screen, so no mask is shown.
			if (!audioManager.isWiredHeadsetOn()
					&& !HelperFunc.isBTHeadsetConnected()) {
				showProximityMaskView();
			}
		} else {
			hideProximityMaskView();
		}
	}

	public void hideSystemUI(View view) {

	}

	/**
	 * Subclasses pass their own filter through here so that these actions and the DAO row
	 * categories are always included.
	 */
	protected void wrapBroadcast(IntentFilter intentFilter) {
		intentFilter.addAction("ACTION_BACKGROUD_VOIP_END");
		intentFilter.addAction("kDAOAction_UserTable");
		intentFilter.addAction("kDAOAction_UserTableBatch");
		intentFilter.addCategory("kDAOCategory_RowReplace");
		intentFilter.addCategory("kDAOCategory_RowRemove");
		intentFilter.addAction(KEY_CLOSEVOIP);
	}

	@Override
	protected void onResume() {
		super.onResume();
		NotificationBuilder.getInstance()
				.clearRunningVoipIconInner();
		VoipManager.getInstance().onResume();
		setMuteDrawable();
		setSpeakerDrawable();
		VoipManager.getInstance().setVoipActivityCallback(this);
		VoipManager.getInstance().removeHideMessage();
		IntentFilter intentFilter = new IntentFilter();
		wrapBroadcast(intentFilter);
		// Re-registered on every resume; finish, endCall, endWidthError and onCleanup unregister
		// it.
		CocoLocalBroadcastUtil.registerLocalBroadCast(voipReceiver,
				intentFilter);
		// Cached hangup and switch messages are dropped once the screen is visible, after onCreate
		// has checked them.
		VoipUtil.clearCacheHangupMessage();
		VoipUtil.clearCacheSwitchMessage();
		if (proximityMonitor != null) {
			proximityMonitor.start(this);
		}

		// A video call that has already started hides its info 5000 ms after resuming.
		if (VoipManager.getInstance().mVoipType == 1
				&& VoipManager.getInstance().isVoipStarted()) {
			mHandler.removeMessages(MSG_HIDDEN_INFO);
			mHandler.sendEmptyMessageDelayed(MSG_HIDDEN_INFO,
					DELAY_MSG_HIDDEN_INFO);
		}
	}

	@SuppressLint("NewApi")
	public void showSystemUI(View view) {
		// The system UI visibility flags are applied only on API 11 or newer.
		if (android.os.Build.VERSION.SDK_INT >= 11) {
			view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		}
	}

	BroadcastReceiver voipReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			// A background end stops the ring tone, clears the notification icon and resets the
			// call before closing.
			if ("ACTION_BACKGROUD_VOIP_END".equals(intent.getAction())) {
				VoipUtil.stopRingTone();
				NotificationBuilder.getInstance()
						.clearRunningVoipIconInner();
				VoipUtil.resetParam();
				finish();
			} else if ("kDAOAction_UserTable".equals(intent.getAction())
					|| "kDAOAction_UserTableBatch".equals(intent.getAction())) {
				// Changes in the user table refresh the avatar.
				setAvar();
			} else if (KEY_CLOSEVOIP.equals(intent.getAction())) {
				// Closes this screen and passes the received intent to startActivity.
				finish();
				startActivity(intent);
			}
		}
	};

	/**
	 * Updates local state and the intent without a toast first, then tells VoipManager to switch.
	 */
	protected void switchVoice() {
		onSwitchVoice(false);
		VoipManager.getInstance().switchVoice();
	}

	public void onSwitchVoice(boolean toast) {
		VoipManager.getInstance().mVoipType = 0;
		// Keeps the stored intent in step with the new audio type.
		getIntent().putExtra("voipType",
				VoipManager.getInstance().mVoipType);
		VoipManager.getInstance().closeCamera();
		if (toast) {
			HelperFunc.makeToast(this, R.string.video_user_older_version,
					Toast.LENGTH_SHORT).show();
		}
	}

	public void onAudoAccept() {
		showOutCall();
	}

	/**
	 * Set by endWidthError and cleared by enableHardwareAccelerated, so the deferred teardown runs
	 * once, from onStop or the dialog, whichever comes first.
	 */
	private boolean pendingCleanup = false;

	/**
	 * Like endCall but deferred: the UI shows the call as ended immediately, while audio and
	 * manager teardown wait. With fromSelf the dialog shows the initialize-error text, otherwise
	 * the other text. OK waits 2000 ms, then tears down if not done yet, and finishes.
	 */
	public void endWidthError(boolean fromSelf) {
		pendingCleanup = true;
		VoipManager.getInstance().removeVoipActivityCallback(this);
		setStatus(getString(R.string.call_ended));
		dismissLoading();
		NotificationBuilder.getInstance()
				.clearRunningVoipIconInner();
		CocoLocalBroadcastUtil.unregisterLocalBroadCast(voipReceiver);
		maulHide = true;
		VoipUtil.stopRingTone();
		if (!isEnding) {
			VoipUtil.playHangup(this);
		}
		VoipManager.getInstance().hasEnded = true;
		isEnding = true;
		setBackground();
		
		int msg = R.string.baba_voip_initializerec;
		if (fromSelf) {
			msg = R.string.baba_voip_initializeerror;
		}
		
		Dialog dialog = CocoAlertDialog.newBuilder(this)
				.setMessage(getString(msg))
				.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								if (pendingCleanup) {
									enableHardwareAccelerated();
								}
								finish();
								AZusLog.i(logTag, "VoipActivity ...finish()");
							}
						}, 2000L);
					}
				}).create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * Clears pendingCleanup first so that a second caller skips the work. It then ends the call,
	 * restores normal audio mode, turns off Bluetooth SCO, resumes system media, destroys the
	 * manager and releases the chat recorder.
	 */
	private void enableHardwareAccelerated() {
		pendingCleanup = false;
		VoipManager.getInstance().endCall();
		VoipUtil.stopRingTone();
		VoipUtil.resetParam();
		isEnding = false;
		VoipManager.getInstance().closeSpeaker();
		audioManager.setMode(AudioManager.MODE_NORMAL);
		audioManager.stopBluetoothSco();
		audioManager.setBluetoothScoOn(false);
		SoundPlayManager.resumeSystemMedia();
		VoipManager.getInstance().destroy();
		ChatAudioManager.getInstance().stopPlayAndReleaseRecord();
	}

	/**
	 * The parts before the isEnding check run on every call. Only the first call while not ending
	 * plays the hangup, ends the call in VoipManager and schedules the teardown: endCall(true,
	 * 2000) from onNotSupport closes the screen 2000 ms later. withDialog is not read.
	 */
	public void endCall(boolean withDialog, long delay) {
		VoipManager.getInstance().removeVoipActivityCallback(this);
		setStatus(getString(R.string.call_ended));
		dismissLoading();
		NotificationBuilder.getInstance()
				.clearRunningVoipIconInner();
		CocoLocalBroadcastUtil.unregisterLocalBroadCast(voipReceiver);
		maulHide = true;
		if (!isEnding) {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					VoipUtil.stopRingTone();
					// Reset here because this runnable is the end of the hangup that set it.
					isEnding = false;
					VoipManager.getInstance().closeSpeaker();
					audioManager.setMode(AudioManager.MODE_NORMAL);
					audioManager.stopBluetoothSco();
					audioManager.setBluetoothScoOn(false);
					SoundPlayManager.resumeSystemMedia();
					VoipManager.getInstance().destroy();
					ChatAudioManager.getInstance().stopPlayAndReleaseRecord();
					VoipUtil.resetParam();
					finish();
					AZusLog.i(logTag, "VoipActivity ...finish()");
				}
			}, delay);
			VoipUtil.stopRingTone();
			if (!isEnding) {
				VoipUtil.playHangup(this);
			}
			VoipManager.getInstance().hasEnded = true;
			// Set before VoipManager.endCall so that callbacks arriving during the delay see the
			// call as ending.
			isEnding = true;
			VoipManager.getInstance().endCall();
			setBackground();
		}
	}

	@Override
	protected void onCleanup() {
		super.onCleanup();
		CocoLocalBroadcastUtil.unregisterLocalBroadCast(voipReceiver);
	}

	private void initWindow() {
		// The window appears over the lock screen, wakes the display and keeps it on, so an
		// incoming call is visible without unlocking.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ERROR);
		proximityMonitor = new ProximityMonitor(this);
		// proximityMonitor starts only in onResume.
		proximityMonitor.setAccuracy(0.9f);
	}

	/**
	 * Schedules a hide after 2500 ms, but the handler enforces 5000 ms since success: with success
	 * 1000 ms before this call, the message fires at 3500 ms elapsed and re-posts for 1500 ms
	 * more.
	 */
	protected void showInfo() {
		mHandler.removeMessages(MSG_HIDDEN_INFO);
		mHandler.sendEmptyMessageDelayed(MSG_HIDDEN_INFO, 2500);
	}

	// shows the toast view for a few seconds when not on wifi
	private void showMobileNetworkTip() {
		final String type = HelperFunc.getNetworkType(this);
		// Any known network type other than WIFI counts as mobile; after 3000 ms the view fades
		// out and is set GONE when the animation ends.
		if (!"UNKNOWN".equals(type) && !"WIFI".equals(type)) {
			getToastView().setVisibility(View.VISIBLE);
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					Animation animation = AnimationUtils.loadAnimation(
							VoipActivity.this, R.anim.fade_out);
					animation.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							getToastView().setVisibility(View.GONE);
						}
					});
					getToastView().startAnimation(animation);
				}
			}, 3000);
		}
	}
	
	/**
	 * Any call that is not RTC is treated as an Agora call.
	 */
	protected boolean isAgoraCall() {
		return !VoipUtil.isRtc();
	}

	public abstract void setLocalIP(String localIP, int sypotheticalIsp);
	
	public abstract void setReconnectTip();

	public void show(int errorType, String errorMessage) {}

	@Override
	public void handleBack() {
	}
	
	public abstract void setSpeakerDrawable();
	
	boolean isSpeakerOn() {
		if (VoipManager.getInstance().isSpeakerphoneOn()) {
			return true;
		}
		return false;
	}

	/**
	 * Returns false only when the intent has no extras; every other path leaves mUserModel
	 * non-null. A missing or non-numeric toCocoNumber makes parseLong throw, which onCreate turns
	 * into finish().
	 */
	private boolean initCallFromIntent() {
		boolean toCreate = false;
		boolean isSwitch = getIntent().getBooleanExtra("fromVideo", false);
		if (getIntent().getExtras() != null) {
			fromNotification = getIntent().getBooleanExtra("fromNotification",
					false);
			// By Java precedence this reads (!isSwitch && !fromNotification) || !isCalling: a
			// fresh call not opened from the notification, or any entry while no call is active,
			// resets VoipManager.
			if (!isSwitch && !fromNotification || !VoipUtil.isCalling()) {
				VoipManager.reset();
			}
			long uId = getIntent().getLongExtra("uId", -1);
			if (isSwitch) {
				// A switch keeps the current peer from VoipManager instead of the intent.
				uId = VoipManager.getInstance().mToUId;
			}
			if (uId == -1) {
				peerId = getIntent().getStringExtra("toCocoNumber");
				mUserModel = UserHelper.getUserModel(Long.parseLong(peerId));

			} else {
				VoipManager.getInstance().mToUId = uId;
				peerId = uId + "";
				mUserModel = UserHelper.getUserModel(uId);
				// An unknown uid still gets a model holding just the id, so the call can go on.
				if (mUserModel == null) {
					mUserModel = new UserModel();
					mUserModel.setUserId(uId);
				}
			}
			// Reached only from the toCocoNumber path when no stored user matches; the placeholder
			// is named "Coco".
			if (mUserModel == null) {
				mUserModel = new UserModel();
				try {
					long uId2 = Long.parseLong(peerId);
					mUserModel.setUserId(uId2);
				} catch (Exception e) {
				}
				mUserModel.setNickName("Coco");
			} else {
				VoipManager.getInstance().mToUId = mUserModel.getUserId();
			}
			if (!isSwitch) {
				// The type comes from the intent only on a fresh call; setOrgVoipType records it
				// as the original type.
				VoipManager.getInstance().mVoipType = getIntent().getIntExtra(
						"voipType", 0);
				VoipManager.getInstance().setOrgVoipType(
						VoipManager.getInstance().mVoipType);
			}
			isIncoming = getIntent().getBooleanExtra("income", false);
			if (isIncoming) {
				String jsonStr = getIntent().getStringExtra("serverBlobs");
				// The serverBlobs JSON becomes an RtcBlob, then an RTCConfig for initConnectInfo
				// along with the room, caller flag, creation time and keys.
				RtcBlob offer = JSONUtils.fromJson(jsonStr, RtcBlob.class);
				String chatRoomId = getIntent().getStringExtra("chatRoomId");
				boolean isCaller = getIntent().getBooleanExtra("caller", false);
				long created = getIntent().getLongExtra("created", 0l);
				VoipManager.getInstance().created = created;
				getIntent().getLongExtra("time", 0l);
				String venderKey = getIntent().getStringExtra("venderKey");
				String signKey = getIntent().getStringExtra("signKey");
				
				String aeskey = getIntent().getStringExtra(KEY_AESKEY);
				// A cached switch message for this room and creation time forces the incoming call
				// to audio before it connects.
				if (VoipUtil.hasSwitchMessage(chatRoomId,
						created))
					VoipManager.getInstance().mVoipType = 0;
				
				VoipManager.getInstance().initConnectInfo(
						RTCConfig.fromBlob(offer), chatRoomId, isCaller,
						created, venderKey, signKey, aeskey);
			}
			toCreate = mUserModel != null;
		}

		return toCreate;
	}
	
}
