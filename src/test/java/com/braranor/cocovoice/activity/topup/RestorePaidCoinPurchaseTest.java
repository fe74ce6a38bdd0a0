package com.braranor.cocovoice.activity.topup;

import static com.braranor.baba.AppDriver.await;
import static org.junit.Assert.assertEquals;

import android.view.View;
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

import standin.server.StandinState;

/**
 * Money jobs 2 and 11: the user paid the store for 100 coins but the coins never reached him; on
 * his way to his coins page (the VIP centre sets up the store's billing) the app finds the paid
 * purchase in the store, the server checks it and credits the coins, the coins page shows the new
 * balance and the purchase is used up in the store.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class RestorePaidCoinPurchaseTest {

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
    public void aPaidPurchaseLeftInTheStoreBecomesCoins() throws Exception {
        VipSteps.coinPlan(d, 150);
        InAppBillingStandIn store = TopupSteps.store(d);
        MainTabActivity main = d.activateNewUser("6505550187", "Ada");
        View screen = main.getWindow().getDecorView();
        StandinState.User me = d.server.getState().userByUid(LoginedUserManager.getCurrentUser().getUserId());
        // The store took the payment (the test's own call: the store can't be had here).
        store.addPurchase("tok-1", TopupSteps.purchaseJson("tok-1"), "sig-1");
        synchronized (d.server.getState()) {
            d.server.getState().paidPurchases.put("tok-1", TopupSteps.PLAN);
        }

        VipSteps.openTopup(d, main);
        await(() -> me.coins == 100 ? true : null, "the server credits the coins of the paid purchase");
        await(() -> {
            TextView balance = (TextView) AppDriver.shownWithId(screen, R.id.tu_coin_total_cnt);
            return balance != null && "100".equals(balance.getText().toString()) ? true : null;
        }, "the coins page shows the new balance");
        await(() -> store.getPurchases(3, d.app.getPackageName(), "inapp", null)
                .getStringArrayList("INAPP_PURCHASE_DATA_LIST").isEmpty() ? true : null, "the purchase is used up in the store");
        assertEquals(100, LoginedUserManager.getCurrentUser().getCoins());
    }
}
