/*
 * Stacks a friend-circle header above a full-size pull-to-refresh list and registers it with the
 * list through the two-argument setOtherHeader. Its single constructor builds both children.
 */
package com.braranor.cocovoice.uiwidget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class PullToRefreshWrapperforFriendCircle extends RelativeLayout {
    private PullToRefreshListView listView;

    public PullToRefreshWrapperforFriendCircle(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }


    private void initViews() {
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        listView = new PullToRefreshListView(getContext());
        addView(listView, lp);

        FriendCircleHeaderLayout headerLayout = new FriendCircleHeaderLayout(getContext());
        LayoutParams hlp = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        // Added after the list, so it draws above the list.
        addView(headerLayout, hlp);
        // The header's own onPull later places it absolutely from getTop(), which replaces this
        // offset on the first pull.
        headerLayout.offsetTopAndBottom(headerLayout.getMeasuredHeight());
        listView.setOtherHeader(headerLayout, true);
    }

    public PullToRefreshListView getPullToRefreshListView() {
    	return listView;
    }
}
