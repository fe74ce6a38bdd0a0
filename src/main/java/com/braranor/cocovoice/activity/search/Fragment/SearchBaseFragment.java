/*
 * Drives a search screen: text from the action-bar search box is trimmed and, when non-empty,
 * wrapped in a request stamped with a fresh nanoTime session id and handed to processSearch, which
 * subclasses implement. Results come back as SEARCH_OK messages in processMessage, and any whose
 * session id no longer matches lastTime is dropped, so only the latest query fills the list.
 * Subclasses turn a result into rows through bindListItemData. For contact and all-type searches,
 * a local receiver is registered in onCreateView and removed in onDestroyView; it re-runs the last
 * query when block data changes.
 */
package com.braranor.cocovoice.activity.search.Fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.SearchView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrilia.android.util.AZusLog;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.CocoBaseActivity;
import com.braranor.cocovoice.activity.base.SomaActionbarBaseFragment;
import com.braranor.cocovoice.activity.base.SomaBaseFragment;
import com.braranor.cocovoice.activity.chat.util.ChatUtil;
import com.braranor.cocovoice.activity.friendandcontact.item.ContatcsItemDataBase;
import com.braranor.cocovoice.activity.itemdata.BaseListItemData;
import com.braranor.cocovoice.activity.itemdata.ListItemData;
import com.braranor.cocovoice.activity.search.SearchConstants;
import com.braranor.cocovoice.activity.search.manager.SearchRequestBean;
import com.braranor.cocovoice.activity.search.manager.SearchResult;
import com.braranor.cocovoice.adapter.CustomListViewAdapter;
import com.braranor.cocovoice.dao.model.UserModel;
import com.braranor.cocovoice.utils.CocoLocalBroadcastUtil;
import com.braranor.cocovoice.utils.HelperFunc;
import com.braranor.cocovoice.utils.emoji.EmojiFactory;

import java.util.ArrayList;
import java.util.List;

public abstract class SearchBaseFragment extends SomaActionbarBaseFragment {

	private static final String logTag = SearchBaseFragment.class
			.getSimpleName();

	private ListView listView;
	protected List<ListItemData> m_data = new ArrayList<>();
	private LinearLayout backLayout;
	private CustomListViewAdapter adapter = null;
	private RelativeLayout bgLayout;
	protected TextView textEm;

	/**
	 * Read once in onCreate from the key_search_type extra, defaulting to 0. It decides whether
	 * the block receiver is registered and whether typing alone starts a search.
	 */
	protected int searchType;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		searchType = getIntent().getIntExtra("key_search_type",
				0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Skips all setup and returns no view when the fragment is already destroyed.
		if (isDestroy()) {
			return null;
		}

		View view = super.onCreateView(inflater, container, savedInstanceState);

		// Order matters: initViews assigns listView and backLayout, and bindListeners then
		// dereferences them.
		initViews();
		bindListeners();
		// The same condition is tested in onDestroyView, which keeps registration and removal
		// paired as long as searchType does not change in between.
		if (searchType == SearchConstants.TYPE_CONTACTS || searchType == SearchConstants.TYPE_ALL) {
			IntentFilter intentFilter = new IntentFilter();
			wrapBroadcast(intentFilter);
			CocoLocalBroadcastUtil.registerLocalBroadCast(localReceiver,
					intentFilter);
		}

		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		if (searchType == SearchConstants.TYPE_CONTACTS || searchType == SearchConstants.TYPE_ALL) {
			CocoLocalBroadcastUtil.unregisterLocalBroadCast(localReceiver);
		}

	}

	/**
	 * Overridable by subclasses to add actions. The base version subscribes to block-model
	 * changes, single and batch, for replaced or removed rows, although dealBroadcast in this
	 * class acts only on the single-model action.
	 */
	protected void wrapBroadcast(IntentFilter intentFilter) {
		intentFilter.addAction("kDAOAction_BlockModel");
		intentFilter.addAction("kDAOAction_BlockModelBatch");
		intentFilter.addCategory("kDAOCategory_RowReplace");
		intentFilter.addCategory("kDAOCategory_RowRemove");
	}

	private BroadcastReceiver localReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			dealBroadcast(intent);
		}
	};

	/**
	 * Called by localReceiver for every broadcast that matches the filter built in wrapBroadcast.
	 */
	protected void dealBroadcast(Intent intent) {
		String action = intent.getAction();
		// A block change re-runs the current query so results reflect it. Nothing happens before
		// the first non-empty search (reqBean is null) or while the box is empty.
		if ("kDAOAction_BlockModel".equals(action) && reqBean != null && !TextUtils.isEmpty(keyWord)) {
			// Re-submitting goes through onQueryTextSubmit, so the keyboard is hidden and a new
			// session id replaces lastTime.
			queryTextListener.onQueryTextSubmit(reqBean.keyword);
		}

	}

	/**
	 * Inflates search_main into the base layout and looks up the list, back area, background and
	 * empty-text views. If the root view is missing, none of them are set.
	 */
	private void initViews() {
		setSubContentView(R.layout.search_main);
		setLeftButtonBack(true);
		setTitle(R.string.Search);
		View rootView = getBaseRootView();
		if (rootView != null) {
			listView = (ListView) rootView.findViewById(R.id.search_date);
			backLayout = (LinearLayout) rootView.findViewById(R.id.search_back);
			bgLayout = (RelativeLayout) rootView
					.findViewById(R.id.listView_bg);
			textEm = (TextView)rootView.findViewById(R.id.text_em);
			
			// Adds a right-side menu item with queryTextListener as its listener, so submits and
			// query changes arrive there.
			addRightButton(0,
					new SomaActionbarBaseFragment.MenuItemData(1, R.string.Settings,
							R.drawable.settings, 0, true, true,
							queryTextListener));
			onMenuItemDataChanged();
            // The watcher renders emoji and resets results when the box is emptied.
            mSearchEdit.addTextChangedListener(textWatcher);
			// textEm is the list's empty view but starts invisible, so nothing is shown before a
			// search actually returns no rows.
			listView.setEmptyView(textEm);	
			textEm.setVisibility(View.INVISIBLE);
			// hideIME makes the box unfocusable, so a tap on it while it is unfocusable has to
			// restore focus and open the keyboard through showIME.
			mSearchEdit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!mSearchEdit.isFocusable()){
						showIME();
					}
				}
			});			
		}
	}

	@Override
	public void onResume() {
		initSearchView();
		super.onResume();
	}

	/**
	 * Swaps in a list supplied by a subclass. The old list is hidden and loses the empty view, the
	 * new list receives it, and the touch and back listeners are bound again.
	 */
	protected void setListView(ListView lv) {
		listView.setEmptyView(null);
		listView.setVisibility(View.GONE);
		listView = lv;
		listView.setVisibility(View.VISIBLE);
		listView.setEmptyView(textEm);
		textEm.setVisibility(View.INVISIBLE);
		bindListeners();
	}

	/**
	 * Routes contact taps to onItemClick, which subclasses can override, and sends group taps
	 * straight to the group chat screen with the id as a string.
	 */
	protected ContatcsItemDataBase.ItemClick itemClickImpl = new ContatcsItemDataBase.ItemClick() {
		@Override
		public void onClick(UserModel contact) {
			SearchBaseFragment.this.onItemClick(contact);
		}

		@Override
		public void onClikc(long groupid) {
			ChatUtil.startGroupChatActivity(getContext(), "" + groupid);
		}
	};

	/**
	 * Submit hides the keyboard and then searches. A change searches on every edit except in
	 * server public-account searches, which wait for an explicit submit.
	 */
	protected SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {

		@Override
		public boolean onQueryTextSubmit(String query) {
			SomaBaseFragment.hideIME(bgLayout);
			AZusLog.d(logTag, "onQueryTextSubmit:" + query);
			search(query);
			return true;
		}

		@Override
		public boolean onQueryTextChange(String newText) {
			AZusLog.d(logTag, "onQueryTextChange" + newText);
			if (searchType != SearchConstants.TYPE_SRV_PUB_ACCOUNT) {
				search(newText);
			}

			return true;
		}

	};

    /**
     * onTextChanged records the changed range so afterTextChanged can render emoji in only the
     * inserted span.
     */
    private TextWatcher textWatcher=new TextWatcher() {
        private boolean skipNextChange = false;
        private int start = 0;
        private int count = 0;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            this.start = start;
            this.count = count;
        }

        @Override
        public void afterTextChanged(Editable s) {
        	// Any edit hides the no-results text until a new result arrives.
        	if(textEm != null){
        		textEm.setVisibility(View.INVISIBLE);
        	}
        	
            String text=SearchBaseFragment.this.mSearchEdit.getText().toString();
            AZusLog.d(logTag, "afterTextChanged "+"text == "+text);
            boolean hasKeyword = !TextUtils.isEmpty(text);
            // The clear button is enabled only while the box holds text; the check uses the
            // untrimmed text, so spaces alone count.
            SearchBaseFragment.this.mSearchCloseButton.setEnabled(hasKeyword);
            if (text.length() > 0) {

            	// Above 200 characters, the whole text is re-rendered with setText instead of only
            	// the changed span. The caret is then restored to its old position, or put at the
            	// end if that position is out of range.
            	if(text.length()>200){
                    // setText re-enters this watcher; the flag skips that nested call
                    if (!skipNextChange)
                    {
                        skipNextChange = true;
                        int selectionStart=mSearchEdit.getSelectionStart();
                        mSearchEdit.setText(EmojiFactory.getSpannable(text,mSearchEdit));
                        // A selectionStart of -1 (no selection), or one equal to the text length,
                        // falls through to placing the caret at the end.
                        if(selectionStart>=0&&selectionStart<text.length())
                        {
                            mSearchEdit.setSelection(selectionStart);
                        }
                        else
                        {
                            mSearchEdit.setSelection(text.length());
                        }
                    }
                    else
                    {
                        skipNextChange=false;
                    }
            	}
            	else{
	                skipNextChange = false;
	                // Renders emoji only in the span just inserted; for example, start 3 and count
	                // 2 cover characters 3 to 5.
	                EmojiFactory.setText2(mSearchEdit, start, start + count);
            	}
            } else {
                // Clearing the box resets results directly, including in public-account searches,
                // where query changes do not search.
                search("");
            }
        }
    };
	
	/**
	 * Trims the input, so "  ab " is searched as "ab". Null, empty or whitespace-only input hides
	 * the background and empties the list; any other text shows the background and starts a new
	 * session.
	 */
	private void search(String newText) {
		if (newText != null)
			newText = newText.trim();
		keyWord = newText;
		if (TextUtils.isEmpty(keyWord)) {
			// Changing lastTime makes processMessage reject any result still pending from the
			// previous query.
			lastTime = System.nanoTime();
			bgLayout.setVisibility(View.GONE);
			m_data.clear();
			textEm.setVisibility(View.INVISIBLE);
			if (adapter != null) {
				adapter.setData(m_data);
			}
		} else {
			bgLayout.setVisibility(View.VISIBLE);
			startSearch(newText);
		}
	}

	/**
	 * Touching the list hides the keyboard and returns false, so scrolling and item clicks still
	 * get the event. The back area hides the keyboard before leaving.
	 */
	private void bindListeners() {
		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideIME();
				return false;
			}
		});
		backLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideIME();
				onPhoneKeyBack();
			}
		});
		
	}

	/**
	 * keyWord is the trimmed current text, reqBean is the last request sent, and lastTime is that
	 * request's session id, which processMessage checks results against.
	 */
	protected String keyWord;
	protected SearchRequestBean reqBean;
	protected long lastTime;

	/**
	 * Each query gets a fresh nanoTime stamp as its session id, replacing the previous one.
	 */
	private void startSearch(String query) {
		lastTime = System.nanoTime();
		reqBean = SearchRequestBean.create(lastTime, searchType, query);
		processSearch(reqBean);

	}

	/**
	 * Does nothing in this class; results reach the list only as a SEARCH_OK message handled in
	 * processMessage.
	 */
	protected void processSearch(SearchRequestBean reqBean) {

	}

	@Override
	public void processMessage(Message msg) {
		super.processMessage(msg);
		switch (msg.what) {
		case SearchConstants.SEARCH_OK: {
			SearchResult result = (SearchResult) msg.obj;
			// A result is dropped when it is missing or when its session id differs from lastTime.
			// For example, typing "a" and then "ab" makes a late result for "a" stale.
			boolean isTimeout = result == null || result.request == null
					|| result.request.sessionId != lastTime;
			if (isTimeout) {
				return;
			}

			List<ListItemData> data = bindListItemData(result);

			// The adapter is created on the first accepted result, with every row layout the item
			// types may use; later results only replace its data.
			if (adapter == null) {

				adapter = new CustomListViewAdapter(listView, new int[] {
						R.layout.listview_item_search_head,
						R.layout.list_item_search_more,
						R.layout.list_item_search,
						R.layout.list_item_search_publicaccount_from_server,
						R.layout.list_item_contact2maintab,
						R.layout.list_item_public_account,
						R.layout.list_item_calllog,
						R.layout.list_item_search_grpmember }, data);
			} else {
				adapter.setData(data);
			}

			// m_data now points to the new list, which search() clears when the box is emptied.
			m_data = data;
			// The no-results text is shown only when an accepted result has no rows.
			if (m_data.isEmpty()) {
				textEm.setVisibility(View.VISIBLE);
			}else{
				textEm.setVisibility(View.INVISIBLE);
			}
			break;
		}
		}
	}

	/**
	 * Subclasses convert a result into list rows; the returned list becomes m_data.
	 */
	protected abstract List<ListItemData> bindListItemData(SearchResult result);

	protected void onItemClick(UserModel contact) {
		ChatUtil.startP2pChatActivity(getContext(), "" + contact.getUserId());
	}

	/**
	 * Sets the foot-line flag on the last row only. It does nothing for an empty list or when that
	 * row is not a BaseListItemData.
	 */
	protected static void setLastItemFootLineVisable(
			List<ListItemData> itemDatas, boolean isVisable) {
		if (HelperFunc.isEmpty(itemDatas)) {
			return;
		}

		ListItemData listItemData = itemDatas.get(itemDatas.size() - 1);
		if (listItemData != null && listItemData instanceof BaseListItemData) {
			BaseListItemData baseListItemData = (BaseListItemData) listItemData;
			baseListItemData.setShowFootLine(isVisable);
		}
	}
	
	/**
	 * After hiding the keyboard, makes the box unfocusable so that touching the list cannot put
	 * focus back in it; showIME reverses this.
	 */
	public void hideIME() {
		CocoBaseActivity.hideIME(mSearchEdit);
		mSearchEdit.setFocusable(false);	
		mSearchEdit.setFocusableInTouchMode(false);	
		mSearchEdit.clearFocus();
	}
	
	public void showIME() {
		CocoBaseActivity.showIME(mSearchEdit);
		mSearchEdit.setFocusable(true);	
		mSearchEdit.setFocusableInTouchMode(true);	
		mSearchEdit.requestFocus();
	}
}
