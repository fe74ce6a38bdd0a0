package com.braranor.cocovoice.uiwidget.pulltorefresh;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import com.braranor.baba.R;

/**
 * Spinner of the pull-to-refresh header: while pulled it turns with the pull scale, while loading
 * it spins until stopLoading.
 */
public class PullToRefreshProgressView extends View {

    /** Size used when the layout leaves it to the view (wrap_content). */
    private static final int DEFAULT_SIZE_DP = 30;

    private Drawable loadingDrawable;
    private float rotateScale = 0;
    private Animation loadingAnimation;

    public PullToRefreshProgressView(Context context) {
        super(context);
        init();
    }

    public PullToRefreshProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PullToRefreshProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        loadingDrawable = getResources().getDrawable(R.drawable.moments_loading);
        loadingAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        loadingAnimation.setInterpolator(new LinearInterpolator());
        loadingAnimation.setDuration(1000);
        loadingAnimation.setRepeatCount(Animation.INFINITE);
        loadingAnimation.setRepeatMode(Animation.RESTART);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (DEFAULT_SIZE_DP * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        loadingDrawable.setBounds(0, 0, getWidth(), getHeight());
        canvas.save();
        // Clockwise about the centre: scale 0.5 gives half a turn.
        canvas.rotate(rotateScale * 360, getWidth() / 2f, getHeight() / 2f);
        loadingDrawable.draw(canvas);
        canvas.restore();
    }

    public void setRotateScale(float scale) {
        rotateScale = scale;
        invalidate();
    }

    public void showLoading() {
        startAnimation(loadingAnimation);
    }

    public void stopLoading() {
        clearAnimation();
    }
}
