/*
 * ListView adapter whose only declared view type is the list_item_wrapper layout, so every row
 * reports view type 0.
 */
package com.braranor.cocovoice.adapter;

import android.widget.ListView;

import com.braranor.baba.R;
import com.braranor.cocovoice.activity.listitem.ListItem;

import java.util.List;

public class WrapperListAdapter extends MultiTypeListAdapter {
    public WrapperListAdapter(ListView listView, List<ListItem> items) {
        super(listView, new int[]{ R.layout.list_item_wrapper }, items);
    }
}
