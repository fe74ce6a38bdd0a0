package com.braranor.cocovoice.utils;

import android.content.Context;

/**
 * The time formats of TimeFormatter under the names the moments and version pages use.
 */
public class TimeUtils extends TimeFormatter {

    /** "5 mins ago", "2 days ago"... from the server's time. */
    public static String getTopicTime(long time, Context context) {
        return formatTimeAgo(time, context);
    }

    /** The time (milliseconds) in the given SimpleDateFormat pattern, in the device's time zone. */
    public static String timeStamp2Date(long time, String pattern) {
        return formatDate(time, pattern);
    }
}
