/*
 * Robolectric tests that drive the app as a user would through an AppDriver and check the main
 * screen's navigation. Each test activates a fresh user, waits for the tab ViewPager, and then
 * checks one behaviour: the tab restored after a relaunch from the launcher, pages stacking over
 * the tabs and closing one at a time on back, or the drawer opening over the tabs but not over a
 * page. The two private helpers send raw touch and key events straight to the activity, so the
 * app's own gesture and back handling is what gets tested. Each test builds its own driver, and
 * tearDown ends the session before stopping it.
 */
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
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.braranor.baba.AppDriver;
import com.braranor.baba.MainDrawer;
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
 * open on the main screen's page stack, one over the other, and back closes the top one; the drawer
 * that leads to the pages no tab leads to opens over the tabs only.
 * Each test ends its session (AppDriver.endSession: logged out through the app's own path, its
 * screens closed), so they share a JVM.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class MainScreenTest {

    /**
     * Built fresh in setUp for each test and torn down in tearDown, so no test sees another's
     * driver or user.
     */
    private AppDriver d;

    @Before
    public void setUp() throws Exception {
        d = new AppDriver();
    }

    @After
    public void tearDown() throws Exception {
        // The finally block stops the driver even when endSession throws, so the next test in the
        // same JVM does not start with the old one still running.
        try {
            d.endSession();
        } finally {
            d.stop();
        }
    }

    @Test
    public void launcherOpensTheMainScreenOnTheLastTab() throws Exception {
        MainTabActivity main = d.activateNewUser("6505550131", "Ada");
        // Each await is given a supplier that yields null until the condition holds; await returns
        // the first non-null value it gets.
        ViewPager tabs = await(() -> find(main.getWindow().getDecorView(), ViewPager.class), "the main screen shows its tabs");
        // The tab is found by its visible label, taken from the app's calls-tab string, rather
        // than by a pager index.
        find(main.getWindow().getDecorView(), TextView.class, d.app.getString(R.string.main_tab_calls)).performClick();
        idle(100);
        // The calls tab sits at pager position 4, and the relaunch below expects that same index.
        assertEquals(4, tabs.getCurrentItem());
        // The first screen is finished and the looper is idled before the launcher runs, so the
        // launcher has to decide the start screen on its own.
        main.finish();
        idle(0);

        CocoVoice launcher = d.launch();
        // getNextStartedActivity gives null until the app records a started activity, so this
        // waits for the launcher's choice.
        Intent next = await(() -> shadowOf(d.app).getNextStartedActivity(), "the launcher opens a screen");
        assertEquals("the launcher goes straight to the main screen", MainTabActivity.class.getName(),
                next.getComponent().getClassName());
        assertTrue("the launcher steps aside", launcher.isFinishing());
        // The main screen is opened with the very intent the launcher sent, so the tab it restores
        // comes through the launcher's path.
        MainTabActivity again = d.open(MainTabActivity.class, next);
        ViewPager tabsAgain = await(() -> find(again.getWindow().getDecorView(), ViewPager.class), "the main screen shows its tabs");
        assertEquals("the main screen opens on the calls tab", 4, tabsAgain.getCurrentItem());
    }

    @Test
    public void pagesOpenOverTheTabsAndBackClosesThemInTurn() throws Exception {
        MainTabActivity main = d.activateNewUser("6505550161", "Ada");
        View root = main.getWindow().getDecorView();
        ViewPager tabs = await(() -> find(root, ViewPager.class), "the main screen shows its tabs");

        MainDrawer.openSetting(main, R.id.row_account);
        // The delete-account row is taken as the sign that the account page is on top.
        await(() -> shownWithId(root, R.id.row_deleteaccount), "the account settings page opens");
        assertFalse("the tabs are covered", tabs.isShown());
        // The settings page's profile row stays under the account page and must not be visible.
        assertTrue(shownWithId(root, R.id.row_profile) == null);

        pressBack(main);
        // The idle gives the page's closing transition time to run before the next page is looked
        // for.
        idle(500);
        await(() -> shownWithId(root, R.id.row_profile), "back shows the settings page again");
        assertTrue(shownWithId(root, R.id.row_deleteaccount) == null);
        pressBack(main);
        idle(500);
        // A second back shows the tabs again, and the check below shows the activity kept the key
        // for its page stack instead of finishing.
        await(() -> tabs.isShown() ? true : null, "back again shows the tabs");
        assertTrue(shownWithId(root, R.id.row_profile) == null);
        assertFalse(main.isFinishing());
    }

    @Test
    public void theDrawerOpensOverTheTabsOnly() throws Exception {
        MainTabActivity main = d.activateNewUser("6505550171", "Ada");
        View root = main.getWindow().getDecorView();
        await(() -> find(root, ViewPager.class), "the main screen shows its tabs");
        swipeFromLeftEdge(main);
        ListView drawer = await(() -> MainDrawer.shown(main), "a swipe from the left edge opens the drawer");
        // The assertion message is the drawer's full text, so a failure shows what it did list;
        // endsWith lets any lines before the user's name pass.
        assertTrue(AppDriver.textsOf(drawer), AppDriver.textsOf(drawer).endsWith(
                "Ada\nSettings\nWallet\nSocial groups\nPlayground\nAbout\n"));
        pressBack(main);
        await(() -> MainDrawer.shown(main) == null ? true : null, "back closes the drawer");

        MainDrawer.open(main, "Settings");
        await(() -> shownWithId(root, R.id.row_profile), "the settings page opens");
        // The same swipe that opened the drawer over the tabs is repeated with a page on top.
        swipeFromLeftEdge(main);
        // This checks ten times about 100 ms apart, so a drawer that opens late still fails the
        // test, where a single check right after the swipe could pass.
        for (int i = 0; i < 10; i++) {
            assertTrue("the drawer stays shut over a page", MainDrawer.shown(main) == null);
            idle(100);
        }
    }

    /** A finger slides from the screen's left edge to its middle. */
    private static void swipeFromLeftEdge(MainTabActivity main) {
        // The swipe runs along the vertical middle, starting at x = 1 with ACTION_DOWN.
        View root = main.getWindow().getDecorView();
        long down = SystemClock.uptimeMillis();
        int y = root.getHeight() / 2;
        main.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, y, 0));
        // For a 480 px wide screen this sends moves at x = 10, 20, … 240 (24 moves), each timed x
        // ms after the down; with a width of 0 no move is sent.
        for (int x = 10; x <= root.getWidth() / 2; x += 10) {
            main.dispatchTouchEvent(MotionEvent.obtain(down, down + x, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // The up is timed width ms after the down and lands at half the width, where the last move
        // ended.
        main.dispatchTouchEvent(MotionEvent.obtain(down, down + root.getWidth(), MotionEvent.ACTION_UP, root.getWidth() / 2, y, 0));
        idle(0);
    }

    /** The phone's back key. */
    private static void pressBack(MainTabActivity main) {
        // The activity starts tracking back on the down event and acts on the up, so both events
        // are needed for back to count.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }
}
