/*
 * Backs a ListView with a list of FileItem rows and exposes the list's clicks and scroll position
 * through FileListView, in item indexes. The constructor attaches the adapter to the ListView at
 * once. setItems replaces the row list and refresh redraws the rows. getScrollIndex and
 * getScrollOffset give the pair that restoreScroll later takes back.
 */
package com.braranor.cocovoice.filepicker;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.braranor.cocovoice.filepicker.view.CheckableItemView;
import com.braranor.cocovoice.filepicker.view.FileItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the file picker's rows in a ListView, one CheckableItemView a row.
 */
public class FileListAdapter extends BaseAdapter implements FileListView {

    private final Context context;
    private final ListView listView;
    private List<FileItem> items = new ArrayList<FileItem>();

    public FileListAdapter(Context context, ListView listView) {
        this.context = context;
        this.listView = listView;
        listView.setAdapter(this);
    }

    @Override
    public void setItemClickListener(final ItemClickListener listener) {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header rows come before the items in the ListView's positions, so their count is
                // subtracted. With one header, a tap on the first item arrives as 1 and is passed
                // on as 0.
                listener.onItemClick(view, position - listView.getHeaderViewsCount());
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                return listener.onItemLongClick(view, position - listView.getHeaderViewsCount());
            }
        });
    }

    @Override
    public int getScrollOffset() {
        View first = listView.getChildAt(0);
        // This is the top of the first visible child, which is negative when that row is partly
        // scrolled out. Together with getScrollIndex it is what setSelectionFromTop needs to put
        // the list back.
        return first == null ? 0 : first.getTop();
    }

    @Override
    public int getScrollIndex() {
        return listView.getFirstVisiblePosition();
    }

    @Override
    public List<FileItem> getItems() {
        return items;
    }

    @Override
    public void restoreScroll(int historyEntryScrollIndex, int historyEntryScrollOffset) {
        listView.setSelectionFromTop(historyEntryScrollIndex, historyEntryScrollOffset);
    }

    @Override
    public void setItems(List<FileItem> items) {
        // The list is kept by reference, so getItems returns the same list object the caller
        // passed in.
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public FileItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CheckableItemView view = convertView instanceof CheckableItemView ? (CheckableItemView) convertView : new CheckableItemView(context);
        view.bind(getItem(position));
        return view;
    }
}
