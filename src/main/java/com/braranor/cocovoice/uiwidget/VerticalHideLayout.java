package com.braranor.cocovoice.uiwidget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A layout whose content can be dragged up or down (when setCanMove(true)). A drag of more than a
 * quarter of its height hides it and tells the listener; a shorter one springs back.
 */
public class VerticalHideLayout extends FrameLayout {

    /**
     * Told when the layout asks to be closed. The pages name this call closeAd or
     * onHideRequested: onHideRequested, which the layout calls, hands on to closeAd, which
     * the ad layouts call, so a page implements either.
     */
    public interface OnHideListener {
        default void closeAd() {
        }

        default void onHideRequested() {
            closeAd();
        }
    }

    /** A hide listener that is also told onHide. */
    public interface HideListener extends OnHideListener {
        default void onHide() {
            onHideRequested();
        }
    }

    private static final int ANIMATION_DURATION = 200;

    protected OnHideListener hideListener;

    protected HideListener mHideListener;

    private boolean canMove;
    private boolean dragging;
    private float downY;
    private final int touchSlop;

    public VerticalHideLayout(Context context) {
        this(context, null);
    }

    public VerticalHideLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setCanMove(boolean canMove) {
        this.canMove = canMove;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!canMove) {
            return super.onInterceptTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getRawY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getRawY() - downY) > touchSlop) {
                    dragging = true;
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!canMove) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getRawY();
                dragging = false;
                super.onTouchEvent(ev);
                return true;
            case MotionEvent.ACTION_MOVE: {
                float dy = ev.getRawY() - downY;
                if (!dragging && Math.abs(dy) > touchSlop) {
                    dragging = true;
                    // A drag is no click: the pressed state is dropped.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (dragging) {
                    scrollTo(0, (int) -dy);
                    return true;
                }
                return super.onTouchEvent(ev);
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    if (Math.abs(getScrollY()) > getHeight() / 4) {
                        hide(getScrollY() > 0);
                    } else {
                        scrollBack();
                    }
                    return true;
                }
                return super.onTouchEvent(ev);
            default:
                return super.onTouchEvent(ev);
        }
    }

    private void scrollBack() {
        ValueAnimator animator = ValueAnimator.ofInt(getScrollY(), 0);
        animator.setDuration(ANIMATION_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollTo(0, (Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    /** Moves the content out (up when toTop), then hides the layout and tells the listener. */
    private void hide(boolean toTop) {
        ValueAnimator animator = ValueAnimator.ofInt(getScrollY(), toTop ? getHeight() : -getHeight());
        animator.setDuration(ANIMATION_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollTo(0, (Integer) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setVisibility(GONE);
                if (mHideListener != null) {
                    mHideListener.onHide();
                } else if (hideListener != null) {
                    hideListener.onHideRequested();
                }
            }
        });
        animator.start();
    }
}
