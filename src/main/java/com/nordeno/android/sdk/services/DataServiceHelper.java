package com.nordeno.android.sdk.services;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.nordeno.android.sdk.SDKApplication;
import com.nordeno.android.sdk.api.arguments.ServiceArguments;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's link to its DataService. The service is started and bound on the first request;
 * requests made before it is connected wait and are sent once it is.
 */
public class DataServiceHelper {

    private final List<ServiceArguments> pending = new ArrayList<>();
    private DataService service;
    private boolean binding;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // A service in another process gives a proxy, which cannot run requests here.
            if (!(binder instanceof DataService.DataBinder)) {
                return;
            }
            List<ServiceArguments> toSend;
            synchronized (DataServiceHelper.this) {
                service = ((DataService.DataBinder) binder).getService();
                service.setDBHelper(SDKApplication.getDBHelper());
                toSend = new ArrayList<>(pending);
                pending.clear();
            }
            for (ServiceArguments args : toSend) {
                service.makeNetworkCall(args, args.getRequestId());
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            synchronized (DataServiceHelper.this) {
                service = null;
                binding = false;
            }
        }
    };

    public void makeNetworkCall(ServiceArguments serviceArguments) {
        DataService connected;
        synchronized (this) {
            connected = service;
            if (connected == null) {
                pending.add(serviceArguments);
                bind();
                return;
            }
        }
        connected.makeNetworkCall(serviceArguments, serviceArguments.getRequestId());
    }

    private void bind() {
        if (binding) {
            return;
        }
        binding = true;
        Context context = SDKApplication.getContext();
        Intent intent = new Intent(context, DataService.class);
        // Started first: the service sets up its workers when it is started.
        context.startService(intent);
        context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Broadcasts a result or progress to the SDK's screens.
     */
    public static void sendBroadCast(String action, Serializable object) {
        DataService.sendBroadCast(SDKApplication.getContext(), action, object);
    }
}
