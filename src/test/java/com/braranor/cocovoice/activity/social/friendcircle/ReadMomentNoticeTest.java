package com.braranor.cocovoice.activity.social.friendcircle;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.find;
import static com.braranor.baba.AppDriver.textsOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.braranor.baba.AppDriver;
import com.braranor.baba.TestBabaApplication;
import com.braranor.cocovoice.activity.social.groupnearby.SocialGroupSteps;
import com.braranor.cocovoice.activity.tab.MainTabActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A notice the user has read: a friend likes the user's moment; the user opens the notice from
 * the notices page, and back on the timeline it is no longer offered as new.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class ReadMomentNoticeTest {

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
    public void aNoticeTheUserHasReadIsNoLongerOfferedOnTheTimeline() throws Exception {
        // The later checks expect the liked moment to read My new bike and the like to come from
        // Bob.
        MainTabActivity main = MomentsSteps.friendLikesNewUsersMoment(d);
        View screen = main.getWindow().getDecorView();
        MomentsSteps.openMoments(d, screen);
        TextView notice = await(() -> find(screen, TextView.class, "1 new message"), "the timeline offers the new notice");
        ((View) notice.getParent()).performClick();
        AppDriver.idle(0);

        // The user taps Bob's like on the notices page: the liked moment opens.
        View row = await(() -> MomentsSteps.findContaining(screen, "Bob"), "the notices page lists Bob's like");
        // Climbs from the found view to the ancestor that is a direct child of the ListView,
        // because getPositionForView and performItemClick need that row.
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        ListView notices = (ListView) row.getParent();
        int at = notices.getPositionForView(row);
        // Passing the row, its position and the adapter's id makes the item click behave like a
        // real tap on that row.
        notices.performItemClick(row, at, notices.getItemIdAtPosition(at));
        await(() -> textsOf(screen).contains("My new bike") ? true : null, "the liked moment opens");

        // Two back presses, one to leave the opened moment and one to leave the notices page,
        // return to the timeline.
        SocialGroupSteps.back(main);
        SocialGroupSteps.back(main);
        // Both conditions are checked in the same poll, so the read moment must show while the
        // notice text is absent.
        await(() -> textsOf(screen).contains("My new bike") && !textsOf(screen).contains("1 new message") ? true : null,
                "the timeline shows the moment and no longer offers the read notice");
    }
}
