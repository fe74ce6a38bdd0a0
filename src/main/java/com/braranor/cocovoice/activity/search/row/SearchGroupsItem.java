/*
 * Builds a fixed search row that offers to search social groups for the current keyword, instead
 * of showing a result. Its name, subtitle and icon come from resources, with the keyword
 * highlighted after the Search prefix. Tapping it hands the keyword to the screen that
 * MainTabNavigator opens for code 223. createView registers each view id in the ViewCache, and
 * bindView reads them back by the same ids.
 */
package com.braranor.cocovoice.activity.search.row;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.listitem.BaseListItem;
import com.braranor.cocovoice.activity.search.SearchHighlighter;
import com.braranor.cocovoice.activity.social.groupnearby.GroupNearbySearchFragment;
import com.braranor.cocovoice.activity.tab.MainTabNavigator;
import com.braranor.cocovoice.uiwidget.ContactAvatarWidget;
import com.braranor.cocovoice.uiwidget.ViewCache;
import com.braranor.cocovoice.utils.AppUtils;

public class SearchGroupsItem extends BaseListItem {

    @SuppressWarnings("unused")
    private static final String TAG = "f";

    /**
     * The typed search text, which is both displayed and forwarded on tap.
     */
    protected String keyword;

    /**
     * Context kept from construction; onAttach uses this one, not the context it is passed.
     */
    protected Context context;

    public SearchGroupsItem(String keyword, Context context) {
        super();
        this.keyword = keyword;
        this.context = context;
    }

    @Override
    public void bindView(final ViewCache viewCache, int position, View convertView, ViewGroup parent) {
        TextView textViewName = viewCache.getView2(R.id.search_name);
        TextView textViewDesc = viewCache.getView2(R.id.search_msg);
        ImageView stateImg = viewCache.getView2(R.id.item_ic_group);

        // Clears text left on a recycled row, so an empty or null keyword leaves the name blank
        // instead of stale.
        AppUtils.resetText(textViewName);
        if (!TextUtils.isEmpty(keyword)) {
            // With a prefix P from R.string.Search and the keyword cafe, the text is "P cafe"; P
            // is also handed to highlightMatchesAfter as the part the keyword follows.
            String name = BabaApplication.getAppContext().getString(R.string.Search) + " " + keyword;
            textViewName.setText(SearchHighlighter.highlightMatchesAfter(
                    keyword,
                    textViewName,
                    name,
                    BabaApplication.getAppContext().getString(R.string.Search)));
        }
        textViewDesc.setText(R.string.baba_Social_group_socialgrp);
        textViewDesc.setVisibility(View.VISIBLE);
        ContactAvatarWidget buddyImage = viewCache.getView2(R.id.search_avatar);
        // The avatar gets a null first argument plus the fixed group icon drawable, whatever the
        // keyword.
        buddyImage.loadImage(
                null,
                BabaApplication.getAppContext().getResources()
                        .getDrawable(R.drawable.ic_social_group));

        // This row never shows the group badge.
        stateImg.setVisibility(View.GONE);

        View divider = viewCache.getView2(R.id.contact_bottom_divider);
        // The divider is optional in the layout; when present, getVisible chooses VISIBLE or
        // INVISIBLE, and INVISIBLE still keeps the divider's space.
        if (divider != null) {
            divider.setVisibility(getVisible() ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public View createView(Context context, ViewCache viewCache, int position, ViewGroup parent) {
        View view = super.createView(context, viewCache, position, parent);
        viewCache.setViewFor(view, R.id.search_name);
        viewCache.setViewFor(view, R.id.search_msg);
        viewCache.setViewFor(view, R.id.search_avatar);
        viewCache.setViewFor(view, R.id.item_ic_group);
        viewCache.setViewFor(view, R.id.contact_bottom_divider);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        // Does not call super; the keyword is stored under the key exposed by
        // GroupNearbySearchFragment, so the opened screen can read it back with that same key.
        Intent intent = new Intent();
        intent.putExtra(GroupNearbySearchFragment.Companion.getSearchKeyKey(), keyword);
        MainTabNavigator.open(getContext(), 223, intent);
    }

    private Context getContext() {
        return context;
    }

    @Override
    public int getLayoutId() {
        return R.layout.list_item_search;
    }

}
