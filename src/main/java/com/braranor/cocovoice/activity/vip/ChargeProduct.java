/*
 * A shared view of a purchasable VIP plan, so cash and coin products can fill one list through
 * price, duration, saving and a numeric type.
 */
package com.braranor.cocovoice.activity.vip;

public interface ChargeProduct
{
    String getPrice();
    int getVipDuration();
    int getSave();
    int getType();
}
