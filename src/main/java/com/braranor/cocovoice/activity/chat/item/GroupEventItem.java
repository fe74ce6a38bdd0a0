/*
 * Shows a group join event as a single line of text in list_item_group_event, with no content
 * bubble. createView builds the text once from the message's ChatFirstP2PBlob.
 */
package com.braranor.cocovoice.activity.chat.item;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braranor.baba.R;
import com.braranor.cocovoice.activity.cache.SessionHelper;
import com.braranor.cocovoice.dao.model.blobs.ChatFirstP2PBlob;
import com.braranor.cocovoice.dao.model.chatmessage.ChatFirstP2PSysMessage;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;
import com.braranor.cocovoice.uiwidget.ViewCache;
import com.braranor.cocovoice.utils.emoji.EmojiManager;

public class GroupEventItem extends ChatItemBase {


    public GroupEventItem(ChatMessageModel chatMsg, ChatItemActions host) {
        super(chatMsg, host);
    }

    @Override
    public View createView(Context context, ViewCache cache, int idx,
                           ViewGroup parent) {
        View v = super.createView(context, cache, idx, parent);
        cache.setViewFor(v, R.id.time_split);
        TextView timeSplit = (TextView) cache.getView2(R.id.time_split);
        // The message must be a ChatFirstP2PSysMessage or this cast throws. The blob's uid and
        // source go to SessionHelper.getJoinRequestText with false as the third argument, and the
        // result is given emoji spans before it is set on the time_split view.
        ChatFirstP2PBlob blobObj = ((ChatFirstP2PSysMessage) message).getBlobObj();
        timeSplit.setText(EmojiManager.toEmojiSpannable(SessionHelper
                .getJoinRequestText(blobObj.uid, blobObj.source, false)));
        return v;
    }

    @Override
    protected boolean hasContentView() {
        return false;
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.list_item_group_event;
    }
}
