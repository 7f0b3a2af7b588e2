package com.android.billingclient.api;

/** Stand-in for Google Play Billing's PurchasesResponseListener: the owned purchases. */
public interface PurchasesResponseListener {

    void onQueryPurchasesResponse(int responseCode, java.util.List<Purchase> purchases);
}
