/*
 * Draws reward coins that bob up and down in a FrameLayout and fly to a corner when tapped.
 * showRewards posts populate, which clears the old coins, puts up to thirteen new ones on random
 * slots from a fixed table of screen fractions (or a single placeholder coin when there are none),
 * gives each one a speed and starts the bobbing. A Handler tick every 12 ms moves every coin and
 * the fixed power button by its speed, using view tags for direction, base y and speed. A tapped
 * coin asks the server to collect it and shrinks toward an end point beside the top edge. resume
 * and pause start and stop the ticks.
 */
package com.braranor.cocovoice.activity.gold;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.braranor.baba.R;
import com.braranor.cocovoice.activity.analytics.AnalyticsTracker;
import com.braranor.cocovoice.activity.burying.UserActionTracker;
import com.braranor.cocovoice.activity.setting.LanguageManager;
import com.braranor.cocovoice.activity.tab.MainTabNavigator;
import com.braranor.cocovoice.bizlogicservice.MiscRpcRequests;
import com.braranor.cocovoice.utils.AppUtils;
import com.selvevik.javaserver.misc.proto.GoldRewardPB;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

public final class GoldView extends FrameLayout {

    // Ticks every 12 ms while running to move the floating views up and down
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (!running) {
                return;
            }

            updateOffsets();
            if (!hasMessages(1)) {
                sendEmptyMessageDelayed(1, 3 * 4);
            }
        }
    };

    /**
     * Speeds are pixels moved per 12 ms tick. At 0.3 a coin covers the 10 px from its base to a
     * turning point in about 34 ticks, roughly 400 ms.
     */
    private List<Float> speeds = Arrays.asList(.3f, 0.2f, .1f);

    /**
     * Slots not yet used in the current fill; populate refills it from SPOTS and takePosition
     * removes each slot it hands out.
     */
    private List<Spot> freePositions = new ArrayList<>();
    private Random random = new Random();
    /**
     * Coins still floating; a tapped coin leaves this list at once, so the isEmpty check in
     * collectReward tells whether it was the last one.
     */
    private List<View> goldViews = new ArrayList<>();

    private int itemLayout = R.layout.gold_item;
    /**
     * Read by the tick handler and by the fly-away animation; when false, the handler does not
     * reschedule itself and running fly-aways stop moving.
     */
    private boolean running;

    private int width, height;
    private View emptyView;
    private View increaseView;

    /**
     * Length of the view's diagonal in pixels, used to scale fly-away time to distance.
     */
    private float diagonal;

    private Point endPoint;

    /**
     * Fourteen slots given as fractions of width and height; since at most thirteen coins are
     * placed per fill, one fill never runs the free list dry.
     */
    private static final List<Spot> SPOTS = new ArrayList<>();
    private boolean isRtl;
    private LayoutInflater inflater;

    static {
        SPOTS.add(new Spot(.05f, .1f));
        SPOTS.add(new Spot(.1f, .4f));
        SPOTS.add(new Spot(.15f, .7f));
        SPOTS.add(new Spot(.2f, .05f));
        SPOTS.add(new Spot(.25f, .35f));
        SPOTS.add(new Spot(.3f, .65f));
        SPOTS.add(new Spot(.35f, .1f));
        SPOTS.add(new Spot(.4f, .4f));
        SPOTS.add(new Spot(.45f, .7f));
        SPOTS.add(new Spot(.55f, .15f));
        SPOTS.add(new Spot(.6f, .35f));
        SPOTS.add(new Spot(.65f, .65f));
        SPOTS.add(new Spot(.8f, .4f));
        SPOTS.add(new Spot(.8f, .7f));
    }

    private static final class Spot {
        /**
         * Fractions of the current size; setChildViewLocation multiplies them by width and height.
         */
        private float ratioX, ratioY;

        private Spot(float ratioX, float ratioY) {
            this.ratioX = ratioX;
            this.ratioY = ratioY;
        }
    }

    public GoldView(@NonNull Context context) {
        this(context, null);
    }

    public GoldView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GoldView(@NonNull Context context, @Nullable AttributeSet attrs,
                    int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The inflater must exist before setupIncreaseView inflates the power button.
        inflater = LayoutInflater.from(getContext());
        setupIncreaseView();
    }

    private void setupIncreaseView() {
        // Inflated with this view as parent only to get FrameLayout params, which are then set to
        // the top right corner.
        increaseView = inflater.inflate(R.layout.gold_increase_item, this, false);
        LayoutParams params = (LayoutParams) increaseView.getLayoutParams();
        params.gravity = Gravity.TOP | Gravity.RIGHT;

        // Sets the direction and base y tags needed by setOffSet; the speed tag is added by
        // setViewSpd just after.
        increaseView.setTag(R.string.isUp, false);
        increaseView.setTag(R.string.original_y, increaseView.getY());

        // Taking the view off any other parent first keeps addView from failing because the child
        // already has a parent.
        if (increaseView.getParent() != null) {
            ((ViewGroup) increaseView.getParent()).removeView(increaseView);
        }

        addView(increaseView);
        // The power button is not in goldViews, so clearViews never removes it; updateOffsets
        // moves it separately on every tick.
        setViewSpd(increaseView);
        increaseView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent values = new Intent();
                values.putExtra("KEY_URL", GoldUrls.getGetPowerUrl());
                values.putExtra("KEY_NEEDRIGHTBUTTON", true);
                MainTabNavigator.open(GoldView.this.getContext(), 300, values);
                UserActionTracker.recordAction(UserActionTracker.ACTION_22706);
            }
        });
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        isRtl = LanguageManager.isRtl();
        // For example, a 600 by 800 view has a diagonal of 1000, which animateToTarget divides
        // into its 2000 ms base time.
        diagonal = (float) Math.sqrt(w * w + h * h);
        if (isRtl) {
            // The end point is 15 dp in from the right edge in right-to-left layouts and from the
            // left side otherwise, always at y 0.
            endPoint = new Point(getRight() - AppUtils.dpToPx(15), 0);
        } else
            endPoint = new Point((int) getX() + AppUtils.dpToPx(15), 0);
        width = w;
        height = h;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the ticks once the view leaves the window.
        stopFloating();
    }

    private void clearViews() {
        // Each view removed here is also dropped from goldViews, and the free slots are emptied so
        // resetPositions can refill them from scratch.
        for (int i = 0; i < goldViews.size(); i++) {
            removeView(goldViews.get(i));
        }
        goldViews.clear();
        freePositions.clear();
    }

    public void showRewards(@Nullable final List<GoldRewardPB> rewards,final boolean visible) {
        // Posting runs populate on the main thread through the view's queue, whichever thread
        // calls showRewards.
        post(new Runnable() {
            @Override
            public void run() {
                populate(rewards,visible);
            }
        });
    }




    private void populate(List<GoldRewardPB> rewards,boolean visible) {
        // Order matters: speeds are set only after the new coins exist, and floating starts last,
        // so every coin has its direction, base y and speed tags before the first tick reads them.
        clearViews();
        resetPositions();
        addRewardViews(rewards);
        resetSpeeds();
        if(visible)
            startFloating();
    }

    private void resetPositions() {
        freePositions.addAll(SPOTS);
    }

    private void addRewardViews(List<GoldRewardPB> rewards) {
        // A null or empty list shows one placeholder coin with the mining text; it is inflated
        // once and reused on later fills.
        if (rewards == null || rewards.isEmpty()) {
            if (emptyView == null) {
                emptyView = inflater.inflate(itemLayout, this, false);
                ((TextView) emptyView.findViewById(R.id.gold_ammount)).setText(R.string.baba_gold_mining);
            }

            if (emptyView != null) {
                LayoutParams params = (LayoutParams) emptyView.getLayoutParams();
                params.gravity = Gravity.CENTER;
                // The placeholder sits at 40% of the height and gets a random first direction.
                emptyView.setY(height * .4f);

                emptyView.setTag(R.string.isUp, random.nextBoolean());
                emptyView.setTag(R.string.original_y, emptyView.getY());
                goldViews.add(emptyView);

                // The same placeholder view is reused, so it is detached before animateIn adds it
                // again.
                if (emptyView.getParent() != null)
                    ((ViewGroup) emptyView.getParent()).removeView(emptyView);
                animateIn(emptyView);
            }


        } else {
            for (int i = 0; i < rewards.size(); i++) {
                // Only the first thirteen rewards get a coin; the rest are skipped for this fill.
                if (i == 13) {
                    break;
                }

                final GoldRewardPB item = rewards.get(i);
                final View view = inflater.inflate(itemLayout, this, false);
                View bg = view.findViewById(R.id.gold_bg);
                // gold_type 0 gives the plain coin with the lucky tip hidden; any other value
                // gives the lucky coin with the tip shown.
                bg.setBackgroundResource(item.gold_type == 0?R.drawable.gold_sz:R.drawable.luckygold);
                TextView luck = (TextView) view.findViewById(R.id.lucky_tip);
                luck.setVisibility(item.gold_type == 0?GONE:VISIBLE);
                TextView textView = (TextView) view.findViewById(R.id.gold_ammount);
                view.setTag(item);
                textView.setText(String.valueOf(item.gold_amount));
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener is removed on the first tap, so a second tap during the
                        // fly-away cannot collect the same reward twice.
                        view.setOnClickListener(null);
                        collectReward(view);
                    }
                });
                // The coin keeps its reward in the untagged slot and its motion state in keyed
                // tags, so neither overwrites the other.
                view.setTag(R.string.isUp, random.nextBoolean());
                setChildViewLocation(view);
                goldViews.add(view);
                animateIn(view);
            }
        }
    }

    private void animateIn(View view) {
        // Starts the view invisible and at zero scale, then grows it to full size over 500 ms.
        addView(view);
        view.setAlpha(0f);
        view.setScaleX(0f);
        view.setScaleY(0f);

        view.animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(500).start();
    }

    private void collectReward(final View view) {
        // Removing the coin first lets the collect request know whether this was the last coin
        // left.
        goldViews.remove(view);
        Object object = view.getTag();
        if (object instanceof GoldRewardPB) {
            GoldUrls.refreshIfOnline();
            GoldRewardPB resp = (GoldRewardPB) object;
            // The reward id and the last-coin flag go to the server, with the GoldActivityManager
            // instance passed along as the third argument.
            MiscRpcRequests.collectGold(resp.gold_id.longValue(),
                    goldViews.isEmpty(),
                    GoldActivityManager.getInstance());
            AnalyticsTracker.logGoldCollectClick();
        }
        // The base y is stored as the current y when the coin is tapped.
        view.setTag(R.string.original_y, view.getY());
        animateToTarget(view);
    }

    private void setChildViewLocation(View child) {
        // Each placed coin uses up one free slot; before the first size change width and height
        // are 0, so every coin would land at the top left.
        Spot spot = takePosition(freePositions);
        child.setX(width * spot.ratioX);
        child.setY(height * spot.ratioY);
        child.setTag(R.string.original_y, child.getY());
    }

    private Spot takePosition(List<Spot> positions) {
        // An empty list is refilled from SPOTS before drawing; the only caller passes
        // freePositions, the list that resetPositions fills.
        if (positions.size() <= 0) {
            resetPositions();
        }
        Spot spot = positions.get(random.nextInt(positions.size()));
        positions.remove(spot);
        return spot;
    }

    private void resetSpeeds() {
        for (int i = 0; i < goldViews.size(); i++) {
            setViewSpd(goldViews.get(i));
        }
    }

    private void setViewSpd(View view) {
        // Picks one of the three speeds at random for this view.
        view.setTag(R.string.spd, speeds.get(random.nextInt(speeds.size())));
    }

    private void updateOffsets() {
        for (int i = 0; i < goldViews.size(); i++) {
            setOffSet(goldViews.get(i));
        }
        // The power button bobs with the coins even though it is not in goldViews.
        setOffSet(increaseView);
    }

    // Moves the view one step and turns it around at 10 px from its original y
    private void setOffSet(View view) {
        if (view == null) {
            return;
        }
        // These casts assume the spd, original_y and isUp tags were all set earlier; a view
        // missing any of them cannot be moved here.
        float spd = (float) view.getTag(R.string.spd);
        float originalY = (float) view.getTag(R.string.original_y);
        float y;
        // When isUp is true the view moves up, since y decreases.
        if ((boolean) view.getTag(R.string.isUp)) {
            y = view.getY() - spd;
        } else {
            y = view.getY() + spd;
        }

        float offset = y - originalY;
        if (offset > 10) {
            y = originalY + 10;
            view.setTag(R.string.isUp, true);
        } else if (offset < -10) {
            y = originalY - 10;
            // A new random speed is chosen only at the top turning point, so each up and down
            // cycle can run at its own speed.
            setViewSpd(view);
            view.setTag(R.string.isUp, false);
        }
        view.setY(y);
    }

    public float distance(Point from, Point to) {
        float dx = Math.abs(to.x - from.x);
        float dy = Math.abs(to.y - from.y);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    private void animateToTarget(final View view) {
        final float startX = view.getX();
        final float startY = view.getY();
        float distance = distance(new Point((int) startX, (int) startY), endPoint);
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(1f, 0f);
        // Duration grows with distance: at a diagonal of 1000, a coin 500 px from the end point
        // takes 2000 / 1000 * 500 = 1000 ms.
        valueAnimator.setDuration((long) (2000f / diagonal * distance));
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // While paused, frames are skipped and the coin stays still, but the end listener
                // still removes it when the animation finishes.
                if (!running) {
                    return;
                }

                float value = (float) animation.getAnimatedValue();
                // The animated value runs from 1 to 0 and is used for alpha, scale and translation
                // together. Left to right, translation shrinks from the start coordinates toward
                // 0. Right to left, x instead grows from startX by the gap to the end point's x.
                if (isRtl) {
                    float x = Math.abs(endPoint.x - startX);
                    applyTransform(view, value, value * startY, startX + x * (1f - value));
                } else
                    applyTransform(view, value, value * startY, value * startX);
            }
        });

        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The coin is removed from the layout only once the animation ends; it already
                // left goldViews when it was tapped.
                removeView(view);
            }
        });

        valueAnimator.start();
    }

    private void applyTransform(
            final View view,
            float alpha,
            float translationY,
            float translationX) {
        view.setTranslationY(translationY);
        view.setTranslationX(translationX);

        view.setAlpha(alpha);
        view.setScaleY(alpha);
        view.setScaleX(alpha);
    }

    private void startFloating() {
        // Returning early when already running keeps two tick chains from running side by side.
        if(running){
            return;
        }
        running = true;
        if (!handler.hasMessages(1)) {
            handler.sendEmptyMessage(1);
        }
    }

    private void stopFloating() {
        running = false;
        // Clearing the flag is what ends the chain: the next tick sees running false and returns
        // without rescheduling.
        handler.removeCallbacksAndMessages(this);
    }
    public void resume(){
        startFloating();
    }

    public void pause(){
        stopFloating();
    }

}
