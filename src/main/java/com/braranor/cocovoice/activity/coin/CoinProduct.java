/*
 * Integer codes for the three product kinds: VIP, sticker and coin recharge.
 */
package com.braranor.cocovoice.activity.coin;

public class CoinProduct {
    public static final int PRODUCT_TYPE_VIP = 1;
    public static final int PRODUCT_TYPE_STICKER = 2;
    public static final int PRODUCT_TYPE_RECHARGE = 3;
}
