/*
 * Draws a header row whose only content is an icon chosen by the type given at construction. It
 * returns false from isSelectable2 and gives indexHeight from getItemHeight, so it is laid out at
 * its own height. Its key is "#" and its name is empty.
 */
package com.braranor.cocovoice.activity.contactitem;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.braranor.baba.R;
import com.braranor.cocovoice.uiwidget.ViewCache;
import com.braranor.cocovoice.utils.AppUtils;

/**
 * Section header row (an icon) above favourite groups (type 1), friends (type 4) or contacts
 * (type 0). It is drawn at its own, smaller height.
 */
public class FavIndexItem extends BaseContactItem {

    /**
     * 24 dp converted to pixels once, when the class is loaded, and shared by every header row.
     */
    private static final int indexHeight = AppUtils.dp2px(24.0F);
    private int type;

    public FavIndexItem(int type) {
        this.type = type;
    }

    @Override
    public int getLayoutId() {
        return R.layout.list_item_fav_index;
    }

    @Override
    public void bindView(ViewCache vc, int num, View convertView, ViewGroup parent) {
        // The icon view is used without a null check, so createView must register fav_index_view.
        // Any type other than 1 or 4, such as 0, falls through to the contact icon.
        ImageView iconIv = (ImageView) vc.getView2(R.id.fav_index_view);
        if (type == 1) {
            iconIv.setImageResource(R.drawable.ic_group_grey);
        } else if (type == 4) {
            iconIv.setImageResource(R.drawable.contact_icon_fav);
        } else {
            iconIv.setImageResource(R.drawable.ic_contact);
        }
    }

    @Override
    public View createView(Context context, ViewCache vc, int num, ViewGroup parent) {
        View convertView = super.createView(context, vc, num, parent);
        vc.setViewFor(convertView, R.id.fav_index_view);
        return convertView;
    }

    @Override
    public String getKey() {
        return "#";
    }

    @Override
    public String getName() {
        return "";
    }

    @Override
    public boolean isSelectable2() {
        return false;
    }

    @Override
    public int getItemHeight() {
        return indexHeight;
    }
}
