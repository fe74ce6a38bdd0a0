/*
 * Turns timestamps into text, either with a caller-supplied SimpleDateFormat pattern or as a
 * relative "ago" string. The relative form measures against the server time from SessionManager.
 * It steps through minutes, hours, days, 30-day months and 12-month years, returning the first
 * unit that fits. It uses the singular string resource whenever the count is one or less.
 */
package com.braranor.cocovoice.utils;

import android.content.Context;

import com.braranor.baba.R;
import com.braranor.baba.SessionManager;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeFormatter {
    
    public static String formatDate(long time, String style) {
        // Uses the default locale and time zone; an invalid pattern makes the constructor throw.
        SimpleDateFormat dateFormat = new SimpleDateFormat(style);
        return dateFormat.format(new Date(time));
    }
    
	public static String formatTimeAgo(long time, Context context) {

		long ts = SessionManager.getInstance().getServerTime();

		// Integer division truncates: a gap of 119,999 ms gives 1 minute. A timestamp later than
		// server time gives zero or a negative value, which lands in the singular one-minute
		// branch.
		int minutes_diff = (int) ((ts - time) / 60000);

		if (minutes_diff <= 1) {
			return context
					.getString(R.string.moments_min_ago, "1");
		} else if (minutes_diff <= 59) {
			return context.getString(R.string.moments_mins_ago,
					"" + minutes_diff);
		}

		// 60 to 119 minutes give 1 and the singular string; 150 minutes give 2 hours.
		int hours_diff = (minutes_diff / 60);

		if (hours_diff <= 1) {
			return context.getString(R.string.moments_hour_ago, "1");
		} else if (hours_diff <= 23) {
			return context.getString(R.string.moments_hours_ago, "" + hours_diff);
		}

		int days_diff = (hours_diff / 24);

		if (days_diff <= 1) {

			return context.getString(R.string.moments_day_ago, "1");
		} else if (days_diff <= 30) {
			return context.getString(R.string.moments_days_ago, "" + days_diff);

		}

		// A month is 30 days here, so 45 days become 1 month and 75 days become 2.
		int months_diff = (days_diff / 30);

		if (months_diff <= 1) {
			return context.getString(R.string.moments_month_ago, "1");
		} else if (months_diff <= 12) {

			return context.getString(R.string.moments_months_ago, "" + months_diff);
		}

		// A year is twelve 30-day months, or 360 days.
		int years_diff = (months_diff / 12);

		if (years_diff <= 1) {
			return context
					.getString(R.string.moments_year_ago, "1");
		} else {
			return context.getString(R.string.moments_years_ago, "" + years_diff);
		}
	}
	
}
