package com.braranor.cocovoice.utils.emoji;

import android.text.Spannable;

/**
 * Turns the emojis of a text into images.
 */
public class EmojiParser {

    public static Spannable parse(CharSequence text) {
        return EmojiManager.toEmojiSpannable(text);
    }
}
