/*
 * Adapts a cash charge product message to ChargeProduct by reading the product id, price, VIP
 * duration and saving straight from the message, and it always reports type 1.
 */
package com.braranor.cocovoice.activity.vip;

import com.selvevik.javaserver.charge.proto.CashChargeProductPB;

public class CashChargeProductItem implements ChargeProduct
{
    private CashChargeProductPB product;

    public CashChargeProductItem(CashChargeProductPB product)
    {
        this.product = product;
    }

    public String getProductId()
    {
        return product.product_id;
    }

    @Override
    public String getPrice()
    {
        return product.price;
    }

    @Override
    public int getVipDuration()
    {
        // If the field is null, longValue throws NullPointerException; values beyond the int range
        // lose their high bits in the cast.
        return (int) product.vip_duration.longValue();
    }

    @Override
    public int getSave()
    {
        return (int) product.save.longValue();
    }

    @Override
    public int getType()
    {
        return 1;
    }
}
