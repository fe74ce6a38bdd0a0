package com.braranor.baba.useractive;

import static com.braranor.baba.AppDriver.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.braranor.baba.AppDriver;
import com.braranor.baba.TestBabaApplication;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.obrilia.android.tcplogin.StandinClient;
import com.selvevik.javaserver.useractive.proto.GetLastSeenTimeAndSubsribeRequest;
import com.selvevik.javaserver.useractive.proto.GetLastSeenTimeAndSubsribeResponse;
import com.selvevik.javaserver.useractive.proto.UserActiveStatusChangeNotify;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.server.StandinState;

/**
 * The user's online state: while the app is on screen the server shows the user online to a
 * friend who asks; when the user leaves the app, the app reports it and the friend hears that the
 * user went offline, with the time last seen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class OnlineStatusTest {

    private AppDriver d;

    @Before
    public void setUp() throws Exception {
        d = new AppDriver();
    }

    @After
    public void tearDown() {
        d.stop();
    }

    @Test
    public void friendSeesTheUserOnlineThenOfflineWhenTheUserLeavesTheApp() throws Exception {
        StandinState.User bob = d.server.getState().activate("1", "US", "6505550102", "dev-6505550102");
        StandinClient bobPhone = StandinClient.loggedIn(d.server, bob);
        d.activateNewUser("6505550101", "Ada");
        long ada = LoginedUserManager.getCurrentUser().getUserId();
        StandinState.User adaOnServer = d.server.getState().userByUid(ada);
        await(() -> adaOnServer.activeStatus == 1 ? true : null, "the app reports Ada online");

        GetLastSeenTimeAndSubsribeResponse seen = bobPhone.call("useractiveproxy.getLastSeenTimeAndSubsribe",
                new GetLastSeenTimeAndSubsribeRequest.Builder().uid(bob.uid).targetUid(ada).isSubscribe(true).build(),
                GetLastSeenTimeAndSubsribeResponse.class);
        assertEquals(0, (int) seen.ret);
        assertTrue(seen.allow_show);
        assertEquals("Bob sees Ada online", 1, (int) seen.activeStatus);

        // Ada presses Home: the app's screens that are on (the main screen, and those the test
        // device never paused on the way in) pause and stop, and none comes back.
        for (Activity shown : new java.util.ArrayList<Activity>(
                ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED))) {
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(shown);
            InstrumentationRegistry.getInstrumentation().callActivityOnStop(shown);
        }
        AppDriver.idle(1000);
        UserActiveStatusChangeNotify offline = await(() -> bobPhone.push("UserActiveStatusChangeNtf",
                UserActiveStatusChangeNotify.class, 50), "Bob's phone hears that Ada went offline");
        assertEquals(ada, (long) offline.uid);
        assertEquals(2, (int) offline.activeStatus);
        assertTrue(offline.lastSeenTime > 0);
    }
}
