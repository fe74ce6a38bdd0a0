package com.braranor.cocovoice.utils;

import com.braranor.cocovoice.activity.analytics.AnalyticsTracker;

import java.util.Map;

/**
 * Reports a statistics event with its values, through the app's analytics.
 */
public class StatisticsReporter {

    public static void report(String event, Map<String, String> values) {
        AnalyticsTracker.logEventWithParams(event, values);
    }
}
