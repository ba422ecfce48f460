// Stand-in for the store's SDK, which no registry serves.
package com.gaa.sdk.auth;

public class SignInResult {
    private final int mCode;
    private final String mMessage;

    SignInResult(int code, String message) {
        mCode = code;
        mMessage = message;
    }

    public int getCode() { return mCode; }
    public String getMessage() { return mMessage; }
}
