/*
 * Adapts a cash-priced charge product to the VIP plan interface, reading its price, VIP duration
 * and save value straight from the wrapped product and reporting the cash pay type.
 */
package com.braranor.cocovoice.activity.vip;

import com.selvevik.javaserver.charge.proto.CashChargeProductPB;

public class CashVIPPlan implements VIPPlanItem {

	private CashChargeProductPB product;

	public CashVIPPlan(CashChargeProductPB product) {
		this.product = product;
	}

	/**
	 * Not part of the plan interface; the list adapter casts to this class to read this ID for a
	 * cash purchase.
	 */
	public String getProductId() {
		return product.product_id;
	}

	@Override
	public String getPrice() {
		return product.price;
	}

	@Override
	public int getDuration() {
		return (int) (product.vip_duration.longValue());
	}

	@Override
	public int getPayType() {
		return PAY_TYPE_CASH;
	}

	@Override
	public int getSavePercentage() {
		return (int) (product.save.longValue());
	}

}
