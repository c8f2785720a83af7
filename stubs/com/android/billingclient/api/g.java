// Stand-in for Play billing's Purchase (old form; a() sku, c() original JSON, d() signature) and
// Purchase.PurchasesResult (g.a: a() response code, b() purchases) under the names BillingManager calls.
package com.android.billingclient.api;

import org.json.JSONObject;

import java.util.List;

public class g {
    private final String originalJson;
    private final String signature;

    /**
     * The JSON is not parsed here, so bad JSON is not rejected; Play billing's constructor throws
     * a JSONException for it, whereas this a() falls into its catch branch.
     */
    public g(String originalJson, String signature) {
        this.originalJson = originalJson;
        this.signature = signature;
    }

    public String a() {
        try {
            return new JSONObject(originalJson).optString("productId");
        } catch (Exception e) {
            return "";
        }
    }

    public String c() {
        return originalJson;
    }

    public String d() {
        return signature;
    }

    public static class a {
        private final int responseCode;
        private final List<g> purchases;

        a(int responseCode, List<g> purchases) {
            this.responseCode = responseCode;
            this.purchases = purchases;
        }

        public int a() {
            return responseCode;
        }

        public List<g> b() {
            return purchases;
        }
    }
}
