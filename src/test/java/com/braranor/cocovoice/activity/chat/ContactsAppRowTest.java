/*
 * One test wires Bob up, lets the app's own sync write his rows into the phone's contacts, and
 * reads back the id of his video call row. It then starts ChatProfileActivity with an ACTION_VIEW
 * intent on that row, as the Contacts app would. CallSteps handles the permission explanation and
 * reads Bob's call items, and the server state confirms who the call room's callee is.
 */
package com.braranor.cocovoice.activity.chat;

import static com.braranor.baba.AppDriver.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract.Data;
import android.widget.TextView;

import com.braranor.baba.AppDriver;
import com.braranor.baba.FriendChat;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;
import com.braranor.cocovoice.activity.contacts.sync.PhoneContacts;
import com.selvevik.javaserver.imchatserver.proto.EVoipActionType;
import com.selvevik.javaserver.imchatserver.proto.IMChatRTCItemPB;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The phone's Contacts app opens the video call row the app's own sync wrote for Bob: once the
 * user allows the microphone and camera, the video call screen opens and Bob's phone rings for a
 * video call.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class ContactsAppRowTest {

    /**
     * MIME type of the video call row; used both in the query and as the type on the view intent,
     * so the two must match.
     */
    private static final String VIDEO_ROW = "vnd.android.cursor.item/vnd.baba.call.video";

    private AppDriver d;

    @Before
    public void setUp() throws Exception {
        // Created in setUp and stopped in tearDown, so each test gets its own driver and server.
        d = new AppDriver();
    }

    @After
    public void tearDown() {
        d.stop();
    }

    @Test
    public void contactsAppVideoCallRowCallsBob() throws Exception {
        FriendChat chat = new FriendChat(d, "6505550102", "Bob", false);
        PhoneContacts.install("Bob", "6505550102");
        d.activateNewUser("6505550101", "Ada");
        // Bob's uid as text, the form the query compares against the row's data5 column.
        String bob = String.valueOf(chat.friend.uid);
        // The first column of the first matching row is taken as its id; the lambda gives null
        // until the sync has written the row.
        long videoRow = await(() -> {
            try (Cursor rows = PhoneContacts.data("data5 = ? AND mimetype = ?", bob, VIDEO_ROW)) {
                return rows.moveToFirst() ? rows.getLong(0) : null;
            }
        }, "the app's sync writes Bob's video call row");

        // Opens the row the same way the Contacts app does: a data URI with the row's id plus its
        // MIME type.
        ChatProfileActivity row = d.open(ChatProfileActivity.class, new Intent(Intent.ACTION_VIEW)
                .setDataAndType(ContentUris.withAppendedId(Data.CONTENT_URI, videoRow), VIDEO_ROW));
        CallSteps.allowPermissions(d, row, "the app explains why a video call needs the microphone and camera");
        // The profile screen only hands over to the call; it finishes once permissions are
        // granted.
        assertTrue(row.isFinishing());
        BaseCallActivity screen = d.open(VideoActivity.class, d.awaitStarted(VideoActivity.class));
        // Waits for the call item on Bob's phone whose action is Issued, i.e. the incoming ring.
        IMChatRTCItemPB ring = CallSteps.nextCallItem(chat.friendPhone, EVoipActionType.EVoipActionType_Issued.getValue());
        assertEquals("a video call", 1, (int) ring.rtc_type);
        // The server's room for this call must have Bob as the callee, not the user.
        assertEquals(chat.friend.uid, d.server.getState().callRooms.get(ring.room_id).callee);
        // The call screen names the callee.
        assertEquals("Bob", ((TextView) screen.findViewById(R.id.name_text)).getText().toString());
    }
}
