/*
 * Section header row in an indexed contact list, showing one index string. getIndex maps the label
 * "Coco" to "@" and returns any other label unchanged. needPosition is only a stored flag for
 * callers to read and change.
 */
package com.braranor.cocovoice.activity.friendandcontact.item;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braranor.baba.R;
import com.braranor.cocovoice.uiwidget.ListItemViewHolder;

public class IndexItemData extends ContatcsItemDataBase {

    private boolean needPosition;
    private String displayIndex;

    /**
     * index is both the text shown and the source of getIndex.
     */
    public IndexItemData(String index, boolean needPosition) {
        this.displayIndex = index;
        this.needPosition = needPosition;
    }

    @Override
    public void drawItemView(ListItemViewHolder holder, int position, View convertView, ViewGroup parent) {
        TextView indexTv = (TextView) holder.get(R.id.listview_with_index_item_alpha);
        indexTv.setText(displayIndex);
    }

    @Override
    public View creatItemView(Context context, ListItemViewHolder holder, int position, ViewGroup parent) {
        View view = super.creatItemView(context, holder, position, parent);
        holder.set(view, R.id.listview_with_index_item_alpha);
        return view;
    }

    @Override
    public int getItemLayout() {
        return R.layout.listview_item_head;
    }
    
    public boolean isNeedPosition() {
        return needPosition;
    }
    
    public void setNeedPosition(boolean needPosition) {
    	this.needPosition = needPosition;
    }

    @Override
    public String getIndex() {
        // The comparison is case-sensitive, and displayIndex must not be null or equals throws.
        // For example, "Coco" gives "@" and "A" gives "A".
        return displayIndex.equals("Coco") ? "@" : displayIndex;
    }

}
