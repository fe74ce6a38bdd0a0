/*
 * A list row that opens the tell-a-friend share dialog, tagging the source as "contact" or
 * "favorites" from the type passed in. Only the bottom divider is registered and drawn.
 */
package com.braranor.cocovoice.activity.friendandcontact.item;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.braranor.baba.R;
import com.braranor.cocovoice.uiwidget.ListItemViewHolder;
import com.braranor.cocovoice.utils.ShareHelper;

public class ShareItemData extends ContatcsItemDataBase {

    /**
     * Any type other than TYPE_CONTACT, including TYPE_FAVOURATE, is reported as "favorites".
     */
    public static final int TYPE_CONTACT = 1;
    public static final int TYPE_FAVOURATE = 2;
    private int shareType;

    public ShareItemData(int type) {
        this.shareType = type;
    }

    @Override
    public int getItemLayout() {
        return R.layout.list_item_share;
    }


    @Override
    public View creatItemView(Context context, ListItemViewHolder holder, int pos, ViewGroup parent) {
        View view = super.creatItemView(context, holder, pos, parent);
        holder.set(view, R.id.contact_bottom_divider);
        return view;
    }


    @Override
    public void drawItemView(ListItemViewHolder holder, int pos, View convertView, ViewGroup parent) {
        View divider = holder.get(R.id.contact_bottom_divider);
        // Guarded because the holder may return null for the divider.
        if (divider != null) {
            divider.setVisibility(this.isShowFootLine() ? View.VISIBLE : View.INVISIBLE);
        }
    }


    @Override
    public void onItemClick(Context context) {
        ShareHelper.popTellFriendDialog(context, "", shareType == TYPE_CONTACT ? "contact" : "favorites");
    }
}
