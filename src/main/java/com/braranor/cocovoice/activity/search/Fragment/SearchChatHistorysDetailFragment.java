/*
 * Shows every message of one searched conversation as its own row, newest first. The conversation
 * arrives as a serialized SearchMsgModel extra together with the search key. onCreateView builds
 * the page, turns each message into a single-message SearchMsgModel tied to the same contact,
 * group or public account, and then binds the rows to an adapter. The title reports the match
 * count and the key.
 */
package com.braranor.cocovoice.activity.search.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.SomaActionbarBaseFragment;
import com.braranor.cocovoice.activity.itemdata.ListItemData;
import com.braranor.cocovoice.activity.search.itemdata.MsgSearchItemData;
import com.braranor.cocovoice.activity.search.model.SearchMsgModel;
import com.braranor.cocovoice.activity.setting.LanguageSettingHelper;
import com.braranor.cocovoice.activity.tab.SomaFragmentPageUtil;
import com.braranor.cocovoice.adapter.CustomListViewAdapter;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;
import com.braranor.cocovoice.utils.HelperFunc;
import com.braranor.cocovoice.utils.emoji.EmojiFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SearchChatHistorysDetailFragment extends SomaActionbarBaseFragment {

	private final static String logTag = SearchChatHistorysDetailFragment.class
			.getSimpleName();

	@Override
	public int getFragmentIndex() {
		return SomaFragmentPageUtil.FRAGMENT_SEARCH_CHAT_HISTORYS;
	}

	private ListView listView;
	private List<ListItemData> itemDataList = new ArrayList<>();
	private SearchMsgModel msgModel;
	private String searchKey;
	private CustomListViewAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (isDestroy()) {
			return null;
		}

		View view = super.onCreateView(inflater, container, savedInstanceState);

		// setupPage must run first so listView exists, and loadData must fill itemDataList before
		// setupAdapter hands it to the adapter.
		setupPage();
		loadData();
		setupAdapter();
		return view;
	}

	private void setupPage() {
		setSubContentView(R.layout.search_chat_history_main);
		setLeftButtonBack(true);
		setTitle(R.string.chat_search_chathistory);

		View rootView = getBaseRootView();
		if (rootView != null) {
			listView = (ListView) rootView
					.findViewById(R.id.search_chathistory_date);
		}
	}

	private void loadData() {
		searchKey = getIntent().getStringExtra("search_key");
		msgModel = (SearchMsgModel) getIntent().getSerializableExtra(
				"search_msg");
		// Without the message extra the screen closes, but onCreateView still creates the adapter
		// afterwards with an empty list.
		if (msgModel == null) {
			finish();
			return;
		}
		List<ChatMessageModel> msgList = msgModel.getMessages();
		// Sorts in place by message time, descending, by negating an ascending compare; for
		// example, times 5, 9, 7 become 9, 7, 5.
		Collections.sort(msgList, new Comparator<ChatMessageModel>() {
			@Override
			public int compare(ChatMessageModel lhs, ChatMessageModel rhs) {
				return compareByTimeDesc(lhs, rhs);
			}

			public int compareByTimeDesc(ChatMessageModel lhs,
					ChatMessageModel rhs) {
				return -HelperFunc.compareLong(lhs.getMsgtime(),
						rhs.getMsgtime());
			}
		});

		// For chat type 0, each message is wrapped with the user info if present and otherwise
		// with the title; type 1 uses the group and type 2 the public account. Any other type adds
		// no rows.
		if (msgModel.getChatType() == 0) {
			for (final ChatMessageModel msg : msgList) {
				// This local shadows the field, so the field is reached through
				// SearchChatHistorysDetailFragment.this.
				SearchMsgModel msgModel = null;
				if (SearchChatHistorysDetailFragment.this.msgModel
						.getmUserInfoDB() == null) {
					msgModel = new SearchMsgModel(
							SearchChatHistorysDetailFragment.this.msgModel
									.getTitle());
				} else {
					msgModel = new SearchMsgModel(
							SearchChatHistorysDetailFragment.this.msgModel
									.getmUserInfoDB());
				}

				msgModel.addMessage(msg);
				// Each row carries the row id of its own message rather than that of the
				// conversation.
				msgModel.setRowId(msg.getRowid());
				MsgSearchItemData itemData = new MsgSearchItemData(msgModel,
						searchKey, getContext());
				itemDataList.add(itemData);
			}
		} else if (msgModel.getChatType() == 1) {
			for (final ChatMessageModel msg : msgList) {
				SearchMsgModel msgModel = new SearchMsgModel(
						SearchChatHistorysDetailFragment.this.msgModel
								.getGroupModel());
				msgModel.addMessage(msg);
				msgModel.setRowId(msg.getRowid());
				MsgSearchItemData itemData = new MsgSearchItemData(msgModel,
						searchKey, getContext());
				itemDataList.add(itemData);
			}
		} else if (msgModel.getChatType() == 2) {
			for (final ChatMessageModel msg : msgList) {
				SearchMsgModel msgModel = new SearchMsgModel(
						SearchChatHistorysDetailFragment.this.msgModel
								.getPublicAccountModel());
				msgModel.addMessage(msg);
				msgModel.setRowId(msg.getRowid());
				MsgSearchItemData itemData = new MsgSearchItemData(msgModel,
						searchKey, getContext());
				itemDataList.add(itemData);
			}
		}

		// For Japanese, the key is passed before the count in the format arguments; for all other
		// languages, the count comes first. In both cases emoji in the title are sized to 20dp.
		if (LanguageSettingHelper.getAppLanguage().equalsIgnoreCase("ja")) {
			this.setTitle(EmojiFactory.getSpannable(String.format(
					getString(R.string.chat_search_related_messages_keyword),
					searchKey, msgList.size()), HelperFunc.dip2pixel(
					BabaApplication.getAppContext(), 20.0F)));
		} else {
			this.setTitle(EmojiFactory.getSpannable(
					String.format(
							getString(R.string.chat_search_related_messages_keyword),
							msgList.size(), searchKey), HelperFunc.dip2pixel(
							BabaApplication.getAppContext(), 20.0F)));
		}
	}

	/**
	 * Binds itemDataList to listView with the two row layouts the search rows may use.
	 */
	private void setupAdapter() {
		setLeftButtonBack(true);
		adapter = new CustomListViewAdapter(listView, new int[] {
				R.layout.list_item_search, R.layout.listview_item_search_head },
				itemDataList);
	}
}
