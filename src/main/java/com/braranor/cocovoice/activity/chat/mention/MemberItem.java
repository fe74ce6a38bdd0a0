/*
 * Wraps a UserModel as a member entry for the mention list. The shown name comes from
 * getNotificationName(true), the text inserted on mention from the nickname, and the avatar from
 * the user's avatar URL; the hint is always empty.
 */
package com.braranor.cocovoice.activity.chat.mention;

import com.braranor.cocovoice.dao.model.UserModel;

/**
 * 表示@成员
 */
public class MemberItem implements MentionItem {

    private UserModel user;

    public MemberItem(UserModel user) {
        this.user = user;
    }

    @Override
    public int getMentionType() {
        return MentionItem.MENTION_TYPE_MEMBER;
    }

    @Override
    public String getAvatar() {
        return user.getAvatarUrl();
    }

    @Override
    public String getShowName() {
        return user.getNotificationName(true);
    }

    @Override
    public String getMentionName() {
        return user.getNickName();
    }

    @Override
    public String getSearchName() {
        // Search filters on the displayed name, not on the nickname that getMentionName returns.
        return getShowName();
    }

    @Override
    public String getHint() {
        return "";
    }

    /**
     * @return the user model
     */
    public UserModel getUserModel() {
        return user;
    }

}
