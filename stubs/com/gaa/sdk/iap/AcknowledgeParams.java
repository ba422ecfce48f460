// Stand-in for the store's SDK, which no registry serves.
package com.gaa.sdk.iap;

public class AcknowledgeParams {
    PurchaseData mPurchaseData;

    public static Builder newBuilder() { return new Builder(); }

    public static class Builder {
        private final AcknowledgeParams mParams = new AcknowledgeParams();

        public Builder setPurchaseData(PurchaseData purchaseData) { mParams.mPurchaseData = purchaseData; return this; }
        public AcknowledgeParams build() { return mParams; }
    }
}
