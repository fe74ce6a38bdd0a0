/*
 * Reformats a phone number field as the user types, using libphonenumber's AsYouTypeFormatter for
 * one region. After each edit it clears the formatter, feeds every non-separator character through
 * it and replaces the whole text with the result. It then restores the cursor from the formatter's
 * remembered position. An edit that inserts or deletes a separator suspends formatting until the
 * field is emptied, so user punctuation is left alone.
 */
package com.braranor.cocovoice.ui.login.activate;

import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;

import com.google.i18n.phonenumbers.AsYouTypeFormatter;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.Locale;

/**
 * This formatter can be used to let the user enter a phone number. The {@link PhoneNumberTextWatcher} requires an ISO 3166-1 two-letters
 * country code as parameter of its constructor.
 */
public class PhoneNumberTextWatcher implements TextWatcher {

    private AsYouTypeFormatter formatter;

    /**
     * Set by resetFormatter; while true, afterTextChanged changes nothing, and only an empty field
     * sets it back to false.
     */
    private boolean skipNext;

    /**
     * True only during the watcher's own replace call, so the callbacks it triggers do not format
     * again.
     */
    private boolean isReplacing = false;

    /**
     * Creates a phone formatter instance.
     * @param iso3166Code the ISO 3166-1 two-letters country code.
     */
    public PhoneNumberTextWatcher(String iso3166Code) {
        if (iso3166Code == null) {
            throw new IllegalArgumentException();
        }
        formatter = PhoneNumberUtil.getInstance().getAsYouTypeFormatter(iso3166Code);
    }

    /**
     * Creates a formatter instance using the default Locale {@link Locale#getDefault()}.
     */
    public PhoneNumberTextWatcher() {
        this(Locale.getDefault().getCountry());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        if (!isReplacing && !skipNext) {
            // Here count is the number of characters about to be removed; in onTextChanged it is
            // the number just inserted.
            if (count > 0 && containsSeparator(s, start, count)) {
                resetFormatter();
            }
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        if (!isReplacing && !skipNext) {
            if (count > 0 && containsSeparator(s, start, count)) {
                resetFormatter();
            }
        }

    }

    @Override
    public synchronized void afterTextChanged(Editable e) {

        if (skipNext) {
            skipNext = e.length() != 0;
            return;
        }

        if (isReplacing) {
            return;
        }

        String input = formatInput(e, Selection.getSelectionEnd(e));
        if (input != null) {
            int cursor = formatter.getRememberedPosition();
            isReplacing = true;
            e.replace(0, e.length(), input, 0, input.length());
            // The cursor is set only when the replace left exactly the formatted string, since the
            // remembered index refers to that string.
            if (input.equals(e.toString())) {
                Selection.setSelection(e, cursor);
            }
            isReplacing = false;
        }
    }

    private String formatInput(CharSequence e, int editPosition) {

        char lastChar = 0;
        boolean wasCursorChar = false;

        String input = null;
        // The remembered character is the last non-separator at or before the cursor: each one is
        // fed a step late so the flag set at editStart reaches it. For "12" with the cursor at 2,
        // '1' is fed plainly and '2' with its position remembered. Text with no such character
        // returns null and is left alone.
        final int editStart = editPosition - 1;

        formatter.clear();

        int count = e.length();
        for (int i = 0; i < count; ++i) {
            char c = e.charAt(i);
            if (PhoneNumberUtils.isNonSeparator(c)) {
                if (lastChar != 0) {
                    input = formatChar(lastChar, wasCursorChar);
                    wasCursorChar = false;
                }
                lastChar = c;
            }
            if (i == editStart) {
                wasCursorChar = true;
            }
        }
        if (lastChar != 0) {
            input = formatChar(lastChar, wasCursorChar);
        }
        return input;
    }

    private String formatChar(char c, boolean remember) {
        return remember ? formatter.inputDigitAndRememberPosition(c) : formatter.inputDigit(c);
    }

    private void resetFormatter() {
        skipNext = true;
        formatter.clear();
    }

    private boolean containsSeparator(CharSequence s, int start, int count) {
        for (int i = start; i < start + count; ++i) {
            if (!PhoneNumberUtils.isNonSeparator(s.charAt(i))) {
                return true;
            }
        }
        return false;
    }
}
