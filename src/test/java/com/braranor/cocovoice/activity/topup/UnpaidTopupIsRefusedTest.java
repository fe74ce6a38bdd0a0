package com.braranor.cocovoice.activity.topup;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.textsOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingStandIn;
import com.braranor.baba.AppDriver;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;
import com.braranor.cocovoice.activity.tab.MainTabActivity;
import com.braranor.cocovoice.activity.vip.VipSteps;
import com.braranor.cocovoice.dao.LoginedUserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandinState;

/**
 * Money job 2, its check: a purchase the store lists but the server never saw paid gives no
 * coins (the app says so); the user taps the 100-coin plan's price on his coins page, the store
 * does not sell it (nothing is paid), the app says the purchase failed and no coins are credited.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class UnpaidTopupIsRefusedTest {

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
    public void anUnpaidTopupGivesNoCoins() throws Exception {
        VipSteps.coinPlan(d, 150);
        InAppBillingStandIn store = TopupSteps.store(d);
        // A purchase in the store that the server never saw paid (a forged receipt).
        store.addPurchase("tok-forged", TopupSteps.purchaseJson("tok-forged"), "sig");
        MainTabActivity main = d.activateNewUser("6505550188", "Ada");
        View screen = main.getWindow().getDecorView();
        StandinState.User me = d.server.getState().userByUid(LoginedUserManager.getCurrentUser().getUserId());

        VipSteps.openTopup(d, main);
        TextView price = await(() -> {
            TextView balance = (TextView) AppDriver.shownWithId(screen, R.id.tu_coin_total_cnt);
            return balance != null && "0".equals(balance.getText().toString()) && shownText(screen, "100") != null
                    ? shownText(screen, "US$ 0.99") : null;
        }, "the coins page shows the balance and the 100-coin plan with its price");
        // The page hands the store's purchase in to the server, which refuses it.
        await(() -> "Payment failed(20001)".equals(ShadowToast.getTextOfLatestToast()) ? true : null,
                "the app says the purchase in the store failed");

        // The user taps the plan's price; the store takes no payment.
        price.performClick();
        await(() -> "Error purchasing: BillingResult: Unable to buy item (response: Billing Unavailable)"
                .equals(ShadowToast.getTextOfLatestToast()) ? true : null, "the app says the purchase failed");

        AppDriver.idle(1000);
        assertEquals(0, me.coins);
        assertEquals(0, LoginedUserManager.getCurrentUser().getCoins());
        assertFalse(textsOf(screen), "100".equals(((TextView) AppDriver.shownWithId(screen, R.id.tu_coin_total_cnt)).getText().toString()));
        for (String line : d.server.getLog()) {
            assertFalse(line, line.contains("bought"));
        }
    }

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
