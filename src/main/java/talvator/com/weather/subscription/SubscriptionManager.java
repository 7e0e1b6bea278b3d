/*
 * Wraps the Play Billing client for subscription products. Setup connects on demand. Owned
 * subscriptions are read back, acknowledged and recorded through
 * Subscription.handlePurchaseSubscription, and SKU details and the purchase flow are exposed to
 * callers. The client, the connected flag, the last response code, the listener list and a
 * pending-user count are shared across callbacks. The connection is ended once no listener is
 * registered and no query is pending. querySkuDetailsAsync and initiatePurchaseFlow need a
 * successful startSetup first: until isServiceConnected is true, they report an error or do
 * nothing.
 */
package talvator.com.weather.subscription;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.SkuType;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

import talvator.com.weather.reactivity.MhzSafeAction;
import talvator.com.weather.reactivity.MhzSafeAction1;
import talvator.com.weather.subscription.sku.SkuData;
import talvator.com.weather.subscription.sku.SkuUiDelegate;
import talvator.com.weather.subscription.sku.SkuUiDelegatesFactory;

/**
 * The client is built with this object as its purchase listener, so every purchase update, whether
 * from launchBillingFlow or from the background, lands in onPurchasesUpdated below.
 */
public class SubscriptionManager implements PurchasesUpdatedListener {
    private static final String TAG = "===== SubsManager";

    /**
     * These are this class's own codes and travel through the same int channels as
     * BillingResponseCode values. -100 is the initial state, 100 is set on disconnection and
     * reported by querySkuDetailsAsync when not connected, and 101 means an OK response with no
     * SKU details.
     */
    public static final int ERROR_BILLING_NOT_INITIALIZED = -100;
    public static final int ERROR_BILLING_CONNECTION_BROKEN = 100;
    public static final int ERROR_BILLING_LIST_EMPTY = 101;

    /**
     * Guarded by this object's lock when added or removed. While it is non-empty,
     * disconnectBillingClientIfNeeded keeps the connection open.
     */
    private final ArrayList<BillingUpdatesListener> arrBUL;
    private final Activity activity;
    private BillingClient billingClient;

    /**
     * Becomes true only when setup returns OK. It is reset on disconnect, on teardown and before a
     * rebuild, and it gates the SKU query and the purchase flow.
     */
    private boolean isServiceConnected;
    private int billingResponseCode = ERROR_BILLING_NOT_INITIALIZED;

    /**
     * The count of pending users which need the billingClient, next to the BillingUpdatesListeners.
     * If userCount <= 0 && BillingUpdatesListeners is empty,
     * then call {endConnection()} for minimize system use.
     */
    private int userCount;

    /**
     * Listener to the updates that happen when purchases are updated
     */
    public interface BillingUpdatesListener {
        /**
         * Called only after a setup that returned OK, once per setup, for each registered
         * listener.
         */
        void onBillingClientSetupFinished();

        /**
         * Called to notify that an update to a purchase has occurred. This can be in response to
         * {@link BillingClient#launchBillingFlow} or to a refresh that happened automatically in
         * the background for any reason. E.g. a renewing a subscription, cancelling an item etc.
         *
         * @param responseCode result of the updating.
         * @param purchases    List of updated purchases if present.
         */
        void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
    }

    public SubscriptionManager(Activity activity) {
        this.activity = activity;
        this.arrBUL = new ArrayList<>();
    }

    public void addBillingUpdatesListener(BillingUpdatesListener billingUpdatesListener) {
        synchronized (this) {
            arrBUL.add(billingUpdatesListener);
        }
    }

    /**
     * Removing the last listener can close the client at once, if no query is still counted in
     * userCount.
     */
    public void removeBillingUpdatesListener(BillingUpdatesListener billingUpdatesListener) {
        synchronized (this) {
            arrBUL.remove(billingUpdatesListener);
        }
        disconnectBillingClientIfNeeded();
    }

    /**
     * Called before setup by querySubscriptionsAsync, so the connection survives while its
     * asynchronous query chain runs, even with no listener registered.
     */
    private void increaseUserCount() {
        synchronized (this) {
            ++userCount;
        }
    }

    private void decreaseUserCount() {
        synchronized (this) {
            --userCount;
        }
        disconnectBillingClientIfNeeded();
    }

    /**
     * The connection closes only when both conditions hold. Example: with one listener and one
     * pending query, the query finishing drops userCount to 0 but the list is non-empty, so the
     * client stays; removing the listener then closes it. Nulling the client makes the next
     * startSetup build a fresh one.
     */
    private void disconnectBillingClientIfNeeded() {
        synchronized (this) {
            if (arrBUL.isEmpty() && userCount <= 0) {
                if (null != billingClient) {
                    billingClient.endConnection();
                    billingClient = null;
                    isServiceConnected = false;
                }
            }
        }
    }

    // The billingResponseCode may have two kinds of values:
    // A. {ERROR_BILLING_NOT_INITIALIZED} : no response has been received from the BillingClient yet.
    //          The {isServiceConnected} is false then.
    // B. {BillingResponseCode.XXX} : It has been attempted to initialize the BillingClient and got response from BillingClient.
    public synchronized void startSetup(final BillingServiceConnectListener billingServiceConnectListener) {
        Log.d(TAG, "startSetup");
        // Already connected with a live client: the cached code is reported synchronously and no
        // new connection is made. A true flag with a null client falls through to a rebuild.
        if (isServiceConnected) {
            if (null != billingClient) {
                // The billingResponseCode has been gotten
                billingServiceConnectListener.onBillingServiceConnected(billingResponseCode);
                return;
            }
            // No client available any more. Try again
        }

        if (null != billingClient) {
            // Close the previous connection before creating a new client.
            billingClient.endConnection();
            isServiceConnected = false;
        }

        // Any client left from a pending, failed or broken setup has been ended above, so at most
        // one client is live. It is built from the application context.
        billingClient = BillingClient.newBuilder(activity.getApplicationContext())
                .setListener(this)
                .enablePendingPurchases()
                .build();

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // The code is stored whatever its value. After a failed setup the field holds that
                // failure code while isServiceConnected stays false, so the next startSetup
                // rebuilds the client.
                billingResponseCode = billingResult.getResponseCode();
                Log.d(TAG, "Setup finished. Response code: " + billingResponseCode);
                if (billingResponseCode == BillingClient.BillingResponseCode.OK) {
                    isServiceConnected = true;

                    for (BillingUpdatesListener listener : arrBUL) {
                        listener.onBillingClientSetupFinished();
                    }
                }
                // The caller's listener is told of every outcome, success or failure, after the
                // update listeners have been told of a success.
                billingServiceConnectListener.onBillingServiceConnected(billingResponseCode);
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.d(TAG, "onBillingServiceDisconnected");
                isServiceConnected = false;
                // The client is not nulled here; the next startSetup ends it and builds a new one
                // because the flag is false.
                billingResponseCode = ERROR_BILLING_CONNECTION_BROKEN;
                billingServiceConnectListener.onBillingServiceDisconnected();
            }
        });
    }

    /**
     * @return true if HasSubPurchases
     */
    private boolean handleAllPurchases(BillingResult billingResult, List<Purchase> purchases) {
        // Returns true when at least one purchase maps to a delegate of type SUBS. Example:
        // purchases with an unknown SKU and with id.weather.forecast.subs.001 give true, and only
        // the second is handled. Purchases are logged in every case.
        int responseCode = billingResult.getResponseCode();
        Log.d(TAG, "handleAllPurchases : " + responseCode +
                ", purchases length : " + ((null != purchases) ? purchases.size() : "null"));
        if (null != purchases && purchases.size() > 0) {
            for (Purchase purchase : purchases) {
                Log.d(TAG, "P: " + purchase.getOriginalJson());
            }
        } else {
            Log.d(TAG, "handleAllPurchases. purchases is empty");
        }

        boolean hasSubsPurchase = false;
        // A non-OK code, or a null or empty list, returns false without handling anything.
        if (responseCode == BillingClient.BillingResponseCode.OK && null != purchases && purchases.size() > 0) {
            SkuUiDelegatesFactory uiDelegatesFactory = SkuUiDelegatesFactory.getDelegatesFactory();

            for (Purchase purchase : purchases) {
                String productId = null;
                // Only the first SKU of a purchase is considered; a purchase with no SKUs is
                // skipped.
                if (purchase.getSkus().size() > 0) {
                    productId = purchase.getSkus().get(0);
                }
                Log.d(TAG, "handleAllPurchases. skuId: " + productId);

                if (null == productId) {
                    continue;
                }

                SkuUiDelegate delegate = uiDelegatesFactory.getSkuUiDelegate(productId);
                if (null == delegate || !delegate.getType().contentEquals(BillingClient.SkuType.SUBS)) {
                    continue;
                }
                hasSubsPurchase = true;
                handleSubsPurchase(purchase);
            }
        }
        return hasSubsPurchase;
    }

    /**
     * @param purchase an already completed purchase.
     */
    private void handleSubsPurchase(Purchase purchase) {
        // Only the PURCHASED state is acted on; any other state is logged and ignored.
        Log.d(TAG, "handleSubsPurchase. State: " + purchase.getPurchaseState());
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {

            // Acknowledgement runs asynchronously and its result is only logged, so the
            // subscription below is recorded whether or not it succeeds.
            if (!purchase.isAcknowledged() && null != billingClient) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, billingResult ->
                        Log.d(TAG, "handleSubsPurchase. acknowledgePurchase: " + billingResult.getResponseCode()));
            }

            String productId = null;
            if (purchase.getSkus().size() > 0) {
                productId = purchase.getSkus().get(0);
            }
            Subscription.handlePurchaseSubscription(activity,
                    productId,
                    purchase.getPurchaseToken(),
                    purchase.getPurchaseTime());
        }
    }

    public Context getContext() {
        return activity.getApplicationContext();
    }

    /**
     * The chain runs setup, then the purchase history query, then the current purchases query,
     * then handleAllPurchases, then a reset to the free state if nothing was found, and finally
     * onSuccess. A failed setup or a disconnect only decrements the user count, and onSuccess is
     * not called.
     */
    public void querySubscriptionsAsync(MhzSafeAction onSuccess) {
        increaseUserCount();
        startSetup(new BillingServiceConnectListener() {
            @Override
            public void onBillingServiceConnected(int setupResult) {
                if (setupResult == BillingClient.BillingResponseCode.OK) {
                    if (null != billingClient) {
                        // The history result is only logged; the current purchases are read in the
                        // nested query.
                        billingClient.queryPurchaseHistoryAsync(SkuType.SUBS, (billingResult, purchases) -> {
                            Log.d(TAG, "Purchase History: " + ((purchases != null) ? purchases.size() : "null"));
                            if (null != billingClient) {
                                billingClient.queryPurchasesAsync(SkuType.SUBS, (billingResult1, purchases1) -> {
                                    if (!handleAllPurchases(billingResult1, purchases1)) {
                                        // No subscription found: reset to the free state.
                                        Subscription.handlePurchaseSubscription(activity, null, null, 0L);
                                    }
                                    // The count is decremented before onSuccess, so with no
                                    // listener registered the client may already be ended when
                                    // onSuccess runs.
                                    decreaseUserCount();
                                    onSuccess.action();
                                });
                            }
                        });
                    }
                } else {
                    decreaseUserCount();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                decreaseUserCount();
            }
        });
    }

    /**
     * Method to do a SkuDetailsAsync call and pass the results to the listener
     *
     * @param itemType    The type of the sku (e.g., SkuType.SUBS)
     * @param skuList     The list of products to get quotes for.
     * @param listener    The listener to pass the results too.
     */
    private void querySkuDetailsAsync(@BillingClient.SkuType final String itemType,
                                     final List<String> skuList,
                                     final SkuDetailsResponseListener listener) {
        // Uses billingClient directly; the public overload checks isServiceConnected before
        // reaching here.
        SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
        builder.setSkusList(skuList).setType(itemType);
        billingClient.querySkuDetailsAsync(builder.build(), listener);
    }

    public void querySkuDetailsAsync(@BillingClient.SkuType final String itemType,
                                     final List<String> skuList,
                                     MhzSafeAction1<List<SkuData>> onSuccess,
                                     MhzSafeAction1<Integer> onError) {

        // Not connected: the error is reported synchronously. Otherwise each detail is wrapped in
        // SkuData tagged with the requested type. An OK response with a null or empty list gives
        // ERROR_BILLING_LIST_EMPTY, and any other code is passed through unchanged.
        if (!isServiceConnected) {
            onError.action(ERROR_BILLING_CONNECTION_BROKEN);
            return;
        }

        querySkuDetailsAsync(
                itemType,
                skuList,
                (billingResult, skusDetailsList) -> {

                    int responseCode = billingResult.getResponseCode();
                    if (responseCode == BillingClient.BillingResponseCode.OK) {
                        if (null != skusDetailsList && skusDetailsList.size() > 0) {
                            List<SkuData> skuDataArray = new ArrayList<>();
                            for (int i = 0; i < skusDetailsList.size(); ++i) {
                                SkuDetails skuDetail = skusDetailsList.get(i);
                                SkuData skuData = new SkuData(skuDetail, itemType);
                                skuDataArray.add(skuData);
                            }
                            onSuccess.action(skuDataArray);
                        } else {
                            onError.action(ERROR_BILLING_LIST_EMPTY);
                        }
                    } else {
                        onError.action(responseCode);
                    }
                });
    }

    public void initiatePurchaseFlow(SkuDetails skuDetails) {
        initiatePurchaseFlow(skuDetails, null);
    }

    /**
     * Returns silently when not connected. The outcome of the flow arrives later through
     * onPurchasesUpdated, not here.
     */
    public void initiatePurchaseFlow(SkuDetails skuDetails, final String oldSku) {
        if (!isServiceConnected) {
            return;
        }

        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .build();
        billingClient.launchBillingFlow(activity, flowParams);
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        handleAllPurchases(billingResult, purchases);
        for (BillingUpdatesListener listener : arrBUL) {
            listener.onPurchasesUpdated(billingResult.getResponseCode(), purchases);
        }
    }

    /**
     * startSetup reports through this interface. setupResult is either the cached code or a fresh
     * one and may be a failure code.
     */
    public interface BillingServiceConnectListener {
        void onBillingServiceConnected(int setupResult);

        void onBillingServiceDisconnected();
    }
}
