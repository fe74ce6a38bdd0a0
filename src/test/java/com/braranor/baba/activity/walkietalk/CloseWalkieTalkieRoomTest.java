package com.braranor.baba.activity.walkietalk;

import static com.braranor.baba.AppDriver.await;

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
 * Closing a walkie-talkie room: the user in a room with a friend taps close; the user leaves the
 * room on the server and the room screen goes away.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class, shadows = {ShadowBibiCodec.class, ShadowTalkieWalkieNs.class})
public class CloseWalkieTalkieRoomTest {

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
    public void userClosesTheRoom() throws Exception {
        WalkieSteps s = new WalkieSteps(d);
        WalkieTalkieActivity screen = s.inRoom();
        screen.findViewById(R.id.btn_close).performClick();
        await(() -> s.inRoomOnServer(s.ada) ? null : true, "the user leaves the room on the server");
        AppDriver.idle(2500);
        await(() -> screen.isFinishing() ? true : null, "the room screen closes");
    }
}
