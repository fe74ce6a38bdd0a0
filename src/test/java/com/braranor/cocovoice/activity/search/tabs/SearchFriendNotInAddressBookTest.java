/*
 * Checks that a friend whose friendship was made on the server, not from a phone contact, turns up
 * under the contacts heading of the global search. The test creates Bea directly in the test
 * server's state and signs her in on her own client. It signs Ada up through the app, plants Ada's
 * pending request in Bea's server record, and has Bea accept it with a direct call. Only after the
 * app reports Bea as a friend does it open the search page, type the start of her name and wait
 * for the heading and her row.
 */
package com.braranor.cocovoice.activity.search.tabs;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.find;
import static com.braranor.baba.AppDriver.shownWithId;
import static org.junit.Assert.assertEquals;

import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.braranor.baba.AppDriver;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;
import com.braranor.cocovoice.activity.cache.FriendFacade;
import com.braranor.cocovoice.activity.tab.MainTabActivity;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.obrilia.android.tcplogin.StandinClient;
import com.selvevik.javaserver.friendship.proto.AcceptFriendWithoutContactRequest;
import com.selvevik.javaserver.friendship.proto.AcceptFriendWithoutContactResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.server.StandinState;

/**
 * The global search with an empty address book: a friend added in the app (not a phone contact)
 * is found under contacts by part of her name. A class of its own, because the app reads the
 * address book once per process and SearchContactsTest fills it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class SearchFriendNotInAddressBookTest {

    /**
     * Driver for the app and its test server, built before each test and stopped after it.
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
    public void userFindsAFriendWhoIsNotInHerAddressBook() throws Exception {
        // Bea is activated straight in the server state, not through the app, so the app knows
        // nothing of her until the friendship below.
        StandinState.User bea = d.server.getState().activate("1", "US", "6505550112", "dev-6505550112");
        bea.name = "Bea";
        StandinClient beaPhone = StandinClient.loggedIn(d.server, bea);
        // Ada signs up through the app; her uid, read once she is the logged-in user, is the key
        // of the request Bea receives.
        MainTabActivity main = d.activateNewUser("6505550111", "Ada");
        View screen = main.getWindow().getDecorView();
        long ada = LoginedUserManager.getCurrentUser().getUserId();
        // Ada had asked Bea to be friends; Bea accepts on her phone.
        synchronized (d.server.getState()) {
            // Putting the pending request in Bea's record, under the state's lock, takes the place
            // of Ada sending it from the app.
            bea.friendRequests.put(ada, "Hi Bea");
        }
        AcceptFriendWithoutContactResponse accepted = beaPhone.call("friendsproxy.acceptFriendWithoutContact",
                new AcceptFriendWithoutContactRequest.Builder().uid(bea.uid).friendUid(ada).build(),
                AcceptFriendWithoutContactResponse.class);
        // The test treats a ret of 0 as the accept succeeding; checking it here separates a server
        // refusal from the app simply not hearing of it below.
        assertEquals(Integer.valueOf(0), accepted.ret);
        // await keeps trying until the lambda gives a non-null value, which is why false becomes
        // null; searching before this point could miss Bea.
        await(() -> FriendFacade.isFriend(bea.uid) ? true : null, "the app hears that Bea accepted");

        // Search is reached through the view whose content description is the Search string; the
        // driver then idles before the field is looked up.
        SearchContactsTest.withDescription(screen, d.app.getString(R.string.Search)).performClick();
        AppDriver.idle(0);
        SearchView field = await(() -> SearchContactsTest.shown(screen), "the search page shows its search field");
        // "be" is the start of "Bea"; false sets the query without submitting it, so results come
        // from the as-you-type search.
        field.setQuery("be", false);
        ListView results = await(() -> (ListView) shownWithId(screen, R.id.search_date), "the search page lists results");
        // The heading and Bea's row are awaited separately, so a failure names the part that is
        // missing.
        await(() -> find(results, TextView.class, "Contacts"), "the results list contacts");
        await(() -> SearchContactsTest.row(results, "Bea"), "the results list Bea");
    }
}
