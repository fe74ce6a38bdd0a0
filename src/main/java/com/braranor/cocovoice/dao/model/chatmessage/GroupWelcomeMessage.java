/*
 * Group introduction message. Its reply description is built by GroupMessageUtil from the sender's
 * name and id, and it cannot be forwarded.
 */
package com.braranor.cocovoice.dao.model.chatmessage;

import com.braranor.cocovoice.activity.cache.UserDataManager;
import com.braranor.cocovoice.bizlogicservice.impl.GroupMessageUtil;
import com.braranor.cocovoice.dao.model.UserModel;

/**
 * 
 *         群介绍
 */
public class GroupWelcomeMessage extends GroupMessageModel {

    public GroupWelcomeMessage() {
        super();
        this.msgtype = kChatMsgType_GroupWelcome;
    }

    @Override
    public String getReplyDesc() {
        return GroupMessageUtil.buildGroupIntroText(getDisplayName(), getFromuid());
    }

    private String getDisplayName() {
        UserModel fromuserModel = UserDataManager.getUser(getFromuid());
        if (fromuserModel != null) {
            // Session type 0 uses the user's display name and type 1 uses the notification name.
            // Any other type, or a sender not found in UserDataManager, gives null.
            if (getSessionType() == 0) {
                return fromuserModel.getDisplayName();
            } else if (getSessionType() == 1) {
                return fromuserModel.getNotificationName(true);
            }
        }
        return null;
    }

    @Override
    public boolean canForward() {
        return false;
    }
}
