/*
 * One test sets a picture for a group that has none, taking it from the gallery, and then replaces
 * it with a camera shot. Each screen the app starts is captured with awaitStarted and opened with
 * open, and its result is handed back with FriendChat.returnResult to the screen that started it.
 * After each crop it waits until the server's group avatar changes and checks that it is a files/
 * URL on the server. It then reads the other member's push stream until an avatar-change notice
 * carries the same URL. GroupSteps holds the main activity, the current screen view and the other
 * member's phone.
 */
package com.braranor.baba.activity.setting;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.find;
import static com.braranor.baba.AppDriver.shownWithId;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.braranor.baba.AppDriver;
import com.braranor.baba.DeviceMedia;
import com.braranor.baba.FriendChat;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;
import com.braranor.baba.activity.group.GroupSteps;
import com.braranor.cocovoice.activity.chat.sendPicView.GalleryActivity;
import com.braranor.cocovoice.activity.chat.sendPicView.MediaSteps;
import com.braranor.cocovoice.activity.chat.sendPicView.PicMultiSelectActivity;
import com.braranor.cocovoice.utils.crop.CropImage;
import com.selvevik.javaserver.groupchat.proto.EGroupMsgType;
import com.selvevik.javaserver.groupchat.proto.GroupAvatarMsgPB;
import com.selvevik.javaserver.groupchat.proto.GroupMessageNotify;
import com.selvevik.javaserver.immsgntf.proto.ESessionType;
import com.selvevik.javaserver.immsgntf.proto.MessageNtfPB;
import com.squareup.wire.Wire;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.server.StandinState;

/**
 * Groups job 3, the avatar half: on the info page of a group with no picture the user sets one
 * from the gallery; then she opens the picture and replaces it with a photo from the camera.
 * The server keeps each, and the other members' phones are told of the new picture.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class GroupAvatarTest {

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
    public void userSetsThenReplacesTheGroupPicture() throws Exception {
        // Media setup runs before the group is joined, so the gallery has something to list by the
        // time the picker opens.
        MediaSteps.creativeCameraOff(d);
        DeviceMedia.install();
        // The permissions are granted up front, so the app's permission checks pass without a
        // prompt.
        shadowOf(d.app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // One picture is added to the camera album, so the album grid's first cell is that
        // picture.
        DeviceMedia.addPicture("DCIM/Camera", "beach.jpg", 120, 120, 0xff3366cc);
        GroupSteps s = new GroupSteps(d);
        // joinFriendsGroup returns the server's group record, and its avatar field is polled live
        // later.
        StandinState.Group g = s.joinFriendsGroup("Trip");
        s.openGroupInfo();

        shownWithId(s.screen, R.id.profile_avatar).performClick();
        choose(R.string.baba_photo_gallery);
        Intent galleryIntent = d.awaitStarted(GalleryActivity.class);
        GalleryActivity gallery = d.open(GalleryActivity.class, galleryIntent);
        View galleryView = gallery.getWindow().getDecorView();
        // The album is found by the text of the send_photo_camera string in the gallery list.
        TextView camera = await(() -> find(galleryView, TextView.class, d.app.getString(R.string.send_photo_camera)),
                "the gallery lists the camera album");
        FriendChat.tapRow(camera);
        Intent albumIntent = d.awaitStarted(PicMultiSelectActivity.class);
        PicMultiSelectActivity album = d.open(PicMultiSelectActivity.class, albumIntent);
        GridView grid = (GridView) album.findViewById(R.id.grid_view);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        // Results are returned from the inside out: first the album to the gallery, then the
        // gallery to the main activity.
        FriendChat.returnResult(album, gallery, albumIntent);
        FriendChat.returnResult(gallery, s.main, galleryIntent);
        // first holds the first picture's URL, which tells the later wait when the picture has
        // changed.
        String first = cropAndKeep(s, g);

        // The picture is set: tapping it opens it, and its edit action replaces it.
        shownWithId(s.screen, R.id.profile_avatar).performClick();
        Intent viewIntent = d.awaitStarted(SettingViewAvatarActivity.class);
        SettingViewAvatarActivity viewer = d.open(SettingViewAvatarActivity.class, viewIntent);
        // s.screen is pointed at the viewer so that tapAction finds the edit action there.
        s.screen = viewer.getWindow().getDecorView();
        s.tapAction(d.app.getString(R.string.opinion_edit));
        choose(R.string.send_photo_camera);
        // The camera result is a 160 by 120 shot, which the crop screen then opens.
        MediaSteps.cameraShoots(d, viewer, 160, 120);
        Intent cropIntent = d.awaitStarted(CropImage.class);
        CropImage crop = d.open(CropImage.class, cropIntent);
        crop.findViewById(R.id.save).performClick();
        await(() -> crop.isFinishing() ? true : null, "the crop screen saves the picture");
        // This crop result goes back to the viewer that started the flow, not to the main
        // activity.
        FriendChat.returnResult(crop, viewer, cropIntent);
        // The wait accepts only a non-null avatar that differs from first, so an unchanged URL
        // keeps it polling.
        String second = await(() -> g.avatar != null && !g.avatar.equals(first) ? g.avatar : null,
                "the server keeps the new group picture");
        assertTrue(second.startsWith(d.server.httpBaseUrl() + "files/"));
        assertEquals(second, cleoIsTold(s));
    }

    /**
     * Waits for the source sheet and taps the item whose text is the given string resource.
     */
    private void choose(int source) throws Exception {
        AlertDialog sheet = d.awaitDialog("the page asks where the picture comes from");
        FriendChat.tapDialogItem(sheet, d.app.getString(source));
    }

    /** The crop screen saves the picture; the server keeps it as the group's and Cleo is told. */
    private String cropAndKeep(GroupSteps s, StandinState.Group g) throws Exception {
        Intent cropIntent = d.awaitStarted(CropImage.class);
        CropImage crop = d.open(CropImage.class, cropIntent);
        crop.findViewById(R.id.save).performClick();
        await(() -> crop.isFinishing() ? true : null, "the crop screen saves the picture");
        // The first crop was started from the group info page inside the main activity, so its
        // result goes back there.
        FriendChat.returnResult(crop, s.main, cropIntent);
        // Any non-empty avatar counts as set, since the group starts with none.
        String picture = await(() -> g.avatar != null && !g.avatar.isEmpty() ? g.avatar : null,
                "the server keeps the group picture");
        assertTrue(picture.startsWith(d.server.httpBaseUrl() + "files/"));
        assertEquals(picture, cleoIsTold(s));
        return picture;
    }

    /** The picture Cleo's phone is told the group now has. */
    private String cleoIsTold(GroupSteps s) throws Exception {
        // Pushes are read one at a time with a 15000 timeout. Non-group pushes and other group
        // events are skipped, and a null from a timeout fails the assertion instead of looping
        // forever.
        while (true) {
            MessageNtfPB n = s.cleoPhone.push("MsgNtf", MessageNtfPB.class, 15000);
            assertNotNull("Cleo's phone is told of the group picture", n);
            if (n.sessiontype == ESessionType.ESessionType_GroupChat.getValue()) {
                // Decoding takes two steps: the notice's data holds a GroupMessageNotify, and that
                // event's data holds the GroupAvatarMsgPB with the URL.
                GroupMessageNotify event = new Wire().parseFrom(n.data.toByteArray(), GroupMessageNotify.class);
                if (event.type == EGroupMsgType.EGroupMsgType_AvatarChange.getValue()) {
                    return new Wire().parseFrom(event.data.toByteArray(), GroupAvatarMsgPB.class).avatarUrl;
                }
            }
        }
    }
}
