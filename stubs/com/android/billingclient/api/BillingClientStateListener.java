// Stand-in for Play billing's BillingClientStateListener, for running under Robolectric.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
