/*
 * Runs the video-call screen. onCreate reads the call settings from the launching intent, attaches
 * the activity to the VoipManager singleton and starts the call with the local and remote frames.
 * From then on, onClick passes user actions such as accept, reject, hang up, mute, camera switch
 * and voice switch to that singleton, and each click re-posts handler message 1000 with a delay.
 * When the voip VoipManager's RTC flag is off, setupVideo and onFirstRemoteVideoDecoded create
 * RtcEngine renderer views, place them in the frames and record them in remoteSurfaces, which
 * tapping the remote frame reorders around mainUid. endCall disables the controls, while
 * fallbackToAudio and switchToAudio finish the activity and open AudioActivity.
 */
package com.braranor.cocovoice.activity.chat;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrilia.android.util.AZusLog;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.CocoBaseActivity;
import com.braranor.cocovoice.activity.chat.agora.AgoraManager;
import com.braranor.cocovoice.permission.PermissionUtils;
import com.braranor.cocovoice.rtc.AbsRTCManager;
import com.braranor.cocovoice.rtc.ConnectParams;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.HelperFunc;
import com.braranor.cocovoice.utils.VoipManager;
import com.braranor.cocovoice.utils.emoji.EmojiManager;

import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;

import java.lang.ref.WeakReference;
import java.util.TreeMap;

/**
 * Every listener registered in initViews points at this activity, so one onClick switch on the
 * view id handles all the buttons and the remote frame.
 */
public class VideoActivity extends BaseCallActivity implements View.OnClickListener, ProximitySensorHelper.ProximityListener {
    private static final String TAG6 = "VideoActivity";
    private Button outcallHangupButton;
    private Button incomeSwitchCameraButton;
    private ViewGroup localFrame;
    private ViewGroup remoteFrame;
    private Button acceptButton;
    private Button muteButton;
    private TextView videoTagText;
    private TextView callStatusText;
    private TextView nameText;
    private View incomeLayout;
    private View topLayout;
    private View toastView;
    private View outcallLayout;
    private Button incomeHangupButton;
    private Button switchCameraButton;
    private ImageView switchVoiceView;
    /**
     * Zero until the accept button is tapped, so before that onPrimaryAction's 300 ms test always
     * passes.
     */
    private long callStartTime;
    /**
     * Set to true only by switchToAudio, which passes it to AudioActivity as the "fromVideo"
     * extra; onCreate resets it to false.
     */
    private boolean fromVideo;

    /**
     * Filled by showNetworkQuality with a quality label and colour.
     */
    private TextView networkQualityValue;
    private TextView networkQualityText;

    // The negative button hangs up an incoming call
    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            switch (which) {
                case DialogInterface.BUTTON_NEGATIVE:
                    VideoActivity.this.onClick(incomeHangupButton);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void endCall(boolean shouldAlert, long delay) {
        super.endCall(shouldAlert, delay);
        this.scheduleTimeoutCheck();
        this.outcallHangupButton.setEnabled(false);
        this.incomeHangupButton.setEnabled(false);
        this.acceptButton.setEnabled(false);
        this.switchCameraButton.setEnabled(false);
        this.muteButton.setEnabled(false);
        this.switchVoiceView.setEnabled(false);
        this.updateMuteButton();
        this.callStatusText.setEnabled(false);
        this.nameText.setEnabled(false);
        this.videoTagText.setEnabled(false);
        this.networkQualityText.setEnabled(false);
    }


    /**
     * callClosed and fromVideo are set and the view is detached from VoipManager before finish and
     * the AudioActivity launch. The new activity receives the peer id as "uId".
     */
    public void switchToAudio() {
        callClosed = true;
        fromVideo = true;
        VoipManager.getInstance().detachCallView(this);
        finish();
        Intent intent = new Intent(VideoActivity.this, AudioActivity.class);
        intent.putExtra("fromVideo", fromVideo);
        intent.putExtra("uId", VoipManager.getInstance().peerId);
        startActivity(intent);
    }

    @Override
    protected void initViews() {
        nameText = (TextView) findViewById(R.id.name_text);
        callStatusText = (TextView) findViewById(R.id.call_status_text);
        videoTagText = (TextView) findViewById(R.id.videocall_tag);
        muteButton = (Button) findViewById(R.id.btn_mute);
        switchVoiceView = (ImageView) findViewById(R.id.switch_voice);
        outcallHangupButton = (Button) findViewById(R.id.btn_outcall_hangup);
        incomeHangupButton = (Button) findViewById(R.id.btn_incomecall_hangup);
        incomeSwitchCameraButton = (Button) findViewById(R.id.btn_switch_camera_income);
        acceptButton = (Button) findViewById(R.id.btn_accept);
        incomeLayout = findViewById(R.id.income_layout);
        topLayout = findViewById(R.id.voip_top_layout);
        toastView = findViewById(R.id.toast_view);
        outcallLayout = findViewById(R.id.layout_outcall);

        networkQualityValue = (TextView)findViewById(R.id.network_quality_value);
        networkQualityText = (TextView)findViewById(R.id.network_quality);

        if (muteButton != null) {
            muteButton.setOnClickListener(this);
            // On press, this shows the drawable the button will have after the toggle: mic on
            // shows videocall_mute_on, mic off shows videocall_mute. Returning false lets the
            // click still reach onClick, where micOn flips and updateMuteButton sets the final
            // drawable.
            muteButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if(event.getAction() == MotionEvent.ACTION_DOWN){
                        if(VoipManager.getInstance().micOn){
                            Drawable drawable = getResources().getDrawable(R.drawable.videocall_mute_on);
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(),drawable.getMinimumHeight());
                            muteButton.setCompoundDrawables(null, drawable, null, null);

                        }else{
                            Drawable drawable = getResources().getDrawable(R.drawable.videocall_mute);
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(),drawable.getMinimumHeight());
                            muteButton.setCompoundDrawables(null, drawable, null, null);
                        }
                    }
                    return false;
                }
            });
        }
        switchVoiceView.setOnClickListener(this);

        if (outcallHangupButton != null) {
            outcallHangupButton.setOnClickListener(this);
        }
        if (incomeHangupButton != null) {
            incomeHangupButton.setOnClickListener(this);
        }
        if (acceptButton != null) {
            acceptButton.setOnClickListener(this);
        }
        localFrame = (ViewGroup) this.findViewById(R.id.local_frame);
        remoteFrame = (ViewGroup) this.findViewById(R.id.remote_frame);
        this.switchCameraButton = (Button) this.findViewById(R.id.btn_switch_camera);
        this.findViewById(R.id.btn_switch_camera).setOnClickListener(this);
        this.findViewById(R.id.btn_switch_camera_income).setOnClickListener(this);
        remoteFrame.setOnClickListener(this);
        // For a voice call (callType 0) the touch is not consumed. Otherwise each press toggles
        // the controls through onCallReset, and returning true consumes the whole gesture.
        localFrame.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (VoipManager.getInstance().callType == 0) {
                    return false;
                }
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    onCallReset();
                }
                return true;
            }
        });
        setStatusBarColor(R.color.black);
    }

    @Override
    protected View getCallStatusView() {
        return toastView;
    }

    @Override
    protected void onTimeout() {
        if (VoipManager.getInstance().hasCallStarted()) {
            topLayout.setVisibility(View.GONE);
            onHangUp();
        }
    }

    @Override
    public void onHangUp() {
        outcallLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onFarFromEar() {
        callHandler.post(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.lock_view).setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void triggerPrimaryAction() {
        super.triggerPrimaryAction();
    }

    @SuppressLint("NewApi")
    @Override
    public void onClick(View view) {
        // removeMessages before re-posting keeps a single pending message 1000, so every click
        // restarts its 2.5 s countdown.
        callHandler.removeMessages(1000);
        callHandler.sendEmptyMessageDelayed(1000, 2500L);

        switch (view.getId()) {
        case R.id.btn_hide:
            // The speaker is toggled only when no wired headset is plugged in, the call has
            // started and the screen is not locked. The activity then finishes and the app is sent
            // to the background.
            VoipManager.getInstance().showCallNotification(getIntent());
            
            if(!audioManager.isWiredHeadsetOn() && VoipManager.getInstance().hasCallStarted() && !HelperFunc.isScreenLock()) {
                VoipManager.getInstance().toggleSpeakerphone();
                updateSpeakerButton();
            }
            // callClosed is set before finish, as in switchToAudio.
            callClosed = true;
            finish();

            AppUtils.sendToBackground(VideoActivity.this, 0, false);
            break;
        case R.id.btn_speaker:
            VoipManager.getInstance().toggleSpeakerphone();
            updateSpeakerButton();
            break;
        case R.id.btn_mute:
            // micOn is flipped first so applyMicState and updateMuteButton both see the new state.
            VoipManager.getInstance().micOn = !VoipManager.getInstance().micOn;
            VoipManager.getInstance().applyMicState();
            updateMuteButton();
            break;
        case R.id.btn_outcall_hangup:
            // The outgoing-call hangup and the incoming reject differ only in the VoipManager
            // call; both then call endCall with the same arguments.
            VoipManager.getInstance().hangUp();
            endCall(true, 2000L);
            break;
        case R.id.btn_incomecall_hangup:
            VoipManager.getInstance().rejectCall();
            endCall(true, 2000L);
            break;
        case R.id.remote_frame:
            // With the voip RTC flag set, the swap goes to rtcManager when one exists. Otherwise
            // onSwitchLocalRemote swaps entries in remoteSurfaces using the clicked frame.
            if (com.braranor.cocovoice.activity.chat.voip.VoipManager.getRtcFlag()) {
                scheduleTimeoutCheck();
                if(VoipManager.getInstance().rtcManager != null) {
                    VoipManager.getInstance().rtcManager.switchLocalRemote();
                }
            } else
              onSwitchLocalRemote(view);
            break;
        case R.id.btn_accept:
            // The time is recorded before anything else so onPrimaryAction can hold back the
            // outcall layout for 300 ms. acceptCall runs 700 ms later while animateHideControls
            // plays its 300 ms animations.
            callStartTime = System.currentTimeMillis();
            com.braranor.cocovoice.activity.chat.voip.VoipManager.stopRingtone();

            updateSpeakerButton();

            postDelayedSafely(new Runnable() {

                @Override
                public void run() {
                    VoipManager.getInstance().acceptCall();
                }
            }, 700L);
            animateHideControls();
            break;
        case R.id.btn_switch_camera:
        case R.id.btn_switch_camera_income: {
            VoipManager.getInstance().switchCamera();
            // The pressed button stays disabled for 1000 ms, so repeated taps cannot call
            // switchCamera again within that window.
            view.setEnabled(false);
            postDelayedSafely(new Runnable() {
                @Override
                public void run() {
                    view.setEnabled(true);
                }
            }, 1000L);
        }

        break;
        case R.id.btn_switch_voice_top:
        case R.id.btn_switch_voice:
        case R.id.btn_switch_voice_right:
            switchToVoiceMode();
            break;
        // This view asks VoipManager directly, while the three btn_switch_voice ids above go
        // through switchToVoiceMode.
        case R.id.switch_voice:
            VoipManager.getInstance().switchToVoice();
            break;
        }
    }

    /**
     * Zero means the default layout in renderRemoteVideo, with the peer in remoteFrame and the
     * local camera in localFrame. A nonzero value reverses the frames and names the uid swapped in
     * by the last onSwitchLocalRemote.
     */
    private int mainUid = 0;
    /**
     * Maps uid to renderer view. Key 0 holds the local camera view until a swap moves it; a
     * TreeMap keeps the lookup loop in ascending uid order.
     */
    private TreeMap<Integer, SurfaceView> remoteSurfaces = new TreeMap<>();
    /**
     * Starts true, so taps on the remote frame do nothing until onFirstRemoteVideoDecoded clears
     * it; onRemoteUserOffline sets it again.
     */
    private boolean remoteOffline = true;

    public void onSwitchLocalRemote(View view) {
        if (remoteOffline) {
            return;
        }
        FrameLayout frame;
        View remoteView;
        try {
            // A view that is not a FrameLayout throws ClassCastException here; it is caught and
            // the swap is abandoned.
            frame = (FrameLayout)view;
            remoteView = frame.getChildAt(0);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        int uid = 0;
        boolean foundNewView = false;
        // Finds the uid whose stored view is the frame's first child. If none matches, uid keeps
        // the last key, but foundNewView stays false and the method returns.
        for (Integer key : remoteSurfaces.keySet()) {
            uid = key;
            if (remoteSurfaces.get(uid) != remoteView) {
                continue;
            }
            foundNewView = true;
            break;
        }

        if (!foundNewView) {
            return;
        }

        // Example: with {0: local L, 42: peer R}, mainUid 0 and R in the frame, the loop finds 42,
        // the map becomes {0: R, 42: L}, and mainUid becomes 42.
        SurfaceView  oldMainView  = remoteSurfaces.get(mainUid);
        remoteSurfaces.put(mainUid, remoteSurfaces.get(uid));
        remoteSurfaces.put(uid, oldMainView);

        if (isRtcFlagClear()) {
            AgoraManager.getInstance().switchView(mainUid, uid);
        }
        mainUid = uid;
    }

    @SuppressLint("NewApi")
    private void animateHideControls() {
        AnimationSet animationSet1 = new AnimationSet(true);
        AnimationSet animationSet2 = new AnimationSet(true);

        // The Y delta is the button's own getY() at both ends, so it stays fixed for the whole
        // slide; only X changes, by the income camera button's X position.
        TranslateAnimation translateAnimation1 = new TranslateAnimation(0, incomeSwitchCameraButton.getX(),
                                                                        incomeHangupButton.getY(), incomeHangupButton.getY());
        translateAnimation1.setDuration(300);
        TranslateAnimation translateAnimation2 = new TranslateAnimation(0, -incomeSwitchCameraButton.getX(),
                                                                        acceptButton.getY(), acceptButton.getY());
        translateAnimation2.setDuration(300);

        
        AlphaAnimation alphaAnimation1 = new AlphaAnimation(1, 0);
        alphaAnimation1.setDuration(300);

        AlphaAnimation alphaAnimation2 = new AlphaAnimation(0, 1);
        alphaAnimation2.setDuration(300);

        animationSet2.addAnimation(translateAnimation2);
        animationSet2.addAnimation(alphaAnimation1);

        acceptButton.startAnimation(animationSet2);

        animationSet1.addAnimation(translateAnimation1);
        animationSet1.addAnimation(alphaAnimation1);

        incomeHangupButton.startAnimation(animationSet1);

        incomeSwitchCameraButton.startAnimation(alphaAnimation1);

        muteButton.startAnimation(alphaAnimation2);
        outcallHangupButton.startAnimation(alphaAnimation2);
        switchCameraButton.startAnimation(alphaAnimation2);

        animationSet1.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
        // Only this set's end has an effect: it removes the incoming layout and calls
        // onPrimaryAction to show the outcall controls.
        animationSet2.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                incomeLayout.setVisibility(View.GONE);
                onPrimaryAction();
            }
        });
    }

    @Override protected void onCleanup() {
        // super.onCleanup runs first. The Agora listener is cleared only when isRtcFlagClear
        // holds, matching onCreate, where it was set under the same test. All frames and the
        // surface map are then emptied, including each frame setupVideo placed in remoteFrames.
        super.onCleanup();
        if(isRtcFlagClear()) {
            AgoraManager.getInstance().setEventListener(null);
        }
        boolean isFromVideo = fromVideo;
        localFrame.removeAllViews();
        remoteFrame.removeAllViews();
        remoteSurfaces.clear();
        if (remoteFrames != null) {
            for (FrameLayout remoteFrame : remoteFrames) {
                remoteFrame.removeAllViews();
            }
        }
    }

    @Override
    protected void onCallEndedUi() {

    }

    @Override public void onCreate(Bundle savedInstanceState) {
        // Everything, including super.onCreate, is inside one try. An exception such as null
        // extras or an out-of-range codec index is only printed, and the activity stays open.
        try {
            super.onCreate(savedInstanceState);
            // A recreated instance (non-null savedInstanceState) or no active call per the voip
            // VoipManager finishes the activity before any call setup.
            if (savedInstanceState != null || !com.braranor.cocovoice.activity.chat.voip.VoipManager.isInCall()) {
                finish();
                return;
            }

            AbsRTCManager.VoipConfig config = (AbsRTCManager.VoipConfig) this.getIntent().getExtras().get("key_voipconfig");
            // Used as an index into RTCVoiceCodecType.values(); the default 0 picks the first
            // codec type.
            int voiceCodecType = getIntent().getIntExtra("key_voicecodetype", 0);

            // The view is attached before startCall so VoipManager already knows this activity
            // while the call starts.
            VoipManager.getInstance().attachCallView(this);

            String rsaKey = getIntent().getStringExtra("key_rtcoffer");
            long fixedValue = getIntent().getLongExtra("key_relayrandkey", 0L);
            String aesKey = getIntent().getStringExtra("key_aeskey");
            boolean disableP2P = this.getIntent().getBooleanExtra("key_disablep2p", false);
            boolean enableRtpCrypt = this.getIntent().getBooleanExtra("key_enableertpcrypt", false);
            int encryptType = getIntent().getIntExtra("key_encrypttype", 0);

            String realm = getIntent().getStringExtra("realm");
            boolean generalVoipEncrypt = getIntent().getBooleanExtra("generalVoipEncrypt", false);
            boolean udpEncrypt2 = getIntent().getBooleanExtra("udpEncrypt2", false);
            int relaytype = getIntent().getIntExtra("relaytype", 0);
            boolean onlyp2p =this.getIntent().getBooleanExtra("onlyp2p",false);
            boolean adjustpacket = this.getIntent().getBooleanExtra("adjustpacket", false);
            int packetsize = this.getIntent().getIntExtra("packetsize", 0);

            // Built from the same intent the individual extras above are read from.
            ConnectParams connectParams = new ConnectParams(this.getIntent());

            VoipManager.getInstance().startCall(this.incoming,
                    this.peerUser,
                    localFrame,
                    this.remoteFrame,
                    config,
                    AbsRTCManager.RTCVoiceCodecType.values()[voiceCodecType],
                    rsaKey,
                    fixedValue,
                    aesKey,
                    disableP2P,
                    enableRtpCrypt,
                    encryptType,
                    realm,
                    generalVoipEncrypt,
                    udpEncrypt2,
                    relaytype,
                    onlyp2p,
                    adjustpacket,
                    packetsize,
                    connectParams);

            VoipManager.getInstance().sessionBlocked = true;
            fromVideo = false;

            if (isRtcFlagClear()) {
                // A WeakReference lets AgoraManager call back into the activity without holding it
                // strongly.
                AgoraManager.getInstance().setEventListener(new WeakReference<BaseCallActivity>(this));
            }

            PermissionUtils.requestMicCameraPermission(this, false, null);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        boolean hasStarted = VoipManager.getInstance().hasCallStarted();
        muteButton.setEnabled(hasStarted);
        switchVoiceView.setEnabled(hasStarted);
        updateMuteButton();

        if (VoipManager.getInstance().callEstablished  && this.networkQualityValue != null) {
            showNetworkQuality(VoipManager.getInstance().signalStrength);
        }

        if (!com.braranor.cocovoice.activity.chat.voip.VoipManager.getRtcFlag()) {
            setupVideo();
        }
    }

    
    @Override
    public void fallbackToAudio(boolean shouldAlert) {
        super.fallbackToAudio(shouldAlert);
        localFrame.removeAllViews();
        remoteFrame.removeAllViews();
        remoteFrame.setVisibility(View.GONE);
        localFrame.setVisibility(View.GONE);
        outcallLayout.setBackgroundDrawable(null);
        topLayout.setVisibility(View.VISIBLE);
        callHandler.removeMessages(1000);
        AZusLog.d(TAG6, "onVoipSuccess mVoipType == " + VoipManager.getInstance().callType);
        this.switchToAudio();
    }

    @Override
    public void showNetworkQuality(int networkQualityBar) {
        if (networkQualityValue == null || isDestroyedState() ) {
            return;
        }

        if(com.braranor.cocovoice.activity.chat.voip.VoipManager.getRtcFlag()) {
            int resourceId = 0;
            String color = "#ffffff";
            switch (networkQualityBar) {
                case 0: {
                    resourceId = R.string.baba_call_excellent;
                    color = "#00c853";
                    break;
                }
                case 1: {
                    resourceId = R.string.baba_call_average;
                    color = "#ffffff";
                    break;
                }
                case 2: {
                    resourceId = R.string.baba_call_poor;
                    color = "#ff1846";
                    break;
                }

                default:
                    break;
            }

            final int resId = resourceId;
            final String resColor = color;

            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (resId != 0) {
                        networkQualityValue.setText(getString(resId));
                        networkQualityValue.setTextColor(Color.parseColor(resColor));
                    }
                }
            });
        }
    }

    @Override
    public void onRemoteAnswered() {

        AZusLog.d(TAG6, "onVoipSuccess");
        timeoutStartMillis = System.currentTimeMillis();
        if (VoipManager.getInstance().callType != 0) {
            remoteFrame.setVisibility(View.VISIBLE);
            callHandler.removeMessages(1000);
            callHandler.sendEmptyMessageDelayed(1000,
                    5000L);
            if (!this.incoming) {
                onPrimaryAction();
            }
            hideSystemUI(getWindow().getDecorView());
            if(!audioManager.isWiredHeadsetOn() && !AppUtils.isBackground()) {
                VoipManager.getInstance().enableSpeakerphone();
                updateSpeakerButton();
            }

            if(remoteFrame.getTag() == null && com.braranor.cocovoice.activity.chat.voip.VoipManager.getRtcFlag()) {
                performRemoteClick();
            }
        }
        boolean hasStarted = VoipManager.getInstance().hasCallStarted();
        muteButton.setEnabled(hasStarted);
        switchVoiceView.setEnabled(hasStarted);
        this.updateMuteButton();
    }

    @Override
    protected void onUserDataChanged() {
        String avatar = peerUser.getAvatarPrevUrl();
        if (avatar != null) {
            if (avatar.trim().length() > 0) {
            }
        }
    }


    @Override
    protected void initCallUi() {
        nameText.setText(peerUser.getDisplayName());
        onUserDataChanged();
        if (this.incoming) {
            String msg = VoipManager.getInstance().callType == 0 ? getString(R.string.call_incoming_voice) : getString(R.string.call_incoming_video);
            EmojiManager.setEmojiText(callStatusText, msg);
        } else {
            callStatusText.setText(R.string.phone_verification_call_calling);
        }
    }


    @Override
    protected void updateMuteButton() {
        if (!muteButton.isEnabled()) {
            Drawable drawable = getResources().getDrawable(R.drawable.videocall_mute_d);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(),drawable.getMinimumHeight());
            muteButton.setCompoundDrawables(null, drawable, null, null);
        } else if (VoipManager.getInstance().micOn) {
            Drawable drawable = getResources().getDrawable(R.drawable.videocall_mute);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(),drawable.getMinimumHeight());
            muteButton.setCompoundDrawables(null, drawable, null, null);
        } else {
            Drawable drawable = getResources().getDrawable(R.drawable.videocall_mute_on);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(),drawable.getMinimumHeight());
            muteButton.setCompoundDrawables(null, drawable, null, null);
        }
    }

    @Override
    public void showStatus(final String status) {
        if (callStatusText != null) {
            callStatusText.setText(status);
        }
    }

    @Override
    public void updateSpeakerButton() {

    }


    @Override
    protected void prepareCallUi() {
        if (this.fromNotification) {
            incomeLayout.setVisibility(View.GONE);
            onPrimaryAction();
            if (!VoipManager.getInstance().callEstablished) {
                boolean incoming = this.incoming;
            }

            if (VoipManager.getInstance().callType == 1) {
                VoipManager.getInstance().swapLocalRemoteViews(localFrame,
                                                               remoteFrame);
                localFrame.setVisibility(View.VISIBLE);
                if (VoipManager.getInstance().isCallEstablished()) {
                    remoteFrame.setVisibility(View.VISIBLE);
                } else if (this.incoming) {
                    incomeLayout.setVisibility(View.VISIBLE);
                    onHangUp();
                }
                return;
            }
        } else if (this.incoming) {
            incomeLayout.setVisibility(View.VISIBLE);
            onHangUp();
        }

        if (VoipManager.getInstance().callType == 0) {
            remoteFrame.setVisibility(View.GONE);
            localFrame.setVisibility(View.GONE);
            outcallLayout.setBackgroundDrawable(null);
        }
    }

    @Override
    protected void scheduleTimeoutCheck() {
        topLayout.setVisibility(View.VISIBLE);
        if (VoipManager.getInstance().hasCallStarted()) {
            onPrimaryAction();
        }
        super.scheduleTimeoutCheck();
    }

    @Override
    protected void onPrimaryAction() {
        if (System.currentTimeMillis() - callStartTime > 300L) {
            outcallLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onNearEar() {
        if (VoipManager.getInstance().callType == 1) {
            return;
        }
        if (!VoipManager.getInstance().callEstablished) {
            if (this.incoming) {
                return;
            }
        }
        callHandler.post(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.lock_view).setVisibility(View.VISIBLE);
            }
        });
    }

    public void performRemoteClick() {
        // The tag is set before the click, so the getTag() == null checks in onRemoteAnswered and
        // onFirstRemoteVideoDecoded skip later calls. The click itself runs onClick's remote_frame
        // branch, which also re-arms message 1000.
        remoteFrame.setTag(true);
        remoteFrame.performClick();
    }

    @Override
    protected void onCallReset() {
        // Acts as a toggle: a visible top bar is hidden through onTimeout, and a hidden one is
        // shown through scheduleTimeoutCheck.
        callHandler.removeMessages(1000);
        if (topLayout.getVisibility() == View.VISIBLE) {
            onTimeout();
        } else {
            scheduleTimeoutCheck();
        }
    }

    /**
     * Set by setupVideo to a single-element array holding remoteFrame; stays null until then,
     * hence the null check in onCleanup.
     */
    private FrameLayout[] remoteFrames;

    @Override
    public void setupVideo() {
        if (uiVisible) {
            return;
        }

        // Returns before uiVisible is set, so a later call can still set up the frames if the flag
        // is off by then.
        if (com.braranor.cocovoice.activity.chat.voip.VoipManager.getRtcFlag()) {
            return;
        }

        uiVisible = true;
        remoteFrames = new FrameLayout[] { (FrameLayout) remoteFrame };
        renderRemoteVideo(-1);
    }

    @Override public void onRemoteUserOffline(final int uid) {

        runOnUiThread(new Runnable() {
            @Override public void run() {
                remoteOffline = true;
                if (isFinishing()) {
                    return;
                }
            }
        });
    }

    @Override public void onFirstRemoteVideoDecoded(final int uid, int width, int height, int elapsed) {
        // The flag is cleared on the calling thread before the UI task renders the peer and clicks
        // the remote frame at most once.
        remoteOffline = false;
        runOnUiThread(new Runnable() {
            public void run() {
                renderRemoteVideo(uid);
                if (remoteFrame.getTag() == null) {
                    performRemoteClick();
                }
            }
        });
    }

    /**
     * Each call creates two new renderer views. The locals shadow the fields: with mainUid 0 the
     * peer goes into this.remoteFrame, otherwise the roles swap. Whichever view lands in
     * this.remoteFrame gets top Z-order. Example: uid 42 with mainUid 0 leaves the map as {0:
     * local view, 42: peer view}.
     */
    private void renderRemoteVideo(int uid) {
        AZusLog.i(TAG6,"TRACE REMOTE remote video " + uid + " decoded");

        FrameLayout remoteFrame;
        FrameLayout localFrame;
        SurfaceView remoteSurfaceView = RtcEngine.CreateRendererView(getApplicationContext());
        SurfaceView localSurfaceView = RtcEngine.CreateRendererView(getApplicationContext());

        if (mainUid == 0) {
            remoteFrame = (FrameLayout) this.remoteFrame;
            localFrame = (FrameLayout) this.localFrame;
            remoteSurfaceView.setZOrderOnTop(true);
            remoteSurfaceView.setZOrderMediaOverlay(true);
            remoteSurfaces.remove(uid);
        } else {
            remoteFrame = (FrameLayout) this.localFrame;
            localFrame = (FrameLayout) this.remoteFrame;
            localSurfaceView.setZOrderOnTop(true);
            localSurfaceView.setZOrderMediaOverlay(true);
            remoteSurfaces.remove(mainUid);
        }

        // With uid -1, nothing is added for the peer and the map gets no peer entry; only the
        // local section below runs.
        if (uid != -1) {
            remoteFrame.removeAllViews();
            remoteFrame.setVisibility(View.VISIBLE);
            remoteSurfaceView.setVisibility(View.VISIBLE);
            remoteFrame.addView(remoteSurfaceView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

            if(isRtcFlagClear()) {
                AgoraManager.getInstance().getEngine().setupRemoteVideo(new VideoCanvas(remoteSurfaceView, 1, uid));
            }
            remoteSurfaces.put(uid, remoteSurfaceView);
        }

        localFrame.removeAllViews();
        localFrame.setVisibility(View.VISIBLE);
        localSurfaceView.setVisibility(View.VISIBLE);
        localFrame.addView(localSurfaceView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        if(isRtcFlagClear()) {
            AgoraManager.getInstance().setupLocalVideoByConfig(VoipManager.getInstance().getAgoraToken(), localSurfaceView);
        }
        // Key 0 always ends up holding the newest local view, replacing any earlier one.
        remoteSurfaces.put(0, localSurfaceView);
    }


    @Override
    public void showEngineError(int event) {
        switch (event) {
            case 1003:
                this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        com.braranor.cocovoice.activity.chat.voip.VoipManager.showAlertDialog(new WeakReference<CocoBaseActivity>(VideoActivity.this));
                    }
                });
        }
    }

    @Override
    public void onCallEvent(String warning, int code) {
    }

    @Override
    public void refreshUi() {
        // The call has started: mute and the switch to voice work from now on, as onResume sets them.
        boolean hasStarted = VoipManager.getInstance().hasCallStarted();
        muteButton.setEnabled(hasStarted);
        switchVoiceView.setEnabled(hasStarted);
    }


    
    @Override
    public void onNetworkChanged(int rxBw, int txBw) {
    }
}
