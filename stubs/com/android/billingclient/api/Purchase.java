// Stand-in for Play Billing's Purchase, read from JSON by the getters' names.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the purchase JSON only; unlike Play Billing's Purchase, the constructor takes no signature
 * string.
 */
public class Purchase {
    private final JSONObject json;

    public interface PurchaseState {
        int PURCHASED = 1;
        int PENDING = 2;
    }

    public Purchase(String json) throws JSONException { this.json = new JSONObject(json); }
    public int getPurchaseState() { return json.optInt("purchaseState"); }
    public String getPurchaseToken() { return json.optString("purchaseToken"); }

    public List<String> getProducts() {
        JSONArray products = json.optJSONArray("products");
        List<String> ids = new ArrayList<>();
        for (int index = 0; products != null && index < products.length(); index++) ids.add(products.optString(index));
        return ids;
    }
}
