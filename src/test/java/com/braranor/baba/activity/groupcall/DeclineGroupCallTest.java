package com.braranor.baba.activity.groupcall;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.find;
import static com.braranor.baba.AppDriver.shownWithId;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.braranor.baba.AppDriver;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Declining a group call and joining it later: the user turns down the ringing call; the user is
 * out of the call on the server while the friend who called stays in it. The calls tab lists the
 * call with its time; from the call's row the user opens the call screen, which offers to join the
 * running call; the user joins, is in the call, and hangs up.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class DeclineGroupCallTest {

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
    public void userDeclinesAGroupCallThenJoinsIt() throws Exception {
        GroupCallSteps s = new GroupCallSteps(d);
        s.ringing();
        shownWithId(s.screen, R.id.img_groupcall_reject).performClick();
        await(() -> Integer.valueOf(0).equals(s.stateOnServer()) ? true : null, "the user is out of the call");
        synchronized (d.server.getState()) {
            assertEquals("Bob stays in the call", Integer.valueOf(1), s.group.callMembers.get(s.bob.uid));
        }

        // The calls tab gives the time of today's call, as the time of day alone.
        View tabs = s.main.getWindow().getDecorView();
        await(() -> find(tabs, TextView.class, d.app.getString(R.string.main_tab_calls)), "the main tabs show").performClick();
        View row = await(() -> find(tabs, TextView.class, "Bob, Me, Cleo"), "the calls tab lists the group call");
        while (row.findViewById(R.id.item_content) == null) {
            row = (View) row.getParent();
        }
        String when = ((TextView) row.findViewById(R.id.item_content)).getText().toString();
        assertTrue("the row gives the call's time, not " + when, when.matches("\\d{1,2}:\\d\\d [AP]M"));

        View screen = s.fromCallsTab().getWindow().getDecorView();
        View join = await(() -> shownWithId(screen, R.id.img_action_join), "the call screen offers to join the running call");
        assertNull("a running call is not restarted", shownWithId(screen, R.id.img_action_restart));
        join.performClick();
        await(() -> Integer.valueOf(1).equals(s.stateOnServer()) ? true : null, "the user is in the call");
        View inCall = d.open(GroupCallActivity.class, d.awaitStarted(GroupCallActivity.class)).getWindow().getDecorView();
        await(() -> shownWithId(inCall, R.id.img_groupcall_hangup), "the call screen offers to hang up").performClick();
        await(() -> Integer.valueOf(0).equals(s.stateOnServer()) ? true : null, "the user is out of the call again");
    }
}
