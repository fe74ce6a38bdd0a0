/*
 * A mention-list entry is a bot or a member. MentionMemberAdapter compares getMentionType with the
 * two constants below to choose how to render an entry and which class to cast it to.
 */
package com.braranor.cocovoice.activity.chat.mention;

/**
 * 表示@列表项，类型：bot/member
 */
public interface MentionItem {

    /**
     * Bot类型
     */
    public static final int MENTION_TYPE_BOT = 0x0101;
    /**
     * 成员类型
     */
    public static final int MENTION_TYPE_MEMBER = 0x0201;

    public int getMentionType();

    public String getAvatar();

    public String getShowName();

    public String getMentionName();

    /**
     * This string is matched case-insensitively against the search query.
     */
    public String getSearchName();

    public String getHint();
}
