/*
 * Footer row for a paged list that shows either a spinner or a text label, chosen once in the
 * constructor. bindView looks up the two child views and keeps them in fields. Each onAttach call
 * shows the spinner if those views are known, then dispatches event 2 through EventDispatcher.
 */
package com.braranor.cocovoice.activity.social.groupnearby.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.braranor.baba.R;
import com.braranor.cocovoice.activity.listitem.BaseListItem;
import com.braranor.cocovoice.service.EventDispatcher;
import com.braranor.cocovoice.uiwidget.ViewCache;

public class LoadMoreItem extends BaseListItem {
    private boolean showProgress;
    private View progressBar;
    private View loadingText;

    public LoadMoreItem(boolean showProgress) {
        this.showProgress = showProgress;
    }

    @Override
    public void onAttach(Context context) {
        // The child views are only known after bindView has run, so before that onAttach skips the
        // visibility change but still dispatches the event.
        if (progressBar != null && loadingText != null) {
            progressBar.setVisibility(View.VISIBLE);
            loadingText.setVisibility(View.INVISIBLE);
        }
        // event 2 asks for the next page of nearby groups
        EventDispatcher.getInstance().dispatchEvent(2, "");
    }

    @Override
    public View createView(Context context, ViewCache viewCache, int index, ViewGroup parent) {
        View v = super.createView(context, viewCache, index, parent);
        // Registers both children in the ViewCache so bindView can fetch them by id with getView2.
        viewCache.setViewFor(v, R.id.loading_progress);
        viewCache.setViewFor(v, R.id.loading_tv);
        return v;
    }

    @Override
    public void bindView(ViewCache viewCache, int index, View v, ViewGroup parent) {
        progressBar = viewCache.getView2(R.id.loading_progress);
        loadingText = viewCache.getView2(R.id.loading_tv);
        // showProgress never changes after construction, so a later bind restores the
        // constructor's choice even after onAttach switched to the spinner.
        if (showProgress) {
            progressBar.setVisibility(View.VISIBLE);
            loadingText.setVisibility(View.INVISIBLE);

        } else {
            progressBar.setVisibility(View.INVISIBLE);
            loadingText.setVisibility(View.VISIBLE);
        }
    }



    @Override
    public int getLayoutId() {
        return R.layout.list_item_addmore;
    }
}
