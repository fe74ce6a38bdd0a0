/*
 * Shows each message from one conversation that matched a search, newest first, one row per
 * message. createView binds the list, then loadHistory reads the keyword and a serialized
 * MessageSearchModel from the intent and builds the rows, then setupAdapter binds them; the
 * adapter is built after loadHistory so it receives the filled items list. Without a search_msg
 * extra the fragment is destroyed and no rows are built.
 */
package com.braranor.cocovoice.activity.search.tabs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.ActionBarBaseFragment;
import com.braranor.cocovoice.activity.listitem.ListItem;
import com.braranor.cocovoice.activity.search.row.SearchContactItem;
import com.braranor.cocovoice.activity.search.result.MessageSearchModel;
import com.braranor.cocovoice.activity.setting.LanguageManager;
import com.braranor.cocovoice.adapter.MultiTypeListAdapter;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.emoji.EmojiManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ChatHistoryFragment extends ActionBarBaseFragment {
    private static final String TAG = "b";
    private MultiTypeListAdapter adapter;
    private ListView listView;
    private MessageSearchModel searchResult;
    /**
     * Rows handed to the adapter; filled only by loadHistory.
     */
    private List<ListItem> items = new ArrayList<>();
    private String keyword;

    @Override
    public void onCreate2(Bundle savedInstanceState) {
        super.onCreate2(savedInstanceState);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (isDestroyed()) {
            return null;
        }
        View view = super.createView(inflater, container, savedInstanceState);
        initViews();
        loadHistory();
        setupAdapter();
        return view;
    }


    private void initViews() {
        addCustomView(R.layout.search_chat_history_main);
        setNavigationBackVisible(true);
        setTitleRes2(R.string.chat_search_chathistory);
        View view = getRootView();
        if (view == null) {
            return;
        }
        listView = view.findViewById(R.id.search_chathistory_date);
    }

    /**
     * Mode 0 wraps each message with the chat's user, or its title when no user is set; mode 1
     * uses the group, mode 2 the public account, and any other mode builds no rows.
     */
    private void loadHistory() {
        keyword = getIntent2().getStringExtra("search_key");
        searchResult = (MessageSearchModel) getIntent2().getSerializableExtra("search_msg");
        if (searchResult == null) {
            destroyFragment();
            return;
        }
        List<ChatMessageModel> messages = searchResult.getMessages();
        // newest messages first
        Collections.sort(messages, new Comparator() {
            @Override
            public int compare(Object obj1, Object obj2) {
                ChatMessageModel item1 = (ChatMessageModel) obj1;
                ChatMessageModel item2 = (ChatMessageModel) obj2;
                return compareByMsgTime(item1, item2);
            }

            public int compareByMsgTime(ChatMessageModel item1, ChatMessageModel item2) {
                // Negating the result of AppUtils.compare reverses its ordering.
                return -AppUtils.compare(item1.getMsgtime(), item2.getMsgtime());
            }
        });

        if (searchResult.getMode() == 0) {
            // Each message gets its own single-message model so every row shows exactly one hit;
            // its time is set from the message row id, not the send time.
            for (ChatMessageModel messageModel : messages) {
                MessageSearchModel messageSearchModel;
                if (searchResult.getUser() == null) {
                    messageSearchModel = new MessageSearchModel(searchResult.getTitle());
                } else {
                    messageSearchModel = new MessageSearchModel(searchResult.getUser());
                }
                messageSearchModel.addMessage(messageModel);
                messageSearchModel.setTime(messageModel.getRowid());
                SearchContactItem item = new SearchContactItem(messageSearchModel, keyword, getContext());
                items.add(item);
            }
        } else if (searchResult.getMode() == 1) {
            for (ChatMessageModel messageModel : messages) {
                MessageSearchModel messageSearchModel;
                messageSearchModel = new MessageSearchModel(searchResult.getGroup());
                messageSearchModel.addMessage(messageModel);
                messageSearchModel.setTime(messageModel.getRowid());
                SearchContactItem item = new SearchContactItem(messageSearchModel, keyword, getContext());
                items.add(item);
            }
        } else if (searchResult.getMode() == 2) {
            for (ChatMessageModel messageModel : messages) {
                MessageSearchModel messageSearchModel;
                messageSearchModel = new MessageSearchModel(searchResult.getPublicAccount());
                messageSearchModel.addMessage(messageModel);
                messageSearchModel.setTime(messageModel.getRowid());
                SearchContactItem item = new SearchContactItem(messageSearchModel, keyword, getContext());
                items.add(item);
            }
        }

        // Japanese puts the keyword before the count in the title format
        if (LanguageManager.getCurrentLanguage().equalsIgnoreCase("ja")) {
            // The title is built with emoji scaled to 20dp in pixels, and its count comes from
            // messages.size(), so it counts every match even when the mode builds no rows.
            setTitle2(EmojiManager.toEmojiSpannable(String.format(getString2(R.string.chat_search_related_messages_keyword), keyword, messages.size()),
                    AppUtils.dpToPx(BabaApplication.getAppContext(), 20.0F)));
        } else {
            setTitle2(EmojiManager.toEmojiSpannable(String.format(getString2(R.string.chat_search_related_messages_keyword), messages.size(), keyword),
                    AppUtils.dpToPx(BabaApplication.getAppContext(), 20.0F)));
        }
    }

    private void setupAdapter() {
        setNavigationBackVisible(true);
        // Only two row layouts are registered, the search result row and the section header,
        // matching the single row type built in loadHistory.
        adapter = new MultiTypeListAdapter(listView, new int[]{R.layout.list_item_search,
                R.layout.listview_item_search_head}, items);
    }

    @Override
    public int getFragmentKey() {
        return 102;
    }
}
