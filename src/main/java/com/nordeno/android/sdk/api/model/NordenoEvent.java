/*
 * Serializable report of one tracked event: a start time and an age, both in seconds as floats,
 * plus the strings ec, ea and el, built from a db Event and the current time.
 */
package com.nordeno.android.sdk.api.model;

import com.google.gson.annotations.SerializedName;
import com.nordeno.android.sdk.db.Event;

import java.io.Serializable;

public class NordenoEvent implements Serializable {

    /**
     * Sent under the JSON key "start_date" but holds seconds, not a date string.
     */
    @SerializedName("start_date")
    private float startEventTime;

    private float hitage;

    private String ec;

    private String ea;

    private String el;

    public NordenoEvent(float startEventTime, float hitage, String ec, String ea,
            String el) {

        this.startEventTime = startEventTime;
        this.hitage = hitage;
        this.ec = ec;
        this.ea = ea;
        this.el = el;
    }

    /**
     * E.g. a start of 10000 ms and currentTime 12500 ms give startEventTime 10.0 and hitage 2.5;
     * the strings are copied unchanged.
     */
    public NordenoEvent(Event event, long currentTime) {

        startEventTime = millisToFractionalSeconds(event.getStartEventTime());
        hitage = millisToFractionalSeconds(currentTime - event.getStartEventTime());
        ec = event.getEc();
        ea = event.getEa();
        el = event.getEl();
    }

    private float millisToFractionalSeconds(long millis) {

        // Float division keeps the fraction, the same conversion NordenoCreation uses.
        return Long.valueOf(millis).floatValue() / 1000;
    }

    public float getStartEventTime() {
        return startEventTime;
    }

    public void setStartEventTime(float startEventTime) {
        this.startEventTime = startEventTime;
    }

    public float getHitage() {
        return hitage;
    }

    public void setHitage(float hitage) {
        this.hitage = hitage;
    }

    public String getEc() {
        return ec;
    }

    public void setEc(String ec) {
        this.ec = ec;
    }

    public String getEa() {
        return ea;
    }

    public void setEa(String ea) {
        this.ea = ea;
    }

    public String getEl() {
        return el;
    }

    public void setEl(String el) {
        this.el = el;
    }
}
