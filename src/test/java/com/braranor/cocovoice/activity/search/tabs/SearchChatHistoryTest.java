/*
 * Checks that the global search finds the messages of one chat that hold a word. Bob is made on
 * the server, logged in on his own client and put in the phone's address book before Ada signs up.
 * Bob sends three texts, two of them with "lunch" in different case. A search for "lunch" lists
 * Bob's chat under chat history, and the chat's row lists only the two matching texts. Tapping one
 * opens the chat.
 */
package com.braranor.cocovoice.activity.search.tabs;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.find;
import static com.braranor.baba.AppDriver.shownWithId;
import static com.braranor.baba.AppDriver.textsOf;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.braranor.baba.AddressBook;
import com.braranor.baba.AppDriver;
import com.braranor.baba.FriendChat;
import com.braranor.baba.PeerText;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;
import com.braranor.cocovoice.activity.tab.MainTabActivity;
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
 * The messages of one chat that hold the searched word: the global search lists the chat under
 * chat history; the chat's row lists each matching message, and a message opens the chat.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class SearchChatHistoryTest {

    /**
     * A fresh driver for each test, built in setUp and stopped in tearDown.
     */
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
    public void userFindsTheMessagesOfAChatThatHoldAWord() throws Exception {
        // Registers Bob on the server under a country code, region, phone and device id, before
        // Ada exists.
        StandinState.User bob = d.server.getState().activate("1", "US", "6505550102", "dev-6505550102");
        bob.name = "Bob";
        // A client logged in as Bob, so his texts reach Ada as they would from another phone.
        StandinClient bobPhone = StandinClient.loggedIn(d.server, bob);
        // Installed before Ada signs up, so her contacts can list Bob.
        AddressBook.install("Bob", "6505550102");
        MainTabActivity main = d.activateNewUser("6505550101", "Ada");
        View screen = main.getWindow().getDecorView();
        long ada = LoginedUserManager.getCurrentUser().getUserId();
        // Each text has its own message id; the wait below looks for the last one, 9103.
        PeerText.send(bobPhone, bob, ada, 9101L, "Lunch at noon?");
        PeerText.send(bobPhone, bob, ada, 9102L, "Bring the map");
        PeerText.send(bobPhone, bob, ada, 9103L, "Or lunch at one");
        await(() -> ChatMessageUtil.hasMessage(bob.uid, 9103L) ? true : null, "the app receives Bob's texts");
        await(() -> find(screen, TextView.class, "Bob"), "the contacts tab lists Bob");

        SearchContactsTest.withDescription(screen, d.app.getString(R.string.Search)).performClick();
        AppDriver.idle(0);
        SearchView field = await(() -> SearchContactsTest.shown(screen), "the search page shows its search field");
        // "Lunch at noon?" and "Or lunch at one" must both match, so the search must ignore case.
        field.setQuery("lunch", false);
        ListView results = await(() -> (ListView) shownWithId(screen, R.id.search_date), "the search page lists results");
        assertNotNull("under chat history", await(() -> find(results,
                TextView.class, "Chat history"), "the results hold chat history"));
        FriendChat.tapRow(await(() -> find(results, TextView.class, "Bob"), "the results list the chat with Bob"));

        ListView messages = await(() -> (ListView) shownWithId(screen, R.id.search_chathistory_date), "the chat's matching messages show");
        String texts = await(() -> {
            String t = textsOf(messages);
            return t.contains("Lunch at noon?") && t.contains("Or lunch at one") ? t : null;
        }, "both messages with the word are listed");
        // Passes the listed texts as the failure message, so a failing run shows what was listed.
        assertFalse(texts, texts.contains("Bring the map"));
        FriendChat.tapRow(find(messages, TextView.class, "Lunch at noon?"));
        // The chat is taken as open once its message edit box is shown.
        await(() -> (EditText) shownWithId(screen, R.id.textMsgEditText), "the chat with Bob opens");
    }
}
