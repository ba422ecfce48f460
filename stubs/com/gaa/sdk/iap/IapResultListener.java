// Stand-in for the store's SDK, which no registry serves.
package com.gaa.sdk.iap;

public interface IapResultListener {
    void onResponse(IapResult iapResult);
}
