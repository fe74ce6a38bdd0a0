/*
 * Search screen that runs each query in a background SearchTask and shows the results that come
 * back to the handler as message 0. doSearch stamps each search with the current time, cancels any
 * running task and starts a new one; the handler shows only results stored under the latest stamp,
 * so those of older searches are ignored. The tab index chooses the search type, and tab 8 is a
 * member-selection mode that starts with the member ids from the intent and returns selected and
 * removed ids when the screen closes. Chosen results open through openChat, where a voip group
 * opens its group call instead of the chat.
 */
package com.braranor.cocovoice.activity.search;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrilia.android.util.AZusLog;
import com.braranor.baba.R;
import com.braranor.baba.activity.base.ActionMenuItem;
import com.braranor.cocovoice.activity.base.BaseActivity;
import com.braranor.baba.activity.group.SelectGroupMembersActivity;
import com.braranor.baba.activity.groupcall.GroupCallManager;
import com.braranor.cocovoice.activity.chat.util.ChatIntentHelper;
import com.braranor.cocovoice.activity.helper.GroupHelper;
import com.braranor.cocovoice.activity.listitem.ListItem;
import com.braranor.cocovoice.activity.search.model.ChatSearchResult;
import com.braranor.cocovoice.common.BroadcastActions;
import com.braranor.cocovoice.dao.ChatMessageDao;
import com.braranor.cocovoice.dao.DaoManager;
import com.braranor.cocovoice.dao.model.GroupModel;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;
import com.braranor.cocovoice.dao.model.chatmessage.GroupVoipChatMessage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SearchActivity extends BaseActivity {

	ListView resultList;
	SearchResultAdapter adapter;
	List<ListItem> items = new ArrayList<ListItem>();
	private static final String TAG = SearchActivity.class.getSimpleName();

	RelativeLayout listBackground;
	private TextView emptyView;
	private SearchTask searchTask;
	private long lastSearchTime;
	int tabIndex;
	String keyword;
	EditText searchInput;
	private LinearLayout backView;
	/**
	 * Seeded from initialMemberIds in tab 8 and returned under keySelectUidList by
	 * finishWithResult.
	 */
	public Set<Long> selectedIds = new HashSet<Long>();
	/**
	 * May be replaced by null when the intent lacks the extra, so every use checks it for null.
	 */
	private Set<Long> initialMemberIds = new HashSet<Long>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflateAndAddView(R.layout.search_main);
		setBackNavigation(true);
		tabIndex = getIntent().getIntExtra("tabActiveIndex", -1);
		initViews();
        bindListeners();
		initSelectedMembers();
	}

	private void initSelectedMembers() {
		if (tabIndex == 8) {
			initialMemberIds = (Set<Long>) getIntent().getSerializableExtra(SelectGroupMembersActivity.keySelectUidList);
			if (initialMemberIds != null) {
				selectedIds.addAll(initialMemberIds);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The drawable is cleared before a semi-transparent black colour is set, on every resume.
		getToolbar().setBackgroundDrawable(null);
		getToolbar().setBackgroundColor(Color.parseColor("#80000000"));

	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean rst = super.onPrepareOptionsMenu(menu);
		// Looks up the menu item with id 1; when it has a SearchView, that view's close button
		// gets SearchCloseClickListener, and a null view is skipped.
		SearchView view = (SearchView) MenuItemCompat.getActionView(menu.findItem(1));
		if (view != null) {
			view.findViewById(R.id.search_close_btn).setOnClickListener(new SearchCloseClickListener(this));
		}
		return rst;
	}

	private void initViews() {
		resultList = (ListView) findViewById(R.id.search_date);
		backView = (LinearLayout) findViewById(R.id.search_back);
		listBackground = (RelativeLayout) findViewById(R.id.listView_bg);
		emptyView = (TextView) findViewById(R.id.text_em);
		addMenuItem(0, new ActionMenuItem(this, 1, R.string.Settings, R.drawable.settings, 0, true, true,
				new SettingsMenuListener(this)));
		refreshMenu();
		setTitle(R.string.Search);
		searchInput = (EditText) findViewById(R.id.search_src_text);
		searchInput.addTextChangedListener(textWatcher);
		showIME(searchInput);
	}

	private void bindListeners() {
		resultList.setOnTouchListener(new ResultTouchListener(this));

		backView.setOnClickListener(new BackClickListener(this));

		resultList.setOnItemClickListener(new ResultItemClickListener(this));
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// finishWithResult runs but the key is not consumed; the event still goes on to the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishWithResult();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The menu key is swallowed, so no options menu opens from it.
		if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

    @Override
	public void onHandlerMessage(Message msg) {
		super.onHandlerMessage(msg);
		switch (msg.what) {
		// search results, keyed by the time the search was started
		case 0:
			Map map = (Map) msg.obj;
			AZusLog.d(TAG, "SEARCH_OK lastTime = " + lastSearchTime + ", keyword = " + keyword);
			// Results are keyed by search stamp: if search A is overtaken by search B, A's map has
			// no entry for B's stamp and is ignored.
			if (map.get(lastSearchTime) != null) {
				items.clear();
				items.addAll((Collection<? extends ListItem>) ((Map) msg.obj).get(lastSearchTime));
				// The adapter is created on the first result with four item layouts; later results
				// reuse it.
				if (adapter == null) {
					adapter = new SearchResultAdapter(new int[] { R.layout.list_item_search, R.layout.listview_item_search_head, R.layout.list_item_fav_index,
                            R.layout.list_item_search_grpmember }, getApplicationContext(), items);
					resultList.setAdapter(adapter);
				} else {
					adapter.setItems(getApplicationContext(), items);
				}
 				if (items.size() == 0) {
					emptyView.setVisibility(View.VISIBLE);
				} else {
					emptyView.setVisibility(View.GONE);
				}
			}
			break;
		}
	}

	final void finishWithResult() {
		if (tabIndex == 8) {
			Intent intent = new Intent();
			intent.putExtra(SelectGroupMembersActivity.keySelectUidList, (Serializable) selectedIds);
			// The remove list is the initial members minus the selected ones: initial {1,2,3} and
			// selected {2,3,4} give {1}; initialMemberIds is changed in place.
			if (initialMemberIds != null && selectedIds != null) {
				initialMemberIds.removeAll(selectedIds);
				intent.putExtra(SelectGroupMembersActivity.keyRemoveList, (Serializable) initialMemberIds);
			}
			setResult(RESULT_OK, intent);
		}
		finish();
		overridePendingTransition(R.anim.push_down_behind, R.anim.search_out);
	}

	private TextWatcher textWatcher = new SearchTextWatcher(this);

	private void doSearch(String key) {
		// The cast keeps only the low 32 bits of the milliseconds, which can be negative, before
		// widening back to long; the stamp keys the results and is passed to the opened chat.
		lastSearchTime = (int) System.currentTimeMillis();
		AZusLog.d(TAG, "doSearch key word = " + key + ", lastTime = " + lastSearchTime);
		// Type 1 is the default; tabs 0, 1, 7 and 8 map to types 2, 3, 4 and 5.
		int searchType = 1;
		switch (tabIndex) {
		case 0:
			searchType = 2;
			break;
		case 1:
			searchType = 3;
			break;
		case 7:
			searchType = 4;
			break;
		case 8:
			searchType = 5;
			break;
		}
		startSearch(lastSearchTime, searchType);
	}

	private void startSearch(long lastTime, int searchType) {
		// Any earlier task is cancelled with interruption allowed before the new one starts, so
		// this field holds at most one task.
		if (searchTask != null) {
			searchTask.cancel(true);
			searchTask = null;
		}
		searchTask = new SearchTask(this, lastTime, searchType);
		searchTask.execute();
	}

	public String getKeyword() {
		// A null keyword is turned into an empty string, so callers never receive null.
		if (keyword == null) {
			keyword = "";
		}
		return keyword;
	}

	private void openChat(ChatSearchResult chat, long lastTime) {
		// For chat type 1 the group is looked up first, and nothing opens when it is not found.
		if (chat.getChatType() == 1) {
			GroupModel group = GroupHelper.getGroup(chat.getGroupId());
			if (group == null) {
				return;
			}
			if (group.isVoipGroup()) {
				// voip groups open the group call instead of the chat
				ChatMessageDao dao = DaoManager.getInstance().getChatMessageDao();
				if (dao != null) {
					long fromUid = group.getId();
					// Only a GroupVoipChatMessage as the last type-508 message opens the call;
					// otherwise the method returns without opening anything.
					ChatMessageModel lastMsg = dao.getLastMessage(String.valueOf(fromUid), 508);
					if (lastMsg != null && lastMsg instanceof GroupVoipChatMessage) {
						GroupVoipChatMessage lastVoipMsg = (GroupVoipChatMessage) lastMsg;
						GroupCallManager.getInstance().openCall(fromUid, ((GroupVoipChatMessage)   lastVoipMsg).getRoomId(), lastVoipMsg.isMissCall(), lastVoipMsg.getRoomState());
					}
				}
				return;
			}
		}

		Intent chatIntent = ChatIntentHelper.createChatIntent(this, chat.getSessionId(), chat.getChatType());
		// The stamp of the search that produced this result is passed on to the chat screen.
		chatIntent.putExtra("CHAT_SEARCHKEY_TIME", lastTime);
		startActivity(chatIntent);
	}

	@Override
	protected void registerExtraActions(IntentFilter filter) {
		filter.addAction(BroadcastActions.ACTION_FINISH);
	}

	@Override
	protected void onLocalBroadcast(Context context, Intent intent) {
		String action = intent.getAction();
		// ACTION_FINISH calls finish directly, so no member-selection result is set in this path.
		if (BroadcastActions.ACTION_FINISH.equals(action)) {
			finish();
		}
	}

    @Override
	protected void handleBack() {
		finishWithResult();
	}
}
