/*
 * Turns a tap in the search activity's list into a chat launch. It takes the row at that position
 * from the activity's items, opens the chat of the row's first matching message, using the
 * result's chat type, and passes along that message's row id.
 */
package com.braranor.cocovoice.activity.search;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.braranor.cocovoice.activity.chat.util.ChatUtil;
import com.braranor.cocovoice.activity.search.item.ChatHistoryItem;

/** Opens the chat of the tapped row at the matching message. */
class ChatHistoryItemClickListener implements AdapterView.OnItemClickListener {

    private final SearchChatHistoryActivity activity;

    ChatHistoryItemClickListener(SearchChatHistoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position is used directly as an index into items, so the list must have no header
        // rows. The cast expects every row to be a ChatHistoryItem.
        ChatHistoryItem item = (ChatHistoryItem) activity.items.get(position);
        Intent intent = ChatUtil.getChatIntent(activity, item.getMessage().getSessionid(),
                item.getResult().getChatType());
        // The chat reads this row id to open at the matching message.
        intent.putExtra("CHAT_SEARCHKEY_ROWID", item.getMessage().getRowid());
        ChatUtil.startChatActivity(activity, intent);
    }
}
