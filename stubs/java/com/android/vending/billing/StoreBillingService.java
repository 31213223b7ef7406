// Stand-in for the Play Store's billing service behind IInAppBillingService. It answers unpaid: the item "premium" is
// offered (title, description, price) but not owned, and a purchase never completes (getBuyIntent answers
// "user cancelled"). Only a test's own call markBought(sku) makes an item owned; reset() forgets all that.
package com.android.vending.billing;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

public class StoreBillingService implements IInAppBillingService {

    static final int RESULT_OK = 0;
    static final int RESULT_USER_CANCELED = 1;
    static final int RESULT_ITEM_ALREADY_OWNED = 7;

    private static final String OFFERED_SKU = "premium";
    private static final Set<String> owned = new LinkedHashSet<String>();

    /** Test-only: marks the item as bought, so getPurchases lists it from now on. */
    public static synchronized void markBought(String sku) {
        owned.add(sku);
    }

    /** Test-only: forgets all purchases. */
    public static synchronized void reset() {
        owned.clear();
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        // Any other case answers 3, billing unavailable, so the "subs" type is never supported
        // here, unlike on the Play Store.
        return apiVersion >= 3 && "inapp".equals(type) ? RESULT_OK : 3;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<String>();
        ArrayList<String> skus = skusBundle.getStringArrayList("ITEM_ID_LIST");
        if (skus != null && skus.contains(OFFERED_SKU)) {
            details.add(json("productId", OFFERED_SKU, "type", type, "title", "Premium",
                    "description", "All premium places and tours of the guide", "price", "2,99 \u20ac"));
        }
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", RESULT_OK);
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle answer = new Bundle();
        synchronized (StoreBillingService.class) {
            // No BUY_INTENT is ever put in the answer, whereas the Play Store returns one with
            // code 0 for an item that is not owned.
            answer.putInt("RESPONSE_CODE", owned.contains(sku) ? RESULT_ITEM_ALREADY_OWNED : RESULT_USER_CANCELED);
        }
        return answer;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> items = new ArrayList<String>();
        ArrayList<String> data = new ArrayList<String>();
        synchronized (StoreBillingService.class) {
            // Every owned sku is listed whatever type or continuationToken is given. No
            // INAPP_DATA_SIGNATURE_LIST is added, which the Play Store includes next to the data
            // list.
            for (String sku : owned) {
                items.add(sku);
                data.add(json("orderId", "order." + sku, "packageName", packageName, "productId", sku,
                        "purchaseState", "0", "purchaseToken", "token." + sku));
            }
        }
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", RESULT_OK);
        answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        return answer;
    }

    private static String json(String... keysAndValues) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                o.put(keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return o.toString();
    }
}
