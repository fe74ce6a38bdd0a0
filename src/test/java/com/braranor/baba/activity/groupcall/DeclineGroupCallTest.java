package com.braranor.baba.activity.groupcall;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.shownWithId;
import static org.junit.Assert.assertEquals;

import android.view.View;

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
 * out of the call on the server while the friend who called stays in it. From the call's row in
 * the calls tab the user opens the call screen, which offers to join the running call; the user
 * joins, is in the call, and hangs up.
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

        View screen = s.fromCallsTab().getWindow().getDecorView();
        await(() -> shownWithId(screen, R.id.img_action_join), "the call screen offers to join the running call").performClick();
        await(() -> Integer.valueOf(1).equals(s.stateOnServer()) ? true : null, "the user is in the call");
        View inCall = d.open(GroupCallActivity.class, d.awaitStarted(GroupCallActivity.class)).getWindow().getDecorView();
        await(() -> shownWithId(inCall, R.id.img_groupcall_hangup), "the call screen offers to hang up").performClick();
        await(() -> Integer.valueOf(0).equals(s.stateOnServer()) ? true : null, "the user is out of the call again");
    }
}
