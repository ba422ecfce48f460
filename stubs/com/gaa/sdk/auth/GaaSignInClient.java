// Stand-in for the store's sign-in service, which no registry serves: only what NativeIapHelper
// calls. Every sign-in succeeds, and its answer comes later on the main thread.
package com.gaa.sdk.auth;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class GaaSignInClient {
    public static GaaSignInClient getClient(Context context) { return new GaaSignInClient(); }

    public void launchSignInFlow(Activity activity, OnAuthListener listener) { answer(listener, "Signed in."); }

    public void silentSignIn(OnAuthListener listener) { answer(listener, "Signed in silently."); }

    private static void answer(OnAuthListener listener, String message) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onResponse(new SignInResult(0, message)));
    }
}
