package com.braranor.cocovoice.activity.session.item;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.braranor.cocovoice.activity.session.list.SessionItem;
import com.braranor.cocovoice.dao.model.SessionModel;

/**
 * One chat row of the older list adapters (SessionRefreshTread, the public-account chats page).
 * It shows and handles the session exactly as the chats tab's SessionItem does: a tap opens the
 * chat, a long press offers the session menu. A SessionChangeListener hears when the user clears
 * the history or deletes the chat from that menu.
 */
public class SessionItemData extends RecentBaseItemData {

    private final SessionItem item;

    public SessionItemData(SessionModel session, Context context) {
        super(-3);
        item = new SessionItem(session, context);
    }

    public void setSessionChangeListener(SessionChangeListener listener) {
        item.setListener(listener);
    }

    @Override
    public SessionModel getSessionModel() {
        return item.getSessionModel();
    }

    @Override
    public int getItemLayout() {
        return item.getLayoutId();
    }

    @Override
    public View getView(Context context, int position, View convertView, ViewGroup parent) {
        return item.getView(context, position, convertView, parent);
    }

    @Override
    public void onItemClick(Context context) {
        item.onAttach(context);
    }

    @Override
    public boolean onItemLongClick(Context context) {
        return item.canShow(context);
    }

    public interface SessionChangeListener extends SessionItem.SessionListener {
    }
}
