/*
 * Static pass-through to LastSeenUtil. It puts, reads and removes each user's UserActiveModel by
 * id, and it exposes the whole cache map along with clock-format and weekday helpers for showing
 * those times. It holds no state of its own.
 */
package com.braranor.cocovoice.utils;

import com.braranor.cocovoice.bizlogicservice.useractive.UserActiveModel;

import java.util.Date;
import java.util.HashMap;

/**
 * Users' last-seen times and their formatting, under the names the callers use; LastSeenUtil
 * keeps the cache.
 */
public final class LastSeenTimeManager {

    private LastSeenTimeManager() {
    }

    public static void putLastSeenTime(long userId, UserActiveModel model) {
        LastSeenUtil.putUserActive(userId, model);
    }

    public static UserActiveModel getLastSeenTimeModel(long userId) {
        return LastSeenUtil.getUserActive(userId);
    }

    public static void deleteLastSeenTime(long userId) {
        LastSeenUtil.removeUserActive(userId);
    }

    public static HashMap<Long, UserActiveModel> getLastSeenArray() {
        return LastSeenUtil.getUserActiveCache();
    }

    public static boolean isFormat24() {
        return LastSeenUtil.is24HourFormat();
    }

    public static String getDayOfWeek(Date date) {
        return LastSeenUtil.getDayOfWeek(date);
    }
}
