/*
 * Drives a pull-to-refresh header whose PullToRefreshProgressView follows the pull. Each onPull
 * passes the scale straight to the view, refreshing switches it to its loading display, and reset
 * stops it. On each state change the view is made visible, unless the inherited needHide flag is
 * set, before the base class runs. refreshEnd hides the whole header under that same flag. Texts
 * and three rotations are also built, alongside the inner frame used for sizing.
 */
package com.braranor.cocovoice.uiwidget.pulltorefresh;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;

import com.braranor.baba.R;

public class RotateLoadingLayout extends LoadingLayout {

	static final Interpolator linearInterpolator = new LinearInterpolator();
    private Animation rotateAnimation;
    private Animation rotateUpAnimation;
    private Animation rotateDownAnimation;

    private FrameLayout innerLayout;

    private CharSequence pullLabel;
    private CharSequence refreshingLabel;
    private CharSequence releaseLabel;
    
    protected PullToRefreshProgressView refreshprogressview;

    public RotateLoadingLayout(Context context) {
        super(context);
        initViews(context);
    }

    public RotateLoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        innerLayout = (FrameLayout) findViewById(R.id.fl_inner);
        // Looked up through innerLayout, so fl_inner must exist here or this dereference throws;
        // only getContentSize tolerates its absence.
        refreshprogressview = (PullToRefreshProgressView)innerLayout.findViewById(R.id.refreshprogressview);
        pullLabel = context.getString(R.string.pull_to_refresh_pull_label);
        refreshingLabel = context.getString(R.string.Loading);
        releaseLabel = context.getString(R.string.pull_to_refresh_release_label);


        // Two full turns per 1200 ms cycle with a linear interpolator, a steady 600 degrees per
        // second. A repeat count of -1 is Animation.INFINITE, and RESTART begins each cycle at 0.
        rotateAnimation = new RotateAnimation(0, 720,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setInterpolator(linearInterpolator);
        rotateAnimation.setDuration(1200);
        rotateAnimation.setRepeatCount(-1);
        rotateAnimation.setRepeatMode(Animation.RESTART);

        // Half-turn to -180 degrees in 150 ms, held at the end by fill-after; the animation built
        // next turns it back.
        rotateUpAnimation = new RotateAnimation(0.0f, -180.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        rotateUpAnimation.setDuration(150);
        rotateUpAnimation.setFillAfter(true);

        rotateDownAnimation = new RotateAnimation(-180.0f, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        rotateDownAnimation.setDuration(150);
        rotateDownAnimation.setFillAfter(true);
    }

    @Override
    protected View createLoadingView(Context context, AttributeSet attrs) {
        View headerView = LayoutInflater.from(context).inflate(
                R.layout.pull_to_refresh_header_sns, null);
        return headerView;
    }

    @Override
    @SuppressLint("NewApi")
    public void onPull(float scale) {
        // The scale is forwarded unchanged; what range it takes and how it maps to the drawing is
        // up to the progress view.
        refreshprogressview.setRotateScale(scale);
    }

    @Override
    public void setLastUpdatedLabel(CharSequence label) {
    }

    @Override
    public int getContentSize() {
        if (null != innerLayout) {
            return innerLayout.getHeight();
        }
        // The 60 dp fallback (180 px at density 3.0) is used only when fl_inner is absent; a frame
        // not yet laid out returns 0.
        return (int) (getResources().getDisplayMetrics().density * 60);
    }

    @Override
    protected void onStateChanged(State curState, State oldState) {
    	// With needHide set, the progress view keeps whatever visibility it had.
    	if (!needHide)
            refreshprogressview.setVisibility(View.VISIBLE);
        super.onStateChanged(curState, oldState);
    }

    @Override
    protected void onReset() {
        stopLoading();
    }

    @Override
    protected void onPullToRefresh() {
    }

    @Override
    protected void onReleaseToRefresh() {
    }

    @Override
    protected void onRefreshing() {
        // Stopping first means showLoading always starts from a stopped view.
        stopLoading();
        refreshprogressview.showLoading();
    }

    private void stopLoading() {
        refreshprogressview.stopLoading();
    }
    
    @Override
    public void refreshEnd() {
    	// Hides at once, with no animation, and only when needHide is false; INVISIBLE still keeps
    	// the header's space in layout.
    	if (!needHide)
    		setVisibility(View.INVISIBLE);
    }
    
}
