package com.braranor.cocovoice.uiwidget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * A ListView whose header picture stretches when the list is pulled down at its top (up to its
 * height times the ratio given to setViewsBounds) and springs back on release.
 */
public class ParallaxScollListView extends ListView {

    private static final int SPRING_BACK_DURATION = 300;

    private View parallaxView;
    private int originalHeight = -1;
    private int maxHeight = -1;
    private double zoomRatio = 1;

    public ParallaxScollListView(Context context) {
        super(context);
    }

    public ParallaxScollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ParallaxScollListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setParallaxImageView(View view) {
        parallaxView = view;
    }

    /** The picture may stretch to zoomRatio times its height. */
    public void setViewsBounds(double zoomRatio) {
        this.zoomRatio = zoomRatio;
        originalHeight = -1;
    }

    private boolean measureBounds() {
        if (parallaxView == null) {
            return false;
        }
        if (originalHeight <= 0) {
            originalHeight = parallaxView.getHeight();
            if (originalHeight <= 0) {
                return false;
            }
            maxHeight = (int) (originalHeight * zoomRatio);
        }
        return true;
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
                                   int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        if (isTouchEvent && deltaY < 0 && measureBounds() && parallaxView.getHeight() < maxHeight) {
            // Pulled down at the top: the picture grows by half the finger's way.
            parallaxView.getLayoutParams().height = Math.min(maxHeight, parallaxView.getHeight() - deltaY / 2);
            parallaxView.requestLayout();
            return true;
        }
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
                maxOverScrollX, maxOverScrollY, isTouchEvent);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && parallaxView != null
                && originalHeight > 0 && parallaxView.getHeight() > originalHeight) {
            ValueAnimator animator = ValueAnimator.ofInt(parallaxView.getHeight(), originalHeight);
            animator.setDuration(SPRING_BACK_DURATION);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    parallaxView.getLayoutParams().height = (Integer) animation.getAnimatedValue();
                    parallaxView.requestLayout();
                }
            });
            animator.start();
        }
        return super.onTouchEvent(ev);
    }

    /** True when the last row is shown. */
    public boolean isLastItemVisible() {
        return getCount() == 0 || getLastVisiblePosition() >= getCount() - 1;
    }

    /** True when the last row is shown down to its bottom. */
    public boolean isAtBottom() {
        if (!isLastItemVisible()) {
            return false;
        }
        View last = getChildAt(getChildCount() - 1);
        return last == null || last.getBottom() <= getHeight() - getPaddingBottom();
    }
}
