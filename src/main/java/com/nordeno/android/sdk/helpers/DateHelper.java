package com.nordeno.android.sdk.helpers;

public class DateHelper {

	/**
	 * Calculate the difference between two timestamps in seconds
	 * @param date1
	 * @param date2
	 * @return the difference in seconds. This value is positive if [date1] is later than [date2]
	 */
	public static int diffSeconds(long date1, long date2) {
		// Truncates toward zero: 1999 ms gives 1, and -1500 ms gives -1.
		return (int)((date1 - date2) / 1000);
	}
	/**
	 * Positive when date2 is in the past.
	 */
	public static int diffSeconds(long date2) {
		long date1 = System.currentTimeMillis();
		return diffSeconds(date1, date2);
	}
}
