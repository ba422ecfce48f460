// Stand-in for the store's SDK, which no registry serves.
package com.gaa.sdk.iap;

import java.util.List;

public class ProductDetailsParams {
    List<String> mProductIdList;
    String mProductType;

    public static Builder newBuilder() { return new Builder(); }

    public static class Builder {
        private final ProductDetailsParams mParams = new ProductDetailsParams();

        public Builder setProductIdList(List<String> productIdList) { mParams.mProductIdList = productIdList; return this; }
        public Builder setProductType(String productType) { mParams.mProductType = productType; return this; }
        public ProductDetailsParams build() { return mParams; }
    }
}
