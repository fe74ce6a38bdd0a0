/*
 * Adapter for a DragSortListView that reorders its item list when a dragged row is dropped; the
 * drag and remove callbacks do nothing.
 */
package com.braranor.cocovoice.adapter;

import android.widget.AbsListView;

import com.braranor.cocovoice.activity.listitem.ListItem;
import com.mobeta.android.dslv.DragSortListView;

import java.util.List;

public class DragSortListAdapter extends MultiTypeListAdapter implements DragSortListView.DragSortListener {
    
    public DragSortListAdapter(AbsListView listView, int[] viewTypeIds, List<ListItem> items) {
        super(listView, viewTypeIds, items);
    }

    @Override
    public void drag(int from, int to) {
        
    }

    @Override
    public void remove(int which) {
        
    }

    @Override
    public void drop(int from, int to) {
        // Moves the item at from to index to, shifting the items in between one step toward from;
        // drop(1,3) on [A,B,C,D] gives [A,C,D,B].
        if (from != to) {
            ListItem item = items.get(from);
            if (from > to) {
                for (int i = from; i > to; --i) 
                    items.set(i, items.get(i - 1));
            } else {
                for (int i = from; i < to; ++i) 
                    items.set(i, items.get(i + 1));
            }
            items.set(to, item);
            notifyDataSetChanged();
        }
    }
}
