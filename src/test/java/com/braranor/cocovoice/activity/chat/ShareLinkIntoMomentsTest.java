/*
 * Runs two shares into MomentShareActivity in turn within one test. The first share sends ten
 * pictures and must leave the toast about nine. The second is a plain-text share whose subject and
 * padded address become a link. The composer it starts is opened, a line is typed and
 * MomentsSteps.post sends it. MomentsSteps.latestOf then finds Ada's moment on the server, and its
 * content is decoded as a web clip.
 */
package com.braranor.cocovoice.activity.chat;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.braranor.baba.AppDriver;
import com.braranor.baba.DeviceMedia;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;
import com.braranor.cocovoice.activity.social.friendcircle.MomentsSteps;
import com.braranor.cocovoice.activity.social.friendcircle.SnsUploadActivity;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.selvevik.javaserver.snsapp.proto.SnsWebClipTopicPB;
import com.squareup.wire.Wire;

import java.io.File;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandinState;

/**
 * Sharing from another app into moments: ten pictures at once are refused with the limit of
 * nine; a web address opens the composer with the link, which is posted as a web-link moment.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class ShareLinkIntoMomentsTest {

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
    public void aWebAddressSharedFromAnotherAppIsPostedAsALinkMoment() throws Exception {
        DeviceMedia.install();
        ArrayList<Uri> ten = new ArrayList<Uri>();
        for (int i = 0; i < 10; i++) {
            // Ten small pictures are added, each with a colour computed from its index.
            File picture = DeviceMedia.addPicture("DCIM/Camera", "p" + i + ".jpg", 32, 24, 0xff000000 + i * 0x101010);
            ten.add(Uri.fromFile(picture));
        }
        // Login comes after the pictures are on the phone.
        d.activateNewUser("6505550231", "Ada");
        long ada = LoginedUserManager.getCurrentUser().getUserId();

        // The opened screen is not kept, because only the toast is checked for the over-limit
        // share.
        d.open(MomentShareActivity.class, new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/jpeg")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, ten));
        assertEquals("You can select up to 9 photos.", ShadowToast.getTextOfLatestToast());

        MomentShareActivity shareScreen = d.open(MomentShareActivity.class, new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, "Trail guide").putExtra(Intent.EXTRA_TEXT, " https://trails.example.org/ridge "));
        assertTrue("the share screen hands over and closes", shareScreen.isFinishing());
        SnsUploadActivity composer = d.open(SnsUploadActivity.class, d.awaitStarted(SnsUploadActivity.class));
        type(composer, R.id.sns_edit, "Next weekend?");
        MomentsSteps.post(composer);

        // latestOf is given the state, Ada's uid and 0, and await repeats the call until it
        // returns a topic.
        StandinState.Topic moment = await(() -> MomentsSteps.latestOf(d.server.getState(), ada, 0), "the server has Ada's moment");
        // A datatype of 17 is what this assertion's message names a web-link moment.
        assertEquals("a web-link moment", 17, moment.datatype);
        SnsWebClipTopicPB link = new Wire().parseFrom(moment.content.toByteArray(), SnsWebClipTopicPB.class);
        assertEquals("Next weekend?", link.desc);
        assertEquals("https://trails.example.org/ridge", link.webClip.url);
        // The share's EXTRA_SUBJECT comes back as the clip's title.
        assertEquals("Trail guide", link.webClip.title);
    }
}
