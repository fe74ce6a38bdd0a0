/*
 * Converts Chinese characters in text to lowercase pinyin without tone marks, joined by a
 * separator; the one-argument form uses a space.
 */
package com.braranor.cocovoice.utils;

/**
 * Convenient word splitter
 */
public class WordSplitter {

	public static String splitWords(String text) {
		return splitWithDelimiter(text, " ");
	}

	public static String splitWithDelimiter(String text, String separator) {
		net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat semantics = new net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat();
		semantics.setCaseType(net.sourceforge.pinyin4j.format.HanyuPinyinCaseType.LOWERCASE);
		semantics.setToneType(net.sourceforge.pinyin4j.format.HanyuPinyinToneType.WITHOUT_TONE);

		String ret = "";
		try {
			// The final true asks pinyin4j to keep characters it cannot convert; a bad format
			// combination leaves the result as an empty string.
			ret = net.sourceforge.pinyin4j.PinyinHelper.toHanYuPinyinString(text, semantics, separator, true);
		} catch (net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination e) {
			e.printStackTrace();
		}
		return ret;
	}

}
