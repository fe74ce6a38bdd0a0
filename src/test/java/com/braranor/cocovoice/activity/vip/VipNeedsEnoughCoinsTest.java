/*
 * Tests that a VIP plan costing more coins than the user holds is refused. The plan costs 150
 * coins and the user is given 100. Tapping the plan brings up the "Not enough coins" dialog, which
 * is closed with its negative button. The test then checks that the balance on the server is still
 * 100, that the user is not VIP, and that the server log records no sale.
 */
package com.braranor.cocovoice.activity.vip;

import static com.braranor.baba.AppDriver.messageOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.v7.app.AlertDialog;

import com.braranor.baba.AppDriver;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;
import com.braranor.cocovoice.config.ServerConfig;
import com.android.vending.billing.InAppBillingStandIn;
import com.braranor.cocovoice.activity.tab.MainTabActivity;
import com.braranor.cocovoice.activity.topup.TopupSteps;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.server.StandinState;

/**
 * Money job 1, its limit: a user with fewer coins than the plan costs is told he lacks coins, and
 * nothing is bought.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class VipNeedsEnoughCoinsTest {

    /**
     * This is a new driver for each test, and tearDown stops it.
     */
    private AppDriver d;

    @Before
    public void setUp() throws Exception {
        // The static config URL is set again for each test, because every driver brings up its own
        // server.
        d = new AppDriver();
        // The app downloads its settings from the server's config file.
        ServerConfig.configUrl = d.server.httpBaseUrl() + "config/soma.cfg";
    }

    @After
    public void tearDown() {
        d.stop();
    }

    @Test
    public void aUserWithTooFewCoinsIsToldSoAndBuysNothing() throws Exception {
        // 150 is above the 100 coins that buyHundredCoins gives, so the VIP centre has to refuse.
        VipSteps.coinPlan(d, 150);
        InAppBillingStandIn store = TopupSteps.store(d);
        MainTabActivity main = d.activateNewUser("6505550183", "Ada");
        StandinState.User me = VipSteps.buyHundredCoins(d, main, store);

        VipSteps.tapRow(VipSteps.openVipCentre(d, main, d.app.getString(R.string.baba_vipcenter_1month)));
        AlertDialog lack = d.awaitDialog("the VIP centre says the coins are not enough");
        assertEquals("Not enough coins", messageOf(lack));
        // The negative button is used because the positive one opens the coins page, as
        // VipSteps.openTopup relies on.
        lack.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The pause gives any stray request time to reach the server before the state is checked.
        AppDriver.idle(500);
        assertEquals(100, me.coins);
        assertFalse(me.isVip(System.currentTimeMillis()));
        // Every line of the server log is searched, and the failing line becomes the assertion
        // message.
        for (String line : d.server.getLog()) {
            assertFalse(line, line.contains("bought product"));
        }
    }
}
