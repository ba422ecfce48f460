// Stand-in for the store's purchase service, which no registry serves. It answers later, on the main
// thread, and sells nothing: a purchase answers unpaid, nothing is owned, and only a test's own
// static call changes how a connection ends.
package com.gaa.sdk.iap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class PurchaseClient {
    public static final String EXTRA_PURCHASE_DATA = "purchaseData";
    public static final String STORE_ID = "stand-in";
    private static final int NOT_PAID = 3;
    private static final int NOT_OWNED = 8;

    private static PurchaseClient sLive = null;
    private static IapResult sNextSetupFailure = null;
    private static boolean sLoseNextSetup = false;

    private final PurchasesUpdatedListener mPurchasesUpdatedListener;
    private PurchaseClientStateListener mStateListener = null;
    private int mState = 0;

    private PurchaseClient(PurchasesUpdatedListener listener) { mPurchasesUpdatedListener = listener; }

    public static Builder newBuilder(Context context) { return new Builder(); }

    // For tests: the next setup fails, or is lost, or the live connection drops.
    public static void failNextSetup(int responseCode, String message) { sNextSetupFailure = result(responseCode, message); }
    public static void loseNextSetup() { sLoseNextSetup = true; }
    public static void dropConnection() {
        sLive.mState = 0;
        sLive.mStateListener.onServiceDisconnected();
    }

    public void startConnection(final PurchaseClientStateListener listener) {
        final IapResult failure = sNextSetupFailure;
        final boolean lose = sLoseNextSetup;
        sNextSetupFailure = null;
        sLoseNextSetup = false;
        sLive = this;
        mStateListener = listener;
        mState = 1;
        post(() -> {
            if (lose) {
                mState = 0;
                listener.onServiceDisconnected();
            } else if (failure != null) {
                mState = 0;
                listener.onSetupFinished(failure);
            } else {
                mState = 2;
                listener.onSetupFinished(result(0, "Connected to the store."));
            }
        });
    }

    public void endConnection() { mState = 3; }
    public int getConnectionState() { return mState; }
    public boolean isReady() { return mState == 2; }
    /**
     * Every feature gets code 0 in this stub, even one the store does not support; the store's
     * client answers an unsupported feature with a failure code.
     */
    public IapResult isFeatureSupported(String feature) { return result(0, feature + " is supported."); }

    public void launchUpdateOrInstallFlow(Activity activity, IapResultListener listener) {
        post(() -> listener.onResponse(result(0, "The store is installed and up to date.")));
    }

    public void launchPurchaseFlow(Activity activity, PurchaseFlowParams params) {
        // The activity and every field except the product id are ignored, and no purchase screen
        // opens; the store's client shows its purchase screen over that activity.
        IapResult unpaid = result(NOT_PAID, params.mProductId + " was not paid for.");
        post(() -> mPurchasesUpdatedListener.onPurchasesUpdated(unpaid, null));
    }

    public void launchManageSubscription(Activity activity, SubscriptionParams params) {
        activity.startActivity(new Intent("com.gaa.sdk.iap.MANAGE_SUBSCRIPTION")
                .putExtra(EXTRA_PURCHASE_DATA, params.mPurchaseData.getOriginalJson()));
    }

    public void consumeAsync(ConsumeParams params, ConsumeListener listener) {
        post(() -> listener.onConsumeResponse(notOwned(), params.mPurchaseData));
    }

    public void acknowledgeAsync(AcknowledgeParams params, AcknowledgeListener listener) {
        post(() -> listener.onAcknowledgeResponse(notOwned(), params.mPurchaseData));
    }

    public void manageRecurringProductAsync(RecurringProductParams params, RecurringProductListener listener) {
        post(() -> listener.onRecurringResponse(notOwned(), params.mPurchaseData, params.mRecurringAction));
    }

    public void queryPurchasesAsync(String productType, QueryPurchasesListener listener) {
        post(() -> listener.onPurchasesResponse(result(0, "No " + productType + " is owned."), new ArrayList<>()));
    }

    public void queryProductDetailsAsync(ProductDetailsParams params, ProductDetailsListener listener) {
        List<ProductDetail> details = new ArrayList<>();
        for (String productId : params.mProductIdList) {
            details.add(new ProductDetail(productId, params.mProductType));
        }
        post(() -> listener.onProductDetailsResponse(result(0, details.size() + " products found."), details));
    }

    public void getStoreInfoAsync(StoreInfoListener listener) {
        post(() -> listener.onStoreInfoResponse(result(0, "Store info."), STORE_ID));
    }

    private static IapResult notOwned() { return result(NOT_OWNED, "The purchase is not owned."); }

    private static IapResult result(int responseCode, String message) {
        return IapResult.newBuilder().setResponseCode(responseCode).setMessage(message).build();
    }

    private static void post(Runnable answer) { new Handler(Looper.getMainLooper()).post(answer); }

    public static class Builder {
        private PurchasesUpdatedListener mListener;

        public Builder setListener(PurchasesUpdatedListener listener) { mListener = listener; return this; }
        public Builder setBase64PublicKey(String base64PublicKey) { return this; }
        public PurchaseClient build() { return new PurchaseClient(mListener); }
    }
}
