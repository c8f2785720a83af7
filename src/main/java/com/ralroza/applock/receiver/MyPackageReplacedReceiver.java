/*
 * Reacts to its broadcast by enqueuing an app list load and starting the lock service, then checks
 * purchases unless the "billing_2_updated" preference is already true. It builds a billing client,
 * connects, and when setup's b() is 0 queries "inapp" purchases. Both that query callback and the
 * client's purchases-updated listener pass results to processPurchases. The flag is set once a
 * matching verified purchase is acknowledged or its f() is true, or when a successful query
 * returns no purchases, so later broadcasts skip billing.
 */
package com.ralroza.applock.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import android.support.annotation.NonNull;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryPurchasesParams;
import com.ralroza.applock.helper.PreferenceHelper;
import com.ralroza.applock.service.LoadAppListService;
import com.ralroza.applock.service.LockService;

import billing.PurchaseVerifier;

import java.util.List;

public class MyPackageReplacedReceiver extends BroadcastReceiver {
    /**
     * Assigned only in onReceive when the flag is unset; every callback below dereferences it, so
     * they rely on onReceive having assigned it first.
     */
    public BillingClient billingClient;

    private void onPurchaseAcknowledged(Context context, BillingResult billingResult) {
        // The flag is set only when the acknowledgement result's b() is 0, but the client's b() is
        // called either way.
        if (billingResult.b() == 0) {
            PreferenceHelper.getInstance(context).putBoolean("billing_2_updated", true);
        }
        billingClient.b();
    }

    private void onPurchasesUpdated(Context context, BillingResult billingResult, List purchases) {
        processPurchases(context, billingResult.b(), purchases);
    }

    /**
     * Only a responseCode of 0 is examined further; within it, the first purchase whose b()
     * contains the pro id, passes PurchaseVerifier, and has c() equal to 1 decides the outcome.
     */
    public final void processPurchases(Context context, int responseCode, List<Purchase> purchases) {
        if (responseCode == 0) {
            if (purchases != null && !purchases.isEmpty()) {
                for (Purchase purchase : purchases) {
                    if (purchase.b().contains("com.ralroza.applock.pro") && PurchaseVerifier.verify(purchase)) {
                        if (purchase.c() == 1) {
                            if (!purchase.f()) {
                                // Acknowledgement is asynchronous, so the flag is written later in
                                // onPurchaseAcknowledged rather than here.
                                billingClient.acknowledgePurchase(AcknowledgePurchaseParams.b()
                                        .b(purchase.d())
                                        .a(), r -> onPurchaseAcknowledged(context, r));
                            } else {
                                PreferenceHelper.getInstance(context).putBoolean("billing_2_updated", true);
                                billingClient.b();
                            }
                            // Stops after the first qualifying purchase, so later entries in the
                            // list are never examined.
                            return;
                        }
                    }
                }
            } else {
                // A null or empty list with code 0 also marks billing as updated, so later
                // broadcasts skip the billing connection.
                PreferenceHelper.getInstance(context).putBoolean("billing_2_updated", true);
                billingClient.b();
            }
        } else {
            billingClient.b();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        LoadAppListService.enqueueLoad(context);
        LockService.start(context);
        // Defaults to false, so billing work runs on every broadcast until one of the paths above
        // stores true.
        if (!PreferenceHelper.getInstance(context).getBoolean("billing_2_updated", false)) {
            billingClient = BillingClient.newBuilder(context)
                    .b()
                    .setListener((billingResult, list) -> onPurchasesUpdated(context, billingResult, list))
                    .a();
            billingClient.startConnection(new BillingClientStateListener() {
                private void onPurchasesQueried(Context context, BillingResult queryResult, List purchases) {
                    processPurchases(context, queryResult.b(), purchases);
                }

                @Override
                public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                    // With any other b() value no query is issued and nothing further happens for
                    // this broadcast.
                    if (billingResult.b() == 0) {
                        billingClient.queryPurchasesAsync(QueryPurchasesParams
                                .a()
                                .b("inapp")
                                .a(), (queryResult, purchases) -> onPurchasesQueried(context, queryResult, purchases));
                    }
                }

                @Override
                public void b() {

                }
            });
        }

    }
}
