// Stand-in for Play billing's BillingFlowParams (old form; e.h() = newBuilder, builder a(sku),
// b(type), c(oldSku), a() build) under the names BillingManager calls.
package com.android.billingclient.api;

public class e {
    final String sku;

    private e(String sku) {
        this.sku = sku;
    }

    public static a h() {
        return new a();
    }

    public static class a {
        private String sku;

        public a a(String sku) {
            this.sku = sku;
            return this;
        }

        /**
         * Both this and c() drop their argument, which Play billing's builder stores in the
         * params.
         */
        public a b(String type) {
            return this;
        }

        public a c(String oldSku) {
            return this;
        }

        public e a() {
            return new e(sku);
        }
    }
}
