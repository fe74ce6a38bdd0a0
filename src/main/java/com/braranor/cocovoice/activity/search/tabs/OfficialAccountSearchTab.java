/*
 * Searches official accounts page by page through OfficialAccountService and shows the results
 * collected so far. onSearchRequest clears the collection and asks for page 0, and a pull-up asks
 * for the next page. Replies arrive as ACTION_SEARCHOFFICIAL local broadcasts, which
 * handleBroadcast turns into a SearchResult and posts to the fragment's handler as SEARCH_OK.
 * loadResults appends each result's accounts to results2 and rebuilds the rows from the whole
 * list. The receiver is registered in onViewCreated and unregistered in onDestroy.
 */
package com.braranor.cocovoice.activity.search.tabs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.obrilia.android.util.AZusLog;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.listitem.ListItem;
import com.braranor.cocovoice.activity.search.SearchConstants;
import com.braranor.cocovoice.activity.search.result.PublicAccountResultModel;
import com.braranor.cocovoice.activity.search.result.PublicAccountSearchModel;
import com.braranor.cocovoice.activity.search.manager.SearchRequestBean;
import com.braranor.cocovoice.activity.search.manager.SearchResult;
import com.braranor.cocovoice.activity.search.row.SearchItem;
import com.braranor.cocovoice.bizlogicservice.impl.socket.OfficialAccountService;
import com.braranor.cocovoice.dao.model.PublicAccountModel;
import com.braranor.cocovoice.uiwidget.pulltorefresh.PullToRefreshBase;
import com.braranor.cocovoice.uiwidget.pulltorefresh.PullToRefreshListView;
import com.braranor.cocovoice.uiwidget.pulltorefresh.PullToRefreshWrapper;
import com.braranor.cocovoice.utils.LocalBroadcastHelper;
import com.braranor.cocovoice.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class OfficialAccountSearchTab extends AbstractSearchFragment {
    private static final String logTag = "e";

    private PullToRefreshListView listView;

    /**
     * Flag from the latest reply. 0 means more pages remain, which keeps scroll loading on.
     */
    private int mLastPage = 0;
    /**
     * All accounts collected across pages for the current query. It is cleared on every new
     * request and whenever a reply's request differs from searchRequest.
     */
    private List<PublicAccountSearchModel> results2 = new ArrayList<PublicAccountSearchModel>();
    /**
     * Index of the last page requested. It is reset to 0 for each new request and incremented
     * before each pull-up request.
     */
    private int page = 0;

    @Override
    public void onCreate2(Bundle savedInstanceState) {
        super.onCreate2(savedInstanceState);
        // Stored in the inherited keyword field, which handleBroadcast compares each reply's
        // keyword against.
        keyword = getIntent2().getStringExtra("key_search_keyword");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        IntentFilter intentFilter = new IntentFilter();
        registerActions(intentFilter);
        // The filter holds only the actions registerActions adds.
        LocalBroadcastHelper.registerReceiver(searchReceiver, intentFilter);

    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = super.createView(inflater, container, savedInstanceState);

        PullToRefreshWrapper wrapper = (PullToRefreshWrapper) view.findViewById(R.id.listview_wrapper);
        wrapper.setVisibility(View.VISIBLE);
        listView = wrapper.getPullToRefreshListView();
        setupViews();
        // The base fragment is given the inner ListView, not the pull-to-refresh wrapper.
        setListView(listView.getRefreshableView());

        if (!TextUtils.isEmpty(keyword)) {
            searchEditText.setText(keyword);
            searchEditText.setSelection(keyword.length());
        }

        // Submits the intent keyword at once, so opening the tab starts a search. It runs even
        // when the keyword is empty.
        queryListener.onQueryTextSubmit(keyword);

        return view;
    }

    private void setupViews() {

        // All pulling starts disabled. handleBroadcast turns scroll loading on while more pages
        // remain.
        listView.setPullLoadEnabled(false);
        listView.setScrollLoadEnabled(false);
        listView.setPullRefreshEnabled(false);

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pre-increment: after page 0 the next pull asks for page 1, then 2, and each uses
                // the current searchRequest.
                OfficialAccountService.getInstance().searchOfficial(searchRequest, ++page);
            }
        });

    }

    @Override
    protected void onSearchRequest(SearchRequestBean request) {
        super.onSearchRequest(request);

        // Cleared before the null check, so even a null request empties the collected accounts.
        results2.clear();
        if (request != null) {
            commitHost();
            page = 0;
            OfficialAccountService.getInstance().searchOfficial(request, page);
        }

    }

    @Override
    protected void handleBroadcast(Intent intent) {
        String action = intent.getAction();
        if ("ACTION_SEARCHOFFICIAL".equals(action)) {
            dismissLoading();
            listView.onRefreshComplete();
            // A missing errcode extra defaults to 166, the toast branch. Codes other than 165 and
            // 166 only dismiss loading and end the refresh.
            int errCode = intent.getIntExtra("extra_errcode", 166);

            switch (errCode) {
                case 165: {
                    SearchRequestBean request = intent.getParcelableExtra("extra_bean");
                    String key = request.keyword;
                    AZusLog.d(logTag, "key == " + key);
                    // A reply for a different keyword than the current one is dropped, so results
                    // from a stale query are not shown.
                    if (!key.equals(keyword)) {
                        AZusLog.d(logTag, "keyWord changed, discard the last search result.");
                        return;
                    }

                    // A reply whose request does not equal the current one starts a fresh
                    // collection instead of appending to it.
                    if (!request.equals(searchRequest)) {
                        results2.clear();
                    }

                    mLastPage = intent.getIntExtra("extra_lastpage", 0);
                    List<PublicAccountModel> modelList = (List<PublicAccountModel>) intent.getSerializableExtra("extra_data");

                    AZusLog.d(logTag, "mLastPage == " + mLastPage + " modelList.size() == " + modelList.size());

                    if (listView != null) {
                        // 0 keeps both scroll loading and the has-more flag on. Any other value
                        // turns both off, so scrolling requests no more pages.
                        listView.setScrollLoadEnabled(mLastPage == 0);
                        listView.setHasMoreData(mLastPage == 0 ? true : false);
                    }

                    SearchResult result = new SearchResult(request);
                    List<PublicAccountSearchModel> accSearchModel = new ArrayList<PublicAccountSearchModel>();
                    for (PublicAccountModel model : modelList) {
                        // Wrapping each model as a PublicAccountResultModel is what lets
                        // addOfficialAccounts cast the entries back.
                        accSearchModel.add(new PublicAccountResultModel(model));
                    }
                    result.messages = accSearchModel;
                    // The page goes to the fragment's handler as SEARCH_OK, with the result in
                    // msg.obj.
                    Message msg = getHandler().obtainMessage(SearchConstants.SEARCH_OK);
                    msg.obj = result;
                    getHandler().sendMessage(msg);

                    break;
                }
                case 166: {

                    // Network error text with the code appended, e.g. the text followed by
                    // "(166)".
                    String errspan = getString2(R.string.network_error) + "(" + errCode + ")";
                    showShortToast(errspan);
                    break;
                }
            }
        }
    }

    @Override
    protected void registerActions(IntentFilter intentFilter) {
        intentFilter.addAction("ACTION_SEARCHOFFICIAL");
    }

    @Override
    protected List<ListItem> loadResults(SearchResult result) {
        // Appends instead of replacing, so each page is added to the earlier ones and all
        // collected rows are rebuilt every time.
        results2.addAll(result.messages);
        List<ListItem> listItems = new ArrayList<ListItem>();
        this.addOfficialAccounts(getContext(), listItems);
        this.setLastItemHidden(listItems, true);
        return listItems;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastHelper.unregisterReceiver(searchReceiver);
    }

    /**
     * Created as a field initializer, so it exists before onViewCreated registers it.
     */
    private BroadcastReceiver searchReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handleBroadcast(intent);
        }
    };


    /**
     * Builds one SearchItem per collected account and highlights it with the current keyword
     * rather than each reply's request keyword. The cast needs every entry in results2 to be a
     * PublicAccountResultModel, which holds for entries that came through handleBroadcast.
     */
    private void addOfficialAccounts(Context context, List<ListItem> items) {
        try {

            List<ListItem> addedList = new ArrayList<ListItem>();

            if (!AppUtils.isEmpty(results2)) {
                for (PublicAccountSearchModel searchModel : results2) {
                    PublicAccountResultModel resultModel = (PublicAccountResultModel) searchModel;
                    SearchItem item = new SearchItem(resultModel, keyword, context);
                    addedList.add(item);
                }
                items.addAll(addedList);

                setLastItemHidden(items, false);
            }

        } catch (Exception e) {
            AZusLog.e(logTag, e);
        }

    }

    @Override
    public int getFragmentKey() {
        return 103;
    }
}
