/*
 * Turns the GPS provider off while granting both location permissions, then opens a chat with Bob
 * and picks "send location" from the camera button's menu. It accepts the "Turn on GPS" dialog and
 * drains every activity intent the app has started so far. Any intent aimed at MapActivity fails
 * the test, and one must carry the location-source settings action.
 */
package com.braranor.cocovoice.activity.map;

import static com.braranor.baba.AppDriver.messageOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.braranor.baba.AppDriver;
import com.braranor.baba.FriendChat;
import com.braranor.baba.PlayServices;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Sending a place with the phone's location turned off: the map does not open; the chat asks the
 * user to turn location on and takes the user to the phone's location settings.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class, shadows = PlayServices.class,
        instrumentedPackages = "com.google.android.gms.common")
public class LocationOffTest {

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
    public void withLocationOffTheChatAsksToTurnItOn() throws Exception {
        LocationManager lm = (LocationManager) d.app.getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider is turned off.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // With both permissions granted, the disabled provider is left as the one thing that stops
        // the map.
        shadowOf(d.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);

        FriendChat chat = new FriendChat(d, "6505550102", "Bob");
        View screen = chat.openChatFromChatList("6505550101", "Ada", "Hi Ada!");
        AppDriver.shownWithId(screen, R.id.chat_camera_btn).performClick();
        // The menu entry is found by its resource string, so the test follows the app's wording.
        FriendChat.tapMenuItem(d.app.getString(R.string.send_location_title));

        AlertDialog ask = d.awaitDialog("the chat asks to turn location on");
        assertEquals("Turn on GPS", messageOf(ask));
        AppDriver.tapPositive(ask);
        Intent settings = null;
        // getNextStartedActivity removes one intent per call and gives null when none are left, so
        // every started activity is checked, not only the last.
        for (Intent next = shadowOf(d.app).getNextStartedActivity(); next != null; next = shadowOf(d.app).getNextStartedActivity()) {
            // Implicit intents have no component and pass the null check without failing.
            assertFalse("the map does not open", next.getComponent() != null
                    && MapActivity.class.getName().equals(next.getComponent().getClassName()));
            // The settings intent is kept for the check after the loop.
            if (Settings.ACTION_LOCATION_SOURCE_SETTINGS.equals(next.getAction())) {
                settings = next;
            }
        }
        assertNotNull("the phone's location settings open", settings);
    }
}
