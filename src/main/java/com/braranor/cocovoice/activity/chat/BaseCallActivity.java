/*
 * Runs the screen for one voice or video call and leaves the visible call UI to subclasses through
 * abstract hooks. onCreate reads the launching intent into the peer user and the call settings on
 * the shared VoipManager singleton, then picks the audio or video layout. onResume attaches the
 * screen to that manager, registers callReceiver and starts proximity listening, and onStop undoes
 * these and posts a call notification while the call is still open. Ending goes through endCall or
 * showInitFailure, which set callClosed and callEnded, play the hang-up tone once, and reset audio
 * routing before finishing on callHandler. Two different classes named VoipManager are used: the
 * imported utils one as a singleton, and the voip-package one through static calls.
 */
package com.braranor.cocovoice.activity.chat;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.obrilia.android.util.AZusLog;
import com.obrilia.android.util.JSONUtils;
import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.CocoBaseActivity;
import com.braranor.cocovoice.activity.cache.UserDataManager;
import com.braranor.cocovoice.activity.chat.audio.ChatAudioManager;
import com.braranor.cocovoice.activity.chat.voip.CallUtil;
import com.braranor.cocovoice.badge.NotificationHelper;
import com.braranor.cocovoice.bizlogicservice.CallStateManager;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.dao.model.UserModel;
import com.braranor.cocovoice.dao.model.blobs.RtcBlob;
import com.braranor.cocovoice.rtc.RTCConfig;
import com.braranor.cocovoice.uiwidget.dialog.AlertDialogBuilder;
import com.braranor.cocovoice.utils.ActivityStateTracker;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.LocalBroadcastHelper;
import com.braranor.cocovoice.utils.VoipManager;
import com.braranor.cocovoice.utils.emoji.EmojiManager;

/**
 * Subclasses supply onClick and the UI hooks; proximity callbacks arrive through
 * onProximityChanged.
 */
public abstract class BaseCallActivity extends CocoBaseActivity implements View.OnClickListener, ProximitySensorHelper.ProximityListener {


    private static final String TAG = "r";


    /**
     * Filled in by initCallFromIntent and not null once it returns; a placeholder UserModel stands
     * in when no stored user is found.
     */
    protected UserModel peerUser;

    protected AudioManager audioManager;
    long startMillis;
    /**
     * The peer id as text, taken from the uid digits or from the "toCocoNumber" extra.
     */
    private String peerIdText;

    /**
     * Read from the "income" extra; on an incoming call the server RTC config is applied, and
     * setupVideo may be called from onCreate.
     */
    protected boolean incoming;

    /**
     * Only showPeerError stores its dialog here; showInitFailure uses a local of the same name.
     */
    private Dialog alertDialog;
    /**
     * Guards endCall so the hang-up tone and the delayed teardown happen once; the delayed
     * runnable and resetCallState set it back to false.
     */
    private boolean callEnded = false;
    protected boolean fromNotification = false;
    /**
     * Once true, onStop no longer posts a call notification, and isClosing reports it.
     */
    protected boolean callClosed = false;
    /**
     * Set while the init-failure dialog is open, so that onStop runs resetCallState if the screen
     * is left before OK is tapped.
     */
    private boolean pendingEndCleanup = false;
    /**
     * Set by subclasses; message 1000 on callHandler measures elapsed time from it.
     */
    protected long timeoutStartMillis;
    protected boolean uiVisible = false;

    /**
     * Points at the current screen from onCreate until finish clears it.
     */
    public static BaseCallActivity activeCall;
    public static long startNanos;

    /**
     * Created in setupWindow, so it stays null when onCreate returns early; hence the null checks
     * in onResume and onStop.
     */
    private ProximitySensorHelper proximityHelper;


    /**
     * Bound to the main looper, so message 1000 and every posted runnable run on the UI thread.
     */
    protected Handler callHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1000) {

                // fires onTimeout once 5 seconds have passed since timeoutStartMillis
                long timeOutDuration = System.currentTimeMillis() - timeoutStartMillis;
                // A zero or negative elapsed time means the start lies in the future, and the
                // check then stops without rescheduling. Example: started 3200 ms ago, so the
                // message is resent after 1800 ms and the next run reaches 5000.
                if (timeOutDuration > 0) {
                    if (timeOutDuration >= 5000) {
                        onTimeout();
                    } else {
                        // Dropping any queued 1000 first keeps only one pending check.
                        callHandler.removeMessages(1000);
                        callHandler.sendEmptyMessageDelayed(1000, 5000 - timeOutDuration);


                    }

                }
            }
        }
    };

    /**
     * Registered in onResume with the filter from addCallActions, and unregistered in endCall,
     * showInitFailure, finish and onCleanup.
     */
    BroadcastReceiver callReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // A call ended in the background: ringtone, notification and in-call flag are cleared,
            // and the screen closes without the hang-up tone.
            if ("ACTION_BACKGROUD_VOIP_END".equals(intent.getAction())) {
                com.braranor.cocovoice.activity.chat.voip.VoipManager.stopRingtone();
                NotificationHelper.getInstance().cancelCallNotification();
                com.braranor.cocovoice.activity.chat.voip.VoipManager.resetInCall();
                BaseCallActivity.this.finish();

            } else if ("kDAOAction_UserTable".equals(intent.getAction())
                    || "kDAOAction_UserTableBatch".equals(intent.getAction())) {

                onUserDataChanged();

            } else if ("key_closevoip".equals(intent.getAction())) {
                // Closes this screen and then launches the very intent that was received, extras
                // included.
                BaseCallActivity.this.finish();
                BaseCallActivity.this.startActivity(intent);
            }

        }

    };

    /**
     * These three overrides return false for the base class's login-ready, data-sync and ad
     * checks.
     */
    @Override
    protected boolean isLoginReady() {
        return false;
    }

    @Override
    protected boolean shouldSyncData() {
        return false;
    }

    @Override
    protected boolean canShowAds() {
        return false;
    }

    @Override
    public void onDataRefresh() {
    }


    protected abstract void prepareCallUi();

    protected abstract void updateMuteButton();
    /**
     * True when the voip-package RTC flag is false; onCreate uses the same test before calling
     * setupVideo.
     */
    protected boolean isRtcFlagClear() {
        return com.braranor.cocovoice.activity.chat.voip.VoipManager.getRtcFlag() == false;
    }


    public abstract void setupVideo();

    protected abstract void initCallUi();


    protected abstract void initViews();

    public abstract void refreshUi();
    public abstract void updateSpeakerButton();
    public abstract void onCallEvent(String callState, int errorCode);

    public abstract void showNetworkQuality(int quality);

    protected abstract void onNearEar();


    public void onDurationUpdate(int duration) {

    }

    /**
     * On API 11 and up, lays content out full screen under the status and navigation bars; these
     * flags change layout only and do not hide the bars.
     */
    @SuppressLint("NewApi")
    public void showSystemUI(View mRootLayout) {

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

            mRootLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    public void hideSystemUI(View root) {

    }

    public abstract void onRemoteAnswered();

    public void onNetworkStats(int currentPackageLoss, int totalPackageLoss, int totalNetworkBytes, int totalCallTime) {

    }

    public void onNetworkChanged(int networkType, int networkState) {

    }

    /**
     * The signal strength is passed to showNetworkQuality unchanged.
     */
    public void onSignalChanged(int signalStrength) {
        showNetworkQuality(signalStrength);
    }

    // Engine events forwarded by AgoraEventHandler and VoipManager; a screen overrides those it
    // shows.

    public void onRemoteUserJoined(int uid, int elapsed) {
    }

    public void onRemoteUserOffline(int uid) {
    }

    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
    }

    public void showEngineError(int errorCode) {
    }

    /**
     * True once the call on this screen was closed (ended, or hidden behind its notification).
     */
    public boolean isClosing() {
        return callClosed;
    }

    public void showConnecting() {
        showStatus(getString(R.string.connecting));
    }

    /**
     * The peer hung up: the screen ends the call as on a local hang-up, at once while it is still
     * being created.
     */
    public void closeByPeer(boolean activityIsCreating) {
        // Delay 0 finishes right away; otherwise the call-ended status stays up for 2000 ms first.
        endCall(false, activityIsCreating ? 0L : 2000L);
    }


    /**
     * Does the same teardown as endCall but does not finish on its own: it waits for OK on the
     * dialog, then resets and finishes after 2000 ms. Unlike endCall, it does not return early
     * when the call has already ended.
     */
    public void showInitFailure(boolean hasNetwork) {
        // Set before anything else, so an onStop during the dialog still releases audio and RTC.
        pendingEndCleanup = true;
        VoipManager.getInstance().detachCallView(this);
        showStatus(getString(R.string.call_ended));//call end
        dismissLoading();
        NotificationHelper.getInstance().cancelCallNotification();
        LocalBroadcastHelper.unregisterReceiver(callReceiver);
        callClosed = true;
        com.braranor.cocovoice.activity.chat.voip.VoipManager.stopRingtone();

        // The tone plays only when endCall has not already run.
        if (!callEnded) {
            com.braranor.cocovoice.activity.chat.voip.VoipManager.playHangupTone(this);
        }
        // Marks the shared manager as ended, in step with the local flag.
        VoipManager.getInstance().callEnded = true;

        callEnded = true;

        onCallEndedUi();




        // The message depends on hasNetwork, and the dialog only offers OK.
        Dialog alertDialog = AlertDialogBuilder.newBuilder(this).setMessage(getString(hasNetwork ? R.string.baba_voip_initializeerror : R.string.baba_voip_initializerec))
                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {

                        dialog.dismiss();
                        callHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                resetCallState();
                                finish();
                                AZusLog.i(TAG, "VoipActivity ...finish()");
                            }
                        }, 2000);
                    }
                }).create();
        // A touch outside does not dismiss it, so tapping OK leads to the reset and finish.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    /**
     * Full teardown: RTC cleanup, ringtone, in-call flag, speakerphone, audio mode, Bluetooth SCO,
     * tracker, call fields, then ChatAudioManager. Clearing pendingEndCleanup first stops onStop
     * from repeating it after the OK path.
     */
    private void resetCallState() {
        pendingEndCleanup = false;
        VoipManager.getInstance().cleanupCall();
        com.braranor.cocovoice.activity.chat.voip.VoipManager.stopRingtone();
        com.braranor.cocovoice.activity.chat.voip.VoipManager.resetInCall();

        callEnded = false;
        VoipManager.getInstance().disableSpeakerphone();
        audioManager.setMode(AudioManager.MODE_NORMAL);
        audioManager.stopBluetoothSco();
        audioManager.setBluetoothScoOn(false);
        ActivityStateTracker.onCallStopped();
        VoipManager.getInstance().resetCallFields();
        ChatAudioManager.getInstance().release();
    }

    protected abstract void onCallReset();

    /**
     * The detach, status, notification and receiver steps run on every call; the tone and the
     * scheduled teardown run once, guarded by callEnded.
     */
    public void endCall(boolean fromError, long time) {
        VoipManager.getInstance().detachCallView(this);
        showStatus(getString(R.string.call_ended));//call end
        dismissLoading();
        NotificationHelper.getInstance().cancelCallNotification();
        LocalBroadcastHelper.unregisterReceiver(callReceiver);
        callClosed = true;

        // A second end, for example the peer hanging up after a local hang-up, stops here with the
        // UI already updated.
        if (callEnded) {
            return;
        }
        // Audio routing is restored and the screen finished after `time` ms. Even with 0 this runs
        // on a later main-loop pass, after the rest of this method.
        callHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                com.braranor.cocovoice.activity.chat.voip.VoipManager.stopRingtone();
                callEnded = false;
                VoipManager.getInstance().disableSpeakerphone();
                audioManager.setMode(AudioManager.MODE_NORMAL);
                audioManager.stopBluetoothSco();
                audioManager.setBluetoothScoOn(false);
                ActivityStateTracker.onCallStopped();
                VoipManager.getInstance().resetCallFields();
                ChatAudioManager.getInstance().release();

                com.braranor.cocovoice.activity.chat.voip.VoipManager.resetInCall();

                finish();
                AZusLog.i(TAG, "VoipActivity ...finish()");
            }
        }, time);
        // Also stopped here so the ringtone ends at once, even when the runnable waits 2000 ms.
        com.braranor.cocovoice.activity.chat.voip.VoipManager.stopRingtone();

        if (!callEnded) {
            com.braranor.cocovoice.activity.chat.voip.VoipManager.playHangupTone(this);
        }
        VoipManager.getInstance().callEnded = true;

        callEnded = true;
        // RTC cleanup happens now, while the audio mode reset waits for the runnable.
        VoipManager.getInstance().cleanupCall();

        onCallEndedUi();

    }


    protected abstract void onCallEndedUi();

    @Override
    public abstract void onClick(View view);

    public abstract void onHangUp();

    /**
     * Clears activeCall and asks the chat to reload. The extra is set back to false, so a repeated
     * finish does not open the main tab again.
     */
    @Override
    public void finish() {
        activeCall = null;
        CocoBaseActivity.needReloadChat = true;
        if (getIntent().getBooleanExtra("key_hidetomaintab", false)) {
            getIntent().putExtra("key_hidetomaintab", false);
            AppUtils.startMainTab(this, 4, true, true);
        }
        super.finish();
        // Set after super.finish so the exit animation applies to this close.
        overridePendingTransition(R.anim.push_down_behind, R.anim.push_down);
        LocalBroadcastHelper.unregisterReceiver(callReceiver);
    }

    boolean isSpeakerOn() {
        return VoipManager.getInstance().isSpeakerphoneOn();
    }

    /**
     * Public entry that forwards to the subclass's protected onPrimaryAction.
     */
    public void triggerPrimaryAction() {
        onPrimaryAction();
    }

    protected abstract void onPrimaryAction();

    /**
     * Falls back to audio without the toast, then tells the manager to switch to voice.
     */
    protected void switchToVoiceMode() {
        fallbackToAudio(false);
        VoipManager.getInstance().switchToVoice();
    }

    @Override
    protected void onCleanup() {
        super.onCleanup();
        LocalBroadcastHelper.unregisterReceiver(callReceiver);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Any exception during setup just finishes the screen.
        try {
            super.onCreate(savedInstanceState);
            activeCall = this;
            startNanos = System.nanoTime();
            CallStateManager.startVoipAction();
            boolean fromVideo = getIntent().getBooleanExtra("fromVideo", false);
            startMillis = System.currentTimeMillis();
            // A restored instance or a missing logged-in user closes at once; finish also clears
            // the activeCall that was just set.
            if (savedInstanceState != null || LoginedUserManager.getCurrentUser() == null) {
                NotificationHelper.getInstance().cancelCallNotification();

                finish();

                return;
            }
            // Checked before setInCall(true), so the main tab is started only on first entry into
            // a call.
            if (!com.braranor.cocovoice.activity.chat.voip.VoipManager.isInCall()) {
                AppUtils.startMainTab(this, 4, true, true);
            }
            com.braranor.cocovoice.activity.chat.voip.VoipManager.setInCall(true);
            if (!fromVideo) {
                com.braranor.cocovoice.activity.chat.voip.VoipManager.isVoipActive = true;
            }
            // Window flags and proximityHelper are set up before the content view.
            setupWindow();
            // Fails only when the intent has no extras; the in-call flag set above is then reset.
            if (!initCallFromIntent()) {
                com.braranor.cocovoice.activity.chat.voip.VoipManager.resetInCall();
                finish();
                return;
            }

            CallUtil.refreshChatFragment();
            CallUtil.refreshChatMessages();
            // callType 0 selects the audio layout and any other value the video layout;
            // initCallFromIntent set it from "voipType" unless coming from video.
            setContentView(VoipManager.getInstance().callType == 0 ? R.layout.activity_audio : R.layout.activity_video);
            overridePendingTransition(R.anim.push_up_in, R.anim.push_up_behind);
            initViews();
            if (incoming) {

                if (!com.braranor.cocovoice.activity.chat.voip.VoipManager.getRtcFlag()) {

                    setupVideo();

                }
            }

            // audioManager stays null until here, so initViews() and setupVideo() must not use
            // it.
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            // An incoming call whose room id and created time match the stored room record is not
            // shown: the flag is reset and the screen prepared and finished. onResume clears that
            // record.
            if (incoming && com.braranor.cocovoice.activity.chat.voip.VoipManager.isRoomCreatedMatch(getIntent().getStringExtra("chatRoomId"), getIntent().getLongExtra("created", 0))) {
                com.braranor.cocovoice.activity.chat.voip.VoipManager.resetInCall();
                prepareCallUi();
                finish();
                return;
            }
            prepareCallUi();

            ActivityStateTracker.onCallStarted();

            initCallUi();

            // The cellular-network hint is shown only while the call is not yet established.
            if (VoipManager.getInstance().callEstablished == false) {
                showNetworkHint();
            }
            // Audio mode is initialised only on direct entry; entry from video keeps the current
            // mode.
            if (!fromVideo) {
                VoipManager.getInstance().initAudioMode(incoming, VoipManager.getInstance().callType);
            }
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The manager gets volume keys first; other keys go to the default handling.
        boolean handled = VoipManager.getInstance().handleVolumeKey(keyCode, event);
        if (handled)
            return handled;

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Maps errCode to a message, and unlisted codes keep the older-version text. 2 names the peer
     * or its uid, 11 and 12 share one text, and 13 and 14 share another; callType 1 picks the
     * video wording. Example: code 13 in an audio call shows baba_carrieroff_other_voice.
     */
    public void showPeerError(int errCode, long uid) {
        String message = BabaApplication.getAppContext().getString(R.string.voip_user_older_version);
        UserModel user = UserDataManager.getUser(uid);

        if (errCode == 2) {
            if (user != null) {
                message = BabaApplication.getAppContext().getString(VoipManager.getInstance().callType == 1 ? R.string.call_old_device_video : R.string.call_old_device_voice,
                        user.getDisplayName());
            } else {
                message = BabaApplication.getAppContext().getString(VoipManager.getInstance().callType == 1 ? R.string.call_old_device_video : R.string.call_old_device_voice,
                        String.valueOf(uid));
            }
        } else if (errCode == 3) {
            message = BabaApplication.getAppContext().getResources().getString(R.string.call_line_busy);
        } else if (errCode == 11) {
            message = BabaApplication.getAppContext().getResources().getString(VoipManager.getInstance().callType == 1 ? R.string.baba_carrieroff_video : R.string.baba_carrieroff_voice);
        } else if (errCode == 12) {
            message = BabaApplication.getAppContext().getResources().getString(VoipManager.getInstance().callType == 1 ? R.string.baba_carrieroff_video : R.string.baba_carrieroff_voice);
        } else if (errCode == 13) {
            message = BabaApplication.getAppContext().getResources().getString(VoipManager.getInstance().callType == 1 ? R.string.baba_carrieroff_other_video : R.string.baba_carrieroff_other_voice);
        } else if (errCode == 14) {
            message = BabaApplication.getAppContext().getResources().getString(VoipManager.getInstance().callType == 1 ? R.string.baba_carrieroff_other_video : R.string.baba_carrieroff_other_voice);
        }

        String title = BabaApplication.getAppContext().getString(R.string.NotificationAlert);
        // The text goes through EmojiManager, so a display name with emoji renders; OK then ends
        // the call with a 2000 ms delay.
        alertDialog = AlertDialogBuilder.newBuilder(this).setTitle(title).setMessage(EmojiManager.toEmojiSpannable(message))
                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        endCall(true, 2000);
                    }
                }).create();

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
        // Detached first, so no engine callbacks reach a hidden screen.
        VoipManager.getInstance().detachCallView(BaseCallActivity.this);
        // While the call is open, a notification built from this intent lets the user come back.
        if (!callClosed) {
            VoipManager.getInstance().showCallNotification(getIntent());
        }
        VoipManager.getInstance().pauseRtc();
        if (proximityHelper != null) {
            proximityHelper.stopListening();
        }
        // The init-failure dialog was still open, so the reset runs here.
        if (pendingEndCleanup) {
            resetCallState();
        }

    }

    @Override
    public void onProximityChanged(float distance, float maxRange) {
        // Video calls ignore the sensor.
        if (VoipManager.getInstance().callType == 1) {
            return;
        }

        // A reading in [0, maxRange) counts as near; for example, with maxRange 5, distance 0 is
        // near and 5 is far. A wired or Bluetooth headset suppresses onNearEar but not
        // onFarFromEar.
        if (distance < maxRange && distance >= 0) {
            if (audioManager.isWiredHeadsetOn() || AppUtils.isBluetoothHeadsetOn())
                return;

            onNearEar();
        } else {
            onFarFromEar();
        }
    }

    protected abstract void onFarFromEar();

    /**
     * Subclasses may extend this filter. Under IntentFilter matching, every category on a
     * broadcast must appear here, while these categories are not required on it.
     */
    protected void addCallActions(IntentFilter filter) {
        filter.addAction("ACTION_BACKGROUD_VOIP_END");
        filter.addAction("kDAOAction_UserTable");
        filter.addAction("kDAOAction_UserTableBatch");
        filter.addCategory("kDAOCategory_RowReplace");
        filter.addCategory("kDAOCategory_RowRemove");
        filter.addAction("key_closevoip");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning to the screen removes the notification posted in onStop and resumes RTC.
        NotificationHelper.getInstance().cancelCallNotification();
        VoipManager.getInstance().resumeRtc();
        updateMuteButton();
        updateSpeakerButton();
        // Buttons are refreshed from the manager before the screen is attached to it again.
        VoipManager.getInstance().attachCallView(this);
        VoipManager.getInstance().cancelPendingLaunch();
        IntentFilter intentFilter = new IntentFilter();
        addCallActions(intentFilter);
        LocalBroadcastHelper.registerReceiver(callReceiver, intentFilter);
        // Clears the room and peer created records that onCreate and initCallFromIntent compare
        // against.
        com.braranor.cocovoice.activity.chat.voip.VoipManager.clearRoomCreated();
        com.braranor.cocovoice.activity.chat.voip.VoipManager.clearPeerCreated();
        if (proximityHelper != null) {
            proximityHelper.startListening(this);
        }
        // A video call already started gets a timeout check 5000 ms after each resume.
        if (VoipManager.getInstance().callType == 1 && VoipManager.getInstance().hasCallStarted()) {
            callHandler.removeMessages(1000);
            callHandler.sendEmptyMessageDelayed(1000, 5000);
        }

    }

    protected abstract void onUserDataChanged();

    /**
     * Writing callType 0 back into "voipType" makes a later launch from this intent, such as the
     * onStop notification, open as audio.
     */
    public void fallbackToAudio(boolean shouldPrompt) {
        VoipManager.getInstance().callType = 0;
        getIntent().putExtra("voipType", VoipManager.getInstance().callType);
        VoipManager.getInstance().disableCamera();
        if (shouldPrompt) {
            AppUtils.makeToast(this, R.string.video_user_older_version, 0).show();
        }
    }

    /**
     * Returns false only when the intent has no extras; each later branch leaves peerUser
     * non-null, so the final check then holds.
     */
    private boolean initCallFromIntent() {
        Intent intent = getIntent();
        boolean fromVideo = intent.getBooleanExtra("fromVideo", false);
        if (getIntent().getExtras() == null) {
            return false;
        }
        fromNotification = getIntent().getBooleanExtra("fromNotification", false);
        // Read as (!fromVideo && !fromNotification) || !isInCall(): the singleton is rebuilt
        // unless an ongoing call continues from video or from a notification.
        if (!fromVideo && !fromNotification || !com.braranor.cocovoice.activity.chat.voip.VoipManager.isInCall()) {
            VoipManager.destroyInstance();
        }
        long uid = getIntent().getLongExtra("uId", -1);
        if (fromVideo) {
            uid = VoipManager.getInstance().peerId;//video call
        }
        // With no "uId", the "toCocoNumber" text is parsed. A missing or non-numeric value throws,
        // and onCreate's catch finishes the screen.
        if (uid == -1) {
            peerIdText = getIntent().getStringExtra("toCocoNumber");
            peerUser = UserDataManager.getUser(Long.parseLong(peerIdText));
        } else {
            VoipManager.getInstance().peerId = uid;
            peerIdText = uid + "";
            peerUser = UserDataManager.getUser(uid);
            if (peerUser == null) {
                peerUser = new UserModel();
                peerUser.setUserId(uid);
            }
        }

        // Reached only on the "toCocoNumber" path; the placeholder keeps the parsed id when
        // parsing succeeds and is named "Coco".
        if (peerUser == null) {
            peerUser = new UserModel();
            try {
                long userId = Long.parseLong(peerIdText);
                peerUser.setUserId(userId);
            } catch (Exception e) {
            }

            peerUser.setNickName("Coco");
        } else {
            VoipManager.getInstance().peerId = (peerUser.getUserId());
        }

        // Entry from video keeps the callType and report type already on the manager.
        if (!fromVideo) {
            VoipManager.getInstance().callType = getIntent().getIntExtra("voipType", 0);
            VoipManager.getInstance().setReportType(VoipManager.getInstance().callType);
        }

        incoming = getIntent().getBooleanExtra("income", false);

        if ((incoming)) {
            // The serialized "serverBlobs" text is read as an RtcBlob and passed, with the room
            // and key extras, to applyRtcConfig.
            RtcBlob serverBlob = JSONUtils.fromJson(getIntent().getStringExtra("serverBlobs"), RtcBlob.class);
            String chatRoomId = getIntent().getStringExtra("chatRoomId");
            boolean defaultCaller = getIntent().getBooleanExtra("caller", false);
            long created = getIntent().getLongExtra("created", 0);
            VoipManager.getInstance().createdTime = created;
            getIntent().getLongExtra("time", 0);
            String venderKey = getIntent().getStringExtra("venderKey");
            String signKey = getIntent().getStringExtra("signKey");
            String key_aesKey = getIntent().getStringExtra("key_aeskey");
            // A matching peer-created record forces audio before the config is applied.
            if (com.braranor.cocovoice.activity.chat.voip.VoipManager.isPeerCreatedMatch(chatRoomId, created)) {
                VoipManager.getInstance().callType = 0;
            }
            VoipManager.getInstance().applyRtcConfig(RTCConfig.fromBlob(serverBlob), chatRoomId, defaultCaller, created, venderKey, signKey, key_aesKey);

        }

        return peerUser != null;
    }

    private void setupWindow() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setType(2010);
        // Created here, so only screens that reach setupWindow listen to the sensor.
        proximityHelper = new ProximitySensorHelper(this);
        proximityHelper.setThreshold(0.9f);
    }

    /**
     * The first check runs 2500 ms from now; after that, message 1000 reschedules itself against
     * timeoutStartMillis.
     */
    protected void scheduleTimeoutCheck() {

        callHandler.removeMessages(1000);
        callHandler.sendEmptyMessageDelayed(1000, 2500);
    }

    protected abstract void onTimeout();

    protected abstract View getCallStatusView();

    public abstract void showStatus(String status);


    /**
     * On any network type other than "UNKNOWN" or "WIFI", the status view shows for 3000 ms, then
     * fades out and is set GONE when the animation ends.
     */
    private void showNetworkHint() {
        String networkType = AppUtils.getNetworkType(this);

        if ("UNKNOWN".equals(networkType) || "WIFI".equals(networkType)) {
            return;
        }

        getCallStatusView().setVisibility(View.VISIBLE);
        callHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Animation animation = AnimationUtils.loadAnimation(BaseCallActivity.this, R.anim.fade_out);
                animation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        getCallStatusView().setVisibility(View.GONE);
                    }
                });
                getCallStatusView().startAnimation(animation);
            }

        }, 3000);


    }


}
