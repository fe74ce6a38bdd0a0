/*
 * Group system message typed as kChatMsgType_GroupRename, set after super() so it overrides any
 * parent default.
 */
package com.braranor.cocovoice.dao.model.chatmessage;

public class GroupSysMessageRename extends GroupSysMessage {
    public GroupSysMessageRename() {
        super();
        this.msgtype = kChatMsgType_GroupRename;
    }

}
