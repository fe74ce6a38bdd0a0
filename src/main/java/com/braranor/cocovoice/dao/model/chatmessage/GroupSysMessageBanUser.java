/*
 * Group system message whose constructor tags it with the ban-user message type.
 */
package com.braranor.cocovoice.dao.model.chatmessage;

public class GroupSysMessageBanUser extends GroupSysMessage {
    public GroupSysMessageBanUser() {
        super();
        this.msgtype = kChatMsgType_GroupBanUser;
    }

}
