/*
 * Lists the matched messages of one chat from a search, one row per message. loadItems reads the
 * keyword and a ChatHistoryResult from the intent, finishes when the result is missing, and wraps
 * each message in its own single-message ChatHistoryResult so every row is a ChatHistoryItem built
 * with the keyword. The title shows the match count and keyword, setupAdapter binds the rows to
 * the list, and item clicks go to ChatHistoryItemClickListener.
 */
package com.braranor.cocovoice.activity.search;

import android.os.Bundle;
import android.widget.ListView;

import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.BaseActivity;
import com.braranor.cocovoice.activity.listitem.ListItem;
import com.braranor.cocovoice.activity.search.item.ChatHistoryItem;
import com.braranor.cocovoice.activity.search.model.ChatHistoryResult;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;
import com.braranor.cocovoice.utils.DisplayUtils;
import com.braranor.cocovoice.utils.text.TextFormatter;

import java.util.ArrayList;
import java.util.List;

public class SearchChatHistoryActivity extends BaseActivity {

	private ChatHistoryResult searchResult;
	ListView resultList;
	private SearchResultAdapter adapter;
	List<ListItem> items = new ArrayList<ListItem>();
	private String keyword;
	private static final String TAG = SearchChatHistoryActivity.class
			.getSimpleName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflateAndAddView(R.layout.search_chat_history_main);
		initViews();
		loadItems();
		setupAdapter();
        bindListeners();
	}


	private void initViews() {
		resultList = (ListView) findViewById(R.id.search_chathistory_date);
	}

	private void loadItems() {
		keyword = getIntent().getStringExtra("search_key");
		searchResult = (ChatHistoryResult) getIntent().getSerializableExtra("search_msg");
		// finish() only schedules closing: onCreate still runs setupAdapter and bindListeners,
		// with an empty item list and no title set.
		if (searchResult == null) {
			finish();
			return;
		}
		List<ChatMessageModel> searchMsgs = searchResult.getMessages();
		// Chat type 0 uses the contact model when present and the user model otherwise; type 1
		// uses the group model; any other type adds no rows.
		if (searchResult.getChatType() == 0) {
			for (ChatMessageModel msg : searchMsgs) {
				ChatHistoryResult tmp;
				if (searchResult.getContactModel() == null) {
					tmp = new ChatHistoryResult(
							searchResult.getUserModel());
				} else {
					tmp = new ChatHistoryResult(
							searchResult.getContactModel());
				}
				tmp.addMessage(msg);
				ChatHistoryItem item = new ChatHistoryItem(
						tmp, keyword, getApplicationContext());
				items.add(item);
			}
		} else if (searchResult.getChatType() == 1) {
			for (ChatMessageModel msg : searchMsgs) {
				ChatHistoryResult tmp = new ChatHistoryResult(
						searchResult.getGroupModel());
				tmp.addMessage(msg);
				ChatHistoryItem item = new ChatHistoryItem(tmp,
						keyword, getApplicationContext());
				items.add(item);
			}
		}
		// The format string is filled with the message count and keyword, such as 3 and "hi", then
		// passed with a size of 20 dp converted to pixels.
		setTitle(TextFormatter.format(
				String.format(getString(R.string.chat_search_related_messages_keyword), searchMsgs.size(), keyword),
				DisplayUtils.dip2px(BabaApplication.getAppContext(), 20.0F)));
	}

	private void setupAdapter() {
		setBackNavigation(true);

		adapter = new SearchResultAdapter(
				new int[] { R.layout.list_item_search,
                        R.layout.listview_item_search_head }, this, items);
		resultList.setAdapter(adapter);
	}

	private void bindListeners() {
		resultList.setOnItemClickListener(new ChatHistoryItemClickListener(this));
	}
}
