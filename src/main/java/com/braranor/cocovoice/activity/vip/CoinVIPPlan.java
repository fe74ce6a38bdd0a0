/*
 * Adapts a coin-priced product to the VIP plan interface, so the price is the coin amount as text
 * and the pay type is coin.
 */
package com.braranor.cocovoice.activity.vip;

import com.braranor.cocovoice.activity.coin.CoinProduct;
import com.selvevik.javaserver.charge.proto.CoinProductPB;

public class CoinVIPPlan extends CoinProduct implements VIPPlanItem {

	private CoinProductPB product;

	public CoinVIPPlan(CoinProductPB product) {
		this.product = product;
	}

	@Override
	public String getPrice() {
		return (product.coin_amount + "");
	}

	@Override
	public int getDuration() {
		return product.vip_duration;
	}

	@Override
	public int getPayType() {
		return PAY_TYPE_COIN;
	}

	@Override
	public int getSavePercentage() {
		return product.save;
	}

	/**
	 * The numeric coin cost, which the list adapter compares with the user's coin balance before
	 * offering the purchase.
	 */
	public long getCoinCostCount() {
		return product.coin_amount;
	}

	public long getProductId() {
		return product.product_id;
	}
}
