/*
 * Group system message whose constructor tags it with the group-create message type.
 */
package com.braranor.cocovoice.dao.model.chatmessage;

public class GroupSysMessageCreate extends GroupSysMessage {
    public GroupSysMessageCreate() {
        super();
        this.msgtype = kChatMsgType_GroupCreate;
    }

}
