/*
 * Group system message typed as kChatMsgType_GroupRemove, set after super() so it overrides any
 * parent default.
 */
package com.braranor.cocovoice.dao.model.chatmessage;

public class GroupSysMessageRemove extends GroupSysMessage {
    public GroupSysMessageRemove() {
        super();
        this.msgtype = kChatMsgType_GroupRemove;
    }

}
