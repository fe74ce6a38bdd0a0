package com.braranor.baba.activity.groupcall;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.shownWithId;
import static org.junit.Assert.assertEquals;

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
 * Declining a group call: the user turns down the ringing call; the user is out of the call on
 * the server while the friend who called stays in it.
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
    public void userDeclinesAGroupCall() throws Exception {
        GroupCallSteps s = new GroupCallSteps(d);
        s.ringing();
        shownWithId(s.screen, R.id.img_groupcall_reject).performClick();
        await(() -> Integer.valueOf(0).equals(s.stateOnServer()) ? true : null, "the user is out of the call");
        synchronized (d.server.getState()) {
            assertEquals("Bob stays in the call", Integer.valueOf(1), s.group.callMembers.get(s.bob.uid));
        }
    }
}
