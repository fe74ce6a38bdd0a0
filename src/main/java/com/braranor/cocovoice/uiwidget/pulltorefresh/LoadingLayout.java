package com.braranor.cocovoice.uiwidget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Base of the pull-to-refresh headers and footers. It holds the view made by createLoadingView and
 * the current state; each state change is handed to onStateChanged, which calls the hook of the new
 * state.
 */
public abstract class LoadingLayout extends FrameLayout implements ILoadingLayout {

    /** When true the layout keeps its own visibility: it shows no progress on a state change and is not hidden by refreshEnd. */
    protected boolean needHide;

    private View container;

    private State curState = State.NONE;

    private State preState = State.NONE;

    public LoadingLayout(Context context) {
        this(context, null);
    }

    public LoadingLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        container = createLoadingView(context, attrs);
        addView(container, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Shows or hides the loading view while keeping this layout in place.
     */
    public void show(boolean show) {
        container.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void setState(State state) {
        if (curState != state) {
            preState = curState;
            curState = state;
            onStateChanged(state, preState);
        }
    }

    @Override
    public State getState() {
        return curState;
    }

    public State getPreState() {
        return preState;
    }

    @Override
    public void onPull(float scale) {
    }

    /**
     * Called when a refresh or a load has finished.
     */
    public void refreshEnd() {
    }

    public abstract void setLastUpdatedLabel(CharSequence label);

    protected abstract View createLoadingView(Context context, AttributeSet attrs);

    protected void onStateChanged(State curState, State oldState) {
        switch (curState) {
            case RESET:
                onReset();
                break;
            case PULL_TO_REFRESH:
                onPullToRefresh();
                break;
            case RELEASE_TO_REFRESH:
                onReleaseToRefresh();
                break;
            case REFRESHING:
            case LOADING:
                onRefreshing();
                break;
            case NO_MORE_DATA:
                onNoMoreData();
                break;
            default:
                break;
        }
    }

    protected void onReset() {
    }

    protected void onPullToRefresh() {
    }

    protected void onReleaseToRefresh() {
    }

    protected void onRefreshing() {
    }

    protected void onNoMoreData() {
    }
}
