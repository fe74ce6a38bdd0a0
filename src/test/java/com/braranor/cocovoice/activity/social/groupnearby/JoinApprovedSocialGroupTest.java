package com.braranor.cocovoice.activity.social.groupnearby;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.shownWithId;
import static com.braranor.baba.AppDriver.textsOf;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;

import com.braranor.baba.AppDriver;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;
import com.braranor.cocovoice.activity.tab.MainTabActivity;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.obrilia.android.tcplogin.StandinClient;
import com.selvevik.javaserver.groupchat.proto.SocialGroupTag;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.server.StandinState;

/**
 * A social group whose admins approve who joins: the user's request waits for them, the page
 * says the request is sent, and the user is not a member yet.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class JoinApprovedSocialGroupTest {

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
    public void aRequestToJoinAnApprovedGroupWaitsForItsAdmins() throws Exception {
        StandinState.User bob = d.server.getState().activate("1", "US", "6505550162", "dev-6505550162");
        bob.name = "Bob";
        long gid = SocialGroupSteps.listedGroup(d, StandinClient.loggedIn(d.server, bob), bob.uid, "Hiking friends",
                SocialGroupTag.TRAVEL);
        d.server.getState().groups.get(gid).joinApproval = true;

        MainTabActivity main = d.activateNewUser("6505550161", "Ada");
        View screen = main.getWindow().getDecorView();
        SocialGroupSteps.openSocialGroups(d, main);
        SocialGroupSteps.tapGroup(screen, "Hiking friends");
        Button join = await(() -> (Button) shownWithId(screen, R.id.social_group_join_button), "the group's page opens");
        assertTrue(textsOf(screen).contains("Hiking friends for everybody"));

        join.performClick();
        await(() -> "Request sent".equals(join.getText().toString()) ? true : null,
                "the page says the request is sent");
        assertFalse("no second request", join.isEnabled());
        long ada = LoginedUserManager.getCurrentUser().getUserId();
        assertTrue("the admins have the request", d.server.getState().groups.get(gid).joinApplicants.contains(ada));
        assertFalse("Ada is not in yet", d.server.getState().groups.get(gid).members.contains(ada));
    }
}
