package com.nordeno.android.sdk.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * A FastListAdapter for lists that grow as they are scrolled: showing the last row calls
 * onEndReached, where a subclass may load more items.
 */
public abstract class FastListEndlessAdapter<T> extends FastListAdapter<T> {

    public FastListEndlessAdapter(Context context, List<T> data) {
        super(context, data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        if (position == getCount() - 1) {
            onEndReached();
        }
        return view;
    }

    /**
     * The last row is being shown. Nothing more is loaded unless a subclass does it here.
     */
    protected void onEndReached() {
    }
}
