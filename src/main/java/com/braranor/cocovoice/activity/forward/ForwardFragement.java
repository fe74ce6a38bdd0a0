/*
 * Base fragment for lists of forward targets. It inflates a list with a search header, fills a
 * CustomListViewAdapter from the subclass's getUIData, and filters the items as the search text
 * changes. While a non-empty query is active, originalData holds the full list, and it is dropped
 * when the box is cleared. postLoadUIData queues a reload through post, and setSearchResult
 * reapplies the current query afterwards.
 */
package com.braranor.cocovoice.activity.forward;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.BaseFragment;
import com.braranor.cocovoice.activity.base.CocoBaseActivity;
import com.braranor.cocovoice.activity.itemdata.ListItemData;
import com.braranor.cocovoice.adapter.CustomListViewAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class ForwardFragement extends BaseFragment {
    private LinearLayout searchBar;
    private View emptyView;
    private EditText searchBox;
    private ListView listView;
    private CustomListViewAdapter adapter;
    private ArrayList<ListItemData> originalData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.common_listview_frag, null);
        listView = (ListView) view.findViewById(R.id.groups_listview);
        emptyView = view.findViewById(R.id.text_em);
        // The search header is added before loadUIData builds the adapter around listView.
        initSearchBar();
        loadUIData();
        return view;
    }

    private void initSearchBar() {
        searchBar = (LinearLayout) LayoutInflater.from(getContext())
                .inflate(R.layout.listview_search_contact, null);
        searchBox = (EditText) searchBar.findViewById(R.id.search_box);
        searchBox.addTextChangedListener(searchWatcher);
        listView.addHeaderView(searchBar);
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    CocoBaseActivity.hideIME(searchBox);
                }
                return false;
            }
        });
    }

    private TextWatcher searchWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            filterData(s.toString());
        }
    };

    /**
     * Edits are ignored until loadUIData has built the adapter.
     */
    private void filterData(String s) {
        if (adapter == null)
            return;
        if (TextUtils.isEmpty(s)) {
            restoreData();
        } else {
            // The full list is captured only on the first non-empty query, so each later query
            // filters the whole list.
            if (originalData == null) {
                originalData = new ArrayList<ListItemData>();
                originalData.addAll(adapter.getData());
            }
            ArrayList<ListItemData> newData = new ArrayList<ListItemData>();
            for (ListItemData data : originalData) {
                if (data.filter(s)) {
                    newData.add(data);
                }
            }
            adapter.setData(newData);
            emptyView.setVisibility(newData.size() == 0 ? View.VISIBLE
                    : View.GONE);
        }
    }

    private void restoreData() {
        if (adapter != null) {
            adapter.setData(originalData);
        }
        emptyView.setVisibility(View.GONE);
        // Dropping the snapshot makes the next query capture the adapter's current data.
        originalData = null;
    }

    private void loadUIData() {
        List<ListItemData> data = getUIData();
        // A null result from getUIData becomes an empty list, so the adapter always receives a
        // list.
        if (data == null) {
            data = new ArrayList<ListItemData>();
        }
        if (adapter == null) {
            // On the first load the adapter is built with the three item layouts. Later loads only
            // swap its data.
            adapter = new CustomListViewAdapter(listView, new int[] {
                    R.layout.list_item_groups, R.layout.listview_search,
                    R.layout.list_item_groups_footer }, data);
        } else {
            // During an active search, the snapshot is replaced with the reloaded items, so
            // clearing the box restores the new list. Meanwhile the adapter shows the unfiltered
            // data until setSearchResult runs the query again.
            if (originalData != null) {
                originalData = new ArrayList<ListItemData>(data);
            }
            adapter.setData(data);
        }
    }

    public void postLoadUIData() {
        // The reload is queued through post instead of running in the caller's frame.
        post(new Runnable() {
            @Override
            public void run() {
                loadUIData();
            }
        });
    }

    /**
     * Reapplies the query in the box. An empty box leaves the list as it is.
     */
    public void setSearchResult() {
        if (searchBox != null
                && !TextUtils.isEmpty(searchBox.getText().toString()))
            filterData(searchBox.getText().toString());
    }

    /**
     * Subclasses return the rows to show. Returning null is accepted and treated as an empty list.
     */
    public abstract List<ListItemData> getUIData();

}
