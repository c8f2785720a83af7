// Stand-in for Play billing's AcknowledgePurchaseParams (b() = newBuilder; builder b(token) =
// setPurchaseToken, a() = build).
package com.android.billingclient.api;

public class AcknowledgePurchaseParams {
    public static Builder b() {
        return new Builder();
    }

    public static class Builder {
        /**
         * The token is dropped in this stub; Play billing's builder keeps it in the built params.
         */
        public Builder b(String purchaseToken) {
            return this;
        }

        public AcknowledgePurchaseParams a() {
            return new AcknowledgePurchaseParams();
        }
    }
}
