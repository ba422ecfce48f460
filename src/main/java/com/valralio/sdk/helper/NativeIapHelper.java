/*
 * Bridges a native library to the in-app purchase and sign-in clients through one static instance
 * that is created when the class loads. Each public static method builds its request parameters
 * and hands a command to safeExecute. safeExecute runs the command when the purchase client is
 * connected and otherwise queues it in a shared queue, and a reconnect later drains that queue.
 * The instance is the listener for every client callback and forwards each result to a matching
 * native method. init must run first, since it stores the context and key from which the purchase
 * client is built.
 */
package com.valralio.sdk.helper;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.gaa.sdk.auth.GaaSignInClient;
import com.gaa.sdk.auth.OnAuthListener;
import com.gaa.sdk.auth.SignInResult;
import com.gaa.sdk.base.Logger;
import com.gaa.sdk.iap.AcknowledgeListener;
import com.gaa.sdk.iap.AcknowledgeParams;
import com.gaa.sdk.iap.ConsumeListener;
import com.gaa.sdk.iap.ConsumeParams;
import com.gaa.sdk.iap.IapResult;
import com.gaa.sdk.iap.IapResultListener;
import com.gaa.sdk.iap.ProductDetail;
import com.gaa.sdk.iap.ProductDetailsListener;
import com.gaa.sdk.iap.ProductDetailsParams;
import com.gaa.sdk.iap.PurchaseClient;
import com.gaa.sdk.iap.PurchaseClientStateListener;
import com.gaa.sdk.iap.PurchaseData;
import com.gaa.sdk.iap.PurchaseFlowParams;
import com.gaa.sdk.iap.PurchasesUpdatedListener;
import com.gaa.sdk.iap.QueryPurchasesListener;
import com.gaa.sdk.iap.RecurringProductListener;
import com.gaa.sdk.iap.RecurringProductParams;
import com.gaa.sdk.iap.StoreInfoListener;
import com.gaa.sdk.iap.SubscriptionParams;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * One instance implements every listener interface, so all purchase and sign-in responses arrive
 * here and are passed straight to the native side.
 */
public class NativeIapHelper implements PurchaseClientStateListener, ProductDetailsListener, PurchasesUpdatedListener,
                                        QueryPurchasesListener, AcknowledgeListener, ConsumeListener,
                                        RecurringProductListener, StoreInfoListener, OnAuthListener {
    private Context mContext = null;
    private String mPublicKey = null;
    private PurchaseClient mPurchaseClient = null;
    private GaaSignInClient mLoginClient = null;

    /**
     * Created in the static initializer, so every static method can dereference it without a null
     * check.
     */
    private static NativeIapHelper mThis = null;
    /**
     * Holds commands issued while not connected; it is static and shared by every caller, and only
     * executeRemainCmd removes more than one entry.
     */
    private static Queue<SafeRunnable> mCmdQueue = new LinkedList<SafeRunnable>();

    /**
     * A queued command that can either run or, when it cannot connect, report the failure to the
     * native callback its caller expects.
     */
    private abstract static class SafeRunnable implements Runnable {
        public abstract void OnFailure(IapResult result);
    }

    static {
        // The native library must be loaded before any native method below is called, including
        // nativeInitialize in init.
        System.loadLibrary("ONEstoreNativeIapHelper");
        mThis = new NativeIapHelper();
    }

    /**
     * The fields are assigned before startConnection because startConnection builds the purchase
     * client from mContext and mPublicKey; a null key is passed to the builder as is.
     */
    public static void init(Activity context, @Nullable String base64PublicKey) {
        mThis.mContext = context;
        mThis.mPublicKey = base64PublicKey;
        mThis.mLoginClient = GaaSignInClient.getClient(context);
        mThis.nativeInitialize(context);
        startConnection();
    }

    private static void startConnection() {
        // An existing client is reused, so only the first call applies the context and key;
        // endConnection clears the field so the next call builds a fresh client.
        if(mThis.mPurchaseClient == null) {
            mThis.mPurchaseClient = PurchaseClient.newBuilder(mThis.mContext)
                                        .setListener(mThis).setBase64PublicKey(mThis.mPublicKey).build();
        }
        // The connection result goes to this instance's onSetupFinished, which only notifies
        // native code and does not drain the command queue.
        mThis.mPurchaseClient.startConnection(mThis);
    }

    private static void endConnection() {
        if(mThis.mPurchaseClient != null) {
            mThis.mPurchaseClient.endConnection();
            mThis.mPurchaseClient = null;
        }
    }

    public static void setLogLevel(int level) {
        Logger.setLogLevel(level);
    }

    /**
     * This getter and the next two dereference mPurchaseClient directly, so they require init to
     * have run.
     */
    public static int getConnectionState() { return mThis.mPurchaseClient.getConnectionState(); }

    public static boolean isReady() { return mThis.mPurchaseClient.isReady(); }

    public static IapResult isFeatureSupported(String feature) {
        return mThis.mPurchaseClient.isFeatureSupported(feature);
    }

    @Deprecated
    public static void launchLoginFlowAsync(final Activity activity) {
        // The sign-in result arrives in onResponse(SignInResult); a connection failure reports
        // through the same native login callback.
        mThis.safeExecute(new SafeRunnable(){
            @Override
            public void run() {
                mThis.mLoginClient.launchSignInFlow(activity, mThis);
            }
            @Override
            public void OnFailure(IapResult result) {
                mThis.nativeOnLaunchLoginFlowAsync(result);
            }
        });
    }

    public static void launchSilentLoginFlow() {
        mThis.safeExecute(new SafeRunnable() {
            @Override
            public void run() {
                mThis.mLoginClient.silentSignIn(mThis);
            }
            @Override
            public void OnFailure(IapResult result) {
                mThis.nativeOnLaunchLoginFlowAsync(result);
            }
        });
    }

    public static void launchUpdateOrInstallFlow(final Activity activity) {
        // Unlike the other flows, this call bypasses safeExecute and goes to the client
        // immediately, whatever the connection state.
        mThis.mPurchaseClient.launchUpdateOrInstallFlow(activity, new IapResultListener() {
            @Override
            public void onResponse(IapResult result) {
                mThis.nativeOnLaunchUpdateOrInstallFlow(result);
            }
        });
    }

    public static void launchPurchaseFlow(final Activity activity, String productId, String productType,
                                          @Nullable String developerPayload, @Nullable String productName,
                                          @Nullable String gameUserId, int quantity, boolean isPromotionApplicable) {
        // Parameters are built now, before the command may be queued, so a command that runs later
        // still uses the values passed here.
        final PurchaseFlowParams params =  PurchaseFlowParams.newBuilder()
                                            .setProductId(productId)
                                            .setProductType(productType)
                                            .setDeveloperPayload(developerPayload)
                                            .setProductName(productName)
                                            .setGameUserId(gameUserId)
                                            .setQuantity(quantity)
                                            .setPromotionApplicable(isPromotionApplicable)
                                            .build();
        mThis.safeExecute(new SafeRunnable(){
            @Override
            public void run() {
                mThis.mPurchaseClient.launchPurchaseFlow(activity, params);
            }
            @Override
            public void OnFailure(IapResult result) {
                // A connection failure is reported through the same native callback as real
                // purchase results, with a null purchase list.
                mThis.nativeOnPurchasesUpdated(result,null);
            }
        });
    }

    public static void launchUpdateSubscription(final Activity activity, String productId,
                                                @Nullable String developerPayload, @Nullable String productName,
                                                String oldPurchaseToken, int prorationMode) {
        // The subscription being replaced is identified by its old token; the proration mode
        // integer is passed to the builder unchanged.
        PurchaseFlowParams.SubscriptionUpdateParams subParam = PurchaseFlowParams.SubscriptionUpdateParams.newBuilder()
                                                                .setOldPurchaseToken(oldPurchaseToken)
                                                                    .setProrationMode(prorationMode)
                                                                    .build();
        final PurchaseFlowParams params = PurchaseFlowParams.newBuilder()
                                            .setProductId(productId)
                                            .setProductType("subscription")
                                            .setDeveloperPayload(developerPayload)
                                            .setProductName(productName)
                                            .setSubscriptionUpdateParams(subParam)
                                            .build();
        mThis.safeExecute(new SafeRunnable(){
            @Override
            public void run() {
                mThis.mPurchaseClient.launchPurchaseFlow(activity, params);
            }
            @Override
            public void OnFailure(IapResult result) {
                mThis.nativeOnPurchasesUpdated(result,null);
            }
        });
    }

    public static void launchManageSubscription(final Activity activity, PurchaseData purchaseData) {
        final SubscriptionParams params =  SubscriptionParams.newBuilder().setPurchaseData(purchaseData).build();
        mThis.safeExecute(new SafeRunnable() {
            @Override
            public void run() {
                mThis.mPurchaseClient.launchManageSubscription(activity, params);
            }
            @Override
            public void OnFailure(IapResult result) { }
        });
    }

    public static void consumeAsync(PurchaseData purchaseData) {
        final ConsumeParams params = ConsumeParams.newBuilder().setPurchaseData(purchaseData).build();
        mThis.safeExecute(new SafeRunnable() {
            @Override
            public void run() {
                // This instance is the consume listener, so the result comes back through
                // onConsumeResponse.
                mThis.mPurchaseClient.consumeAsync(params, mThis);
            }
            @Override
            public void OnFailure(IapResult result) {
                mThis.nativeOnConsumeAsync(result,null);
            }
        });
    }

    public static void acknowledgeAsync(PurchaseData purchaseData) {
        final AcknowledgeParams params = AcknowledgeParams.newBuilder().setPurchaseData(purchaseData).build();
        mThis.safeExecute(new SafeRunnable() {
            @Override
            public void run() {
                mThis.mPurchaseClient.acknowledgeAsync(params, mThis);
            }
            @Override
            public void OnFailure(IapResult result) {
                mThis.nativeOnAcknowledgeAsync(result,null);
            }
        });
    }

    public static void queryPurchasesAsync(final String productType) {
        mThis.safeExecute(new SafeRunnable() {
            @Override
            public void run() {
                // productType is final so the queued command can capture it.
                mThis.mPurchaseClient.queryPurchasesAsync(productType, mThis);
            }
            @Override
            public void OnFailure(IapResult result) {
                mThis.nativeOnQueryPurchasesAsync(result, null);
            }
        });
    }

    public static void queryProductDetailsAsync(List<String> productIds, String productType) {
        final ProductDetailsParams params = ProductDetailsParams.newBuilder()
                                                                .setProductIdList(productIds)
                                                                .setProductType(productType)
                                                                .build();
        mThis.safeExecute(new SafeRunnable() {
            @Override
            public void run() {
                mThis.mPurchaseClient.queryProductDetailsAsync(params, mThis);
            }
            @Override
            public void OnFailure(IapResult result) {
                mThis.nativeOnQueryProductDetailsAsync(result, null);
            }
        });
    }

    @Deprecated
    public static void manageRecurringProductAsync(PurchaseData purchaseData, String recurringAction) {
        final RecurringProductParams params = RecurringProductParams.newBuilder()
                                                                    .setPurchaseData(purchaseData)
                                                                    .setRecurringAction(recurringAction)
                                                                    .build();
        mThis.safeExecute(new SafeRunnable() {
            @Override
            public void run() {
                mThis.mPurchaseClient.manageRecurringProductAsync(params, mThis);
            }
            @Override
            public void OnFailure(IapResult result) {
                // Both the purchase data and the recurring state are null when the command could
                // not run.
                mThis.nativeOnManageRecurringProductAsync(result,null,null);
            }
        });
    }

    public static void getStoreInfoAsync() {
        mThis.safeExecute(new SafeRunnable() {
            @Override
            public void run() {
                mThis.mPurchaseClient.getStoreInfoAsync(mThis);
            }
            @Override
            public void OnFailure(IapResult result) {
                mThis.nativeOnStoreInfoAsync(result, null);
            }
        });
    }

    public static boolean verify(String publicKey, PurchaseData purchaseData) {
        // A null purchase returns false without calling the verifier; the key used is the
        // argument, not the key given to init.
        if(purchaseData == null) { return false; }
        String jsonData = purchaseData.getOriginalJson();
        String signature = purchaseData.getSignature();
        // The purchase's original JSON and its signature go to the verifier together with the key.
        return AppSecurity.verify(publicKey, jsonData, signature);
    }

    @Override
    public void onSetupFinished(IapResult iapResult) {
        nativeOnSetupFinish(iapResult);
    }

    @Override
    public void onServiceDisconnected() {
        nativeOnServiceDisconnected();
    }

    @Override
    public void onResponse(SignInResult result) {
        // Sign-in results are converted to an IapResult carrying the same code and message, so
        // login outcomes and connection failures share one native callback.
        IapResult iapResult = IapResult.newBuilder().setResponseCode(result.getCode()).setMessage(result.getMessage()).build();
        nativeOnLaunchLoginFlowAsync(iapResult);
    }

    @Override
    public void onProductDetailsResponse(IapResult iapResult, @Nullable List<ProductDetail> productDetails) {
        nativeOnQueryProductDetailsAsync(iapResult, productDetails);
    }

    @Override
    public void onPurchasesUpdated(IapResult iapResult, List<PurchaseData> purchases) {
        nativeOnPurchasesUpdated(iapResult, purchases);
    }

    @Override
    public void onPurchasesResponse(IapResult iapResult, @Nullable List<PurchaseData> purchases) {
        nativeOnQueryPurchasesAsync(iapResult, purchases);
    }

    @Override
    public void onAcknowledgeResponse(IapResult iapResult, @Nullable PurchaseData purchaseData) {
        nativeOnAcknowledgeAsync(iapResult, purchaseData);
    }

    @Override
    public void onConsumeResponse(IapResult iapResult, @Nullable PurchaseData purchaseData) {
        nativeOnConsumeAsync(iapResult, purchaseData);
    }

    @Override
    public void onRecurringResponse(IapResult iapResult, @Nullable PurchaseData purchaseData, String state) {
        nativeOnManageRecurringProductAsync(iapResult, purchaseData, state);
    }

    @Override
    public void onStoreInfoResponse(IapResult iapResult, String storeId) {
        nativeOnStoreInfoAsync(iapResult,storeId);
    }

    public static void showToast(final Activity activity, final String message) {
        // The toast is posted to the UI thread so this method can be called from any thread; the
        // application context is used for the toast.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    // Reconnects and then runs the first queued command, followed by the rest of the queue.
    private static void internalStartConnection() {
        // Both checks fail with an exception when init has not run first.
        if(mThis.mContext == null) { throw new IllegalArgumentException("Context must be not null!"); }
        if(mThis.mPurchaseClient == null) {
            throw new IllegalArgumentException("mPurchaseClient must be not null!");
        }
        // The head command is taken before connecting so the new listener can report to it; if the
        // queue was empty, r is null and both callbacks do nothing.
        final SafeRunnable r = mCmdQueue.poll();
        // A separate listener is used here, not this instance, so that this setup result drives
        // the queued command rather than only notifying native code.
        mThis.mPurchaseClient.startConnection(new PurchaseClientStateListener() {
            @Override
            public void onSetupFinished(IapResult iapResult) {
                if(r != null){
                    if(iapResult.isSuccess()) {
                        r.run();
                    } else {
                        r.OnFailure(iapResult);
                    }
                    // Remaining commands go back through safeExecute and run directly if the
                    // client is now connected, or are queued again otherwise.
                    mThis.executeRemainCmd();
                }
            }

            @Override
            public void onServiceDisconnected() {
                if(r != null){
                    // The polled command is told of the lost connection with response code 1007
                    // and this message, then the rest of the queue is handed on.
                    r.OnFailure(IapResult.newBuilder().setResponseCode(1007)
                            .setMessage("The connection to the payment module has been lost.").build());
                    mThis.executeRemainCmd();
                }
            }
        });
    }

    /**
     * Drains the shared queue by giving each command back to safeExecute, so each is re-checked
     * against the current connection state.
     */
    private void executeRemainCmd() {
        SafeRunnable r = null;
        while((r = mCmdQueue.poll()) != null){
            mThis.safeExecute(r);
        }
    }

    // Runs the command when connected (state 2); otherwise queues it and reconnects when disconnected (0) or unavailable (3).
    private void safeExecute(SafeRunnable r) {
        // For example, a call made in state 0 puts the command in the empty queue;
        // internalStartConnection then polls that same command and runs it once setup succeeds.
        int state = getConnectionState();
        if(state == 2) {
            r.run();
        } else {
            // In any other state the command only waits in the queue until a later call reconnects
            // and drains it.
            mCmdQueue.offer(r);
            if( (state == 0) ||
                (state == 3) ) {
                internalStartConnection();
            }
        }
    }

    /**
     * Gives the native side the activity before the purchase client connects.
     */
    private native void nativeInitialize(Activity activity);

    /**
     * Each native method below receives one response type unchanged from its Java listener; the
     * list and purchase arguments may be null when a command failed to run.
     */
    private native void nativeOnSetupFinish(IapResult iapResult);
    private native void nativeOnServiceDisconnected();
    private native void nativeOnLaunchLoginFlowAsync(IapResult result);
    private native void nativeOnLaunchUpdateOrInstallFlow(IapResult result);
    private native void nativeOnQueryProductDetailsAsync(IapResult iapResult, List<ProductDetail> productDetails);
    private native void nativeOnQueryPurchasesAsync(IapResult iapResult, List<PurchaseData> purchases);
    private native void nativeOnPurchasesUpdated(IapResult iapResult, List<PurchaseData> purchases);
    private native void nativeOnAcknowledgeAsync(IapResult iapResult, PurchaseData purchaseData);
    private native void nativeOnConsumeAsync(IapResult iapResult, PurchaseData purchaseData);
    private native void nativeOnManageRecurringProductAsync(IapResult iapResult, PurchaseData purchaseData, String state);
    private native void nativeOnStoreInfoAsync(IapResult iapResult, String storeId);
}
