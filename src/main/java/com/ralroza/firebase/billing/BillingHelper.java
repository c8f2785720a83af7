/*
 * Wraps BillingManager for one in-app product, the pro upgrade. Each purchases list becomes a
 * stored pro flag through AppUtils plus a callback. Purchases are queried as soon as the manager
 * connects. purchasePro starts the buy flow only when already connected, and destroy ends the
 * connection.
 */
package com.ralroza.firebase.billing;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.ralroza.firebase.AppUtils;

import java.util.List;

public class BillingHelper {

    private static final String PRO_VERSION = "com.ralroza.applock.pro";

    private BillingManager billingManager;
    private Callback callback;

    public BillingHelper(@NonNull final Activity activity, final Callback callback) {
        this.callback = callback;

        // Base64-encoded RSA public key of the app
        final String publicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

        billingManager = new BillingManager(activity, publicKey, new BillingManager.PurchasesListener() {
            @Override
            public void onPurchasesLoaded(List<String> purchasedSkus) {
                // Any list without the pro SKU clears the stored flag. That includes the empty
                // list sent when billing setup fails.
                if (purchasedSkus.contains(PRO_VERSION)) {
                    AppUtils.setProVersionPurchased(activity, true);
                    if (BillingHelper.this.callback != null) {
                        BillingHelper.this.callback.onProPurchased();
                    }
                } else {
                    AppUtils.setProVersionPurchased(activity, false);
                    if (BillingHelper.this.callback != null) {
                        BillingHelper.this.callback.onProNotPurchased();
                    }
                }
            }
        });
    }

    public void purchasePro() {
        // Checks the connected flag instead of reconnecting, so a call made before setup completes
        // gets onBillingUnavailable.
        if (!billingManager.isConnected()) {
            if (callback != null) {
                callback.onBillingUnavailable();
            }
            return;
        }

        billingManager.launchPurchaseFlow(PRO_VERSION);
    }

    public void destroy() {
        billingManager.endConnection();
    }

    public interface Callback {
        void onBillingUnavailable();

        void onProPurchased();

        void onProNotPurchased();
    }
}
