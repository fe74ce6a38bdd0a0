/*
 * Works as its parent's P2P chat service, except that every message it saves also gets from-type
 * 1.
 */
package com.braranor.cocovoice.bizlogicservice.impl;

import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;

public class P2PTypedChatMessageServiceImpl extends P2PChatMessageServiceImpl {


    @Override
    protected void saveMessage(ChatMessageModel msg) {
        super.saveMessage(msg);
        msg.setFromtype(1);
    }

  }
