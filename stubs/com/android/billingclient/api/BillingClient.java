// Stand-in for Play Billing's client and Play's service: serves CATALOG, takes no payment.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

public class BillingClient {
    /** What Play sells and what the account holds: nothing at the start. */
    public static final List<ProductDetails> CATALOG = new ArrayList<>();
    public static final List<Purchase> ACCOUNT = new ArrayList<>();
    /** The clients connected to the service. */
    public static final List<BillingClient> CONNECTED = new ArrayList<>();

    private BiConsumer<BillingResult, List<Purchase>> listener;

    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_ALREADY_OWNED = 7;
    }

    public interface ProductType {
        String SUBS = "subs";
    }

    public static BillingClient newBuilder(Context context) { return new BillingClient(); }
    public BillingClient enablePendingPurchases(PendingPurchasesParams params) { return this; }
    public BillingClient enableAutoServiceReconnection() { return this; }
    public BillingClient build() { return this; }
    public boolean isReady() { return CONNECTED.contains(this); }
    public void endConnection() { CONNECTED.remove(this); }

    public BillingClient setListener(BiConsumer<BillingResult, List<Purchase>> listener) {
        this.listener = listener;
        return this;
    }

    public void startConnection(BillingClientStateListener state) {
        if (!isReady()) CONNECTED.add(this);
        // Reports OK at once, before returning, unlike Play Billing, which connects to the Play
        // service and reports later.
        state.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, BiConsumer<BillingResult, QueryProductDetailsResult> answer) {
        List<ProductDetails> found = new ArrayList<>();
        for (ProductDetails item : CATALOG) if (params.productIds.contains(item.getProductId())) found.add(item);
        answer.accept(new BillingResult(BillingResponseCode.OK), new QueryProductDetailsResult(found));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, BiConsumer<BillingResult, List<Purchase>> answer) {
        // The params are ignored: every held purchase comes back, whatever its type.
        answer.accept(new BillingResult(BillingResponseCode.OK), new ArrayList<>(ACCOUNT));
    }

    /** Takes no payment: answers with what the account holds of the product, or cancelled. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String productId = params.products.get(0).details.getProductId();
        List<Purchase> held = new ArrayList<>();
        for (Purchase item : ACCOUNT) if (item.getProducts().contains(productId)) held.add(item);
        // The listener runs before this returns, unlike Play Billing, which reports once its
        // checkout closes.
        listener.accept(new BillingResult(held.isEmpty() ? BillingResponseCode.USER_CANCELED : BillingResponseCode.OK), held);
        return new BillingResult(BillingResponseCode.OK);
    }
}
