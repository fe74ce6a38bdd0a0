package com.braranor.cocovoice.utils;

/**
 * The emoji checks under the name the name-editing pages use.
 */
public class EmojiUtils extends EmojiUtil {

    /** True when the text holds an emoji that the app draws as an image. */
    public static boolean containsEmoji(String str) {
        return hasEmoji(str);
    }
}
