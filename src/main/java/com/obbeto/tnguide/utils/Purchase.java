package com.obbeto.tnguide.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An owned in-app item, read from the purchase JSON the billing service gives.
 */
public class Purchase {
    private final String sku;
    private final String originalJson;

    public Purchase(String json) throws JSONException {
        originalJson = json;
        sku = new JSONObject(json).optString("productId");
    }

    public String getSku() {
        return sku;
    }

    @Override
    public String toString() {
        return "PurchaseInfo:" + originalJson;
    }
}
