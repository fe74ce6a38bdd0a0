package com.braranor.cocovoice.activity.friendandcontact;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.find;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.braranor.baba.AddressBook;
import com.braranor.baba.AppDriver;
import com.braranor.baba.MainDrawer;
import com.braranor.baba.TestBabaApplication;
import com.braranor.cocovoice.activity.tab.MainTabActivity;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.uiwidget.indexlistview.IndexListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.server.StandinState;

/**
 * The address book matched with the app's users: a new user whose phone holds a friend who uses
 * the app and one who does not finds the first on the contacts tab, under the name the address
 * book gives her rather than her own nickname, and not the second, also when the tab got her while
 * the Settings page covered it; the server has the numbers the app sent to match.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class AddressBookFriendsTest {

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
    public void userFindsTheAppUsersOfTheAddressBookOnTheContactsTab() throws Exception {
        StandinState.User wanda = d.server.getState().activate("1", "US", "6505550102", "dev-6505550102");
        wanda.name = "Wanda";
        AddressBook.install("Wanda Lopez", "6505550102", "Carol", "6505550103");

        MainTabActivity main = d.activateNewUser("6505550101", "Ada");
        View screen = main.getWindow().getDecorView();
        // While the app matches the book, Ada opens Settings from the drawer, stays until the
        // contacts tab under it has its friends, and comes back.
        ListView contacts = find(screen, IndexListView.class);
        MainDrawer.open(main, "Settings");
        await(() -> contacts.getAdapter().getCount() > contacts.getHeaderViewsCount() ? true : null, "the contacts tab gets its friends");
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        await(() -> {
            TextView wandaRow = find(screen, TextView.class, "Wanda Lopez");
            return wandaRow != null && wandaRow.isShown() ? wandaRow : null;
        }, "the contacts tab lists Wanda, who uses the app, as the book names her");
        assertNull("not by her nickname", find(screen, TextView.class, "Wanda"));
        assertNull("Carol does not use the app", find(screen, TextView.class, "Carol"));

        StandinState.User ada = d.server.getState().userByUid(LoginedUserManager.getCurrentUser().getUserId());
        synchronized (d.server.getState()) {
            assertTrue("the app sent Wanda's number: " + ada.bookPhones, ada.bookPhones.contains("16505550102"));
            assertTrue("the app sent Carol's number: " + ada.bookPhones, ada.bookPhones.contains("16505550103"));
        }
    }
}
