/*
 * A horizontal footer that inflates a pull-to-load layout, sets its hint to the loading text, and
 * shows itself only while more items can be loaded. setHasMore only stores the flag; visibility
 * changes when updateVisibility is called afterwards, while hide forces the footer gone regardless
 * of the flag.
 */
package com.braranor.cocovoice.activity.social.friendcircle.item;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braranor.baba.R;

public class FooterLoadingView extends LinearLayout {
    /**
     * Defaults to false, so the footer is gone right after construction.
     */
    private boolean hasMore;

    @SuppressLint("NewApi")
    public FooterLoadingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public FooterLoadingView(Context context) {
        super(context);
        initView();
    }

    public void initView() {
        setOrientation(LinearLayout.HORIZONTAL);
        // Inflated without a parent, so the params passed to addView decide its size: full width,
        // wrapped height.
        View footerView = LayoutInflater.from(getContext()).inflate(R.layout.pull_to_load_footer_sns, null);
        TextView prompt_tv = (TextView) footerView.findViewById(R.id.pull_to_load_footer_hint_textview);
        prompt_tv.setText(R.string.Loading);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(footerView, lp);
        updateVisibility();
    }

    public void updateVisibility() {
        if (hasMore) {
            setVisibility(View.VISIBLE);
        } else {
            setVisibility(View.GONE);
        }
    }

    public boolean isHasMore() {
        return hasMore;
    }

    /**
     * Does not change visibility by itself; call updateVisibility after it.
     */
    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public void hide() {
        setVisibility(View.GONE);
    }
}
