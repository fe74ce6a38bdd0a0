/*
 * Adds group-only operations to the chat message contract: a system message for removed users and
 * batch saving of received notifications.
 */
package com.braranor.cocovoice.bizlogicservice;

import com.selvevik.javaserver.groupchat.proto.GroupMessageNotify;

import java.util.List;

public interface GroupChatMessageService extends ChatMessageService {

    void saveRefuseSysMessage(final long threadId,final List<Long> removeUserList);

    void saveSessionBatchReceivedMessage(final long sessionId, List<GroupMessageNotify> messagesNotify, final int totleCount);

}
