// Stand-in for Play billing's BillingClient (old form) under the names BillingManager calls:
// setup finishes OK (0) on the main thread, the purchase query finds no purchase, and a purchase flow answers
// "user cancelled" (1) with no purchase. Only a test may add a purchase: b.addTestPurchase(g).
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class b {
    private static final List<g> testPurchases = new ArrayList<>();

    private final h listener;
    private boolean ready;

    private b(h listener) {
        this.listener = listener;
    }

    /** For tests only: the purchase query reports this purchase from now on. */
    public static void addTestPurchase(g purchase) {
        testPurchases.add(purchase);
    }

    /** For tests only. */
    public static void clearTestPurchases() {
        testPurchases.clear();
    }

    /** newBuilder */
    public static a a(Context context) {
        return new a();
    }

    /** startConnection */
    public void a(final d stateListener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                stateListener.a(0);
            }
        });
    }

    /** isReady */
    public boolean a() {
        return ready;
    }

    /** endConnection */
    public void b() {
        ready = false;
    }

    /** queryPurchases */
    public g.a a(String skuType) {
        // The SKU type is ignored, and a copy taken at call time is returned; Play billing returns
        // only purchases of that type.
        return new g.a(0, new ArrayList<>(testPurchases));
    }

    /** launchBillingFlow: unpaid, the user cancelled */
    public int a(Activity activity, e params) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.a(1, null);
                }
            }
        });
        return 0;
    }

    public static class a {
        private h listener;

        /** setListener */
        public a a(h listener) {
            this.listener = listener;
            return this;
        }

        /** build */
        public b a() {
            return new b(listener);
        }
    }
}
