// Stand-in for Play billing's BillingClient (old form) under the name BillingManager calls:
// BillingClient holds the current form. Setup finishes OK (0) on the main thread, the purchase query
// finds no purchase, and a purchase flow answers "user cancelled" (1) with no purchase. Only a test
// may add a purchase: b.addTestPurchase(Purchase).
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class b {
    private static final List<Purchase> testPurchases = new ArrayList<>();

    private final h listener;
    private boolean ready;

    private b(h listener) {
        this.listener = listener;
    }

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

    public void startConnection(final d stateListener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                stateListener.onBillingSetupFinished(0);
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(0, new ArrayList<>(testPurchases));
    }

    /** Unpaid: the user cancelled. */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onPurchasesUpdated(1, null);
                }
            }
        });
        return 0;
    }

    public static class Builder {
        private h listener;

        public Builder setListener(h listener) {
            this.listener = listener;
            return this;
        }

        public b build() {
            return new b(listener);
        }
    }
}
