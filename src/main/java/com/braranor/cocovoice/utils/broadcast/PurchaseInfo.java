/*
 * Keeps the store's purchase JSON and signature exactly as received and reads the purchase fields
 * from that JSON once, in the constructor, so every field is fixed after construction. Text that
 * is not a JSON object makes the constructor throw JSONException, so no object is built from it. A
 * missing key does not fail: it gives an empty string or 0.
 */
package com.braranor.cocovoice.utils.broadcast;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the store reports it: the store's purchase JSON and its signature, with the
 * fields read from the JSON.
 */
public class PurchaseInfo {
    private final String itemType;
    private final String originalJson;
    private final String signature;
    private final String orderId;
    private final String sku;
    private final int purchaseState;
    private final String token;

    public PurchaseInfo(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        this.itemType = itemType;
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        orderId = o.optString("orderId");
        sku = o.optString("productId");
        // optInt gives 0 when the key is absent or not a number, so a purchase without
        // purchaseState reads as state 0.
        purchaseState = o.optInt("purchaseState");
        // "token" wins when present; otherwise "purchaseToken" is used, and when neither key
        // exists the token is the empty string.
        token = o.optString("token", o.optString("purchaseToken"));
    }

    public String getItemType() {
        return itemType;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getSku() {
        return sku;
    }

    /** 0 purchased, 1 canceled, 2 refunded. */
    public int getPurchaseState() {
        return purchaseState;
    }

    public String getToken() {
        return token;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    @Override
    public String toString() {
        return "PurchaseInfo(type:" + itemType + "):" + originalJson;
    }
}
