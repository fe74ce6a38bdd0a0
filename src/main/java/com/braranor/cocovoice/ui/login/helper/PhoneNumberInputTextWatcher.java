package com.braranor.cocovoice.ui.login.helper;

import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;

import com.google.i18n.phonenumbers.AsYouTypeFormatter;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.Locale;

/**
 * Custom TextWatcher formatting the phone number as it is typed, using the AsYouTypeFormatter of the given region.
 * <p/>
 * This TextWatcher will also remember the position of a cursor between the updates.
 */
public class PhoneNumberInputTextWatcher implements TextWatcher {

    /**
     * Formatter for the region given at construction; it is cleared and refilled from the whole
     * text on every edit.
     */
    private AsYouTypeFormatter formatter;
    /**
     * Set once the user types or deletes a separator, which turns formatting off until the field
     * is emptied.
     */
    private boolean needsReset = false;
    /**
     * Guards against re-entry, because the replace in afterTextChanged fires this watcher's
     * callbacks again.
     */
    private boolean isFormatting = false;

    /**
     * initializer, in case countrycode as an ISO region code(two letter) for example "DE".
     */
    public PhoneNumberInputTextWatcher(String countrycode) {
        if (countrycode == null) {
            throw new IllegalArgumentException();
        }

        formatter = PhoneNumberUtil.getInstance().getAsYouTypeFormatter(countrycode);
    }

    /**
     * initializer, uses default country code of the current android phone
     */
    public PhoneNumberInputTextWatcher() {
        this(Locale.getDefault().getCountry());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // count > 0 here means characters are about to be removed; deleting a separator stops
        // formatting.
        if (!isFormatting && !needsReset && count > 0) {
            if (hasSeparator(s, start, count)) {
                resetFormatter();
            }
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // count > 0 here means characters were inserted; typing a separator stops formatting.
        if (!isFormatting && !needsReset && count > 0) {
            if (hasSeparator(s, start, count)) {
                resetFormatter();
            }
        }
    }

    @Override
    public synchronized void afterTextChanged(Editable s) {
        if (needsReset) {
            // Formatting resumes only once the text is empty; until then every edit is left as
            // typed.
            needsReset = !(s.length() == 0);
            return;
        }

        if (isFormatting) {
            // Do nothing
        } else {
            String formattedNumber = formatNumber(s, Selection.getSelectionEnd(s));
            if (formattedNumber != null) {
                // Read before the replace, so it refers to the digit flagged while formatting.
                final int cursorPositionAfterFormatting = formatter.getRememberedPosition();
                isFormatting = true;
                s.replace(0, s.length(), formattedNumber, 0, formattedNumber.length());
                // The cursor is moved only when the text now equals the formatted string, so the
                // remembered position indexes into it.
                if (formattedNumber.equals(s.toString())) {
                    Selection.setSelection(s, cursorPositionAfterFormatting);
                }
                isFormatting = false;
            }
        }
    }

    /**
     * applies the input text to the AsYouTypeFormatter and returns the formatted number
     */
    private String formatNumber(CharSequence text, int cursorPosition) {
        // Turns the selection end into the index of the character just before the cursor, e.g.
        // cursor 3 gives index 2.
        cursorPosition--;

        // Stays null when the text has no non-separator characters, and the caller then leaves the
        // text alone.
        String formatted = null;
        formatter.clear();

        boolean startedSelection = false;
        int length = text.length();
        char lastNonSeparator = 0;

        // Each digit is fed one step late, so the flag set at the cursor index marks the last
        // digit at or before the cursor.
        for (int i = 0; i < length; i++) {
            char c = text.charAt(i);
            if (PhoneNumberUtils.isNonSeparator(c)) {
                if (lastNonSeparator != 0) {
                    formatted = getFormattedNumber(lastNonSeparator, startedSelection);
                    startedSelection = false;
                }
                lastNonSeparator = c;
            }
            if (i == cursorPosition) {
                startedSelection = true;
            }
        }

        if (lastNonSeparator != 0) {
            formatted = getFormattedNumber(lastNonSeparator, startedSelection);
        }

        return formatted;
    }

    /**
     * feeds one digit to the formatter, remembering the cursor position if requested
     */
    private String getFormattedNumber(char lastNonSeparator, boolean startedSelection) {
        return startedSelection ? formatter.inputDigitAndRememberPosition(lastNonSeparator) : formatter.inputDigit(lastNonSeparator);
    }

    /**
     * resets the formatter
     */
    private void resetFormatter() {
        needsReset = true;
        formatter.clear();
    }

    /**
     * Checks if the given range of the text contains a separator
     */
    private boolean hasSeparator(CharSequence s, int start, int count) {
        // The range must lie inside s: old text in beforeTextChanged, new text in onTextChanged.
        for (int i = start; i < start + count; i++) {
            char ch = s.charAt(i);
            if (!PhoneNumberUtils.isNonSeparator(ch)) {
                return true;
            }
        }
        return false;
    }
}
