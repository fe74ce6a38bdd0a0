/*
 * Adapts a coin product message to ChargeProduct while also being a TopupPlaceholder; it reports
 * type 2 and gives its coin amount as the price text.
 */
package com.braranor.cocovoice.activity.vip;

import com.braranor.cocovoice.activity.topup.TopupPlaceholder;
import com.selvevik.javaserver.charge.proto.CoinProductPB;

public class CoinProductItem extends TopupPlaceholder implements ChargeProduct
{
    private CoinProductPB product;

    public CoinProductItem(CoinProductPB product)
    {
        this.product = product;
    }

    @Override
    public String getPrice()
    {
        // The price is the coin amount as decimal text, so 300 becomes "300" rather than a
        // currency string.
        return "" + product.coin_amount;
    }

    @Override
    public int getVipDuration()
    {
        return product.vip_duration;
    }

    @Override
    public int getSave()
    {
        return product.save;
    }

    public long getCoinAmount()
    {
        return product.coin_amount;
    }

    public long getProductId()
    {
        return product.product_id;
    }

    @Override
    public int getType()
    {
    	// Type 2 marks coin products, as against 1 for cash products.
    	return 2;
    }
}
