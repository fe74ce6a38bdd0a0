/*
 * Plain text chat message model that keeps all its data in the parent, sets the text type, and
 * enables read acks, copying, sent sounds and the emoji-rain effect.
 */
package com.braranor.cocovoice.dao.model.chatmessage;

import com.braranor.cocovoice.activity.chat.ChatUsageCounter;
import com.braranor.cocovoice.activity.chat.voip.CallUtil;

public class TextChatMessage extends GroupMessageModel {
    public TextChatMessage() {
        super();
        msgtype = kChatMsgType_Text;
    }
    
    @Override
    public void recordUsage() {
        ChatUsageCounter.incrementTotal();
        // Text messages are counted under the message counters: received when another user sent
        // the message, sent otherwise.
        if (CallUtil.isMessageFromOthers(this)) {
            ChatUsageCounter.incrementMsgReceived();
        } else {
            ChatUsageCounter.incrementMsgSent();
        }
    }
    @Override
    public boolean canAckRead() {
        return true;
    }
    
    @Override
    public boolean canCopy() {
        return true;
    }
    
    @Override
    public boolean hasEmojiRainAbility() {
    	return true;
    }

    @Override
    public boolean needSentSound() {
        return true;
    }
    
	
}
