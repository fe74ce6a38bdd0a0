/*
 * Runs a touch state machine over one scroll offset. onInterceptTouchEvent waits for the touch
 * slop, then claims a vertical move at the child's top or end. onTouchEvent turns the finger's
 * travel into pullOffset through pullHeaderLayout or pullFooterLayout, which scroll the container
 * and set the header or footer state. On release, a pull past the layout's size calls
 * startRefreshing or startLoading, which call the listener; any other release animates back to 0.
 * Callers must end each refresh or load with onPullDownRefreshComplete or onPullUpRefreshComplete,
 * which clear the state and scroll back.
 */
package com.braranor.cocovoice.uiwidget.pulltorefresh;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.braranor.cocovoice.uiwidget.pulltorefresh.ILoadingLayout.State;

/**
 * A vertical container of a header, the refreshable view and a footer. Pulling the refreshable view
 * down at its top shows the header (refresh), pulling it up at its end shows the footer (load more).
 * The header and footer sit outside the visible area (negative padding) and are brought in by
 * scrolling this container.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * Called when a refresh or a load starts. Implement either onPullDownToRefresh/onPullUpToRefresh
     * or onRefresh/onLoadMore: the first pair hands on to the second.
     */
    public interface OnRefreshListener<V extends View> {

        default void onPullDownToRefresh(PullToRefreshBase<V> refreshView) {
            onRefresh(refreshView);
        }

        default void onPullUpToRefresh(PullToRefreshBase<V> refreshView) {
            onLoadMore(refreshView);
        }

        default void onRefresh(PullToRefreshBase<V> refreshView) {
        }

        default void onLoadMore(PullToRefreshBase<V> refreshView) {
        }
    }

    /** Finger travel per pixel of pull. */
    private static final float OFFSET_RADIO = 2.5f;

    /**
     * Milliseconds for the header or footer to slide in or back.
     */
    private static final int SCROLL_DURATION = 150;

    private OnRefreshListener<T> refreshListener;

    private LoadingLayout headerLayout;
    private LoadingLayout footerLayout;

    /** A header placed by the parent of this view (see setOtherHeader). */
    private LoadingLayout otherHeader;
    /**
     * When true, a downward pull leaves the container unscrolled, because that header moves
     * itself.
     */
    private boolean otherHeaderOverContent;

    private FrameLayout refreshableViewWrapper;
    T refreshableView;

    /**
     * By default only pull-down refresh is on.
     */
    private boolean pullRefreshEnabled = true;
    private boolean pullLoadEnabled = false;
    private boolean scrollLoadEnabled = false;

    /**
     * True once this container has claimed the current gesture from its child. Down, up and cancel
     * clear it.
     */
    private boolean isHandledTouchEvent = false;
    /**
     * Y of the last move used, so each move applies only the travel since the one before.
     */
    private float lastMotionY = -1;
    private int touchSlop;

    private int headerHeight;
    private int footerHeight;

    /** Pixels pulled: positive shows the header, negative the footer. */
    private int pullOffset;

    /**
     * This class's own record of the pull states. isPullRefreshing and isPullLoading test these
     * for REFRESHING, not the layouts' states.
     */
    private State pullDownState = State.NONE;
    private State pullUpState = State.NONE;

    /**
     * Current offset animation, cancelled before a new one starts so two never run together.
     */
    private ValueAnimator smoothScroll;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        setOrientation(LinearLayout.VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        headerLayout = createHeaderLoadingLayout(context, attrs);
        footerLayout = createFooterLoadingLayout(context, attrs);
        // Runs inside this superclass constructor, before any subclass field initializers. A
        // subclass field assigned here must have no initializer, or the initializer would
        // overwrite it.
        refreshableView = createRefreshableView(context, attrs);

        addView(headerLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        refreshableViewWrapper = new FrameLayout(context);
        refreshableViewWrapper.addView(refreshableView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The starting height of 10 px is replaced by this view's height in onSizeChanged.
        addView(refreshableViewWrapper, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 10));
        addView(footerLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the refreshable view shows its first item at the top. */
    protected abstract boolean isReadyForPullDown();

    /** True when the refreshable view shows its last item at the bottom. */
    protected abstract boolean isReadyForPullUp();

    protected LoadingLayout createHeaderLoadingLayout(Context context, AttributeSet attrs) {
        return new ProgressHeaderLayout(context);
    }

    protected LoadingLayout createFooterLoadingLayout(Context context, AttributeSet attrs) {
        return new PullToLoadFooterLayout(context);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        refreshLoadingViewsSize();
        // The refreshable view takes the whole height of this view.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) refreshableViewWrapper.getLayoutParams();
        if (lp.height != h) {
            lp.height = h;
            // The layout request is posted, so it runs after the current pass instead of during
            // it.
            post(new Runnable() {
                @Override
                public void run() {
                    refreshableViewWrapper.requestLayout();
                }
            });
        }
    }

    private void refreshLoadingViewsSize() {
        headerHeight = headerLayout.getMeasuredHeight();
        // Before the first measure pass the height is 0, so the header is measured on the spot at
        // this view's width with unlimited height.
        if (headerHeight <= 0) {
            headerLayout.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            headerHeight = headerLayout.getMeasuredHeight();
        }
        footerHeight = footerLayout.getMeasuredHeight();
        if (footerHeight <= 0) {
            footerLayout.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            footerHeight = footerLayout.getMeasuredHeight();
        }
        // Header above and footer below the visible area.
        setPadding(getPaddingLeft(), -headerHeight, getPaddingRight(), -footerHeight);
    }

    /**
     * Lets a header that the parent of this view placed (behind or over this view) show the pull
     * instead of the built-in one.
     */
    public void setOtherHeader(LoadingLayout header) {
        setOtherHeader(header, false);
    }

    /**
     * @param overContent true when the header lies over the content and moves itself on each pull;
     *                    the content then stays in place.
     */
    public void setOtherHeader(LoadingLayout header, boolean overContent) {
        otherHeader = header;
        otherHeaderOverContent = overContent;
        // INVISIBLE, not GONE, so the built-in header keeps its height and the negative top
        // padding still hides it.
        headerLayout.setVisibility(header != null ? View.INVISIBLE : View.VISIBLE);
    }

    private LoadingLayout getPullHeader() {
        // Every pull, state and label for the header goes to this one.
        return otherHeader != null ? otherHeader : headerLayout;
    }

    private int getPullHeaderSize() {
        int size = getPullHeader().getContentSize();
        // Falls back to the built-in header's measured height when the layout reports no content
        // size.
        return size > 0 ? size : headerHeight;
    }

    public void setOnRefreshListener(OnRefreshListener<T> refreshListener) {
        this.refreshListener = refreshListener;
    }

    public T getRefreshableView() {
        return refreshableView;
    }

    public LoadingLayout getHeaderLoadingLayout() {
        return headerLayout;
    }

    public LoadingLayout getFooterLoadingLayout() {
        return footerLayout;
    }

    public void setPullRefreshEnabled(boolean pullRefreshEnabled) {
        this.pullRefreshEnabled = pullRefreshEnabled;
    }

    public void setPullLoadEnabled(boolean pullLoadEnabled) {
        this.pullLoadEnabled = pullLoadEnabled;
    }

    public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
        this.scrollLoadEnabled = scrollLoadEnabled;
    }

    public boolean isPullRefreshEnabled() {
        return pullRefreshEnabled && headerLayout != null;
    }

    public boolean isPullLoadEnabled() {
        return pullLoadEnabled && footerLayout != null;
    }

    public boolean isScrollLoadEnabled() {
        return scrollLoadEnabled;
    }

    public boolean isPullRefreshing() {
        // Only REFRESHING counts. RELEASE_TO_REFRESH during a drag is not a refresh yet.
        return pullDownState == State.REFRESHING;
    }

    public boolean isPullLoading() {
        return pullUpState == State.REFRESHING;
    }

    public void setLastUpdatedLabel(CharSequence label) {
        getPullHeader().setLastUpdatedLabel(label);
    }

    /** Ends a pull-down refresh: the header goes back and shows the reset state. */
    public void onPullDownRefreshComplete() {
        // Does nothing unless a refresh is running, so a second call has no effect.
        if (isPullRefreshing()) {
            pullDownState = State.RESET;
            getPullHeader().setState(State.RESET);
            getPullHeader().refreshEnd();
            smoothScrollTo(0);
        }
    }

    /** Ends a load: the footer goes back and shows the reset state. */
    public void onPullUpRefreshComplete() {
        if (isPullLoading()) {
            pullUpState = State.RESET;
            footerLayout.setState(State.RESET);
            smoothScrollTo(0);
        }
    }

    public void onRefreshComplete() {
        onPullDownRefreshComplete();
        onPullUpRefreshComplete();
    }

    /** Starts a refresh as if the header had been pulled and released. */
    public void doPullRefreshing() {
        if (isPullRefreshing()) {
            return;
        }
        startRefreshing();
    }

    protected void startRefreshing() {
        if (isPullRefreshing()) {
            return;
        }
        // The state is set before the listener runs, so a listener that finishes at once finds the
        // refresh running and can complete it.
        pullDownState = State.REFRESHING;
        getPullHeader().setState(State.REFRESHING);
        // Keeps the header fully shown for the whole refresh.
        smoothScrollTo(getPullHeaderSize());
        if (refreshListener != null) {
            refreshListener.onPullDownToRefresh(this);
        }
    }

    /** Starts loading more, showing the footer. */
    public void startLoading() {
        if (isPullLoading()) {
            return;
        }
        pullUpState = State.REFRESHING;
        footerLayout.setState(State.REFRESHING);
        // A negative offset scrolls the footer into view by its full height.
        smoothScrollTo(-footerHeight);
        if (refreshListener != null) {
            refreshListener.onPullUpToRefresh(this);
        }
    }

    protected void setPullUpState(State state) {
        pullUpState = state;
    }

    protected OnRefreshListener<T> getOnRefreshListener() {
        return refreshListener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With both pulls off, every touch goes to the child.
        if (!isPullLoadEnabled() && !isPullRefreshEnabled()) {
            return false;
        }
        final int action = ev.getAction();
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            isHandledTouchEvent = false;
            return false;
        }
        // Once claimed, the rest of the gesture stays with this container.
        if (action != MotionEvent.ACTION_DOWN && isHandledTouchEvent) {
            return true;
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastMotionY = ev.getY();
                isHandledTouchEvent = false;
                break;
            case MotionEvent.ACTION_MOVE:
                final float deltaY = ev.getY() - lastMotionY;
                // Waits for the slop, but while a refresh or load runs any move is checked, so the
                // shown header can be pushed at once.
                if (Math.abs(deltaY) > touchSlop || isPullRefreshing() || isPullLoading()) {
                    lastMotionY = ev.getY();
                    if (isPullRefreshEnabled() && isReadyForPullDown()) {
                        // Taken when the header shows already or the finger goes down.
                        isHandledTouchEvent = pullOffset > 0 || deltaY > 0.5f;
                    } else if (isPullLoadEnabled() && isReadyForPullUp()) {
                        // A pull-up is claimed when the footer already shows or the finger moves
                        // up.
                        isHandledTouchEvent = pullOffset < 0 || deltaY < -0.5f;
                    }
                }
                break;
            default:
                break;
        }
        // Returning true sends CANCEL to the child and the rest of the gesture to onTouchEvent.
        return isHandledTouchEvent;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = false;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastMotionY = ev.getY();
                isHandledTouchEvent = false;
                break;
            case MotionEvent.ACTION_MOVE:
                final float deltaY = ev.getY() - lastMotionY;
                lastMotionY = ev.getY();
                // The sign of pullOffset keeps a gesture on one side: a header already out keeps
                // taking moves even if the list is also at its end.
                if (isPullRefreshEnabled() && isReadyForPullDown() && pullOffset >= 0) {
                    // Finger travel is divided by 2.5, e.g. a 100 px drag moves the header 40 px.
                    pullHeaderLayout(deltaY / OFFSET_RADIO);
                    handled = true;
                } else if (isPullLoadEnabled() && isReadyForPullUp() && pullOffset <= 0) {
                    pullFooterLayout(deltaY / OFFSET_RADIO);
                    handled = true;
                } else {
                    // Marks the gesture as no longer handled, so the up event below neither starts
                    // nor resets anything.
                    isHandledTouchEvent = false;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (isHandledTouchEvent) {
                    isHandledTouchEvent = false;
                    if (pullOffset > 0) {
                        // Uses the raw flag rather than isPullRefreshEnabled, but the header must
                        // already be past its size (RELEASE_TO_REFRESH).
                        if (pullRefreshEnabled && pullDownState == State.RELEASE_TO_REFRESH) {
                            startRefreshing();
                            handled = true;
                        }
                        // While refreshing this settles the header at its size; otherwise it
                        // slides the header away.
                        resetHeaderLayout();
                    } else if (pullOffset < 0) {
                        if (pullLoadEnabled && pullUpState == State.RELEASE_TO_REFRESH) {
                            startLoading();
                            handled = true;
                        }
                        resetFooterLayout();
                    }
                }
                break;
            default:
                break;
        }
        return handled;
    }

    private void pullHeaderLayout(float delta) {
        // Clamped at 0, so dragging back up can't turn a header pull into a footer pull. The int
        // cast drops part-pixels on each move.
        int offset = Math.max(0, pullOffset + (int) delta);
        setPullOffset(offset);
        LoadingLayout header = getPullHeader();
        int size = getPullHeaderSize();
        if (size > 0) {
            // Pull fraction: 60 px of a 120 px header gives 0.5, and it passes 1 beyond the
            // header's size.
            header.onPull(offset / (float) size);
        }
        // During a refresh the state is left as it is, so a drag can't drop REFRESHING. Otherwise
        // it becomes RELEASE_TO_REFRESH only when strictly past the size.
        if (!isPullRefreshing()) {
            pullDownState = offset > size ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH;
            header.setState(pullDownState);
        }
    }

    private void pullFooterLayout(float delta) {
        // Mirrors pullHeaderLayout: the offset stays ≤ 0, and its size is compared with the footer
        // height.
        int offset = Math.min(0, pullOffset + (int) delta);
        setPullOffset(offset);
        if (footerHeight > 0) {
            footerLayout.onPull(-offset / (float) footerHeight);
        }
        if (!isPullLoading()) {
            pullUpState = -offset > footerHeight ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH;
            footerLayout.setState(pullUpState);
        }
    }

    /** Back to rest, or to the header's height while refreshing. */
    private void resetHeaderLayout() {
        if (isPullRefreshing()) {
            smoothScrollTo(getPullHeaderSize());
        } else {
            pullDownState = State.RESET;
            getPullHeader().setState(State.RESET);
            smoothScrollTo(0);
        }
    }

    private void resetFooterLayout() {
        if (isPullLoading()) {
            // Keeps the footer fully shown while loading.
            smoothScrollTo(-footerHeight);
        } else {
            pullUpState = State.RESET;
            footerLayout.setState(State.RESET);
            smoothScrollTo(0);
        }
    }

    private void setPullOffset(int offset) {
        pullOffset = offset;
        if (offset > 0 && otherHeader != null && otherHeaderOverContent) {
            // The header moves itself over the content.
            scrollTo(0, 0);
        } else {
            // Scrolling to -offset moves the content down for a positive offset, which brings the
            // header out from under the negative top padding.
            scrollTo(0, -offset);
        }
    }

    private void smoothScrollTo(int offset) {
        if (smoothScroll != null) {
            smoothScroll.cancel();
        }
        // The old animation is cancelled first, so an unchanged target still stops it.
        if (offset == pullOffset) {
            return;
        }
        // Every frame goes through setPullOffset, so the animation moves the container exactly as
        // a drag would.
        smoothScroll = ValueAnimator.ofInt(pullOffset, offset);
        smoothScroll.setDuration(SCROLL_DURATION);
        smoothScroll.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setPullOffset((Integer) animation.getAnimatedValue());
            }
        });
        smoothScroll.start();
    }
}
