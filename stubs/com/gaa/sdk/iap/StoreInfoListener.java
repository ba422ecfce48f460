// Stand-in for the store's SDK, which no registry serves.
package com.gaa.sdk.iap;

public interface StoreInfoListener {
    void onStoreInfoResponse(IapResult iapResult, String storeId);
}
