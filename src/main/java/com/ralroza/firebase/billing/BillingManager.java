/*
 * Connects to the Play billing client on construction and queries in-app purchases once connected.
 * It keeps the SKUs of purchases whose signature verifies and hands the list to a
 * PurchasesListener. Work that needs a connection goes through executeWhenConnected, which runs it
 * now or after a new connection succeeds. Query results arrive in a(int, List), and each
 * successful result rebuilds purchasedSkus from scratch.
 */
package com.ralroza.firebase.billing;

import android.app.Activity;
import android.support.annotation.Nullable;

import com.android.billingclient.api.d;
import com.android.billingclient.api.e;
import com.android.billingclient.api.g;
import com.android.billingclient.api.h;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class BillingManager implements h {

    private final Activity activity;
    private final PurchasesListener listener;
    private final String publicKey;
    /**
     * Cleared and refilled on each successful result; the listener receives this same list object
     * every time.
     */
    private List<String> purchasedSkus = new ArrayList<>();
    private com.android.billingclient.api.b billingClient;
    /**
     * Set true only by the successful setup callback and false by the other callback in
     * startConnection.
     */
    private boolean connected;

    public BillingManager(Activity activity, String publicKey, PurchasesListener listener) {
        this.activity = activity;
        this.publicKey = publicKey;
        this.listener = listener;
        billingClient = com.android.billingclient.api.b.a(this.activity).a(this).a();

        startConnection(new Runnable() {
            @Override
            public void run() {
                queryPurchases();
            }
        });
    }

    private void handlePurchase(g purchase) {
        // The purchase is kept only when its two strings pass isSignatureValid; the first is the
        // string a() parses as JSON.
        if (!isSignatureValid(purchase.c(), purchase.d())) {
            return;
        }
        purchasedSkus.add(purchase.a());
    }

    private void executeWhenConnected(Runnable runnable) {
        // When not connected, the task becomes the success callback of a fresh startConnection. It
        // runs later, or never if setup fails.
        if (connected) {
            runnable.run();
        } else {
            startConnection(runnable);
        }
    }

    private boolean isSignatureValid(String signedData, String signature) {
        // A key still containing this marker text throws instead of failing verification.
        if (publicKey.contains("CONSTRUCT_YOUR")) {
            throw new RuntimeException("Please update your app's public key at: " +
                    "BASE_64_ENCODED_PUBLIC_KEY");
        }
        try {
            return SignatureVerifier.verify(publicKey, signedData, signature);
        } catch (IOException e) {
            return false;
        }
    }

    public void queryPurchases() {
        executeWhenConnected(new Runnable() {
            @Override
            public void run() {
                // The query runs on the connected client, and its two results are passed straight
                // into a().
                g.a purchasesResult = billingClient.a("inapp");
                a(purchasesResult.a(), purchasesResult.b());
            }
        });
    }

    /**
     * Handle a result from querying of purchases and report an updated list to the listener.
     *
     * @param resultCode the billing response code, 0 on success
     * @param purchases  the purchases returned
     */
    @Override
    public void a(int resultCode, @Nullable List<g> purchases) {
        // A non-zero code or a null list leaves both purchasedSkus and the listener untouched.
        if (resultCode == 0 && purchases != null) {
            purchasedSkus.clear();
            for (g purchase : purchases) {
                try {
                    JSONObject object = new JSONObject(purchase.c());
                    // Only purchases with purchaseState 0 are kept. If the JSON cannot be read or
                    // lacks that field, the catch still passes the purchase to handlePurchase,
                    // where the signature check decides.
                    if (object.getInt("purchaseState") == 0) {
                        handlePurchase(purchase);
                    }
                } catch (Exception ignored) {
                    handlePurchase(purchase);
                }
            }
            listener.onPurchasesLoaded(purchasedSkus);
        }
    }

    /**
     * Connect to the billing service and run the given task once connected
     */
    public void startConnection(final Runnable onConnected) {
        billingClient.a(new d() {
            @Override
            public void a() {
                // This callback only clears the flag and does not reconnect; the next
                // executeWhenConnected call does.
                connected = false;
            }

            @Override
            public void a(int billingResponse) {
                // Any non-zero setup code reports an empty list, which BillingHelper turns into
                // not-purchased, and the queued task is dropped.
                if (billingResponse == 0) {
                    connected = true;
                    if (onConnected != null) {
                        onConnected.run();
                    }
                } else {
                    // Setup failed: report no purchases
                    if (listener != null) {
                        listener.onPurchasesLoaded(Collections.<String>emptyList());
                    }
                }
            }
        });
    }

    public void launchPurchaseFlow(String productId) {
        launchPurchaseFlow(productId, "inapp");
    }

    /**
     * Start a purchase flow
     */
    public void launchPurchaseFlow(final String productId, final String productType) {
        launchBillingFlow(productId, null, productType);
    }

    /**
     * Start a purchase or subscription replace flow
     */
    public void launchBillingFlow(final String skuId, final String oldSkuId, final String
            billingType) {
        executeWhenConnected(new Runnable() {
            @Override
            public void run() {
                // oldSkuId is null for the plain purchases started by launchPurchaseFlow.
                e flowParams = e.h()
                        .a(skuId)
                        .b(billingType)
                        .c(oldSkuId)
                        .a();
                billingClient.a(activity, flowParams);
            }
        });
    }

    public void endConnection() {
        // Ends the client and drops its reference only when billingClient.a() returns true; the
        // connected flag is left unchanged.
        if (billingClient != null && billingClient.a()) {
            billingClient.b();
            billingClient = null;
        }
    }

    public boolean isConnected() {
        return connected;
    }

    public interface PurchasesListener {
        void onPurchasesLoaded(List<String> purchasedSkus);
    }
}
