/*
 * Two tests drive the send-location map. In the first, two seeded places lie either side of the
 * phone. The map's nearby list must show both and hide the "no places" view; the user taps the
 * cafe and sends it with toolbar item 4, and the map's result goes back to the chat. The chat's
 * bubble row must hold exactly name, address and time, and Bob's phone must get a location message
 * with the cafe's coordinates. The second test moves the camera to a deli and at once on to an
 * empty spot, then requires that the deli's place is not listed.
 */
package com.braranor.cocovoice.activity.map;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.braranor.baba.AppDriver;
import com.braranor.cocovoice.activity.map.PlaceSteps;
import com.braranor.baba.FriendChat;
import com.braranor.baba.PlayServices;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.selvevik.javaserver.imchatserver.proto.EChatSubItemType;
import com.selvevik.javaserver.imchatserver.proto.IMChatLocationItemPB;
import com.selvevik.javaserver.imchatserver.proto.P2PMessageNotify;
import com.squareup.wire.Wire;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Sending a place: in the chat the user picks "send location", the map opens on the phone's
 * position and lists the places nearby from the server; the user picks one and sends it, and the
 * friend's phone gets a location message with the place's position and name. A map moved on at
 * once lists only the places around where it stopped.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class, shadows = PlayServices.class,
        instrumentedPackages = "com.google.android.gms.common")
public class SendLocationTest {

    private AppDriver d;

    @Before
    public void setUp() throws Exception {
        d = new AppDriver();
    }

    @After
    public void tearDown() throws Exception {
        try {
            d.endSession();
        } finally {
            d.stop();
        }
    }

    @Test
    public void userSendsANearbyPlaceAndTheFriendGetsIt() throws Exception {
        // Two places some 200 m away: nearby, but not the address of the phone's own position.
        PlaceSteps.serverKnows(d, "Blue Cafe", 37.4240, -122.0845, "5 Shore Rd", "p1");
        PlaceSteps.serverKnows(d, "Green Park", 37.4200, -122.0841, "9 Park Ave", "p2");
        // The phone sits between the two places, 0.0020° of latitude, about 220 m, from each.
        PlaceSteps.phoneIsAt(d, 37.4220, -122.0841);
        shadowOf(d.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);

        FriendChat chat = new FriendChat(d, "6505550102", "Bob");
        View screen = chat.openChatFromChatList("6505550101", "Ada", "Hi Ada!");
        AppDriver.shownWithId(screen, R.id.chat_camera_btn).performClick();
        FriendChat.tapMenuItem(d.app.getString(R.string.send_location_title));
        Intent mapIntent = d.awaitStarted(MapActivity.class);
        MapActivity map = d.open(MapActivity.class, mapIntent);

        // The nearby list is read straight from the map screen by id.
        ListView nearby = (ListView) map.findViewById(R.id.nearby_listview);
        // The cafe's row only appears once the server's nearby places come back, so await polls.
        TextView cafe = await(() -> find(nearby, TextView.class, "Blue Cafe"), "the map lists the cafe nearby");
        assertNotNull("the map lists the park nearby", find(nearby, TextView.class, "Green Park"));
        // map_timeout is the view shown when nothing is found; with places listed it must stay
        // hidden.
        assertFalse("with places listed no \"No places found nearby\"", map.findViewById(R.id.map_timeout).isShown());
        FriendChat.tapRow(cafe);
        // Item id 4 sends the picked place and finishes the map.
        assertTrue(map.toolbar.getMenu().performIdentifierAction(4, 0));
        assertTrue("the map closes with the place", map.isFinishing());
        // The map's result goes back to the chat under the intent that started the map, which
        // leads the chat to send the place.
        FriendChat.returnResult(map, chat.main, mapIntent);

        View row = PlaceSteps.awaitPlaceBubble(screen, "the chat shows the place sent");
        // The sent bubble shows the place, its address and the time: no reply or name of the layout.
        assertTrue(PlaceSteps.rowTexts(row), PlaceSteps.rowTexts(row).matches("Blue Cafe\n5 Shore Rd\n[^\n]+\n"));
        P2PMessageNotify got = await(() -> chat.friendGets(50), "Bob's phone gets the place");
        assertEquals(EChatSubItemType.EChatSubItemType_Location.getValue(), (int) got.type);
        IMChatLocationItemPB place = new Wire().parseFrom(got.data.toByteArray(), IMChatLocationItemPB.class);
        // The cafe's seeded coordinates, not the phone's 37.4220, must arrive.
        assertEquals(37.4240, place.lat, 1e-6);
        assertEquals(-122.0845, place.lngt, 1e-6);
        assertTrue(place.poiname, place.poiname.startsWith("Blue Cafe"));
    }

    @Test
    public void theMapMovedOnAtOnceListsNoPlaceOfTheSpotItLeft() throws Exception {
        PlaceSteps.serverKnows(d, "Blue Cafe", 37.4240, -122.0845, "5 Shore Rd", "p1");
        // The deli is 0.028° of latitude north of the phone, about 3.1 km.
        PlaceSteps.serverKnows(d, "Harbor Deli", 37.4500, -122.0841, "1 Harbor Way", "p3");
        PlaceSteps.phoneIsAt(d, 37.4220, -122.0841);
        shadowOf(d.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        FriendChat chat = new FriendChat(d, "6505550102", "Bob");
        View screen = chat.openChatFromChatList("6505550101", "Ada", "Hi Ada!");
        AppDriver.shownWithId(screen, R.id.chat_camera_btn).performClick();
        FriendChat.tapMenuItem(d.app.getString(R.string.send_location_title));
        MapActivity map = d.open(MapActivity.class, d.awaitStarted(MapActivity.class));
        ListView nearby = (ListView) map.findViewById(R.id.nearby_listview);
        await(() -> find(nearby, TextView.class, "Blue Cafe"), "the map lists the cafe nearby");

        // The user drags the map to the deli and, a moment later, before the deli's places come
        // back, on to a spot with no places around.
        ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> {
            m.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(37.4500, -122.0841), 16));
            // The posted 5 ms sleep is only queued on the main looper; it runs after this callback
            // returns, so both moves happen before it.
            new Handler(Looper.getMainLooper()).post(() -> {
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            });
            // The second spot is 0.03° further north, about 3.3 km past the deli, where no seeded
            // place lies.
            m.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(37.4800, -122.0841), 16));
        });
        // Waiting for either the deli or the "no places" view ends the wait whatever the map
        // answers; the next assert decides.
        await(() -> find(nearby, TextView.class, "Harbor Deli") != null || map.findViewById(R.id.map_timeout).isShown() ? true : null,
                "the map answers for the spot");
        // textsOf gathers every text in the list, so any row naming the deli fails the test.
        assertFalse("the spot lists no place of the deli's", AppDriver.textsOf(nearby).contains("Harbor Deli"));
    }
}
