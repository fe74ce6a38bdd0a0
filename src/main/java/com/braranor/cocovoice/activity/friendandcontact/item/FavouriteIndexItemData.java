/*
 * Section header in the favourites list, showing an icon that marks the following rows as contacts
 * or groups. It reports a non-normal height taken from HelperFunc.dp(24).
 */
package com.braranor.cocovoice.activity.friendandcontact.item;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.braranor.baba.R;
import com.braranor.cocovoice.uiwidget.ListItemViewHolder;
import com.braranor.cocovoice.utils.HelperFunc;

public class FavouriteIndexItemData extends ContatcsItemDataBase {

    /**
     * Static, so it is computed once when the class loads and shared by every header row.
     */
    private static final int indexHeight = HelperFunc.dp(24.0F);
    private int type;

    public FavouriteIndexItemData(int type) {
        this.type = type;
    }

    @Override
    public int getItemLayout() {
        return R.layout.list_item_fav_index;
    }

    @Override
    public void drawItemView(ListItemViewHolder holder, final int position, View convertView, ViewGroup parent) {
        // Types other than 0 and 1 set no image, so the view keeps whatever it showed before.
        ImageView iconIv = (ImageView) holder.get(R.id.fav_index_view);

        // 1: group header, 0: contact header
        if (type == 1) {
            iconIv.setImageResource(R.drawable.ic_group_grey);
        } else if (type == 0) {
            iconIv.setImageResource(R.drawable.ic_contact);
        }

    }

    @Override
    public View creatItemView(Context context, ListItemViewHolder holder, int position, ViewGroup parent) {
        // drawItemView reads fav_index_view through the holder, so it is registered here.
        View view = super.creatItemView(context, holder, position, parent);
        holder.set(view, R.id.fav_index_view);
        return view;
    }

    @Override
    public boolean isNormalHeight() {
        return false;
    }

    @Override
    public int getHeight() {
        return indexHeight;
    }

}
