/*
 * Configures CustomListViewAdapter with the single layout list_item_wrapper, so the adapter
 * reports exactly one view type.
 */
package com.braranor.cocovoice.adapter;

import android.widget.ListView;

import com.braranor.baba.R;
import com.braranor.cocovoice.activity.itemdata.ListItemData;

import java.util.List;

public class CacheCustomListViewAdapter extends CustomListViewAdapter {
    private static final int[] LAYOUT_ID = new int[]{R.layout.list_item_wrapper};

    public CacheCustomListViewAdapter(ListView listview) {
        super(listview, LAYOUT_ID);
    }

    public CacheCustomListViewAdapter(ListView listview, List<ListItemData> listData) {
        super(listview, LAYOUT_ID, listData);
    }
}
