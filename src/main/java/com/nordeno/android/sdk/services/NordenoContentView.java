/*
 * Converts a stored content view into its upload form: id and type are copied, and hitage is the
 * time since the view started, in seconds.
 */
package com.nordeno.android.sdk.services;

import com.nordeno.android.sdk.db.ContentView;

public class NordenoContentView {

    private String id;
    private String type;
    private float hitage;

    public NordenoContentView(long currentTime, ContentView contentView) {
        hitage = millisToFractionalSeconds(currentTime - contentView.getStartContentViewTime());
        this.id = contentView.getId();
        this.type = contentView.getType();
    }

    /**
     * Example: a difference of 2500 ms gives 2500 / 1000 = 2.5 seconds.
     */
    private float millisToFractionalSeconds(long diff) {
        long secondsInMilli = 1000;
        return Long.valueOf(diff).floatValue() / secondsInMilli;
    }

}
