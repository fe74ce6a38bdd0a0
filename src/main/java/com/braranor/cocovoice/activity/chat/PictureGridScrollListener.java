/*
 * Drives the grid's time label. Each scroll event shows the label and cancels any pending hide. A
 * change of the first visible position sets the label's month text. Reaching the idle state queues
 * the hide on the activity's handler.
 */
package com.braranor.cocovoice.activity.chat;

import android.view.View;
import android.widget.AbsListView;

import com.braranor.cocovoice.activity.cache.SessionHelper;

/**
 * Shows the month of the first visible picture over the grid while it scrolls, and hides it
 * (message 878) two seconds after the grid comes to rest.
 */
class PictureGridScrollListener implements AbsListView.OnScrollListener {

    private final PictureViewAllActivity activity;
    /**
     * -1 matches no position, so the first onScroll call goes on to set the text.
     */
    private int lastPosition = -1;

    PictureGridScrollListener(PictureViewAllActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE) {
            activity.getHandler().sendEmptyMessageDelayed(878, 2000);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Removes every pending 878, so a hide queued at the last idle does not fire in the middle
        // of a scroll.
        activity.getHandler().removeMessages(878);
        activity.timeView.setVisibility(View.VISIBLE);
        if (lastPosition == firstVisibleItem) {
            return;
        }
        lastPosition = firstVisibleItem;
        // Guards the cast below against a list that is null or shorter than the grid's position.
        if (activity.items == null || firstVisibleItem < 0 || firstVisibleItem >= activity.items.size()) {
            return;
        }
        PictureGridItem item = (PictureGridItem) activity.items.get(firstVisibleItem);
        SessionHelper.setMonthText(activity.timeView, item.getMessage().getDisplaytime());
    }
}
