package com.braranor.cocovoice.utils;

/**
 * Chinese characters to pinyin, for sorting and searching names.
 */
public final class PinyinUtil2 {

    private PinyinUtil2() {
    }

    /** The pinyin of the text's Chinese characters, lower case and without tones, run together; other characters are kept. */
    public static String hanziToPinyin(String text) {
        return text == null ? null : WordSplitter.splitWithDelimiter(text, "");
    }
}
