/*
 * Declares the view callbacks a chat controller can call: title, avatar, chat bar, selected-count
 * and reply bar updates, list refresh and scrolling by index, and a loading dialog. It extends
 * ChatMessageParser.ChatMsgParserCallback, so a view also takes the parser callbacks.
 */
package com.braranor.cocovoice.activity.chat.control;

import android.content.Intent;

import com.braranor.cocovoice.activity.chat.ChatMessageParser;
import com.braranor.cocovoice.activity.itemdata.ListItemData;

import java.util.List;

public interface IChatView extends ChatMessageParser.ChatMsgParserCallback{

    public void dealAvatarAtEvent(long userId);

    public void startActivityForResult(Intent intent, int requestCode);

    public void updateAvatar();

    public void updateTitleBar();

    /**
     * Receives list items together with a GetDataTask, the same type IChatControl.queryMessage
     * takes.
     */
    public void postUpdate(List<ListItemData> listData, GetDataTask task);

    public void updateTitle(String filter);

    public void updateChatBar();

    public void updateSelectedCount(int count);

    public void postRefreshListView(boolean bAlreadyUI);

    public void selectReplyPos(int index);

    public void onReplyMsgMissed();

    public void updateReplyMsgBar(boolean bShow);

    public void postScrollTo(int index);

    public void showLoadingDialog();
}
