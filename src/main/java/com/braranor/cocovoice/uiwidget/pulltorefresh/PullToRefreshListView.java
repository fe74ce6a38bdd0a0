/*
 * Fits PullToRefreshBase to a ListView, answering its ready checks from the list's visible
 * children. With scroll loading on, a footer at the end of the list takes the place of the
 * container's footer. startLoading marks it as loading without scrolling the container, and
 * onScrollStateChanged starts a load once the list's end shows. hasMoreData blocks further loads
 * and chooses between RESET and NO_MORE_DATA when a load ends.
 */
package com.braranor.cocovoice.uiwidget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.ListView;

import com.braranor.cocovoice.uiwidget.pulltorefresh.ILoadingLayout.State;

/**
 * A ListView with pull-down refresh. With scroll loading on, reaching the end of the list loads
 * more, shown by a footer inside the list.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> implements AbsListView.OnScrollListener {

    private ListView listView;

    /** Footer at the end of the list, used when scroll loading is on. */
    private LoadingLayout loadMoreFooterLayout;

    private boolean hasMoreData = true;

    public PullToRefreshListView(Context context) {
        this(context, null);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPullLoadEnabled(false);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        listView = new ListView(context);
        // The list reports its scroll state here, and onScrollStateChanged uses it to start loads.
        listView.setOnScrollListener(this);
        return listView;
    }

    @Override
    public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
        super.setScrollLoadEnabled(scrollLoadEnabled);
        if (scrollLoadEnabled) {
            if (loadMoreFooterLayout == null) {
                loadMoreFooterLayout = new PullToLoadFooterLayout(getContext());
            }
            // Removed first so that the footer is in the list once.
            listView.removeFooterView(loadMoreFooterLayout);
            // Added as not selectable, so the footer is not an item the list can select or click.
            listView.addFooterView(loadMoreFooterLayout, null, false);
            loadMoreFooterLayout.show(true);
        } else if (loadMoreFooterLayout != null) {
            listView.removeFooterView(loadMoreFooterLayout);
        }
    }

    @Override
    public LoadingLayout getFooterLoadingLayout() {
        if (isScrollLoadEnabled() && loadMoreFooterLayout != null) {
            return loadMoreFooterLayout;
        }
        return super.getFooterLoadingLayout();
    }

    @Override
    public void startLoading() {
        if (!isScrollLoadEnabled() || loadMoreFooterLayout == null) {
            super.startLoading();
            return;
        }
        if (isPullLoading()) {
            return;
        }
        // Sets the base state directly instead of calling super.startLoading, so the container
        // does not scroll; the footer is already inside the list.
        setPullUpState(State.REFRESHING);
        loadMoreFooterLayout.setState(State.REFRESHING);
        if (getOnRefreshListener() != null) {
            getOnRefreshListener().onPullUpToRefresh(this);
        }
    }

    @Override
    public void onPullUpRefreshComplete() {
        super.onPullUpRefreshComplete();
        if (loadMoreFooterLayout != null) {
            // After a load, the list footer shows either ready or no more data.
            loadMoreFooterLayout.setState(hasMoreData ? State.RESET : State.NO_MORE_DATA);
        }
    }

    /** Same as onPullUpRefreshComplete: the load that startLoading began has finished. */
    public void onLoadFinished() {
        onPullUpRefreshComplete();
    }

    public void setHasMoreData(boolean hasMoreData) {
        this.hasMoreData = hasMoreData;
        State state = hasMoreData ? State.RESET : State.NO_MORE_DATA;
        if (loadMoreFooterLayout != null) {
            loadMoreFooterLayout.setState(state);
        }
        // The container footer gets the same state, so both footers agree.
        super.getFooterLoadingLayout().setState(state);
    }

    public boolean hasMoreData() {
        return hasMoreData;
    }

    @Override
    protected boolean isReadyForPullDown() {
        Adapter adapter = listView.getAdapter();
        // A list with no adapter or no items counts as ready at both ends.
        if (adapter == null || adapter.isEmpty()) {
            return true;
        }
        View first = listView.getChildAt(0);
        // Ready only when the first row is at the top and not scrolled up under the top padding.
        return listView.getFirstVisiblePosition() == 0 && first != null && first.getTop() >= listView.getPaddingTop();
    }

    @Override
    protected boolean isReadyForPullUp() {
        Adapter adapter = listView.getAdapter();
        if (adapter == null || adapter.isEmpty()) {
            return true;
        }
        int lastItemPosition = adapter.getCount() - 1;
        int lastVisiblePosition = listView.getLastVisiblePosition();
        if (lastVisiblePosition < lastItemPosition) {
            return false;
        }
        // Turns the last visible position into a child index, capped at the child count.
        View last = listView.getChildAt(Math.min(lastVisiblePosition - listView.getFirstVisiblePosition(), listView.getChildCount() - 1));
        // Ready when the last row's bottom lies within the list's bottom padding.
        return last != null && last.getBottom() <= listView.getHeight() - listView.getPaddingBottom();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Loads when scrolling stops or a fling starts with the list's last position visible.
        // startLoading ignores the call while a load is already running.
        if (isScrollLoadEnabled() && hasMoreData
                && (scrollState == SCROLL_STATE_IDLE || scrollState == SCROLL_STATE_FLING)
                && listView.getLastVisiblePosition() >= listView.getCount() - 1) {
            startLoading();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
