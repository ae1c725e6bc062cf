/*
 * Bridges a web layer to Google Play Billing for one subscription product, exposing plan prices, a
 * purchase flow, the list of owned purchases and a link to the Play subscriptions page. Every
 * billing call first goes through connected, which runs it at once if the client is ready or
 * queues it behind a single connection attempt. products and purchase both fetch the product's
 * details and pick a base-plan offer. purchase parks its call in checkout until the purchase
 * listener settles and clears it, and confirmed purchases are also sent to event listeners. The
 * shared fields checkout and connectionQueue are read and written on the UI thread.
 */
package ro.sydeto.app;

import android.content.Intent;
import android.net.Uri;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.getcapacitor.JSArray;
import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

import org.json.JSONObject;

@CapacitorPlugin(name = "PremiumStore")
public class PremiumStorePlugin extends Plugin {
    private static final String PRODUCT_ID = "sydeto_premium";
    private BillingClient billing;
    /**
     * The purchase call waiting for Play's answer; non-null while a billing flow is open, and
     * purchasesUpdated takes and clears it.
     */
    private PluginCall checkout;
    /**
     * Callbacks waiting for a connection; a non-empty queue means a startConnection is already in
     * progress.
     */
    private final List<Consumer<Boolean>> connectionQueue = new ArrayList<>();

    @Override
    public void load() {
        // The purchase listener hops to the UI thread so it cannot interleave with purchase
        // checking and setting checkout.
        billing = BillingClient.newBuilder(getContext())
            .setListener((result, purchases) -> getActivity().runOnUiThread(() -> purchasesUpdated(result, purchases)))
            .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
            .enableAutoServiceReconnection()
            .build();
    }

    @Override
    protected void handleOnDestroy() {
        if (billing != null) billing.endConnection();
        super.handleOnDestroy();
    }

    /**
     * Runs then once the client is ready, otherwise queues it and rejects call if setup fails.
     * Example: two calls arrive while disconnected; the first makes the queue size 1 and starts
     * the connection, the second makes it 2 and returns, and one settleConnection runs both.
     */
    private void connected(PluginCall call, Runnable then) {
        getActivity().runOnUiThread(() -> {
            if (billing.isReady()) {
                then.run();
                return;
            }
            connectionQueue.add(ready -> {
                if (ready) {
                    then.run();
                } else {
                    call.reject("Google Play nu este disponibil pe acest dispozitiv.");
                }
            });
            // Only the first waiting caller starts the connection; the rest are settled with it.
            if (connectionQueue.size() > 1) return;
            billing.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult result) {
                    getActivity().runOnUiThread(() -> settleConnection(ok(result)));
                }

                @Override
                public void onBillingServiceDisconnected() {
                    // When no caller is waiting the queue is empty, so a later disconnect only
                    // settles nothing.
                    getActivity().runOnUiThread(() -> settleConnection(false));
                }
            });
        });
    }

    private void settleConnection(boolean ready) {
        // Copying and clearing before running the callbacks lets a callback add to the queue, and
        // start a new connection, without disturbing this loop.
        List<Consumer<Boolean>> waiting = new ArrayList<>(connectionQueue);
        connectionQueue.clear();
        for (Consumer<Boolean> item : waiting) item.accept(ready);
    }

    private static boolean ok(BillingResult result) {
        return result.getResponseCode() == BillingClient.BillingResponseCode.OK;
    }

    /**
     * Rejects call on a query error; when Play returns no product, ready receives null rather than
     * a rejection.
     */
    private void details(PluginCall call, Consumer<ProductDetails> ready) {
        QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
            .setProductId(PRODUCT_ID)
            .setProductType(BillingClient.ProductType.SUBS)
            .build();
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
            .setProductList(Collections.singletonList(product))
            .build();
        connected(call, () -> billing.queryProductDetailsAsync(params, (result, response) -> {
            if (!ok(result)) {
                call.reject("Prețurile nu pot fi încărcate din Google Play.");
                return;
            }
            List<ProductDetails> found = response.getProductDetailsList();
            ready.accept(found.isEmpty() ? null : found.get(0));
        }));
    }

    /**
     * The base plan is the offer with no offer id; returns null for a null item, no offers, or no
     * base plan id equal to requested, so a null request matches only a null base plan id.
     */
    private ProductDetails.SubscriptionOfferDetails basePlan(ProductDetails item, String requested) {
        if (item == null || item.getSubscriptionOfferDetails() == null) return null;
        for (ProductDetails.SubscriptionOfferDetails offer : item.getSubscriptionOfferDetails()) {
            if (offer.getOfferId() == null && Objects.equals(requested, offer.getBasePlanId())) return offer;
        }
        return null;
    }

    @PluginMethod
    public void products(PluginCall call) {
        // Each entry carries productId, basePlanId and period; results keep the input order, and
        // entries for another product, an unknown base plan or an offer without pricing phases are
        // skipped, so a missing product resolves an empty list.
        JSArray plans = call.getArray("plans", new JSArray());
        details(call, item -> {
            JSArray result = new JSArray();
            for (int index = 0; index < plans.length(); index++) {
                JSONObject plan = plans.optJSONObject(index);
                if (plan == null || !PRODUCT_ID.equals(plan.optString("productId"))) continue;
                ProductDetails.SubscriptionOfferDetails offer = basePlan(item, plan.optString("basePlanId"));
                if (offer == null || offer.getPricingPhases().getPricingPhaseList().isEmpty()) continue;
                result.put(new JSObject()
                    .put("productId", PRODUCT_ID)
                    .put("period", plan.optString("period"))
                    .put("basePlanId", offer.getBasePlanId())
                    .put("displayPrice", offer.getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice()));
            }
            call.resolve(new JSObject().put("plans", result));
        });
    }

    @PluginMethod
    public void purchase(PluginCall call) {
        String token = call.getString("accountToken");
        // The account token must have the shape of a UUID.
        if (token == null || !token.matches("[0-9a-fA-F-]{36}") || !PRODUCT_ID.equals(call.getString("productId"))) {
            call.reject("Contul SydeTo nu poate fi asociat cu plata.");
            return;
        }
        // Returns to the UI thread so the checkout test and assignment happen on the same thread
        // as purchasesUpdated.
        details(call, item -> getActivity().runOnUiThread(() -> {
            // Only one billing flow may be open; a second purchase is rejected until the first is
            // settled.
            if (checkout != null) {
                call.reject("O plată este deja deschisă.");
                return;
            }
            ProductDetails.SubscriptionOfferDetails offer = basePlan(item, call.getString("basePlanId"));
            if (offer == null) {
                call.reject("Abonamentul nu este disponibil în Google Play.");
                return;
            }
            BillingFlowParams.ProductDetailsParams selected = BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(item)
                .setOfferToken(offer.getOfferToken())
                .build();
            BillingFlowParams flow = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(Collections.singletonList(selected))
                .setObfuscatedAccountId(token)
                .build();
            // Set before launching so that an immediate launch failure settles and clears it
            // through purchasesUpdated.
            checkout = call;
            BillingResult result = billing.launchBillingFlow(getActivity(), flow);
            if (!ok(result)) purchasesUpdated(result, null);
        }));
    }

    /**
     * Takes and clears checkout first, so every outcome frees the slot. Cancelling resolves with
     * status cancelled rather than rejecting; the first PURCHASED or PENDING purchase of the
     * product decides the result; anything else, including an OK result with no matching purchase,
     * rejects.
     */
    private void purchasesUpdated(BillingResult result, List<Purchase> items) {
        PluginCall active = checkout;
        checkout = null;
        if (result.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            if (active != null) active.resolve(new JSObject().put("status", "cancelled"));
            return;
        }
        if (ok(result) && items != null) {
            for (Purchase item : items) {
                if (!item.getProducts().contains(PRODUCT_ID)) continue;
                if (item.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    JSObject stablePurchase = new JSObject().put("reference", item.getPurchaseToken());
                    // put returns the same object, so the status added here is also in the event
                    // sent below.
                    if (active != null) active.resolve(stablePurchase.put("status", "purchased"));
                    // Sent even when no call is active, so purchases reported outside a flow of
                    // this plugin still reach listeners.
                    notifyListeners("purchaseUpdated", stablePurchase);
                    return;
                }
                if (item.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                    if (active != null) active.resolve(new JSObject().put("status", "pending"));
                    return;
                }
            }
        }
        if (active != null) {
            // An already-owned item gets its own message pointing to restoring purchases.
            active.reject(result.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED
                ? "Ai deja acest abonament. Apasă „Restaurează cumpărăturile”."
                : "Google Play nu a putut finaliza plata.");
        }
    }

    /**
     * Resolves the tokens of this product's subscriptions in PURCHASED state; pending ones are
     * left out and an empty array means none.
     */
    @PluginMethod
    public void owned(PluginCall call) {
        QueryPurchasesParams params = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build();
        connected(call, () -> billing.queryPurchasesAsync(params, (result, purchases) -> {
            if (!ok(result)) {
                call.reject("Cumpărăturile nu pot fi deschise acum din Google Play.");
                return;
            }
            JSArray references = new JSArray();
            for (Purchase item : purchases) {
                if (item.getProducts().contains(PRODUCT_ID) && item.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    references.put(new JSObject().put("reference", item.getPurchaseToken()));
                }
            }
            call.resolve(new JSObject().put("purchases", references));
        }));
    }

    @PluginMethod
    public void restore(PluginCall call) {
        // Restoring reuses owned unchanged.
        owned(call);
    }

    @PluginMethod
    public void manage(PluginCall call) {
        // Resolves as soon as the view intent starts, without waiting for the user.
        Uri address = Uri.parse("https://play.google.com/store/account/subscriptions?sku="
            + PRODUCT_ID + "&package=ro.sydeto.app");
        try {
            getActivity().startActivity(new Intent(Intent.ACTION_VIEW, address));
            call.resolve();
        } catch (RuntimeException error) {
            call.reject("Abonamentele nu pot fi deschise acum în Google Play.");
        }
    }
}
