/*
 * Declares the controller side of a chat screen: lifecycle hooks, message loading, multi-select
 * delete and forward, reply and @ handling, sending text, and read-position tracking. It extends
 * IChatAudioObserver, so any implementation must also take the audio observer callbacks.
 */
package com.braranor.cocovoice.activity.chat.control;

import android.content.Context;
import android.content.Intent;

import com.braranor.cocovoice.activity.chat.SimpleAtData;
import com.braranor.cocovoice.activity.chat.audio.IChatAudioObserver;
import com.braranor.cocovoice.activity.chat.image.ChatPicManager;
import com.braranor.cocovoice.dao.model.PublicAccountModel;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;

import java.util.List;

public interface IChatControl extends IChatAudioObserver {

    /**
     * Messages are addressed by a long row index throughout this interface, as in setSelectRow,
     * onItemSelectClick, isInSelectItems and dealAt.
     */
    public void setSelectRow(long rowIndex);

    public boolean isChatInvalid();


    public void destroy();

    public void init();

    public void showLoading();

    public void onActivityPause();

    public void onActivityResume();

    public void changeSession();

    public void queryMessage(GetDataTask task);

    public void onReconnectSucess();

    public boolean isTrustSession();
    
    public void setSelectMode(boolean bFlag);

    public boolean isSelectMode();

    /**
     * Second overload of setSelectMode; besides the flag it takes the row index of one item.
     */
    public void setSelectMode(boolean bFlag, long itemRowIndex);

    public void onItemSelectClick(long rowIndex);

    public void doDeleteSelected(Context context);

    public void doForwardSelected(Context context);
    
    public boolean isInSelectItems(long rowIndex);
    
    public void forwardMessage(Context context, ChatMessageModel cmodel);

    public void deleteMessage(ChatMessageModel cmodel);

    public ChatPicManager getChatPicManager();

    public void checkAudioCallback();

    /**
     * Takes two row indexes: the last message row and the current row.
     */
    public void goSelectReplyItem(long lastMsgRow, long curRow);

    public void clearReplyRow();

    public ChatMessageModel getReplyMsg();

    public ChatMessageModel removeReplyMsg();

    /**
     * The text is passed together with a list of SimpleAtData entries.
     */
    public void sendText(String content, List<SimpleAtData> listAt);

    public void onClickReplyMsg(ChatMessageModel model);

    public void dealAt(long rowIndex);

    public void downloadSticker(Context ctx, ChatMessageModel model);

    public void dealLocalBroadcast(Context ctx, Intent intent);

    public void doLoadPreMore();

    public void setAddUnreadLine();

    public long getMinRowId();

    public long getLastReadRow();

    public void markSessionReadForWeb();

    public void saveLastReadRow();

    public PublicAccountModel getPublicAccountModel();

    public boolean isActive();
}
