package com.braranor.cocovoice.dao.model.chatmessage;

public class UnkownChatMessage extends GroupMessageModel{
	public UnkownChatMessage() {
		super();
        msgtype = 1000;
	}
	
    @Override
    public boolean canForward() {
        return false;
    }
}
