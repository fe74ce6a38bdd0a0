package com.nordeno.android.sdk.db;

/**
 * An analytics event kept in the EVENT table until it is sent: when it happened and its category,
 * action and label.
 */
public class Event {

    private Long startEventTime;
    private String ec;
    private String ea;
    private String el;

    public Event() {
    }

    public Event(Long startEventTime, String ec, String ea, String el) {
        this.startEventTime = startEventTime;
        this.ec = ec;
        this.ea = ea;
        this.el = el;
    }

    public Long getStartEventTime() {
        return startEventTime;
    }

    public void setStartEventTime(Long startEventTime) {
        this.startEventTime = startEventTime;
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
