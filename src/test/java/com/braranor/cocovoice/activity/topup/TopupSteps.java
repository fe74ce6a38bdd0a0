package com.braranor.cocovoice.activity.topup;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import com.android.vending.billing.InAppBillingStandIn;
import com.braranor.baba.AppDriver;
import com.selvevik.javaserver.charge.proto.CashChargeCoinProductPB;

import standin.server.StandinState;

/** What the top-up tests share: the coin plan the server sells for cash and the store on the phone. */
public final class TopupSteps {

    public static final String PLAN = "soma.im.coins.100";

    private TopupSteps() {
    }

    /** The server sells 100 coins for US$ 0.99. */
    public static void coinPlan(AppDriver d) {
        StandinState state = d.server.getState();
        synchronized (state) {
            state.cashCoinProducts.put(PLAN, new CashChargeCoinProductPB.Builder().product_id(PLAN).coin_amount(100L)
                    .price("0.99").channel(1).build());
        }
    }

    /** The phone's app store (its billing service, as the app binds it). */
    public static InAppBillingStandIn store(AppDriver d) {
        InAppBillingStandIn store = new InAppBillingStandIn();
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        bind.setPackage("com.android.vending");
        shadowOf(d.app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"), store);
        return store;
    }

    /** A purchase of the plan as the store records it. */
    public static String purchaseJson(String token) {
        return "{\"orderId\":\"GPA." + token + "\",\"productId\":\"" + PLAN + "\",\"purchaseState\":0,\"purchaseToken\":\"" + token + "\"}";
    }
}
