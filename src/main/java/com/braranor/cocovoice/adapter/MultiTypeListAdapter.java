/*
 * List adapter that hands each row's view creation and click handling to a ListItem. It picks a
 * view type by matching the item's layout id against a set of known layout ids. The constructors
 * bind it to an AbsListView, fill the internal list (when items are given), then install it as
 * that view's adapter along with click and long-click listeners. Listener positions are shifted
 * past ListView headers before indexing items. release recycles the items and unhooks the view.
 */
package com.braranor.cocovoice.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.braranor.cocovoice.activity.listitem.ListItem;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class MultiTypeListAdapter extends BaseAdapter {
    
    /** Currently asscoaciated AdapterView. */
    private AbsListView listView;
    
    /** Underlying items. */
    protected final List<ListItem> items = new LinkedList<ListItem>();
    /**
     * Distinct layout ids; the set's iteration order fixes each id's view-type index, and
     * duplicate ids in the constructor array collapse to one.
     */
    private final Set<Integer> viewTypeIds = new HashSet<Integer>();
    
    
    public MultiTypeListAdapter(AbsListView listView, int[] viewTypeIds) {
    	setupListView(listView, viewTypeIds);
    	attachListeners();
    }
    
    public MultiTypeListAdapter(AbsListView listView, int[] viewTypeIds, List<ListItem> items) {
        setupListView(listView, viewTypeIds);
        setItems(items);
        attachListeners();
    }
    
    private void setupListView(AbsListView listView, int[] viewTypeIds) {
        this.listView = listView;
        
        /* Add all potential itemviews to list. */
        this.viewTypeIds.clear();
        // A null array leaves the set empty, so every row gets view type 0.
        if (viewTypeIds != null) {
            for (int viewTypeId : viewTypeIds) {
                this.viewTypeIds.add(viewTypeId);    
            }
        }
    }
    
    /**
     * Returns the amount of headers in the associated listView (if any).
     */
    private int getHeaderCount() {
        if (listView instanceof ListView) {
            ListView lv = (ListView) listView;
            return lv.getHeaderViewsCount();
        }
        return 0;
    }
    
    /**
     * Releases and removes all items.
     */
    private void clearItems() {
        // Null entries are allowed in the list and are skipped here.
        for (ListItem item : items) {
                if (item == null) continue;
                item.onRecycle();
        }
        items.clear();
    }
    
    /**
     * After clearing items it unsets the adapter and listeners, including touch, scroll and
     * context-menu listeners not installed by this class, then drops the view reference.
     */
    public void release() {
        clearItems();
        if (listView != null) {
        	listView.setAdapter(null);
        	listView.setOnTouchListener(null);
        	listView.setOnItemClickListener(null);
        	listView.setOnItemLongClickListener(null);
        	listView.setOnScrollListener(null);
        	listView.setOnCreateContextMenuListener(null);
            listView = null;
        }
    }
    
    /**
     * Displays items contained in this adapter on the associated listView.
     */
    private void attachListeners() {
        // Without a view there is nothing to bind; the items are kept.
        if (listView == null) return;
        listView.setAdapter(MultiTypeListAdapter.this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// ListView positions count header rows: with 2 headers, position 2 maps to index
				// 0, and positions 0 and 1 are ignored.
				int index = position - getHeaderCount();
				if(index >=0 && index < items.size()) {
					ListItem item = items.get(index);
					if(item == null) return;
					item.onAttach(view.getContext());
				}
			}
        	
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				int index = position - getHeaderCount();
				if(index >=0 && index < items.size()) {
					ListItem item = items.get(index);
					if(item == null) return false;
					// The item's canShow result is returned, so true marks the long click as
					// consumed.
					return item.canShow(view.getContext());
				}
				return false;
			}
        	
        });
    }

    /**
     * Returns the live internal list, not a copy; edits made through it show only after
     * notifyDataSetChanged.
     */
    public synchronized List<ListItem> getItems() {
    	return items;
    }
    
    /**
     * Replaces the contents in place, so the final field and lists returned by getItems stay
     * valid; null just empties it.
     */
    public synchronized void setItems(List<ListItem> newItems) {
        items.clear();
        if (newItems != null)
            items.addAll(newItems);
        notifyDataSetChanged();
    }

    @Override
    public int getViewTypeCount() {
        /* Returns either the size of the set. If the set was emtpy 1 is returned to keep
           the underlying adapter logic happy (to return a value greater then zero). */ 
        return viewTypeIds.size() < 1 ? 1 : viewTypeIds.size();
    }
    
    @Override
    public int getItemViewType(int position) {
        /* Get the viewtype this item has. */
    	ListItem item = MultiTypeListAdapter.this.items.get(position);
    	if (item == null) return 0;
        int viewTypeId = item.getLayoutId();
        
        /* Lookup the index of the viewtype in the set. */
        int index = 0;
        // The index of the matching id in iteration order is the view type, so it stays below
        // getViewTypeCount; an unknown layout id falls back to 0.
        for (int id : viewTypeIds) {
        	if(id == viewTypeId) return index;
        	index++;
        }
        
        return 0;
    }

    @Override
    public int getCount() {
        return MultiTypeListAdapter.this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return MultiTypeListAdapter.this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change when items move.
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	ListItem item = items.get(position);
    	if(item == null) return convertView;
    	return item.getView(listView.getContext(), position, convertView, parent);
    }
}
