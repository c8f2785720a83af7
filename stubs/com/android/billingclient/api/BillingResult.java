// Stand-in for Play billing's BillingResult (b() = getResponseCode).
package com.android.billingclient.api;

/**
 * Holds only a response code; Play billing's result also carries a debug message.
 */
public class BillingResult {
    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int b() {
        return responseCode;
    }
}
