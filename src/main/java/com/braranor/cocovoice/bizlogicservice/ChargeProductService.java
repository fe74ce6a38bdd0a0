package com.braranor.cocovoice.bizlogicservice;

import android.app.Activity;
import android.content.Intent;

import com.braranor.cocovoice.activity.coinrecords.CoinRecordPage;
import com.selvevik.javaserver.charge.proto.GetCashChargeCoinProductListResponse;
import com.selvevik.javaserver.charge.proto.GetCashChargeProductListResponse;
import com.selvevik.javaserver.charge.proto.GetCoinProductListResponse;

/**
 * Charge and coin product loading and purchases. The getters take a flag controlling batch
 * requests.
 */
public interface ChargeProductService {
	void loadProducts();
	GetCashChargeProductListResponse getCashChargeProducts(boolean sendBatchRequest);
	GetCoinProductListResponse getCoinProducts(int type,boolean sendBatchRequest);
	GetCashChargeCoinProductListResponse getCashChargeCoinProducts(boolean sendBatchRequest);
	void clearProducts();
	void purchaseWithReceipt(String receipt, String productId);
	void purchaseFromActivity(Activity activity, String productId);
	void purchaseWithId(long id, String productId);
	/**
	 * Takes the requestCode, resultCode and Intent of an activity result.
	 */
	void onPurchaseResult(int requestCode, int resultCode, Intent data);
	void releaseProducts();
	CoinRecordPage getChargeDialog(boolean enableThirdParty, boolean isFirstPageShow);
}
