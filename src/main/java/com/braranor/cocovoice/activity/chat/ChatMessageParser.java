/*
 * Scans a chat message for keywords that trigger a chat animation and reports the first enabled
 * match to a callback. Each anim key in ChatAnim.CHAT_ANIM_KEY_GROUP is a string-array resource of
 * keywords, loaded lazily on the first non-blank message. Groups are checked in array order, and a
 * match is any keyword found as a substring of the lowercased message.
 */
package com.braranor.cocovoice.activity.chat;

import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.chat.chatanim.ChatAnim;
import com.braranor.cocovoice.dao.SomaConfigMgr;

import java.util.LinkedList;
import java.util.List;

/**
 * 用来检测聊天消息是否触发了某个动画
 */
public class ChatMessageParser {
    public interface ChatMsgParserCallback {
        void onAnimKeyTriggered(int animKeyId);
    }

    private ChatMsgParserCallback callback;

    /**
     * 关键词的key id
     */
    private int[] animKeyGroups;

    /**
     * The entry at index i holds the keywords of animKeyGroups[i]; matchMessage relies on this
     * shared index.
     */
    private List<String[]> keywordArrays;

    public ChatMessageParser() {
        animKeyGroups = ChatAnim.CHAT_ANIM_KEY_GROUP;
    }

    public void setCallback(ChatMsgParserCallback callback) {
        this.callback = callback;
    }

    private List<String[]> loadKeywordArrays() {
        List<String[]> result = new LinkedList<>();
        for (int animKey : animKeyGroups) {
            result.add(BabaApplication.getAppContext().getResources().getStringArray(animKey));
        }
        return result;
    }

    public boolean parseMessage(String message) {
        // A null or blank message returns false without loading any keywords.
        if (message == null || message.trim().length() == 0) {
            return false;
        }

        // Only the message is lowercased; keywords are compared as stored.
        message = message.toLowerCase();
        return matchMessage(message);
    }

    private boolean matchMessage(String message) {
        if (keywordArrays == null) {
            keywordArrays = loadKeywordArrays();
        }
        if (keywordArrays == null || keywordArrays.size() == 0) {
            return false;
        }
        for (int i = 0, size = keywordArrays.size(); i < size; i++) {
            String[] keywords = keywordArrays.get(i);
            for (String keyword : keywords) {
                if (message.contains(keyword)) {
                    // With no callback, nothing fires and false is returned even when a keyword
                    // matches. A disabled match does not stop the scan, so later keywords and
                    // groups can still trigger.
                    if (callback != null) {
                        int animKey = animKeyGroups[i];
                        if (isAnimEnabled(animKey)) {
                            callback.onAnimKeyTriggered(animKey);
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * The Adha, Christmas and New Year groups depend on SomaConfigMgr settings.
     */
    private boolean isAnimEnabled(int animKey) {
        if (animKey == R.array.happy_adha) {
            return SomaConfigMgr.getInstance().enableChatAnimADHA();
        } else if (animKey == R.array.merry_xmas) {
            return SomaConfigMgr.getInstance().enableChatAnimVary("xmas");
        } else if (animKey == R.array.new_year) {
            return SomaConfigMgr.getInstance().enableChatAnimVary("newyear");
        } else { // 其他都启用
            return true;
        }
    }
}
