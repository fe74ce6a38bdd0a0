/*
 * Checks the rating prompt in the chat list. The test sets the app's open counter before sign-up,
 * then waits for a chat list row whose adapter item is a RateAppItem. It taps that row's rate
 * button and accepts the dialog, then expects a VIEW intent for the store page. Last, it waits for
 * the item to leave the adapter.
 */
package com.braranor.cocovoice.activity.session;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.find;
import static com.braranor.baba.AppDriver.messageOf;
import static com.braranor.baba.AppDriver.shownWithId;
import static com.braranor.baba.AppDriver.tapPositive;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.braranor.baba.AppDriver;
import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;
import com.braranor.cocovoice.activity.session.list.RateAppItem;
import com.braranor.cocovoice.activity.tab.MainTabActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The rating prompt: once the app has been opened often enough, the chat list asks the user to
 * rate it; "rate" and "sure" open the app's store page, and the prompt goes for good.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class RateAppTest {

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
     * Scans the adapter's items and returns the position of the first one of the given type, or
     * null when there is none, which lets await use it both to wait for the row and to wait for it
     * to go.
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
    public void userRatesTheAppFromTheChatList() throws Exception {
        // The phone has opened the app 18 times before; signing in is the 19th.
        BabaApplication.getPreferences().putLong("PREFENCE_OPEN_COUNT_NEW", 18L);
        MainTabActivity main = d.activateNewUser("6505550231", "Ada");
        View screen = main.getWindow().getDecorView();
        find(screen, TextView.class, d.app.getString(R.string.tab_chats)).performClick();
        ListView chats = await(() -> (ListView) shownWithId(screen, R.id.scroll_listview), "the chat list shows");
        int row = await(() -> rowOf(chats, RateAppItem.class), "the chat list asks the user to rate the app");

        // A fresh view for that position is asked of the adapter and its rate_bt clicked, so the
        // row does not have to be on screen.
        chats.getAdapter().getView(row, null, chats).findViewById(R.id.rate_bt).performClick();
        AlertDialog ask = d.awaitDialog("the app asks to rate it on the store");
        assertEquals("Rate us on Google Play", messageOf(ask));
        tapPositive(ask);

        // Started intents are taken off the queue until one has ACTION_VIEW, dropping the others;
        // if none has come yet the lambda gives null and await tries again.
        Intent store = await(() -> {
            Intent next = shadowOf(d.app).getNextStartedActivity();
            while (next != null && !Intent.ACTION_VIEW.equals(next.getAction())) {
                next = shadowOf(d.app).getNextStartedActivity();
            }
            return next;
        }, "the store page opens");
        // The store URI names the app's own package.
        assertEquals("market://details?id=com.braranor.baba", store.getDataString());
        // Waiting for null here means no RateAppItem is left anywhere in the adapter.
        await(() -> rowOf(chats, RateAppItem.class) == null ? true : null, "the prompt goes");
    }
}
