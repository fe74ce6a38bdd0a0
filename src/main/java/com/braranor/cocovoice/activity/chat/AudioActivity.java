/*
 * Drives the screen of a one-to-one voice or video call. It binds the layout's views, passes
 * button presses to the VoipManager singleton, and redraws the controls from that singleton's
 * state: callType, callEstablished, micOn and signalStrength. onCreate either reuses a running
 * session when the intent carries fromVideo, or starts one from the intent extras. It then creates
 * a proximity wake lock that onNearEar, onFarFromEar and onCleanup share. Base-class hooks such as
 * initCallUi, prepareCallUi, onRemoteAnswered and fallbackToAudio switch between the voice layout
 * (callType 0) and the two video frames (callType 1). An ad for the "ads.call.calling" slot is
 * shown in adContainer and refreshed when a local broadcast for that slot arrives.
 */
package com.braranor.cocovoice.activity.chat;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.ad.AdsManager;
import com.braranor.cocovoice.activity.ad.BaseAd;
import com.braranor.cocovoice.activity.ad.view.AdmobAdView;
import com.braranor.cocovoice.activity.ad.view.FacebookAdView;
import com.braranor.cocovoice.activity.ad.view.TimAdView;
import com.braranor.cocovoice.activity.analytics.AnalyticsTracker;
import com.braranor.cocovoice.activity.cache.UserDataManager;
import com.braranor.cocovoice.activity.chat.agora.AgoraManager;
import com.braranor.cocovoice.bizlogicservice.MiscRpcRequests;
import com.braranor.cocovoice.permission.PermissionUtils;
import com.braranor.cocovoice.rtc.AbsRTCManager;
import com.braranor.cocovoice.rtc.ConnectParams;
import com.braranor.cocovoice.uiwidget.image.ImageViewEx;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.VoipManager;
import com.braranor.cocovoice.utils.emoji.EmojiManager;

public class AudioActivity extends BaseCallActivity implements View.OnClickListener, ProximitySensorHelper.ProximityListener {

	private static final String TAG5 = "AudioActivity";

	// views
	private TextView nameText;
	private Button muteButton;
	private Button speakerButton;
	private TextView callStatusText;
	private ImageViewEx avatarView;
	private ImageView outcallHangupButton;
	private Button hideButton;
	private Button switchVoiceButton;
	private Button switchVoiceRightButton;
	private Button switchVoiceTopButton;
	private Button switchCameraButton;
	private Button incomeHangupButton;
	private Button acceptButton;
	private View incomeLayout;
	private View speakerLayout;
	private View voipTopLayout;
	private TextView audioCallTag;
	private View toastView;
	private TextView networkQualityText;
	private TextView networkQualityValue;
	private View voiceCallBg;
	private View outcallLayout;
	private ImageView backgroundView;
	private LinearLayout adContainer;
	/**
	 * Set true whenever refreshAd binds an ad view; while true, ad broadcasts are ignored, and
	 * scheduleAdRefresh clears it after the refresh interval.
	 */
	private boolean adShown;

	private ViewGroup localFrame;
	private ViewGroup remoteFrame;

	/**
	 * Proximity wake lock: null until onCreate creates it, and null again once onCleanup releases
	 * it.
	 */
	private PowerManager.WakeLock wakeLock2;
	private boolean firstCall = true;

	// dialogs
	DialogInterface.OnClickListener hangupDialogListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			// Only the negative button acts: it takes the same path as the incoming-call hang-up
			// button, rejecting the call and ending it; positive and any other value just close
			// the dialog.
			switch (which) {
				case DialogInterface.BUTTON_NEGATIVE: {
					AudioActivity.this.onClick(incomeHangupButton);
				}
				break;
				case DialogInterface.BUTTON_POSITIVE:
				default: {
					break;
				}
			}
		}
	};
	/**
	 * Ad for the "ads.call.calling" slot, fetched in onCreate; refreshAd treats null or
	 * not-yet-loaded as no ad.
	 */
	private BaseAd adData;


	@Override
	public void endCall(boolean hide, long millisecond) {
		super.endCall(hide, millisecond);
		outcallHangupButton.setEnabled(false);
		incomeHangupButton.setEnabled(false);
		acceptButton.setEnabled(false);
		muteButton.setEnabled(false);
		speakerButton.setEnabled(false);
		hideButton.setEnabled(false);
		callStatusText.setEnabled(false);
		nameText.setEnabled(false);
		audioCallTag.setEnabled(false);
		networkQualityText.setEnabled(false);
	}

	@Override
	protected boolean isLoginReady() {
		return false;
	}

	@Override
	protected void onCallEndedUi() {}

	@Override
	protected View getCallStatusView() {
		return toastView;
	}

	@Override
	protected void onTimeout() {
		// onCallReset reads voipTopLayout's visibility, so hiding it here makes the next tap on
		// localFrame show the controls again.
		voipTopLayout.setVisibility(View.INVISIBLE);
		outcallLayout.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void initViews() {

		nameText = (TextView) findViewById(R.id.name_text);
		callStatusText = (TextView) findViewById(R.id.call_status_text);
		avatarView = (ImageViewEx) findViewById(R.id.call_avar);
		muteButton = (Button) findViewById(R.id.btn_mute);
		speakerButton = (Button) findViewById(R.id.btn_speaker);
		outcallHangupButton = (ImageView) findViewById(R.id.btn_outcall_hangup);
		incomeHangupButton = (Button) findViewById(R.id.btn_incomecall_hangup);
		acceptButton = (Button) findViewById(R.id.btn_accept);
		incomeLayout = findViewById(R.id.income_layout);
		speakerLayout = findViewById(R.id.speaker_layout);
		voipTopLayout = findViewById(R.id.voip_top_layout);
		audioCallTag = (TextView) findViewById(R.id.audiocall_tag);
		toastView = findViewById(R.id.toast_view);
		voiceCallBg = findViewById(R.id.voice_call_bg);
		outcallLayout = findViewById(R.id.layout_outcall);
		networkQualityValue = (TextView) findViewById(R.id.network_quality_value);
		networkQualityText = (TextView) findViewById(R.id.network_quality);

		// Buttons missing from the layout are skipped, but localFrame, remoteFrame and
		// btn_switch_camera are used below without checks, so the layout must contain them.
		if (muteButton != null) this.muteButton.setOnClickListener(this);
		if (speakerButton != null) this.speakerButton.setOnClickListener(this);
		if (outcallHangupButton != null) this.outcallHangupButton.setOnClickListener(this);
		if (incomeHangupButton != null) this.incomeHangupButton.setOnClickListener(this);
		if (acceptButton != null) acceptButton.setOnClickListener(this);
		hideButton = (Button) findViewById(R.id.btn_hide);
		if (hideButton != null) hideButton.setOnClickListener(this);


		backgroundView = (ImageView) findViewById(R.id.voip_bg);
		localFrame = ((ViewGroup) findViewById(R.id.local_frame));
		remoteFrame = ((ViewGroup) findViewById(R.id.remote_frame));

		this.switchVoiceButton = (Button) findViewById(R.id.btn_switch_voice);
		this.switchVoiceRightButton = (Button) findViewById(R.id.btn_switch_voice_right);
		this.switchVoiceTopButton = (Button) findViewById(R.id.btn_switch_voice_top);
		this.switchCameraButton = (Button) findViewById(R.id.btn_switch_camera);
		if (switchVoiceButton != null) this.switchVoiceButton.setOnClickListener(this);
		if (switchVoiceRightButton != null) this.switchVoiceRightButton.setOnClickListener(this);
		if (switchVoiceTopButton != null) this.switchVoiceTopButton.setOnClickListener(this);
		findViewById(R.id.btn_switch_camera).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				VoipManager.getInstance().switchCamera();
			}
		});
		// A tap swaps the two GLSurfaceViews between the frames; if either frame is empty, as in a
		// voice call, the tap does nothing. Both frames are emptied before re-adding because a
		// view can only have one parent, and addView throws while it still has one.
		remoteFrame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GLSurfaceView remoteView = (GLSurfaceView) remoteFrame.getChildAt(0);
				GLSurfaceView localView = (GLSurfaceView) localFrame.getChildAt(0);
				if (remoteView == null || localView == null) {
					return;
				}
				remoteFrame.removeAllViews();
				localFrame.removeAllViews();
				localFrame.addView(remoteView);
				remoteFrame.addView(localView);
				// After the swap, the surface that came from localFrame is placed on top of the
				// window's other surfaces and the other is not.
				remoteView.setZOrderOnTop(false);
				localView.setZOrderOnTop(true);
			}
		});

		localFrame.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// For voice calls or before the call is established, the event is not consumed and
				// passes on. Otherwise each press toggles the controls through onCallReset and the
				// whole gesture is consumed.
				if (VoipManager.getInstance().callType == 0 ||
						!VoipManager.getInstance().isCallEstablished()) {
					return false;
				}
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					onCallReset();
				}
				return true;
			}
		});

		adContainer = (LinearLayout) findViewById(R.id.ad_container);
	}

	@Override
	protected void onFarFromEar() {
		// With reference counting turned off, one release frees the lock however many times it was
		// acquired.
		if (wakeLock2 != null && wakeLock2.isHeld()) {
			wakeLock2.setReferenceCounted(false);
			wakeLock2.release();
		}
	}

	@Override
	public void onHangUp() {
		// prepareCallUi calls this while the incoming panel is shown, so only accept and reject
		// remain visible.
		outcallHangupButton.setVisibility(View.INVISIBLE);
		switchVoiceButton.setVisibility(View.INVISIBLE);
		switchCameraButton.setVisibility(View.INVISIBLE);
	}

	@Override
	public void triggerPrimaryAction() {
		this.incomeLayout.setVisibility(View.GONE);
		super.triggerPrimaryAction();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btn_mute:
				// The flag is flipped before applyMicState pushes it to the audio path, and
				// updateMuteButton then reads the same flag to pick the icon.
				VoipManager.getInstance().micOn = !VoipManager.getInstance().micOn;
				VoipManager.getInstance().applyMicState();
				updateMuteButton();

				break;
			case R.id.btn_speaker:
				VoipManager.getInstance().toggleSpeakerphone();
				updateSpeakerButton();

				break;
			// The outgoing-call button hangs up, while the incoming-call button below rejects;
			// both then end the screen with a 2000 ms wait.
			case R.id.btn_outcall_hangup:
				VoipManager.getInstance().hangUp();
				endCall(true, 2000);

				break;
			case R.id.btn_incomecall_hangup:
				VoipManager.getInstance().rejectCall();
				endCall(true, 2000);
				break;
			case R.id.btn_accept:
				// The ringtone is stopped through the other VoipManager class in the voip package
				// before the call is accepted and the in-call controls are shown.
				com.braranor.cocovoice.activity.chat.voip.VoipManager.stopRingtone();
				VoipManager.getInstance().acceptCall();
				updateSpeakerButton();
				this.incomeLayout.setVisibility(View.GONE);
				onPrimaryAction();

				break;
			case R.id.btn_hide:
				// The call view is detached and a notification is built from this activity's
				// intent before the screen closes.
				VoipManager.getInstance().detachCallView(this);
				VoipManager.getInstance().showCallNotification(getIntent());
				// callClosed is set before finish() while the call continues behind a notification.
				callClosed = true;
				finish();
				break;
			case R.id.btn_switch_voice_top:
			case R.id.btn_switch_voice:
			case R.id.btn_switch_voice_right:
				switchToVoiceMode();
				break;
		}
	}

	@Override
	protected void onCleanup() {
		super.onCleanup();
		// The video surfaces are removed from both frames before the lock and ad are released.
		this.localFrame.removeAllViews();
		this.remoteFrame.removeAllViews();
		// Same single-release rule as onFarFromEar(); the field is then nulled so
		// onNearEar() cannot take it again.
		if (wakeLock2 != null && wakeLock2.isHeld()) {
			wakeLock2.setReferenceCounted(false);
			wakeLock2.release();
			wakeLock2 = null;
		}
		// The ad slot is removed only when the ad had loaded.
		if (adData != null && adData.isLoaded()) {
			AdsManager.getInstance().removeAd("ads.call.calling");
		}
	}

	@Override
	public void onCallEvent(String action,int times) {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Read before super.onCreate, so the value is the one the launching intent carried.
		boolean audioMode = getIntent().getBooleanExtra("fromVideo", false);
		try {
			super.onCreate(savedInstanceState);
			// Continues only on a fresh creation, with no saved state, while a call is in
			// progress; a restored activity finishes at once. Any exception during setup also
			// finishes the screen.
			if (!(savedInstanceState == null && com.braranor.cocovoice.activity.chat.voip.VoipManager.isInCall())) {
				finish();
				return;
			}
			if(audioMode) {
				// Clearing the flag means the same intent, later handed to showCallNotification by
				// the hide button, no longer carries fromVideo true.
				getIntent().putExtra("fromVideo", false);
				VoipManager.getInstance().setSpeakerphoneOn(false);
				updateSpeakerButton();
			} else {
				Bundle extras = getIntent().getExtras();
				// A missing extras bundle throws here, and the catch then finishes the activity.
				AbsRTCManager.VoipConfig voipConfig = (AbsRTCManager.VoipConfig) extras.get("key_voipconfig");
				int codecType = getIntent().getIntExtra("key_voicecodetype", 0);
				String rtcoffer = getIntent().getStringExtra("key_rtcoffer");
				long rtckey = getIntent().getLongExtra("key_relayrandkey", 0);
				String aesKey = getIntent().getStringExtra("key_aeskey");
				boolean disableP2p = getIntent().getBooleanExtra("key_disablep2p", false);
				boolean enablePcrypt = getIntent().getBooleanExtra("key_enableertpcrypt", false);
				int encrypttype = getIntent().getIntExtra("key_encrypttype", 0);
				String realm = getIntent().getStringExtra("realm");
				boolean generalVoipEncrypt = getIntent().getBooleanExtra("generalVoipEncrypt", false);
				boolean udpEncrypt2 = getIntent().getBooleanExtra("udpEncrypt2", false);
				int relayType = getIntent().getIntExtra("relaytype", 0);
				boolean onlyp2p = getIntent().getBooleanExtra("onlyp2p", false);
				boolean adjustpacket = getIntent().getBooleanExtra("adjustpacket", false);
				int packetSize = getIntent().getIntExtra("packetsize", 0);
				ConnectParams connectParams = new ConnectParams(getIntent());
				// The codec extra is an ordinal into RTCVoiceCodecType.values(); the default 0
				// picks the first constant, and a value past the end throws and finishes the
				// screen.
				VoipManager.getInstance().startCall(incoming, peerUser, localFrame, remoteFrame, voipConfig,
					AbsRTCManager.RTCVoiceCodecType.values()[codecType], rtcoffer,
					rtckey, aesKey, disableP2p, enablePcrypt, encrypttype,
					realm, generalVoipEncrypt, udpEncrypt2, relayType, onlyp2p, adjustpacket, packetSize, connectParams);

			}
			PowerManager pm = (PowerManager) BabaApplication.getAppContext().getSystemService(Context.POWER_SERVICE);
			// Proximity wake lock that turns the screen off near the ear. It is only created here;
			// onNearEar() decides when it is held.
			wakeLock2 = pm.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "cvplay");
			VoipManager.getInstance().sessionBlocked = true;
			PermissionUtils.requestMicrophonePermission(AudioActivity.this, false, null);
			// If the ad is not loaded yet, refreshAd hides the container; the "ads.call.calling"
			// broadcast registered in registerExtraActions triggers a later refresh.
			adData = AdsManager.getInstance().getOrLoadAd("ads.call.calling");
			refreshAd();
		} catch (Exception e) {
			finish();
			return;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		boolean started = VoipManager.getInstance().hasCallStarted();
		this.muteButton.setEnabled(started);
		this.hideButton.setEnabled(started);
		// Non-short-circuit | on booleans gives the same result as ||. For example, an outgoing
		// call not yet started gives false | true, so the speaker is enabled before the call
		// starts.
		this.speakerButton.setEnabled(started | incoming == false);
		if(VoipManager.getInstance().callEstablished) {
			if(networkQualityValue != null) {
				showNetworkQuality(VoipManager.getInstance().signalStrength);
			}
		}
	}

	@Override
	public void fallbackToAudio(boolean hasVideoView) {
		super.fallbackToAudio(hasVideoView);
		// Tears down both video frames and shows the voice layout, hiding every switch button.
		this.localFrame.removeAllViews();
		this.remoteFrame.removeAllViews();
		this.remoteFrame.setVisibility(View.GONE);
		this.localFrame.setVisibility(View.GONE);
		this.voiceCallBg.setVisibility(View.VISIBLE);
		outcallLayout.setBackgroundDrawable(null);
		// Speaker controls stay hidden for an incoming call that is not yet established.
		if (VoipManager.getInstance().callEstablished || !incoming)
			speakerLayout.setVisibility(View.VISIBLE);
		voipTopLayout.setVisibility(View.VISIBLE);
		if (avatarView != null) {
			this.avatarView.setVisibility(View.VISIBLE);
		}
		switchVoiceRightButton.setVisibility(View.GONE);
		switchVoiceTopButton.setVisibility(View.GONE);
		switchVoiceButton.setVisibility(View.GONE);
		switchCameraButton.setVisibility(View.GONE);
		// Cancels the pending message 1000 that onRemoteAnswered schedules for video calls.
		callHandler.removeMessages(1000);
		final String desc = getString(R.string.call_incoming_voice);
		if (callStatusText != null)
			EmojiManager.setEmojiText(callStatusText, desc);

	}

	@Override
	public void showNetworkQuality(final int quality) {
		// Returns early when the view is missing, the activity is destroyed or the voip package's
		// RTC flag is off.
		if (networkQualityValue == null || isDestroyedState())
			return;
		if (!com.braranor.cocovoice.activity.chat.voip.VoipManager.getRtcFlag())
			return;
		final int textId;
		final String color;
		// Quality 0 is excellent in green, 1 is average in white and 2 is poor in red. Any other
		// value sets textId to 0, and the runnable then leaves the current text untouched.
		switch(quality) {
	        case 2: {
	            textId = R.string.baba_call_poor;
				color = "#ff1846";
	        }
	        break;
			case 1: {
				textId = R.string.baba_call_average;
				color = "#ffffff";
			}
	        break;
			case 0: {
				textId = R.string.baba_call_excellent;
				color = "#00c853";
			}
	        break;
			default: {
				textId = 0;
				color = "#ffffff";
			}
			break;
	    }
		// Posting through runOnUiThread lets this be called from any thread; it runs at once when
		// already on the UI thread.
		runOnUiThread(new Runnable() {
			public void run() {
				if(textId != 0) {
					networkQualityValue.setText(getString(textId));
					networkQualityValue.setTextColor(Color.parseColor(color));
				}
			}
		});
	}

	@Override
	public void onRemoteAnswered() {
		if (VoipManager.getInstance().callType == 0) {
			// Voice call: only the speaker controls need to appear.
			speakerLayout.setVisibility(View.VISIBLE);
		} else {
			remoteFrame.setVisibility(View.VISIBLE);
			avatarView.setVisibility(View.GONE);
			// Removing first leaves at most one pending message 1000, due 5000 ms from now.
			// fallbackToAudio() cancels it.
			callHandler.removeMessages(1000);
			callHandler.sendEmptyMessageDelayed(1000, 5000);
			onPrimaryAction();
			hideSystemUI(getWindow().getDecorView());
			// For video, the speakerphone is switched on only when no wired headset is plugged in.
			if (audioManager.isWiredHeadsetOn() == false) {
				VoipManager.getInstance().enableSpeakerphone();
				updateSpeakerButton();
			}

			// A null tag means the automatic swap has not run yet; triggerRemoteSwap sets it.
			if (remoteFrame.getTag() == null) {
				triggerRemoteSwap();
			}

		}
		// The controls are enabled once the manager reports that the call has started.
		boolean started = VoipManager.getInstance().hasCallStarted();
		this.muteButton.setEnabled(started);
		this.hideButton.setEnabled(started);
		this.speakerButton.setEnabled(started);
	}

	@Override
	protected void onUserDataChanged() {
		if (avatarView == null) return;
		// The default avatar is set first, so it stays if the user lookup or image load has
		// nothing better.
		this.avatarView.setImageResource(R.drawable.default_avatar_big);
		// If the cache has no entry, the old peerUser is kept.
		if (UserDataManager.getUser(peerUser.getUserId()) == null) return;
		this.peerUser = UserDataManager.getUser(peerUser.getUserId());
		String url = peerUser.getAvatarPrevUrl();
		// The URL is trimmed before its length is checked: " a " trims to "a", length 1, so the
		// default avatar is used.
		if (url != null && url.trim().length() >= 2) {
			this.avatarView.loadImage(url, getResources().getDrawable(
					R.drawable.default_avatar_big));
		} else {
			this.avatarView.setImageResource(R.drawable.default_avatar_big);
		}
	}

	@Override
	protected void initCallUi() {
		// Uses peerUser before onUserDataChanged() reloads it from the cache.
		this.nameText.setText(peerUser.getDisplayName());
		onUserDataChanged();
		// Incoming calls show the voice or video text by callType; outgoing calls show the calling
		// text.
		if (incoming == true) {
			final String desc = ((VoipManager.getInstance().callType == 0) ?
					this.getString(R.string.call_incoming_voice) : this.getString(R.string.call_incoming_video));
			EmojiManager.setEmojiText(this.callStatusText, desc);
		} else {
			this.callStatusText.setText(R.string.phone_verification_call_calling);
		}
	}

	@Override
	protected void updateMuteButton() {
		if (VoipManager.getInstance().micOn) {
			Drawable drawableTop = getResources().getDrawable(R.drawable.selector_btn_audio_unmute);
			// setCompoundDrawables uses the drawable's current bounds, unlike the
			// WithIntrinsicBounds variant, so without setBounds the icon would draw at zero size.
			drawableTop.setBounds(0, 0, drawableTop.getMinimumWidth(), drawableTop.getMinimumHeight());
			this.muteButton.setCompoundDrawables(null, drawableTop, null, null);
		}else {
			Drawable drawableTop = getResources().getDrawable(R.drawable.selector_btn_audio_mute);
			drawableTop.setBounds(0, 0, drawableTop.getMinimumWidth(), drawableTop.getMinimumHeight());
			this.muteButton.setCompoundDrawables(null, drawableTop, null, null);
		}
	}

	@Override
	public void updateSpeakerButton() {
		if (isSpeakerOn()) {
			Drawable drawableTop = getResources().getDrawable(R.drawable.selector_btn_speaker);
			drawableTop.setBounds(0, 0, drawableTop.getMinimumWidth(), drawableTop.getMinimumHeight());
			this.speakerButton.setCompoundDrawables(null, drawableTop, null, null);
			// The Boolean tag records which icon the button is showing.
			this.speakerButton.setTag(true);
		}else {
			Drawable drawableTop = getResources().getDrawable(R.drawable.selector_btn_speakeroff);
			drawableTop.setBounds(0, 0, drawableTop.getMinimumWidth(), drawableTop.getMinimumHeight());
			this.speakerButton.setCompoundDrawables(null, drawableTop, null, null);
			this.speakerButton.setTag(false);
		}

	}

	@Override
	public void showStatus(String status) {
		if (callStatusText != null) callStatusText.setText(status);
	}

	@Override
	protected void prepareCallUi() {
		if(VoipManager.getInstance().callEstablished) {
			if(networkQualityValue != null) {
				showNetworkQuality(VoipManager.getInstance().signalStrength);
			}
		}
		// The first screen shows the accept panel for incoming calls and the speaker controls for
		// outgoing ones. From the notification, the in-call controls are restored first. For
		// example, an unaccepted incoming video call has its buttons shown by onPrimaryAction,
		// then hidden again by onHangUp under the incoming panel.
		if (!this.fromNotification) {
			if (incoming == true) {
				incomeLayout.setVisibility(View.VISIBLE);
				onHangUp();
			} else {
				speakerLayout.setVisibility(View.VISIBLE);
			}
		} else {
			incomeLayout.setVisibility(View.GONE);
			onPrimaryAction();
			if (VoipManager.getInstance().callEstablished || !incoming)
				speakerLayout.setVisibility(View.VISIBLE);
			if ((!(VoipManager.getInstance().isCallAccepted())) && incoming) {
				this.incomeLayout.setVisibility(View.VISIBLE);
				onHangUp();
			}

			// A video call re-attaches its surfaces and returns early, skipping the voice-or-video
			// block below.
			if (VoipManager.getInstance().callType == 1) {
				VoipManager.getInstance().swapLocalRemoteViews(this.localFrame, this.remoteFrame);
				voiceCallBg.setVisibility(View.GONE);
				this.localFrame.setVisibility(View.VISIBLE);
				if (avatarView != null) {
					this.avatarView.setVisibility(View.GONE);
				}
				if (VoipManager.getInstance().isCallEstablished()) {
					this.remoteFrame.setVisibility(View.VISIBLE);
					switchVoiceTopButton.setVisibility(View.GONE);
				}else {
					if (incoming) {
						this.incomeLayout.setVisibility(View.VISIBLE);
					}
				}
				return;
			}
		}
		// callType 0 is the voice layout, matching the voice text chosen in initCallUi().
		if (VoipManager.getInstance().callType == 0) {
			this.remoteFrame.setVisibility(View.GONE);
			this.localFrame.setVisibility(View.GONE);
			this.voiceCallBg.setVisibility(View.VISIBLE);
			outcallLayout.setBackgroundDrawable(null);
		} else {
			voiceCallBg.setVisibility(View.GONE);
			// Before answering, a video call shows the top switch-to-voice button for outgoing
			// calls and the right one for incoming calls.
			if (!incoming) {
				this.switchVoiceTopButton.setVisibility(View.VISIBLE);
			}else {
				this.switchVoiceRightButton.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected void scheduleTimeoutCheck() {
		voipTopLayout.setVisibility(View.VISIBLE);
		outcallLayout.setVisibility(View.VISIBLE);
		super.scheduleTimeoutCheck();
	}

	@Override
	protected void onPrimaryAction() {
		this.outcallHangupButton.setVisibility(View.VISIBLE);
		// For video, the bottom switch button replaces the top and right variants that
		// prepareCallUi shows, and the camera switch appears.
		if (VoipManager.getInstance().callType == 1) {
			this.switchVoiceButton.setVisibility(View.VISIBLE);
			switchVoiceTopButton.setVisibility(View.GONE);
			switchVoiceRightButton.setVisibility(View.GONE);
			this.switchCameraButton.setVisibility(View.VISIBLE);
		}

	}

	@Override
	protected void onNearEar() {
		// Video calls, and incoming calls not yet established, keep the screen on; for incoming
		// calls this leaves accept and reject usable.
		if (VoipManager.getInstance().callType == 1) {
			return;
		}
		if (!VoipManager.getInstance().callEstablished && incoming) {
			return;
		}

		if (wakeLock2 != null && !wakeLock2.isHeld()) {
			wakeLock2.acquire();
			// callClosed is set only when the lock is actually acquired here; onStop() clears it
			// again.
			callClosed = true;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		callClosed = false;
	}

	@Override
	public void refreshUi() {
		if (this.speakerLayout != null)
			this.speakerLayout.setVisibility(View.VISIBLE);
		// The call has started: mute, hide and speaker work from now on, as onResume sets them.
		boolean started = VoipManager.getInstance().hasCallStarted();
		this.muteButton.setEnabled(started);
		this.hideButton.setEnabled(started);
		this.speakerButton.setEnabled(started);
	}

	/**
	 * The tag marks that the automatic swap has run, so onRemoteAnswered() triggers it only once.
	 */
	public void triggerRemoteSwap() {
		remoteFrame.setTag(true);
		// performClick runs remoteFrame's click listener from initViews, which swaps the surfaces.
		remoteFrame.performClick();
	}

	@Override
	protected void onCallReset() {
		// The visibility of voipTopLayout is the only state for this toggle.
		// onTimeout() hides the controls and scheduleTimeoutCheck() shows them.
		if (voipTopLayout.getVisibility() == View.VISIBLE) {
			onTimeout();
		} else {
			scheduleTimeoutCheck();
		}
	}

	@Override
	public void setupVideo() {
		// Only the first call while uiVisible is false sets up local video; later calls do nothing
		// until uiVisible is reset.
		if (!uiVisible) {
			uiVisible = true;
			AgoraManager.getInstance().setupLocalVideoByConfig(VoipManager.getInstance().getAgoraToken(), null);
		}
	}

	private void refreshAd() {
		// Sources are tried in order: Facebook, then AdMob, then the timing ad. Each shown branch
		// empties the container before adding, so at most one ad view is present; only the timing
		// branch sends tracking and analytics events.
		if(adData != null && adData.isLoaded()) {
			if(adData.isFacebookAd() && adData.getFacebookNative() != null) {
				adShown = true;
				FacebookAdView view = new FacebookAdView(this);
				adContainer.removeAllViews();
				adContainer.addView(view);
				adContainer.setVisibility(View.VISIBLE);
				view.bindAd(adData.getFacebookNative());
				AppUtils.log("FACEBOOK AD");
			} else if(adData.isAdMobAd() && adData.getAdMobNative() != null) {
				adShown = true;
				AdmobAdView view = new AdmobAdView(this);
				adContainer.removeAllViews();
				adContainer.addView(view);
				adContainer.setVisibility(View.VISIBLE);
				view.bindAd(adData.getAdMobNative());
				AppUtils.log("GOOGLE AD");
			}else if(adData.isTimingAd() && adData.getTimingNative() != null){
				adShown = true;
				TimAdView view = new TimAdView(this);
				adContainer.removeAllViews();
				adContainer.addView(view);
				adContainer.setVisibility(View.VISIBLE);
				view.bindAd(adData.getTimingNative());
				AppUtils.log("TIM AD");
				MiscRpcRequests.trackAdThirdSourceClick("ads.call.calling");
				AnalyticsTracker.logEvent("show_ads.call.calling_3");
			}else {
				adContainer.removeAllViews();
				adContainer.setVisibility(View.GONE);
			}
		} else {
			adContainer.removeAllViews();
			adContainer.setVisibility(View.GONE);
		}
	}

	@Override
	protected void registerExtraActions(IntentFilter inFilter) {
		super.registerExtraActions(inFilter);
		// Adds the ad slot's action so onLocalBroadcast receives it.
		inFilter.addAction("ads.call.calling");
	}

	@Override
	protected void onLocalBroadcast(Context context, Intent intent) {
		super.onLocalBroadcast(context, intent);
		// scheduleAdRefresh runs even when refreshAd found nothing to show.
		if(!adShown && "ads.call.calling".equals(intent.getAction())) {
			refreshAd();
			scheduleAdRefresh();
		}
	}

	private void scheduleAdRefresh() {
		// The interval is in seconds and depends on whether the call has started; for example, 30
		// becomes a 30000 ms delay. Clearing adShown before the reload lets the next slot
		// broadcast refresh the view.
		postDelayedSafely(new Runnable() {
			@Override
			public void run() {
				adShown = false;
				adData.reload();
			}
		}, AdsManager.getCallSwitchInterval(VoipManager.getInstance().hasCallStarted()) * 1000);
	}
}
