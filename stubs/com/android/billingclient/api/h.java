// Stand-in for Play billing's PurchasesUpdatedListener (old form) under the name BillingManager calls.
package com.android.billingclient.api;

import java.util.List;

public interface h {
    void a(int responseCode, List<g> purchases);
}
