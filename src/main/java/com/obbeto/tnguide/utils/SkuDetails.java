package com.obbeto.tnguide.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Store listing of an in-app item, read from the JSON the billing service gives.
 */
public class SkuDetails {
    private final String sku;
    private final String price;
    private final String description;

    public SkuDetails(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        sku = o.optString("productId");
        price = o.optString("price");
        description = o.optString("description");
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }

    public String getDescription() {
        return description;
    }
}
