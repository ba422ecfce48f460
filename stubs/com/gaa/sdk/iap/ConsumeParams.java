// Stand-in for the store's SDK, which no registry serves.
package com.gaa.sdk.iap;

public class ConsumeParams {
    PurchaseData mPurchaseData;

    public static Builder newBuilder() { return new Builder(); }

    public static class Builder {
        private final ConsumeParams mParams = new ConsumeParams();

        public Builder setPurchaseData(PurchaseData purchaseData) { mParams.mPurchaseData = purchaseData; return this; }
        public ConsumeParams build() { return mParams; }
    }
}
