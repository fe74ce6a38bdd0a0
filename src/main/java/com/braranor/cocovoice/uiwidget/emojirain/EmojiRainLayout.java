package com.braranor.cocovoice.uiwidget.emojirain;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Rains emoji images down over the page: every drop frequency, per images (chosen among the added
 * emojis) start at random places above the top and fall past the bottom in the drop duration; the
 * rain stops after the duration.
 */
public class EmojiRainLayout extends FrameLayout {

    private final List<Integer> emojis = new ArrayList<Integer>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Random random = new Random();
    private final int emojiSize;
    private int per = 6;
    private int duration = 8000;
    private int dropDuration = 2400;
    private int dropFrequency = 500;
    private long startTime;

    private final Runnable dropTask = new Runnable() {
        @Override
        public void run() {
            if (System.currentTimeMillis() - startTime >= duration) {
                return;
            }
            for (int i = 0; i < per; i++) {
                dropOne();
            }
            handler.postDelayed(this, dropFrequency);
        }
    };

    public EmojiRainLayout(Context context) {
        this(context, null);
    }

    public EmojiRainLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        emojiSize = (int) (36 * getResources().getDisplayMetrics().density);
    }

    /** Adds an emoji (a drawable resource) to the rain. */
    public void addEmoji(int emojiResId) {
        emojis.add(emojiResId);
    }

    public void clearEmojis() {
        emojis.clear();
    }

    /** Emojis that start at each drop. */
    public void setPer(int per) {
        this.per = per;
    }

    /** How long the rain lasts, in milliseconds. */
    public void setDuration(int duration) {
        this.duration = duration;
    }

    /** How long one emoji takes to fall, in milliseconds. */
    public void setDropDuration(int dropDuration) {
        this.dropDuration = dropDuration;
    }

    /** Milliseconds between drops. */
    public void setDropFrequency(int dropFrequency) {
        this.dropFrequency = dropFrequency;
    }

    public void startDropping() {
        handler.removeCallbacks(dropTask);
        startTime = System.currentTimeMillis();
        handler.post(dropTask);
    }

    public void stopDropping() {
        handler.removeCallbacks(dropTask);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).animate().cancel();
        }
        removeAllViews();
    }

    private void dropOne() {
        if (emojis.isEmpty() || getWidth() == 0) {
            return;
        }
        final ImageView view = new ImageView(getContext());
        view.setImageResource(emojis.get(random.nextInt(emojis.size())));
        addView(view, new LayoutParams(emojiSize, emojiSize));
        view.setTranslationX(random.nextInt(Math.max(1, getWidth() - emojiSize)));
        view.setTranslationY(-emojiSize - random.nextInt(emojiSize));
        view.setRotation(random.nextInt(60) - 30);
        view.animate().translationY(getHeight() + emojiSize).setDuration(dropDuration)
                .setInterpolator(new LinearInterpolator()).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        removeFinished(view);
                    }
                }).start();
    }

    private void removeFinished(final View view) {
        post(new Runnable() {
            @Override
            public void run() {
                removeView(view);
            }
        });
    }
}
