/*
 * Gives editable text emoji drawables in two ways. newEditable copies the whole source once and
 * converts it at a fixed 16-pixel size. attachEmojiWatcher adds a listener to one EditText that
 * converts only the characters each edit inserts, sized to that field's line height. Both paths
 * rely on EmojiManager for the matching and the spans.
 */
package com.braranor.cocovoice.utils.emoji;

import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.widget.EditText;

import com.obrilia.android.util.AZusLog;

public class EmojiEditableFactory extends Editable.Factory {

    /**
     * Not bound to any EditText; attachEmojiWatcher gives each EditText its own watcher.
     */
    private static final EmojiTextWatcher textWatcher = new EmojiTextWatcher();

    @Override
    public Editable newEditable(CharSequence source) {
        SpannableStringBuilder sb = new SpannableStringBuilder(source);
        EmojiManager.addEmojiSpans(sb, 16);
        return sb;
    }

    public static void attachEmojiWatcher(EditText editText) {
        if (editText == null) {
            return;
        }
        // Each call builds a separate watcher holding its own EditText, so calling this twice on
        // one field registers two watchers.
        EmojiTextWatcher watcher = new EmojiTextWatcher();
        watcher.setEditText(editText);
        editText.addTextChangedListener(watcher);
    }

    public static class EmojiTextWatcher implements TextWatcher {

        private EditText editText;

        public void setEditText(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Only the range just inserted, [start, start + count), is scanned. Typing one
            // character at position 5 scans 5..6. Any exception is logged and swallowed, so a
            // failed conversion never propagates out of the text change.
            try {
                if (editText != null) {
                    EmojiManager.addEmojiSpansInRange(editText, start, start + count);
                }
            } catch (Exception e) {
                AZusLog.e("EmojiTextWatcher", "onTextChanged exception");
            }
        }

        @Override
        public void afterTextChanged(Editable s) {}
    }
}
