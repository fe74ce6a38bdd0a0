package com.braranor.cocovoice.utils.text;

import android.text.Spannable;

import com.braranor.cocovoice.utils.emoji.EmojiManager;

/**
 * Formats a text for display: its emojis become images of the given size (pixels).
 */
public class TextFormatter {

    public static Spannable format(CharSequence text, int emojiSize) {
        return EmojiManager.toEmojiSpannable(text, emojiSize);
    }
}
