/*
 * Reports the position of the ScrollView's content to ObservableScrollViewCallbacks. ScrollView's
 * own onScrollChanged supplies the new top t, and the direction is derived from the previous t. A
 * touch down seen in onInterceptTouchEvent starts a drag. Up or cancel in onTouchEvent ends it and
 * passes on the last direction. A move made while the view is scrolled to the top lets the touch
 * interception view group intercept again.
 */
package com.braranor.cocovoice.uiwidget.observablelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * A ScrollView that reports its vertical scroll position and the start and end of each drag to
 * ObservableScrollViewCallbacks.
 */
public class ObservableScrollView extends ScrollView implements Scrollable {

    private final List<ObservableScrollViewCallbacks> callbackCollection = new ArrayList<ObservableScrollViewCallbacks>();
    private ObservableScrollViewCallbacks callbacks;
    private ViewGroup touchInterceptionViewGroup;
    /**
     * The t of the previous change, kept to tell the scroll direction.
     */
    private int prevScrollY;
    private ScrollState scrollState;
    private boolean firstScroll;
    private boolean dragging;

    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // A larger t means the content moved up. An equal t leaves scrollState as it was, so it is
        // null until the first real change.
        if (prevScrollY < t) {
            scrollState = ScrollState.UP;
        } else if (t < prevScrollY) {
            scrollState = ScrollState.DOWN;
        }
        prevScrollY = t;
        if (callbacks != null) {
            callbacks.onScrollChanged(t, firstScroll, dragging);
        }
        for (ObservableScrollViewCallbacks c : callbackCollection) {
            c.onScrollChanged(t, firstScroll, dragging);
        }
        // Only the first change after a touch down is reported with firstScroll true.
        if (firstScroll) {
            firstScroll = false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The down arrives here even when a child handles the touch, so the drag start is seen in
        // every case.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            firstScroll = dragging = true;
            if (callbacks != null) {
                callbacks.onDownMotionEvent();
            }
            for (ObservableScrollViewCallbacks c : callbackCollection) {
                c.onDownMotionEvent();
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                firstScroll = dragging = false;
                if (callbacks != null) {
                    // scrollState may still be null here if the content has not moved since the
                    // view was created.
                    callbacks.onUpOrCancelMotionEvent(scrollState);
                }
                for (ObservableScrollViewCallbacks c : callbackCollection) {
                    c.onUpOrCancelMotionEvent(scrollState);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // At the top and pulled further down: the interception view group may take over.
                if (touchInterceptionViewGroup != null && getScrollY() == 0) {
                    // The direction of the move is not checked: any move made at scroll 0 releases
                    // the view group.
                    touchInterceptionViewGroup.requestDisallowInterceptTouchEvent(false);
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public int getCurrentScrollY() {
        return getScrollY();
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
        // The horizontal position is set to 0 as well.
        scrollTo(0, y);
    }

    @Override
    public void setTouchInterceptionViewGroup(ViewGroup viewGroup) {
        touchInterceptionViewGroup = viewGroup;
    }
}
