/*
 * Builds emoji-aware text in which each case-insensitive occurrence of a search key is colored.
 * One method marks matches anywhere in the value, the other only after a given prefix. Both return
 * an empty builder for empty input, and they log any failure while marking matches instead of
 * throwing it.
 */
package com.braranor.cocovoice.activity.search;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.obrilia.android.util.AZusLog;
import com.braranor.cocovoice.utils.emoji.EmojiManager;

public class SearchHighlighter {

    private static final String TAG = "c";

    public static SpannableStringBuilder highlightMatches(String key, TextView textView, String value) {

        if (TextUtils.isEmpty(value) || TextUtils.isEmpty(key)) {
            return new SpannableStringBuilder("");
        }

        // Spans are placed at the indexes found in the lowercased plain value.
        SpannableStringBuilder sb = new SpannableStringBuilder(EmojiManager.toEmojiSpannable(value, textView));

        try {
            int keyLength = key.length();

            int start = 0;
            int end = 0;

            key = key.toLowerCase();
            value = value.toLowerCase();

            // Each search starts at the end of the previous match, so matches never overlap. For
            // example, key "an" in "Banana" marks [1,3) and [3,5).
            while ((start = value.indexOf(key, end)) >= 0) {
                end = start + keyLength;
                sb.setSpan(new ForegroundColorSpan(Color.parseColor("#0099cc")), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } catch (Exception ex) {
            AZusLog.e(TAG, ex);
        }

        return sb;
    }

    public static SpannableStringBuilder highlightMatchesAfter(String key, TextView textView, String value, String prefix) {
        if (TextUtils.isEmpty(value) || TextUtils.isEmpty(key) || TextUtils.isEmpty(prefix)) {
            return new SpannableStringBuilder("");
        }

        SpannableStringBuilder sb = new SpannableStringBuilder(EmojiManager.toEmojiSpannable(value, textView));
        try {
            int keyLength = key.length();

            int start = 0;
            int end = 0;

            key = key.toLowerCase();
            // The prefix is found case-sensitively in the original value. If it is absent, the
            // text comes back with no highlights.
            int prefixIndex = value.indexOf(prefix);
            if (prefixIndex < 0) {
                return sb;
            }
            // position of the searched text within the full value
            int offset = prefixIndex + prefix.length();
            // The search runs on the tail after the prefix, and offset is added back to each
            // match. For example, value "Name: Anna" with prefix "Name: " gives offset 6, and key
            // "an" marks [6,8).
            value = value.substring(offset);
            value = value.toLowerCase();

            while ((start = value.indexOf(key, end)) >= 0) {
                end = start + keyLength;
                sb.setSpan(new ForegroundColorSpan(Color.parseColor("#0099cc")), start + offset, end + offset, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } catch (Exception ex) {
            AZusLog.e(TAG, ex);
        }

        return sb;
    }
}
