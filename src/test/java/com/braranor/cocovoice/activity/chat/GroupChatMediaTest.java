/*
 * Drives the app under Robolectric through one long group-chat run. It seeds the fake device with
 * a picture, a 3000-byte document, a known place and a phone location, then joins a three-member
 * group through GroupSteps. It then sends voice, picture, document, place and contact card from
 * the one chat screen that GroupSteps holds. After each send, membersGet reads both other members'
 * standin push queues until a group message of that sub-item type arrives, and the test decodes
 * its payload with Wire, downloading and decrypting uploaded files where needed. Each read
 * discards the pushes before its match, so a later step never picks up an earlier step's message.
 */
package com.braranor.cocovoice.activity.chat;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.find;
import static com.braranor.baba.AppDriver.shownWithId;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.braranor.baba.AppDriver;
import com.braranor.cocovoice.activity.map.PlaceSteps;
import com.braranor.baba.DeviceMedia;
import com.braranor.baba.FriendChat;
import com.braranor.baba.PlayServices;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;
import com.braranor.baba.activity.group.GroupSteps;
import com.braranor.cocovoice.activity.chat.contactcard.ContactCardInfoActivity;
import com.braranor.cocovoice.activity.chat.item.ContactCardItem;
import com.braranor.cocovoice.activity.chat.sendPicView.GalleryActivity;
import com.braranor.cocovoice.activity.chat.sendPicView.MediaSteps;
import com.braranor.cocovoice.activity.chat.sendPicView.PicMultiSelectActivity;
import com.braranor.cocovoice.activity.chat.sendPicView.SendPicViewActivity;
import com.braranor.cocovoice.activity.map.MapActivity;
import com.obrilia.android.tcplogin.StandinClient;
import com.selvevik.javaserver.groupchat.proto.GroupMessageNotify;
import com.selvevik.javaserver.groupchat.proto.SendGroupMessageRequest;
import com.selvevik.javaserver.groupchat.proto.SendGroupMessageResponse;
import com.selvevik.javaserver.imchatserver.proto.EChatSubItemType;
import com.selvevik.javaserver.imchatserver.proto.IMChatAudioItemPB;
import com.selvevik.javaserver.imchatserver.proto.IMChatContactCardItemPB;
import com.selvevik.javaserver.imchatserver.proto.IMChatDocumentItemPB;
import com.selvevik.javaserver.imchatserver.proto.IMChatImageItemPB;
import com.selvevik.javaserver.imchatserver.proto.IMChatLocationItemPB;
import com.selvevik.javaserver.immsgntf.proto.ESessionType;
import com.selvevik.javaserver.immsgntf.proto.MessageNtfPB;
import com.squareup.wire.Wire;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import okio.ByteString;
import standin.server.StandinState;

/**
 * Media in a group chat: in the group of Ada, Bob and Cleo, the user sends a voice message, a
 * picture from the gallery, a document, a nearby place and a contact card through the group's
 * chat screens; the voice, picture and document go up to the file server, and both members'
 * phones get each as a group message of its type. A card Cleo sends shows in the open group chat.
 * (Stickers take the card's and the place's path: no upload, the same group message.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class, shadows = PlayServices.class,
        instrumentedPackages = "com.google.android.gms.common")
public class GroupChatMediaTest {

    /**
     * App and server driver, created fresh in setUp and stopped in tearDown.
     */
    private AppDriver d;

    @Before
    public void setUp() throws Exception {
        d = new AppDriver();
        // Touch mode is set before any screen opens, because the voice button is later driven by
        // raw MotionEvents rather than clicks.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        ChatMediaSteps.microphone();
    }

    @After
    public void tearDown() {
        d.stop();
    }

    /**
     * The next group message of the type that reaches the member's phone in the group, passing
     * the group's notices; Bob's and Cleo's phones get the same.
     */
    private static GroupMessageNotify membersGet(GroupSteps steps, long gid, EChatSubItemType type) throws Exception {
        GroupMessageNotify bobs = memberGets(steps.bobPhone(), gid, type, "Bob's phone gets the group's " + type);
        GroupMessageNotify cleos = memberGets(steps.cleoPhone, gid, type, "Cleo's phone gets the group's " + type);
        // Both phones must get byte-identical payloads, so a fan-out that differs per member fails
        // here.
        assertEquals(bobs.data, cleos.data);
        // fromuid is a boxed field, so the cast picks the long overload of assertEquals instead of
        // comparing a Long with a boxed long as Objects.
        assertEquals(steps.me(), (long) bobs.fromuid);
        // Bob's copy is returned; since the data was just shown equal, the choice of copy does not
        // matter.
        return bobs;
    }

    /**
     * Runs inside await, which retries while null comes back. Each pass drains the phone's MsgNtf
     * pushes, waiting briefly per pull, and throws away non-group pushes and group messages of
     * another group or type.
     */
    private static GroupMessageNotify memberGets(StandinClient phone, long gid, EChatSubItemType type, String what) throws Exception {
        return await(() -> {
            for (MessageNtfPB ntf; (ntf = phone.push("MsgNtf", MessageNtfPB.class, 50)) != null; ) {
                // Only group-chat sessions carry a GroupMessageNotify in data, so other session
                // types are skipped without parsing.
                if (ntf.sessiontype == ESessionType.ESessionType_GroupChat.getValue()) {
                    GroupMessageNotify n = new Wire().parseFrom(ntf.data.toByteArray(), GroupMessageNotify.class);
                    if (n.gid == gid && n.type == type.getValue()) {
                        return n;
                    }
                }
            }
            return null;
        }, what);
    }

    @Test
    public void userSendsMediaToTheGroupAndSeesACardFromCleo() throws Exception {
        DeviceMedia.install();
        // Gives external storage stat figures (1048576 blocks in all, 524288 free and available),
        // so space queries on it report room for the recording, picture and document.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        // The only picture on the device, so it is the first cell the camera album grid shows
        // later.
        DeviceMedia.addPicture("DCIM/Camera", "beach.jpg", 160, 120, Color.BLUE);
        File folder = new File(Environment.getExternalStorageDirectory(), "Download");
        folder.mkdirs();
        // Fills the buffer with i*7 cut to a byte; for example, index 40 gives 280, stored as 24.
        // Unlike a zero-filled buffer, this lets the byte-for-byte check at the end notice a blank
        // or shifted file.
        byte[] content = new byte[3000];
        for (int i = 0; i < content.length; i++) {
            content[i] = (byte) (i * 7);
        }
        FileOutputStream out = new FileOutputStream(new File(folder, "plan.pdf"));
        out.write(content);
        out.close();
        // The server is told about the cafe that the map's nearby list should offer.
        PlaceSteps.serverKnows(d, "Blue Cafe", 37.4240, -122.0845, "5 Shore Rd", "p1");
        // The phone sits 0.002 degrees of latitude (about 220 m) south of the cafe, close enough
        // for it to be listed as nearby.
        PlaceSteps.phoneIsAt(d, 37.4220, -122.0841);
        // Granted up front so no permission prompt interrupts recording or the map.
        shadowOf(d.app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        GroupSteps steps = new GroupSteps(d);
        StandinState.Group group = steps.joinFriendsGroup("Weekend");
        // Every step below looks for its views on this same chat screen.
        View screen = steps.screen;

        // A voice message, the voice button held a second and a half.
        View voice = shownWithId(screen, R.id.chat_voice_btn);
        // Pressing without releasing starts the recording.
        voice.dispatchTouchEvent(ChatMediaSteps.touch(MotionEvent.ACTION_DOWN));
        // The wait runs on the wall clock, not the looper's clock. It idles the main looper each
        // pass so posted UI work keeps running while the button stays down for 1500 ms.
        for (long end = System.currentTimeMillis() + 1500; System.currentTimeMillis() < end; Thread.sleep(50)) {
            AppDriver.idle(100);
        }
        // Releasing the button ends the recording and sends it.
        voice.dispatchTouchEvent(ChatMediaSteps.touch(MotionEvent.ACTION_UP));
        IMChatAudioItemPB sound = new Wire().parseFrom(membersGet(steps, group.gid, EChatSubItemType.EChatSubItemType_Audio)
                .data.toByteArray(), IMChatAudioItemPB.class);
        // The upload is stored encrypted: the file is fetched from its URL and decrypted with the
        // message's key, trimmed by its stated size, before the AMR header check on the first six
        // bytes.
        byte[] amr = ChatMediaSteps.decrypt(ChatMediaSteps.download(sound.cryptfileurl), sound.fileaes256key, sound.filesize);
        assertEquals("an AMR file", "#!AMR\n", new String(amr, 0, 6, "US-ASCII"));

        // A picture from the gallery's camera album.
        shownWithId(screen, R.id.chat_camera_btn).performClick();
        FriendChat.tapMenuItem(d.app.getString(R.string.baba_photo_gallery));
        // Robolectric only records started activities, so each screen is taken from the recorded
        // Intent and opened explicitly with d.open.
        Intent galleryIntent = d.awaitStarted(GalleryActivity.class);
        GalleryActivity gallery = d.open(GalleryActivity.class, galleryIntent);
        View galleryScreen = gallery.getWindow().getDecorView();
        FriendChat.tapRow(await(() -> find(galleryScreen, TextView.class, d.app.getString(R.string.send_photo_camera)),
                "the gallery lists the camera album"));
        Intent albumIntent = d.awaitStarted(PicMultiSelectActivity.class);
        PicMultiSelectActivity album = d.open(PicMultiSelectActivity.class, albumIntent);
        GridView grid = (GridView) album.findViewById(R.id.grid_view);
        // Picks the first grid cell, which is the beach picture added earlier.
        grid.performItemClick(grid.getChildAt(0), 0, grid.getItemIdAtPosition(0));
        Intent previewIntent = d.awaitStarted(SendPicViewActivity.class);
        SendPicViewActivity preview = d.open(SendPicViewActivity.class, previewIntent);
        preview.findViewById(R.id.send_text).performClick();
        // Results are handed back in reverse order of opening (preview to album, album to gallery,
        // gallery to the main screen), so each reaches the activity that started it.
        FriendChat.returnResult(preview, album, previewIntent);
        FriendChat.returnResult(album, gallery, albumIntent);
        FriendChat.returnResult(gallery, steps.main, galleryIntent);
        IMChatImageItemPB picture = new Wire().parseFrom(membersGet(steps, group.gid, EChatSubItemType.EChatSubItemType_Image)
                .data.toByteArray(), IMChatImageItemPB.class);
        assertTrue(picture.imgurl, picture.imgurl.startsWith(d.server.httpBaseUrl() + "files/"));
        byte[] jpeg = Files.readAllBytes(MediaSteps.opened(picture.imgurl, picture.filesize, picture.fileaes256key).toPath());
        // The mask turns the signed byte -1 into 255, so the two bytes compare against the JPEG
        // start marker 0xFF 0xD8.
        assertTrue("a JPEG", (jpeg[0] & 0xff) == 0xff && (jpeg[1] & 0xff) == 0xd8);

        // A document from the phone's Download folder.
        shownWithId(screen, R.id.chat_camera_btn).performClick();
        FriendChat.tapMenuItem(d.app.getString(R.string.baba_common_file));
        // The file picker shows inside the chat screen itself, so the rows are looked up on
        // screen, not on a new activity.
        FriendChat.tapRow(await(() -> find(screen, TextView.class, d.app.getString(R.string.baba_file_itnstorage)),
                "the file picker lists the phone's storage"));
        FriendChat.tapRow(await(() -> find(screen, TextView.class, "Download"), "the storage lists the Download folder"));
        FriendChat.tapRow(await(() -> find(screen, TextView.class, "plan.pdf"), "the folder lists the document"));
        IMChatDocumentItemPB document = new Wire().parseFrom(membersGet(steps, group.gid, EChatSubItemType.EChatSubItemType_Document)
                .data.toByteArray(), IMChatDocumentItemPB.class);
        assertEquals("plan.pdf", document.file_name);
        byte[] file = ChatMediaSteps.download(document.file_url);
        // Decrypts only when the message carries a non-empty key; otherwise the downloaded bytes
        // are compared as they are.
        if (document.fileaes256key != null && !document.fileaes256key.isEmpty()) {
            file = ChatMediaSteps.decrypt(file, document.fileaes256key, document.file_size);
        }
        assertArrayEquals("the members open the very document", content, file);

        // A place nearby from the map.
        await(() -> shownWithId(screen, R.id.chat_camera_btn), "back in the group's chat").performClick();
        FriendChat.tapMenuItem(d.app.getString(R.string.send_location_title));
        Intent mapIntent = d.awaitStarted(MapActivity.class);
        MapActivity map = d.open(MapActivity.class, mapIntent);
        ListView nearby = (ListView) map.findViewById(R.id.nearby_listview);
        FriendChat.tapRow(await(() -> find(nearby, TextView.class, "Blue Cafe"), "the map lists the cafe nearby"));
        // Fires the map toolbar's menu action by its id; the call returns true only if a handler
        // took it.
        assertTrue(map.toolbar.getMenu().performIdentifierAction(4, 0));
        // The map's result goes back to the main screen, which sends the place.
        FriendChat.returnResult(map, steps.main, mapIntent);
        IMChatLocationItemPB place = new Wire().parseFrom(membersGet(steps, group.gid, EChatSubItemType.EChatSubItemType_Location)
                .data.toByteArray(), IMChatLocationItemPB.class);
        // The sent coordinates are the cafe's, not the phone's, so the message carries the picked
        // place rather than the current position.
        assertEquals(37.4240, place.lat, 1e-6);
        assertEquals(-122.0845, place.lngt, 1e-6);

        // Cleo's card from the phone's contacts.
        shownWithId(screen, R.id.chat_camera_btn).performClick();
        FriendChat.tapMenuItem(d.app.getString(R.string.baba_send_contact));
        // Skips any other launches still recorded until the contact picker's ACTION_PICK intent
        // comes up; null makes await try again.
        Intent pick = await(() -> {
            Intent next = shadowOf(d.app).getNextStartedActivity();
            while (next != null && !Intent.ACTION_PICK.equals(next.getAction())) {
                next = shadowOf(d.app).getNextStartedActivity();
            }
            return next;
        }, "the phone's contact picker opens");
        // Answers the picker as if a contact had been chosen; the assertions below show it
        // resolves to Cleo.
        shadowOf(steps.main).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, 2)));
        // Runs queued main-thread work so the app reacts to the result and starts the card screen.
        AppDriver.idle(0);
        ContactCardInfoActivity card = d.open(ContactCardInfoActivity.class, d.awaitStarted(ContactCardInfoActivity.class));
        card.findViewById(R.id.contactcard_send).performClick();
        // The card travels as a JSON string inside the proto, so it is parsed again to check its
        // fields.
        JSONObject sent = new JSONObject(new Wire().parseFrom(membersGet(steps, group.gid, EChatSubItemType.EChatSubItemType_ContactCard)
                .data.toByteArray(), IMChatContactCardItemPB.class).contactJson);
        assertEquals("Cleo", sent.getString("firstName"));
        assertEquals("6505550103", sent.getJSONArray("phones").getJSONObject(0).getString("number"));

        // Cleo sends Dan's card to the group: it shows in the open chat.
        SendGroupMessageResponse answer = steps.cleoPhone.call("grpproxy.sendGroupMessage", new SendGroupMessageRequest.Builder()
                .gid(group.gid).uid(steps.cleo.uid).msgid(6101L).type(EChatSubItemType.EChatSubItemType_ContactCard.getValue())
                .data(ByteString.of(new IMChatContactCardItemPB.Builder()
                        .contactJson("{\"firstName\":\"Dan\",\"phones\":[{\"number\":\"6505550199\",\"type\":3}],\"emails\":[]}")
                        .build().toByteArray())).build(), SendGroupMessageResponse.class);
        // The request must be accepted (ret 0) before the test waits for the bubble.
        assertEquals(0, (int) answer.ret);
        View bubble = ChatMediaSteps.awaitNewest(screen, ContactCardItem.class, 2, "the group's chat shows Dan's card");
        // The bubble's texts are the failure message, so a failing run shows what the bubble held.
        assertTrue(AppDriver.textsOf(bubble), AppDriver.textsOf(bubble).contains("Dan"));
    }
}
