/*
 * Group system message typed as kChatMsgType_GroupAdd, set after super() so it overrides any
 * parent default.
 */
package com.braranor.cocovoice.dao.model.chatmessage;

public class GroupSysMessageAdd extends GroupSysMessage {
    public GroupSysMessageAdd() {
        super();
        this.msgtype = kChatMsgType_GroupAdd;
    }

}
