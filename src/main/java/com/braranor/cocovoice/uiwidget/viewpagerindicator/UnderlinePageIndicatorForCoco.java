package com.braranor.cocovoice.uiwidget.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.braranor.cocovoice.uiwidget.PageIndicator;

/**
 * A line under the tab of the current page of a ViewPager, shaded from one colour to another. It
 * follows the pager while it scrolls. With fades on, the line fades out once the pager rests.
 */
public class UnderlinePageIndicatorForCoco extends View implements PageIndicator {

    private static final int FADE_DELAY = 300;
    private static final int FADE_LENGTH = 400;
    private static final int FADE_FRAME = 30;

    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean fades = true;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    private int scrollState;
    private int currentPage;
    private float positionOffset;
    private int startColor = 0xFF009BDF;
    private int endColor = 0xFF009BDF;

    private final Runnable fadeRunnable = new Runnable() {
        @Override
        public void run() {
            if (!fades) {
                return;
            }
            int alpha = Math.max(selectedPaint.getAlpha() - 0xFF * FADE_FRAME / FADE_LENGTH, 0);
            selectedPaint.setAlpha(alpha);
            invalidate();
            if (alpha > 0) {
                postDelayed(this, FADE_FRAME);
            }
        }
    };

    public UnderlinePageIndicatorForCoco(Context context) {
        this(context, null);
    }

    public UnderlinePageIndicatorForCoco(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFades(boolean fades) {
        if (this.fades != fades) {
            this.fades = fades;
            if (fades) {
                post(fadeRunnable);
            } else {
                removeCallbacks(fadeRunnable);
                selectedPaint.setAlpha(0xFF);
                invalidate();
            }
        }
    }

    /** Colours of the line at its left and at its right end. */
    public void setColors(int startColor, int endColor) {
        this.startColor = startColor;
        this.endColor = endColor;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        int count = viewPager.getAdapter().getCount();
        if (count == 0) {
            return;
        }
        float pageWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) count;
        float left = getPaddingLeft() + pageWidth * (currentPage + positionOffset);
        int alpha = selectedPaint.getAlpha();
        selectedPaint.setShader(new LinearGradient(left, 0, left + pageWidth, 0, startColor, endColor, Shader.TileMode.CLAMP));
        selectedPaint.setAlpha(alpha);
        canvas.drawRect(left, getPaddingTop(), left + pageWidth, getHeight() - getPaddingBottom(), selectedPaint);
    }

    @Override
    public void setViewPager(ViewPager view) {
        if (viewPager == view) {
            return;
        }
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = view;
        viewPager.addOnPageChangeListener(this);
        currentPage = viewPager.getCurrentItem();
        invalidate();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        viewPager.setCurrentItem(item);
        currentPage = item;
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        currentPage = position;
        this.positionOffset = positionOffset;
        if (fades) {
            removeCallbacks(fadeRunnable);
            selectedPaint.setAlpha(0xFF);
            if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                postDelayed(fadeRunnable, FADE_DELAY);
            }
        }
        invalidate();
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
            currentPage = position;
            positionOffset = 0;
            invalidate();
        }
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        scrollState = state;
        if (fades && state == ViewPager.SCROLL_STATE_IDLE) {
            postDelayed(fadeRunnable, FADE_DELAY);
        }
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
