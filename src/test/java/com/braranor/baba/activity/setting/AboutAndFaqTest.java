/*
 * Signs up a user, opens the About page from the main drawer and checks the version line. It then
 * taps the FAQ row and checks the VIEW intent the app starts: its path ends in "/faq" and its lang
 * parameter is "en".
 */
package com.braranor.baba.activity.setting;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.shownWithId;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.braranor.baba.AppDriver;
import com.braranor.baba.MainDrawer;
import com.braranor.baba.BabaApplication;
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
 * Settings job 12: the about page shows the app's version, and its FAQ row opens the FAQ in the
 * browser, in the app's language.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class AboutAndFaqTest {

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
    public void aboutShowsTheVersionAndOpensTheFaq() throws Exception {
        MainTabActivity main = d.activateNewUser("6505550161", "Ada");
        View root = main.getWindow().getDecorView();
        MainDrawer.open(main, "About");
        TextView version = (TextView) await(() -> shownWithId(root, R.id.version), "the about page shows");
        assertEquals("Version " + BabaApplication.getVersionName(),
                version.getText().toString());

        shownWithId(root, R.id.faq).performClick();
        // Drains the queue of started activities, skipping intents that are not ACTION_VIEW. If
        // the queue empties first, the lambda gives null and await polls again.
        Intent browser = await(() -> {
            Intent next = shadowOf(d.app).getNextStartedActivity();
            while (next != null && !Intent.ACTION_VIEW.equals(next.getAction())) {
                next = shadowOf(d.app).getNextStartedActivity();
            }
            return next;
        }, "the FAQ opens in the browser");
        assertNotNull(browser.getData());
        // The full URI is the failure message, so a wrong path shows what was opened.
        assertTrue(browser.getData().toString(), browser.getData().getPath().endsWith("/faq"));
        // The lang query parameter must match the app's language, English in this run.
        assertEquals("en", browser.getData().getQueryParameter("lang"));
    }
}
