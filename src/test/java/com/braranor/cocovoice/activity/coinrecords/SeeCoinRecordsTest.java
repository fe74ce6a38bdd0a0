package com.braranor.cocovoice.activity.coinrecords;

import static com.braranor.baba.AppDriver.await;
import static com.braranor.baba.AppDriver.textsOf;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.braranor.baba.AppDriver;
import com.braranor.baba.R;
import com.braranor.baba.TestBabaApplication;
import com.android.vending.billing.InAppBillingStandIn;
import com.braranor.cocovoice.activity.topup.TopupSteps;
import com.braranor.cocovoice.activity.tab.MainTabActivity;
import com.braranor.cocovoice.activity.vip.VipSteps;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.selvevik.javaserver.charge.proto.GetCoinRecordByClientPB;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.server.StandinState;

/**
 * Money job 4: the user opens his coins page, then its records, and sees the coins he bought in
 * the store and the coins he spent on a month of VIP, as the server keeps them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestBabaApplication.class)
public class SeeCoinRecordsTest {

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
    public void userSeesTheCoinsHeSpentOnVip() throws Exception {
        VipSteps.coinPlan(d, 150);
        InAppBillingStandIn store = TopupSteps.store(d);
        MainTabActivity main = d.activateNewUser("6505550185", "Ada");
        View screen = main.getWindow().getDecorView();
        StandinState.User me = d.server.getState().userByUid(LoginedUserManager.getCurrentUser().getUserId());
        synchronized (d.server.getState()) {
            me.coins = 20;
            me.coinRecords.add(new GetCoinRecordByClientPB.Builder().date(System.currentTimeMillis()).product_id("5")
                    .product_type(1).coin_amount(130L).charge_type(1).vip_duration(1L).build());
            // He paid the store for 100 coins (the test's own call: the store can't be had here).
            d.server.getState().paidPurchases.put("tok-5", TopupSteps.PLAN);
        }
        store.addPurchase("tok-5", TopupSteps.purchaseJson("tok-5"), "sig-5");

        // The coins page (from the VIP centre, where the coins are not enough) shows the balance;
        // its menu opens the records.
        VipSteps.openTopup(d, main);
        await(() -> {
            TextView balance = (TextView) AppDriver.shownWithId(screen, R.id.tu_coin_total_cnt);
            return balance != null && "120".equals(balance.getText().toString()) ? true : null;
        }, "the coins page shows the balance with the coins bought");
        Toolbar toolbar = await(() -> shownToolbar(screen), "the coins page shows its bar");
        android.view.Menu menu = toolbar.getMenu();
        String records = d.app.getString(R.string.baba_mycoins_records);
        android.view.MenuItem item = null;
        for (int i = 0; i < menu.size(); i++) {
            if (records.equals(String.valueOf(menu.getItem(i).getTitle()))) {
                item = menu.getItem(i);
            }
        }
        assertTrue("the coins page offers its records", item != null && menu.performIdentifierAction(item.getItemId(), 0));

        // The newest record first: the coins bought; below it, the coins spent.
        await(() -> textsOf(screen).contains("US$ 0.99\nRecharge\n") ? true : null, "the records show the coins bought");
        assertTrue(textsOf(screen), textsOf(screen).contains("\n100\n"));
        assertNull("the records page shows no empty notice", AppDriver.shownWithId(screen, R.id.empty_content));
        assertNull("nor a network error", AppDriver.shownWithId(screen, R.id.network_error_page));
        ((ListView) AppDriver.shownWithId(screen, R.id.coin_records_list)).setSelection(1);
        await(() -> textsOf(screen).contains("\n130\n") ? true : null, "the records show the coins spent");
        String texts = textsOf(screen);
        assertTrue(texts, texts.contains("1 month"));
        assertTrue(texts, texts.contains("Purchased"));
    }

    /** The toolbar of the page on top (pages under it are hidden). */
    private static Toolbar shownToolbar(View root) {
        if (root instanceof Toolbar && root.isShown()) {
            return (Toolbar) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = ((ViewGroup) root).getChildCount() - 1; i >= 0; i--) {
                Toolbar found = shownToolbar(((ViewGroup) root).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
