/*
 * Message model tagged kChatMsgType_Future that adds no blob handling of its own and refuses
 * forwarding.
 */
package com.braranor.cocovoice.dao.model.chatmessage;

public class UnkownChatMessage extends GroupMessageModel{
	public UnkownChatMessage() {
		super();
        msgtype = kChatMsgType_Future;
	}
	
    @Override
    public boolean canForward() {
        return false;
    }
}
