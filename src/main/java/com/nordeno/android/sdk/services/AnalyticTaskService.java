/*
 * Uploads queued analytics when the GCM network manager runs a scheduled task. onRunTask lets one
 * run proceed at a time and reads pending events, creations and content views from
 * NordenoAnalyticService. It converts each item to its upload form, stamped with the current time,
 * and posts them all in one request. The local queues are cleared only after a successful
 * response, so after a failure the data stays queued for a later run.
 */
package com.nordeno.android.sdk.services;

import com.google.android.gms.gcm.GcmTaskService;
import com.google.android.gms.gcm.TaskParams;
import com.nordeno.android.sdk.NordenoAnalyticService;
import com.nordeno.android.sdk.SDKApplication;
import com.nordeno.android.sdk.api.model.NordenoAnalytics;
import com.nordeno.android.sdk.api.model.NordenoCreation;
import com.nordeno.android.sdk.api.model.NordenoEvent;
import com.nordeno.android.sdk.db.ContentView;
import com.nordeno.android.sdk.db.Creation;
import com.nordeno.android.sdk.db.Event;
import com.nordeno.android.sdk.helpers.LogInternal;
import com.nordeno.android.sdk.helpers.PreferencesHelper;

import retrofit2.Call;
import retrofit2.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AnalyticTaskService extends GcmTaskService {

    /**
     * Static, so the flag is shared across instances. onRunTask checks and sets it together under
     * the class lock and resets it when a run finishes.
     */
    private static volatile boolean isRunning = false;

    @Override
    public int onRunTask(TaskParams taskParams) {
        LogInternal.debug("Running Task: " + taskParams.getTag());
        boolean alreadyRunning;
        // Reading and setting inside one synchronized block means two tasks starting together
        // cannot both see false.
        synchronized (AnalyticTaskService.class) {
            alreadyRunning = isRunning;
            isRunning = true;
        }
        if (alreadyRunning) {
            LogInternal.log("Task is already running");
        } else if (SDKApplication.getContext() == null) {
            LogInternal.error("SDK not initialized");
            // Reset here because this branch claimed the flag but does no work; without the reset
            // every later run would be skipped.
            isRunning = false;
        } else {
            // Initialises the analytic service with this Service as context when no session is
            // active.
            if (!NordenoAnalyticService.getInstance().isSessionActive()) {
                NordenoAnalyticService.getInstance().init(this);
            }
            final List<Event> events = NordenoAnalyticService.getInstance().getEvents();

            List<NordenoEvent> nordenoEvents = new ArrayList<>();
            // Each record is built against the current time. NordenoContentView, for example, turns
            // this into an age relative to its start time.
            for (Event event : events) nordenoEvents.add(new NordenoEvent(event, System.currentTimeMillis()));

            final List<Creation> creations = NordenoAnalyticService.getInstance().getCreations();
            List<NordenoCreation> nordenoCreations = new ArrayList<>();

            for (Creation creation : creations) nordenoCreations.add(new NordenoCreation(System.currentTimeMillis(), creation));

            final List<ContentView> contentViews = NordenoAnalyticService.getInstance().getContentViews();
            List<NordenoContentView> nordenoContentViews = new ArrayList<>();

            for (ContentView contentView : contentViews) nordenoContentViews.add(new NordenoContentView(System.currentTimeMillis(), contentView));

            // Only events gate the upload: with no events, creations and content views are not
            // sent either and stay queued.
            if (!nordenoEvents.isEmpty()) {
                LogInternal.debug("Analytics: " + nordenoEvents);

                NordenoAnalytics analytics = new NordenoAnalytics.NordenoAnalyticsBuilder()
                        .setTrackingId(SDKApplication.getCurrentGoogleAnalyticsId())
                        .setClinetId(SDKApplication.getClientId())
                        .setUserId(PreferencesHelper.getUserUUID())
                        .setSdkVersion(SDKApplication.getVersion())
                        .setEvents(nordenoEvents)
                        .setCreations(nordenoCreations)
                        .setContentViews(nordenoContentViews)
                        .build();

                // The request carries the device's default language code alongside the payload.
                Call<Void> response = SDKApplication.getApi().getApiService().saveNordenoAnalytics(Locale.getDefault().getLanguage(), analytics);
                try {
                    // execute() runs the call synchronously on this task's thread and returns once
                    // the response arrives.
                    Response<Void> retrofitResponse = response.execute();
                    if (retrofitResponse.isSuccessful()) {
                        // All three queues are cleared together, and only after a 2xx response.
                        NordenoAnalyticService.getInstance().clearEvents();
                        NordenoAnalyticService.getInstance().clearCreation();
                        NordenoAnalyticService.getInstance().clearContentViews();
                    } else {
                        // A non-2xx response leaves the queues untouched for the next run.
                        LogInternal.error("Analytics error: " + retrofitResponse.message());
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    LogInternal.error("Analytics error: " + e.getMessage());
                }
            } else {
                LogInternal.debug("Analytics: No Events");
            }
            // Releases the guard so the next scheduled run can upload.
            isRunning = false;
        }

        // Returns 0 on every path, whether the upload succeeded, failed or was skipped.
        return 0;
    }
}
