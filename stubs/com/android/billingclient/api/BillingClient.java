// Stand-in for the Play billing client library (com.android.billingclient), which is not served
// here. Nothing is sold: no purchase is owned and a purchase flow comes back USER_CANCELED, unless a
// test has called ownPurchaseForTest. Owned purchases are kept in the app's private preferences.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BillingClient {

    public interface BillingResponse {
        int OK = 0;
        int USER_CANCELED = 1;
    }

    public interface BillingClientStateListener {
        void onBillingSetupFinished(int responseCode);
    }

    public interface PurchasesUpdatedListener {
        void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
    }

    private static final String PREFS = "billing_stand_in";
    private static final String KEY_OWNED = "owned";

    private final Context context;
    private PurchasesUpdatedListener listener;

    public BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    /**
     * For tests only; nothing in the app calls it. Records the product sku as bought, so
     * queryPurchases lists it and a purchase flow for it that has not answered yet, or is launched
     * later, comes back OK with it.
     */
    public static void ownPurchaseForTest(Context context, String sku) {
        SharedPreferences prefs = prefs(context);
        Set<String> owned = new HashSet<>(prefs.getStringSet(KEY_OWNED, Collections.<String>emptySet()));
        owned.add(sku);
        prefs.edit().putStringSet(KEY_OWNED, owned).commit();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** There is no store to reach, so the connection is ready at once. */
    public void startConnection(BillingClientStateListener stateListener) {
        stateListener.onBillingSetupFinished(BillingResponse.OK);
    }

    public void endConnection() {
        listener = null;
    }

    /** The purchases owned now. */
    public List<Purchase> queryPurchases() {
        List<Purchase> purchases = new ArrayList<>();
        for (String sku : prefs(context).getStringSet(KEY_OWNED, Collections.<String>emptySet())) {
            purchases.add(new Purchase(sku, Purchase.PURCHASED));
        }
        return purchases;
    }

    /**
     * Answers on the main thread, as the store's purchase screen would after closing: OK with the
     * purchase if the sku is owned by then, otherwise USER_CANCELED with no purchases.
     */
    public void launchBillingFlow(Activity activity, final String sku) {
        new Handler(activity.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                if (prefs(context).getStringSet(KEY_OWNED, Collections.<String>emptySet()).contains(sku)) {
                    listener.onPurchasesUpdated(BillingResponse.OK, Collections.singletonList(new Purchase(sku, Purchase.PURCHASED)));
                } else {
                    listener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null);
                }
            }
        });
    }
}
