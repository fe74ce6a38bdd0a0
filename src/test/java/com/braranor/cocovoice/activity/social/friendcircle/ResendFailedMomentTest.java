/*
 * Checks that a moment whose picture upload fails stays on the timeline as a failed draft and can
 * be sent again. The test points uploads at an unreachable address, posts a moment, and checks
 * that the row shows "Not posted" and that the server has nothing from the user. It then restores
 * the saved upload address, taps resend, and decodes the moment the server now holds. Finally it
 * waits until the timeline drops the resend row. The driver is created before and stopped after
 * each test.
 */
package com.braranor.cocovoice.activity.social.friendcircle;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.find;
import static com.braranor.baba.AppDriver.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.braranor.baba.AppDriver;
import com.braranor.baba.DeviceMedia;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;
import com.braranor.cocovoice.activity.tab.MainTabActivity;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.config.ServerConfig;
import com.selvevik.javaserver.snsapp.proto.SnsImageTopicPB;
import com.squareup.wire.Wire;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.server.StandinState;

/**
 * A moment whose picture can't be uploaded (the file server is down) stays on the timeline as a
 * failed draft with its resend row; once the file server is back, resend posts it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class ResendFailedMomentTest {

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
    public void aFailedMomentIsKeptAndResent() throws Exception {
        DeviceMedia.install();
        // The picture is put in the camera folder before the user exists, so the composer's
        // "newest picture" is this one.
        DeviceMedia.addPicture("DCIM/Camera", "harbour.jpg", 64, 48, 0xff224466);
        MainTabActivity main = d.activateNewUser("6505550211", "Ada");
        View screen = main.getWindow().getDecorView();
        long ada = LoginedUserManager.getCurrentUser().getUserId();
        MomentsSteps.openMoments(d, screen);

        // The real upload address is kept so it can be restored before the resend; the tap at 77
        // only succeeds with it back in place.
        String upload = ServerConfig.uploadUrl;
        // Nothing is expected to answer on port 1 of the loopback address, so the picture upload
        // fails and the post stays a local failed draft.
        ServerConfig.uploadUrl = "http://127.0.0.1:1/upload";
        SnsUploadActivity composer = MomentsSteps.composeWithNewestPicture(d, main, screen);
        type(composer, R.id.sns_edit, "Harbour lights");
        MomentsSteps.post(composer);
        // The check answers null until the moment's text is on screen and its list row shows the
        // resend row, so the wait ends only once the failure is drawn.
        View resend = await(() -> {
            TextView text = find(screen, TextView.class, "Harbour lights");
            View row = text == null ? null : rowOf(text).findViewById(R.id.friend_circle_topic_resend_layout);
            return row != null && row.isShown() ? row : null;
        }, "the timeline keeps the moment as failed, with its resend row");
        assertEquals("Not posted",
                ((TextView) resend.findViewById(R.id.friend_circle_topic_resendtip_text)).getText().toString());
        // latestOf gives null here, which shows the failed post never created a topic for Ada.
        assertNull("nothing reached the server", MomentsSteps.latestOf(d.server.getState(), ada, 0));

        ServerConfig.uploadUrl = upload;
        resend.findViewById(R.id.friend_circle_topic_resend_text).performClick();
        // The click's work is run before polling the server state.
        AppDriver.idle(0);
        StandinState.Topic posted = await(() -> MomentsSteps.latestOf(d.server.getState(), ada, 0), "the server has the moment resent");
        // The topic body is raw bytes and is decoded with Wire as an image topic to read its text
        // and pictures.
        SnsImageTopicPB content = new Wire().parseFrom(posted.content.toByteArray(), SnsImageTopicPB.class);
        assertEquals("Harbour lights", content.desc);
        assertEquals(1, content.images.size());
        // The same row lookup as above, but the check now answers the text only when the resend
        // row is hidden.
        await(() -> {
            TextView text = find(screen, TextView.class, "Harbour lights");
            return text != null && !rowOf(text).findViewById(R.id.friend_circle_topic_resend_layout).isShown() ? text : null;
        }, "the timeline shows the moment without the resend row");
    }

    /**
     * Climbs from a view to the child of the nearest AdapterView, that is, the list row holding
     * it. The view must sit inside an AdapterView; otherwise the climb leaves the view tree.
     */
    private static View rowOf(View text) {
        View row = text;
        while (!(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        return row;
    }
}
