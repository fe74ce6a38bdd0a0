/*
 * Checks both ways of saving a chat partner who is not in the address book into the phone's
 * contacts. Bob messages Ada, whose address book holds only Mom, and the chat's add button raises
 * a two-choice dialog. The positive button starts an insert intent carrying Bob's number. The
 * negative button opens the app's contact picker, and picking Mom starts an edit intent on Mom's
 * contact with the same number.
 */
package com.braranor.cocovoice.activity.contacts;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.find;
import static com.braranor.baba.AppDriver.shownWithId;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.ContactsContract;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.braranor.baba.AddressBook;
import com.braranor.baba.AppDriver;
import com.braranor.baba.FriendChat;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Saving an app user into the phone's contacts from his chat: someone not in the address book
 * writes; the chat's "add" asks new or existing contact. "New" opens the phone's new-contact page
 * with his number; "existing" lists the phone's contacts and opens the one picked for editing,
 * with his number to add.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class SaveToPhoneContactsTest {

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
    public void userSavesAStrangerAsANewOrExistingContact() throws Exception {
        FriendChat chat = new FriendChat(d, "6505550102", "Bob", false);
        AddressBook.install("Mom", "6505550177");
        View screen = chat.openChatFromChatList("6505550101", "Ada", "hi, it's Bob");
        // The number both intents must carry is the friend's uid with a leading plus: uid 123
        // would give "+123".
        String number = "+" + chat.friend.uid;

        await(() -> shownWithId(screen, R.id.chat_add), "the chat offers to add Bob").performClick();
        // Clears the activities started so far, so the next started activity read is the one the
        // dialog's button starts.
        shadowOf(d.app).clearNextStartedActivities();
        AlertDialog ask = d.awaitDialog("the chat asks new or existing contact");
        assertEquals("Create a new contact or add to an existing one?", AppDriver.messageOf(ask));
        // The positive button is the new-contact choice.
        AppDriver.tapPositive(ask);
        Intent insert = await(() -> shadowOf(d.app).getNextStartedActivity(), "the phone's new-contact page opens");
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals(number, insert.getStringExtra(ContactsContract.Intents.Insert.PHONE));

        // A second tap on add raises the same dialog; this time the negative button chooses an
        // existing contact.
        shownWithId(screen, R.id.chat_add).performClick();
        // the chat shows its same dialog again
        android.app.Dialog again = await(() -> ShadowDialog.getLatestDialog().isShowing() ? ShadowDialog.getLatestDialog() : null,
                "the chat asks again");
        ((AlertDialog) again).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Lets the click's pending work run before waiting for the picker to start.
        AppDriver.idle(0);
        SelectContacts2Activity picker = d.open(SelectContacts2Activity.class, d.awaitStarted(SelectContacts2Activity.class));
        View list = picker.getWindow().getDecorView();
        FriendChat.tapRow(await(() -> find(list, TextView.class, "Mom"), "the phone's contacts are listed"));
        Intent edit = await(() -> shadowOf(d.app).getNextStartedActivity(), "the phone's contact page opens");
        assertEquals(Intent.ACTION_EDIT, edit.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_URI.toString(), edit.getData().toString().replaceAll("/\\d+$", ""));
        assertEquals(number, edit.getStringExtra(ContactsContract.Intents.Insert.PHONE));
    }
}
