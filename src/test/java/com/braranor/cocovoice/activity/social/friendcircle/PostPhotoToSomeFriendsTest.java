package com.braranor.cocovoice.activity.social.friendcircle;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.find;
import static com.braranor.baba.AppDriver.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.widget.TextView;

import com.braranor.baba.AddressBook;
import com.braranor.baba.AppDriver;
import com.braranor.baba.DeviceMedia;
import com.braranor.baba.FriendChat;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;
import com.braranor.cocovoice.activity.chat.sendPicView.MediaSteps;
import com.braranor.cocovoice.activity.social.groupnearby.SocialGroupSteps;
import com.braranor.cocovoice.activity.tab.MainTabActivity;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.obrilia.android.tcplogin.StandinClient;
import com.selvevik.javaserver.snsapp.proto.SnsImageTopicPB;
import com.selvevik.javaserver.snsapp.proto.SnsTopicEvntNtf;
import com.squareup.wire.Wire;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import standin.server.StandinState;

/**
 * A photo taken with the phone's camera from the timeline, posted only to a friend picked on the
 * audience page: that friend hears of it, the other friend doesn't.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class PostPhotoToSomeFriendsTest {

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
    public void userPostsACameraPhotoToOneFriend() throws Exception {
        DeviceMedia.install();
        // Camera, audio and storage permissions are granted on the app's shadow before any screen
        // asks for them.
        shadowOf(d.app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MediaSteps.creativeCameraOff(d);
        StandinState.User bob = d.server.getState().activate("1", "US", "6505550262", "dev-6505550262");
        bob.name = "Bob";
        StandinClient bobPhone = StandinClient.loggedIn(d.server, bob);
        StandinState.User cleo = d.server.getState().activate("1", "US", "6505550263", "dev-6505550263");
        cleo.name = "Cleo";
        StandinClient cleoPhone = StandinClient.loggedIn(d.server, cleo);
        // The address book entries use the same names and numbers as the two server activations
        // above.
        AddressBook.install("Bob", "6505550262", "Cleo", "6505550263");

        MainTabActivity main = d.activateNewUser("6505550261", "Ada");
        View screen = main.getWindow().getDecorView();
        long ada = LoginedUserManager.getCurrentUser().getUserId();
        // Only Bob's and Cleo's server lists gain Ada; Ada's own record is not changed here.
        bob.friends.add(ada);
        cleo.friends.add(ada);
        MomentsSteps.openMoments(d, screen);

        // Menu entry 0 on the timeline opens a sheet; its take-photo item leads on to the camera
        // step.
        SocialGroupSteps.tapMenu(screen, 0);
        MomentsSteps.tapSheetItem(d.app.getString(R.string.take_photo));
        MediaSteps.cameraShoots(d, main, 64, 48);
        // awaitStarted gives the intent the app used to start the composer, and d.open turns it
        // into a running activity.
        SnsUploadActivity composer = d.open(SnsUploadActivity.class, d.awaitStarted(SnsUploadActivity.class));
        type(composer, R.id.sns_edit, "Surprise for Bob");

        composer.findViewById(R.id.share_item).performClick();
        ShadowActivity.IntentForResult asked = MomentsSteps.startedForResult(composer, FriendQuanShareToActivity.class);
        FriendQuanShareToActivity audience = d.open(FriendQuanShareToActivity.class, asked.intent);
        // The share-with option starts the contact picker for a result; the request is kept in
        // pick so its result can be returned.
        audience.findViewById(R.id.select_sharewith).performClick();
        ShadowActivity.IntentForResult pick = MomentsSteps.startedForResult(audience, SelectFriendQuanContactActivity.class);
        SelectFriendQuanContactActivity picker = d.open(SelectFriendQuanContactActivity.class, pick.intent);
        View pickerScreen = picker.getWindow().getDecorView();
        // find gives null until a TextView reading Bob exists, so await waits for the picker's
        // list to fill.
        FriendChat.tapRow(await(() -> find(pickerScreen, TextView.class, "Bob"), "the picker lists Bob"));
        picker.findViewById(R.id.action_bar_right_function_button).performClick();
        // idle(0) runs pending main-looper work after the confirm button, before hand passes the
        // picker's result back.
        AppDriver.idle(0);
        MomentsSteps.hand(picker, audience, pick);
        // The audience page shows the chosen name in share_include, which proves the picker's
        // result arrived.
        assertEquals("Bob", ((TextView) audience.findViewById(R.id.share_include)).getText().toString());
        // Fires the toolbar menu item with id 1 on the audience page; the looper is then idled
        // before its result is handed to the composer.
        audience.toolbar.getMenu().performIdentifierAction(1, 0);
        AppDriver.idle(0);
        MomentsSteps.hand(audience, composer, asked);
        MomentsSteps.post(composer);

        StandinState.Topic posted = await(() -> MomentsSteps.latestOf(d.server.getState(), ada, 0), "the server has Ada's moment");
        // The test expects shareto 2 for a post to chosen friends, and touids must hold exactly
        // Bob's uid and not Cleo's.
        assertEquals("only for the friends picked", 2, posted.shareto);
        assertEquals(Collections.singletonList(bob.uid), posted.touids);
        SnsImageTopicPB content = new Wire().parseFrom(posted.content.toByteArray(), SnsImageTopicPB.class);
        assertEquals("Surprise for Bob", content.desc);
        assertEquals("the camera's photo", 1, content.images.size());
        SnsTopicEvntNtf heard = bobPhone.push("SnsTopicEvtNtf", SnsTopicEvntNtf.class, 10000);
        assertNotNull("Bob hears of it", heard);
        assertEquals(Long.valueOf(posted.topicid), heard.newtopic.topicid);
        // Cleo's channel gets a 3000 limit, and it must yield null.
        assertNull("Cleo hears nothing", cleoPhone.push("SnsTopicEvtNtf", SnsTopicEvntNtf.class, 3000));
    }
}
