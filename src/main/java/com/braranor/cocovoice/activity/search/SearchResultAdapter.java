/*
 * Backs a ListView with a list of ListItem objects, each of which builds its own row view. The
 * constructor records the allowed layout ids, which become the view types. updateItems replaces
 * the whole list and refreshes the view.
 */
package com.braranor.cocovoice.activity.search;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.braranor.cocovoice.activity.listitem.ListItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SearchResultAdapter extends BaseAdapter {

    private static final String TAG = "a";

    private final List<ListItem> items = new ArrayList<ListItem>();
    /**
     * Layout ids used as view types. The set is filled only in the constructor, so its iteration
     * order, which getItemViewType relies on, stays fixed.
     */
    private final Set<Integer> viewTypeIds = new HashSet<Integer>();
    private Context context;

    public SearchResultAdapter(int[] idViewTypes, Context context, List<ListItem> items) {
        viewTypeIds.clear();

        if (idViewTypes != null) {
            for (int idViewType : idViewTypes) {
                viewTypeIds.add(idViewType);
            }
        }

        updateItems(context, items);
    }

    public synchronized void updateItems(Context context, List<ListItem> items) {
        this.context = context;

        // The caller's list is copied, so later changes to it do not reach the adapter until
        // updateItems runs again. A null list clears the adapter.
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }

        notifyDataSetChanged();
    }

    @Override
    public int getViewTypeCount() {
        // ListView needs at least one view type, so an empty set still reports one.
        return viewTypeIds.size() < 1 ? 1 : viewTypeIds.size();
    }

    @Override
    public int getItemViewType(int position) {
        final int idViewType = items.get(position).getLayoutId();

        int viewTypePos = 0;
        // The view type is the layout id's position in the set's iteration order. A layout id not
        // in the set falls back to type 0.
        for (Integer oneIdViewType : viewTypeIds) {
            if (oneIdViewType == idViewType) {
                return viewTypePos;
            }
            viewTypePos++;
        }

        return 0;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListItem item = items.get(position);

        if (item != null) {
            View view = item.getView(context, position, convertView, parent);
            return view;
        } else {
            return convertView;
        }
    }
}
