/*
 * Compares dotted version strings part by part, using only the numeric value of each part's
 * leading digits.
 */
package com.braranor.cocovoice.utils;

public class CocoVersionUtil {
	
	// 1.1.3 vs 1.3 => -2 
	//
	// 1.2.2 vs 1.1.3 => 1
	public static int compareVersion(String ver1, String ver2) throws Exception {
		// Returns -1 if either string is null. Otherwise the first differing part gives val1 -
		// val2, so "1.1.3" vs "1.3" gives 1 - 3 = -2. If all shared parts are equal, the longer
		// string is greater: "1.2" vs "1.2.0" gives -1. A part with no leading digit makes
		// parseInt throw.
		int iRet = -1;
		if (null != ver1 && null != ver2) {
			String[] vals1 = ver1.split("\\.");
			String[] vals2 = ver2.split("\\.");
			int vals1Len = vals1.length;
			int vals2Len = vals2.length;
			int maxLen = Math.max(vals1Len, vals2Len);
			iRet = 0;

			int val1, val2;
			String strVal1, strVal2;
			for (int i = 0; i < maxLen; i++) {
				if (i >= vals1Len)
					return -1;
				else if (i >= vals2Len)
					return 1;

				strVal1 = vals1[i];
				strVal2 = vals2[i];
				strVal1 = leadingDigits(strVal1);
				strVal2 = leadingDigits(strVal2);

				val1 = Integer.parseInt(strVal1);
				val2 = Integer.parseInt(strVal2);

				if (val1 != val2) {
					iRet = val1 - val2;
					break;
				}
			}
		}
		return iRet;
	}

	/**
	 * Cuts at the first non-digit, so "02_sd" becomes "02"; a part that starts with a non-digit
	 * yields an empty string.
	 */
	static String leadingDigits(String s) {
		StringBuffer sb = new StringBuffer();
		char c;
		for (int i = 0; i < s.length(); i++) {
			c = s.charAt(i);
			if (c >= '0' && c <= '9') {
				sb.append(c);
			} else {
				break;
			}
		}

		return sb.toString();
	}

	public static void main(String args[]) throws Exception {
		int iRet = 0;
		// 7 = 7, "03" = 3 and "2" = "02", so this prints iret=0.
		iRet = compareVersion("7.03.2", "7.3.02_sd");
		System.out.println("iret=" + iRet);
	}

}
