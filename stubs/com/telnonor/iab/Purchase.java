// Stand-in for com.telnonor.iab.Purchase (Google Play in-app billing): an owned SKU.
package com.telnonor.iab;

/**
 * Holds only SKU, payload, time and order id, with no token, signature or original JSON.
 */
public class Purchase {
    private final String sku;
    private final String developerPayload;
    private final long purchaseTime;
    private final String orderId;

    Purchase(String sku, String developerPayload, long purchaseTime, String orderId) {
        this.sku = sku;
        this.developerPayload = developerPayload;
        this.purchaseTime = purchaseTime;
        this.orderId = orderId;
    }

    public String getSku() {
        return sku;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public String getOrderId() {
        return orderId;
    }

    @Override
    public String toString() {
        return "Purchase:" + sku + " order " + orderId;
    }
}
