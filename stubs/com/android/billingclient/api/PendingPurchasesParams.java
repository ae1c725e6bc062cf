// Stand-in for Play Billing's PendingPurchasesParams, its own builder, read by none.
package com.android.billingclient.api;

public class PendingPurchasesParams {
    public static PendingPurchasesParams newBuilder() { return new PendingPurchasesParams(); }
    public PendingPurchasesParams enableOneTimeProducts() { return this; }
    public PendingPurchasesParams build() { return this; }
}
