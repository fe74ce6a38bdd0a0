/*
 * Stand-in for nativesdk.ad.common.task.SdkInitTask of the native ad / app market SDK (not served by
 * any registry), which would fetch the app's ad configuration from the SDK's server. There is no
 * such server here: the initialization fails, reported on the main thread.
 */
package nativesdk.ad.common.task;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import nativesdk.ad.common.IAdSdkListener;

public class SdkInitTask {

    private final IAdSdkListener listener;

    public SdkInitTask(Context context, String appId, IAdSdkListener listener) {
        this.listener = listener;
    }

    public void execute() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onInitFailed("no ad service");
                }
            }
        });
    }
}
