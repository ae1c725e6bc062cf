// Stand-in for Play Billing's ProductDetails, read from JSON by the getters' names.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductDetails {
    private final JSONObject json;

    public ProductDetails(String json) throws JSONException { this.json = new JSONObject(json); }
    public String getProductId() { return json.optString("productId"); }

    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        // A product without offers gives an empty list here, while Play Billing gives null.
        return list(json.optJSONArray("subscriptionOfferDetails"), SubscriptionOfferDetails::new);
    }

    private static <T> List<T> list(JSONArray array, Function<JSONObject, T> make) {
        List<T> items = new ArrayList<>();
        for (int index = 0; array != null && index < array.length(); index++) items.add(make.apply(array.optJSONObject(index)));
        return items;
    }

    public static class SubscriptionOfferDetails {
        private final JSONObject json;

        SubscriptionOfferDetails(JSONObject json) { this.json = json; }
        public String getOfferId() { return json.optString("offerId", null); }
        public String getBasePlanId() { return json.optString("basePlanId"); }
        public String getOfferToken() { return json.optString("offerToken"); }
        /**
         * Missing phases give an empty list here, while Play Billing always lists at least one
         * phase per offer.
         */
        public PricingPhases getPricingPhases() { return new PricingPhases(list(json.optJSONArray("pricingPhases"), PricingPhase::new)); }
    }

    public static class PricingPhases {
        private final List<PricingPhase> phases;

        PricingPhases(List<PricingPhase> phases) { this.phases = phases; }
        public List<PricingPhase> getPricingPhaseList() { return phases; }
    }

    public static class PricingPhase {
        private final JSONObject json;

        PricingPhase(JSONObject json) { this.json = json; }
        public String getFormattedPrice() { return json.optString("formattedPrice"); }
    }
}
