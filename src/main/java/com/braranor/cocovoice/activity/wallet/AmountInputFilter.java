/*
 * Screens the characters typed or pasted into an amount field so that it holds only digits and at
 * most one decimal point, never starts with a bare point, and never grows past a leading "0"
 * except with a point. It also rejects an edit when the old text with the new text appended would
 * parse to more than Integer.MAX_VALUE.
 */
package com.braranor.cocovoice.activity.wallet;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AmountInputFilter implements InputFilter {
    /**
     * Matches digits and dots only, in any order and count; it is matched against the whole
     * inserted text.
     */
    Pattern numberPattern = java.util.regex.Pattern.compile("([0-9]|\\.)*");

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String sourceText = source.toString();
        String destText = dest.toString(); //获得原文本

        // An empty source is a deletion, and returning an empty string lets it go through
        // unchanged.
        if (TextUtils.isEmpty(sourceText)) {
            return "";
        }

        Matcher matcher = numberPattern.matcher(source);

        // Allows one decimal point: any text with a "." is refused once the field already holds one.
        if (destText.contains(".")) {
            if (!matcher.matches()) {
                return "";
            } else {
                if (sourceText.contains(".")) {
                    return "";
                }
                int dotIndex = destText.indexOf(".");

            }
        } else {
            if (!matcher.matches()) {
                return "";
            } else {
                if (".".equals(source.toString())&&TextUtils.isEmpty(destText)) {
                    return "";
                }

                // With dest "0", typing "5" is refused and typing "." is kept, giving "0.".
                if (!".".equals(source.toString())&&"0".equals(destText)) {
                    return "";
                }
            }
        }

        String destNumberStr = destText + sourceText;

        // The new text is treated as appended at the end of the old text.
        if (Double.parseDouble(destNumberStr) > Integer.MAX_VALUE) {
            // Returning the replaced part of dest cancels the edit and leaves the field as it was.
            return dest.subSequence(dstart, dend);
        }

        return sourceText;
    }
}
