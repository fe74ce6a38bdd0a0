/*
 * Tests buying one month of VIP paid in coins. The plan costs 60 coins, and VipSteps first gets
 * the user 100 coins through the coins page. The VIP centre must show the plan's coin price and no
 * cash button. The test then taps the plan row and confirms the dialog. It then waits for the
 * server to charge the coins and make the user VIP, and for the page to show the expiry date
 * worked out from the server's own expiry time.
 */
package com.braranor.cocovoice.activity.vip;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.messageOf;
import static com.braranor.baba.AppDriver.tapPositive;
import static com.braranor.baba.AppDriver.textsOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.app.AlertDialog;
import android.view.View;

import com.braranor.baba.AppDriver;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;
import com.braranor.cocovoice.config.ServerConfig;
import com.android.vending.billing.InAppBillingStandIn;
import com.braranor.cocovoice.activity.tab.MainTabActivity;
import com.braranor.cocovoice.activity.topup.TopupSteps;
import com.braranor.cocovoice.dao.LoginedUserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Date;

import standin.server.StandinState;

/**
 * Money job 1: a user who has coins opens the VIP centre, picks the one-month plan sold for coins,
 * confirms, and the server takes the coins and makes him VIP; the page shows the expiry date.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class BuyVipWithCoinsTest {

    /**
     * This is a new driver for each test; tearDown only stops it and does not end a session.
     */
    private AppDriver d;

    @Before
    public void setUp() throws Exception {
        // The driver and its server are new for each test, so the static config URL is pointed
        // again at this test's server base URL.
        d = new AppDriver();
        // The app downloads its settings from the server's config file.
        ServerConfig.configUrl = d.server.httpBaseUrl() + "config/soma.cfg";
    }

    @After
    public void tearDown() {
        d.stop();
    }

    @Test
    public void userBuysAMonthOfVipWithCoins() throws Exception {
        // A price of 60 is below the 100 coins bought, so the purchase can go through; at the
        // start the user has no coins, so VipSteps can still reach the coins page through the "not
        // enough coins" prompt.
        VipSteps.coinPlan(d, 60);
        InAppBillingStandIn store = TopupSteps.store(d);
        MainTabActivity main = d.activateNewUser("6505550182", "Ada");
        View screen = main.getWindow().getDecorView();
        StandinState.User me = VipSteps.buyHundredCoins(d, main, store);

        android.widget.TextView plan = VipSteps.openVipCentre(d, main, d.app.getString(R.string.baba_vipcenter_1month));
        // textsOf puts a newline after each text, so the coin wrapper holds the two texts "60" and
        // " coins".
        assertEquals("60\n coins\n", textsOf(AppDriver.shownWithId(screen, R.id.vip_plan_coin_wrapper)));
        assertNull("a plan paid in coins shows no cash price", AppDriver.shownWithId(screen, R.id.vip_plan_btn));
        VipSteps.tapRow(plan);
        AlertDialog confirm = d.awaitDialog("the VIP centre asks to confirm the purchase");
        assertEquals("Buy 1 month of VIP for 60 coins?",
                messageOf(confirm));
        tapPositive(confirm);

        // This waits for the server's balance to drop from 100 by the price of 60, to 40.
        await(() -> me.coins == 40 ? true : null, "the server takes the coins");
        assertTrue("the user is VIP on the server", me.isVip(System.currentTimeMillis()));
        // The expiry is formatted as yyyy-MM-dd in the default time zone, from the server's
        // vipExpire millis, so the page must show that same day.
        String expiry = "Expiry date: "
                + new SimpleDateFormat("yyyy-MM-dd").format(new Date(me.vipExpire));
        await(() -> textsOf(screen).contains(expiry) ? true : null, "the VIP centre shows the expiry date " + expiry);
        // This checks the app's own user record as well, not only the server's.
        assertTrue(LoginedUserManager.getCurrentUser().isVip());
    }
}
