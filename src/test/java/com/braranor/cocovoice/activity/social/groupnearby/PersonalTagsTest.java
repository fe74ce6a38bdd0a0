/*
 * Walks a new user through the personal tags pages reached from the drawer's Social groups row:
 * gender and age band on the first page, topics on the second. It then reads the user's record on
 * the server to check the stored age range and topic values. Finally it waits for the groups page
 * to open with two seeded groups and expects the travel one above the music one.
 */
package com.braranor.cocovoice.activity.social.groupnearby;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.find;
import static com.braranor.baba.AppDriver.shownWithId;
import static com.braranor.baba.AppDriver.textsOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.braranor.baba.AppDriver;
import com.braranor.baba.MainDrawer;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;
import com.braranor.cocovoice.activity.social.friendcircle.MomentsSteps;
import com.braranor.cocovoice.activity.tab.MainTabActivity;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.obrilia.android.tcplogin.StandinClient;
import com.selvevik.javaserver.groupchat.proto.SocialGroupTag;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.server.StandinState;

/**
 * The user's own tags for the social groups: gender and age band (Next waits for both), then the
 * topics she likes out of the ten offered; the server keeps them, and the social groups page that
 * opens next shows a group of a liked topic first.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class PersonalTagsTest {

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
    public void userSetsHerPersonalTags() throws Exception {
        StandinState.User bob = d.server.getState().activate("1", "US", "6505550272", "dev-6505550272");
        // Jazz nights is listed before Hiking friends, so the order checked at the end is not
        // simply the order in which the groups were listed.
        SocialGroupSteps.listedGroup(d, StandinClient.loggedIn(d.server, bob), bob.uid, "Jazz nights",
                SocialGroupTag.MusicAndMovie);
        StandinState.User carol = d.server.getState().activate("1", "US", "6505550273", "dev-6505550273");
        SocialGroupSteps.listedGroup(d, StandinClient.loggedIn(d.server, carol), carol.uid, "Hiking friends",
                SocialGroupTag.TRAVEL);

        MainTabActivity main = d.activateNewUser("6505550271", "Ada");
        View screen = main.getWindow().getDecorView();
        // The server's record of Ada is fetched once; the later waits and checks read this same
        // object.
        StandinState.User ada = d.server.getState().userByUid(LoginedUserManager.getCurrentUser().getUserId());
        MainDrawer.open(main, "Social groups");
        View next = await(() -> shownWithId(screen, R.id.next), "the personalization page opens");
        assertFalse("Next waits for gender and age", next.isEnabled());

        shownWithId(screen, R.id.gender_row).performClick();
        // The sheet item is matched by the app's own string for Female, and the row is then
        // checked against the English text it shows.
        MomentsSteps.tapSheetItem(d.app.getString(R.string.baba_Social_group_Female));
        assertEquals("Female",
                ((TextView) shownWithId(screen, R.id.gender_row_text)).getText().toString());
        assertFalse("Next still waits for the age", next.isEnabled());
        shownWithId(screen, R.id.age_row).performClick();
        MomentsSteps.tapSheetItem("25-34");
        assertEquals("25-34", ((TextView) shownWithId(screen, R.id.age_row_text)).getText().toString());
        assertTrue(next.isEnabled());
        next.performClick();
        AppDriver.idle(0);

        // Every topic starts picked: she keeps travel and pets only.
        await(() -> shownWithId(screen, R.id.choose_group_tag_next_button), "the topics page opens");
        // Each topic name in the app's tag_names array other than Travel and Pets is tapped once
        // to unpick it; with the ten topics offered that is eight taps, leaving only the two she
        // keeps.
        for (String topic : d.app.getResources().getStringArray(R.array.tag_names)) {
            if (!topic.equals("Travel") && !topic.equals("Pets")) {
                View row = await(() -> find(screen, TextView.class, topic), "the topics page lists " + topic);
                // The tap goes to the enclosing social_group_tag_RL row, found by walking up from
                // the label; the walk relies on each label sitting inside such a row.
                while (row.getId() != R.id.social_group_tag_RL) {
                    row = (View) row.getParent();
                }
                row.performClick();
            }
        }
        shownWithId(screen, R.id.choose_group_tag_next_button).performClick();
        AppDriver.idle(0);

        // The wait ends once interestGender on the server reads 2; the age and topic checks follow
        // only then, under the state's lock.
        await(() -> ada.interestGender == 2 ? true : null, "the server keeps her tags");
        synchronized (d.server.getState()) {
            // The picked band "25-34" is expected back as a start of 25 and an end of 34, and the
            // topics as exactly the values of TRAVEL and Pets.
            assertEquals(25, ada.interestAgeStart);
            assertEquals(34, ada.interestAgeEnd);
            assertEquals(new HashSet<>(Arrays.asList(SocialGroupTag.TRAVEL.getValue(), SocialGroupTag.Pets.getValue())),
                    ada.interestTags);
        }
        MainTabActivity groups = d.open(MainTabActivity.class, d.awaitStarted(MainTabActivity.class));
        View page = groups.getWindow().getDecorView();
        String list = await(() -> {
            String t = textsOf(page);
            return t.contains("Hiking friends") && t.contains("Jazz nights") ? t : null;
        }, "the social groups page opens with both groups");
        // textsOf gives the page's texts as one string, so a smaller index means Hiking friends
        // comes earlier on the page than Jazz nights.
        assertTrue("the travel group comes first", list.indexOf("Hiking friends") < list.indexOf("Jazz nights"));
    }
}
