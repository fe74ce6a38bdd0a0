/*
 * Two tests search a place by name from the send-location map. The first seeds a cafe near the
 * phone and City Hall far away. It opens the map from the chat, opens search with toolbar item 3,
 * types "hall", picks City Hall, hands the result back to the map and sends it with item 4. The
 * map's result goes back to the chat, and the test decodes the location message Bob's phone gets
 * to check City Hall's coordinates and name. The second test only checks that "hall " with a
 * trailing space still lists City Hall.
 */
package com.braranor.cocovoice.activity.map;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.braranor.baba.AppDriver;
import com.braranor.cocovoice.activity.map.PlaceSteps;
import com.braranor.baba.FriendChat;
import com.braranor.baba.PlayServices;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;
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
 * Searching a place by name: on the map of "send location" the user searches a word, picks the
 * place the server finds (far from here, so not among the nearby ones) and sends it; the friend's
 * phone gets that place.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class, shadows = PlayServices.class,
        instrumentedPackages = "com.google.android.gms.common")
public class SearchPlaceTest {

    private AppDriver d;

    @Before
    public void setUp() throws Exception {
        d = new AppDriver();
    }

    @After
    public void tearDown() throws Exception {
        // The finally block makes stop run even when ending the session throws.
        try {
            d.endSession();
        } finally {
            d.stop();
        }
    }

    @Test
    public void userFindsAPlaceByNameAndSendsIt() throws Exception {
        // Blue Cafe sits near the phone; City Hall is about 0.36° north and 0.34° west of it, some
        // 50 km away, so it is not a nearby place.
        PlaceSteps.serverKnows(d, "Blue Cafe", 37.4225, -122.0845, "5 Shore Rd", "p1");
        PlaceSteps.serverKnows(d, "City Hall", 37.7793, -122.4193, "1 Dr Carlton B Goodlett Pl", "p2");
        // The phone is 0.0005° of latitude and 0.0004° of longitude from the cafe, some 65 m.
        PlaceSteps.phoneIsAt(d, 37.4220, -122.0841);
        shadowOf(d.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);

        FriendChat chat = new FriendChat(d, "6505550102", "Bob");
        View screen = chat.openChatFromChatList("6505550101", "Ada", "Hi Ada!");
        AppDriver.shownWithId(screen, R.id.chat_camera_btn).performClick();
        FriendChat.tapMenuItem(d.app.getString(R.string.send_location_title));
        // The chat only starts an intent; the map screen exists once d.open builds it from that
        // intent.
        Intent mapIntent = d.awaitStarted(MapActivity.class);
        MapActivity map = d.open(MapActivity.class, mapIntent);

        // Runs the toolbar item with id 3, which leads to the search screen awaited next; the call
        // is true only if an item handled it.
        assertTrue(map.toolbar.getMenu().performIdentifierAction(3, 0));
        Intent searchIntent = d.awaitStarted(SearchLocationActivity.class);
        SearchLocationActivity search = d.open(SearchLocationActivity.class, searchIntent);
        EditText word = await(() -> find(search.getWindow().getDecorView(), EditText.class), "the search box shows");
        AppDriver.type(word, "hall");
        TextView hall = await(() -> find(search.getWindow().getDecorView(), TextView.class, "City Hall"),
                "the search finds City Hall");
        // Tapping the found row closes the search with the chosen place, as the next assert
        // checks.
        FriendChat.tapRow(hall);
        assertTrue("the search closes with the place", search.isFinishing());
        // The search's result goes back to the map under the intent that started the search.
        FriendChat.returnResult(search, map, searchIntent);

        // Item id 4 sends the picked place and closes the map.
        assertTrue(map.toolbar.getMenu().performIdentifierAction(4, 0));
        assertTrue("the map closes with the place", map.isFinishing());
        // The map's result goes back to the chat, which sends the place on to Bob.
        FriendChat.returnResult(map, chat.main, mapIntent);

        // await keeps calling friendGets until it returns a message.
        P2PMessageNotify got = await(() -> chat.friendGets(50), "Bob's phone gets the place");
        assertEquals(EChatSubItemType.EChatSubItemType_Location.getValue(), (int) got.type);
        // The message's data bytes are parsed as the location item the chat sent.
        IMChatLocationItemPB place = new Wire().parseFrom(got.data.toByteArray(), IMChatLocationItemPB.class);
        // The coordinates must match City Hall's within 1e-6 degrees, not the phone's own
        // position.
        assertEquals(37.7793, place.lat, 1e-6);
        assertEquals(-122.4193, place.lngt, 1e-6);
        // startsWith lets the sent name carry text after the place's name.
        assertTrue(place.poiname, place.poiname.startsWith("City Hall"));
    }

    /** A space typed after the word still shows the place the server finds for the word. */
    @Test
    public void aSpaceAfterTheWordStillShowsThePlaceFound() throws Exception {
        // City Hall is the only place known, so anything the search lists comes from it.
        PlaceSteps.serverKnows(d, "City Hall", 37.7793, -122.4193, "1 Dr Carlton B Goodlett Pl", "p2");
        PlaceSteps.phoneIsAt(d, 37.4220, -122.0841);
        shadowOf(d.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);

        FriendChat chat = new FriendChat(d, "6505550102", "Bob");
        View screen = chat.openChatFromChatList("6505550101", "Ada", "Hi Ada!");
        AppDriver.shownWithId(screen, R.id.chat_camera_btn).performClick();
        FriendChat.tapMenuItem(d.app.getString(R.string.send_location_title));
        MapActivity map = d.open(MapActivity.class, d.awaitStarted(MapActivity.class));
        assertTrue(map.toolbar.getMenu().performIdentifierAction(3, 0));
        SearchLocationActivity search = d.open(SearchLocationActivity.class, d.awaitStarted(SearchLocationActivity.class));
        EditText word = await(() -> find(search.getWindow().getDecorView(), EditText.class), "the search box shows");
        // The trailing space is the case under test; await fails the test if City Hall never
        // shows.
        AppDriver.type(word, "hall ");
        await(() -> find(search.getWindow().getDecorView(), TextView.class, "City Hall"), "the search finds City Hall");
    }
}
