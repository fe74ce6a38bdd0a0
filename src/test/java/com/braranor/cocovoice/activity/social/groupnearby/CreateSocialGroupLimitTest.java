package com.braranor.cocovoice.activity.social.groupnearby;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.shownWithId;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;

import com.braranor.baba.AppDriver;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;
import com.braranor.cocovoice.activity.tab.MainTabActivity;
import com.braranor.cocovoice.dao.LoginedUserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandinState;

/**
 * The limit of social groups a user runs: a user who has applied for one already is told the
 * limit when asking to create another, and no application form opens; without one, it opens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class CreateSocialGroupLimitTest {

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
    public void aUserWhoRunsASocialGroupIsToldTheLimit() throws Exception {
        MainTabActivity main = d.activateNewUser("6505550171", "Ada");
        View screen = main.getWindow().getDecorView();
        long ada = LoginedUserManager.getCurrentUser().getUserId();
        StandinState state = d.server.getState();
        synchronized (state) {
            // Ada applied for a social group before, which waits for the server's audit.
            StandinState.Group mine = new StandinState.Group();
            mine.gid = state.nextId();
            mine.category = 1;
            mine.creator = ada;
            mine.members.add(ada);
            mine.managers.add(ada);
            mine.name = "Ada's book club";
            state.groups.put(mine.gid, mine);
        }

        SocialGroupSteps.openSocialGroups(d, main);
        SocialGroupSteps.tapMenu(screen, 1);
        String limit = "You can create at most 1 social groups.";
        await(() -> limit.equals(ShadowToast.getTextOfLatestToast()) ? true : null, "the page tells the limit");
        assertNull("no application form opens", shownWithId(screen, R.id.btn_submit));
        assertEquals(1, state.groups.size());

        // With that application dropped, the form to apply for a new group opens under its title.
        synchronized (state) {
            state.groups.clear();
        }
        SocialGroupSteps.tapMenu(screen, 1);
        await(() -> AppDriver.textsOf(screen).contains("Apply for a new group\n") ? true : null, "the application form opens");
    }
}
