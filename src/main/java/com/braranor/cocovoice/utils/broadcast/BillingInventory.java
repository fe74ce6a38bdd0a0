package com.braranor.cocovoice.utils.broadcast;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The purchases the store holds for the user, by product id.
 */
public class BillingInventory {
    private final Map<String, PurchaseInfo> purchases = new LinkedHashMap<String, PurchaseInfo>();

    void addPurchase(PurchaseInfo purchase) {
        purchases.put(purchase.getSku(), purchase);
    }

    public List<PurchaseInfo> getAllPurchases() {
        return new ArrayList<PurchaseInfo>(purchases.values());
    }
}
