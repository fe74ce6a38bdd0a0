/*
 * Stand-in for com.google.android.gms.gcm.GcmTaskService (play-services-gcm, which the registry
 * does not serve): a plain service that runs a task each time it is started, on a worker thread.
 * The intent's "tag" extra is the task's tag.
 */
package com.google.android.gms.gcm;

import android.app.IntentService;
import android.content.Intent;

public abstract class GcmTaskService extends IntentService {

    public GcmTaskService() {
        super("GcmTaskService");
    }

    /**
     * Runs one task and returns its result code.
     */
    public abstract int onRunTask(TaskParams params);

    @Override
    protected final void onHandleIntent(Intent intent) {
        onRunTask(new TaskParams(intent != null ? intent.getStringExtra("tag") : null));
    }
}
