/*
 * Checks public account search, run on the server and paged, reached from the global search. The
 * server is seeded with 21 accounts whose names contain "bay", one that does not, and settings
 * that open official accounts to the US. After Ada signs up and the app has taken those settings,
 * the test types "bay" in the global search and taps the row offering to search public accounts.
 * On the accounts page it expects the first match and not the other account, then scrolls to the
 * end until the 21st match appears, giving up after 20 tries.
 */
package com.braranor.cocovoice.activity.search.tabs;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.find;
import static com.braranor.baba.AppDriver.shownWithId;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.ListView;
import android.support.v7.widget.SearchView;
import android.widget.TextView;

import com.braranor.baba.AppDriver;
import com.braranor.baba.FriendChat;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;
import com.braranor.cocovoice.activity.tab.MainTabActivity;
import com.braranor.cocovoice.dao.SomaConfigManager;
import com.selvevik.javaserver.offudbsub.proto.OfficialProfilePB;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.server.StandinState;

/**
 * Public accounts searched on the server from the global search: its "search public accounts"
 * row opens the accounts' search page with the first page of matches, and scrolling to the end
 * loads the next page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class SearchPublicAccountsTest {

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
    public void userSearchesPublicAccountsPageByPage() throws Exception {
        StandinState state = d.server.getState();
        synchronized (state) {
            // The await on isOfficialOpenCountry below waits for the app to read this setting as
            // opening public accounts.
            state.somaConfig.put("official.openCountries", "US");
            state.somaConfig.put("gif.visible", "true");
            state.somaConfig.put("coin.visible", "false");
            // a page is 20 accounts: 21 matches make two pages
            for (long oid = 1; oid <= 21; oid++) {
                state.officials.put(oid, new OfficialProfilePB.Builder().oid(oid).name("Bay News " + oid)
                        .description("News of the bay").build());
            }
            // "Hill Radio" does not contain "bay", so it must never be listed; the assertion on it
            // below shows the server filters by the query.
            state.officials.put(22L, new OfficialProfilePB.Builder().oid(22L).name("Hill Radio").build());
        }
        MainTabActivity main = d.activateNewUser("6505550101", "Ada");
        View screen = main.getWindow().getDecorView();
        // The search is opened only after this, so the public accounts row can depend on the
        // setting having arrived.
        await(() -> SomaConfigManager.getInstance().isOfficialOpenCountry() ? true : null, "the app has the server's settings");

        SearchContactsTest.withDescription(screen, d.app.getString(R.string.Search)).performClick();
        AppDriver.idle(0);
        SearchView field = await(() -> SearchContactsTest.shown(screen), "the search page shows its search field");
        // Before any query the results list is not shown, so looking it up by its id gives null.
        assertNull("no results before a query", shownWithId(screen, R.id.search_date));
        field.setQuery("bay", false);
        ListView results = await(() -> (ListView) shownWithId(screen, R.id.search_date), "the search page lists results");
        // tapRow taps the row that holds the text found.
        FriendChat.tapRow(await(() -> find(results, TextView.class, d.app.getString(R.string.baba_publicaccounts)),
                "the results offer to search public accounts"));

        // The lambda gives null until the wrapper exists and holds "Bay News 1", then the ListView
        // inside it, so accounts is only set once the first page has loaded.
        ListView accounts = await(() -> {
            View list = shownWithId(screen, R.id.listview_wrapper);
            return list == null || find(list, TextView.class, "Bay News 1") == null ? null : find(list, ListView.class);
        }, "the public accounts page lists the first matches");
        assertNull(find(accounts, TextView.class, "Hill Radio"));
        // Each pass scrolls to the last loaded row and idles 1000 so the next page can load; i
        // counts the passes and the test fails on the 20th. With 21 matches and pages of 20, one
        // pass should bring in "Bay News 21".
        for (int i = 0; find(accounts, TextView.class, "Bay News 21") == null; i++) {
            if (i == 20) {
                throw new AssertionError("scrolling to the end loads the last account");
            }
            accounts.smoothScrollToPosition(accounts.getCount() - 1);
            AppDriver.idle(1000);
        }
    }
}
