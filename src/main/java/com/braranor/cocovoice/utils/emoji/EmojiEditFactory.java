/*
 * Makes editable text show emoji images. The factory formats the whole initial text, and the
 * watcher re-formats only the range changed afterwards. Image size is fixed at 16 in the factory
 * but follows the EditText's font height in the watcher.
 */
package com.braranor.cocovoice.utils.emoji;

import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.widget.EditText;

import com.obrilia.android.util.AZusLog;

public class EmojiEditFactory extends Editable.Factory {
    /**
     * Each call formats the full source at size 16 before the builder is handed to the widget.
     */
    public Editable newEditable(CharSequence source) {
        SpannableStringBuilder builder = new SpannableStringBuilder(source);
        EmojiFactory.formatText2(builder, 16);
        return builder;
    }

    private static final EmojiTextWatcher textWatcher;

    public static class EmojiTextWatcher implements TextWatcher {

        private EditText editText;

        public void setEditText(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        /**
         * Only the inserted range [start, start + count) is scanned, so look-ahead for paired code
         * points stops at its end. Exceptions are logged and dropped, so an edit is never
         * interrupted by formatting.
         */
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            try {
                if (editText != null) {
                    EmojiFactory.setText2(editText, start, start + count);
                }
            } catch (Exception e) {
                AZusLog.e("EmojiTextWatcher", "onTextChanged exception");
            }
        }
    }

    static {
        textWatcher = new EmojiTextWatcher();
    }

    /**
     * Each call attaches a watcher of its own that targets the given EditText.
     */
    public static void hookOnTextChange(EditText edittext) {
        // Calling this twice on one EditText adds two watchers, and each of them formats every
        // change.
        if (edittext != null) {
            EmojiTextWatcher watcher = new EmojiTextWatcher();
            watcher.setEditText(edittext);
            edittext.addTextChangedListener(watcher);
        }
    }
}
