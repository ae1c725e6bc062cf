/*
 * Tests the PremiumStore plugin through MainActivity under Robolectric. Each test sets what Play
 * sells and what the account holds in BillingClient's static lists, calls a plugin method by name
 * with JSON options, and reads the PluginCall's result or error. These are already set when the
 * call returns, because this BillingClient answers before returning.
 */
package ro.sydeto.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.getcapacitor.JSArray;
import com.getcapacitor.JSObject;
import com.getcapacitor.PluginCall;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PremiumStorePluginTest {
    private static final String PREMIUM = "sydeto_premium";
    /**
     * A well-formed UUID, accepted as accountToken where "not-a-uuid" is refused.
     */
    private static final String TOKEN = "5f0c6a8e-2b1d-4c3e-9a7f-1e2d3c4b5a69";
    private ActivityController<MainActivity> app;

    @Before
    public void start() throws Exception {
        // These lists are static and outlive a test, so leftovers would change the next test's
        // answers.
        BillingClient.CATALOG.clear();
        BillingClient.ACCOUNT.clear();
        BillingClient.CONNECTED.clear();
        // The promotional offer stands before its base plan, so taking it would show its price.
        BillingClient.CATALOG.add(new ProductDetails("{productId: sydeto_premium, subscriptionOfferDetails: ["
            + "{basePlanId: monthly, offerId: welcome, pricingPhases: [{formattedPrice: '9 lei'}]},"
            + "{basePlanId: monthly, pricingPhases: [{formattedPrice: '25 lei'}]}, {basePlanId: weekly}]}"));
        // Built after the catalog; setup() runs onCreate, which registers and loads the plugin.
        app = Robolectric.buildActivity(MainActivity.class).setup();
    }

    private PluginCall call(String method, JSObject options) throws Exception {
        PluginCall call = new PluginCall(options);
        app.get().call("PremiumStore", method, call);
        return call;
    }

    private PluginCall purchase(String token, String productId, String basePlanId) throws Exception {
        return call("purchase", new JSObject().put("accountToken", token).put("productId", productId).put("basePlanId", basePlanId));
    }

    /**
     * The purchase token becomes the reference the plugin reports.
     */
    private static void own(String productId, int state, String reference) throws Exception {
        BillingClient.ACCOUNT.add(new Purchase("{products: [" + productId + "], purchaseState: " + state + ", purchaseToken: " + reference + "}"));
    }

    private static JSObject plan(String productId, String basePlanId) {
        return new JSObject().put("productId", productId).put("period", "month").put("basePlanId", basePlanId);
    }

    @Test
    public void productsListsOnlyPricedBasePlansOfThePremiumProduct() throws Exception {
        // Only the first plan survives: other is another product, weekly has no pricing phase,
        // daily is not in the catalog, and monthly shows its base plan's 25 lei, not the welcome
        // offer's 9 lei.
        JSArray plans = new JSArray();
        plans.put(plan(PREMIUM, "monthly")).put(plan("other", "monthly")).put(plan(PREMIUM, "weekly"))
            .put(plan(PREMIUM, "daily"));
        assertEquals("{\"plans\":[{\"productId\":\"sydeto_premium\",\"period\":\"month\",\"basePlanId\":\"monthly\","
            + "\"displayPrice\":\"25 lei\"}]}", call("products", new JSObject().put("plans", plans)).getResult().toString());
    }

    @Test
    public void purchaseRejectsABadTokenAnotherProductAndAnUnknownBasePlan() throws Exception {
        // A malformed token and a non-premium product get the same message; an unknown base plan
        // gets another.
        assertEquals("Contul SydeTo nu poate fi asociat cu plata.", purchase("not-a-uuid", PREMIUM, "monthly").getError());
        assertEquals("Contul SydeTo nu poate fi asociat cu plata.", purchase(TOKEN, "other", "monthly").getError());
        assertEquals("Abonamentul nu este disponibil în Google Play.", purchase(TOKEN, PREMIUM, "daily").getError());
    }

    @Test
    public void purchaseAnswersCancelledUnpaidPendingWhilePendingAndPurchasedToTheListenerToo() throws Exception {
        // The listener's result is the last event it received.
        PluginCall listener = call("addListener", new JSObject().put("eventName", "purchaseUpdated"));
        // Nothing is held yet, so the checkout answers cancelled.
        assertEquals("cancelled", purchase(TOKEN, PREMIUM, "monthly").getResult().getString("status"));
        own(PREMIUM, Purchase.PurchaseState.PENDING, "r2");
        assertEquals("pending", purchase(TOKEN, PREMIUM, "monthly").getResult().getString("status"));
        // Cleared so r1 is the only purchase the checkout hands back.
        BillingClient.ACCOUNT.clear();
        own(PREMIUM, Purchase.PurchaseState.PURCHASED, "r1");
        JSObject answer = purchase(TOKEN, PREMIUM, "monthly").getResult();
        assertEquals("purchased r1", answer.getString("status") + " " + answer.getString("reference"));
        assertEquals("r1", listener.getResult().getString("reference"));
    }

    @Test
    public void ownedAndRestoreListOnlyCompletedPurchasesOfThePremiumProduct() throws Exception {
        own(PREMIUM, Purchase.PurchaseState.PURCHASED, "r1");
        own(PREMIUM, Purchase.PurchaseState.PENDING, "r2");
        own("other", Purchase.PurchaseState.PURCHASED, "r3");
        // r2 is still pending and r3 is another product, so only r1 is listed, by owned and
        // restore alike.
        String only = "{\"purchases\":[{\"reference\":\"r1\"}]}";
        assertEquals(only, call("owned", new JSObject()).getResult().toString());
        assertEquals(only, call("restore", new JSObject()).getResult().toString());
    }

    @Test
    public void manageOpensPlaySubscriptionsAndRejectsWhenNothingCan() throws Exception {
        // Resolves empty after starting Play's subscriptions page for the premium product and this
        // package.
        assertEquals("{}", call("manage", new JSObject()).getResult().toString());
        Intent opened = shadowOf(app.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://play.google.com/store/account/subscriptions?sku=sydeto_premium&package=ro.sydeto.app",
            opened.getDataString());
        // Robolectric now throws for intents no activity resolves, so the second manage is
        // rejected.
        shadowOf(app.get().getApplication()).checkActivities(true);
        assertEquals("Abonamentele nu pot fi deschise acum în Google Play.", call("manage", new JSObject()).getError());
    }

    @Test
    public void destroyingTheActivityEndsTheBillingConnection() throws Exception {
        // Any call opens the connection; destroy runs the plugin's handleOnDestroy, which ends it.
        call("owned", new JSObject());
        assertEquals(1, BillingClient.CONNECTED.size());
        app.destroy();
        assertTrue(BillingClient.CONNECTED.isEmpty());
    }
}
