package com.braranor.cocovoice.dao.model.chatmessage;

/**
 * Transient notice to a peer that the user is typing. It is sent, never stored.
 */
public class InputStatusChatMessage extends ChatMessageModel {

    private static final long serialVersionUID = 1L;

    public InputStatusChatMessage() {
        msgtype = kChatMsgType_Input_Text;
    }
}
