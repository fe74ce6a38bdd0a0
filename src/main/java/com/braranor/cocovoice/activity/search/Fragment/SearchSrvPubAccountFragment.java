/*
 * Shows server-side public account search results for one keyword, fetched page by page. onCreate
 * reads the starting keyword from the launching intent, and onCreateView puts it in the search box
 * and submits it. processSearch clears the collected accounts and asks PublicAccountServiceImpl
 * for page 0. Replies arrive as local broadcasts, registered in onViewCreated and removed in
 * onDestroy. dealBroadcast turns each accepted reply into a SearchResult and posts it to the
 * handler as SEARCH_OK, and bindListItemData appends its accounts to the list before building
 * rows. A pull-up asks for the next page with the same request bean.
 */
package com.braranor.cocovoice.activity.search.Fragment;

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
import com.braranor.cocovoice.activity.itemdata.ListItemData;
import com.braranor.cocovoice.activity.search.SearchConstants;
import com.braranor.cocovoice.activity.search.itemdata.SearchItemData;
import com.braranor.cocovoice.activity.search.manager.SearchRequestBean;
import com.braranor.cocovoice.activity.search.manager.SearchResult;
import com.braranor.cocovoice.activity.search.model.SearchPublicAccountFromServerModel;
import com.braranor.cocovoice.activity.search.model.SearchPublicAccountModel;
import com.braranor.cocovoice.activity.tab.SomaFragmentPageUtil;
import com.braranor.cocovoice.bizlogicservice.impl.socket.PublicAccountServiceImpl;
import com.braranor.cocovoice.dao.model.PublicAccountModel;
import com.braranor.cocovoice.uiwidget.pulltorefresh.PullToRefreshBase;
import com.braranor.cocovoice.uiwidget.pulltorefresh.PullToRefreshListView;
import com.braranor.cocovoice.uiwidget.pulltorefresh.PullToRefreshWrapper;
import com.braranor.cocovoice.utils.CocoLocalBroadcastUtil;
import com.braranor.cocovoice.utils.HelperFunc;

import java.util.ArrayList;
import java.util.List;

public class SearchSrvPubAccountFragment extends SearchBaseFragment {
  private static final String logTag = SearchSrvPubAccountFragment.class.getSimpleName();
  /**
   * Last-page flag from the latest accepted reply; 0 means more pages remain, and only then are
   * scroll loading and the has-more footer turned on.
   */
  private int lastPage = 0;
  /**
   * Accounts gathered across pages for the current request. They are cleared when processSearch
   * runs or a reply comes for a different request bean, and appended to in bindListItemData.
   */
  private List<SearchPublicAccountModel> accounts = new ArrayList<>();
  /**
   * Page of the latest request. processSearch resets it to 0 and each pull-up pre-increments it,
   * so the first pull-up asks for page 1, the next for page 2.
   */
  private int pageIndex = 0;
  private PullToRefreshListView pullListView;
  /**
   * Forwards every registered broadcast to dealBroadcast; it stays registered from onViewCreated
   * until onDestroy.
   */
  private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      dealBroadcast(intent);
    }
  };

  @Override
  public int getFragmentIndex() {
    return SomaFragmentPageUtil.FRAGMENT_SEARCH_SRV_PUBACCOUNT;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The keyword is set by SearchSrvPubAccountItemData.onItemClick under this same key.
    keyWord = getIntent().getStringExtra("key_search_keyword");
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // wrapBroadcast fills the filter before registration, so the receiver only hears
    // ACTION_SEARCHOFFICIAL replies.
    IntentFilter intentFliter = new IntentFilter();
    wrapBroadcast((intentFliter));
    CocoLocalBroadcastUtil.registerLocalBroadCast(broadcastReceiver, intentFliter);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = super.onCreateView(inflater, container, savedInstanceState);
    final PullToRefreshWrapper wrapper = (PullToRefreshWrapper) view.findViewById(R.id.listview_wrapper);
    wrapper.setVisibility(View.VISIBLE);
    pullListView = wrapper.getPullToRefreshListView();
    initViews();
    setListView(pullListView.getRefreshableView());
    // Only fills the box when a keyword came in; the submit below runs either way, even with a
    // null or empty keyword.
    if (!TextUtils.isEmpty(keyWord)) {
      mSearchEdit.setText(keyWord);
      mSearchEdit.setSelection(keyWord.length());
    }
    queryTextListener.onQueryTextSubmit(keyWord);
    return view;
  }

  private void initViews() {
    // All pull modes start off; dealBroadcast enables scroll loading once a reply reports lastPage
    // 0.
    pullListView.setPullLoadEnabled(false);
    pullListView.setScrollLoadEnabled(false);
    pullListView.setPullRefreshEnabled(false);
    pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

      @Override
      public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

      }

      @Override
      public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Reuses the request bean of the last search and asks for the following page; its reply
        // comes back through dealBroadcast like the first page.
        PublicAccountServiceImpl.getInstance().SearchOfficial(reqBean, (++pageIndex));
      }
    });
  }

  @Override
  protected void processSearch(SearchRequestBean reqBean) {
    super.processSearch(reqBean);
    // The list is cleared before the null check, so even a null bean empties the collected
    // accounts.
    accounts.clear();
    if (reqBean != null) {
      // The dialog is hidden in dealBroadcast when any search reply arrives.
      showLoadingDialog();
      pageIndex = 0;
      PublicAccountServiceImpl.getInstance().SearchOfficial(reqBean, pageIndex);
    }
  }

  @Override
  protected void dealBroadcast(Intent intent) {
    if ("ACTION_SEARCHOFFICIAL".equals(intent.getAction())) {
      // Every reply, whatever its code, closes the dialog and ends the pull-up spinner before the
      // code is looked at.
      hideLoadingDialog();
      pullListView.onPullUpRefreshComplete();
      // A missing code defaults to 166, the network-error branch; codes other than 165 and 166 do
      // nothing further.
      int errcode = intent.getIntExtra("extra_errcode", 166);
      switch (errcode) {
        case 165: {
          SearchRequestBean reqBean = intent.getParcelableExtra("extra_bean");
          String modelKey = reqBean.keyword;
          AZusLog.d(logTag, "key == " + modelKey);
          // A reply whose keyword differs from the current keyWord is stale and dropped: typing
          // "ab" then "abc" discards a late "ab" reply.
          if (!modelKey.equals(keyWord)) {
            AZusLog.d(logTag, "keyWord changed, discard the last search result.");
            break;
          }
          // A reply for a different bean starts a fresh list; a reply for the same bean (a later
          // page) keeps earlier pages so the new ones are appended.
          if (!reqBean.equals(this.reqBean)) {
            accounts.clear();
          }
          lastPage = intent.getIntExtra("extra_lastpage", 0);
          @SuppressWarnings("unchecked")
          List<PublicAccountModel> modelList = (List<PublicAccountModel>) intent
              .getSerializableExtra("extra_data");
          AZusLog.d(logTag, "mLastPage == " + lastPage + " modelList.size() == " + modelList.size());

          if (pullListView != null) {
            // lastPage 0 keeps scroll loading and the has-more state on; any other value turns
            // both off, so no more pull-ups are made.
            pullListView.setScrollLoadEnabled(lastPage == 0);
            pullListView.setHasMoreData(lastPage == 0);
          }

          SearchResult result = new SearchResult(reqBean);
          List<SearchPublicAccountModel> pubs = new ArrayList<>();
          // Each server model is wrapped as SearchPublicAccountFromServerModel, the type
          // addSearchItems casts back to.
          for (PublicAccountModel m : modelList) {
            pubs.add(new SearchPublicAccountFromServerModel(m));
          }
          result.publicAccounts = pubs;
          Message msg = getHandler().obtainMessage(SearchConstants.SEARCH_OK);
          if (result != null) {
            msg.obj = result;
          }
          getHandler().sendMessage(msg);
          break;
        }

        case 166:
          // The code is appended to the message, e.g. "(166)".
          toast(getString(R.string.network_error) + "(" + errcode + ")");
          break;

      }
    }
  }

  @Override
  protected void wrapBroadcast(IntentFilter intentFilter) {
    intentFilter.addAction("ACTION_SEARCHOFFICIAL");
  }

  @Override
  protected List<ListItemData> bindListItemData(SearchResult result) {
    // Appends rather than replaces, so rows are rebuilt from every page collected so far, not just
    // this result.
    accounts.addAll(result.publicAccounts);
    List<ListItemData> listItemDatas = new ArrayList<>();
    addSearchItems(getContext(), listItemDatas);
    // Runs after the call with false inside addSearchItems, so true is the last value applied to
    // the list.
    setLastItemFootLineVisable(listItemDatas, true);
    return listItemDatas;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    CocoLocalBroadcastUtil.unregisterLocalBroadCast(broadcastReceiver);
  }

  private void addSearchItems(Context context, List<ListItemData> ls) {
    try {
      List<ListItemData> addList = new ArrayList<ListItemData>();
      if (!HelperFunc.isEmpty(accounts)) {
        for (SearchPublicAccountModel account : accounts) {
          // The cast holds because dealBroadcast only adds SearchPublicAccountFromServerModel; any
          // other type throws before ls.addAll, so no rows are added.
          SearchPublicAccountFromServerModel m = (SearchPublicAccountFromServerModel) account;
          addList.add(new SearchItemData(m, keyWord, context));
        }
        ls.addAll(addList);
        setLastItemFootLineVisable(ls, false);
      }
    } catch (Exception e) {
      // A failure is only logged and leaves ls unchanged.
      AZusLog.e(logTag, e);
    }
  }
}
