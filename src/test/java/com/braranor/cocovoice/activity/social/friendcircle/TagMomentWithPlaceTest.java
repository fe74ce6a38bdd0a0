/*
 * Checks choosing a moment's place. An image shared into the app opens the composer, from which
 * the place picker is reached. The first test registers places on the server and the phone's
 * position, finds a far place through the picker's search, then swaps it for a nearby one. It then
 * posts and reads the topic's position and name back from the server state. The second test turns
 * off location and gives the phone a GSM cell that the server maps to a position, and checks that
 * the picker still lists the nearby places. The teardown always stops the driver, even when ending
 * the session throws.
 */
package com.braranor.cocovoice.activity.social.friendcircle;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.find;
import static com.braranor.baba.AppDriver.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.braranor.baba.AppDriver;
import com.braranor.cocovoice.activity.map.PlaceSteps;
import com.braranor.baba.DeviceMedia;
import com.braranor.baba.FriendChat;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;
import com.braranor.cocovoice.activity.chat.MomentShareActivity;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.selvevik.javaserver.snsapp.proto.SnsImageTopicPB;
import com.squareup.wire.Wire;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

import standin.server.StandinState;

/**
 * Location jobs 3 and 4: writing a moment, the user picks its place: first one far away, found by
 * name through the place picker's search, then one of the places the server lists around the phone
 * (after "hide location"); the composer shows the place and the posted moment carries its position
 * and name.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class TagMomentWithPlaceTest {

    private AppDriver d;

    @Before
    public void setUp() throws Exception {
        d = new AppDriver();
    }

    @After
    public void tearDown() throws Exception {
        // endSession runs first, and stop sits in finally so it runs even if endSession throws.
        try {
            d.endSession();
        } finally {
            d.stop();
        }
    }

    @Test
    public void userTagsAMomentWithANearbyPlace() throws Exception {
        // Blue Cafe and Green Park lie within about 0.003° of the phone's position at 316. City
        // Hall is about 0.36° north and 0.34° west of it, so only a search by name should offer
        // it.
        PlaceSteps.serverKnows(d, "Blue Cafe", 37.4240, -122.0845, "5 Shore Rd", "p1");
        PlaceSteps.serverKnows(d, "City Hall", 37.7793, -122.4193, "1 Carlton Pl", "p3");
        PlaceSteps.serverKnows(d, "Green Park", 37.4200, -122.0841, "9 Park Ave", "p2");
        PlaceSteps.phoneIsAt(d, 37.4220, -122.0841);
        DeviceMedia.install();
        File picture = DeviceMedia.addPicture("DCIM/Camera", "cafe.jpg", 120, 90, 0xff3366cc);
        d.activateNewUser("6505550184", "Ada");
        long ada = LoginedUserManager.getCurrentUser().getUserId();
        // Location permissions are granted after the user is activated and before the picker needs
        // them.
        shadowOf(d.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);

        // An ACTION_SEND of a JPEG file plays another app sharing a picture. MomentShareActivity
        // receives it and starts the composer.
        Intent share = new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(picture));
        d.open(MomentShareActivity.class, share);
        SnsUploadActivity composer = d.open(SnsUploadActivity.class, d.awaitStarted(SnsUploadActivity.class));
        type(composer, R.id.sns_edit, "Coffee time");
        // First a place far away, found by its name through the picker's search.
        composer.findViewById(R.id.location_item).performClick();
        // Each new screen is picked up from the intent the previous one started, then driven
        // through the driver.
        SnsLocationActivity places = d.open(SnsLocationActivity.class, d.awaitStarted(SnsLocationActivity.class));
        await(() -> find(places.getWindow().getDecorView(), TextView.class, "Blue Cafe"), "the place list shows the cafe nearby");
        // Both a nearby place and the "Hide location" row must be in the first list; City Hall is
        // reached only through the search below.
        assertNotNull("the list offers to hide the place", find(places.getWindow().getDecorView(), TextView.class,
                "Hide location"));
        assertNotNull("the list shows the park nearby", find(places.getWindow().getDecorView(), TextView.class, "Green Park"));
        places.findViewById(R.id.search_bar).findViewById(R.id.search_box).performClick();
        SearchSnsLocationActivity search = d.open(SearchSnsLocationActivity.class, d.awaitStarted(SearchSnsLocationActivity.class));
        EditText word = (EditText) search.findViewById(R.id.search_box);
        type(word, "hall");
        // Enter is sent as a down and an up event, a full key press, to run the search for "hall".
        word.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        word.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        TextView hall = await(() -> find(search.getWindow().getDecorView(), TextView.class, "City Hall"), "the search finds City Hall");
        // Tapping the result must close the search and the place list and hand City Hall back to
        // the composer's place row.
        FriendChat.tapRow(hall);
        assertTrue("the search closes", search.isFinishing());
        assertTrue("the place list closes with the place found", places.isFinishing());
        assertEquals("City Hall", ((TextView) composer.findViewById(R.id.sns_location)).getText().toString());

        // Then the user changes it for the cafe nearby.
        composer.findViewById(R.id.location_item).performClick();
        SnsLocationActivity again = d.open(SnsLocationActivity.class, d.awaitStarted(SnsLocationActivity.class));
        TextView cafe = await(() -> find(again.getWindow().getDecorView(), TextView.class, "Blue Cafe"),
                "the place list shows the cafe nearby");
        // Reopening the picker shows the place chosen before alongside the nearby ones.
        assertNotNull("the list keeps the place chosen", find(again.getWindow().getDecorView(), TextView.class, "City Hall"));
        FriendChat.tapRow(cafe);
        assertTrue("the place list closes", again.isFinishing());
        assertEquals("Blue Cafe", ((TextView) composer.findViewById(R.id.sns_location)).getText().toString());

        // The composer's post action is its toolbar item with id 1.
        composer.toolbar.getMenu().performIdentifierAction(1, 0);
        AppDriver.idle(0);
        // The server state is read under its own lock. Ada posts one moment here, so the first
        // topic sent by her is that moment; null until it arrives keeps the wait going.
        StandinState.Topic moment = await(() -> {
            synchronized (d.server.getState()) {
                for (StandinState.Topic t : d.server.getState().topics.values()) {
                    if (t.sender == ada) {
                        return t;
                    }
                }
            }
            return null;
        }, "the server has Ada's moment");
        SnsImageTopicPB posted = new Wire().parseFrom(moment.content.toByteArray(), SnsImageTopicPB.class);
        assertEquals("Coffee time", posted.desc);
        assertNotNull("the moment has a place", posted.geo);
        assertEquals("Blue Cafe", posted.geo.poiname);
        // The stored position must be the cafe's own coordinates from 313, not the phone's, within
        // 1e-6 degrees.
        assertEquals(37.4240, posted.geo.lat, 1e-6);
        assertEquals(-122.0845, posted.geo.lngt, 1e-6);
    }

    @Test
    public void withLocationOffThePlacesAroundThePhonesCellAreListed() throws Exception {
        PlaceSteps.serverKnows(d, "Blue Cafe", 37.4240, -122.0845, "5 Shore Rd", "p1");
        PlaceSteps.serverKnows(d, "Green Park", 37.4200, -122.0841, "9 Park Ave", "p2");
        // The phone's location is off; it is on a GSM network, in a cell the server places here.
        LocationManager lm = (LocationManager) d.app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        TelephonyManager tm = (TelephonyManager) d.app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
        // The server key joins the same values set on the phone: operator 23410 read as 234 and
        // 10, area 1234 and cell 5678, giving "234-10-1234-5678". It maps to the position used for
        // the phone in the first test.
        shadowOf(tm).setNetworkOperator("23410");
        GsmCellLocation cell = new GsmCellLocation();
        cell.setLacAndCid(1234, 5678);
        shadowOf(tm).setCellLocation(cell);
        synchronized (d.server.getState()) {
            // The position is written under the state's lock, as other state access in these tests
            // is.
            d.server.getState().cellPositions.put("234-10-1234-5678", new double[] {37.4220, -122.0841});
        }
        DeviceMedia.install();
        File picture = DeviceMedia.addPicture("DCIM/Camera", "park.jpg", 120, 90, 0xff33cc66);
        d.activateNewUser("6505550185", "Ada");
        shadowOf(d.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);

        Intent share = new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(picture));
        d.open(MomentShareActivity.class, share);
        SnsUploadActivity composer = d.open(SnsUploadActivity.class, d.awaitStarted(SnsUploadActivity.class));
        composer.findViewById(R.id.location_item).performClick();
        // Only the cafe and park are registered here, so finding both shows the list was built
        // around the cell's position.
        SnsLocationActivity places = d.open(SnsLocationActivity.class, d.awaitStarted(SnsLocationActivity.class));
        await(() -> find(places.getWindow().getDecorView(), TextView.class, "Blue Cafe"),
                "the place list shows the cafe near the phone's cell");
        assertNotNull("the list shows the park nearby", find(places.getWindow().getDecorView(), TextView.class, "Green Park"));
    }
}
