package com.braranor.cocovoice.utils;

/**
 * Convenient word splitter
 */
public class WordSplitter {

	public static String splitWords(String text) {
		return splitWithDelimiter(text, " ");
	}

	/**
	 * Returns an empty string when the call below throws the caught exception type. Other
	 * exceptions propagate.
	 */
	public static String splitWithDelimiter(String text, String separator) {
		b.a.a.a.b_2 semantics = new b.a.a.a.b_2();
		semantics.a(b.a.a.a.a_2.b);
		semantics.a(b.a.a.a.c_2.b);

		String ret = "";
		try {
			ret = b.a.a.c_2.a(text, semantics, separator);
		} catch (b.a.a.a.a.a_2 e) {
			e.printStackTrace();
		}
		return ret;
	}

}
