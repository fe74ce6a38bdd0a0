/*
 * Runs the app under Robolectric with a fresh AppDriver per test, a FriendChat for Bob's side and
 * the phone's contacts seeded by AddressBook. The outgoing leg opens the attachment menu, finds
 * the contact picker among the started intents and feeds its result back into the main activity.
 * It then opens the card screen from the intent the app started, sends the card, and reads it off
 * Bob's phone as an IMChatContactCardItemPB whose contactJson it parses. The incoming leg has Bob
 * send a card through ChatMediaSteps and follows its save button to the insert intent for the
 * contacts app.
 */
package com.braranor.cocovoice.activity.chat;

import static com.braranor.baba.AppDriver.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.Button;

import androidx.test.platform.app.InstrumentationRegistry;

import com.braranor.baba.AddressBook;
import com.braranor.baba.AppDriver;
import com.braranor.baba.FriendChat;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;
import com.braranor.cocovoice.activity.chat.contactcard.ContactCardInfoActivity;
import com.braranor.cocovoice.activity.chat.item.ContactCardItem;
import com.selvevik.javaserver.imchatserver.proto.EChatSubItemType;
import com.selvevik.javaserver.imchatserver.proto.IMChatContactCardItemPB;
import com.selvevik.javaserver.imchatserver.proto.P2PMessageNotify;
import com.squareup.wire.Wire;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Contact cards: the user sends Cleo's card from the phone's contacts to Bob, whose phone gets it;
 * Bob sends a card back, the user opens it and saves it to the phone's contacts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class ContactCardTest {

    /**
     * Created in setUp and stopped in tearDown, so each test runs against its own driver, app and
     * server.
     */
    private AppDriver d;

    @Before
    public void setUp() throws Exception {
        d = new AppDriver();
        // Touch mode is set before any view is tapped, so clicks behave as they do under a finger.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
    }

    @After
    public void tearDown() {
        d.stop();
    }

    @Test
    public void userSendsACardAndSavesOneBobSends() throws Exception {
        // Bob's side of the chat; his phone talks to the same server as the app.
        FriendChat chat = new FriendChat(d, "6505550102", "Bob");
        // Name and number pairs: both Bob and Cleo are in the phone's contacts, so the picker
        // result below has a contact to resolve.
        AddressBook.install("Bob", "6505550102", "Cleo", "6505550177");
        // Registers the user as Ada and opens Bob's chat from the chat list; later lookups search
        // this returned screen.
        View screen = chat.openChatFromChatList("6505550101", "Ada", "Hi Ada!");

        // The camera button opens the attachment menu, whose contact entry is tapped next.
        AppDriver.shownWithId(screen, R.id.chat_camera_btn).performClick();
        FriendChat.tapMenuItem(d.app.getString(R.string.baba_send_contact));
        // Drains the started activities until one has ACTION_PICK; unrelated intents are skipped,
        // and the lambda gives null while none has come, so await keeps trying.
        Intent pick = await(() -> {
            Intent next = shadowOf(d.app).getNextStartedActivity();
            while (next != null && !Intent.ACTION_PICK.equals(next.getAction())) {
                next = shadowOf(d.app).getNextStartedActivity();
            }
            return next;
        }, "the phone's contact picker opens");
        // The picker must browse the phone's contacts, not some other content URI.
        assertEquals(ContactsContract.Contacts.CONTENT_URI, pick.getData());
        // The user picks Cleo in the phone's contacts app.
        shadowOf(chat.main).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, 2)));
        // Lets the app handle the delivered result before the card screen is looked for.
        AppDriver.idle(0);
        // Builds the card screen from the intent the app started, so it gets the contact the
        // picker returned.
        ContactCardInfoActivity card = d.open(ContactCardInfoActivity.class, d.awaitStarted(ContactCardInfoActivity.class));
        String shown = AppDriver.textsOf(card.getWindow().getDecorView());
        // The screen shows the number with dashes, while the stored and sent number has none
        // (checked below).
        assertTrue(shown, shown.contains("Cleo") && shown.contains("650-555-0177"));
        AppDriver.find(card.getWindow().getDecorView(), Button.class, "Send").performClick();
        // Checked right after the click, so the Send handler must finish the screen itself.
        assertTrue("the card screen closes", card.isFinishing());
        // Polls Bob's phone until it gets a message; the lambda gives null until then.
        P2PMessageNotify got = await(() -> chat.friendGets(50), "Bob's phone gets the card");
        assertEquals(EChatSubItemType.EChatSubItemType_ContactCard.getValue(), (int) got.type);
        // The payload is a Wire-encoded IMChatContactCardItemPB whose contactJson field carries
        // the card as JSON.
        JSONObject sent = new JSONObject(new Wire().parseFrom(got.data.toByteArray(), IMChatContactCardItemPB.class).contactJson);
        assertEquals("Cleo", sent.getString("firstName"));
        // The number goes out as bare digits in the first entry of the phones array.
        assertEquals("6505550177", sent.getJSONArray("phones").getJSONObject(0).getString("number"));

        // Bob sends Dan's card; the user opens it and saves it to the phone's contacts.
        ChatMediaSteps.friendSends(chat, EChatSubItemType.EChatSubItemType_ContactCard.getValue(), new IMChatContactCardItemPB.Builder()
                .contactJson("{\"firstName\":\"Dan\",\"company\":\"Acme\",\"phones\":[{\"number\":\"6505550199\",\"type\":3}],\"emails\":[]}")
                .build(), 5301L);
        // The count is 2 because the card sent to Bob is also listed as a ContactCardItem; Dan's
        // is the newest.
        View bubble = ChatMediaSteps.awaitNewest(screen, ContactCardItem.class, 2, "the chat shows Dan's card");
        String onCard = AppDriver.textsOf(bubble);
        assertTrue(onCard, onCard.contains("Dan"));
        // Tapping a received card's bubble opens the card screen in its viewing form.
        bubble.performClick();
        ContactCardInfoActivity view = d.open(ContactCardInfoActivity.class, d.awaitStarted(ContactCardInfoActivity.class));
        // The viewing form's title differs from the sending form.
        assertEquals("View contact", String.valueOf(view.getTitle()));
        // A received card offers saving it, not sending it on.
        assertNull(AppDriver.shownWithId(view.getWindow().getDecorView(), R.id.contactcard_send));
        // The button is found by its text on the card screen's window.
        AppDriver.find(view.getWindow().getDecorView(), Button.class, "Save to contacts").performClick();
        // Same draining as the picker above, this time for the ACTION_INSERT_OR_EDIT intent.
        Intent save = await(() -> {
            Intent next = shadowOf(d.app).getNextStartedActivity();
            while (next != null && !Intent.ACTION_INSERT_OR_EDIT.equals(next.getAction())) {
                next = shadowOf(d.app).getNextStartedActivity();
            }
            return next;
        }, "the card goes to the phone's contacts app");
        // Name and company travel as the standard Insert extras.
        assertEquals("Dan", save.getStringExtra(ContactsContract.Intents.Insert.NAME));
        assertEquals("Acme", save.getStringExtra(ContactsContract.Intents.Insert.COMPANY));
        // The number is carried in the DATA rows, not a plain extra, so every row is scanned for
        // it.
        boolean phone = false;
        for (ContentValues row : save.<ContentValues>getParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA)) {
            phone |= "6505550199".equals(row.getAsString(ContactsContract.CommonDataKinds.Phone.NUMBER));
        }
        // Fails if no DATA row holds the number from Dan's card.
        assertTrue("with Dan's number", phone);
    }
}
