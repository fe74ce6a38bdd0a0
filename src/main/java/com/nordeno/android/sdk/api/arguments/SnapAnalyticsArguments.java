package com.nordeno.android.sdk.api.arguments;

import com.nordeno.android.sdk.api.model.SnapAnalytics;

/**
 * An event for the snaps media service. Its answer is not broadcast.
 */
public class SnapAnalyticsArguments extends ServiceArguments {

    private final SnapAnalytics analytics;

    public SnapAnalyticsArguments(String action, String label) {
        this.analytics = new SnapAnalytics(action, label);
    }

    public SnapAnalytics getAnalytics() {
        return analytics;
    }

    @Override
    public boolean broadcastResult() {
        return false;
    }
}
