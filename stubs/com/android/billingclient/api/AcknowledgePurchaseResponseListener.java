// Stand-in for Play billing's AcknowledgePurchaseResponseListener, for running under Robolectric.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
