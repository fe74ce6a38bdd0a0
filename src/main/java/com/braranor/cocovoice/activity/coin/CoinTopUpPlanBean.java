/*
 * Wraps one coin product so a list row can reach it, and getCoinCount returns its coin amount.
 */
package com.braranor.cocovoice.activity.coin;

import com.selvevik.javaserver.charge.proto.CashChargeCoinProductPB;

public class CoinTopUpPlanBean {

    public CashChargeCoinProductPB coinProductPB;


    public CoinTopUpPlanBean(CashChargeCoinProductPB coinProductPB) {
        this.coinProductPB = coinProductPB;
    }

    public long getCoinCount() {
        return coinProductPB.coin_amount;
    }
}
