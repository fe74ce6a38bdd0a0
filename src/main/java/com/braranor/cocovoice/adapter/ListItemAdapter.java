package com.braranor.cocovoice.adapter;

import android.widget.AbsListView;

import com.braranor.cocovoice.activity.listitem.ListItem;

import java.util.List;

/**
 * A MultiTypeListAdapter under the name the picture grid uses.
 */
public class ListItemAdapter extends MultiTypeListAdapter {

    public ListItemAdapter(AbsListView listView, int[] viewTypeIds, List<ListItem> items) {
        super(listView, viewTypeIds, items);
    }
}
