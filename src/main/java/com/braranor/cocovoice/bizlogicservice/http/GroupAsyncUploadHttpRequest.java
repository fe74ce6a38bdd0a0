/*
 * Upload request for group chat messages. It checks for and writes the message in the group
 * message store, and sends it over the group socket service after the media upload succeeds. All
 * shared behaviour, such as progress, retries and cancellation, comes from
 * AbstractChatAsyncUploadHttpRequest.
 */
package com.braranor.cocovoice.bizlogicservice.http;

import android.content.Context;

import com.braranor.cocovoice.bizlogicservice.impl.GroupMessageUtil;
import com.braranor.cocovoice.bizlogicservice.impl.socket.SendGroupMessageCallback;
import com.braranor.cocovoice.bizlogicservice.impl.socket.SocketGroupChatMessageService;
import com.braranor.cocovoice.dao.ChatMessageDao;
import com.braranor.cocovoice.dao.CocoDBFactory;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;

public final class GroupAsyncUploadHttpRequest extends AbstractChatAsyncUploadHttpRequest {

    public GroupAsyncUploadHttpRequest(Context context, ChatMessageModel message) {
        super(context, message);
    }

    @Override
    protected ChatMessageDao getMessageDao() {
        return CocoDBFactory.getInstance().getGroupMessageDao();
    }

    @Override
    protected boolean checkMessageExist() {
        // A false result makes processResult skip its update and send, and makes processFailed
        // only drop the message from resend.
        return GroupMessageUtil.isStoredMessage(message);
    }

    @Override
    protected void sendMessageToServer() {
        try {
            // The callback is built with false for this message. Exceptions are caught and
            // printed, so a failed send does not undo the save already done in processResult.
            SocketGroupChatMessageService.sendMessage(message, new SendGroupMessageCallback(message, false));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
