/*
 * Upload request for one-to-one chat messages. It uses the P2P cache store to check and save the
 * message, and after the upload succeeds it sends the message over the P2P socket service.
 * Registration, progress, retry and cancel handling all come from
 * AbstractChatAsyncUploadHttpRequest.
 */
package com.braranor.cocovoice.bizlogicservice.http;

import android.content.Context;

import com.obrilia.android.util.AZusLog;
import com.braranor.cocovoice.bizlogicservice.impl.socket.ChatMessageUtil;
import com.braranor.cocovoice.bizlogicservice.impl.socket.SendP2PMessageCallback;
import com.braranor.cocovoice.bizlogicservice.impl.socket.SocketP2PChatMessageService;
import com.braranor.cocovoice.dao.ChatMessageDao;
import com.braranor.cocovoice.dao.CocoDBFactory;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;

public final class P2PAsyncUploadHttpRequest extends
		AbstractChatAsyncUploadHttpRequest {

	public P2PAsyncUploadHttpRequest(Context context, ChatMessageModel message) {
		super(context, message);
	}

	@Override
	protected ChatMessageDao getMessageDao() {
		return CocoDBFactory.getInstance().getP2PCacheMessageDao();
	}

	@Override
	protected boolean checkMessageExist() {
		// This check decides whether processResult updates and sends the message; when it returns
		// false, processFailed only removes the message from resend.
		return ChatMessageUtil.isStored(message);
	}

	@Override
	protected void sendMessageToServer() {
		try {
			// Exceptions are logged and not rethrown, so the message saved just before this call
			// stays in the store with its upload URL.
			SocketP2PChatMessageService.sendMessage(message, new SendP2PMessageCallback(message, false));
		} catch (Exception e) {
			AZusLog.e("AZusLog", e);
		}
	}

}
