// Stand-in for the store's SDK, which no registry serves.
package com.gaa.sdk.iap;

public class SubscriptionParams {
    PurchaseData mPurchaseData;

    public static Builder newBuilder() { return new Builder(); }

    public static class Builder {
        private final SubscriptionParams mParams = new SubscriptionParams();

        public Builder setPurchaseData(PurchaseData purchaseData) { mParams.mPurchaseData = purchaseData; return this; }
        public SubscriptionParams build() { return mParams; }
    }
}
