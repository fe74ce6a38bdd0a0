/*
 * Builds the pull-down header from an inflated layout whose inner frame sets its size, and loads
 * the pull, release and loading texts plus two half-turn rotations. Most state hooks are empty.
 * The one visible effect is on mHeaderProgress: it is hidden on every state change and shown again
 * while refreshing, each time only if the field is non-null.
 */
package com.braranor.cocovoice.uiwidget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.braranor.baba.R;

public class HeaderLoadingLayout extends LoadingLayout {

    private Animation rotateUpAnimation;
    private Animation rotateDownAnimation;

    private FrameLayout innerLayout;

    private CharSequence pullLabel;
    private CharSequence refreshingLabel;
    private CharSequence releaseLabel;
    
    protected ProgressBar mHeaderProgress;
    
    public HeaderLoadingLayout(Context context) {
        super(context);
        initViews(context);
    }

    public HeaderLoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        innerLayout = (FrameLayout) findViewById(R.id.fl_inner);
        pullLabel = context.getString(R.string.pull_to_refresh_pull_label);
        refreshingLabel = context.getString(R.string.Loading);
        releaseLabel = context.getString(R.string.pull_to_refresh_release_label);
       
        // Turns the view it is applied to from 0 to -180 degrees about its own centre in 150 ms;
        // fill-after holds the final angle.
        rotateUpAnimation = new RotateAnimation(0.0f, -180.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateUpAnimation.setDuration(150);
        rotateUpAnimation.setFillAfter(true);
        
        // The reverse turn, -180 back to 0, with the same timing and hold.
        rotateDownAnimation = new RotateAnimation(-180.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateDownAnimation.setDuration(150);
        rotateDownAnimation.setFillAfter(true);
    }

    @Override
    public void setLastUpdatedLabel(CharSequence label) {
    }

    @Override
    public int getContentSize() {
        // Height of fl_inner, which is 0 before the first layout pass. The 60 dp fallback (120 px
        // at density 2.0) applies only when fl_inner is missing.
        if (null != innerLayout) {
            return innerLayout.getHeight();
        }
        
        return (int) (getResources().getDisplayMetrics().density * 60);
    }

    @Override
    protected View createLoadingView(Context context, AttributeSet attrs) {
        View headerView = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header_sns, null);
        return headerView;
    }

    @Override
    protected void onStateChanged(State curState, State oldState) {
        // Null-checked because this class never assigns mHeaderProgress itself.
        if (null != mHeaderProgress) {
            mHeaderProgress.setVisibility(View.INVISIBLE);
        }
        super.onStateChanged(curState, oldState);
    }

    @Override
    protected void onReset() {
    }

    @Override
    protected void onPullToRefresh() {
    }

    @Override
    protected void onReleaseToRefresh() {
    }

    @Override
    protected void onRefreshing() {
        if (null != mHeaderProgress) {
            mHeaderProgress.setVisibility(View.VISIBLE);
        }
    }    
}
