/*
 * Common view of a VIP plan that the list adapter binds, whether it is paid in cash or in coins.
 */
package com.braranor.cocovoice.activity.vip;

public interface VIPPlanItem {
	static final int PAY_TYPE_CASH = 1;
	static final int PAY_TYPE_COIN = 2;

	String getPrice();

	int getDuration();

	int getPayType();
	
	int getSavePercentage();
}
