package com.braranor.cocovoice.activity.chat;

import static com.braranor.baba.AppDriver.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.braranor.baba.AppDriver;
import com.braranor.baba.TestBabaApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A web deep link (VIEW soma://visit) that another app opens comes to the app's link screen, which
 * hands the page to the phone's browser and steps aside.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class ChatDeepLinkTest {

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
    public void webDeepLinkOpensInTheBrowser() throws Exception {
        d.activateNewUser("6505550101", "Ada");
        shadowOf(d.app).clearNextStartedActivities();
        ChatLinkActivity link = d.open(ChatLinkActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("soma://visit?url=https%3A%2F%2Fnews.example.org%2Ftoday")));
        Intent browser = await(() -> shadowOf(d.app).getNextStartedActivity(), "the phone's browser is asked to open the page");
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://news.example.org/today", String.valueOf(browser.getData()));
        await(() -> link.isFinishing() ? true : null, "the link screen steps aside");
    }
}
