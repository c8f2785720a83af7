// Stand-in for Play billing's BillingClient (the form MyPackageReplacedReceiver calls; b() =
// endConnection; Builder b() = enablePendingPurchases, a() = build). Setup finishes OK (0) and the
// purchase query finds no purchase; acknowledging answers OK. Only a test may add a purchase:
// BillingClient.addTestPurchase(Purchase), emptied by clearTestPurchases().
package com.android.billingclient.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    private static final List<Purchase> testPurchases = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    /** For tests only: the purchase query reports this purchase from now on. */
    public static void addTestPurchase(Purchase purchase) {
        testPurchases.add(purchase);
    }

    /** For tests only. */
    public static void clearTestPurchases() {
        testPurchases.clear();
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(final BillingClientStateListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onBillingSetupFinished(new BillingResult(0));
            }
        });
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener listener) {
        // Every product type gets the same copy, taken at call time; Play billing answers only
        // with purchases of the requested type.
        final List<Purchase> purchases = new ArrayList<>(testPurchases);
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryPurchasesResponse(new BillingResult(0), purchases);
            }
        });
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAcknowledgePurchaseResponse(new BillingResult(0));
            }
        });
    }

    /**
     * This stub ends nothing, so later calls still answer; Play billing's client closes its
     * connection.
     */
    public void b() {
    }

    public static class Builder {
        public Builder b() {
            return this;
        }

        /**
         * The listener is dropped here, so no purchase update ever arrives, unlike Play billing,
         * which reports updates to it.
         */
        public Builder setListener(PurchasesUpdatedListener listener) {
            return this;
        }

        public BillingClient a() {
            return new BillingClient();
        }
    }
}
