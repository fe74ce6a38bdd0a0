/*
 * Base for contact-list fragments: it inflates the contacts layout, shows a loading view, builds
 * an indexed list whose adapter reads itemList directly, then starts a refresh query and listens
 * for local user-table broadcasts that restart it. Each refresh runs loadUIData, which calls the
 * subclass's loadLocalContacts through loadData and then refleshFriendList. That copies
 * pendingSortKeys into sortKeys and posts a runnable that rebuilds itemList, updates the adapter
 * and hides the loading view. setData must run before onViewCreated, and onDetach tears down the
 * refresher and the receiver.
 */
package com.braranor.cocovoice.activity.friendandcontact;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.AbstractRefreshUIThread;
import com.braranor.cocovoice.activity.base.IphoneTitleFragment;
import com.braranor.cocovoice.activity.friendandcontact.item.ContatcsItemDataBase;
import com.braranor.cocovoice.activity.itemdata.ListItemData;
import com.braranor.cocovoice.activity.session.item.EmptySessionItem;
import com.braranor.cocovoice.adapter.CustomListViewAdapter;
import com.braranor.cocovoice.uiwidget.indexlistview.IndexListView;
import com.braranor.cocovoice.uiwidget.indexlistview.ListViewFastScrollIndicator;
import com.braranor.cocovoice.uiwidget.indexlistview.ListViewWithIndicator;
import com.braranor.cocovoice.uiwidget.observablelistview.ObservableScrollViewCallbacks;
import com.braranor.cocovoice.utils.CocoLocalBroadcastUtil;
import com.braranor.cocovoice.utils.ShareHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class ContactsBaseFragment extends IphoneTitleFragment {

	private static final String TAG = ContactsBaseFragment.class
			.getSimpleName();

	protected CustomListViewAdapter m_adapter = null;

	protected IndexListView m_listview;

	protected boolean isForward = false;

	protected View loadingView;

	protected List<String> sortKeys = new ArrayList<String>();

	protected ContactNotificationRefreshUI mNotificationRefreshUI = new ContactNotificationRefreshUI();

	protected List<ListItemData> itemList = new ArrayList<ListItemData>();

	/**
	 * Passed unchanged as the first argument of loadEnd after each refresh; it defaults to true.
	 */
	protected boolean isContactLoaded = true;
	

	@Override
	protected void onMyCreateView() {
		
	}

	/**
	 * Only forwards to dealBroadcast so subclasses can widen the handling; it is registered in
	 * onViewCreated and unregistered in onDetach.
	 */
	private BroadcastReceiver dataBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			dealBroadcast(intent);
		}
	};

	/**
	 * Either user-table action restarts the query; any other action that passes the filter is
	 * ignored here.
	 */
	protected void dealBroadcast(Intent intent) {
		String action = intent.getAction();
		if ("kDAOAction_UserTable".equals(action)
				|| "kDAOAction_UserTableBatch".equals(action)) {
			mNotificationRefreshUI.startQuery();
		}
	}

	/**
	 * With categories set, an intent matches only when each of its categories is one of these two;
	 * an intent carrying no category still matches on action alone.
	 */
	protected void wrapBroadcast(IntentFilter actionFilter) {
		actionFilter.addAction("kDAOAction_UserTable");
		actionFilter.addAction("kDAOAction_UserTableBatch");
		actionFilter.addCategory("kDAOCategory_RowReplace");
		actionFilter.addCategory("kDAOCategory_RowRemove");
	}

	protected Activity context;
	private View touchInterceptionView;
	private ObservableScrollViewCallbacks scrollViewCallbacks;
	protected View rootView;


	/**
	 * @see Fragment#onAttach(Activity)
	 */
	@Override
	public void onAttach(Activity activity) {

		super.onAttach(activity);
		this.context = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater,container,savedInstanceState);
		// A null parent means the layout's root drops its XML layout params; the fragment
		// framework attaches the returned view itself.
		rootView = inflater.inflate(R.layout.contacts, null);
		return rootView;
	}

	

	/**
	 * Order matters: initListView sets m_listview, which setEmptyView and setupScrolling both use,
	 * and the query starts only after the adapter exists.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view,savedInstanceState);
		showLoading(view);
		initListView(view);
		setEmptyView(view);

		if (mNotificationRefreshUI != null) {
			mNotificationRefreshUI.setSleepTime(2000);
			mNotificationRefreshUI.startQuery();
		}

		IntentFilter actionFilter = new IntentFilter();
		wrapBroadcast(actionFilter);
		CocoLocalBroadcastUtil.registerLocalBroadCast(dataBroadcastReceiver,
				actionFilter);

		setupScrolling();
		
		// Exact class match, so subclasses of ContactsFragment keep the indicator enabled.
		if(getClass().equals(ContactsFragment.class)){
			m_listview.getIndicator().setCanIndicator(false);
		}
	}



	/**
	 * Reads the values stored by setData once; calling setData after onViewCreated has no effect
	 * on the list.
	 */
	private void setupScrolling() {
		m_listview.setTouchInterceptionViewGroup((ViewGroup) touchInterceptionView);
		m_listview.setScrollViewCallbacks(scrollViewCallbacks);
	}
	
	/**
	 * Must be called before the view is created, because setupScrolling copies these into the list
	 * view only once.
	 */
	public void setData(View view,ObservableScrollViewCallbacks scrollViewCallbacks){
		touchInterceptionView = view;
		this.scrollViewCallbacks = scrollViewCallbacks;
	}

	protected void setEmptyView(View viewRoot) {
		// The list swaps to this view whenever the adapter holds no rows; its button opens the
		// tell-friends share dialog.
		this.m_listview.setEmptyView(viewRoot.findViewById(R.id.contact_empty));
		View tellbtn = viewRoot.findViewById(R.id.tell_friends2);
		tellbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShareHelper.popTellFriendDialog(context, "", "contact");
			}
		});
	}

	protected void initSearchBar() {
		
	}

	protected void showLoading(View viewRoot) {
		loadingView = viewRoot.findViewById(R.id.loading);
		loadingView.setVisibility(View.VISIBLE);
	}

	protected View mListViewFooter;
	
	protected ListViewWithIndicator listViewWithIndicator;

	private void initListView(View viewroot) {
		
		listViewWithIndicator =  (ListViewWithIndicator) viewroot.findViewById(R.id.scroll_listview);

		m_listview = listViewWithIndicator.getListView();
		// Hook for subclasses to add header views; positions below are shifted by
		// getHeaderViewsCount.
		setHeader();

		listViewWithIndicator.setTouchPositionChangeListener(new ListViewFastScrollIndicator.SectionTextProvider() {

			@Override
			public String getSectionText(int position) {
				// With 1 header and 3 items, positions 0–3 pass; position 0 scrolls but returns
				// "", while position 2 scrolls and returns the index text of itemList[1].
				if(itemList.size()+m_listview.getHeaderViewsCount()>position&&position>-1){	
					m_listview.setSelection(position);
					if (position >= m_listview.getHeaderViewsCount()) {
						return itemList.get(position-m_listview.getHeaderViewsCount()).getIndexDisplay();
					}
				}
				
				return"";
				
			}
		});
		m_listview.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Forwards every scroll to the listener when one is set, passing this fragment as
				// the source.
				if(mScrollListener!=null){
					mScrollListener.onScroll(ContactsBaseFragment.this, view);
				}

			}

		});
		initSearchBar();
		// The adapter is built over itemList itself, so the refresh runnable's in-place edits to
		// itemList are what the list shows.
		m_adapter = new CustomListViewAdapter(m_listview,
				new int[] { R.layout.list_item_local_contact,
						R.layout.listview_item_head,
						R.layout.list_item_public_accounts,
						R.layout.list_item_share,R.layout.list_item_contact2,
						R.layout.list_item_soma_news,
						R.layout.list_item_add_to_exist_account,
						R.layout.list_item_sessionempty,
						R.layout.list_item_select_groupmember,
						R.layout.list_item_fav_index,
						R.layout.list_item_contact2maintab,
						R.layout.list_item_create_group},
				itemList);
	}

	protected void setHeader(){
	
	};

	@Override
	public void onDetach() {
		super.onDetach();
		mNotificationRefreshUI.destroy();
		CocoLocalBroadcastUtil.unregisterLocalBroadCast(dataBroadcastReceiver);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}
	
	@Override
	public void onPause() {
		super.onPause();
		
	}

	public static final String Key = "key";

	
	
	@Override
	public void processMessage(Message msg) {
		super.processMessage(msg);
		int what = msg.what;
	}


	protected void loadData() {
		loadLocalContacts();

	}
	
	/**
	 * Whatever this leaves in contactItemList and pendingSortKeys is what refleshFriendList
	 * publishes right after.
	 */
	public abstract void loadLocalContacts();

	

	/**
	 * subclass should implement this if they need add some index between
	 * different items
	 * 
	 * @param needPositioning true:需要滑动定位
	 */
	public List<ContatcsItemDataBase> addIndex(
			List<ContatcsItemDataBase> list,boolean needPositioning) {
		// Default inserts nothing and returns the same list instance.
		return list;
	}


	protected List<ContatcsItemDataBase> contactItemList = new ArrayList<ContatcsItemDataBase>();
	
	/**
	 * Staging list for sort keys; refleshFriendList copies it into sortKeys while holding the
	 * sortKeys lock.
	 */
	List<String> pendingSortKeys = new ArrayList<String>();

	protected void refleshFriendList() {
		// Snapshot taken before posting, so changes to contactItemList after this point do not
		// affect this refresh.
		final List<ListItemData> loadedItems = new ArrayList<ListItemData>(contactItemList);

		synchronized (sortKeys) {
			sortKeys.clear();
			sortKeys.addAll(pendingSortKeys);
		}

		post(new Runnable() {//  在主线程做UI上的刷新
			
			@Override
			public void run() {
				if (!isActive()) return;
				// itemList is locked because the adapter shares it; the trailing EmptySessionItem
				// is added only when there are contacts, so an empty load leaves itemList empty
				// and the empty view shows.
				synchronized (itemList) {
					itemList.clear();
					if (!loadedItems.isEmpty()){
						itemList.addAll(loadedItems);
					}
					if (itemList.size() > 0)
						itemList.add(new EmptySessionItem());
				}
				// Only reached if initListView has not built the adapter yet.
				if (m_adapter == null) {
					synchronized (itemList) {
						m_adapter = new CustomListViewAdapter(m_listview,
								new int[] { R.layout.list_item_local_contact,
										R.layout.listview_item_head,
										R.layout.list_item_public_accounts,
										R.layout.list_item_share,
										R.layout.list_item_contact2,
										R.layout.list_item_add_to_exist_account,
										R.layout.list_item_sessionempty ,
										R.layout.list_item_select_groupmember,
										R.layout.list_item_fav_index,
										R.layout.list_item_create_group},
								itemList);
					}
				} else {
					synchronized (itemList) {
						m_adapter.setData(itemList);
					}
					// A list out of the window (a page pushed over the tabs) hears no change and keeps
					// the empty view it showed; setting that view again shows the list the items fill.
					m_listview.setEmptyView(m_listview.getEmptyView());
				}

				synchronized (itemList) {
					// Keys are itemList indexes, not list positions counting headers; if
					// itemList[3] is not normal height and reports 80, the map holds {3=80}.
					HashMap<Integer, Integer> map = new HashMap<Integer, Integer>();

					for (int i = 0; i < itemList.size(); i++) {
						if (itemList.get(i) instanceof ContatcsItemDataBase) {
							ContatcsItemDataBase temp = (ContatcsItemDataBase) itemList
									.get(i);
							if (temp.isNormalHeight() == false) {
								map.put(i, temp.getHeight());
							}

						}
					}
					m_listview.setUnNormalHeightItemMap(map);

					// The second argument is true only when the load produced no rows at all.
					loadEnd(isContactLoaded, itemList.size() == 0);
				}

			}
		});

	}
	
	protected void loadEnd(boolean normalcontactload,boolean setEmptyview){
		// Base version only hides the loading view; subclasses can use both flags.
		loadingView.setVisibility(View.GONE);
	}
	


	/**
	 * 更新好友数,由各自Fragment 处理
	 */
	public abstract void updateSubTitle(int badgeNum) ;


	/**
	 * One refresh: load, publish the list, then post the subtitle update after the list-refresh
	 * runnable.
	 */
	public class ContactNotificationRefreshUI extends AbstractRefreshUIThread {

		@Override
		public void loadUIData() {

			loadData();
			refleshFriendList();

			post(new Runnable() {
				@Override
				public void run() {
					// Subtracts the trailing EmptySessionItem: 5 contacts plus it gives 6, so 5;
					// an empty list gives max(-1, 0) = 0.
					updateSubTitle(Math.max(itemList.size()-1, 0));
				}
			});
		}
	}
	
	public interface GetAllContactsCallBack {
		void getContactsCount(int count);	
	}
	
	public static final String START_CHATTING = "start_chatting";
	
	public static final String ADD_TO_EXISTING_ACCOUNT="add_to_existing_account";
	
}
