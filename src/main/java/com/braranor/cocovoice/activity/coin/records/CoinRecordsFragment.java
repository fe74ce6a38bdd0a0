/*
 * Shows the user's coin transaction history with pull-to-refresh and paging. A first page is
 * requested when the view is created and on every swipe. Each ACTION_COIN_RECORDS broadcast then
 * reads the charge service's current record result and rebuilds all rows from it. Rows call back
 * through onLoadData as they are drawn, and drawing the last row asks for the next page when no
 * result has been read yet or the last result says more exist. A failed refresh shows the error
 * page, and a failed load-more shows a toast.
 */
package com.braranor.cocovoice.activity.coin.records;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.SomaActionbarBaseFragment;
import com.braranor.cocovoice.activity.itemdata.ListItemData;
import com.braranor.cocovoice.activity.tab.SomaFragmentPageUtil;
import com.braranor.cocovoice.adapter.CustomListViewAdapter;
import com.braranor.cocovoice.bizlogicservice.CocoBizServiceMgr;
import com.selvevik.javaserver.charge.proto.GetCoinRecordByClientPB;

import java.util.LinkedList;
import java.util.List;

public class CoinRecordsFragment extends SomaActionbarBaseFragment implements CoinRecordsItemData.RecordLoadListener {
    /**
     * Last result read from the charge service. Its has_more flag controls paging, and its records
     * decide whether the empty view shows.
     */
    CoinRecordsResult result;
    List<ListItemData> itemDataList;

    private ListView listView;
    private View errorPage;
    private View emptyView;
    private SwipeRefreshLayout swipeRefresh;

    private CustomListViewAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        initViews(setSubContentView(R.layout.fragment_coin_records));
        return rootView;
    }

    private void initViews(View rootView) {

        setLeftButtonBack(true);
        setTitle(R.string.baba_mycoins_records);

        errorPage = rootView.findViewById(R.id.network_error_page);
        errorPage.setVisibility(View.GONE);

        emptyView = rootView.findViewById(R.id.empty_content);
        emptyView.setVisibility(View.GONE);

        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.coin_records_swipe_refresh);

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestCoinRecords();
            }
        });

        listView = (ListView) rootView.findViewById(R.id.coin_records_list);

        adapter = new CustomListViewAdapter(listView, new int[]{R.layout.item_coin_records});
        // On first creation itemDataList has not been built yet, and rows arrive later through
        // showRecords.
        adapter.setData(itemDataList);
        adapter.notifyDataSetChanged();

        // The spinner is set by hand because the refresh listener only fires on a user swipe.
        // stopRefresh clears it when a refresh reply arrives.
        swipeRefresh.setRefreshing(true);

        requestCoinRecords();
    }


    @Override
    protected void wrapLocalBroadcastFilter(IntentFilter f) {
        super.wrapLocalBroadcastFilter(f);
        f.addAction("ACTION_COIN_RECORDS");
    }

    @Override
    protected void dealLocalBroadcast(Context context, Intent intent) {
        super.dealLocalBroadcast(context, intent);

        if ("ACTION_COIN_RECORDS".equals(intent.getAction())) {
            int retCode = intent.getIntExtra("retCode", -1);
            // Tells whether this reply answers a next-page request, and a missing extra counts as
            // a refresh.
            boolean loadMore = intent.getBooleanExtra("KEY_COIN_RECORDS_IS_LOAD_MORE", false);

            // A failed refresh shows the full error page. A failed load-more only toasts, so rows
            // already shown stay visible.
            if (retCode != 0) {
                if (loadMore) {
                    toast(R.string.inbox_tips_network);
                } else {
                    errorPage.setVisibility(View.VISIBLE);
                }
            } else {
                showRecords(loadMore);
            }

            // The spinner is stopped only for refresh replies, and load-more replies go to
            // onRecordsDone instead.
            if (loadMore) {
                onRecordsDone();
            } else {
                stopRefresh();
            }
        }

    }

    private void requestCoinRecords() {
        // The return value is ignored here, and the fragment waits for the ACTION_COIN_RECORDS
        // broadcast. buildItemData makes the same call with the second argument false to read the
        // result.
        CocoBizServiceMgr.getChargeService().getCoinRecordByClient(false, true);
    }


    private void stopRefresh() {

        swipeRefresh.setRefreshing(false);
    }

    /**
     * Rows are rebuilt from the whole latest result on both refresh and load-more.
     */
    private void showRecords(boolean isLoadMore) {
        buildItemData();
        adapter.setData(itemDataList);
        adapter.notifyDataSetChanged();
        errorPage.setVisibility(View.GONE);
        // The empty view is only considered for a refresh, and after a load-more it is hidden even
        // if the result has no records.
        if (!isLoadMore) {
            if (result == null || result.records == null || result.records.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * The result field is overwritten even when null. A null result or record list leaves
     * itemDataList as it was; otherwise the list is cleared and refilled in record order.
     */
    private void buildItemData() {
        result = CocoBizServiceMgr.getChargeService().getCoinRecordByClient(false, false);
        if (result != null && result.records != null) {
            if (itemDataList == null) {
                itemDataList = new LinkedList<ListItemData>();
            } else {
                itemDataList.clear();
            }

            for (GetCoinRecordByClientPB item : result.records) {
                CoinRecordsItemData recordsItemData = new CoinRecordsItemData(item, this);
                itemDataList.add(recordsItemData);
            }

        }
    }

    @Override
    public int getFragmentIndex() {
        return SomaFragmentPageUtil.FRAGMENT_COIN_RECORDS;
    }


    @Override
    public void onLoadData(int position) {
        // Fires when the last row is drawn, e.g. with 20 rows, drawing position 19 calls loadMore.
        if ((itemDataList.size() - 1) == position) {
            loadMore();
        }
    }


    private void loadMore() {
        // A null result lets the request through, and has_more false stops paging. While has_more
        // stays true, each redraw of the last row sends the request again.
        if (result == null || result.has_more) {
            CocoBizServiceMgr.getChargeService().getCoinRecordByClient(true, true);
        }
    }

    private void onRecordsDone() {

    }
}
