/*
 * Wraps chat messages the same way as the peer-to-peer service, then sets their from-type to 1.
 */
package com.braranor.cocovoice.bizlogicservice.impl;

import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;

public class PublicAccountChatMessageServiceImpl extends P2PChatMessageServiceImpl {

	@Override
	protected void wrapChatMessageModel(ChatMessageModel chatMsg) {
		super.wrapChatMessageModel(chatMsg);
		chatMsg.setFromtype(1);
	}
}
