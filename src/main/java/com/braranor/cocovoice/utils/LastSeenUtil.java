/*
 * Keeps an in-memory cache of user activity models keyed by user id, and turns a last-seen
 * timestamp into a localized label. The label places the time against the start of today, taken
 * from server time: today, yesterday, two to six days back by weekday name, otherwise a plain
 * date. Every label except the date form shows a clock time in 24-hour or 12-hour form, chosen
 * from the system setting.
 */
package com.braranor.cocovoice.utils;

import android.provider.Settings;

import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.baba.SessionManager;
import com.braranor.cocovoice.activity.setting.LanguageManager;
import com.braranor.cocovoice.bizlogicservice.useractive.UserActiveModel;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class LastSeenUtil {


    /**
     * Access through this class's methods is guarded by the class lock; the getter hands out the
     * live map, not a copy.
     */
    public static HashMap<Long, UserActiveModel> userActiveCache = new HashMap<Long, UserActiveModel>();


    public static synchronized HashMap<Long, UserActiveModel> getUserActiveCache() {
        return userActiveCache;
    }

    /**
     * Removes each listed id; ids absent from the cache and a null list are ignored.
     */
    public static synchronized void removeAllUserActive(List<Long> dataKeys) {

        if (dataKeys == null) {
            return;
        }

        for (Long dataKey : dataKeys) {
            if (userActiveCache.containsKey(dataKey)) {
                userActiveCache.remove(dataKey);
            }
        }

    }

    public static synchronized void putUserActive(long userId, UserActiveModel userActiveModel) {
        userActiveCache.put(userId, userActiveModel);
    }

    public static synchronized UserActiveModel getUserActive(long userId) {
        return userActiveCache.get(userId);
    }

    public static synchronized void removeUserActive(long userId) {
        userActiveCache.remove(userId);
    }


    /**
     * Zero means no last-seen value and yields an empty string. Example: with today starting at
     * midnight, a lastSeen of 23:00 the evening before gives dayInterval = -3,600,000 ms; adding
     * 86,400,000 keeps it non-negative, so the yesterday branch is taken.
     */
    public static String formatLastSeen(long lastSeen) {
        if (lastSeen == 0) {
            return "";
        }
        String timeFormat = null;
        StringBuilder builder = new StringBuilder();
        Locale locale = LanguageManager.getInstance().getLocale();
        Date sendTime = new Date(lastSeen);
        Date today = AppUtils.getStartOfDay(new Date(SessionManager.getInstance().getServerTime()));
        // Negative when the time falls before the start of today; its magnitude is how far back it
        // lies.
        long dayInterval = sendTime.getTime() - today.getTime();
        BabaApplication.getAppContext();
        if (is24HourFormat()) {
            timeFormat = "HH:mm";
        } else {
            timeFormat = "h:mm a";
        }
        // The start of today is the boundary, so any time at or after it, including one later than
        // the server clock, counts as today.
        if (dayInterval >= 0) {
            // today
            String time = new SimpleDateFormat(timeFormat, locale)
                    .format(sendTime);
            builder.append(BabaApplication.getAppContext().getResources()
                    .getString(R.string.baba_privacy_lastseen))
                    .append(": ")
                    .append(BabaApplication.getAppContext().getResources()
                            .getString(R.string.baba_today))
                    .append(" ")
                    .append(BabaApplication.getAppContext().getResources()
                            .getString(R.string.baba_lastseen_at))
                    .append(" ");
            builder.append(time);
            return builder.toString();
        } else if (dayInterval + 86400000L >= 0) {
            // yesterday
            String time = new SimpleDateFormat(timeFormat, locale)
                    .format(sendTime);
            builder.append(BabaApplication.getAppContext().getResources()
                    .getString(R.string.baba_privacy_lastseen))
                    .append(": ")
                    .append(BabaApplication.getAppContext().getResources()
                            .getString(com.norlanex.mdt.R.string.yesterday))
                    .append(" ")
                    .append(BabaApplication.getAppContext().getResources()
                            .getString(R.string.baba_lastseen_at))
                    .append(" ");
            builder.append(time);
            return builder.toString();
        } else if (-dayInterval < 86400000L * 6){
            // 6 days
            String time = new SimpleDateFormat(timeFormat, locale)
                    .format(sendTime);
            // Reached when the time lies more than one but less than six days before today's
            // start. For example, a -dayInterval of 200,000,000 ms (about 2.3 days) lands here and
            // prints the weekday name.
            String day = getDayOfWeek(sendTime);
            builder.append(BabaApplication.getAppContext().getResources()
                    .getString(R.string.baba_privacy_lastseen))
                    .append(": ")
                    .append(day)
                    .append(" ")
                    .append(BabaApplication.getAppContext().getResources()
                            .getString(R.string.baba_lastseen_at))
                    .append(" ");
            builder.append(time);
            return builder.toString();
        } else {
            // Used for six or more days before today's start; shows only the date, with no clock
            // time.
            String dayDate = new SimpleDateFormat("yyyy-MM-dd", locale).format(sendTime);
            builder.append(BabaApplication.getAppContext().getResources()
                    .getString(R.string.baba_privacy_lastseen))
                    .append(": ");
            builder.append(dayDate);
            return builder.toString();
        }
    }

    /**
     * Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so the day_of_week array must
     * hold seven names starting with Sunday.
     */
    public static String getDayOfWeek(Date date) {
        String[] weeks = BabaApplication.getAppContext().getResources().getStringArray(R.array.day_of_week);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int w = calendar.get(Calendar.DAY_OF_WEEK);
        return weeks[w - 1];
    }

    /**
     * An unset setting follows the locale's default; any other value than "24" means 12-hour format.
     */
    public static boolean is24HourFormat() {
        String strTimeFormat = Settings.System.getString(BabaApplication.getAppContext()
                .getContentResolver(), Settings.System.TIME_12_24);
        if (strTimeFormat == null) {
            return android.text.format.DateFormat.is24HourFormat(BabaApplication.getAppContext());
        }
        if ("24".equals(strTimeFormat)) {
            return true;
        }
        return false;
    }
}
