/*
 * Group system message whose constructor tags it with the group-avatar-change message type.
 */
package com.braranor.cocovoice.dao.model.chatmessage;

public class GroupSysMessageAvatarChange extends GroupSysMessage {
    public GroupSysMessageAvatarChange() {
        super();
        this.msgtype = kChatMsgType_GroupAvatarChange;
    }

}
