// Stand-in for the store's SDK, which no registry serves.
package com.gaa.sdk.iap;

public class IapResult {
    private final int mResponseCode;
    private final String mMessage;

    private IapResult(int responseCode, String message) {
        mResponseCode = responseCode;
        mMessage = message;
    }

    public static Builder newBuilder() { return new Builder(); }
    public boolean isSuccess() { return mResponseCode == 0; }
    public int getResponseCode() { return mResponseCode; }
    public String getMessage() { return mMessage; }

    @Override
    public String toString() { return "IapResult{code=" + mResponseCode + ", message=" + mMessage + "}"; }

    public static class Builder {
        private int mResponseCode;
        private String mMessage;

        public Builder setResponseCode(int responseCode) { mResponseCode = responseCode; return this; }
        public Builder setMessage(String message) { mMessage = message; return this; }
        public IapResult build() { return new IapResult(mResponseCode, mMessage); }
    }
}
