/*
 * Checks the global search for contacts. Two server users, Dario and Darya, are saved in the
 * phone's address book under longer names before Ada signs up. The test waits for the contacts tab
 * to list both, then opens search from its icon. "zq" must bring the "No results" notice. "dar"
 * must list both friends under contacts by their address book names, and a tap on Darya's row must
 * open her chat. The static helpers are the search tests' ways to find a scrolled list row, the
 * shown search field and an icon by its description.
 */
package com.braranor.cocovoice.activity.search.tabs;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.find;
import static com.braranor.baba.AppDriver.shownWithId;
import static com.braranor.baba.AppDriver.textsOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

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
import com.braranor.cocovoice.uiwidget.indexlistview.ListViewWithIndicator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.server.StandinState;

/**
 * The global search: from the main screen the user searches for part of a friend's name; a
 * word that matches nothing gets the page's notice, the start that two friends' names share lists
 * both under contacts, by the names the phone's address book gives them, and a result opens the
 * chat with that friend.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class SearchContactsTest {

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
    public void userFindsFriendsBySearchAndOpensTheChat() throws Exception {
        StandinState.User dario = d.server.getState().activate("1", "US", "6505550102", "dev-6505550102");
        dario.name = "Dario";
        StandinState.User darya = d.server.getState().activate("1", "US", "6505550103", "dev-6505550103");
        darya.name = "Darya";
        // The address book gives each friend a full name, so the lists show "Dario Rossi" and
        // "Darya Petrova" rather than the server names.
        AddressBook.install("Dario Rossi", "6505550102", "Darya Petrova", "6505550103");
        MainTabActivity main = d.activateNewUser("6505550101", "Ada");
        View screen = main.getWindow().getDecorView();
        // The contacts tab wraps its ListView in a view with an index, and the list itself is
        // taken from it.
        ListView contacts = ((ListViewWithIndicator) screen.findViewById(R.id.scroll_listview)).getListView();
        await(() -> row(contacts, "Dario Rossi"), "the contacts tab lists Dario");
        await(() -> row(contacts, "Darya Petrova"), "the contacts tab lists Darya");

        View searchButton = withDescription(screen, d.app.getString(R.string.Search));
        // Fails with its own message, since withDescription returns null when no icon matches.
        if (searchButton == null) {
            throw new AssertionError("the main screen offers search");
        }
        searchButton.performClick();
        AppDriver.idle(0);
        SearchView field = await(() -> shown(screen), "the search page shows its search field");
        field.setQuery("zq", false);
        await(() -> shownWithId(screen, R.id.text_em), "the search page says nothing matches");
        assertEquals("No results", ((TextView) shownWithId(screen, R.id.text_em)).getText().toString());
        field.setQuery("dar", false);
        ListView results = await(() -> (ListView) shownWithId(screen, R.id.search_date), "the search page lists results");
        await(() -> find(results, TextView.class, "Contacts"), "the results are under contacts");
        // Once results show, the empty notice must be gone, not just covered.
        assertNull("the empty notice goes", shownWithId(screen, R.id.text_em));
        await(() -> row(results, "Dario Rossi"), "the results list Dario");
        TextView daryaRow = await(() -> row(results, "Darya Petrova"), "the results list Darya");

        FriendChat.tapRow(daryaRow);
        await(() -> (EditText) shownWithId(screen, R.id.textMsgEditText), "the chat with Darya opens");
        assertTrue("the chat's title names Darya: " + textsOf(screen), textsOf(screen).contains("Darya Petrova"));
    }

    /** The list's row that shows the name, scrolled into view (the screen holds a few rows). */
    static TextView row(ListView list, String name) {
        // Selects each position in turn, because rows off screen have no views to search; it
        // returns the first match, or null after the whole list, and idles once per position.
        for (int i = 0; i < list.getCount(); i++) {
            list.setSelection(i);
            AppDriver.idle(0);
            TextView row = find(list, TextView.class, name);
            if (row != null) {
                return row;
            }
        }
        return null;
    }

    /** The search field on screen. */
    static SearchView shown(View root) {
        // Walks the view tree depth first and returns the first shown SearchView in child order,
        // or null.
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
        // Only ImageViews count; String.valueOf turns a missing description into the text "null",
        // so no null check is needed before the comparison.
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
