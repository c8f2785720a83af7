// Stand-in for Play billing's QueryPurchasesParams (a() = newBuilder; builder b(type) =
// setProductType, a() = build).
package com.android.billingclient.api;

public class QueryPurchasesParams {
    public static Builder a() {
        return new Builder();
    }

    public static class Builder {
        /**
         * The product type is dropped in this stub; Play billing's builder keeps it in the params
         * for the query.
         */
        public Builder b(String productType) {
            return this;
        }

        public QueryPurchasesParams a() {
            return new QueryPurchasesParams();
        }
    }
}
