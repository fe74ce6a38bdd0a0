/*
 * Covers the withdraw page reached from the wallet. Each test seeds a coin type and a deposit of
 * 10, opens the account from the wallet list and then its withdraw page. The first test also sets
 * a payment password: it is refused once for lack of an address, pastes an address from the
 * clipboard, pays with the password and checks the success page, the server balance and the server
 * log. The second checks only that typing over a selection in the amount field replaces it.
 */
package com.braranor.cocovoice.activity.wallet;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.shownWithId;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.braranor.baba.AppDriver;
import com.braranor.baba.MainDrawer;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;
import com.braranor.cocovoice.activity.tab.MainTabActivity;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.uiwidget.PasswordInputDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

import standin.server.StandinState;

/**
 * Money job 7: from his coin account the user withdraws to an outside address he copied (without
 * an address the page refuses with its message), confirms with his payment password, and the
 * success page and the server's balance show the amount gone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class WithdrawCoinsTest {

    /**
     * A new driver for each test.
     */
    private AppDriver d;

    @Before
    public void setUp() throws Exception {
        d = new AppDriver();
    }

    @After
    public void tearDown() throws Exception {
        try {
            // The session is ended before the driver stops; the finally block makes stop run even
            // when ending the session throws.
            d.endSession();
        } finally {
            d.stop();
        }
    }

    @Test
    public void userWithdrawsCoinsToAnAddress() throws Exception {
        StandinState state = d.server.getState();
        synchronized (state) {
            state.walletCoinTypes.put(1, new String[] {"HIC", ""});
        }
        MainTabActivity main = d.activateNewUser("6505550193", "Ada");
        View screen = main.getWindow().getDecorView();
        StandinState.User me = state.userByUid(LoginedUserManager.getCurrentUser().getUserId());
        synchronized (state) {
            // This is the password typed into the payment dialog below.
            me.payPwd = "246810";
        }
        assertTrue(d.server.deposit(me.uid, "HIC", "10"));

        // The wallet, the HIC account, its withdraw button.
        MainDrawer.open(main, "Wallet");
        // The balance "10" is awaited as a line of its own before the HIC label is looked up, so
        // the row found belongs to a loaded list.
        TextView coin = await(() -> AppDriver.textsOf(screen).contains("\n10\n") ? AppDriver.find(screen, TextView.class, "HIC") : null,
                "the wallet lists the HIC account with its balance");
        View row = coin;
        // Climbs from the label to its first clickable ancestor, the account row.
        while (!row.isClickable()) {
            row = (View) row.getParent();
        }
        row.performClick();
        await(() -> shownWithId(screen, R.id.assets_withdraw_btn), "the account page shows").performClick();
        // The wait ends only when the withdraw page shows the server's balance of "10".
        await(() -> {
            TextView balance = (TextView) shownWithId(screen, R.id.withdraw_balance_cnt);
            return balance != null && "10".equals(balance.getText().toString()) ? true : null;
        }, "the withdraw page shows the balance");

        AppDriver.type((EditText) shownWithId(screen, R.id.withdraw_input), "3");
        // An amount alone is not enough: with no address the page shows this toast and opens no
        // dialog.
        shownWithId(screen, R.id.withdraw_button).performClick();
        assertEquals("Please enter an address.", ShadowToast.getTextOfLatestToast());

        // The address was copied in another app; the page pastes it.
        ClipboardManager clipboard = (ClipboardManager) d.app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipped text has a space on each side; the next check expects the page to trim both
        // when it pastes.
        clipboard.setPrimaryClip(ClipData.newPlainText("address", " 1OutsideAddr9 "));
        shownWithId(screen, R.id.withdraw_assets_click_to_cpoy).performClick();
        assertEquals("1OutsideAddr9", ((TextView) shownWithId(screen, R.id.withdraw_address_tv)).getText().toString());
        shownWithId(screen, R.id.withdraw_button).performClick();
        // Only a PasswordInputDialog that is showing counts, so no earlier dialog is taken for it.
        Dialog pay = await(() -> ShadowDialog.getLatestDialog() instanceof PasswordInputDialog
                && ShadowDialog.getLatestDialog().isShowing() ? ShadowDialog.getLatestDialog() : null, "the password dialog shows");
        AppDriver.type((EditText) pay.findViewById(R.id.pwd_input), "246810");

        TextView done = await(() -> (TextView) shownWithId(screen, R.id.tv_amount), "the success page shows");
        // The coin code comes before the amount, as on the transfer's success page.
        assertEquals("HIC 3", done.getText().toString());
        synchronized (state) {
            // 10 minus 3 leaves 7. BigDecimal.equals compares scale too, so the server must keep
            // "7" and not "7.0".
            assertEquals(new BigDecimal("7"), me.walletBalances.get("HIC"));
        }
        // One log line checks amount, coin and target address together.
        assertTrue(d.server.getLog().stream().anyMatch(l -> l.contains("withdrew 3 HIC to 1OutsideAddr9")));
    }

    @Test
    public void userTypesANewAmountOverTheOneHeSelected() throws Exception {
        StandinState state = d.server.getState();
        synchronized (state) {
            state.walletCoinTypes.put(1, new String[] {"HIC", ""});
        }
        MainTabActivity main = d.activateNewUser("6505550194", "Ada");
        View screen = main.getWindow().getDecorView();
        // No payment password is set, as this test never pays.
        assertTrue(d.server.deposit(LoginedUserManager.getCurrentUser().getUserId(), "HIC", "10"));

        MainDrawer.open(main, "Wallet");
        View row = await(() -> AppDriver.textsOf(screen).contains("\n10\n") ? AppDriver.find(screen, TextView.class, "HIC") : null,
                "the wallet lists the HIC account with its balance");
        while (!row.isClickable()) {
            row = (View) row.getParent();
        }
        row.performClick();
        await(() -> shownWithId(screen, R.id.assets_withdraw_btn), "the account page shows").performClick();
        // Waiting for the amount field alone is enough here, since the balance is not checked.
        EditText amount = await(() -> (EditText) shownWithId(screen, R.id.withdraw_input), "the withdraw page shows");

        // The user types 35, selects the 5 and types 2 over it, as a keyboard replaces a selection.
        AppDriver.type(amount, "35");
        // The range from 1 to 2 covers only the "5" of "35".
        amount.setSelection(1, 2);
        // Replacing that range with "2" turns "35" into "32"; the assertion checks that the field
        // keeps the edit as typed.
        amount.getText().replace(amount.getSelectionStart(), amount.getSelectionEnd(), "2");
        assertEquals("32", amount.getText().toString());
    }
}
