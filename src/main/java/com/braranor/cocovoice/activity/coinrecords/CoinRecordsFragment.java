/*
 * Shows coin records in a pull-to-refresh list and pages through them. Opening the view, or
 * pulling to refresh, asks the charge service for the first page, and binding the last row asks
 * for more. Each outcome arrives as an ACTION_COIN_RECORDS broadcast. On success the list is
 * rebuilt from the page the service returns, and the error view, the empty view and the spinner
 * are switched to match.
 */
package com.braranor.cocovoice.activity.coinrecords;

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
import com.braranor.cocovoice.activity.base.ActionBarBaseFragment;
import com.braranor.cocovoice.activity.listitem.ListItem;
import com.braranor.cocovoice.adapter.MultiTypeListAdapter;
import com.braranor.cocovoice.bizlogicservice.ServiceLocator;
import com.selvevik.javaserver.charge.proto.GetCoinRecordByClientPB;

import java.util.LinkedList;
import java.util.List;

public class CoinRecordsFragment extends ActionBarBaseFragment implements CoinRecordItem.PositionListener {
    private MultiTypeListAdapter adapter;
    private ListView recordsList;
    private View networkErrorView;
    private View emptyView;
    private SwipeRefreshLayout swipeRefresh;

    /**
     * Adapter items built from recordsPage; the list is created on the first successful load and
     * cleared and refilled on each later load.
     */
    List<ListItem> coinRecords;
    CoinRecordPage recordsPage;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.createView(inflater, container, savedInstanceState);
        View rootView = addCustomView(R.layout.fragment_coin_records);
        initViews5(rootView);
        return view;
    }

    private void initViews5(View rootView) {
        setNavigationBackVisible(true);
        setTitleRes2(R.string.baba_mycoins_records);
        //错误页面
        networkErrorView = rootView.findViewById(R.id.network_error_page);
        networkErrorView.setVisibility(View.GONE);
        //没有任何记录
        emptyView = rootView.findViewById(R.id.empty_content);
        emptyView.setVisibility(View.GONE);
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.coin_records_swipe_refresh);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestCoinRecords();
            }
        });

        recordsList = (ListView) rootView.findViewById(R.id.coin_records_list);
        adapter = new MultiTypeListAdapter(recordsList
                , new int[]{R.layout.item_coin_records});
        adapter.setItems(coinRecords);
        adapter.notifyDataSetChanged();

        // The spinner is turned on here for the first request, since the layout starts it by
        // itself only on a pull; the broadcast handler turns it off.
        swipeRefresh.setRefreshing(true);
        requestCoinRecords();
    }

    @Override
    protected void addReceiverActions(IntentFilter filter) {
        super.addReceiverActions(filter);
        filter.addAction("ACTION_COIN_RECORDS");
    }

    @Override
    protected void handleBroadcast(final Context context, final Intent intent) {
        super.handleBroadcast(context, intent);
        final String action = intent.getAction();
        if ("ACTION_COIN_RECORDS".equals(action)) {
            // A missing retCode defaults to -1, so any result other than 0 counts as a failure.
            int status = intent.getIntExtra("retCode", -1);
            boolean isLoadMore = intent.getBooleanExtra("KEY_COIN_RECORDS_IS_LOAD_MORE", false);
            // A failed load-more keeps the current rows and only shows a toast; a failed
            // first-page load shows the full error page.
            if (status != 0) {
                if (isLoadMore) {
                    showShortToast(R.string.inbox_tips_network);
                } else {
                    networkErrorView.setVisibility(View.VISIBLE);
                }
            } else {
                refreshList(isLoadMore);
            }

            if (isLoadMore) {
                onLoadMoreFinished();
            } else {
                hideRefresh();
            }
        }
    }

    // 从服务器请求第一页记录
    private void requestCoinRecords(){
        // With true as the second argument the returned value is ignored here; the result is
        // handled when the broadcast arrives.
        ServiceLocator.getChargeService().getCoinRecords(false, true);
    }
    //隐藏刷新控件
    private void hideRefresh() {
        swipeRefresh.setRefreshing(false);
    }
    //刷新列表
    private void refreshList(boolean isLoadMore) {
        loadRecords();

        adapter.setItems(coinRecords);
        adapter.notifyDataSetChanged();
        networkErrorView.setVisibility(View.GONE);

        // The empty view appears only after a first-page load whose page is null or holds no
        // records; after a load-more it stays hidden.
        if (!isLoadMore
                && (recordsPage == null
                || recordsPage.records == null
                || recordsPage.records.size() == 0)) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    private void loadRecords() {
        // With false as the second argument the returned page is used directly; a null page or a
        // null record list leaves coinRecords as it was.
        recordsPage = ServiceLocator.getChargeService().getCoinRecords(false, false);
        if (recordsPage == null || recordsPage.records == null) {
            return;
        }
        if (coinRecords == null) {
            coinRecords = new LinkedList<>();
        } else {
            coinRecords.clear();
        }

        // Each record becomes a new CoinRecordItem with this fragment as its listener, so the rows
        // follow the page's record order.
        for (GetCoinRecordByClientPB record : recordsPage.records) {
            CoinRecordItem item = new CoinRecordItem(record, this);
            coinRecords.add(item);
        }
    }

    private void onLoadMoreFinished() {

    }

    @Override
    public void onItemBound(int position) {
        // Fires when the bound row is the last one: with 20 rows, binding position 19 asks for the
        // next page.
        if (coinRecords.size() - 1 == position) {
            loadMore();
        }
    }

    private void loadMore() {
        // More is requested unless the current page says none remain; before any page has loaded,
        // the request still goes out.
        if (recordsPage != null && !recordsPage.hasMore) {
            return;
        }
        ServiceLocator.getChargeService().getCoinRecords(true, true);
    }

    @Override
    public int getFragmentKey() {
        return 39;
    }
}
