package com.braranor.cocovoice.activity.social.groupnearby;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.shownWithId;
import static com.braranor.baba.AppDriver.textsOf;
import static com.braranor.baba.AppDriver.type;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;

import com.braranor.baba.AppDriver;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;
import com.braranor.cocovoice.activity.tab.MainTabActivity;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.ui.login.CocoActivateManuaInputCodeActivity;
import com.braranor.cocovoice.ui.login.CocoActivatingWelcomeActivity;
import com.obrilia.android.tcplogin.StandinClient;
import com.selvevik.javaserver.groupchat.proto.SocialGroupTag;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.server.StandinState;

/**
 * A social group whose admins approve who joins: the user's request waits for them, the page
 * says the request is sent, and the user is not a member yet. Signed in again on the phone, the
 * user still finds the request sent. Each test ends its session, so they share a JVM.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class JoinApprovedSocialGroupTest {

    private AppDriver d;
    private long gid;

    @Before
    public void setUp() throws Exception {
        d = new AppDriver();
    }

    @After
    public void tearDown() throws Exception {
        try {
            d.endSession();
        } finally {
            d.stop();
        }
    }

    @Test
    public void aRequestToJoinAnApprovedGroupWaitsForItsAdmins() throws Exception {
        Button join = askToJoinBobsGroup("6505550162", "6505550161");
        assertTrue(textsOf(join.getRootView()).contains("Hiking friends for everybody"));
        assertFalse("no second request", join.isEnabled());
        long ada = LoginedUserManager.getCurrentUser().getUserId();
        assertTrue("the admins have the request", d.server.getState().groups.get(gid).joinApplicants.contains(ada));
        assertFalse("Ada is not in yet", d.server.getState().groups.get(gid).members.contains(ada));
    }

    @Test
    public void theRequestStaysSentAfterTheUserSignsInAgain() throws Exception {
        askToJoinBobsGroup("6505550172", "6505550171");

        // The number is used on another phone; the user signs in on this one again, the same day.
        d.logOutFromAnotherPhone();
        int logged = d.server.getLog().size();
        CocoActivateManuaInputCodeActivity codeScreen = d.reachCodeScreen("6505550171");
        type(codeScreen, R.id.dashline_edittext, await(() -> newSmsCode(logged, "6505550171"),
                "the stand-in sends a new code"));
        AppDriver.tapPositive(d.awaitDialog("the code screen says the number is verified", "Number verified"::equals));
        CocoActivatingWelcomeActivity welcome = d.open(CocoActivatingWelcomeActivity.class,
                d.awaitStarted(CocoActivatingWelcomeActivity.class));
        welcome.findViewById(R.id.welcome_continue).performClick();
        MainTabActivity again = d.open(MainTabActivity.class, d.awaitStarted(MainTabActivity.class));
        View screenAgain = again.getWindow().getDecorView();
        SocialGroupSteps.openSocialGroups(d, again);
        SocialGroupSteps.tapGroup(screenAgain, "Hiking friends");
        Button joinAgain = await(() -> (Button) shownWithId(screenAgain, R.id.social_group_join_button),
                "the group's page opens again");
        await(() -> "Request sent".equals(joinAgain.getText().toString()) ? true : null,
                "the page still says the request is sent");
        assertFalse("no second request", joinAgain.isEnabled());
    }

    /**
     * Bob lists "Hiking friends" with join approval on; Ada signs up, opens the group from the
     * social groups and asks to join. Gives the page's join button; the group's id is in gid.
     */
    private Button askToJoinBobsGroup(String bobPhone, String adaPhone) throws Exception {
        StandinState.User bob = d.server.getState().activate("1", "US", bobPhone, "dev-" + bobPhone);
        bob.name = "Bob";
        gid = SocialGroupSteps.listedGroup(d, StandinClient.loggedIn(d.server, bob), bob.uid, "Hiking friends",
                SocialGroupTag.TRAVEL);
        d.server.getState().groups.get(gid).joinApproval = true;

        MainTabActivity main = d.activateNewUser(adaPhone, "Ada");
        View screen = main.getWindow().getDecorView();
        SocialGroupSteps.openSocialGroups(d, main);
        SocialGroupSteps.tapGroup(screen, "Hiking friends");
        Button join = await(() -> (Button) shownWithId(screen, R.id.social_group_join_button), "the group's page opens");
        join.performClick();
        await(() -> "Request sent".equals(join.getText().toString()) ? true : null,
                "the page says the request is sent");
        return join;
    }

    /** A code the stand-in sent to the phone after the first logged lines. */
    private String newSmsCode(int after, String phone) {
        List<String> log = d.server.getLog();
        Pattern p = Pattern.compile("SMS to \\+\\d+ " + phone + ": (\\d+) ");
        String code = null;
        for (String line : log.subList(after, log.size())) {
            Matcher m = p.matcher(line);
            if (m.find()) {
                code = m.group(1);
            }
        }
        return code;
    }
}
