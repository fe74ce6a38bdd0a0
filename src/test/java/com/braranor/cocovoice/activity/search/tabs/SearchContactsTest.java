package com.braranor.cocovoice.activity.search.tabs;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.find;
import static com.braranor.baba.AppDriver.shownWithId;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.braranor.baba.AddressBook;
import com.braranor.baba.AppDriver;
import com.braranor.baba.FriendChat;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;
import com.braranor.cocovoice.activity.tab.MainTabActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.server.StandinState;

/**
 * The global search: from the main screen the user searches for part of a friend's name; a
 * word that matches nothing gets the page's notice, the friend's name lists the friend under
 * contacts, and the result opens the chat with the friend.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class SearchContactsTest {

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
    public void userFindsAFriendBySearchAndOpensTheChat() throws Exception {
        StandinState.User bob = d.server.getState().activate("1", "US", "6505550102", "dev-6505550102");
        bob.name = "Bob";
        AddressBook.install("Bob", "6505550102");
        MainTabActivity main = d.activateNewUser("6505550101", "Ada");
        View screen = main.getWindow().getDecorView();
        await(() -> find(screen, TextView.class, "Bob"), "the contacts tab lists Bob");

        View searchButton = withDescription(screen, d.app.getString(R.string.Search));
        if (searchButton == null) {
            throw new AssertionError("the main screen offers search");
        }
        searchButton.performClick();
        AppDriver.idle(0);
        SearchView field = await(() -> shown(screen), "the search page shows its search field");
        field.setQuery("zq", false);
        await(() -> shownWithId(screen, R.id.text_em), "the search page says nothing matches");
        assertEquals(d.app.getString(R.string.layout_no_results), ((TextView) shownWithId(screen, R.id.text_em)).getText().toString());
        field.setQuery("bo", false);
        ListView results = await(() -> (ListView) shownWithId(screen, R.id.search_date), "the search page lists results");
        TextView bobRow = await(() -> find(results, TextView.class, "Bob"), "the results list Bob");
        assertNull("the empty notice goes", shownWithId(screen, R.id.text_em));
        assertNotNull("under contacts", find(results, TextView.class, d.app.getString(R.string.Contacts)));

        FriendChat.tapRow(bobRow);
        await(() -> (EditText) shownWithId(screen, R.id.textMsgEditText), "the chat with Bob opens");
    }

    /** The search field on screen. */
    static SearchView shown(View root) {
        if (root instanceof SearchView && root.isShown()) {
            return (SearchView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                SearchView found = shown(((ViewGroup) root).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The button with the description (an icon the user taps). */
    static View withDescription(View root, String description) {
        if (root instanceof ImageView && description.contentEquals(String.valueOf(root.getContentDescription()))) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withDescription(((ViewGroup) root).getChildAt(i), description);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
