package com.braranor.cocovoice.activity.chat;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.shownWithId;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Data;
import android.view.View;
import android.widget.TextView;

import com.braranor.baba.AddressBook;
import com.braranor.baba.AppDriver;
import com.braranor.baba.FriendChat;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;
import com.braranor.cocovoice.activity.tab.MainTabActivity;
import com.selvevik.javaserver.imchatserver.proto.EVoipActionType;
import com.selvevik.javaserver.imchatserver.proto.IMChatRTCItemPB;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The phone's Contacts app opens the app's rows of Bob's contact: the chat row opens the chat with
 * Bob (the user's text reaches him), the voice call row calls Bob once the user allows the
 * microphone. The rows are the Contacts app's part here, held as the app's sync writes them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class ContactsAppRowTest {

    private AppDriver d;

    @Before
    public void setUp() throws Exception {
        d = new AppDriver();
    }

    @After
    public void tearDown() {
        d.stop();
    }

    /** The chat the app opened, in a new main screen; the user sends Bob a text there. */
    private void chatOpensAndBobGets(FriendChat chat, String text) throws Exception {
        Intent started = d.awaitStarted(MainTabActivity.class);
        assertEquals(String.valueOf(chat.friend.uid), started.getStringExtra("CHAT_SESSIONID"));
        chat.main = d.open(MainTabActivity.class, started);
        View screen = chat.main.getWindow().getDecorView();
        await(() -> shownWithId(screen, R.id.textMsgEditText), "the chat with Bob opens");
        assertEquals(text, chat.say(screen, text).data.utf8());
    }

    /** The Contacts app's rows, with the app's own rows of Bob's contact (as the app's sync writes them). */
    public static class ContactsWithAppRows extends AddressBook {
        static long bob;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            if (!uri.toString().startsWith(Data.CONTENT_URI + "/9")) {
                return super.query(uri, projection, selection, selectionArgs, sortOrder);
            }
            String mime = uri.getLastPathSegment().equals("91") ? "vnd.android.cursor.item/vnd.baba.chat"
                    : "vnd.android.cursor.item/vnd.baba.call.voice";
            MatrixCursor row = new MatrixCursor(projection);
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                values[i] = Data.DATA5.equals(projection[i]) ? bob : Data.MIMETYPE.equals(projection[i]) ? mime : null;
            }
            row.addRow(values);
            return row;
        }
    }

    @Test
    public void contactsAppRowsOpenTheChatAndCallBob() throws Exception {
        FriendChat chat = new FriendChat(d, "6505550102", "Bob");
        ContactsWithAppRows.bob = chat.friend.uid;
        Robolectric.setupContentProvider(ContactsWithAppRows.class, ContactsContract.AUTHORITY);
        chat.main = d.activateNewUser("6505550101", "Ada");
        shadowOf(d.app).clearNextStartedActivities();

        // The Contacts app opens the chat row (it hands no type: the app reads the row's).
        ChatProfileActivity row = d.open(ChatProfileActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.withAppendedPath(Data.CONTENT_URI, "91")));
        assertTrue(row.isFinishing());
        chatOpensAndBobGets(chat, "Saw you in my contacts");

        // The voice call row: the app asks for the microphone, then calls Bob.
        ChatProfileActivity call = d.open(ChatProfileActivity.class, new Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.withAppendedPath(Data.CONTENT_URI, "92"), "vnd.android.cursor.item/vnd.baba.call.voice"));
        CallSteps.allowPermissions(d, call, "the app explains why a call needs the microphone");
        assertTrue(call.isFinishing());
        BaseCallActivity screen = d.open(AudioActivity.class, d.awaitStarted(AudioActivity.class));
        IMChatRTCItemPB ring = CallSteps.nextCallItem(chat.friendPhone, EVoipActionType.EVoipActionType_Issued.getValue());
        assertEquals("a voice call", 0, (int) ring.rtc_type);
        assertEquals(chat.friend.uid, d.server.getState().callRooms.get(ring.room_id).callee);
        assertEquals("Bob", ((TextView) screen.findViewById(R.id.name_text)).getText().toString());
    }
}
