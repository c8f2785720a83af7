// Stand-in for Play billing's Purchase: b() = getProducts, c() = getPurchaseState (1 purchased,
// 2 pending), d() = getPurchaseToken, f() = isAcknowledged, read from the purchase JSON.
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Purchase {
    private final String originalJson;
    private final String signature;
    private final JSONObject json;

    public Purchase(String originalJson, String signature) throws org.json.JSONException {
        this.originalJson = originalJson;
        this.signature = signature;
        this.json = new JSONObject(originalJson);
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public List<String> b() {
        List<String> products = new ArrayList<>();
        JSONArray ids = json.optJSONArray("productIds");
        if (ids != null) {
            for (int i = 0; i < ids.length(); i++) {
                products.add(ids.optString(i));
            }
        } else if (json.has("productId")) {
            products.add(json.optString("productId"));
        }
        return products;
    }

    public int c() {
        return json.optInt("purchaseState", 1) == 4 ? 2 : 1;
    }

    public String d() {
        return json.optString("token", json.optString("purchaseToken"));
    }

    public boolean f() {
        return json.optBoolean("acknowledged", false);
    }
}
