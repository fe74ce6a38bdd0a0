/*
 * Contract for purchases and coin charging: buying a product from an Activity, charging by coin
 * for a uid, availability and inventory checks, and cache clearing. It also covers product lists
 * and coin records fetched with a refresh flag, and passActivityResult, which forwards an
 * Activity's result.
 */
package com.braranor.cocovoice.bizlogicservice;

import android.app.Activity;
import android.content.Intent;

import com.braranor.cocovoice.activity.coin.records.CoinRecordsResult;
import com.selvevik.javaserver.charge.proto.GetCashChargeCoinProductListResponse;
import com.selvevik.javaserver.charge.proto.GetCashChargeProductListResponse;
import com.selvevik.javaserver.charge.proto.GetCoinProductListResponse;

public interface IChargeService {
    void buyProduct(Activity activity, String productId);

    void chargeByCoin(long uid, String productPurchase);

    void checkGooglePlayServiceOk();

    void checkInventory();

    void clearDataCache();

    GetCashChargeCoinProductListResponse getCashChargeCoinProductList(boolean refresh);

    GetCashChargeProductListResponse getCashChargeResponse(boolean refresh);

    GetCoinProductListResponse getCoinProductList(int type, boolean refresh);

    CoinRecordsResult getCoinRecordByClient(boolean refresh, boolean loadMore);

    void passActivityResult(int requestCode, int resultCode, Intent data);
}
