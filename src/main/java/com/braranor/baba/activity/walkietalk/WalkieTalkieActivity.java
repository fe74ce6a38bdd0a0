/*
 * Runs the push-to-talk screen of a walkie-talkie room. It resolves the room from intent extras,
 * wires the buttons, and redraws status text, alphas, enabled states and two pulse animations from
 * a CallStateFlags snapshot. That snapshot is built with a source that reports the activity's
 * talking, closeRequested and hungUp fields, and it is refreshed from the room at the start of
 * each refreshViews. Touches on the talk button, closing, and local broadcasts each end in
 * refreshViews or finish. finish clears the manager's current room unless CallStateManager reports
 * a walkie-talk as active.
 */
package com.braranor.baba.activity.walkietalk;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.CocoBaseActivity;
import com.braranor.cocovoice.activity.cache.UserDataManager;
import com.braranor.cocovoice.activity.chat.voip.CallUtil;
import com.braranor.cocovoice.bizlogicservice.BibiTalkManager;
import com.braranor.cocovoice.bizlogicservice.CallStateManager;
import com.braranor.cocovoice.bizlogicservice.VoipSoundManager;
import com.braranor.cocovoice.dao.model.UserModel;
import com.braranor.cocovoice.permission.PermissionUtils;
import com.braranor.cocovoice.service.WalkieTalkieService;
import com.braranor.cocovoice.uiwidget.ContactAvatarWidget;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.PreferenceStore;
import com.selvevik.errorcode.proto.ECocoErrorcode;

public class WalkieTalkieActivity extends CocoBaseActivity implements View.OnClickListener {
    /**
     * Pulses the two speakingAvatar rings while flag 131072 is set. It is built in
     * buildPulseAnimators and may still be null if onCreate finished early.
     */
    AnimatorSet avatarPulseAnimator;
    TextView badgeView;
    /**
     * closeRequested, hungUp and talking are read live through the CallStateSource callbacks, so
     * set them before calling refreshViews.
     */
    boolean closeRequested = false;
    ImageView closeButton;
    ContactAvatarWidget avatarWidget;
    Handler tipHideHandler;
    boolean hungUp = false;
    ImageView hideButton;
    ImageView onlineIndicator;
    private com.braranor.baba.activity.walkietalk.BibiTalkManager room;
    ImageView speakerButton;
    ImageView speakingAvatar0;
    ImageView speakingAvatar1;
    ImageView speakingTalk0;
    ImageView speakingTalk1;
    /**
     * Pulses the two speakingTalk rings while flag 512 is set.
     */
    AnimatorSet talkPulseAnimator;
    ImageView talkButton;
    boolean talking = false;
    TextView tipsView;
    /**
     * Mirrors the PREFERENCE_WALKIETALKIE_TIP_SHOWED preference, so the tip is shown at most once
     * for as long as that preference stays true.
     */
    boolean tipShown;
    TextView statusView;
    /**
     * Created in loadRoom and refreshed by updateFlags(room) in refreshViews and onStop.
     */
    private CallStateFlags state;
    TextView userNameView;

    /**
     * Press and release return false, so the button's own touch handling still runs. That handling
     * produces the click that onClick sends to onTalkReleased.
     */
    private class TalkTouchListener implements View.OnTouchListener {
        private TalkTouchListener() {
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case 0:
                    // talking becomes true only after startTalking, and its redraw, have returned.
                    WalkieTalkieActivity.this.startTalking();
                    WalkieTalkieActivity.this.talking = true;
                    return false;
                // ACTION_UP and ACTION_CANCEL. A press shorter than 200 ms posts message 1 to
                // tipHideHandler, and talking is cleared before stopTalking refreshes the UI.
                case 1:
                case 3:
                    // Example: down at 1000 ms and up at 1150 ms gives 150, under 200, so the
                    // message is sent. Up at 1200 ms gives exactly 200, which does not count.
                    if (event.getEventTime() - event.getDownTime() < 200) {
                        WalkieTalkieActivity.this.tipHideHandler.sendEmptyMessage(1);
                    }
                    WalkieTalkieActivity.this.talking = false;
                    WalkieTalkieActivity.this.stopTalking();
                    return false;
                case 2:
                    if (isOutside(v, event)) {
                        WalkieTalkieActivity.this.stopTalking();
                        WalkieTalkieActivity.this.talking = false;
                    }
                    // Move events are consumed here, unlike press and release.
                    return true;
                default:
                    return false;
            }
        }

        private boolean isOutside(View v, MotionEvent event) {
            return false;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_walkietalkie);
        overridePendingTransition(R.anim.push_up_in, R.anim.push_up_behind);
        if (loadRoom()) {
            // Only a resolved room whose retry count is 0 gets past here. A null room gives a
            // toast, and a non-zero count gives a dialog carrying that count; both then finish.
            if (this.room == null || this.room.getRetryCount() != 0) {
                if (this.room == null) {
                    showErrorToastRes(R.string.network_error);
                } else {
                    showErrorDialog(R.string.network_error, this.room.getRetryCount());
                }
                finish();
                return;
            }
            // This and the refresh calls run before setupViews.
            VoipSoundManager.getInstance().cancelAudioReset();
            CallUtil.refreshChatFragment();
            CallUtil.refreshChatMessages();
            setupViews();
            return;
        }
        // loadRoom failed, so no views are wired and the animators stay null.
        finish();
    }

    private boolean loadRoom() {
        // The handler, the tip flag and state are created before the extras are checked, so they
        // exist even when loading fails.
        this.tipHideHandler = new TipHideHandler();
        this.tipShown = PreferenceStore.getInstance(this).getBoolean("PREFERENCE_WALKIETALKIE_TIP_SHOWED", false);
        this.state = new CallStateFlags(new CallStateFlags.CallStateSource() {
            @Override
            public boolean isTalking() {
                return WalkieTalkieActivity.this.talking;
            }

            @Override
            public boolean isCloseRequested() {
                return WalkieTalkieActivity.this.closeRequested;
            }

            @Override
            public boolean isHungUp() {
                return WalkieTalkieActivity.this.hungUp;
            }
        });
        boolean okToFinish = false;
        // Outgoing rooms are looked up by part uid. Only a negative uid is rejected, so 0 is
        // looked up; a null result still returns true and is handled by onCreate.
        if (getIntent().getBooleanExtra("KEY_OUTGOING", false)) {
            long part_uid = getIntent().getLongExtra("KEY_PARTUID", -1);
            if (part_uid < 0) {
                okToFinish = true;
            } else {
                this.room = BibiTalkManager.getInstance().getRoomByPartUid(part_uid);
            }
        } else {
            int roomId = getIntent().getIntExtra("KEY_ROOMID", -1);
            // Incoming rooms reject 0 as well as the -1 default, as WTInviteActivity does.
            if (roomId <= 0) {
                okToFinish = true;
            } else {
                this.room = BibiTalkManager.getInstance().getRoomById(roomId);
                if (this.room == null) {
                    okToFinish = true;
                }
            }
        }
        return !okToFinish;
    }

    private void setupViews() {
        this.hideButton = (ImageView) findViewById(R.id.btn_hide);
        this.speakerButton = (ImageView) findViewById(R.id.btn_speaker);
        this.closeButton = (ImageView) findViewById(R.id.btn_close);
        this.talkButton = (ImageView) findViewById(R.id.btn_talk);
        this.onlineIndicator = (ImageView) findViewById(R.id.online_indicator);
        this.speakingAvatar0 = (ImageView) findViewById(R.id.speaking_circle_avatar_0);
        this.speakingAvatar1 = (ImageView) findViewById(R.id.speaking_circle_avatar_1);
        this.speakingTalk0 = (ImageView) findViewById(R.id.speaking_circle_talk_0);
        this.speakingTalk1 = (ImageView) findViewById(R.id.speaking_circle_talk_1);
        this.userNameView = (TextView) findViewById(R.id.user_name);
        this.statusView = (TextView) findViewById(R.id.wt_status);
        this.badgeView = (TextView) findViewById(R.id.wt_badger);
        this.tipsView = (TextView) findViewById(R.id.wt_tips);
        this.avatarWidget = (ContactAvatarWidget) findViewById(R.id.avatar);
        this.hideButton.setOnClickListener(this);
        this.speakerButton.setOnClickListener(this);
        this.closeButton.setOnClickListener(this);
        this.talkButton.setOnClickListener(this);
        this.tipsView.setOnClickListener(this);
        this.talkButton.setOnTouchListener(new TalkTouchListener());
        // With no cached contact, the avatar and name keep their layout defaults.
        UserModel contact = UserDataManager.getUser(this.room.getTalkerId());
        if (contact != null) {
            this.avatarWidget.setUser(contact);
            this.userNameView.setText(contact.getDisplayName());
        }
        // Screens with density up to 2.0 (e.g. 1.5 or 2.0) get rule 8 and a 42 dp bottom margin on
        // the talk wrapper. A 3.0 screen keeps the layout's own placement.
        if (getResources().getDisplayMetrics().density <= 2.0f) {
            View btnTalkWrapper = findViewById(R.id.btn_talk_wrapper);
            RelativeLayout.LayoutParams btnTalkLayoutParams = (RelativeLayout.LayoutParams) btnTalkWrapper.getLayoutParams();
            btnTalkLayoutParams.addRule(8);
            btnTalkLayoutParams.bottomMargin = (int) AppUtils.dpToPx(42.0f);
            btnTalkWrapper.setLayoutParams(btnTalkLayoutParams);
        }
        // buildPulseAnimators must build the animators before refreshViews, which starts or cancels
        // them.
        setupLockScreenWindow();
        buildPulseAnimators();
        refreshViews();
    }

    private void setupLockScreenWindow() {
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(67108864);
        }
        getWindow().addFlags(524288);
        getWindow().addFlags(2097152);
        getWindow().addFlags(128);
        getWindow().setType(2010);
    }

    private void buildPulseAnimators() {
        // Each ring grows from 1.0 to 1.3 and fades from 1 to 0 over 900 ms, repeating with count
        // -1 (ValueAnimator.INFINITE), so the set only stops when cancelled.
        ObjectAnimator scaleX0 = ObjectAnimator.ofFloat(this.speakingAvatar0, "scaleX", new float[]{1.0f, 1.3f});
        ObjectAnimator scaleY0 = ObjectAnimator.ofFloat(this.speakingAvatar0, "scaleY", new float[]{1.0f, 1.3f});
        ObjectAnimator alpha0 = ObjectAnimator.ofFloat(this.speakingAvatar0, "alpha", new float[]{1.0f, 0.0f});
        scaleX0.setDuration(900);
        scaleY0.setDuration(900);
        alpha0.setDuration(900);
        scaleX0.setRepeatCount(-1);
        scaleY0.setRepeatCount(-1);
        alpha0.setRepeatCount(-1);
        ObjectAnimator scaleX1 = ObjectAnimator.ofFloat(this.speakingAvatar1, "scaleX", new float[]{1.0f, 1.3f});
        ObjectAnimator scaleY1 = ObjectAnimator.ofFloat(this.speakingAvatar1, "scaleY", new float[]{1.0f, 1.3f});
        ObjectAnimator alpha1 = ObjectAnimator.ofFloat(this.speakingAvatar1, "alpha", new float[]{1.0f, 0.0f});
        scaleX1.setDuration(900);
        scaleY1.setDuration(900);
        alpha1.setDuration(900);
        scaleX1.setRepeatCount(-1);
        scaleY1.setRepeatCount(-1);
        alpha1.setRepeatCount(-1);
        AnimatorSet set0 = new AnimatorSet();
        AnimatorSet set1 = new AnimatorSet();
        set0.playTogether(new Animator[]{scaleX0, scaleY0, alpha0});
        set1.playTogether(new Animator[]{scaleX1, scaleY1, alpha1});
        // Delaying the second ring by 450 ms, half of the 900 ms cycle, staggers the two rings.
        set1.setStartDelay(450);
        this.avatarPulseAnimator = new AnimatorSet();
        this.avatarPulseAnimator.playTogether(new Animator[]{set0, set1});
        this.avatarPulseAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // On start, the set makes the rings visible and puts scale and alpha back to 1, so
                // each pulse begins from full size.
                WalkieTalkieActivity.this.speakingAvatar0.setVisibility(0);
                WalkieTalkieActivity.this.speakingAvatar1.setVisibility(0);
                ViewCompat.setScaleX(WalkieTalkieActivity.this.speakingAvatar0, 1.0f);
                ViewCompat.setScaleY(WalkieTalkieActivity.this.speakingAvatar0, 1.0f);
                ViewCompat.setAlpha(WalkieTalkieActivity.this.speakingAvatar0, 1.0f);
                ViewCompat.setScaleX(WalkieTalkieActivity.this.speakingAvatar1, 1.0f);
                ViewCompat.setScaleY(WalkieTalkieActivity.this.speakingAvatar1, 1.0f);
                ViewCompat.setAlpha(WalkieTalkieActivity.this.speakingAvatar1, 1.0f);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // On cancel, the set changes the rings' visibility and resets scale and alpha, so
                // a later start does not jump from a mid-pulse frame.
                WalkieTalkieActivity.this.speakingAvatar0.setVisibility(8);
                WalkieTalkieActivity.this.speakingAvatar1.setVisibility(8);
                ViewCompat.setScaleX(WalkieTalkieActivity.this.speakingAvatar0, 1.0f);
                ViewCompat.setScaleY(WalkieTalkieActivity.this.speakingAvatar0, 1.0f);
                ViewCompat.setAlpha(WalkieTalkieActivity.this.speakingAvatar0, 1.0f);
                ViewCompat.setScaleX(WalkieTalkieActivity.this.speakingAvatar1, 1.0f);
                ViewCompat.setScaleY(WalkieTalkieActivity.this.speakingAvatar1, 1.0f);
                ViewCompat.setAlpha(WalkieTalkieActivity.this.speakingAvatar1, 1.0f);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        ObjectAnimator talkscaleX0 = ObjectAnimator.ofFloat(this.speakingTalk0, "scaleX", new float[]{1.0f, 1.3f});
        ObjectAnimator talkscaleY0 = ObjectAnimator.ofFloat(this.speakingTalk0, "scaleY", new float[]{1.0f, 1.3f});
        ObjectAnimator talkalpha0 = ObjectAnimator.ofFloat(this.speakingTalk0, "alpha", new float[]{1.0f, 0.0f});
        talkscaleX0.setDuration(900);
        talkscaleY0.setDuration(900);
        talkalpha0.setDuration(900);
        talkscaleX0.setRepeatCount(-1);
        talkscaleY0.setRepeatCount(-1);
        talkalpha0.setRepeatCount(-1);
        ObjectAnimator talkscaleX1 = ObjectAnimator.ofFloat(this.speakingTalk1, "scaleX", new float[]{1.0f, 1.3f});
        ObjectAnimator talkscaleY1 = ObjectAnimator.ofFloat(this.speakingTalk1, "scaleY", new float[]{1.0f, 1.3f});
        ObjectAnimator talkalpha1 = ObjectAnimator.ofFloat(this.speakingTalk1, "alpha", new float[]{1.0f, 0.0f});
        talkscaleX1.setDuration(900);
        talkscaleY1.setDuration(900);
        talkalpha1.setDuration(900);
        talkscaleX1.setRepeatCount(-1);
        talkscaleY1.setRepeatCount(-1);
        talkalpha1.setRepeatCount(-1);
        AnimatorSet talkSet0 = new AnimatorSet();
        AnimatorSet talkSet1 = new AnimatorSet();
        talkSet0.playTogether(new Animator[]{talkscaleX0, talkscaleY0, talkalpha0});
        talkSet1.playTogether(new Animator[]{talkscaleX1, talkscaleY1, talkalpha1});
        // The same 450 ms stagger as the avatar rings.
        talkSet1.setStartDelay(450);
        this.talkPulseAnimator = new AnimatorSet();
        this.talkPulseAnimator.playTogether(new Animator[]{talkSet0, talkSet1});
        this.talkPulseAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                ViewCompat.setScaleX(WalkieTalkieActivity.this.speakingTalk0, 1.0f);
                ViewCompat.setScaleY(WalkieTalkieActivity.this.speakingTalk0, 1.0f);
                ViewCompat.setAlpha(WalkieTalkieActivity.this.speakingTalk0, 1.0f);
                ViewCompat.setScaleX(WalkieTalkieActivity.this.speakingTalk1, 1.0f);
                ViewCompat.setScaleY(WalkieTalkieActivity.this.speakingTalk1, 1.0f);
                ViewCompat.setAlpha(WalkieTalkieActivity.this.speakingTalk1, 1.0f);
                WalkieTalkieActivity.this.speakingTalk0.setVisibility(0);
                WalkieTalkieActivity.this.speakingTalk1.setVisibility(0);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                WalkieTalkieActivity.this.speakingTalk0.setVisibility(8);
                WalkieTalkieActivity.this.speakingTalk1.setVisibility(8);
                ViewCompat.setScaleX(WalkieTalkieActivity.this.speakingTalk0, 1.0f);
                ViewCompat.setScaleY(WalkieTalkieActivity.this.speakingTalk0, 1.0f);
                ViewCompat.setAlpha(WalkieTalkieActivity.this.speakingTalk0, 1.0f);
                ViewCompat.setScaleX(WalkieTalkieActivity.this.speakingTalk1, 1.0f);
                ViewCompat.setScaleY(WalkieTalkieActivity.this.speakingTalk1, 1.0f);
                ViewCompat.setAlpha(WalkieTalkieActivity.this.speakingTalk1, 1.0f);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }

    private void refreshViews() {
        this.state.updateFlags(this.room);
        // Text color, enabled states and alphas are reset first, so each call starts from defaults
        // and only the current flags dim or disable views.
        this.statusView.setTextColor(getResources().getColor(R.color.white));
        this.talkButton.setEnabled(true);
        this.onlineIndicator.setEnabled(true);
        ViewCompat.setAlpha(this.avatarWidget, 1.0f);
        ViewCompat.setAlpha(this.userNameView, 1.0f);
        ViewCompat.setAlpha(this.badgeView, 1.0f);
        // The avatar is dimmed to 0.5 and the online indicator disabled when 65536 is absent or 2
        // is present.
        if (!this.state.hasFlag(65536) || this.state.hasFlag(2)) {
            ViewCompat.setAlpha(this.avatarWidget, 0.5f);
            this.onlineIndicator.setEnabled(false);
        }
        if (this.state.hasFlag(2)) {
            ViewCompat.setAlpha(this.userNameView, 0.5f);
            ViewCompat.setAlpha(this.badgeView, 0.5f);
        }
        // Status text comes from the first matching flag in the order 4, 8, 2, 1, 128, 65536. For
        // example, flags 4|2 show sem_connecting, not sem_ended_mode.
        if (this.state.hasFlag(4)) {
            this.statusView.setText(R.string.sem_connecting);
        } else if (this.state.hasFlag(8)) {
            String long_user = talkerDisplayName();
            if (!(TextUtils.isEmpty(long_user) || long_user.length() <= 10)) {
                long_user = long_user.substring(0, 10) + "...";
            }
            this.statusView.setText(getString(R.string.sem_waiting_for, new Object[]{long_user}));
        } else if (this.state.hasFlag(2)) {
            this.statusView.setText(R.string.sem_ended_mode);
        } else if (this.state.hasFlag(1)) {
            this.statusView.setText(R.string.sem_ended_mode);
        } else if (this.state.hasFlag(128)) {
            String declined_user = talkerDisplayName();
            if (!(TextUtils.isEmpty(declined_user) || declined_user.length() <= 10)) {
                declined_user = declined_user.substring(0, 10) + "...";
            }
            this.statusView.setText(getString(R.string.sem_declined, new Object[]{declined_user}));
        } else if (this.state.hasFlag(65536)) {
            this.statusView.setText(R.string.sem_hold_speak);
            if (this.state.hasFlag(32)) {
                this.statusView.setText(R.string.sem_hold_speak);
            }
            if (this.state.hasFlag(1024)) {
                this.statusView.setText(R.string.sem_connecting);
            }
            if (this.state.hasFlag(512)) {
                this.statusView.setText(R.string.sem_speaking);
            }
            if (this.state.hasFlag(131072)) {
                String talk_user = talkerDisplayName();
                if (!(TextUtils.isEmpty(talk_user) || talk_user.length() <= 10)) {
                    talk_user = talk_user.substring(0, 10) + "...";
                }
                this.statusView.setText(getString(R.string.sem_who_speaking, new Object[]{talk_user}));
            }
            if (this.state.hasFlag(64)) {
                this.statusView.setTextColor(getResources().getColor(R.color.color_fe3824));
            }
        }
        // When 256 is absent or 2 is present, the tip is offered, any held token is released and
        // the talk button is disabled again after the enable above.
        if (!this.state.hasFlag(256) || this.state.hasFlag(2)) {
            showTipOnce();
            BibiTalkManager.getInstance();
            BibiTalkManager.releaseSpeakTokenIfHeld(this.room);
            this.talkButton.setEnabled(false);
        }
        // Both pulses follow their flags on every redraw. The isRunning guards in the start
        // methods keep repeated redraws from restarting a running pulse.
        if (this.state.hasFlag(512)) {
            startTalkPulse();
        } else {
            stopTalkPulse();
        }
        if (this.state.hasFlag(131072)) {
            startAvatarPulse();
        } else {
            stopAvatarPulse();
        }
    }

    private void showTipOnce() {
        if (!this.tipShown) {
            this.tipsView.setVisibility(0);
            // The tip stays up for 3000 ms through a post on the view itself.
            this.tipsView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    WalkieTalkieActivity.this.tipsView.setVisibility(8);
                }
            }, 3000);
            // The preference is written as soon as the tip is shown, not when it hides, so later
            // launches skip it even if the screen closes within the 3 s.
            PreferenceStore.getInstance(this).putBoolean("PREFERENCE_WALKIETALKIE_TIP_SHOWED", true);
            this.tipShown = true;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with onStop: the top bar is requested hidden while this screen is started and
        // shown again when it stops.
        hideTopBar();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        this.state.updateFlags(this.room);
        // No top bar is requested after the user closed or hung up the room. closeRoom sets those
        // fields before finishing, so onStop sees them.
        if (!this.closeRequested && !this.hungUp) {
            showTopBar();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] strings, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, strings, grantResults);
    }

    @Override
    protected void onCleanup() {
        // The null checks matter because onCreate can finish before buildPulseAnimators has run.
        if (this.avatarPulseAnimator != null) {
            this.avatarPulseAnimator.cancel();
        }
        if (this.talkPulseAnimator != null) {
            this.talkPulseAnimator.cancel();
        }
        super.onCleanup();
    }

    private String talkerDisplayName() {
        UserModel user = UserDataManager.getUser(this.room.getTalkerId());
        // Falls back to an empty string when the talker is not cached, which the length checks in
        // refreshViews leave uncut.
        return user != null ? user.getDisplayName() : "";
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.push_down_behind, R.anim.push_down);
        // Same reset rule as the invite screen's finish, after the push-down transition.
        if (!CallStateManager.getInstance().isWalkieTalkActive()) {
            BibiTalkManager.getInstance().resetCurrentRoom();
        }
    }

    @Override
    public void finishActivity() {
    }

    @Override
    protected boolean canShowAds() {
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_hide:
                hideScreen();
                return;
            case R.id.btn_speaker:
                toggleSpeaker();
                return;
            case R.id.btn_close:
                closeRoom();
                return;
            case R.id.btn_talk:
                // The click fires when the talk button is let go, after the touch listener has
                // already run stopTalking.
                onTalkReleased();
                return;
            case R.id.wt_tips:
                hideTip();
                return;
            default:
                return;
        }
    }

    /**
     * The speaker button moves the room's sound between the loudspeaker and the earpiece; the
     * button shows the loudspeaker on as selected.
     */
    private void toggleSpeaker() {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (audioManager.isSpeakerphoneOn()) {
            VoipSoundManager.getInstance().disableSpeakerphone();
        } else {
            VoipSoundManager.getInstance().enableSpeakerphone();
        }
        // The AudioManager is read again after the toggle rather than inverting the old value.
        this.speakerButton.setSelected(audioManager.isSpeakerphoneOn());
    }

    /**
     * A press of the talk button ends in a click once it is let go: the views show the room's
     * state again.
     */
    private void onTalkReleased() {
        refreshViews();
    }

    private void hideScreen() {
        // onRoomHandled is called on the room before the screen closes. Unlike closeRoom, this
        // path sets neither closeRequested nor hungUp, so onStop requests the top bar.
        BibiTalkManager.onRoomHandled(this.room);
        finish();
    }

    private void closeRoom() {
        // An ended room is closed and left at once with hungUp set. A live one plays the system
        // call tone, sets closeRequested before the redraw so the flags source reports it, and
        // finishes 2000 ms later.
        if (this.room.isEnded()) {
            BibiTalkManager.closeRoomByUser(this.room);
            this.hungUp = true;
            finish();
            return;
        }
        VoipSoundManager.getInstance().playSystemCallTone();
        BibiTalkManager.closeRoomByUser(this.room);
        this.closeRequested = true;
        refreshViews();
        postDelayedSafely(new Runnable() {
            @Override
            public void run() {
                WalkieTalkieActivity.this.finish();
            }
        }, 2000);
    }

    /**
     * A tap on the tip puts it away before its 3 s are up.
     */
    private void hideTip() {
        this.tipsView.setVisibility(View.GONE);
    }

    private void showTopBar() {
        WalkieTalkieService.requestShowTopBar(this);
    }

    private void hideTopBar() {
        WalkieTalkieService.requestHideTopBar(this);
    }

    private void startTalking() {
        // The token is acquired and the views redrawn only when promptMicrophoneFilePermissions
        // returns false; otherwise nothing else happens on this press.
        if (!PermissionUtils.promptMicrophoneFilePermissions(this)) {
            BibiTalkManager.acquireSpeakToken(this.room);
            refreshViews();
        }
    }

    private void stopTalking() {
        BibiTalkManager.releaseSpeakToken(this.room);
        refreshViews();
        // The talk pulse is cancelled here even when flag 512 is still set after the redraw.
        stopTalkPulse();
    }

    private void startAvatarPulse() {
        // start is skipped while the set is running, so a running pulse keeps its phase.
        if (!this.avatarPulseAnimator.isRunning()) {
            this.avatarPulseAnimator.start();
        }
    }

    private void stopAvatarPulse() {
        this.avatarPulseAnimator.cancel();
    }

    private void startTalkPulse() {
        if (!this.talkPulseAnimator.isRunning()) {
            this.talkPulseAnimator.start();
        }
    }

    private void stopTalkPulse() {
        this.talkPulseAnimator.cancel();
    }

    @Override
    protected void registerExtraActions(IntentFilter filter) {
        super.registerExtraActions(filter);
        if (filter != null) {
            // All three actions are handled in onLocalBroadcast. A null filter registers none of
            // them.
            filter.addAction("ACTION_GETWALKIETALKIEROOM");
            filter.addAction("ACTION_BIBI_REFRESHMEMBERSTATUS");
            filter.addAction("ACTION_BIBI_FINISHACTIVITY");
        }
    }

    @Override
    protected void onLocalBroadcast(Context context, Intent intent) {
        super.onLocalBroadcast(context, intent);
        if (intent != null) {
            String action = intent.getAction();
            if ("ACTION_BIBI_REFRESHMEMBERSTATUS".equals(action)) {
                refreshViews();
            } else if ("ACTION_BIBI_FINISHACTIVITY".equals(action)) {
                finish();
            } else if ("ACTION_GETWALKIETALKIEROOM".equals(action)) {
                int code = intent.getIntExtra("code", -1);
                // Code 0 means the room fetch succeeded and only a redraw is needed. Any other
                // code, including the -1 default, closes the screen.
                if (code == 0) {
                    refreshViews();
                } else {
                    // A receiver without VoIP support gets a message naming the talker. Other
                    // codes show the network error dialog carrying the code.
                    if (ECocoErrorcode.ECocoErrorcode_WalkieTalkie_RECEIVER_NOT_SUPPORT_VOIP.getValue() == code) {
                        showErrorMessage(getString(R.string.sem_older_version, new Object[]{talkerDisplayName()}));
                    } else {
                        showErrorDialog(R.string.network_error, code);
                    }
                    finish();
                }
            }
        }
    }

    /**
     * No-argument Handler constructor, so it binds to the looper of the thread that runs loadRoom,
     * which is onCreate's thread.
     */
    private static class TipHideHandler extends Handler {
        private TipHideHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
        }
    }
}
