// Stand-in for the store's SDK, which no registry serves.
package com.gaa.sdk.iap;

public interface RecurringProductListener {
    void onRecurringResponse(IapResult iapResult, PurchaseData purchaseData, String state);
}
