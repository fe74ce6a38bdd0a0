/*
 * Mention entry for a bot that returns, through the MentionItem accessors, the values fixed at
 * construction; nothing changes them afterwards.
 */
package com.braranor.cocovoice.activity.chat.mention;

public class BotItem implements MentionItem {
    // gif bot type, add other types here.
    public static final long BOT_TYPE_GIF = -1001;
    // mini-game bot type
    public static final long BOT_TYPE_GAME = -1002;

    // basic property
    private long botType;
    private String avatar;
    private String showName;
    /**
     * Also returned as the search name, so searches match against the mention text rather than the
     * display name.
     */
    private String mentionName;
    private String hint;
    private int logoId;

    /**
     * Argument order differs from field order: hint comes before mentionName, so passing them the
     * other way round silently swaps the two.
     */
    public BotItem(long botType, String avatar, String showName, String hint, String mentionName, int logoId) {
        super();

        this.avatar = avatar;
        this.showName = showName;
        this.hint = hint;
        this.mentionName = mentionName;
        this.botType = botType;
        this.logoId = logoId;
    }

    @Override
    public String getAvatar() {
        return avatar;
    }

    @Override
    public String getShowName() {
        return showName;
    }

    @Override
    public String getMentionName() {
        return mentionName;
    }

    @Override
    public String getSearchName() {
        return mentionName;
    }

    @Override
    public String getHint() {
        return hint;
    }

    @Override
    public int getMentionType() {
        // Every bot reports the same mention type 257, whatever its botType.
        return 257;
    }

    public long getBotType() {
        return botType;
    }

    public int getLogoId() {
        return logoId;
    }
}
