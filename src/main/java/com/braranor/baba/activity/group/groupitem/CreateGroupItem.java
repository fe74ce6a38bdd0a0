/*
 * A fixed list row that opens the group-creation screen. View creation and drawing are passed
 * unchanged to the base item and use the list_item_create_group layout. A click runs the base
 * click handling first and then starts GroupCreateSetInfoActivity.
 */
package com.braranor.baba.activity.group.groupitem;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.braranor.baba.R;
import com.braranor.baba.activity.group.GroupCreateSetInfoActivity;
import com.braranor.cocovoice.activity.friendandcontact.item.ContatcsItemDataBase;
import com.braranor.cocovoice.uiwidget.ListItemViewHolder;

public class CreateGroupItem extends ContatcsItemDataBase {

    @Override
    public View creatItemView(Context context, ListItemViewHolder holder,
                              int position, ViewGroup itemviewGroup) {
        return super.creatItemView(context, holder, position, itemviewGroup);

    }

    @Override
    public void drawItemView(ListItemViewHolder holder, int position,
                             View mainView, ViewGroup itemviewGroup) {
        super.drawItemView(holder, position, mainView, itemviewGroup);


    }

    @Override
    public void onItemClick(Context context) {

        super.onItemClick(context);

        // Explicit intent with no extras; the new screen gets nothing from this row.
        Intent intent = new Intent(context, GroupCreateSetInfoActivity.class);
        context.startActivity(intent);

    }

    @Override
    public int getItemLayout() {
        return R.layout.list_item_create_group;
    }

}
