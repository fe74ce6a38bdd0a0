package com.braranor.cocovoice.dao.model.chatmessage;

/**
 * Transient notice to a peer that the user is recording a voice message. It is sent, never
 * stored.
 */
public class SpeakingInputStatusChagMessage extends ChatMessageModel {

    private static final long serialVersionUID = 1L;

    public SpeakingInputStatusChagMessage() {
        msgtype = kChatMsgType_Input_Voice;
    }
}
