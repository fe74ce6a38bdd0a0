package com.obrilia.android.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

	/**
	 * The date in the given SimpleDateFormat pattern.
	 */
	public static String formatDate(Date date, String pattern) {
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
	}

	/**
	 * The current date and time to the millisecond, as a log line starts with.
	 */
	public static String getSystemDateall() {
		return formatDate(new Date(), "yyyy-MM-dd HH:mm:ss.SSS");
	}
}
