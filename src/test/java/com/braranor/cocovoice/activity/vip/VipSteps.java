package com.braranor.cocovoice.activity.vip;

import static com.braranor.baba.AppDriver.await;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braranor.baba.AppDriver;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.tab.MainTabActivity;
import com.android.vending.billing.InAppBillingStandIn;
import com.braranor.cocovoice.activity.social.groupnearby.SocialGroupSteps;
import com.braranor.cocovoice.activity.topup.TopupSteps;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.dao.SomaConfigManager;
import com.selvevik.javaserver.charge.proto.CoinProductPB;

import standin.server.StandinState;

/**
 * What the VIP tests share: the server's plans, coins bought, the VIP centre opened, a plan row
 * tapped; and the way to the coins page, which only the VIP centre leads to.
 */
public final class VipSteps {

    private VipSteps() {
    }

    /** The server sells VIP for coins: one month for the coins; and 100 coins for cash. */
    public static void coinPlan(AppDriver d, long coins) {
        TopupSteps.coinPlan(d);
        StandinState state = d.server.getState();
        synchronized (state) {
            // The app takes a settings file of at least three settings.
            state.somaConfig.put("coin.visible", "true");
            state.somaConfig.put("gif.visible", "true");
            state.somaConfig.put("ads.app.start", "false");
            state.coinProducts.put(5L, new CoinProductPB.Builder().product_id(5L).product_type(1).coin_amount(coins)
                    .vip_duration(1).save(0).build());
        }
    }

    /**
     * The user's coins: from the VIP centre the user goes to the coins page (openTopup), where the
     * store tells the app of a purchase of 100 coins it took payment for (the test's own call: the
     * store can't be had here), which the app redeems at the server; back on the tabs, returns the
     * user as the server holds him.
     */
    static StandinState.User buyHundredCoins(AppDriver d, MainTabActivity main, InAppBillingStandIn store) throws Exception {
        StandinState.User me = d.server.getState().userByUid(LoginedUserManager.getCurrentUser().getUserId());
        openTopup(d, main);
        store.addPurchase("tok-vip", TopupSteps.purchaseJson("tok-vip"), "sig-vip");
        synchronized (d.server.getState()) {
            d.server.getState().paidPurchases.put("tok-vip", TopupSteps.PLAN);
        }
        d.app.sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED"));
        await(() -> me.coins == 100 ? true : null, "the server credits the 100 coins bought");
        TextView balance = (TextView) AppDriver.shownWithId(main.getWindow().getDecorView(), R.id.tu_coin_total_cnt);
        await(() -> "100".equals(balance.getText().toString()) ? true : null, "the coins page shows the 100 coins");
        SocialGroupSteps.back(main);
        SocialGroupSteps.back(main);
        return me;
    }

    /**
     * The coins page as a user reaches it: in the VIP centre he taps the one-month plan, which costs
     * more coins than he has (coinPlan), the app says the coins are not enough, and its OK opens the
     * coins page; returns once the page shows the balance.
     */
    public static void openTopup(AppDriver d, MainTabActivity main) throws Exception {
        tapRow(openVipCentre(d, main, d.app.getString(R.string.baba_vipcenter_1month)));
        AppDriver.tapPositive(d.awaitDialog("the VIP centre says the coins are not enough", "Not enough coins"::equals));
        View screen = main.getWindow().getDecorView();
        await(() -> AppDriver.shownWithId(screen, R.id.tu_coin_total_cnt), "the coins page shows the balance");
    }

    /** The VIP centre (the discover tab's row), once the app has the server's settings; returns the plan row's title. */
    static TextView openVipCentre(AppDriver d, MainTabActivity main, String planTitle) throws Exception {
        await(() -> SomaConfigManager.getInstance().isCoinVisible() ? true : null, "the app has the server's settings");
        View screen = main.getWindow().getDecorView();
        AppDriver.find(screen, TextView.class, "Discover").performClick();
        await(() -> AppDriver.shownWithId(screen, R.id.social_vip_center), "the discover tab shows the VIP centre's row").performClick();
        return await(() -> shownText(screen, planTitle), "the VIP centre lists the plan " + planTitle);
    }

    static TextView shownText(View root, String text) {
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

    /** Taps the row that holds the view: the view itself or its nearest clickable parent. */
    static void tapRow(View view) {
        View row = view;
        while (!row.isClickable() && row.getParent() instanceof View) {
            row = (View) row.getParent();
        }
        row.performClick();
        AppDriver.idle(0);
    }
}
