// Stand-in for Play Billing's QueryProductDetailsParams, its own builder: the ids asked for.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public class QueryProductDetailsParams {
    final List<String> productIds = new ArrayList<>();

    public static QueryProductDetailsParams newBuilder() { return new QueryProductDetailsParams(); }
    public QueryProductDetailsParams build() { return this; }

    public QueryProductDetailsParams setProductList(List<Product> products) {
        for (Product product : products) productIds.add(product.productId);
        return this;
    }

    public static class Product {
        String productId;

        public static Product newBuilder() { return new Product(); }
        /**
         * The type is dropped here, unlike Play Billing, which queries by it.
         */
        public Product setProductType(String productType) { return this; }
        public Product build() { return this; }

        public Product setProductId(String productId) {
            this.productId = productId;
            return this;
        }
    }
}
