/*
 * Shows a section header in the search list whose only content is the name given at construction.
 * createView registers the header text view, and bindView writes the name into it.
 */
package com.braranor.cocovoice.activity.search.row;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braranor.baba.R;
import com.braranor.cocovoice.activity.listitem.BaseListItem;
import com.braranor.cocovoice.uiwidget.ViewCache;

public class SearchHeadItem extends BaseListItem {

    /**
     * Private and never assigned in this class, so getKey and getId both return null.
     */
    private String key;
    
    private String name;
    
    public SearchHeadItem(String name) {
        super();
        this.name = name;
    }
    
    @Override
    public String getKey() {
        return key;
    }

    @Override
    public String getId() {
        return getKey();
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public  void bindView(
            final ViewCache viewCache, int position, View convertView, ViewGroup parent) {
        TextView alphaText = viewCache.getView2(R.id.listview_with_index_item_alpha);
        alphaText.setText(name);
    }
    
    @Override
    public View createView(
            Context context, final ViewCache viewCache, int position, ViewGroup parent) {
        View view = super.createView(context, viewCache, position, parent);
        viewCache.setViewFor(view, R.id.listview_with_index_item_alpha);
        return view;
    }
    
    @Override
    public boolean matchesQuery(String query) {
        // Returns false for any query, so a header never counts as a match, even when the query
        // equals its own name.
        return false;
    }

    @Override
    public boolean isSelectable() {
        // Headers are also reported as not selectable, unlike result rows.
        return false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.listview_item_search_head;
    }

}
