// Stand-in for the store's SDK, which no registry serves.
package com.gaa.sdk.iap;

public class PurchaseFlowParams {
    String mProductId;
    String mProductType;
    String mDeveloperPayload;
    String mProductName;
    String mGameUserId;
    int mQuantity;
    boolean mPromotionApplicable;
    SubscriptionUpdateParams mSubscriptionUpdateParams;

    public static Builder newBuilder() { return new Builder(); }

    public static class Builder {
        private final PurchaseFlowParams mParams = new PurchaseFlowParams();

        public Builder setProductId(String productId) { mParams.mProductId = productId; return this; }
        public Builder setProductType(String productType) { mParams.mProductType = productType; return this; }
        public Builder setDeveloperPayload(String developerPayload) { mParams.mDeveloperPayload = developerPayload; return this; }
        public Builder setProductName(String productName) { mParams.mProductName = productName; return this; }
        public Builder setGameUserId(String gameUserId) { mParams.mGameUserId = gameUserId; return this; }
        public Builder setQuantity(int quantity) { mParams.mQuantity = quantity; return this; }
        public Builder setPromotionApplicable(boolean promotionApplicable) { mParams.mPromotionApplicable = promotionApplicable; return this; }
        public Builder setSubscriptionUpdateParams(SubscriptionUpdateParams params) { mParams.mSubscriptionUpdateParams = params; return this; }
        public PurchaseFlowParams build() { return mParams; }
    }

    public static class SubscriptionUpdateParams {
        String mOldPurchaseToken;
        int mProrationMode;

        public static Builder newBuilder() { return new Builder(); }

        public static class Builder {
            private final SubscriptionUpdateParams mParams = new SubscriptionUpdateParams();

            public Builder setOldPurchaseToken(String oldPurchaseToken) { mParams.mOldPurchaseToken = oldPurchaseToken; return this; }
            public Builder setProrationMode(int prorationMode) { mParams.mProrationMode = prorationMode; return this; }
            public SubscriptionUpdateParams build() { return mParams; }
        }
    }
}
