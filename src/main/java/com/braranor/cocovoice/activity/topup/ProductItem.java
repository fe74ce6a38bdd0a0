/*
 * Holds one coin product message for a top-up plan row.
 */
package com.braranor.cocovoice.activity.topup;

import com.selvevik.javaserver.charge.proto.CashChargeCoinProductPB;

public class ProductItem {
    public CashChargeCoinProductPB product;

    public ProductItem(CashChargeCoinProductPB product) {
        this.product = product;
    }
}
