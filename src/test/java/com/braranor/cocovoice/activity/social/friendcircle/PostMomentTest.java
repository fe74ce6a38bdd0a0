package com.braranor.cocovoice.activity.social.friendcircle;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.find;
import static com.braranor.baba.AppDriver.textsOf;
import static com.braranor.baba.AppDriver.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.braranor.baba.AppDriver;
import com.braranor.baba.DeviceMedia;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;
import com.braranor.cocovoice.activity.social.groupnearby.SocialGroupSteps;
import com.braranor.cocovoice.activity.tab.MainTabActivity;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.obrilia.android.tcplogin.StandinClient;
import com.selvevik.javaserver.snsapp.proto.SnsImageTopicPB;
import com.selvevik.javaserver.snsapp.proto.SnsTopicEvntNtf;
import com.squareup.wire.Wire;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import standin.server.StandinState;

/**
 * Posting moments from the timeline: the user picks a picture of the phone, writes a line and
 * posts it to all, which a friend hears of and the timeline shows; a second one posted as private
 * reaches no one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class PostMomentTest {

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
    public void userPostsAPictureToAllThenOneToNobody() throws Exception {
        DeviceMedia.install();
        DeviceMedia.addPicture("DCIM/Camera", "pier.jpg", 64, 48, 0xff336699);
        // Bob is activated and logged in before Ada exists, so his client is already connected
        // when she posts.
        StandinState.User bob = d.server.getState().activate("1", "US", "6505550162", "dev-6505550162");
        bob.name = "Bob";
        StandinClient bobPhone = StandinClient.loggedIn(d.server, bob);

        MainTabActivity main = d.activateNewUser("6505550161", "Ada");
        View screen = main.getWindow().getDecorView();
        long adaUid = LoginedUserManager.getCurrentUser().getUserId();
        // Friendship is added to both users' server records; the test expects this pairing before
        // Bob is told of Ada's public moment.
        d.server.getState().userByUid(adaUid).friends.add(bob.uid);
        bob.friends.add(adaUid);
        MomentsSteps.openMoments(d, screen);

        SnsUploadActivity composer = MomentsSteps.composeWithNewestPicture(d, main, screen);
        type(composer, R.id.sns_edit, "  Sunset at the pier  ");
        MomentsSteps.post(composer);
        // await polls until latestOf returns a topic of Ada's; this call passes 0, and the second
        // post's wait passes the first topic's id instead.
        StandinState.Topic first = await(() -> MomentsSteps.latestOf(d.server.getState(), adaUid, 0), "the server has Ada's moment");
        // The stored topic content is a serialized image-topic message; Wire decodes it so the
        // text and the image count can be checked.
        SnsImageTopicPB content = new Wire().parseFrom(first.content.toByteArray(), SnsImageTopicPB.class);
        // The composer was given the text with spaces on both sides, so matching the bare text
        // shows the spaces are trimmed before sending.
        assertEquals("the text is trimmed", "Sunset at the pier", content.desc);
        assertEquals(1, content.images.size());
        assertEquals("shared with all", 0, first.shareto);
        // Waits for a topic event push to Bob, with 10000 as the limit; a null result would fail
        // the next assert.
        SnsTopicEvntNtf heard = bobPhone.push("SnsTopicEvtNtf", SnsTopicEvntNtf.class, 10000);
        assertNotNull("Bob hears of the moment", heard);
        assertEquals(Long.valueOf(first.topicid), heard.newtopic.topicid);
        // await retries until the lambda gives a non-null value, so the contains check is mapped
        // to true or null.
        await(() -> textsOf(screen).contains("Sunset at the pier") ? true : null, "Ada's timeline shows her moment");

        // The second one only for herself: the audience page's "private".
        DeviceMedia.addPicture("DCIM/Camera", "desk.jpg", 64, 48, 0xff996633);
        // A second picture was just added, so the newest picture picked here differs from the
        // first post's.
        composer = MomentsSteps.composeWithNewestPicture(d, main, screen);
        type(composer, R.id.sns_edit, "Just for me");
        composer.findViewById(R.id.share_item).performClick();
        // The share item starts the audience page for a result; the captured intent opens that
        // page directly, and hand later returns its result to the composer.
        ShadowActivity.IntentForResult asked = MomentsSteps.startedForResult(composer, FriendQuanShareToActivity.class);
        FriendQuanShareToActivity audience = d.open(FriendQuanShareToActivity.class, asked.intent);
        audience.findViewById(R.id.select_private).performClick();
        MomentsSteps.hand(audience, composer, asked);
        MomentsSteps.post(composer);
        StandinState.Topic second = await(() -> MomentsSteps.latestOf(d.server.getState(), adaUid, first.topicid),
                "the server has Ada's private moment");
        assertEquals("private", 1, second.shareto);
        // A shorter limit of 3000 suffices to show that nothing arrives, and a null result is what
        // passes.
        assertNull("Bob hears nothing of it", bobPhone.push("SnsTopicEvtNtf", SnsTopicEvntNtf.class, 3000));
    }
}
