/*
 * Wraps one ChatHistoryResult as a list row whose message is always the result's first matched
 * message. That message supplies the shown text, the date and the row key. createView registers
 * the three text views in the ViewCache; bindView then reads them back by id and fills the chat
 * name, the message with the keyword highlighted, and the date.
 */
package com.braranor.cocovoice.activity.search.item;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braranor.baba.R;
import com.braranor.cocovoice.activity.helper.SessionHelper;
import com.braranor.cocovoice.activity.listitem.BaseListItem;
import com.braranor.cocovoice.activity.search.SearchHighlighter;
import com.braranor.cocovoice.activity.search.model.ChatHistoryResult;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;
import com.braranor.cocovoice.uiwidget.ViewCache;

/** A row of the chat-history search: the chat's name, the matching message and its date. */
public class ChatHistoryItem extends BaseListItem {

    private final ChatHistoryResult result;
    private final String keyword;

    public ChatHistoryItem(ChatHistoryResult result, String keyword, Context context) {
        this.result = result;
        this.keyword = keyword;
    }

    public ChatHistoryResult getResult() {
        return result;
    }

    @Override
    public ChatMessageModel getMessage() {
        // This throws if the result has no messages, so at least one message must be added before
        // the row is built or bound.
        return result.getMessages().get(0);
    }

    @Override
    public View createView(Context context, ViewCache viewCache, int position, ViewGroup parent) {
        View view = super.createView(context, viewCache, position, parent);
        // bindView reads these three ids back with getView2, so every id it reads must be
        // registered here.
        viewCache.setViewFor(view, R.id.search_name);
        viewCache.setViewFor(view, R.id.search_msg);
        viewCache.setViewFor(view, R.id.msg_time);
        return view;
    }

    @Override
    public void bindView(ViewCache viewCache, int position, View view, ViewGroup parent) {
        ((TextView) viewCache.getView2(R.id.search_name)).setText(result.getDisplayName());
        TextView message = (TextView) viewCache.getView2(R.id.search_msg);
        // SearchHighlighter gets the keyword, the target view and the raw content, and the text it
        // returns replaces the message's content.
        message.setText(SearchHighlighter.highlightMatches(keyword, message, getMessage().getContent()));
        SessionHelper.setDateString((TextView) viewCache.getView2(R.id.msg_time), getMessage().getDisplaytime());
    }

    @Override
    public int getLayoutId() {
        return R.layout.list_item_search;
    }

    @Override
    public String getKey() {
        // The key is the first message's row id. For example, two results whose first message is
        // row 42 would both have the key "42".
        return String.valueOf(getMessage().getRowid());
    }
}
