/*
 * Group system message whose constructor tags it with the kChatMsgType_GroupLeaderCancle message
 * type.
 */
package com.braranor.cocovoice.dao.model.chatmessage;

public class GroupSysMessageLeaderCancel extends GroupSysMessage {
    public GroupSysMessageLeaderCancel() {
        super();
        this.msgtype = kChatMsgType_GroupLeaderCancle;
    }

}
