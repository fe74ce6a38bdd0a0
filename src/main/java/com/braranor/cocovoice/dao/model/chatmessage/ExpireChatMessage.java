/*
 * Expirable message type that sends read acks, cannot be forwarded, and inherits all payload
 * handling.
 */
package com.braranor.cocovoice.dao.model.chatmessage;

public class ExpireChatMessage extends GroupMessageModel {

	public ExpireChatMessage() {
		msgtype = kChatMsgType_Expire;
	}

	@Override
	public boolean canAckRead() {
		return true;
	}

	@Override
	public boolean canForward() {
		return false;
	}
}
