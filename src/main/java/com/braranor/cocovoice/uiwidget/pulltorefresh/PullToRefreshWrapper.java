/*
 * Pairs a pull-to-refresh list with a separate ProgressHeaderLayout inside one relative layout;
 * all three constructors build the same children. getPullToRefreshListView gives callers the list.
 */
package com.braranor.cocovoice.uiwidget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class PullToRefreshWrapper extends RelativeLayout {
    private PullToRefreshListView listView;

    public PullToRefreshWrapper(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    public PullToRefreshWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public PullToRefreshWrapper(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        ProgressHeaderLayout headerLayout = new ProgressHeaderLayout(getContext());
        LayoutParams hlp = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        // Added before the list, so the full-size list draws over it. Both sit at the top-left
        // because no layout rules are set.
        addView(headerLayout, hlp);


        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        listView = new PullToRefreshListView(getContext());
        addView(listView, lp);
        
        // Hands the header to the list after both are attached.
        listView.setOtherHeader(headerLayout);
    }

    public PullToRefreshListView getPullToRefreshListView() {
    	return listView;
    }
}
