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
	void clearCashProducts();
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
	CoinRecordPage getCoinRecordPage(boolean isLoadMore, boolean isRefresh);

	// ---- The names the callers use for the operations above.

	/**
	 * Drops the cached cash product list (the same as clearCashProducts); called at logout.
	 */
	default void clear() {
		clearCashProducts();
	}

	default GetCashChargeProductListResponse getCashProducts(boolean refresh) {
		return getCashChargeProducts(refresh);
	}

	/**
	 * The coin top-up products (the same as getCashChargeCoinProducts).
	 */
	default GetCashChargeCoinProductListResponse getProductList(boolean refresh) {
		return getCashChargeCoinProducts(refresh);
	}

	default CoinRecordPage getCoinRecords(boolean loadMore, boolean refresh) {
		return getCoinRecordPage(loadMore, refresh);
	}

	/**
	 * Sets up the store billing when it is not set up yet (the same as clearProducts).
	 */
	default void loadProductList() {
		clearProducts();
	}

	/**
	 * Sets up the store billing when it is not set up yet (the same as clearProducts).
	 */
	default void initGooglePay() {
		clearProducts();
	}

	/**
	 * Sets up the store billing when it is not set up yet (the same as clearProducts).
	 */
	default void refreshState() {
		clearProducts();
	}

	/**
	 * Sets up the store billing when it is not set up yet (the same as clearProducts).
	 */
	default void refresh() {
		clearProducts();
	}

	/**
	 * Asks the store for the purchases it holds, once billing is set up (the same as
	 * releaseProducts).
	 */
	default void initBilling() {
		releaseProducts();
	}

	/**
	 * Asks the store for the purchases it holds, once billing is set up (the same as
	 * releaseProducts).
	 */
	default void refreshConfig() {
		releaseProducts();
	}

	default void purchase(Activity activity, String productId) {
		purchaseFromActivity(activity, productId);
	}

	default void startProductPurchase(Activity activity, String productId) {
		purchaseFromActivity(activity, productId);
	}

	/**
	 * Buys the product with coins; orderId names the order (the same as purchaseWithId).
	 */
	default void buyWithCoins(long productId, String orderId) {
		purchaseWithId(productId, orderId);
	}

	default void onActivityResult(int requestCode, int resultCode, Intent data) {
		onPurchaseResult(requestCode, resultCode, data);
	}

	default void handleActivityResult(int requestCode, int resultCode, Intent data) {
		onPurchaseResult(requestCode, resultCode, data);
	}
}
