/*
 * Holds SDK-wide state in static fields and sets it up once through sdkInitialize. That call
 * stores the context, builds a main-thread Handler and resolves the application ID from an earlier
 * setApplicationId call or else from manifest metadata. LoginManager and other code read these
 * values back through the static getters, so the getters return null until initialization has run.
 * Initialization throws unless an application ID is found by that point.
 */
package com.braranor.somasdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.braranor.somasdk.common.SomaException;
import com.braranor.somasdk.common.Utility;
import com.braranor.somasdk.common.Validate;

public final class SomaSdk {

    /**
     * The property used when storing an application ID.
     */
    public static final String APPLICATION_ID_PROPERTY = "com.braranor.sdk.ApplicationId";

    private static final String VERSION = "1.0.0_BETA";
    private static final int DEFAULT_CALLBACK_REQUEST_CODE_OFFSET = 47802;

    private static Context applicationContext;
    private static Handler mHandler;

    private static String applicationId;
    /**
     * Set to true only after an application ID is found. A failed initialization leaves it false,
     * so a later call runs the whole setup again.
     */
    private static Boolean sdkInitialized = false;

    private static volatile boolean isDebugEnabled = false;

    private static int callbackRequestCodeOffset = DEFAULT_CALLBACK_REQUEST_CODE_OFFSET;

    public static synchronized void sdkInitialize(Context context) {
        sdkInitialize(context, null);
    }

    /**
     * Once initialized, a repeat call only invokes the callback. The stored context and handler
     * are not replaced.
     */
    public synchronized static void sdkInitialize(Context applicationContext, final InitializeCallback callback) {
        if (sdkInitialized) {
            if (callback != null) {
                callback.onInitialized();
            }
            return;
        }

        Validate.notNull(applicationContext, "applicationContext");

        SomaSdk.applicationContext = applicationContext;
        // LoginManager posts to this handler so that login callbacks run on the UI thread.
        mHandler = new Handler(Looper.getMainLooper());

        // Runs after the context is stored. It fills applicationId only while it is still null, so
        // a value from setApplicationId wins over the manifest entry.
        loadDefaultsFromMetadata(applicationContext);

        if (Utility.isNullOrEmpty(applicationId)) {
            // The context and handler are already assigned even when this throws.
            throw new SomaException(
                    "A valid Soma app id must be set in the AndroidManifest.xml or set by calling " +
                            "SomaSdk.setApplicationId before initializing the sdk.");
        }

        sdkInitialized = Boolean.valueOf(true);

        AccessTokenManager.getInstance().loadCurrentAccessToken();
        AccessTokenManager.getInstance().extendAccessTokenIfNeeded();

        if (callback != null) {
            callback.onInitialized();
        }
    }

    private static void loadDefaultsFromMetadata(Context context) {
        if (context == null) {
            return;
        }

        ApplicationInfo ai = null;
        try {
            ai = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(),
                    PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e){
            return;
        }
        if (ai == null || ai.metaData == null) {
            return;
        }

        if (applicationId == null) {
            applicationId = ai.metaData.getString(SomaSdk.APPLICATION_ID_PROPERTY);
        }
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }

    public static Handler getMainHandler() {
        return mHandler;
    }

    public static String getApplicationId() {
        return applicationId;
    }

    public static void setApplicationId(String applicationId) {
        SomaSdk.applicationId = applicationId;
    }

    public static int getCallbackRequestCodeOffset() {
        return callbackRequestCodeOffset;
    }

    public static interface InitializeCallback {
        void onInitialized();
    }
}
