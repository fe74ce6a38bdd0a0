/*
 * Finds greeting keywords in chat text and reports the matched greeting's resource id to a
 * listener. Keyword lists are loaded lazily from the string-array resources in
 * GreetingBase.greetingResIds, and list i belongs to keywordIds[i]. matchText lowercases the text;
 * the first keyword contained in it whose effect is enabled wins, and three effects are switched
 * by SomaConfigManager flags.
 */
package com.braranor.cocovoice.activity.chat;

import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.chat.greeting.GreetingBase;
import com.braranor.cocovoice.dao.SomaConfigManager;

import java.util.LinkedList;
import java.util.List;

public class KeywordEffectMatcher {
    private int[] keywordIds;
    private List<String[]> keywordGroups;
    private OnKeywordMatchListener listener;

    public KeywordEffectMatcher() {
        // Groups are read from these ids on the first match, so their order decides which greeting
        // wins when several match.
        keywordIds = GreetingBase.greetingResIds;
    }

    public void setListener(OnKeywordMatchListener listener) {
        this.listener = listener;
    }

    private List<String[]> loadKeywordGroups() {
        List<String[]> groups = new LinkedList<>();
        for (int resId : keywordIds) {
            String[] words = BabaApplication.getAppContext().getResources()
                    .getStringArray(resId);
            groups.add(words);
        }
        return groups;
    }

    public boolean matchText(String text) {
        // Null, empty or whitespace-only text never matches.
        if (text == null || text.trim().length() == 0) {
            return false;
        }

        // Only the text is lowercased; keywords are compared as stored.
        String lowerCaseText = text.toLowerCase();
        return matchKeywords(lowerCaseText);
    }

    private boolean matchKeywords(String text) {
        if (keywordGroups == null) {
            keywordGroups = loadKeywordGroups();
        }

        if (keywordGroups == null || keywordGroups.size() == 0) {
            return false;
        }

        int length = keywordGroups.size();
        for (int i = 0; i < length; i++) {
            String[] keywords = keywordGroups.get(i);
            for (String keyword : keywords) {
                // Without a listener nothing matches and false is returned; a match whose effect
                // is disabled does not stop the scan, so later keywords and groups are still
                // tried.
                if (text.contains(keyword) && listener != null) {
                    int resId = keywordIds[i];
                    if (isEffectEnabled(resId)) {
                        listener.onKeywordMatched(resId);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private boolean isEffectEnabled(int resId) {
        // Ids not listed below are always enabled.
        boolean isEnable = true;
        if (resId == R.array.happy_adha) {
            isEnable = SomaConfigManager.getInstance().isCartoonVisible();
        } else if (resId == R.array.merry_xmas) {
            isEnable = SomaConfigManager.getInstance().isCartoonVaryVisible("xmas");
        } else if (resId == R.array.new_year) {
            isEnable = SomaConfigManager.getInstance().isCartoonVaryVisible("newyear");
        }
        return isEnable;
    }

    public interface OnKeywordMatchListener {
        void onKeywordMatched(int key);
    }
}
