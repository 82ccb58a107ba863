// Stand-in for the Play billing client library's Purchase (com.android.billingclient), which is
// not served here: a product sku and its purchase state.
package com.android.billingclient.api;

public class Purchase {

    public static final int PURCHASED = 1;

    private final String sku;
    private final int purchaseState;

    Purchase(String sku, int purchaseState) {
        this.sku = sku;
        this.purchaseState = purchaseState;
    }

    public String getSku() {
        return sku;
    }

    public int getPurchaseState() {
        return purchaseState;
    }
}
