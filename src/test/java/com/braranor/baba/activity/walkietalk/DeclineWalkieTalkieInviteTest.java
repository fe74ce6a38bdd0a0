/*
 * Reaches the invite screen through WalkieSteps, taps decline and checks the server: the friend's
 * room is marked closed and the user never entered it. The codec and talkie classes are replaced
 * by the shadows named in the configuration.
 */
package com.braranor.baba.activity.walkietalk;

import static com.braranor.baba.AppDriver.await;
import static org.junit.Assert.assertTrue;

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
 * Declining a walkie-talkie invite: the user turns the friend's room down on the invite screen;
 * the server closes the room and the user never enters it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class, shadows = {ShadowBibiCodec.class, ShadowTalkieWalkieNs.class})
public class DeclineWalkieTalkieInviteTest {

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
    public void userDeclinesAFriendsInvite() throws Exception {
        WalkieSteps s = new WalkieSteps(d);
        WTInviteActivity invite = s.invited();
        invite.findViewById(R.id.invite_btn_decline).performClick();
        AppDriver.idle(0);
        // The closed flag is read under the state lock, because the server changes it while the
        // test polls.
        await(() -> {
            synchronized (d.server.getState()) {
                return s.room.closed ? true : null;
            }
        }, "the server closes the declined room");
        // This is checked only after the room is closed, so an entry that came late would already
        // show.
        assertTrue("the user never entered", !s.inRoomOnServer(s.ada));
        // No wait is needed here: by the time the room is closed, the invite screen must already
        // be finishing.
        assertTrue("the invite screen goes away", invite.isFinishing());
    }
}
