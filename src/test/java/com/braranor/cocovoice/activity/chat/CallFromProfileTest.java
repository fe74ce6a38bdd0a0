package com.braranor.cocovoice.activity.chat;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.shownWithId;
import static org.junit.Assert.assertEquals;

import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.braranor.baba.AppDriver;
import com.braranor.baba.FriendChat;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;
import com.braranor.cocovoice.activity.tab.MainTabActivity;
import com.selvevik.javaserver.imchatserver.proto.EVoipActionType;
import com.selvevik.javaserver.imchatserver.proto.IMChatRTCItemPB;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/**
 * A call from a friend's profile: from the chat's title the user opens the chat info page, from
 * its name row the friend's profile, and taps the call button of the friend's number; of the
 * kinds of call it offers the user picks voice, the call screen opens and the friend's phone rings
 * for a voice call.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class CallFromProfileTest {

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
    public void userCallsAFriendFromHisProfile() throws Exception {
        FriendChat chat = new FriendChat(d, "6505550102", "Bob");
        View screen = chat.openChat("6505550101", "Ada");

        shownWithId(screen, R.id.title_layout).performClick();
        MainTabActivity info = d.open(MainTabActivity.class, d.awaitStarted(MainTabActivity.class));
        View infoScreen = info.getWindow().getDecorView();
        await(() -> shownWithId(infoScreen, R.id.chatinfo_nameLayout), "the chat info page shows").performClick();
        View profileScreen = infoScreen; // the profile opens in the same screen
        TextView name = (TextView) await(() -> shownWithId(profileScreen, R.id.profile_name), "Bob's profile shows");
        assertEquals("Bob", name.getText().toString());

        await(() -> shownWithId(profileScreen, R.id.phone_icon), "the profile offers to call Bob's number").performClick();
        AlertDialog choice = d.awaitDialog("the profile offers the kinds of call");
        assertEquals(Arrays.asList("Voice call",
                "Video call", "Walkie-talkie"), CallSteps.itemsOf(choice));
        CallSteps.tapItem(choice, d.app.getString(R.string.send_voicecall_title));
        CallSteps.allowPermissions(d, info, "the app explains why a call needs the microphone");
        BaseCallActivity call = d.open(AudioActivity.class, d.awaitStarted(AudioActivity.class));
        IMChatRTCItemPB ring = CallSteps.nextCallItem(chat.friendPhone, EVoipActionType.EVoipActionType_Issued.getValue());
        assertEquals("a voice call", 0, (int) ring.rtc_type);
        assertEquals(chat.friend.uid, d.server.getState().callRooms.get(ring.room_id).callee);
        assertEquals("Bob", ((TextView) call.findViewById(R.id.name_text)).getText().toString());
    }
}
