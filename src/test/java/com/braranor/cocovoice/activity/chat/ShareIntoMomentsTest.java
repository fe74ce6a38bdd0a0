/*
 * Shares a picture into moments and checks what reaches the server. The picture is added before
 * Ada logs in, then sent as an ACTION_SEND stream to MomentShareActivity, and the
 * SnsUploadActivity it starts is opened from its intent. A line is typed, the toolbar item with id
 * 1 is fired and pending work is run. The test then polls the server's topics for one sent by Ada
 * and decodes its content as an image topic.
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
import com.braranor.cocovoice.activity.social.friendcircle.SnsUploadActivity;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.selvevik.javaserver.snsapp.proto.SnsImageTopicPB;
import com.squareup.wire.Wire;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

import standin.server.StandinState;

/**
 * Sharing a picture from another app into moments: the share opens the moment composer with the
 * picture, the user writes a line and posts, and the server has the moment with the uploaded
 * picture.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class ShareIntoMomentsTest {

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
    public void aPictureSharedFromAnotherAppIsPostedAsAMoment() throws Exception {
        DeviceMedia.install();
        File picture = DeviceMedia.addPicture("DCIM/Camera", "lake.jpg", 120, 90, 0xff3366cc);
        d.activateNewUser("6505550181", "Ada");
        // This uid is what the topic search compares against each topic's sender.
        long ada = LoginedUserManager.getCurrentUser().getUserId();

        Intent share = new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(picture));
        MomentShareActivity shareScreen = d.open(MomentShareActivity.class, share);
        assertTrue("the share screen hands over and closes", shareScreen.isFinishing());
        SnsUploadActivity composer = d.open(SnsUploadActivity.class, d.awaitStarted(SnsUploadActivity.class));
        type(composer, R.id.sns_edit, "Evening at the lake");
        // Fires the toolbar menu item with id 1 through the menu itself rather than through a view
        // click.
        composer.toolbar.getMenu().performIdentifierAction(1, 0);
        AppDriver.idle(0);

        // Scans the topics under the state's lock and returns the first one whose sender is Ada;
        // the null returned after the lock is released lets await try again.
        StandinState.Topic moment = await(() -> {
            synchronized (d.server.getState()) {
                for (StandinState.Topic t : d.server.getState().topics.values()) {
                    if (t.sender == ada) {
                        return t;
                    }
                }
            }
            return null;
        }, "the server has Ada's moment");
        // The topic's content bytes decode as SnsImageTopicPB, which holds the typed line in desc
        // and the list of images.
        SnsImageTopicPB pictures = new Wire().parseFrom(moment.content.toByteArray(), SnsImageTopicPB.class);
        assertEquals("Evening at the lake", pictures.desc);
        assertEquals(1, pictures.images.size());
        // Only the prefix is checked: the image URL must lie under the server's files/ path.
        assertTrue("the picture was uploaded to the server: " + pictures.images.get(0).imgurl,
                pictures.images.get(0).imgurl.startsWith(d.server.httpBaseUrl() + "files/"));
    }
}
