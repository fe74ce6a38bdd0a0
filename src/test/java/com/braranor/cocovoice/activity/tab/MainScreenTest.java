package com.braranor.cocovoice.activity.tab;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.find;
import static com.braranor.baba.AppDriver.idle;
import static com.braranor.baba.AppDriver.shownWithId;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.braranor.baba.AppDriver;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;
import com.braranor.baba.activity.CocoVoice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The main screen. A signed-up user who opens the app again from the launcher goes straight to the
 * main screen (no name or welcome screen again), on the tab the user was last on. In-app pages
 * open on the main screen's page stack by key, one over the other, and back closes the top one.
 * Each test ends its session (AppDriver.endSession: logged out through the app's own path, its
 * screens closed), so they share a JVM.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class MainScreenTest {

    private AppDriver d;

    @Before
    public void setUp() throws Exception {
        d = new AppDriver();
    }

    @After
    public void tearDown() throws Exception {
        try {
            d.endSession();
        } finally {
            d.stop();
        }
    }

    @Test
    public void launcherOpensTheMainScreenOnTheLastTab() throws Exception {
        MainTabActivity main = d.activateNewUser("6505550131", "Ada");
        ViewPager tabs = await(() -> find(main.getWindow().getDecorView(), ViewPager.class), "the main screen shows its tabs");
        find(main.getWindow().getDecorView(), TextView.class, d.app.getString(R.string.main_tab_calls)).performClick();
        idle(100);
        assertEquals(4, tabs.getCurrentItem());
        main.finish();
        idle(0);

        CocoVoice launcher = d.launch();
        Intent next = await(() -> shadowOf(d.app).getNextStartedActivity(), "the launcher opens a screen");
        assertEquals("the launcher goes straight to the main screen", MainTabActivity.class.getName(),
                next.getComponent().getClassName());
        assertTrue("the launcher steps aside", launcher.isFinishing());
        MainTabActivity again = d.open(MainTabActivity.class, next);
        ViewPager tabsAgain = await(() -> find(again.getWindow().getDecorView(), ViewPager.class), "the main screen shows its tabs");
        assertEquals("the main screen opens on the calls tab", 4, tabsAgain.getCurrentItem());
    }

    @Test
    public void pagesOpenOverTheTabsAndBackClosesThemInTurn() throws Exception {
        MainTabActivity main = d.activateNewUser("6505550161", "Ada");
        View root = main.getWindow().getDecorView();
        ViewPager tabs = await(() -> find(root, ViewPager.class), "the main screen shows its tabs");

        MainTabNavigator.open(main, 7);
        await(() -> shownWithId(root, R.id.row_deleteaccount), "the account settings page opens");
        assertFalse("the tabs are covered", tabs.isShown());
        MainTabNavigator.open(main, 41);
        await(() -> find(root, TextView.class, "Ada") != null
                && find(root, TextView.class, "Ada").isShown() ? true : null, "the profile page opens");
        assertTrue(shownWithId(root, R.id.row_deleteaccount) == null);

        pressBack(main);
        idle(500);
        await(() -> shownWithId(root, R.id.row_deleteaccount), "back shows account settings again");
        pressBack(main);
        idle(500);
        await(() -> tabs.isShown() ? true : null, "back again shows the tabs");
        assertTrue(shownWithId(root, R.id.row_deleteaccount) == null);
        assertFalse(main.isFinishing());
    }

    /** The phone's back key. */
    private static void pressBack(MainTabActivity main) {
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }
}
