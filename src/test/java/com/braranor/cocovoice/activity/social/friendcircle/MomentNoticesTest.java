package com.braranor.cocovoice.activity.social.friendcircle;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.find;
import static com.braranor.baba.AppDriver.shownWithId;
import static com.braranor.baba.AppDriver.textsOf;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.braranor.baba.AddressBook;
import com.braranor.baba.AppDriver;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;
import com.braranor.cocovoice.activity.social.groupnearby.SocialGroupSteps;
import com.braranor.cocovoice.activity.tab.MainTabActivity;
import com.braranor.cocovoice.dao.DaoManager;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.dao.model.UserModel;
import com.obrilia.android.tcplogin.StandinClient;
import com.selvevik.javaserver.snsapp.proto.LikeTopicRequest;
import com.selvevik.javaserver.snsapp.proto.LikeTopicResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.server.StandinState;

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
        StandinState.User bob = d.server.getState().activate("1", "US", "6505550192", "dev-6505550192");
        bob.name = "Bob";
        StandinClient bobPhone = StandinClient.loggedIn(d.server, bob);
        AddressBook.install("Bob", "6505550192");

        MainTabActivity main = d.activateNewUser("6505550191", "Ada");
        View screen = main.getWindow().getDecorView();
        long adaUid = LoginedUserManager.getCurrentUser().getUserId();
        StandinState.User ada = d.server.getState().userByUid(adaUid);
        ada.friends.add(bob.uid);
        bob.friends.add(adaUid);
        long topic = MomentsSteps.postedBefore(d.server.getState(), adaUid, "My new bike");
        // The notices page names the friend as the app knows him when it opens (it shows his
        // number until the address book's match and his profile are in).
        await(() -> {
            UserModel known = DaoManager.getInstance().getUserCache().getUser(bob.uid);
            return known != null && "Bob".equals(known.getDisplayName()) ? known : null;
        }, "the app knows Bob by his name");

        LikeTopicResponse liked = bobPhone.call("snsapp.likeTopic",
                new LikeTopicRequest.Builder().uid(bob.uid).topicid(topic).clientuuid(1L).build(), LikeTopicResponse.class);
        assertEquals(Integer.valueOf(0), liked.ret);

        find(screen, TextView.class, d.app.getString(R.string.main_tab_discover)).performClick();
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
        SocialGroupSteps.back(main);
        SocialGroupSteps.back(main);
        await(() -> shownWithId(screen, R.id.social_moments_unread_cnt) == null ? true : null,
                "the moments entry counts no unread notice");
    }
}
