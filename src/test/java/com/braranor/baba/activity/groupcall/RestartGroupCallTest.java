package com.braranor.baba.activity.groupcall;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.shownWithId;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.TextView;

import com.braranor.baba.AppDriver;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;
import com.selvevik.javaserver.groupchat.proto.GroupVoipLeaveRequest;
import com.selvevik.javaserver.groupchat.proto.GroupVoipLeaveResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.server.StandinState;

/**
 * Starting a group call again from a group: the user declines a friend's group call and the
 * friend hangs up, so the call is over; from the call's row in the calls tab the user opens the
 * group's call screen, which offers to start it again, and does: the others' phones ring. The
 * user hangs up before anyone answers: the server ends the call for all.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class RestartGroupCallTest {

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
    public void userStartsTheGroupsCallAgain() throws Exception {
        GroupCallSteps s = new GroupCallSteps(d);
        s.ringing();
        shownWithId(s.screen, R.id.img_groupcall_reject).performClick();
        await(() -> Integer.valueOf(0).equals(s.stateOnServer()) ? true : null, "the user is out of the call");
        GroupVoipLeaveResponse left = s.bobPhone.call("grpproxy.groupVoipLeave", new GroupVoipLeaveRequest.Builder()
                .uid(s.bob.uid).gid(s.group.gid).roomid(s.group.callRoom).build(), GroupVoipLeaveResponse.class);
        assertEquals(Integer.valueOf(0), left.ret);

        View screen = s.fromCallsTab().getWindow().getDecorView();
        await(() -> AppDriver.find(screen, TextView.class, "The call ended. Start it again?"), "the call screen says the call is over");
        assertNull("the ended call's panel stands alone", shownWithId(screen, R.id.btn_groupcall_restart));
        shownWithId(screen, R.id.img_action_restart).performClick();

        StandinState.Group again = await(() -> {
            synchronized (d.server.getState()) {
                for (StandinState.Group g : d.server.getState().groups.values()) {
                    if (g.callState == 1 && Integer.valueOf(1).equals(g.callMembers.get(s.ada))) {
                        return g;
                    }
                }
                return null;
            }
        }, "the user's call runs again");
        synchronized (d.server.getState()) {
            assertEquals("Bob's phone rings", Integer.valueOf(2), again.callMembers.get(s.bob.uid));
            assertEquals("Cleo's phone rings", Integer.valueOf(2), again.callMembers.get(s.cleo.uid));
        }

        View inCall = d.open(GroupCallActivity.class, d.awaitStarted(GroupCallActivity.class)).getWindow().getDecorView();
        await(() -> shownWithId(inCall, R.id.img_groupcall_hangup), "the call screen offers to hang up").performClick();
        await(() -> {
            synchronized (d.server.getState()) {
                return again.callState == 0 ? true : null;
            }
        }, "the call is over for all");
    }
}
