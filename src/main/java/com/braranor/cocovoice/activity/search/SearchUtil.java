/*
 * Builds text for search result rows in which each case-insensitive occurrence of the key is
 * coloured COLOR_HIGHT. The colouring is laid over the spannable that EmojiFactory makes. One
 * variant scans the whole string. The other scans only the part after the first occurrence of a
 * title and shifts span positions back into the full string. Empty input yields an empty builder,
 * and an exception while styling is logged and the builder is returned with the spans set so far.
 */
package com.braranor.cocovoice.activity.search;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.obrilia.android.util.AZusLog;
import com.braranor.cocovoice.utils.emoji.EmojiFactory;

public class SearchUtil {
    private static final String LOG_TAG = SearchUtil.class.getSimpleName();
    /**
     * Highlight colour, parsed with Color.parseColor for each span.
     */
    public static final String COLOR_HIGHT = "#0099cc";

    public static SpannableStringBuilder getHightStringBuilder(String key, TextView mTextView, String st) {
        SpannableStringBuilder stringBuilder;

        if (TextUtils.isEmpty(st) || TextUtils.isEmpty(key)) {
            stringBuilder = new SpannableStringBuilder("");

        } else {
            stringBuilder = new SpannableStringBuilder(EmojiFactory.getSpannable(st, mTextView));
            try {
                int length = key.length();
                int end = 0;
                String key2 = key.toLowerCase();
                st = st.toLowerCase();
                // Scans forward from the end of each previous match, so matches never overlap.
                // Example: key "aa" in "aaaa" colours 0 to 2 and then 2 to 4.
                while (end >= 0 && end < st.length()) {
                    int start = st.indexOf(key2, end);
                    if (start < 0) {
                        break;
                    }

                    end = start + length;
                    ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor(COLOR_HIGHT));
                    stringBuilder.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            } catch (Exception e) {
                AZusLog.e(LOG_TAG, e);
            }
        }

        return stringBuilder;
    }

    public static SpannableStringBuilder getHightStringBuilder(String key, TextView textview, String source,
            String title) {
        SpannableStringBuilder stringBuilder;

        if (TextUtils.isEmpty(source) || TextUtils.isEmpty(key) || TextUtils.isEmpty(title)) {
            stringBuilder = new SpannableStringBuilder("");

        } else {
            stringBuilder = new SpannableStringBuilder(EmojiFactory.getSpannable(source, textview));
            try {
                int length = key.length();
                int end = 0;
                String key2 = key.toLowerCase();
                // The title is found case-sensitively in the original source, while the key search
                // below ignores case. If the title is absent, nothing is highlighted.
                int sIndex = source.indexOf(title);
                if (sIndex < 0) {
                    return stringBuilder;
                }
                int prefix = title.length();
                // position of the searched part within the source
                int offset = sIndex + prefix;
                String fixSource = source.substring(offset);
                fixSource = fixSource.toLowerCase();
                while (end >= 0 && end < fixSource.length()) {
                    int start = fixSource.indexOf(key2, end);
                    if (start < 0) {
                        break;
                    }
                    end = start + length;
                    ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor(COLOR_HIGHT));
                    // Indices found in the suffix are shifted by offset. Example: source "Tom:
                    // hello", title "Tom: " and key "lo" give offset 5 and suffix "hello", with
                    // the match at 3, so the span runs from 8 to 10.
                    stringBuilder.setSpan(span, start + offset, end + offset, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            } catch (Exception e) {
                AZusLog.e(LOG_TAG, e);
            }
        }

        return stringBuilder;
    }
}
