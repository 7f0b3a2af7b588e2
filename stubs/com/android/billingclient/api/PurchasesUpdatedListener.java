package com.android.billingclient.api;

/** Stand-in for Google Play Billing's PurchasesUpdatedListener: the outcome of a purchase flow. */
public interface PurchasesUpdatedListener {

    void onPurchasesUpdated(int responseCode, java.util.List<Purchase> purchases);
}
