/*
 * Presenter for group chats, filling in ChatControl's hooks with group behaviour. The unread count
 * is cleared with chat type 1, a read acknowledgement is turned into a web read mark, and text is
 * sent with the ids of mentioned users plus any pending reply, which the send consumes. Recalls go
 * through the group socket service using the group id, the sender and the message time.
 */
package com.braranor.cocovoice.activity.chat.control;

import com.braranor.cocovoice.activity.chat.TimedText;
import com.braranor.cocovoice.activity.chat.voip.ChatMessageSender;
import com.braranor.cocovoice.bizlogicservice.impl.socket.ChatMessageUtil;
import com.braranor.cocovoice.bizlogicservice.impl.socket.GroupChatSocketService;
import com.braranor.cocovoice.bizlogicservice.impl.socket.SessionMessageUtil;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;

import java.util.ArrayList;
import java.util.List;

public class GroupChatPresenter extends ChatControl {

	protected GroupChatPresenter(ChatTarget target, ChatActivityView view) {
		super(target, view);
	}

	@Override
	protected void sendSessionRead() {		
	}

	@Override
	protected void clearUnreadCount(String sessionId) {		
		SessionMessageUtil.clearSessionUnread(sessionId, 1);
	}

	@Override
	public void sendText(String message, List<TimedText> userTexts) {
		List<Long> users = new ArrayList<Long>();
		if(userTexts != null) {
			for(TimedText user : userTexts) {
				if(message.contains(String.valueOf(user.text))) {
					if (user.time >= 0) {
						users.add(user.time);
					}
				}
			}
		}
		
		ChatMessageSender.sendTextWithMentions(getTargetId(), message, users, getChatType(), 
				ChatMessageUtil.buildRelateMsg(this.removeReplyMsg()));		
		
		parseMsgForChatAnim(message);
	}
	
	@Override
	protected int getChatType() {
		return 1;
	}

	/**
	 * Group chats acknowledge a read only by marking the session read for the web client.
	 */
	@Override
	protected void sendReadAck(ChatMessageModel message) {
		markSessionReadForWeb();
	}

	@Override
	public void dealAt(long userId) {
		if(view != null) {
			view.dealAvatarAtEvent(userId);
		}
	}

	/**
	 * When the network is unavailable nothing is sent, and the caller is not told.
	 */
	@Override
	public void recallMessage(ChatMessageModel message) {
		if (!this.isNetworkUnavailable()) {
			GroupChatSocketService.cancelSentMessage(session.getGroupModel().getId(), 
					message.getFromuid(), message.getMsgtime());
		}
	}

	/**
	 * A fixed emoji string is sent as plain text with no mentions, through the same path as typed
	 * text.
	 */
	@Override
	public void sendClapEmoji() {
		String emoji = "\uD83D\uDC4F\uD83D\uDC4F\uD83D\uDC4F";
		this.sendText(emoji, null);
	}
	
}
