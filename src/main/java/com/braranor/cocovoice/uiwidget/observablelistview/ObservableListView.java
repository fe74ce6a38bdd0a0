/*
 * Reports its scroll position to ObservableScrollViewCallbacks, which ListView does not expose
 * directly. Each constructor registers an internal scroll listener with the superclass. That
 * listener forwards every event to the listener given through setOnScrollListener, then recomputes
 * scrollY and dispatches it. A touch down, seen in onInterceptTouchEvent, starts a drag. Up or
 * cancel, seen in onTouchEvent, ends it and passes on the last direction. dispatchTouchEvent lets
 * an outer view group take over moves while the list is at its top.
 */
package com.braranor.cocovoice.uiwidget.observablelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * A ListView that reports its vertical scroll position and the start and end of each drag to
 * ObservableScrollViewCallbacks. The scroll position is the sum of the heights of the rows above the
 * first visible one (as measured when they were on screen) plus how far that row is scrolled out.
 */
public class ObservableListView extends ListView implements Scrollable {

    /**
     * Each event goes to the single deprecated callback in callbacks and to every entry here;
     * clearScrollViewCallbacks empties only this list.
     */
    private final List<ObservableScrollViewCallbacks> callbackCollection = new ArrayList<ObservableScrollViewCallbacks>();
    private ObservableScrollViewCallbacks callbacks;
    private OnScrollListener originalScrollListener;
    private ViewGroup touchInterceptionViewGroup;

    /** Height of each row seen so far, by position. */
    private final SparseIntArray childrenHeights = new SparseIntArray();
    /**
     * The scrollY of the previous scroll event, compared with the new one to choose the scroll
     * direction.
     */
    private int prevScrollY;
    private int scrollY;
    private ScrollState scrollState;
    /**
     * True from a touch down until the first scroll change is dispatched, so only that first
     * change is marked as the first.
     */
    private boolean firstScroll;
    private boolean dragging;

    private final OnScrollListener scrollListener = new OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (originalScrollListener != null) {
                originalScrollListener.onScrollStateChanged(view, scrollState);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (originalScrollListener != null) {
                originalScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
            onScrollChanged();
        }
    };

    public ObservableListView(Context context) {
        super(context);
        // Calling super bypasses the override below, so the internal listener becomes the list's
        // real listener.
        super.setOnScrollListener(scrollListener);
    }

    public ObservableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(scrollListener);
    }

    public ObservableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        super.setOnScrollListener(scrollListener);
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        // The list keeps its own listener and hands each event on to this one.
        originalScrollListener = l;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // A ViewGroup's onInterceptTouchEvent is called for ACTION_DOWN even when a row goes
            // on to handle the touch, so the drag start is caught here.
            firstScroll = dragging = true;
            dispatchOnDownMotionEvent();
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                firstScroll = dragging = false;
                // scrollState is whatever the last scroll computed; it is null if no scroll has
                // been computed since creation.
                dispatchOnUpOrCancelMotionEvent(scrollState);
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void onScrollChanged() {
        // With no callbacks registered, neither row heights nor scrollY are updated.
        if (!hasCallbacks() || getChildCount() == 0) {
            return;
        }
        int firstVisiblePosition = getFirstVisiblePosition();
        for (int i = 0; i < getChildCount(); i++) {
            // Visible rows are stored by adapter position, so later passes can add up rows that
            // have gone off screen.
            childrenHeights.put(firstVisiblePosition + i, getChildAt(i).getHeight());
        }
        View firstVisibleChild = getChildAt(0);
        int skipped = 0;
        for (int pos = 0; pos < firstVisiblePosition; pos++) {
            // A row never seen is counted at the first visible row's height. Example: first
            // visible position 3, rows 0 and 1 measured at 100 and 120, row 2 unknown, first child
            // 80 tall with top -30. Then skipped is 100+120+80 = 300, and scrollY is 300-(-30) =
            // 330.
            skipped += childrenHeights.get(pos, firstVisibleChild.getHeight());
        }
        scrollY = skipped - firstVisibleChild.getTop();
        // A larger scrollY means the content moved up, so the state is UP; an unchanged value
        // gives STOP.
        if (prevScrollY < scrollY) {
            scrollState = ScrollState.UP;
        } else if (scrollY < prevScrollY) {
            scrollState = ScrollState.DOWN;
        } else {
            scrollState = ScrollState.STOP;
        }
        prevScrollY = scrollY;
        dispatchOnScrollChanged(scrollY, firstScroll, dragging);
        if (firstScroll) {
            firstScroll = false;
        }
    }

    @Override
    public int getCurrentScrollY() {
        return scrollY;
    }

    @Override
    public void addScrollViewCallbacks(ObservableScrollViewCallbacks listener) {
        callbackCollection.add(listener);
    }

    @Override
    public void removeScrollViewCallbacks(ObservableScrollViewCallbacks listener) {
        callbackCollection.remove(listener);
    }

    @Override
    @Deprecated
    public void setScrollViewCallbacks(ObservableScrollViewCallbacks listener) {
        callbacks = listener;
    }

    @Override
    public void clearScrollViewCallbacks() {
        callbackCollection.clear();
    }

    @Override
    public void scrollVerticallyTo(int y) {
        // Every row is assumed to be as tall as the first visible one. For y 250 and rows 100
        // tall, position is 2 and the offset is 200-250 = -50, so row 2 starts 50px above the top.
        View firstVisibleChild = getChildAt(0);
        if (firstVisibleChild != null && firstVisibleChild.getHeight() > 0) {
            int position = y / firstVisibleChild.getHeight();
            setSelectionFromTop(position, position * firstVisibleChild.getHeight() - y);
        }
    }

    /**
     * The view group that takes the touch events once this list has scrolled to its top and the
     * finger keeps moving down.
     */
    @Override
    public void setTouchInterceptionViewGroup(ViewGroup viewGroup) {
        touchInterceptionViewGroup = viewGroup;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only moves made while the first row is at the top and scrollY is not above zero release
        // the outer view group. That lets it intercept the rest of the gesture again even after a
        // child asked it not to.
        if (touchInterceptionViewGroup != null && ev.getActionMasked() == MotionEvent.ACTION_MOVE
                && getFirstVisiblePosition() == 0 && scrollY <= 0) {
            touchInterceptionViewGroup.requestDisallowInterceptTouchEvent(false);
        }
        return super.dispatchTouchEvent(ev);
    }

    private void dispatchOnDownMotionEvent() {
        // The single callback is called before the list's, and the list is called in the order of
        // adding.
        if (callbacks != null) {
            callbacks.onDownMotionEvent();
        }
        for (ObservableScrollViewCallbacks c : callbackCollection) {
            c.onDownMotionEvent();
        }
    }

    private void dispatchOnScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        if (callbacks != null) {
            callbacks.onScrollChanged(scrollY, firstScroll, dragging);
        }
        for (ObservableScrollViewCallbacks c : callbackCollection) {
            c.onScrollChanged(scrollY, firstScroll, dragging);
        }
    }

    private void dispatchOnUpOrCancelMotionEvent(ScrollState scrollState) {
        if (callbacks != null) {
            callbacks.onUpOrCancelMotionEvent(scrollState);
        }
        for (ObservableScrollViewCallbacks c : callbackCollection) {
            c.onUpOrCancelMotionEvent(scrollState);
        }
    }

    private boolean hasCallbacks() {
        return callbacks != null || !callbackCollection.isEmpty();
    }
}
