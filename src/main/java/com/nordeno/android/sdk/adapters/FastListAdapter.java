package com.nordeno.android.sdk.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * A list adapter over a live list that reuses row views: a new row comes from getNewView and is
 * filled by setData; a reused row already showing the same item only gets updateData.
 */
public abstract class FastListAdapter<T> extends BaseAdapter {

    protected final Context context;
    protected final List<T> data;

    public FastListAdapter(Context context, List<T> data) {
        this.context = context;
        this.data = data;
    }

    public abstract View getNewView(Context context, ViewGroup parent, int position);

    protected abstract void setData(View view, T data, int position);

    protected abstract void updateData(View view, T data);

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : getNewView(context, parent, position);
        T item = getItem(position);
        if (convertView != null && item == view.getTag()) {
            updateData(view, item);
        } else {
            view.setTag(item);
            setData(view, item, position);
        }
        return view;
    }
}
