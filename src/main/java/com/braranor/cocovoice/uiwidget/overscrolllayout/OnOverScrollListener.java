package com.braranor.cocovoice.uiwidget.overscrolllayout;

/**
 * Told when the content of an OverScrollLayout is pulled past one of its ends, and when a pull past
 * the right end was longer than the action slop.
 */
public interface OnOverScrollListener {
    void onTopOverScroll();

    void onBottomOverScroll();

    void onLeftOverScroll();

    void onRightOverScroll();

    void onRightOverScrollActionSlopTriggered();
}
