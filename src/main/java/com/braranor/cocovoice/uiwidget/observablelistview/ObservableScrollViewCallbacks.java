package com.braranor.cocovoice.uiwidget.observablelistview;

/**
 * Registered through Scrollable.addScrollViewCallbacks, or through the deprecated
 * setScrollViewCallbacks, which keeps only one listener.
 */
public interface ObservableScrollViewCallbacks {

    /**
     * Called when the ScrollView is scrolled.
     * 当滑动ScrollView时回调
     * This may be caused by user's scrolling or
     * {@link Scrollable}'s scrollVerticallyTo.
     *
     * @param scrollY           Current vertical scroll origin.
     * @param firstScroll       True only when the user starts scrolling while the View is at the top.
     * @param dragging          True if the user is dragging the ScrollView, or False if it's caused
     *                          by scrollVerticallyTo.
     */
    void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging);

    /**
     * Called when the down motion event is passed.
     * 点击下移动作时回调
     */
    void onDownMotionEvent();

    /**
     * Called when the up or cancel motion event is passed.
     * ScrollState:{STOP, UP, DOWN}
     * 点击或下移动作结束时回调
     */
    void onUpOrCancelMotionEvent(ScrollState scrollState);
}
