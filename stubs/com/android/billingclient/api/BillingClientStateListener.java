// Stand-in for Play billing's BillingClientStateListener (b() = onBillingServiceDisconnected).
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void b();
}
