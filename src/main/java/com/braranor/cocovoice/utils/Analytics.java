package com.braranor.cocovoice.utils;

import com.braranor.cocovoice.activity.analytics.AnalyticsTracker;

/**
 * Records app events, through AnalyticsTracker.
 */
public class Analytics {

    public static void logEvent(String event) {
        AnalyticsTracker.logEvent(event);
    }
}
