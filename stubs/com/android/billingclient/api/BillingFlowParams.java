// Stand-in for Play Billing's BillingFlowParams, its own builder: the checkout's products.
package com.android.billingclient.api;

import java.util.List;

public class BillingFlowParams {
    List<ProductDetailsParams> products;

    public static BillingFlowParams newBuilder() { return new BillingFlowParams(); }
    public BillingFlowParams setObfuscatedAccountId(String accountId) { return this; }
    public BillingFlowParams build() { return this; }

    public BillingFlowParams setProductDetailsParamsList(List<ProductDetailsParams> products) {
        this.products = products;
        return this;
    }

    public static class ProductDetailsParams {
        ProductDetails details;

        public static ProductDetailsParams newBuilder() { return new ProductDetailsParams(); }
        /**
         * The offer token is dropped here, unlike Play Billing, where it chooses the plan bought.
         */
        public ProductDetailsParams setOfferToken(String offerToken) { return this; }
        public ProductDetailsParams build() { return this; }

        public ProductDetailsParams setProductDetails(ProductDetails details) {
            this.details = details;
            return this;
        }
    }
}
