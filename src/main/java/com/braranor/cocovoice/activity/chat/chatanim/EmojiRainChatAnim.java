/*
 * Chat animation that only stores a command id and an emoji value, readable through getEmoji.
 */
package com.braranor.cocovoice.activity.chat.chatanim;

public class EmojiRainChatAnim extends ChatAnim {

    private int emoji;

    public EmojiRainChatAnim(int id, int emoji) {
        mId = id;
        this.emoji = emoji;
    }

    public int getEmoji() {
        return emoji;
    }
}
