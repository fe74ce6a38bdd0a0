package com.braranor.cocovoice.activity.gold;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.find;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.braranor.baba.AppDriver;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;
import com.braranor.cocovoice.activity.tab.MainTabActivity;
import com.braranor.cocovoice.config.ServerConfig;
import com.selvevik.javaserver.misc.proto.GoldActivityPB;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import standin.server.StandinState;

/**
 * The user taps two of the gold tab's activities one right after the other: the server is told of
 * each tap once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class GoldActivityTapsReportTest {

    /**
     * Created fresh in setUp and stopped in tearDown, so no app or server state leaks between
     * tests.
     */
    private AppDriver d;

    @Before
    public void setUp() throws Exception {
        d = new AppDriver();
        // The app downloads its settings from the server's config file.
        ServerConfig.configUrl = d.server.httpBaseUrl() + "config/soma.cfg";
    }

    @After
    public void tearDown() {
        d.stop();
    }

    @Test
    public void eachTapIsReportedOnce() throws Exception {
        StandinState state = d.server.getState();
        // The same lock guards state in actionsReported; both rows are in place before the user is
        // activated and the gold tab first loads.
        synchronized (state) {
            state.goldActivities.add(new GoldActivityPB.Builder().id(21).name("Daily gold").description("Collect every day")
                    .logo("").url("").mark(0).build());
            state.goldActivities.add(new GoldActivityPB.Builder().id(22).name("Invite friends").description("Gold for each friend")
                    .logo("").url("").mark(0).build());
        }
        MainTabActivity main = d.activateNewUser("6505550181", "Ada");
        View screen = main.getWindow().getDecorView();
        find(screen, TextView.class, d.app.getString(R.string.baba_gold_gold)).performClick();
        // await retries the lookup until it is non-null, and row then climbs from the label to the
        // clickable row.
        View daily = row(await(() -> find(screen, TextView.class, "Daily gold"), "the gold tab lists the daily gold"));
        // Searching the second row inside the first row's parent keeps a same-named text elsewhere
        // on screen from being picked.
        View list = (View) daily.getParent();
        View invite = row(await(() -> find(list, TextView.class, "Invite friends"), "the gold tab lists inviting friends"));

        // No wait between the two taps: taps in quick succession are the case under test.
        daily.performClick();
        invite.performClick();
        // The lambda yields null until the count is positive, so await keeps polling until the
        // second tap has been reported.
        await(() -> actionsReported(state, 22702) > 0 ? true : null, "the server is told of the second tap");
        // Runs queued app work, lets a real second pass for background threads, then runs what
        // they posted, so a duplicate sent late is counted before the asserts.
        AppDriver.idle(1000);
        Thread.sleep(1000);
        AppDriver.idle(0);
        assertEquals("the server is told of the first tap once", 1, actionsReported(state, 22701));
        assertEquals("the server is told of the second tap once", 1, actionsReported(state, 22702));
    }

    /** The tapped row: the view round the text that takes the tap. */
    private static View row(View inRow) {
        View row = inRow;
        // The walk relies on some ancestor of the text having a click listener.
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        return row;
    }

    /** How many times the reports the server has kept count the action. */
    private static int actionsReported(StandinState state, int action) {
        List<String> reports;
        synchronized (state) {
            // Copying under the lock lets parsing run without holding it while the server adds
            // reports.
            reports = new ArrayList<String>(state.reports);
        }
        int count = 0;
        for (String report : reports) {
            if (report.startsWith("user actions")) {
                // Each action sits after its own "UserActionPB{", so each part holds one action's
                // fields, e.g. "func_id=22701, func_count=1}".
                for (String part : report.split("UserActionPB\\{")) {
                    // The trailing comma stops a shorter id from matching a longer one:
                    // "func_id=2270," is not found in "func_id=22701,".
                    if (part.contains("func_id=" + action + ",")) {
                        // The regex keeps only the digits after func_count=, and (?s) lets it span
                        // newlines; counts are summed, so one report with count 2 fails like two
                        // reports do.
                        count += Integer.parseInt(part.replaceAll("(?s).*func_count=(\\d+).*", "$1"));
                    }
                }
            }
        }
        return count;
    }
}
