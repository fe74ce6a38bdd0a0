/*
 * Follows one notice from the server to the screens: the shared step signs up a user whose earlier
 * moment the friend then likes. The discover tab must show an unread count of 1, the timeline a "1
 * new message" entry, and the notices page the friend's name. Clearing the page through its menu
 * and confirming must empty it, and after two steps back the unread count view is gone.
 */
package com.braranor.cocovoice.activity.social.friendcircle;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.find;
import static com.braranor.baba.AppDriver.shownWithId;
import static com.braranor.baba.AppDriver.textsOf;

import android.view.View;
import android.widget.TextView;

import com.braranor.baba.AppDriver;
import com.braranor.baba.R;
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
 * Notices of moments: a friend likes the user's moment; the discover tab counts the unread
 * notice, the timeline offers it, the notices page lists the friend's like and clears it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class MomentNoticesTest {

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
    public void aFriendsLikeOfTheUsersMomentShowsAsANotice() throws Exception {
        MainTabActivity main = MomentsSteps.friendLikesNewUsersMoment(d);
        View screen = main.getWindow().getDecorView();
        find(screen, TextView.class, d.app.getString(R.string.main_tab_discover)).performClick();
        // Polls until the count view is shown and reads exactly "1"; a null return keeps await
        // waiting.
        await(() -> {
            TextView v = (TextView) shownWithId(screen, R.id.social_moments_unread_cnt);
            return v != null && "1".equals(v.getText().toString()) ? v : null;
        }, "the moments entry counts one unread notice");

        MomentsSteps.openMoments(d, screen);
        String oneNew = "1 new message";
        TextView notice = await(() -> find(screen, TextView.class, oneNew), "the timeline offers the new notice");
        ((View) notice.getParent()).performClick();
        AppDriver.idle(0);
        await(() -> textsOf(screen).contains("Bob") ? true : null, "the notices page lists Bob's like");

        // The user clears the notices: the page empties and the discover tab counts none.
        SocialGroupSteps.tapMenu(screen, 1);
        AppDriver.tapPositive(d.awaitDialog("the notices page asks to clear them all"));
        await(() -> !textsOf(screen).contains("Bob") ? true : null, "the notices page is empty");
        // Two steps back: off the notices page, then off the timeline, to the discover tab with
        // its count.
        SocialGroupSteps.back(main);
        SocialGroupSteps.back(main);
        // Passes once shownWithId finds no shown count view.
        await(() -> shownWithId(screen, R.id.social_moments_unread_cnt) == null ? true : null,
                "the moments entry counts no unread notice");
    }
}
