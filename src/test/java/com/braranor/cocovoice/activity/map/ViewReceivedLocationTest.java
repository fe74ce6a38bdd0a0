package com.braranor.cocovoice.activity.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import androidx.test.platform.app.InstrumentationRegistry;

import com.braranor.baba.AppDriver;
import com.braranor.baba.FriendChat;
import com.braranor.baba.PlayServices;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;
import com.selvevik.javaserver.imchatserver.proto.EChatSubItemType;
import com.selvevik.javaserver.imchatserver.proto.IMChatLocationItemPB;
import com.selvevik.javaserver.imchatserver.proto.SendP2PMessageRequest;
import com.selvevik.javaserver.imchatserver.proto.SendP2PMessageResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import okio.ByteString;
import zus.im.tcplogin.proto.MobRequestBase;

/**
 * Viewing a place a friend sent: the location shows in the chat; the user taps it, the map opens
 * on the place, and "open in map" hands the place to the phone's map app.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class, shadows = PlayServices.class,
        instrumentedPackages = "com.google.android.gms.common")
public class ViewReceivedLocationTest {

    private AppDriver d;

    @Before
    public void setUp() throws Exception {
        // Created fresh per test and stopped in tearDown.
        d = new AppDriver();
        // The user has touched the phone's screen: the chat scrolls to its newest message.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
    }

    @After
    public void tearDown() {
        d.stop();
    }

    @Test
    public void userOpensAReceivedPlaceInTheMapApp() throws Exception {
        // Registering a made-up map activity with a geo view filter gives the app's geo intent
        // somewhere to resolve to.
        ComponentName mapApp = new ComponentName("com.example.maps", "com.example.maps.Show");
        shadowOf(d.app.getPackageManager()).addActivityIfNotPresent(mapApp);
        IntentFilter geo = new IntentFilter(Intent.ACTION_VIEW);
        geo.addCategory(Intent.CATEGORY_DEFAULT);
        geo.addDataScheme("geo");
        shadowOf(d.app.getPackageManager()).addIntentFilterForActivity(mapApp, geo);

        FriendChat chat = new FriendChat(d, "6505550102", "Bob");
        View screen = chat.openChatFromChatList("6505550101", "Ada", "Hi Ada!");
        // The message is addressed to the logged-in user's id, that is Ada's phone.
        long ada = com.braranor.cocovoice.dao.LoginedUserManager.getCurrentUser().getUserId();
        // The name holds place and address joined by ", "; the asserts below expect them split
        // onto two lines, "Tower" and "Champ de Mars".
        byte[] place = new IMChatLocationItemPB.Builder().lat(48.8584).lngt(2.2945).poiname("Tower, Champ de Mars")
                .build().toByteArray();
        // Bob's phone calls the server as a client would: sender Bob's uid, receiver Ada, message
        // id 41, location type, and the encoded place as data.
        SendP2PMessageResponse sent = chat.friendPhone.call("msgproxy.SendP2P", new SendP2PMessageRequest.Builder()
                .baseinfo(new MobRequestBase.Builder().languagecode("en").build())
                .uid(chat.friend.uid).touid(ada).msgid(41L).fromnickname(chat.friend.name)
                .type(EChatSubItemType.EChatSubItemType_Location.getValue())
                .data(ByteString.of(place)).build(), SendP2PMessageResponse.class);
        // The server must accept the send with ret 0 before the test waits on Ada's chat.
        assertEquals(0, (int) sent.ret);

        View bubble = PlaceSteps.awaitPlaceBubble(screen, "the chat shows the place Bob sent");
        // The bubble shows the place's name and its address on two lines.
        assertTrue(AppDriver.textsOf(screen), AppDriver.textsOf(screen).contains("Tower\nChamp de Mars\n"));
        // Then the time alone: the message quotes none and is no group's, so no reply or sender name.
        assertTrue(PlaceSteps.rowTexts(bubble), PlaceSteps.rowTexts(bubble).matches("Tower\nChamp de Mars\n[^\n]+\n"));
        // Tapping the bubble is what starts the map screen awaited next.
        bubble.performClick();
        Intent mapIntent = d.awaitStarted(MapActivity.class);
        MapActivity mapScreen = d.open(MapActivity.class, mapIntent);
        // The map's intent carries the place as a serializable UserLocation under
        // "intent_location".
        UserLocation shown = (UserLocation) mapIntent.getSerializableExtra("intent_location");
        assertEquals(48.8584, shown.latitude, 1e-6);
        assertEquals(2.2945, shown.longitude, 1e-6);
        // A received place only shows the place itself, so the nearby section stays hidden.
        assertFalse("a received place shows no nearby places to pick", mapScreen.findViewById(R.id.nearby_layout).isShown());

        // Item id 2 hands the place to the phone's map app.
        assertTrue(mapScreen.toolbar.getMenu().performIdentifierAction(2, 0));
        Intent toMapApp = shadowOf(mapScreen).getNextStartedActivity();
        assertNotNull("the place goes to the map app", toMapApp);
        assertEquals(Intent.ACTION_VIEW, toMapApp.getAction());
        assertEquals("geo", toMapApp.getData().getScheme());
        // Coordinates are written with six decimals, so 48.8584 becomes "48.858400"; startsWith
        // leaves room for anything after them.
        assertTrue(toMapApp.getData().toString(), toMapApp.getData().toString().startsWith("geo:48.858400,2.294500"));
    }
}
