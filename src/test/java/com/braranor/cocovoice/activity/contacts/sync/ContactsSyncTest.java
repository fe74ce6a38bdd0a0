package com.braranor.cocovoice.activity.contacts.sync;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.find;
import static com.braranor.baba.AppDriver.shownWithId;
import static com.braranor.baba.AppDriver.textsOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.ContactsContract.Data;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.braranor.baba.AppDriver;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;
import com.braranor.cocovoice.activity.chat.ChatProfileActivity;
import com.braranor.cocovoice.activity.tab.MainTabActivity;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.uiwidget.indexlistview.ListViewWithIndicator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import standin.server.StandinState;

/**
 * The address book's app users as rows of the app's own account in the phone's contacts: after
 * sign-up the app adds the account "com.braranor.baba" named after its user and, joined to Bob's
 * contact, a contact of that account with Bob's name, number and the app's profile, chat, voice
 * and video rows, none for Carol, who has no account. A contact added on the phone who uses the
 * app gets his rows and shows on the contacts tab; a contact deleted leaves the tab. The chat row,
 * opened from the phone's contacts app, opens the chat with Bob.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class ContactsSyncTest {

    private static final Set<String> APP_ROWS = new HashSet<String>(Arrays.asList("vnd.android.cursor.item/name",
            "vnd.android.cursor.item/phone_v2", "vnd.android.cursor.item/vnd.baba.profile", "vnd.android.cursor.item/vnd.baba.chat",
            "vnd.android.cursor.item/vnd.baba.call.voice", "vnd.android.cursor.item/vnd.baba.call.video"));

    /** The rows of the app account's contact of a user (the app's rows hold his id in data5). */
    private static final String OF_USER = "account_type = 'com.braranor.baba' AND account_name = ?"
            + " AND raw_contact_id IN (SELECT raw_contact_id FROM data WHERE data5 = ?)";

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
    public void theAppUsersOfTheAddressBookAreRowsOfTheAppsAccount() throws Exception {
        StandinState.User bob = d.server.getState().activate("1", "US", "6505550102", "dev-6505550102");
        bob.name = "Bob";
        StandinState.User dan = d.server.getState().activate("1", "US", "6505550104", "dev-6505550104");
        dan.name = "Dan";
        PhoneContacts.install("Bob", "6505550102", "Carol", "6505550103");
        long bobContact = 1;
        // On Wi-Fi: the app uploads the address book it matched on Wi-Fi only, and compares it
        // again once that upload is done.
        ConnectivityManager cm = (ConnectivityManager) d.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        MainTabActivity main = d.activateNewUser("6505550101", "Ada");
        String account = String.valueOf(LoginedUserManager.getCurrentUser().getUserId());
        View screen = main.getWindow().getDecorView();
        await(() -> find(screen, TextView.class, "Bob"), "the contacts tab lists Bob");
        await(() -> appRows(account, bob.uid).size() == APP_ROWS.size() ? true : null, "Bob's rows are in the app's account");
        Account[] accounts = AccountManager.get(d.app).getAccountsByType("com.braranor.baba");
        assertEquals(1, accounts.length);
        assertEquals(account, accounts[0].name);

        assertEquals(APP_ROWS, appRows(account, bob.uid));
        try (Cursor rows = PhoneContacts.data(OF_USER, account, String.valueOf(bob.uid))) {
            while (rows.moveToNext()) {
                assertEquals("joined to Bob's own contact", bobContact, rows.getLong(rows.getColumnIndex(Data.CONTACT_ID)));
                assertEquals("Bob", rows.getString(rows.getColumnIndex(Data.DISPLAY_NAME)));
                if ("vnd.android.cursor.item/vnd.baba.chat".equals(rows.getString(rows.getColumnIndex(Data.MIMETYPE)))) {
                    assertTrue(rows.getString(rows.getColumnIndex(Data.DATA3)).contains(String.valueOf(bob.uid)));
                }
            }
        }
        try (Cursor all = PhoneContacts.data("account_name = ?", account)) {
            assertEquals("Carol, who has no account, has no rows", APP_ROWS.size(), all.getCount());
        }

        // the phone's contacts app: Dan is added, Bob deleted
        PhoneContacts.add("Dan", "6505550104");
        // Dan's row comes after Bob's, below the new-friends row: the user scrolls down to it
        ListView contacts = ((ListViewWithIndicator) screen.findViewById(R.id.scroll_listview)).getListView();
        await(() -> {
            contacts.setSelection(contacts.getCount() - 1);
            AppDriver.idle(0);
            return find(screen, TextView.class, "Dan");
        }, "the contacts tab lists Dan, added on the phone");
        await(() -> appRows(account, dan.uid).size() == APP_ROWS.size() ? true : null, "Dan's rows are in the app's account");
        PhoneContacts.delete(bobContact);
        await(() -> find(screen, TextView.class, "Bob") == null ? true : null, "Bob, deleted on the phone, leaves the contacts tab");
        assertTrue(appRows(account, bob.uid).isEmpty());
        assertEquals(APP_ROWS, appRows(account, dan.uid));
        assertNull(find(screen, TextView.class, "Carol"));

        // the phone's contacts app opens Dan's chat row
        long danChat = -1;
        try (Cursor rows = PhoneContacts.data("account_name = ? AND data5 = ? AND mimetype = ?", account, String.valueOf(dan.uid),
                "vnd.android.cursor.item/vnd.baba.chat")) {
            assertTrue(rows.moveToFirst());
            danChat = rows.getLong(0);
        }
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(ContentUris.withAppendedId(Data.CONTENT_URI, danChat),
                "vnd.android.cursor.item/vnd.baba.chat");
        assertEquals(ChatProfileActivity.class.getName(), d.app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        d.open(ChatProfileActivity.class, view.setClass(d.app, ChatProfileActivity.class));
        Intent chat = d.awaitStarted(MainTabActivity.class);
        assertEquals(String.valueOf(dan.uid), chat.getStringExtra("CHAT_SESSIONID"));
        View chatScreen = d.deliver(MainTabActivity.class, chat).getWindow().getDecorView();
        await(() -> shownWithId(chatScreen, R.id.textMsgEditText), "the chat opens");
        assertTrue("the chat's title names Dan: " + textsOf(chatScreen), textsOf(chatScreen).contains("Dan"));
    }

    /** The MIME types of the app account's rows for this user. */
    private static Set<String> appRows(String account, long uid) {
        Set<String> types = new HashSet<String>();
        try (Cursor rows = PhoneContacts.data(OF_USER, account, String.valueOf(uid))) {
            while (rows.moveToNext()) {
                types.add(rows.getString(rows.getColumnIndex(Data.MIMETYPE)));
            }
        }
        return types;
    }
}
