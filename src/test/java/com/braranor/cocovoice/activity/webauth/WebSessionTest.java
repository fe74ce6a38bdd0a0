/*
 * Logs a web client in by having the app scan its code, then drives the web session page reached
 * from the chat list: the user switches the phone's alerts off and logs the web client out. Each
 * change is awaited first on the server state and then on the screen, so the test shows that the
 * app told the server and updated its own pages. rowOf finds the web login row by its item's type,
 * not by its text.
 */
package com.braranor.cocovoice.activity.webauth;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.find;
import static com.braranor.baba.AppDriver.shownWithId;
import static com.braranor.baba.AppDriver.tapPositive;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.braranor.baba.AppDriver;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;
import com.braranor.baba.WebClient;
import com.braranor.baba.activity.setting.ScanQRCodeActivity;
import com.braranor.cocovoice.activity.session.list.WebLoginItem;
import com.braranor.cocovoice.activity.tab.MainTabActivity;
import com.braranor.cocovoice.dao.LoginedUserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The active web session: once the user has logged the web client in, the chat list shows a web
 * login row; it opens the web session page, where the user switches the phone's alerts off and logs the web client out; the server
 * ends the web login, the page closes and the row goes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class WebSessionTest {

    /**
     * A new driver for each test.
     */
    private AppDriver d;

    @Before
    public void setUp() throws Exception {
        d = new AppDriver();
    }

    @After
    public void tearDown() {
        d.stop();
    }

    /**
     * Returns the position of the first adapter item that is an instance of type, or null if there
     * is none. Null rather than -1 makes await treat it as not yet there, and lets the last wait
     * check that the row is gone.
     */
    private static Integer rowOf(ListView list, Class<?> type) {
        for (int i = 0; i < list.getCount(); i++) {
            if (type.isInstance(list.getItemAtPosition(i))) {
                return i;
            }
        }
        return null;
    }

    @Test
    public void userLogsTheWebClientOutFromTheChatList() throws Exception {
        MainTabActivity main = d.activateNewUser("6505550211", "Ada");
        long uid = LoginedUserManager.getCurrentUser().getUserId();
        WebClient web = new WebClient(d, "web-login-key-2");
        ScanQRCodeActivity scanner = web.scannedBy(d, main);
        // The scanner activity finishing is taken as the sign that the login went through.
        await(() -> scanner.isFinishing() ? true : null, "the web client is logged in");

        View screen = main.getWindow().getDecorView();
        // The chats tab is found by its label from the app's own strings.
        find(screen, TextView.class, d.app.getString(R.string.tab_chats)).performClick();
        ListView chats = await(() -> (ListView) shownWithId(screen, R.id.scroll_listview), "the chat list shows");
        int row = await(() -> rowOf(chats, WebLoginItem.class), "the chat list shows the web login row");
        // performItemClick needs a view for the row, so the adapter builds one for that position.
        chats.performItemClick(chats.getAdapter().getView(row, null, chats), row, chats.getItemIdAtPosition(row));

        View logout = await(() -> shownWithId(screen, R.id.tv_logout), "the web session page opens");
        // The user switches the phone's alerts off while the web client is logged in.
        TextView alerts = (TextView) shownWithId(screen, R.id.tv_message);
        // The label reads on before the switch is tapped, so the later "off" shows the change.
        assertEquals("Message notifications on", alerts.getText().toString());
        shownWithId(screen, R.id.iv_message).performClick();
        tapPositive(d.awaitDialog("the app asks to confirm switching the alerts off"));
        // Waits for the server's webAlert flag to turn false before the label is checked.
        await(() -> d.server.getState().userByUid(uid).webAlert ? null : true, "the server keeps the alerts off");
        assertEquals("Message notifications off", alerts.getText().toString());

        logout.performClick();
        tapPositive(d.awaitDialog("the app asks to confirm logging the web client out"));

        // The server marking the web client offline comes first, then the page closing, then the
        // row going.
        await(() -> d.server.getState().userByUid(uid).webOnline ? null : true, "the server logs the web client out");
        await(() -> shownWithId(screen, R.id.tv_logout) == null ? true : null, "the web session page closes");
        await(() -> rowOf(chats, WebLoginItem.class) == null ? true : null, "the web login row goes");
        // The app's record of the current user must also drop the web login.
        assertFalse(LoginedUserManager.getCurrentUser().isWebHasLogin());
    }
}
