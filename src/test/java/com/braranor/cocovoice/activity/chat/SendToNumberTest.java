package com.braranor.cocovoice.activity.chat;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.find;
import static com.braranor.baba.AppDriver.shownWithId;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.braranor.baba.AppDriver;
import com.braranor.baba.FriendChat;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;
import com.braranor.cocovoice.activity.tab.MainTabActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Another app's "send message to" Bob's number (SENDTO) comes to the app, which opens the chat
 * with Bob; the user's text there reaches Bob. The user's own number goes on to the SMS app.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class SendToNumberTest {

    private AppDriver d;

    @Before
    public void setUp() throws Exception {
        d = new AppDriver();
    }

    @After
    public void tearDown() {
        d.stop();
    }

    /** The chat the app opened, in a new main screen; the user sends Bob a text there. */
    private void chatOpensAndBobGets(FriendChat chat, String text) throws Exception {
        Intent started = d.awaitStarted(MainTabActivity.class);
        assertEquals(String.valueOf(chat.friend.uid), started.getStringExtra("CHAT_SESSIONID"));
        chat.main = d.open(MainTabActivity.class, started);
        View screen = chat.main.getWindow().getDecorView();
        await(() -> shownWithId(screen, R.id.textMsgEditText), "the chat with Bob opens");
        assertEquals(text, chat.say(screen, text).data.utf8());
    }

    @Test
    public void sendToBobsNumberOpensTheChat() throws Exception {
        FriendChat chat = new FriendChat(d, "6505550102", "Bob");
        chat.main = d.activateNewUser("6505550101", "Ada");
        await(() -> find(chat.main.getWindow().getDecorView(), TextView.class, "Bob"), "the contacts tab lists Bob");
        shadowOf(d.app).clearNextStartedActivities();
        ChatSwitchActivity sendTo = d.open(ChatSwitchActivity.class, new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:6505550102")));
        assertTrue("the screen steps aside", sendTo.isFinishing());
        chatOpensAndBobGets(chat, "Hi Bob");

        // The user's own number (the phone app's "send message" on it) is no chat: it goes on to
        // the phone's SMS app.
        ResolveInfo smsApp = new ResolveInfo();
        smsApp.activityInfo = new ActivityInfo();
        smsApp.activityInfo.packageName = "org.example.sms";
        smsApp.activityInfo.name = "org.example.sms.Compose";
        shadowOf(d.app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:6505550101")), smsApp);
        shadowOf(d.app).clearNextStartedActivities();
        ChatSwitchActivity own = d.open(ChatSwitchActivity.class, new Intent(Intent.ACTION_SENDTO, Uri.parse("tel:6505550101")));
        assertTrue(own.isFinishing());
        Intent next = shadowOf(d.app).getNextStartedActivity();
        Intent sms = Intent.ACTION_CHOOSER.equals(next.getAction()) ? (Intent) next.getParcelableExtra(Intent.EXTRA_INTENT) : next;
        assertEquals("the phone's SMS app is opened", "org.example.sms", sms.getPackage());
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:6505550101", String.valueOf(sms.getData()));
        assertNull("no chat opens", shadowOf(d.app).getNextStartedActivity());
    }
}
