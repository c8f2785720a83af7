// Stand-in for Play billing's BillingClientStateListener (old form, with an int response code) under
// the name BillingManager calls: BillingClientStateListener holds the current form.
package com.android.billingclient.api;

public interface d {
    void onBillingServiceDisconnected();

    void onBillingSetupFinished(int billingResponse);
}
