/*
 * Supplies the three hooks the shared upload callbacks call: the store to reload and save from,
 * the check that decides whether the message may be sent, and the final send step.
 */
package com.braranor.cocovoice.bizlogicservice.avatar;

import android.content.Context;

import com.obrilia.android.util.AZusLog;
import com.braranor.cocovoice.bizlogicservice.impl.socket.ChatMessageUtil;
import com.braranor.cocovoice.bizlogicservice.impl.socket.P2PChatSocketService;
import com.braranor.cocovoice.bizlogicservice.impl.socket.SendMessageCallback;
import com.braranor.cocovoice.dao.ChatMessageDao;
import com.braranor.cocovoice.dao.DaoManager;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;

/**
 * Peer-to-peer upload. It uses the p2p message cache, checks ChatMessageUtil.isStored, and sends
 * through the P2P socket service.
 */
public final class SecondaryChatUpload extends AbstractChatUploadRequest {
	public SecondaryChatUpload(Context context, ChatMessageModel msg) {
		super(context, msg);
	}

	@Override
	protected ChatMessageDao getMessageDao() {
		return DaoManager.getInstance().getP2pMessageCache();
	}

	@Override
	protected boolean isSendable() {
		// When this returns false, both transfer callbacks only requeue the message.
		return ChatMessageUtil.isStored(message);
	}

	@Override
	protected void sendMessage() {
		// A send exception is logged and not rethrown, so onTransferSuccess still returns normally
		// after the record was saved.
		try {
			P2PChatSocketService.sendP2PMessage(message, new SendMessageCallback(message, false));
		} catch (Exception e) {
			AZusLog.e("AZusLog", e);
		}
	}

}
