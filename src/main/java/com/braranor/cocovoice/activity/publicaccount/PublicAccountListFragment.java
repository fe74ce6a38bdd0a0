/*
 * Shows the user's followed public accounts sorted by sort alpha, with a letter at each section
 * start, and lets the user search them. Every change source ends in refresher.wakeUp(): view
 * creation, table or unsubscribe broadcasts, search results, clearing the query and leaving search
 * mode. DataRefresher.doWork then runs buildDisplayList, which fills publicAccountItems, and
 * updateAdapter, which posts a task that copies those rows into items under a lock on items.
 * Searching goes from performSearch to SearchManager, back through handleMessage2 into
 * searchResults, and then through the same reload.
 */
package com.braranor.cocovoice.activity.publicaccount;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.obrilia.android.util.AZusLog;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.ActionBarBaseFragment;
import com.braranor.cocovoice.activity.base.AsyncLoader;
import com.braranor.cocovoice.activity.base.CocoBaseActivity;
import com.braranor.cocovoice.activity.cache.PublicAccountHelper;
import com.braranor.cocovoice.activity.listitem.ListItem;
import com.braranor.cocovoice.activity.search.manager.SearchManager;
import com.braranor.cocovoice.activity.search.manager.SearchRequestBean;
import com.braranor.cocovoice.activity.search.manager.SearchResult;
import com.braranor.cocovoice.activity.search.result.PublicAccountSearchModel;
import com.braranor.cocovoice.activity.search.row.SearchHeadItem;
import com.braranor.cocovoice.activity.search.row.SearchPublicAccountsItem;
import com.braranor.cocovoice.activity.session.list.EmptySessionItem;
import com.braranor.cocovoice.activity.tab.RefreshActivity;
import com.braranor.cocovoice.adapter.MultiTypeListAdapter;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.dao.SomaConfigManager;
import com.braranor.cocovoice.dao.model.PublicAccountModel;
import com.braranor.cocovoice.uiwidget.indexlistview.IndexListView;
import com.braranor.cocovoice.uiwidget.indexlistview.ListViewFastScrollIndicator;
import com.braranor.cocovoice.uiwidget.indexlistview.ListViewWithIndicator;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.LocalBroadcastHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PublicAccountListFragment  extends ActionBarBaseFragment {
	
	private static final String TAG = "b";
	protected ListViewWithIndicator listViewWithIndicator;
	protected IndexListView listView;
	protected View rootView5;
	protected View loadingView;
	protected MultiTypeListAdapter adapter = null;
	protected DataRefresher refresher = new DataRefresher();
	/**
	 * Rows the adapter displays; updateAdapter replaces their contents only while holding a lock
	 * on this list.
	 */
	protected List<ListItem> items = new ArrayList();
	protected boolean isFirstLoad = true;
	private boolean isSearchMode =false;
	protected SearchRequestBean searchRequest;
	/**
	 * Accounts from the latest search result that matched searchRequest; buildDisplayList reads
	 * them only in search mode with a keyword.
	 */
	private List<PublicAccountModel> searchResults = new ArrayList();
	private BroadcastReceiver receiver = 
			new BroadcastReceiver() {
				public void onReceive(Context c, Intent intent) {
					PublicAccountListFragment.this.handleBroadcast(intent);
					AZusLog.e(TAG, "receive action");
				}
			};
	/**
	 * Rows produced by buildDisplayList and read by updateAdapter right after it in doWork;
	 * buildDisplayList replaces this reference rather than refilling the list.
	 */
	protected List<ListItem> publicAccountItems = new ArrayList();
	
	/**
	 * Entering search swaps the menu for one item wired to queryListener and sets isSearchMode;
	 * the list is not reloaded until a query arrives.
	 */
	private ActionBarBaseFragment.MenuItemInfo searchAction =
		new ActionBarBaseFragment.MenuItemInfo(0, R.string.Search, R.drawable.btn_search,0, new MenuItemListener(){
			public void onActionSelected() {
				PublicAccountListFragment.this.clearMenuItems();
				PublicAccountListFragment.this.addMenuItem(0, PublicAccountListFragment.this.new MenuItemInfo(0, R.string.Settings, R.drawable.settings, 0, true, true, PublicAccountListFragment.this.queryListener));
				PublicAccountListFragment.this.refreshMenu();
				PublicAccountListFragment.this.isSearchMode = true;
			}
		});
	
	protected void handleBroadcast(Intent intent) {
		String action = intent.getAction();
		// Both handled actions lead to the same full reload; any other action is ignored.
		if ("ACTION_UNSUBSCRIBE".equals(action)) {
			AZusLog.e(TAG, "receive unsubscribe");
			this.refresher.wakeUp();
		} else if ("kDAOAction_CocoPublicTable".equals(action)) {
			this.refresher.wakeUp();
		}
	}
	
	protected void registerActions(IntentFilter filter) {
		filter.addAction("kDAOAction_CocoPublicTable");
		// An intent matches only if each of its categories is in the filter, so these categories
		// let table-change broadcasts that carry them through.
		filter.addCategory("kDAOCategory_RowReplace");
		filter.addCategory("kDAOCategory_RowRemove");
		filter.addCategory("kDAOCategory_RowInsert");
		filter.addAction("ACTION_UNSUBSCRIBE");
	}
	
	public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.rootView5 = super.createView(inflater, container, savedInstanceState);
		this.rootView5.setClickable(true);
		setTitleRes2(R.string.baba_publicaccounts);
		addCustomView(R.layout.publicpaccountlist);
		setNavigationBackVisible(true);
		// The search action is present from the start; handlesBackPress adds it again when search
		// mode ends.
		addMenuItem(0, this.searchAction);
		refreshMenu();
		return this.rootView5;
	}
	protected SearchView.OnQueryTextListener queryListener = 
		new SearchView.OnQueryTextListener() {
			public boolean onQueryTextSubmit(String query) {
				CocoBaseActivity.hideIME(PublicAccountListFragment.this.rootView5);
				AZusLog.d(TAG, "onQueryTextSubmit:" + query);
				return true;
			}
			
			public boolean onQueryTextChange(String newText) {
				AZusLog.d(TAG, "onQueryTextChange" + newText);
				PublicAccountListFragment.this.searchCloseButton.setEnabled(!TextUtils.isEmpty(newText));
				// Searches on every change of text, not only on submit; onQueryTextSubmit just
				// hides the keyboard.
				PublicAccountListFragment.this.performSearch(newText);
				return true;
			}
		};
	
	private void performSearch(String query) {
		// Trimming makes "  ab " and "ab" count as the same keyword.
		query = query != null ? query.trim() : query;
		if (!TextUtils.isEmpty(query)) {
			long requestId = System.nanoTime();
			// The request object is kept while the keyword is unchanged, because handleMessage2
			// accepts only a result whose request equals searchRequest. A new keyword gets a new
			// request with a nanoTime id, so late results for an older keyword are dropped.
			if (this.searchRequest == null || TextUtils.isEmpty(this.searchRequest.keyword) || !this.searchRequest.keyword.equals(query)) {
				this.searchRequest = SearchRequestBean.create(requestId, 5, query);
			}
			SearchManager.getInstance().search(this.searchRequest, getHandler());
		} else {
			// On an empty query, an active search has its rows cleared and shown at once. Then
			// searchRequest becomes null and a reload runs, and buildDisplayList, finding no
			// keyword, lists all followed accounts again.
			if (this.searchRequest != null) {
				this.items.clear();
	        }
	
	        if (this.adapter != null) {
	        	this.adapter.setItems(this.items);
	        }
	
	        if (this.searchRequest != null) {
	        	this.searchRequest = null;
	        	this.refresher.wakeUp();
	        }
	    }
	}
	public void handleMessage2(Message msg) {
		super.handleMessage2(msg);
		switch(msg.what) {
		// Messages with what 1001 carry a SearchResult from SearchManager.
		case 1001:
			// searchResults is emptied before the request check, so a result for a stale request
			// leaves it empty and triggers no reload.
			this.searchResults.clear();
			SearchResult result = (SearchResult)msg.obj;
			boolean forCurrentSearch = result != null && result.request != null && result.request.equals(searchRequest);
			if(!forCurrentSearch) {
				break;
			}
			for(PublicAccountSearchModel searchModel:result.messages) {
				this.searchResults.add(searchModel.getPublicAccount());
			}
			refresher.wakeUp();
		}
	}
	
	public boolean handlesBackPress() {
		// In search mode, the first back press only leaves search mode and reloads the full list,
		// and it is consumed; otherwise the base class decides.
		if(isSearchMode) {
			isSearchMode = false;
			addMenuItem(0, this.searchAction);
			refreshMenu();
			this.refresher.wakeUp();
			return true;
		}else {
			return super.handlesBackPress();
		}
	}
	
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The loading view must be found before onLoadComplete can hide it, and listView must
		// exist before setupEmptyView uses it.
		setupLoadingView(view);
		setupListView(view);
		setupEmptyView(view);
		if (this.refresher != null) {
			this.refresher.setIntervalMs(100);
			this.refresher.wakeUp();
		}
		IntentFilter filter = new IntentFilter();
		registerActions(filter);
		// Registered here and unregistered in onDestroy.
		LocalBroadcastHelper.registerReceiver(this.receiver, filter);
	}
	
	protected void setupEmptyView(View rootView) {
		this.listView.setEmptyView(rootView.findViewById(R.id.publicaccount_empty));
	}
	
	protected void setupLoadingView(View rootView) {
		this.loadingView = rootView.findViewById(R.id.loading);
		// 0 is View.VISIBLE; onLoadComplete later sets 8, View.GONE.
		this.loadingView.setVisibility(0);
	}

	private void setupListView(View rootView) {
		this.listViewWithIndicator = (ListViewWithIndicator)rootView.findViewById(R.id.scroll_listview);
		this.listView = this.listViewWithIndicator.getListView();
		this.listView.setOnTouchListener(new View.OnTouchListener() {
			  public boolean onTouch(View v, MotionEvent event)
			  {
			    v.requestFocus();
			    CocoBaseActivity.hideIME(v);
			    // Returning false leaves the touch to the list, so scrolling still works after
			    // focus moves and the keyboard hides.
			    return false;
			  }
			});
		listViewWithIndicator.setTouchPositionChangeListener(new ListViewFastScrollIndicator.SectionTextProvider() {

			@Override
			public String getSectionText(int position) {
				// Positions include header views. With one header and five items, position 0
				// returns "", position 3 returns items.get(2).getName(), and 6 or -1 return "".
				if(items.size()+listView.getHeaderViewsCount()>position&&position>-1) {
					// Besides giving the letter, moving the indicator scrolls the list to that
					// position.
					listView.setSelection(position);
					if(position<listView.getHeaderViewsCount()) {
						return "";
					}
					ListItem item = items.get(position-listView.getHeaderViewsCount());
					return item.getName();
				}
				return "";
			
			}});
	    onStatusClick();
		// The adapter gets the layout ids its rows can use and the shared items list;
		// updateAdapter builds the same adapter only if this one is null.
		adapter = new MultiTypeListAdapter(
				this.listView, 
				new int[]{
						R.layout.list_item_public_account,
						R.layout.list_item_search,
						R.layout.listview_item_search_head,
						R.layout.list_item_sessionempty}, this.items);
	}
	public void onFinish() {
	    super.onFinish();
	}
	
	public void onResume2() {
		super.onResume2();
	}
	
	protected void reloadData() {
		buildDisplayList();
	}
	protected class SortAlphaComparator implements Comparator {
		public SortAlphaComparator() {
		}
	
	    /**
	     * Raw Comparator; compare casts both arguments to ListItem, so the sorted list must hold
	     * only ListItem rows.
	     */
	    public int compare(Object first, Object second) {
	      return compareItems((ListItem)first, (ListItem)second);
	    }
	    
	    public int compareItems(ListItem l1, ListItem l2) {
	      return AppUtils.compareSortAlpha(l1.getId(), l2.getId());
	    }
	}
	public void buildDisplayList() {
		this.publicAccountItems.clear();
		List normalPublicAccounItems = new ArrayList();
		ArrayList<PublicAccountModel> list=new ArrayList<PublicAccountModel>();
		// Search mode with no keyword yet shows the full followed list, the same as normal mode.
		if(isSearchMode) {
			if(null!=searchRequest&&!TextUtils.isEmpty(searchRequest.keyword)) {
				list.addAll(searchResults);
			}else {
				list.addAll(PublicAccountHelper.getAllPublicAccounts());
			}
		}else {
			list.addAll(PublicAccountHelper.getAllPublicAccounts());
		}
		// With no logged-in user, publicAccountItems stays empty from the clear above, so the next
		// updateAdapter shows no rows.
		if(LoginedUserManager.getCurrentUser()==null){
			return;
		}
		for(PublicAccountModel publicAccountModel:list) {
			// Skips null entries, soma news accounts and accounts not followed; this also filters
			// search results.
			if(publicAccountModel==null||publicAccountModel.isSomaNews()||!publicAccountModel.isFollow()) {
				continue;
			}
			normalPublicAccounItems.add(new PublicAccountItem(publicAccountModel));
		}
		Collections.sort(normalPublicAccounItems, new SortAlphaComparator());
		publicAccountItems=normalPublicAccounItems;
		
		// the section letter is shown on the first item and wherever the first sort letter changes
		for(int index = 0; index < normalPublicAccounItems.size(); ++index) {
			// Ids are upper-cased before comparing, so "apple", "Avocado", "bee" give letters on
			// the first and third rows only. An empty id never starts a section, but a non-empty
			// id right after an empty one does.
			boolean needSeperator = index == 0;
			if (index != 0) {
			    if(TextUtils.isEmpty(this.publicAccountItems.get(index - 1).getId())) {
			        if(TextUtils.isEmpty(this.publicAccountItems.get(index).getId())) {
			        }else {
			        	needSeperator=true;
			        }
			    }else if(TextUtils.isEmpty(this.publicAccountItems.get(index).getId())) {
			    	
			    }else {
			    	if (this.publicAccountItems.get(index - 1).getId().toUpperCase().charAt(0) != this.publicAccountItems.get(index).getId().toUpperCase().charAt(0)) {
			    		needSeperator = true;
			    	}
			    }
			}
			((PublicAccountItem)normalPublicAccounItems.get(index)).setChecked(needSeperator);
			// Rows get the keyword only while a search has one, so that bindView highlights the
			// matches.
			if(isSearchMode&&null!=searchRequest&&!TextUtils.isEmpty(searchRequest.keyword)){
				((PublicAccountItem)normalPublicAccounItems.get(index)).setSearchKeyword(this.searchRequest.keyword);
			}
		}
		// This runs after the separator loop, which casts each row to PublicAccountItem; the head
		// and search rows appended here are not that type. Because publicAccountItems points to
		// the same list, these rows are displayed after the accounts.
		if(SomaConfigManager.getInstance().isOfficialOpenCountry()&&isSearchMode) {
			if(null!=searchRequest&&!TextUtils.isEmpty(searchRequest.keyword)) {
				normalPublicAccounItems.add(new SearchHeadItem(""));
				normalPublicAccounItems.add(new SearchPublicAccountsItem(searchRequest.keyword, getContext()));
			}else if(!normalPublicAccounItems.isEmpty()&&normalPublicAccounItems.get(normalPublicAccounItems.size() - 1) instanceof SearchPublicAccountsItem) {
				int index = normalPublicAccounItems.size();
				normalPublicAccounItems.remove(index - 1);
				normalPublicAccounItems.remove(index - 2);
			}
		}
		AZusLog.d(TAG, "c" + publicAccountItems.size());
	}
	
	protected void updateAdapter() {
		 final List<ListItem> builtItems = new ArrayList<ListItem>();
		 if(!this.publicAccountItems.isEmpty()){
		     builtItems.addAll(this.publicAccountItems);
		 }
		 // EmptySessionItem is appended only after real rows; with no rows, items stays empty and
		 // the list's empty view shows.
		 if (builtItems.size() > 0) {
		     builtItems.add(new EmptySessionItem());
		 }
		  // items and the adapter change only inside the posted task, and the task does nothing
		  // once the fragment is no longer active.
		  post(new Runnable() {
		    public void run() {
		      if (!PublicAccountListFragment.this.isActive()) {
		        return;
		      }
		      synchronized(PublicAccountListFragment.this.items) {
		    	  PublicAccountListFragment.this.items.clear();
		    	  PublicAccountListFragment.this.items.addAll(builtItems);
		      }
		      if (PublicAccountListFragment.this.adapter == null) {
		    	  synchronized(PublicAccountListFragment.this.items) {
		    		  PublicAccountListFragment.this.adapter = new MultiTypeListAdapter(
		    				  PublicAccountListFragment.this.listView, 
							  new int[]{
									R.layout.list_item_public_account,
									R.layout.list_item_search,
									R.layout.listview_item_search_head,
									R.layout.list_item_sessionempty},
									PublicAccountListFragment.this.items);
		    	  }
		      }else {
		    	  synchronized(PublicAccountListFragment.this.items) {
		    		  PublicAccountListFragment.this.adapter.setItems(PublicAccountListFragment.this.items);
		    	  }
		      }
		      synchronized(PublicAccountListFragment.this.items) {
		    	  PublicAccountListFragment.this.onLoadComplete(PublicAccountListFragment.this.isFirstLoad, PublicAccountListFragment.this.items.size() == 0);
		      }
		    }
		  });
	}
	
	protected void onLoadComplete(boolean loading, boolean empty) {
	    // 8 is View.GONE; the loading view is hidden after every update, whatever the arguments.
	    this.loadingView.setVisibility(8);
	}
	
	public int getFragmentKey() {
	    return 15;
	}
	
	public void onStop() {
		super.onStop();
		RefreshActivity.refresh(getContext());
	}
  
  public class DataRefresher extends AsyncLoader
  {
    public DataRefresher() {
    }

    @Override
    public void doWork() {
      // Rows must be built before updateAdapter copies publicAccountItems.
      PublicAccountListFragment.this.reloadData();
      PublicAccountListFragment.this.updateAdapter();
    }
  }
  protected void onStatusClick() {}

  public void onDestroy() {
    super.onDestroy();
    // Pairs with onViewCreated: the refresher stops and broadcasts stop arriving.
    this.refresher.destroy();
    LocalBroadcastHelper.unregisterReceiver(this.receiver);
  }
  
}
