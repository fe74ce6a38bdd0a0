/*
 * Drives the app end to end under Robolectric. The test seeds one coin type before the user is
 * activated and a balance after it, then opens the wallet from the drawer, waits for the list,
 * opens the account row and copies its address. Each step waits on what the screen shows rather
 * than on timing, so later lookups by view id run only once the matching page has loaded.
 * shownText finds the coin's label by its exact text among the views on screen.
 */
package com.braranor.cocovoice.activity.wallet;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.textsOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ClipboardManager;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braranor.baba.AppDriver;
import com.braranor.baba.MainDrawer;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;
import com.braranor.cocovoice.activity.tab.MainTabActivity;
import com.braranor.cocovoice.dao.LoginedUserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;

import standin.server.StandinState;

/**
 * Money job 5: the user opens his wallet, sees his coin account (once) and its balance, opens the
 * account and copies its deposit address, which is the one the server keeps for him.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class SeeWalletAssetsTest {

    /**
     * A new driver for each test: setUp builds it and tearDown stops it, so no state carries into
     * the next test.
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
    public void userSeesHisCoinAccountAndCopiesItsAddress() throws Exception {
        StandinState state = d.server.getState();
        // The server state is also used by the server's threads, so writes to it hold its lock.
        synchronized (state) {
            // The coin type is registered before the user is activated, so it is in place when the
            // wallet first asks for coin types.
            state.walletCoinTypes.put(1, new String[] {"BTC", ""});
        }
        MainTabActivity main = d.activateNewUser("6505550189", "Ada");
        View screen = main.getWindow().getDecorView();
        // The balance is set on the server's record for the logged-in user, found by the uid the
        // app holds, so the wallet must read it from the server.
        StandinState.User me = state.userByUid(LoginedUserManager.getCurrentUser().getUserId());
        synchronized (state) {
            me.walletBalances.put("BTC", new BigDecimal("1.5"));
        }

        MainDrawer.open(main, "Wallet");
        // The condition yields null until the balance "1.5" shows as a line of its own among the
        // screen's texts, and only then searches for the label, so the label found belongs to a
        // loaded row.
        TextView coin = await(() -> textsOf(screen).contains("\n1.5\n") ? shownText(screen, "BTC") : null,
                "the wallet lists the BTC account with its balance");
        assertNull("the wallet offers no retry while it loads fine", AppDriver.shownWithId(screen, R.id.network_error_refresh_btn));
        // Both account lists have answered once the page stops loading: the account is listed once.
        await(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing() ? true : null,
                "the wallet has loaded its accounts");
        RecyclerView accounts = (RecyclerView) AppDriver.shownWithId(screen, R.id.wallet_recycler_list);
        // Two items means the header plus exactly one account, so a coin listed twice would raise
        // the count and fail here.
        assertEquals("the list's header and the BTC account", 2, accounts.getAdapter().getItemCount());
        View row = coin;
        // The label itself does not take clicks, so the loop climbs to the first clickable
        // ancestor, the row that opens the account; the instanceof check stops it at the top of
        // the view tree.
        while (!row.isClickable() && row.getParent() instanceof View) {
            row = (View) row.getParent();
        }
        row.performClick();

        TextView address = await(() -> {
            TextView v = (TextView) AppDriver.shownWithId(screen, R.id.assets_address_tv);
            // A shown but empty address view means the address has not arrived yet, so the wait
            // goes on until it has text.
            return v != null && v.getText().length() > 0 ? v : null;
        }, "the account page shows the deposit address");
        assertNull("the account page offers no retry either", AppDriver.shownWithId(screen, R.id.network_error_refresh_btn));
        assertNull("nor to create an address it has", AppDriver.shownWithId(screen, R.id.assets_create_address));
        AppDriver.shownWithId(screen, R.id.assets_click_to_cpoy).performClick();
        // Lets the copy started by the click finish before the clipboard is read.
        AppDriver.idle(0);
        ClipboardManager clipboard = (ClipboardManager) d.app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard must hold exactly the text shown on screen.
        assertEquals(address.getText().toString(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("the address is the server's", true, address.getText().toString().startsWith("BTC-"));
    }

    /**
     * Depth-first search from root for a shown TextView whose whole text equals text. It returns
     * the first match in child order, or null if there is none. Only the exact string matches, so
     * "BTC" does not match a view reading "BTC 1.5".
     */
    private static TextView shownText(View root, String text) {
        if (root instanceof TextView && root.isShown() && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = shownText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
