package com.braranor.baba.activity.walkietalk;

import com.braranor.baba.AppDriver;
import com.braranor.baba.TestBabaApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Being invited into a walkie-talkie room: a friend opens a room with the user; the user's phone
 * shows the full-screen invite, the user accepts, enters the room on the server and sees the room
 * screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class, shadows = {ShadowBibiCodec.class, ShadowTalkieWalkieNs.class})
public class AcceptWalkieTalkieInviteTest {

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
    public void userAcceptsAFriendsWalkieTalkieInvite() throws Exception {
        new WalkieSteps(d).inRoom();
    }
}
