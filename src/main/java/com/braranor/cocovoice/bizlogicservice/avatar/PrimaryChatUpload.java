/*
 * Group chat variant of the upload: it reloads and saves through the group message cache and uses
 * GroupMessageUtil.isStoredMessage as the sendable check. It sends the finished message through
 * the group socket service.
 */
package com.braranor.cocovoice.bizlogicservice.avatar;

import android.content.Context;

import com.braranor.cocovoice.bizlogicservice.impl.GroupMessageUtil;
import com.braranor.cocovoice.bizlogicservice.impl.socket.GroupChatSocketService;
import com.braranor.cocovoice.bizlogicservice.impl.socket.SendGroupMessageCallback;
import com.braranor.cocovoice.dao.ChatMessageDao;
import com.braranor.cocovoice.dao.DaoManager;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;

public final class PrimaryChatUpload extends AbstractChatUploadRequest {
	public PrimaryChatUpload(Context context, ChatMessageModel msg) {
		super(context, msg);
	}

	@Override
	protected ChatMessageDao getMessageDao() {
		return DaoManager.getInstance().getGroupMessageCache();
	}

	@Override
	protected boolean isSendable() {
		return GroupMessageUtil.isStoredMessage(message);
	}

	@Override
	protected void sendMessage() {
		// Exceptions are printed and swallowed, so onTransferSuccess still completes after a
		// failed send.
		try {
			GroupChatSocketService.sendGroupMessage(message, new SendGroupMessageCallback(message, false));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
