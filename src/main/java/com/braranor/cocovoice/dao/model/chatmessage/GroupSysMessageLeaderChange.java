/*
 * Group system message whose constructor tags it with the leader-change message type.
 */
package com.braranor.cocovoice.dao.model.chatmessage;

public class GroupSysMessageLeaderChange extends GroupSysMessage {
    public GroupSysMessageLeaderChange() {
        super();
        this.msgtype = kChatMsgType_GroupLeaderChange;
    }

}
