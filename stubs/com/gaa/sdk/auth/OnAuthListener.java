// Stand-in for the store's SDK, which no registry serves.
package com.gaa.sdk.auth;

public interface OnAuthListener {
    void onResponse(SignInResult result);
}
