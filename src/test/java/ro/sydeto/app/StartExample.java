/*
 * Runs the README's walkthrough as one Robolectric test: starts MainActivity, fills the catalog,
 * sends the web page's calls in order and prints each answer or rejection, asserting nothing.
 */
package ro.sydeto.app;

import static org.robolectric.Shadows.shadowOf;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.getcapacitor.JSArray;
import com.getcapacitor.JSObject;
import com.getcapacitor.PluginCall;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The README's start: the app on the Android host, the Play Console's catalog, and the web page's calls. */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    /**
     * Set before the first call, since call sends through it.
     */
    private MainActivity page;

    @Test
    public void start() throws Exception {
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        page = app.get();
        // Filled after setup, which works because this BillingClient reads CATALOG on each query.
        BillingClient.CATALOG.add(new ProductDetails("{productId: sydeto_premium, subscriptionOfferDetails: ["
            + "{basePlanId: monthly, offerId: welcome, offerToken: w, pricingPhases: [{formattedPrice: '9,99 lei'}]},"
            + "{basePlanId: monthly, offerToken: m, pricingPhases: [{formattedPrice: '24,99 lei'}]},"
            + "{basePlanId: yearly, offerToken: y, pricingPhases: [{formattedPrice: '249,99 lei'}]}]}"));
        call("addListener", new JSObject().put("eventName", "purchaseUpdated"));
        // By the rules the plugin test checks, monthly shows its base plan's 24,99 lei and the
        // other product's plan is dropped.
        call("products", new JSObject().put("plans", new JSArray()
            .put(new JSObject().put("productId", "sydeto_premium").put("period", "month").put("basePlanId", "monthly"))
            .put(new JSObject().put("productId", "sydeto_premium").put("period", "year").put("basePlanId", "yearly"))
            .put(new JSObject().put("productId", "other").put("period", "month").put("basePlanId", "monthly"))));
        // The same object is reused: put replaces accountToken, so the second call sends the valid
        // token with the same product and plan.
        JSObject order = new JSObject().put("productId", "sydeto_premium").put("basePlanId", "monthly");
        call("purchase", order.put("accountToken", "not-a-uuid"));
        call("purchase", order.put("accountToken", "5f0c6a8e-2b1d-4c3e-9a7f-1e2d3c4b5a69"));
        call("owned", new JSObject());
        call("restore", new JSObject());
        call("manage", new JSObject());
        // manage has started an intent for the Play subscriptions page; its data is printed.
        System.out.println("manage opened " + shadowOf(page).getNextStartedActivity().getData());
        app.destroy();
    }

    /**
     * Prints the error when the call was rejected, else the result, which is null if the call did
     * neither.
     */
    private void call(String method, JSObject options) throws Exception {
        PluginCall call = new PluginCall(options);
        page.call("PremiumStore", method, call);
        System.out.println(method + " -> " + (call.getError() != null ? "rejected: " + call.getError() : call.getResult()));
    }
}
