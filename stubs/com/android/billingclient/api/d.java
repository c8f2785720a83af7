// Stand-in for Play billing's BillingClientStateListener (old form) under the name BillingManager
// calls: a() onBillingServiceDisconnected, a(code) onBillingSetupFinished.
package com.android.billingclient.api;

public interface d {
    void a();

    void a(int billingResponse);
}
