package com.braranor.cocovoice.activity.chat;

import static com.braranor.baba.AppDriver.textsOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.braranor.baba.AppDriver;
import com.braranor.baba.FriendChat;
import com.braranor.baba.TestBabaApplication;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.selvevik.javaserver.imchatserver.proto.P2PMessageNotify;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Starting a new 1:1 chat: a friend in the phone's address book who uses the app shows on the
 * contacts tab once the server has matched the numbers; the user taps the friend, the chat opens
 * with the friend's name, and the first text reaches the friend.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class StartChatFromContactsTest {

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
    public void userStartsAChatWithAMatchedContact() throws Exception {
        FriendChat chat = new FriendChat(d, "6505550172", "Bob");
        View screen = chat.openChat("6505550171", "Ada");
        assertTrue("the chat's title names Bob", textsOf(screen).contains("Bob"));

        P2PMessageNotify got = chat.say(screen, "Hi Bob, found you in my contacts");
        assertEquals(LoginedUserManager.getCurrentUser().getUserId(), (long) got.fromuid);
        assertEquals("Hi Bob, found you in my contacts", got.data.utf8());
    }
}
