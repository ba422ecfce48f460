// Stand-in for the store's SDK, which no registry serves.
package com.gaa.sdk.iap;

public class PurchaseData {
    private final String mOriginalJson;
    private final String mSignature;

    public PurchaseData(String originalJson, String signature) {
        mOriginalJson = originalJson;
        mSignature = signature;
    }

    public String getOriginalJson() { return mOriginalJson; }
    public String getSignature() { return mSignature; }

    @Override
    public String toString() { return "PurchaseData{" + mOriginalJson + "}"; }
}
