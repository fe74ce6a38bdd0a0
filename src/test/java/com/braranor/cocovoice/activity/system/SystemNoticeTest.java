/*
 * Signs Ada in, queues a system-message notice for her uid on the server, and pushes it to the
 * phone as "MsgNtf". It then opens the notice screen the app starts, checks that the text shown is
 * the notice's text, and waits until the server has no pending notices for her.
 */
package com.braranor.cocovoice.activity.system;

import static com.braranor.baba.AppDriver.await;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.braranor.baba.AppDriver;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.selvevik.javaserver.immsgntf.proto.ESessionType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import okio.ByteString;
import standin.server.StandinState;

/**
 * The server sends the user a text notice (a system message): the app shows it on its notice
 * screen and acknowledges it, so the server does not send it again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class SystemNoticeTest {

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
    public void serverNoticeIsShownAndAcknowledged() throws Exception {
        d.activateNewUser("6505550171", "Ada");
        long uid = LoginedUserManager.getCurrentUser().getUserId();
        StandinState state = d.server.getState();
        String text = "Maintenance tonight from 2:00 to 3:00.";
        // The session type is the system-message value and the body is the text's UTF-8 bytes. The
        // queued notice stays pending on the server until the app acknowledges it.
        StandinState.Notify notice = state.queueNotify(uid, ESessionType.ESessionType_SYSTEM_MSG.getValue(), 0, 0,
                ByteString.encodeUtf8(text));
        // A push that returns false counts as not sent, so await retries it until it returns true.
        await(() -> d.server.push(uid, "MsgNtf", notice.ntf.toByteArray()) ? true : null, "the server sends the notice");

        SystemNotificationActivity screen = d.open(SystemNotificationActivity.class,
                d.awaitStarted(SystemNotificationActivity.class));
        assertEquals(text, ((TextView) screen.findViewById(R.id.content)).getText().toString());
        // An empty pending list for the uid means the app's acknowledgement reached the server.
        await(() -> state.pendingNotifies(uid).isEmpty() ? true : null, "the app acknowledges the notice");
    }
}
