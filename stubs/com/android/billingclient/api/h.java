// Stand-in for Play billing's PurchasesUpdatedListener (old form, with an int response code) under the
// name BillingManager calls: PurchasesUpdatedListener holds the current form.
package com.android.billingclient.api;

import java.util.List;

public interface h {
    void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
}
