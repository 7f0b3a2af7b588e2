package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Stand-in for Google Play Billing's BillingClient with no store: it answers unpaid. The owned
 * purchases of this install are the product ids in the preferences below, where nothing here ever
 * adds one (no purchase completes); answers come on the main thread.
 */
public class BillingClient {

    /** Preferences file and key (string set) holding the product ids this install owns. */
    public static final String OWNED_PURCHASES_PREFS = "com.android.billingclient.owned";
    public static final String OWNED_PRODUCTS_KEY = "products";

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_ALREADY_OWNED = 7;

        private BillingResponseCode() {
        }
    }

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    private List<Purchase> ownedPurchases() {
        SharedPreferences prefs = context.getSharedPreferences(OWNED_PURCHASES_PREFS, Context.MODE_PRIVATE);
        List<Purchase> purchases = new ArrayList<>();
        for (String productId : prefs.getStringSet(OWNED_PRODUCTS_KEY, new HashSet<>())) {
            purchases.add(new Purchase(productId));
        }
        return purchases;
    }

    public void queryPurchasesAsync(PurchasesResponseListener responseListener) {
        List<Purchase> purchases = ownedPurchases();
        mainHandler.post(() -> responseListener.onQueryPurchasesResponse(BillingResponseCode.OK, purchases));
    }

    /** No store to pay in: the flow ends unpaid, as cancelled (or already owned). */
    public void launchBillingFlow(Activity activity, String productId) {
        boolean owned = false;
        for (Purchase purchase : ownedPurchases()) {
            owned |= purchase.getProductId().equals(productId);
        }
        int responseCode = owned ? BillingResponseCode.ITEM_ALREADY_OWNED : BillingResponseCode.USER_CANCELED;
        mainHandler.post(() -> listener.onPurchasesUpdated(responseCode, null));
    }
}
