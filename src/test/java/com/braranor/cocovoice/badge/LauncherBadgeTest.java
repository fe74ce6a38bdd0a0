/*
 * Registers a home launcher and a badge receiver in Robolectric's package manager, activates the
 * user, has a friend's phone send two messages, and reads the count from the badge broadcasts the
 * app sent. The launcher entries go in before the user is activated or any message is sent.
 * lastBadge scans every broadcast recorded so far, so the count it returns is the most recent one.
 */
package com.braranor.cocovoice.badge;

import static com.braranor.baba.AppDriver.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.braranor.baba.AppDriver;
import com.braranor.baba.PeerText;
import com.braranor.baba.TestBabaApplication;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.obrilia.android.tcplogin.StandinClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.server.StandinState;

/**
 * Notifications job 3: the home screen's launcher takes badge counts; when a friend writes twice,
 * the app's icon badge counts the two unread messages.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class LauncherBadgeTest {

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
     * Builds a ResolveInfo naming only an activity's package and class, which the package manager
     * then returns for the intent it is added with.
     */
    private static ResolveInfo component(String pkg, String name) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = name;
        return info;
    }

    /** The last badge count the app sent to the launcher, or null. */
    private Integer lastBadge() {
        Integer count = null;
        // Walks the broadcasts in the order they were sent and keeps the last match, so a later
        // count replaces an earlier one; only broadcasts naming this app's package count, and -1
        // is read when the count extra is missing.
        for (Intent sent : shadowOf(d.app).getBroadcastIntents()) {
            if ("android.intent.action.BADGE_COUNT_UPDATE".equals(sent.getAction())
                    && d.app.getPackageName().equals(sent.getStringExtra("badge_count_package_name"))) {
                count = sent.getIntExtra("badge_count", -1);
            }
        }
        return count;
    }

    @Test
    public void twoUnreadMessagesShowOnTheIconBadge() throws Exception {
        // The phone's launcher: the home screen, which listens for badge counts.
        PackageManager pm = d.app.getPackageManager();
        // One entry answers the home-screen query, the other the badge-count broadcast, both under
        // the same launcher package.
        shadowOf(pm).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME),
                component("org.example.launcher", "org.example.launcher.Home"));
        shadowOf(pm).addResolveInfoForIntent(new Intent("android.intent.action.BADGE_COUNT_UPDATE"),
                component("org.example.launcher", "org.example.launcher.BadgeReceiver"));

        StandinState.User bob = d.server.getState().activate("1", "US", "6505550262", "dev-6505550262");
        bob.name = "Bob";
        StandinClient bobPhone = StandinClient.loggedIn(d.server, bob);
        d.activateNewUser("6505550261", "Ada");
        long ada = LoginedUserManager.getCurrentUser().getUserId();
        PeerText.send(bobPhone, bob, ada, 9301L, "Are you there?");
        PeerText.send(bobPhone, bob, ada, 9302L, "Call me");

        // Polls until the latest broadcast says 2, one for each unread message; an earlier count
        // of 1 does not end the wait.
        await(() -> Integer.valueOf(2).equals(lastBadge()) ? true : null, "the icon badge counts two unread messages");
        assertEquals(Integer.valueOf(2), lastBadge());
    }
}
