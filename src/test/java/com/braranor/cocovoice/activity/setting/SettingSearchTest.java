/*
 * Checks that the settings search screen lists received messages that contain a typed word. Bob
 * sends two texts to Ada from his own client, and the test waits until the app holds the second
 * before opening the screen with the block-contacts action. It expands the search field, types
 * "noon" without submitting, and waits for the list's text to hold the matching message. It then
 * checks that the other message is absent.
 */
package com.braranor.cocovoice.activity.setting;

import static com.braranor.baba.AppDriver.await;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.SearchView;
import android.widget.ListView;

import com.braranor.baba.AppDriver;
import com.braranor.baba.PeerText;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;
import com.braranor.cocovoice.activity.contacts.SelectContacts2Activity;
import com.braranor.cocovoice.bizlogicservice.impl.socket.ChatMessageUtil;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.obrilia.android.tcplogin.StandinClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.server.StandinState;

/**
 * Settings job 15: the search overlay finds the user's messages by a word in them, as he types.
 * (Nothing in the app opens this screen yet; the test starts it as the contact pickers' block
 * action names it.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class SettingSearchTest {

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
    public void typingAWordListsTheMessagesWithIt() throws Exception {
        StandinState.User bob = d.server.getState().activate("1", "US", "6505550212", "dev-6505550212");
        bob.name = "Bob";
        StandinClient bobPhone = StandinClient.loggedIn(d.server, bob);
        d.activateNewUser("6505550211", "Ada");
        long ada = LoginedUserManager.getCurrentUser().getUserId();
        PeerText.send(bobPhone, bob, ada, 9101L, "Lunch at noon?");
        PeerText.send(bobPhone, bob, ada, 9102L, "Bring the map");
        // The wait is on the later text, 9102, so both messages are in the app before the search
        // runs.
        await(() -> ChatMessageUtil.hasMessage(bob.uid, 9102L) ? true : null, "the app receives Bob's texts");

        // The screen is opened straight from an intent carrying SelectContacts2Activity's
        // block-contacts action.
        SettingSearchActivity search = d.open(SettingSearchActivity.class,
                new Intent(d.app, SettingSearchActivity.class).setAction(SelectContacts2Activity.BLOCK_CONTACTS_ACTION));
        SearchView field = await(() -> AppDriver.find(search.getWindow().getDecorView(), SearchView.class), "the search field shows");
        // setIconified(false) expands the field so it shows and takes the query.
        field.setIconified(false);
        field.setQuery("noon", false);
        // The list is fetched once; the lambda below reads its text again on each try.
        ListView results = (ListView) search.findViewById(R.id.search_date);
        String shown;
        // If the wait fails, the error is thrown again with the screen's keyword, the adapter's
        // row count, the size of searchAllMsgHistory's result for "noon" and all text on screen.
        // These tell apart a query that never arrived, a search that found nothing and a list that
        // did not show what was found.
        try {
            shown = await(() -> {
                String texts = AppDriver.textsOf(results);
                return texts.contains("Lunch at noon?") ? texts : null;
            }, "the results list the message with the word");
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + "; keyword " + search.getKeyWord() + ", rows "
                    + (results.getAdapter() == null ? "none" : results.getAdapter().getCount())
                    + ", found " + com.braranor.cocovoice.activity.search.SearchHelper.searchAllMsgHistory("noon").size()
                    + ", screen: " + AppDriver.textsOf(search.getWindow().getDecorView()));
        }
        // The listed text is the failure message; "Bring the map" has no "noon" in it and must not
        // be listed.
        assertTrue(shown, !shown.contains("Bring the map"));
    }
}
