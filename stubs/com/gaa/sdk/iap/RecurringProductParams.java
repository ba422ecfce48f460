// Stand-in for the store's SDK, which no registry serves.
package com.gaa.sdk.iap;

public class RecurringProductParams {
    PurchaseData mPurchaseData;
    String mRecurringAction;

    public static Builder newBuilder() { return new Builder(); }

    public static class Builder {
        private final RecurringProductParams mParams = new RecurringProductParams();

        public Builder setPurchaseData(PurchaseData purchaseData) { mParams.mPurchaseData = purchaseData; return this; }
        public Builder setRecurringAction(String recurringAction) { mParams.mRecurringAction = recurringAction; return this; }
        public RecurringProductParams build() { return mParams; }
    }
}
