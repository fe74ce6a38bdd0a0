/*
 * Drives the chat input bar's hold-to-record voice UI. A press swaps the text entry for a
 * recording strip with a slide-to-cancel hint, and finger movement scrolls that hint. Sliding far
 * enough left cancels, with a drop animation at the emoji button. State goes from 1 to 2 on touch
 * down and back to 1 on cancel or release, so a cancel and the following release never both hide
 * the UI. The deal* and tip* methods only delegate to the on* handlers.
 */
package com.braranor.cocovoice.activity.chat;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.CocoBaseActivity;
import com.braranor.cocovoice.activity.chat.control.ChatProperty;
import com.braranor.cocovoice.activity.chat.control.ChatTarget;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.SoundPlayer;
import com.braranor.cocovoice.utils.VibrateHelper;
import com.braranor.cocovoice.utils.device.ScreenUtil;

final class VoiceSlideController implements VoicePressListener, IVoiceViewControl {

    private CocoBaseActivity baseActivity;

    private ChatTarget voiceController;

    /**
     * The chat of the older chat page (ChatBaseFragment), which has no ChatTarget.
     */
    private ChatProperty chatProperty;

    //View
    private View slideScroller;
    private View voiceNoteLayout;
    private View textEntryLayout;
    private View slideAnimationView;
    private View cancelAnimationView;
    private TextView infoText;
    private ImageView emojiButton;
    private ImageView voiceButton;
    private ImageView dropAnimationView;

    private TouchVelocityTracker velocityTracker;

    private int screenWidth;
    private int startX;

    private int currentX; 
    private int previousX; 

    // 1: idle, 2: pressing
    private int state = 1; 
    private Animation slideInAnim;
    private Animation cancelAnim;
    private Animation slideOutLeftAnim;
    private Animation slideInLeftAnim;
    private Animation slideOutRightAnim;
    private Animation micTwinkleAnim;
    private Animation growAnim;


    /**
     * Passes a null ChatTarget so that isMuted falls back to chatProperty.
     */
    VoiceSlideController(CocoBaseActivity baseActivity, ChatProperty chatProperty) {
        this(baseActivity, (ChatTarget) null);
        this.chatProperty = chatProperty;
    }

    VoiceSlideController(CocoBaseActivity baseActivity, ChatTarget voiceController) {
        this.baseActivity = baseActivity;
        this.voiceController = voiceController;

        slideScroller = baseActivity.findViewById(R.id.voice_note_slide_to_cancel_scroller);

        voiceNoteLayout = baseActivity.findViewById(R.id.voice_note_layout);
        // An empty click listener makes the layout clickable, so taps on it are consumed instead
        // of reaching views beneath it.
        voiceNoteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        textEntryLayout = baseActivity.findViewById(R.id.text_entry_layout);

        slideAnimationView = baseActivity.findViewById(R.id.voice_note_slide_to_cancel_animation);
        cancelAnimationView = baseActivity.findViewById(R.id.voice_cancel_animation);
        // Swallows clicks the same way as voiceNoteLayout.
        cancelAnimationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        infoText = (TextView) baseActivity.findViewById(R.id.voice_note_info);
        emojiButton = (ImageView) baseActivity.findViewById(R.id.showEmojiBtn);
        voiceButton = (ImageView) baseActivity.findViewById(R.id.chat_voice_btn);
        dropAnimationView = (ImageView) baseActivity.findViewById(R.id.voice_drop_animation);

        TextView slideTextView = (TextView) baseActivity.findViewById(R.id.voice_note_slide_to_cancel);
        slideTextView.setText("< " + AppUtils.getString(R.string.baba_chats_slide)); 
        loadAnimations();

        velocityTracker = new TouchVelocityTracker();
    }

    private void loadAnimations() {
        Context ctx = BabaApplication.getAppContext();

        // Screen width is read once here, and onTouchMove derives its cancel line from it.
        screenWidth = ScreenUtil.getScreenWidth();

        cancelAnim = AnimationUtils.loadAnimation(ctx, R.anim.record_cancle);
        slideInAnim = AnimationUtils.loadAnimation(ctx, R.anim.record_slide_in_right);
        slideInLeftAnim = AnimationUtils.loadAnimation(ctx, R.anim.record_slide_in_left);
        slideOutLeftAnim = AnimationUtils.loadAnimation(ctx, R.anim.record_slide_out_left);
        slideOutRightAnim = AnimationUtils.loadAnimation(ctx, R.anim.record_slide_out_right);
        growAnim = AnimationUtils.loadAnimation(ctx, R.anim.record_grow_from_center);
        micTwinkleAnim = AnimationUtils.loadAnimation(ctx, R.anim.record_mic_twinkle);
    }

    /**
     * Vibrates, slides the recording strip in while the text entry slides out left, and starts the
     * hint and mic animations.
     */
    private void showRecordingUi() {
        VibrateHelper.vibrate(100L);
        voiceNoteLayout.startAnimation(slideInAnim);
        voiceNoteLayout.setVisibility(View.VISIBLE);
        textEntryLayout.startAnimation(slideOutLeftAnim);

        slideAnimationView.startAnimation(cancelAnim);
        cancelAnimationView.setVisibility(View.VISIBLE);
        cancelAnimationView.startAnimation(micTwinkleAnim);
    }

    /**
     * Cancel passes true to slide the strip out right and bring the text entry back from the left;
     * release passes false and hides without those slides.
     */
    private void hideRecordingUi(boolean startAnim) {
        VibrateHelper.vibrate(100L);
        voiceNoteLayout.setVisibility(View.GONE);
        if (startAnim) {
            voiceNoteLayout.startAnimation(slideOutRightAnim);
            textEntryLayout.startAnimation(slideInLeftAnim);
        }
        slideAnimationView.clearAnimation();
        cancelAnimationView.clearAnimation();
        cancelAnimationView.setVisibility(View.GONE);
    }

    private void playDropAnimation() {
        emojiButton.setVisibility(View.INVISIBLE);
        dropAnimationView.setVisibility(View.VISIBLE);
        AnimationDrawable dropAnim = (AnimationDrawable) dropAnimationView.getDrawable();
        if (dropAnim != null) {
            // Stopping first makes start replay the frame animation from its first frame, even if
            // an earlier drop is still running.
            dropAnim.stop();
            dropAnim.start();
        }
        // After 900 ms, the drop view is hidden and the emoji button grows back in.
        baseActivity.postDelayedSafely(new Runnable() {
            @Override
            public void run() {
                dropAnimationView.setVisibility(View.GONE);
                emojiButton.startAnimation(growAnim);
                emojiButton.setVisibility(View.VISIBLE);
            }
        }, 900L);
    }

    private boolean isMuted() {
        // A ChatTarget, when present, takes precedence over chatProperty.
        return voiceController != null ? voiceController.isMuted() : chatProperty.isSilent();
    }

    // The same handling under the names the older chat page (ChatBaseFragment) calls.

    @Override
    public void tipRecordTime(long recordLength) {
        onDurationChanged(recordLength);
    }

    @Override
    public void tipTooShort() {
        // Plays the same sound as onPressStart, subject to the same mute check.
        onPressStart();
    }

    @Override
    public void dealDownEvent(MotionEvent ev) {
        onTouchDown(ev);
    }

    @Override
    public boolean dealMoveEvent(MotionEvent ev) {
        return onTouchMove(ev);
    }

    @Override
    public boolean dealUpEvent(MotionEvent ev) {
        return onTouchUp(ev);
    }

    @Override
    public void onPressStart() {
        if (!isMuted()) {
            SoundPlayer.getInstance().playRecordCancel();
        }
    }

    @Override
    public void onDurationChanged(long duration) {
        int time = AppUtils.getSeconds(duration);
        int newTimer = time;
        // Minutes and seconds are split, so 7 s shows "0:07" and 75 s shows "1:15".
        String recording_length = String.format("%01d:%02d", newTimer / 60, newTimer % 60);
        infoText.setText(recording_length);
    }

    @Override
    public void onTouchDown(MotionEvent event) {
        velocityTracker.addMovement(event);
        // Scroll is reset before the UI shows, so the hint starts at its resting position.
        velocityTracker.resetScroll(slideScroller);
        showRecordingUi();

        currentX = (int) event.getRawX();
        // previousX starts at the down position, so the first move's delta is measured from where
        // the press began.
        previousX = (int) event.getRawX(); 

        int[] location = new int[2];
        voiceButton.getLocationOnScreen(location);
        // startX is the voice button's left edge in screen coordinates.
        startX = location[0];

        state = 2;
    }

    @Override
    public boolean onTouchMove(MotionEvent event) {
        // get the current X of the finger
        currentX = (int) event.getRawX();

        // obtain the distance finger moved
        int value = previousX - currentX;

        // value is positive when the finger moves left, e.g. 300 to 280 gives 20, so the hint
        // scrolls by the distance the finger moved.
        if (!(event.getX() + startX > startX && event.getX() + startX < startX + voiceButton.getWidth())) { // scroll only while the finger is outside the voice button
            slideScroller.scrollBy(value, 0);
        }

        // Updating previousX makes each move's delta incremental rather than cumulative.
        previousX = currentX;

        //to cancel recording
        if (currentX < screenWidth / 2 + 50 && state == 2) {
            // Reached once the finger is left of the middle plus 50, e.g. below 590 on a 1080-wide
            // screen. The state check makes this fire once per press.
            if (!isMuted()) {
                SoundPlayer.getInstance().playRecordCancel();
            }
            velocityTracker.resetScroll(slideScroller);
            // Recycles the platform tracker; the next touch down obtains a new one.
            velocityTracker.release();
            hideRecordingUi(true);
            playDropAnimation();
            state = 1;
            // Returns false once recording is cancelled and true while the press continues.
            return false;
        }
        return true;
    }

    @Override
    public boolean onTouchUp(MotionEvent event) {
        // After a cancel, state is already 1, so the strip is not hidden a second time.
        if (state == 2) {
            hideRecordingUi(false);
            state = 1;
        }

        return false;
    }
}
