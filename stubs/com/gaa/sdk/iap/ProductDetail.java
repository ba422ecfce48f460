// Stand-in for the store's SDK, which no registry serves.
package com.gaa.sdk.iap;

public class ProductDetail {
    final String mProductId;
    final String mProductType;

    ProductDetail(String productId, String productType) {
        mProductId = productId;
        mProductType = productType;
    }

    @Override
    public String toString() { return "ProductDetail{productId=" + mProductId + ", type=" + mProductType + "}"; }
}
