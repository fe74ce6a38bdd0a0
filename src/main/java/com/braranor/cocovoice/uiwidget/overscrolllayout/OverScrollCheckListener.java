package com.braranor.cocovoice.uiwidget.overscrolllayout;

/**
 * Tells an OverScrollLayout whether its content can still scroll each way, and along which axis it
 * scrolls (OverScrollLayout.SCROLL_HORIZONTAL or SCROLL_VERTICAL).
 */
public interface OverScrollCheckListener {
    boolean canScrollUp();

    boolean canScrollDown();

    boolean canScrollLeft();

    boolean canScrollRight();

    int getContentViewScrollDirection();
}
