/*
 * Activates a new user, then reads the page-track records the test server keeps and checks their
 * order, path and device key. Each walk of the track list holds the lock of the state object, so
 * the list is not read while a holder of the same lock changes it.
 */
package com.braranor.cocovoice.utils;

import static com.braranor.baba.AppDriver.await;
import static org.junit.Assert.assertEquals;

import com.braranor.baba.AppDriver;
import com.braranor.baba.TestBabaApplication;
import com.braranor.cocovoice.dao.LoginedUserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Page tracking: the pages a new user passes through on the way in are counted on the server, in
 * order, from this device, and once the user is in, with the user's id.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class PageTrackingTest {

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
    public void theServerCountsThePagesANewUserPasses() throws Exception {
        d.activateNewUser("6505550101", "Ada");
        String uid = String.valueOf(LoginedUserManager.getCurrentUser().getUserId());
        // The lambda returns null until a record with the new user's id is present, so await keeps
        // trying and then hands back that record.
        Map<String, String> active = await(() -> {
            synchronized (d.server.getState()) {
                for (Map<String, String> t : d.server.getState().tracks) {
                    if (uid.equals(t.get("userId"))) {
                        return t;
                    }
                }
            }
            return null;
        }, "the logged-in app tracks a page with the user's id");
        assertEquals("the app tracks that it came to the screen", "kAppActive", active.get("page"));

        // Every record, not only the user's, must share the path and the device key, which shows
        // that all the pages came from this one device.
        List<String> pages = new ArrayList<String>();
        synchronized (d.server.getState()) {
            for (Map<String, String> t : d.server.getState().tracks) {
                pages.add(t.get("page"));
                assertEquals("/user/pagetrack.json", t.get("path"));
                assertEquals(active.get("devicekey"), t.get("devicekey"));
            }
        }
        assertEquals("kFirstLoginPage", pages.get(0));
        // The number page must sit after index 0 and before the page tagged with the user id.
        // Example: pages [first, number, active] give indices 1 and 2, and 0 < 1 < 2 passes.
        assertEquals("the number page comes before the code", true,
                pages.indexOf("kEnterPhoneVerfy") > 0 && pages.indexOf("kEnterPhoneVerfy") < pages.indexOf(active.get("page")));
    }
}
