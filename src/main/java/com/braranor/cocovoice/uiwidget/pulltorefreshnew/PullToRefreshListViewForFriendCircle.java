/*
 * Stacks a ScrollListView under a FriendCircleLoadingLayout header and turns the list's stretch
 * offsets into header movement and refresh triggers. Offsets arrive through onOffsetChanged while
 * dragging and through onPullReleased on release. refreshState 1 means a refresh is running; while
 * it is 1, both callbacks return early. A refresh starts on a release whose pull rate reaches 1,
 * or through startRefreshing or startRefreshDelayed. onRefreshComplete sets the state back to 0.
 */
package com.braranor.cocovoice.uiwidget.pulltorefreshnew;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.braranor.baba.R;

public class PullToRefreshListViewForFriendCircle extends RelativeLayout implements ScrollListView.OnImageChangeListener {

    private static final String TAG = PullToRefreshListViewForFriendCircle.class.getSimpleName();

    private OnRefreshListener refreshListener;

    private ScrollListView listView;
    private FriendCircleLoadingLayout headerLayout;

    private boolean canRefresh;
    private boolean canLoadMore;

    // 0: 正常, 1: 刷新中
    private int refreshState;

    public PullToRefreshListViewForFriendCircle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initView();
    }

    public PullToRefreshListViewForFriendCircle(Context context) {
        super(context);

        initView();
    }

    private void initView() {
        RelativeLayout.LayoutParams listViewLP = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        listView = (ScrollListView)LayoutInflater.from(getContext()).inflate(R.layout.friendcircle_listview, this, false);
        addView(listView, listViewLP);

        headerLayout = new FriendCircleLoadingLayout(getContext());
        RelativeLayout.LayoutParams headerLayoutLP = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The header is added after the list, so RelativeLayout draws it on top of the list.
        addView(headerLayout, headerLayoutLP);

        // Stays hidden until the first pull; onPull(float) makes it visible.
        headerLayout.setVisibility(View.INVISIBLE);

        listView.setOnImageChangeListener(this);
    }

    public ScrollListView getParallaxScollListView() {
        return listView;
    }

    @Override
    public void onOffsetChanged(int offsetY) {
        // 为增长阶段
        float pullRate = (float) Math.abs(offsetY) / headerLayout.getHeight();

        // The pull rate is the stretch divided by the header height; an offset of 150 over a
        // header of 100 gives 1.5. Negative offsets are ignored.
        if (offsetY >= 0) {

        } else {
            return;
        }

        // canRefresh starts out false, so the header ignores pulls until setCanRefresh(true) is
        // called.
        if (!canRefresh) {
            return;
        }
        // 加载中
        if (refreshState == 1) {
            return;
        }

        // While refreshState is 1, the header stays pinned by onRefreshing() and offsets are ignored until
        // onRefreshComplete.
        headerLayout.onPull(pullRate);
    }

    @Override
    public void onPullReleased(int offsetY) {
        // The same gates as onOffsetChanged apply, checked in a different order, so a release
        // during a refresh cannot start a second one.
        if (!canRefresh) {
            return;
        }
        if (refreshState == 1) {
            return;
        }

        if (offsetY >= 0) {

        } else {
            return;
        }

        // 为增长阶段
        float pullRate = (float) Math.abs(offsetY) / headerLayout.getHeight();
        // The header is moved to the final pull position before the threshold check.
        headerLayout.onPull(pullRate);
        // The threshold is a stretch of at least one header height. With a header of 100,
        // releasing at 120 (rate 1.2) refreshes, while releasing at 60 (rate 0.6) leaves the state
        // at 0.
        if (pullRate >= 1) {
            headerLayout.onRefreshing();
            refreshState = 1;
            if (refreshListener != null) {
                refreshListener.onRefresh();
            }
        } else {
            refreshState = 0;
        }

    }

    public void setCanLoadMore(boolean canLoadMore) {
        this.canLoadMore = canLoadMore;
    }

    public void setCanRefresh(boolean canRefresh) {
        this.canRefresh = canRefresh;
    }

    public void setPullToRefreshListener(OnRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    /**
     * Must run after each refresh before another pull can trigger one; refreshEnd() slides the spinner
     * away.
     */
    public void onRefreshComplete() {
        headerLayout.refreshEnd();
        refreshState = 0;
    }

    /**
     * Checks neither canRefresh nor refreshState, so each call pins the header and notifies the
     * listener again.
     */
    public void startRefreshing() {
        headerLayout.onRefreshing();
        refreshState = 1;
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }


    public static interface OnRefreshListener {
        public void onRefresh();
    }

    /**
     * The same listener under the names MomentsActivity uses: a refresh calls startRefreshing.
     */
    public static interface PullToRefreshListener extends OnRefreshListener {
        void startRefreshing();

        void loadMore();

        @Override
        default void onRefresh() {
            startRefreshing();
        }
    }

    /**
     * The Runnable is posted to this view's message queue and runs startRefreshing on the UI
     * thread after delayMillis.
     */
    public void startRefreshDelayed(final boolean refreshFromFoot, long delayMillis) {

        postDelayed(new Runnable() {
            @Override
            public void run() {
                startRefreshing();
            }
        }, delayMillis);
    }
}
