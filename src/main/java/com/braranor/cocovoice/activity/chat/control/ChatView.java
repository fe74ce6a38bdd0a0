/*
 * Presenter contract the chat screen calls into: it starts loads through loadMessages, sends text
 * and emoji, manages reply state, multi-select and forwarding, and follows the activity lifecycle
 * through init, onActivityResume, onActivityPause and destroy. It also answers queries about the
 * chat target and exposes the ChatActivityView it reports back to.
 */
package com.braranor.cocovoice.activity.chat.control;

import android.content.Context;
import android.content.Intent;

import com.braranor.cocovoice.activity.chat.TimedText;
import com.braranor.cocovoice.activity.chat.audio.ChatBaseListener;
import com.braranor.cocovoice.activity.chat.imagecache.ChatPicManager;
import com.braranor.cocovoice.dao.model.PublicAccountModel;
import com.braranor.cocovoice.dao.model.blobs.MiniGameBlob;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;
import com.selvevik.javaserver.imchatserver.proto.MiniGamePB;

import java.util.List;

public interface ChatView extends ChatBaseListener {

	void showLoading();

	boolean isChatInvalid();

	boolean isRegularTarget();

	boolean isSocialGroup();

	ChatActivityView getChatActivityView();

	void sendClapEmoji();

	CharSequence getTitleText();

	void dealAt(long userId);

	/**
	 * Takes the replied-to message's sender uid and message id.
	 */
	void goSelectReplyItem(long senderUid, long messageId);

	void doDeleteSelected(Context context);

	void handleIntent(Context context, Intent intent);

	void openMiniGame(Context context, MiniGameBlob blob);

	void forwardMessage(Context context, ChatMessageModel message);

	void openMiniGameFromPb(Context context, MiniGamePB miniGame);

	/**
	 * The request's type decides what the load does, and the same request comes back with the
	 * results in ChatActivityView.showMessages.
	 */
	void loadMessages(ChatLoadRequest request);

	void deleteMessage(ChatMessageModel message);

	void setSelectMode(boolean select);

	/**
	 * The rowId variant enters or leaves select mode with that row already chosen.
	 */
	void setSelectMode(boolean select, long rowId);

	void onItemSelectClick(long rowId);

	void doForwardSelected(Context context);

	void downloadSticker(Context context, ChatMessageModel data);

	void recallMessage(ChatMessageModel message);

	void sendText(String content, List<TimedText> users);

	void init();

	boolean isInSelectItems(long rowId);

	void setSelectRow(long rowId);

	void onClickReplyMsg(ChatMessageModel msg);

	void doLoadPreMore();

	void onActivityResume();

	void onActivityPause();

	void destroy();

	ChatPicManager getChatPicManager();

	void checkAudioCallback();

	void onConnected();

	void markSessionReadForWeb();

	void saveLastReadRow();

	long getLastReadRow();

	long getFirstMessageId();

	void setAddUnreadLine();

	boolean isTrustSession();

	PublicAccountModel getPublicAccount();

	boolean isSelectMode();

	/**
	 * getReplyMsg only reads the pending reply, while removeReplyMsg also takes it off, so a send
	 * consumes the reply only once.
	 */
	ChatMessageModel getReplyMsg();

	ChatMessageModel removeReplyMsg();

	void clearReplyRow();

	void clearUnreadCountAsync();

	void onMessageUpdated(long rowId);
}
