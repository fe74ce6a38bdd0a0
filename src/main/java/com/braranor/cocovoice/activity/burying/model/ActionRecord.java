package com.braranor.cocovoice.activity.burying.model;

/**
 * How often one user did one action within one hour (hourStamp: start of the hour, in seconds).
 * Stored as JSON by UserActionTracker.
 */
public class ActionRecord {

    private Long userId;
    private Integer actionId;
    private Long hourStamp;
    private Integer count;

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Integer getActionId() {
        return actionId;
    }

    public void setActionId(Integer actionId) {
        this.actionId = actionId;
    }

    public Long getHourStamp() {
        return hourStamp;
    }

    public void setHourStamp(Long hourStamp) {
        this.hourStamp = hourStamp;
    }

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }
}
