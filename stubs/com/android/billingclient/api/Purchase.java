package com.android.billingclient.api;

/** Stand-in for Google Play Billing's Purchase: an owned product. */
public class Purchase {

    private final String productId;

    Purchase(String productId) {
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }
}
