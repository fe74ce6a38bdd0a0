/*
 * Runs API requests on a pool of worker threads and delivers the results as local broadcasts.
 * Before a client queues a NetworkTask with makeNetworkCall, the service must have been started,
 * so that onStartCommand has built the executor and response map, and the client must have bound
 * and called setDBHelper. Each task may read a cached copy, then chooses between the cache, the
 * network and an offline error. It optionally saves the result to the database, keeps the response
 * for collection by request id, and broadcasts it.
 */
package com.nordeno.android.sdk.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.nordeno.android.sdk.R;
import com.nordeno.android.sdk.SDKApplication;
import com.nordeno.android.sdk.api.NordenoApi;
import com.nordeno.android.sdk.api.arguments.LocalAlbumsArguments;
import com.nordeno.android.sdk.api.arguments.ReStylizeArguments;
import com.nordeno.android.sdk.api.arguments.ServiceArguments;
import com.nordeno.android.sdk.api.arguments.SnapAnalyticsArguments;
import com.nordeno.android.sdk.api.arguments.StampsItemsArguments;
import com.nordeno.android.sdk.api.arguments.StylizeArguments;
import com.nordeno.android.sdk.api.model.APIResponse;
import com.nordeno.android.sdk.api.model.Albums;
import com.nordeno.android.sdk.helpers.DBHelper;
import com.nordeno.android.sdk.network.NetworkUtilities;

import java.io.Serializable;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

public class DataService extends Service {
    /**
     * Returned from every onBind so in-process clients can reach this instance through getService.
     */
    private final IBinder mBinder = new DataBinder();
    private ExecutorService executor;
    /**
     * Responses keyed by request id, guarded by this service's monitor, which the synchronized
     * methods and the block in NetworkTask share.
     */
    private HashMap<String, APIResponse> responses;
    private DBHelper dbHelper;

    /**
     * Sends through LocalBroadcastManager, so only receivers in this process get the result. The
     * data URI ends with the current time in milliseconds. Because the intent carries data with
     * this scheme, a receiver's filter must declare the scheme to match.
     */
    public static void sendBroadCast(Context mContext, String action, Serializable object) {
        Intent intent = new Intent();
        intent.setAction(action);
        intent.setData(Uri.withAppendedPath(Uri.parse("com.nordeno.android.sdk.extraKeys.scheme://data/"), String.valueOf(System.currentTimeMillis())));
        intent.putExtra("com.nordeno.android.sdk.extraKeys.broadcast", object);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    /**
     * Counts consecutive rejected submissions; reset to 0 after any accepted one.
     */
    int retries = 0;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start replaces the executor and discards any stored responses not yet collected.
        createExecutor();
        responses = new HashMap<>();
        return START_NOT_STICKY;
    }

    private void createExecutor() {
        if (executor != null)
            executor.shutdown();
        executor = Executors.newFixedThreadPool(5);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // Stops the service when the app's task is removed, which leads to onDestroy shutting the
        // pool down.
        stopSelf();
    }

    @Override
    public void onDestroy() {
        if (executor != null)
            executor.shutdown();
        super.onDestroy();
    }

    public void makeNetworkCall(ServiceArguments serviceArguments, String TAG) {
        // TAG becomes the request id under which the response is saved and broadcast.
        serviceArguments.setRequestId(TAG);
        try {
            executor.execute(new NetworkTask(serviceArguments));
            retries = 0;
        } catch (RejectedExecutionException e) {
            // A rejection means the executor was shut down, so a new pool is built and the call
            // resubmitted. After five rejections in a row the request is dropped without notice.
            if (retries < 5) {
                retries += 1;
                createExecutor();
                makeNetworkCall(serviceArguments, TAG);
            }
        }
    }

    /**
     * Removes and returns the stored response for a request id, or null if none is stored.
     */
    public synchronized APIResponse removeResponse(String key) {
        return responses.remove(key);
    }

    /**
     * Rebroadcasts every stored response with the message action without removing any; an
     * exception ends the loop silently.
     */
    public synchronized void firePendingResponses() {
        try {
            for (APIResponse response : responses.values()) {
                sendBroadCast(getApplicationContext(), "com.nordeno.android.sdk.actions.message", response);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public class DataBinder extends Binder {

        public DataService getService() {
            return DataService.this;
        }
    }


    //---------------------------------------------------------------
    //-------------------- Task -------------------------------------
    // --------------------------------------------------------------

    private class NetworkTask implements Runnable {
        ServiceArguments args = null;

        NetworkTask(ServiceArguments args) {
            this.args = args;
        }

        /**
         * Builds the response, then stamps it with the request id and the action before saving and
         * broadcasting, so receivers can match it to the call that made it.
         */
        @Override
        public void run() {
            APIResponse response;
            APIResponse data = new APIResponse();
            String action;
            NetworkUtilities.setNetworkStatus();
            // Without the cache an empty response is used; with the cache a missing entry also
            // falls back to an empty one, so preProcess never receives null.
            if (args.useCache()) {
                data = dbHelper.getData(args);
                if (data == null) {
                    data = new APIResponse();
                }
            }
            response = args.preProcess(data);
            if (args.useCache() && !response.needsUpdate()) {
                //Send Cached Response
                action = "com.nordeno.android.sdk.actions.message";
            } else if (NetworkUtilities.isOnline()) {
                // processDataResponse already turns exceptions into error responses; this null
                // check covers an API method that returns null.
                response = processDataResponse(args);

                if (response == null) {
                    response = new APIResponse();
                    response.setError(88500, getString(R.string.nordeno_app_error), null);
                    action = "com.nordeno.android.sdk.actions.message";
                } else {
                    action = "com.nordeno.android.sdk.actions.message";
                }
            } else {
                // Offline: the error is set on the preprocessed response, which is sent with the
                // network action instead of the message action.
                action = "com.nordeno.android.sdk.actions.network";
                response.setError(88502, getString(R.string.nordeno_no_network), null);
            }
            response.setRequestId(args.getRequestId());
            response.setAction(action);

            if (response.isSuccess()) {
                response = args.beforeSave(response);
                // afterSave runs only when the response was actually inserted; responses marked as
                // cached are never written back.
                if (!response.isCache() && args.saveToDb()) {
                    dbHelper.insert(args.getCacheKey(), response);
                    response = args.afterSave(response);
                }
            }
            if (args.saveResponse()) {
                synchronized (DataService.this) {
                    responses.put(response.getRequestId(), response);
                }
            }
            if (args.broadcastResult()) {
                sendBroadCast(getApplicationContext(), action, response);
            }
        }
    }

    /**
     * Dispatches on the arguments' runtime type, and the first matching instanceof branch wins.
     * Local albums are built on the device without an API call.
     */
    private APIResponse processDataResponse(ServiceArguments serviceArguments) {
        NordenoApi api = SDKApplication.getApi();
        APIResponse response;
        try {
            if (serviceArguments instanceof LocalAlbumsArguments) {
                response = new Albums();
                ((Albums) response).initialize();
            } else if (serviceArguments instanceof StampsItemsArguments) {
                response = api.getStampsItems((StampsItemsArguments) serviceArguments);
            } else if (serviceArguments instanceof SnapAnalyticsArguments) {
                response = api.postSnapAnalytics((SnapAnalyticsArguments) serviceArguments);
            } else if (serviceArguments instanceof StylizeArguments) {
                response = api.stylizeImage((StylizeArguments) serviceArguments);
            } else if (serviceArguments instanceof ReStylizeArguments) {
                response = api.reStylizeImage((ReStylizeArguments) serviceArguments);
            } else {
                // The catch below turns an unlisted argument type into an error response carrying
                // this message.
                throw new Exception(serviceArguments + " should be added to " + this);
            }
        } catch (Exception e) {
            e.printStackTrace();
            response = new APIResponse();
            response.setError(88500, e.getLocalizedMessage(), e);
        }
        return response;
    }

    /**
     * Must be set before any task that reads from or saves to the cache runs.
     */
    public void setDBHelper(DBHelper dbHelper) {
        this.dbHelper = dbHelper;
    }
}
