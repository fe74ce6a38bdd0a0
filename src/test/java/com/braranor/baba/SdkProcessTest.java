package com.braranor.baba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.os.Process;

import com.nordeno.android.sdk.SDKApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;

/**
 * App shell job 7: the system starts the app in the SDK's own process (":NordenoSDK", where the
 * manifest puts the SDK's screens and services); there the app starts the SDK alone, and the SDK
 * refuses the client id it can't verify (the app ships placeholder ids), while the messenger's own
 * start (database, connection, services) stays in the main process.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SdkProcessTest.SdkProcess.class)
public class SdkProcessTest {

    /** The app as the system starts it in the SDK's process. */
    public static class SdkProcess extends TestBabaApplication {
        @Override
        public void onCreate() {
            ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                    getPackageName() + ":NordenoSDK", Process.myPid(), null);
            shadowOf((ActivityManager) getSystemService(ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
            super.onCreate();
        }
    }

    @Test
    public void theSdkProcessStartsOnlyTheSdkWhichRefusesTheUnverifiedClient() {
        assertEquals("the SDK is started with the app's client id", "YOUR_NORDENO_APP_ID", SDKApplication.getClientId());
        assertFalse("the SDK takes no client id it can't verify", SDKApplication.isValidClient());
        assertNull("the messenger itself does not start in the SDK's process", BabaApplication.getAppContext());
    }
}
