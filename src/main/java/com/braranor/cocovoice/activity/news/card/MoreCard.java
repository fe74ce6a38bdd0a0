/*
 * Last row of the news list; attaching it runs the given click listener with a null view, so that
 * listener must not rely on its argument.
 */
package com.braranor.cocovoice.activity.news.card;

import android.content.Context;
import android.view.View;

import com.braranor.baba.R;

public class MoreCard extends NewsCard {

    private View.OnClickListener clickListener;

    public MoreCard(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getViewType() {
        return viewTypeLast;
    }

    @Override
    protected void onShow(Context ctx) {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (clickListener != null)
            clickListener.onClick(null);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_somanews_last;
    }
}
