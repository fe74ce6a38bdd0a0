/*
 * Stand-in for com.google.android.gms.gcm.TaskParams (play-services-gcm, which the registry does
 * not serve): the parameters of a task run by GcmTaskService.
 */
package com.google.android.gms.gcm;

public class TaskParams {

    private final String tag;

    public TaskParams(String tag) {
        this.tag = tag;
    }

    /**
     * The tag the task was scheduled with.
     */
    public String getTag() {
        return tag;
    }
}
