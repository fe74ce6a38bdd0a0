/*
 * Puts the user in a friend's group through GroupSteps, opens its info page, taps the leave row
 * and confirms the dialog that follows. The server's member set is then polled until the user's id
 * is gone, and the page is polled until the leave row no longer shows. Both checks read live
 * state, so neither needs a refresh.
 */
package com.braranor.baba.activity.group;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.find;
import static com.braranor.baba.AppDriver.shownWithId;
import static com.braranor.baba.AppDriver.textsOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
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

import standin.server.StandinState;

/**
 * Leaving a group: the info page's leave row asks to confirm; the user leaves the group on the
 * server and the page no longer offers to leave.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class LeaveGroupTest {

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
    public void userLeavesTheGroup() throws Exception {
        GroupSteps s = new GroupSteps(d);
        StandinState.Group g = s.joinFriendsGroup("Trip");
        s.openGroupInfo();
        // The row is looked up once without waiting, so the info page must already show it when
        // openGroupInfo returns.
        shownWithId(s.screen, R.id.chatinfo_leave).performClick();
        AppDriver.tapPositive(d.awaitDialog("the page asks to confirm leaving"));
        // The lambda is inverted: it yields null while the user is still a member and true once
        // removed, so await ends only on the removal.
        await(() -> g.members.contains(s.me()) ? null : true, "the user is out of the group on the server");
        assertTrue("the others stay", g.members.contains(s.bob.uid) && g.members.contains(s.cleo.uid));
        // shownWithId gives null for a row that is not shown, and that null is what ends this
        // wait.
        await(() -> shownWithId(s.screen, R.id.chatinfo_leave) == null ? true : null, "the page no longer offers to leave");
    }
}
