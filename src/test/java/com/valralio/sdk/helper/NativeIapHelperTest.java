/*
 * Checks NativeIapHelper under Robolectric by the exact lines the native side receives, or else by
 * the started intent or the shown toast. PurchaseClient and GaaSignInClient post their answers to
 * the main looper, so a test calls idle() before heard(), which both reads and clears
 * NativeSide.received. The @Before step leaves every test a connected helper with nothing
 * recorded. The connection tests then break that state with PurchaseClient's static switches
 * (dropConnection, failNextSetup, loseNextSetup) to check reconnecting and which callback gets a
 * failure. Private helper state is read or called through reflection.
 */
package com.valralio.sdk.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.util.Base64;

import com.gaa.sdk.base.Logger;
import com.gaa.sdk.iap.PurchaseClient;
import com.gaa.sdk.iap.PurchaseData;

import nativeside.NativeSide;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class NativeIapHelperTest {
    /**
     * Only passed through and echoed back; PurchaseData.toString prints just the JSON, which is
     * the form NOT_OWNED expects.
     */
    private static final PurchaseData PURCHASE = new PurchaseData("{\"productId\":\"gem\"}", "c2lnbmF0dXJl");
    /**
     * Left without its closing bracket so each caller appends its own tail: "]" for consume and
     * acknowledge, and ", cancel]" for the recurring call, whose action comes back as a third
     * argument.
     */
    private static final String NOT_OWNED = "[IapResult{code=8, message=The purchase is not owned.}, PurchaseData{{\"productId\":\"gem\"}}";

    private Activity activity;

    @Before
    public void connect() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A null key is enough here, since the verify test hands its own key straight to verify.
        NativeIapHelper.init(activity, null);
        // Runs the setup answer posted by startConnection, so each test starts in state 2
        // (connected).
        idle();
        // Drops the init and setup lines, so heard() in a test returns only what that test caused.
        NativeSide.received.clear();
    }

    @Test
    public void initConnectsAndReportsTheSetup() {
        // This init runs on a helper that is already connected.
        NativeIapHelper.init(activity, null);
        // nativeInitialize arrives during the call, while the setup answer is only posted, so it
        // cannot be heard before idle().
        assertEquals("nativeInitialize [" + activity + "]", heard());
        idle();
        assertEquals("nativeOnSetupFinish [IapResult{code=0, message=Connected to the store.}]", heard());
    }

    @Test
    public void logLevelAndConnectionState() {
        NativeIapHelper.setLogLevel(3);
        // The level is passed on unchanged to the SDK Logger.
        assertEquals(3, Logger.getLogLevel());
        // 2 is the state PurchaseClient enters once its setup answer has run in connect().
        assertEquals(2, NativeIapHelper.getConnectionState());
        assertTrue(NativeIapHelper.isReady());
        // PurchaseClient here answers any feature name with code 0.
        assertTrue(NativeIapHelper.isFeatureSupported("subscription").isSuccess());
    }

    @Test
    public void signInResultsReachTheNativeSideAsIapResults() {
        NativeIapHelper.launchLoginFlowAsync(activity);
        NativeIapHelper.launchSilentLoginFlow();
        idle();
        // Both answers were posted, so they arrive in call order; each SignInResult's code and
        // message are passed on as an IapResult.
        assertEquals("nativeOnLaunchLoginFlowAsync [IapResult{code=0, message=Signed in.}]\n"
                + "nativeOnLaunchLoginFlowAsync [IapResult{code=0, message=Signed in silently.}]", heard());
    }

    @Test
    public void updateOrInstallFlow() {
        NativeIapHelper.launchUpdateOrInstallFlow(activity);
        idle();
        assertEquals("nativeOnLaunchUpdateOrInstallFlow [IapResult{code=0, message=The store is installed and up to date.}]", heard());
    }

    @Test
    public void purchaseIsAnsweredUnpaid() {
        NativeIapHelper.launchPurchaseFlow(activity, "gem", "inapp", "payload", "Gem", "player", 1, false);
        idle();
        // Any purchase is answered with code 3 and a null purchase list, printed as null.
        assertEquals("nativeOnPurchasesUpdated [IapResult{code=3, message=gem was not paid for.}, null]", heard());
    }

    @Test
    public void subscriptionChangeIsAnsweredUnpaid() {
        // Null payload and name are accepted. The message names "monthly", which is the product id
        // PurchaseClient reads from PurchaseFlowParams, so the subscription change goes through
        // launchPurchaseFlow.
        NativeIapHelper.launchUpdateSubscription(activity, "monthly", null, null, "old-token", 1);
        idle();
        assertEquals("nativeOnPurchasesUpdated [IapResult{code=3, message=monthly was not paid for.}, null]", heard());
    }

    @Test
    public void manageSubscriptionOpensTheStoreScreen() {
        NativeIapHelper.launchManageSubscription(activity, PURCHASE);
        // No idle() is needed: the activity is started during the call, and Robolectric's shadow
        // keeps the started intent.
        assertEquals(PURCHASE.getOriginalJson(), shadowOf(activity).getNextStartedActivity()
                .getStringExtra(PurchaseClient.EXTRA_PURCHASE_DATA));
    }

    @Test
    public void consumeAcknowledgeAndRecurringAnswerNotOwned() {
        NativeIapHelper.consumeAsync(PURCHASE);
        NativeIapHelper.acknowledgeAsync(PURCHASE);
        NativeIapHelper.manageRecurringProductAsync(PURCHASE, "cancel");
        // A single idle() runs the three posted answers in call order, which fixes the order of
        // the expected lines.
        idle();
        assertEquals("nativeOnConsumeAsync " + NOT_OWNED + "]\nnativeOnAcknowledgeAsync " + NOT_OWNED
                + "]\nnativeOnManageRecurringProductAsync " + NOT_OWNED + ", cancel]", heard());
    }

    @Test
    public void ownedPurchasesAreNone() {
        NativeIapHelper.queryPurchasesAsync("inapp");
        idle();
        // No owned purchases gives an empty list, printed as [].
        assertEquals("nativeOnQueryPurchasesAsync [IapResult{code=0, message=No inapp is owned.}, []]", heard());
    }

    @Test
    public void productDetailsForEachId() {
        NativeIapHelper.queryProductDetailsAsync(Arrays.asList("gem", "coin"), "inapp");
        idle();
        // Two ids give two details, in input order and each with the requested type; the "2" comes
        // from the size of that list.
        assertEquals("nativeOnQueryProductDetailsAsync [IapResult{code=0, message=2 products found.}, "
                + "[ProductDetail{productId=gem, type=inapp}, ProductDetail{productId=coin, type=inapp}]]", heard());
    }

    @Test
    public void storeInfo() {
        NativeIapHelper.getStoreInfoAsync();
        idle();
        // The store id is PurchaseClient.STORE_ID passed through.
        assertEquals("nativeOnStoreInfoAsync [IapResult{code=0, message=Store info.}, stand-in]", heard());
    }

    @Test
    public void verifyAcceptsOnlyTheSignatureOfThoseBytesUnderThatKey() throws Exception {
        KeyPair pair = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        // Base64 without line breaks, the same form sign() produces.
        String publicKey = Base64.encodeToString(pair.getPublic().getEncoded(), Base64.NO_WRAP);
        String json = "{\"productId\":\"gem\",\"purchaseToken\":\"t1\"}";
        String signature = sign(pair, json);
        assertTrue(NativeIapHelper.verify(publicKey, new PurchaseData(json, signature)));
        // The same signature over a changed token ("t1" to "t2") must fail, because it covers
        // those exact UTF-8 bytes.
        assertFalse(NativeIapHelper.verify(publicKey, new PurchaseData(json.replace("t1", "t2"), signature)));
        // A valid signature made with a different key pair must fail as well.
        assertFalse(NativeIapHelper.verify(publicKey, new PurchaseData(json, sign(KeyPairGenerator.getInstance("RSA").generateKeyPair(), json))));
        // Each of the last two cases expects false, not an exception: an unreadable signature, and
        // no purchase at all.
        assertFalse(NativeIapHelper.verify(publicKey, new PurchaseData(json, "not base64 !")));
        assertFalse(NativeIapHelper.verify(publicKey, null));
    }

    @Test
    public void toastIsShown() {
        NativeIapHelper.showToast(activity, "Thank you");
        idle();
        // ShadowToast records the text of the most recent toast.
        assertEquals("Thank you", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void lostConnectionReachesTheNativeSide() {
        PurchaseClient.dropConnection();
        // dropConnection calls the disconnect listener synchronously, so no idle() is needed; the
        // native call takes no arguments, printed as [].
        assertEquals("nativeOnServiceDisconnected []", heard());
    }

    @Test
    public void commandsWhileDisconnectedReconnectThenRunInOrder() {
        PurchaseClient.dropConnection();
        // Discards the disconnect line.
        heard();
        NativeIapHelper.queryPurchasesAsync("inapp");
        // State 1 shows this first command started a connection at once: startConnection sets
        // "connecting" before it posts its setup answer.
        assertEquals(1, NativeIapHelper.getConnectionState());
        // Issued while still connecting; after idle() it is answered after the query, in call
        // order.
        NativeIapHelper.getStoreInfoAsync();
        idle();
        assertEquals("nativeOnQueryPurchasesAsync [IapResult{code=0, message=No inapp is owned.}, []]\n"
                + "nativeOnStoreInfoAsync [IapResult{code=0, message=Store info.}, stand-in]", heard());
    }

    @Test
    public void failedOrLostReconnectReachesTheCommandsFailureCallback() {
        PurchaseClient.dropConnection();
        heard();
        // Arms a one-shot failure: the next startConnection reads and clears it, then posts code 6
        // instead of connecting.
        PurchaseClient.failNextSetup(6, "The store is unavailable.");
        NativeIapHelper.consumeAsync(PURCHASE);
        idle();
        // The failed setup reaches consume's own callback, with null where the purchase would be.
        assertEquals("nativeOnConsumeAsync [IapResult{code=6, message=The store is unavailable.}, null]", heard());
        // The failed setup left the state at 0, so this consume reconnects as well, and this time
        // the setup is answered with a disconnect.
        PurchaseClient.loseNextSetup();
        NativeIapHelper.consumeAsync(PURCHASE);
        idle();
        // PurchaseClient only signals the disconnect; code 1007 and its message come from
        // NativeIapHelper, which turns a lost setup into this result.
        assertEquals("nativeOnConsumeAsync [IapResult{code=1007, message=The connection to the payment module has been lost.}, null]", heard());
    }

    @Test
    public void endConnectionClosesTheClientAndInitBuildsANewOne() throws Exception {
        PurchaseClient old = client();
        // endConnection is private and static, so it is reached by reflection with a null
        // receiver.
        Method endConnection = NativeIapHelper.class.getDeclaredMethod("endConnection");
        endConnection.setAccessible(true);
        endConnection.invoke(null);
        // 3 is the state PurchaseClient.endConnection sets.
        assertEquals(3, old.getConnectionState());
        // After endConnection the helper holds no client at all.
        assertNull(client());
        NativeIapHelper.init(activity, null);
        idle();
        // A different instance proves that init built a new client instead of reusing the closed
        // one.
        assertNotSame(old, client());
        assertTrue(NativeIapHelper.isReady());
    }

    /**
     * Runs every task now queued on the main looper, where all the answers are posted.
     */
    private static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    /** What the native side received since the last call, one line each. */
    private static String heard() {
        // Lines keep the order in which NativeSide received them.
        String lines = String.join("\n", NativeSide.received);
        NativeSide.received.clear();
        return lines;
    }

    private static PurchaseClient client() throws Exception {
        Field self = NativeIapHelper.class.getDeclaredField("mThis");
        Field client = NativeIapHelper.class.getDeclaredField("mPurchaseClient");
        self.setAccessible(true);
        client.setAccessible(true);
        // mThis is read as a static field (get(null)), then its private instance field
        // mPurchaseClient; both need setAccessible.
        return (PurchaseClient) client.get(self.get(null));
    }

    private static String sign(KeyPair pair, String json) throws Exception {
        // Matches AppSecurity.verify: SHA512withRSA over the UTF-8 bytes. The NO_WRAP output also
        // decodes under the DEFAULT flag that verify uses.
        Signature signer = Signature.getInstance("SHA512withRSA");
        signer.initSign(pair.getPrivate());
        signer.update(json.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
    }
}
