/*
 * Reuses GroupMainTabItem's binding in the list_item_contact2 layout and adds one index view,
 * which createView registers after the parent's views. bindView runs the parent's binding first.
 * It then shows that index view as the favourite icon with no text, but only when the favorite
 * flag is set.
 */
package com.braranor.cocovoice.activity.contactitem;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braranor.baba.R;
import com.braranor.cocovoice.httpservice.bean.GroupInfo;
import com.braranor.cocovoice.uiwidget.ViewCache;

/**
 * Favourite-group row of the pickers: like the main-tab row, but in the picker layout, with the
 * favourite icon in the index column of the first group.
 */
public class GroupContactItem extends GroupMainTabItem {

    public GroupContactItem(GroupInfo group, ItemClickListener listener) {
        super(group, listener);
    }

    @Override
    public int getLayoutId() {
        return R.layout.list_item_contact2;
    }

    @Override
    public void bindView(ViewCache vc, int num, View convertView, ViewGroup parent) {
        super.bindView(vc, num, convertView, parent);
        TextView indexView = (TextView) vc.getView2(R.id.contact_index);
        if (indexView != null) {
            // INVISIBLE keeps the index column's width, so rows without the icon stay aligned with
            // the row that shows it.
            indexView.setVisibility(isFavorite() ? View.VISIBLE : View.INVISIBLE);
            indexView.setText("");
            indexView.setBackgroundResource(R.drawable.contact_icon_fav);
        }
    }

    @Override
    public View createView(Context context, ViewCache vc, int num, ViewGroup parent) {
        View convertView = super.createView(context, vc, num, parent);
        vc.setViewFor(convertView, R.id.contact_index);
        return convertView;
    }
}
