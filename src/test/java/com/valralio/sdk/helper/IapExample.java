/*
 * Runs every public NativeIapHelper call once, in order, against a Robolectric activity, printing
 * the states, the started intent, the verify result and the toast text. The answers that
 * PurchaseClient and GaaSignInClient post to the main looper only run at each idle(). The run then
 * drops the connection to show a reconnect, and ends the connection before initialising again.
 */
package com.valralio.sdk.helper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.util.Base64;

import com.gaa.sdk.iap.PurchaseClient;
import com.gaa.sdk.iap.PurchaseData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Arrays;

/** The example: plays the native app and calls each job once. Run: mvn -B -q test -Dtest=IapExample */
@RunWith(RobolectricTestRunner.class)
public class IapExample {
    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Only the public half is used: it goes to init and verify, and nothing below signs with
        // the private key.
        KeyPair pair = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        String publicKey = Base64.encodeToString(pair.getPublic().getEncoded(), Base64.NO_WRAP);
        // The signature is a fixed string that is never produced with pair's private key, so
        // verify at the end of the first block has no matching signature to accept.
        PurchaseData purchase = new PurchaseData("{\"productId\":\"gem\"}", "bm90IHNpZ25lZA==");

        NativeIapHelper.init(activity, publicKey);
        // Runs the posted setup answer so the client is connected before the calls below, which
        // then need no reconnect.
        idle();
        NativeIapHelper.setLogLevel(2);
        System.out.println("getConnectionState " + NativeIapHelper.getConnectionState() + ", isReady "
                + NativeIapHelper.isReady() + ", isFeatureSupported " + NativeIapHelper.isFeatureSupported("subscription"));
        // From here on the asynchronous answers are only queued; they all reach the native side at
        // the next idle(), in the order the calls were made.
        NativeIapHelper.launchLoginFlowAsync(activity);
        NativeIapHelper.launchSilentLoginFlow();
        NativeIapHelper.launchUpdateOrInstallFlow(activity);
        NativeIapHelper.launchPurchaseFlow(activity, "gem", "inapp", "payload", "Gem", "player", 1, false);
        NativeIapHelper.launchUpdateSubscription(activity, "monthly", "payload", "Monthly", "old-token", 1);
        NativeIapHelper.launchManageSubscription(activity, purchase);
        // PurchaseClient starts the activity during the call itself, so the intent can be read
        // without idling.
        System.out.println("launchManageSubscription started " + shadowOf(activity).getNextStartedActivity());
        NativeIapHelper.consumeAsync(purchase);
        NativeIapHelper.acknowledgeAsync(purchase);
        NativeIapHelper.queryPurchasesAsync("inapp");
        NativeIapHelper.queryProductDetailsAsync(Arrays.asList("gem", "coin"), "inapp");
        NativeIapHelper.manageRecurringProductAsync(purchase, "cancel");
        NativeIapHelper.getStoreInfoAsync();
        System.out.println("verify, a signature not made with that key: " + NativeIapHelper.verify(publicKey, purchase));
        NativeIapHelper.showToast(activity, "Thank you");
        idle();
        System.out.println("showToast " + ShadowToast.getTextOfLatestToast());

        // The disconnect is reported at once and the connection state drops to 0.
        PurchaseClient.dropConnection();
        System.out.println("while disconnected: getStoreInfoAsync reconnects first");
        // Being disconnected, this call has to start a new connection; the store-info answer
        // arrives after that setup answer, at the idle() below.
        NativeIapHelper.getStoreInfoAsync();
        idle();
        // endConnection is private and static, hence reflection and a null receiver.
        Method endConnection = NativeIapHelper.class.getDeclaredMethod("endConnection");
        endConnection.setAccessible(true);
        endConnection.invoke(null);
        System.out.println("endConnection, then init builds a new client");
        // A new client is built here, because endConnection left the helper without one.
        NativeIapHelper.init(activity, publicKey);
        idle();
    }

    /**
     * Runs every task now queued on the main looper, which is where the answers are posted.
     */
    private static void idle() { shadowOf(Looper.getMainLooper()).idle(); }
}
