// Stand-in for Play billing's PurchasesUpdatedListener, for running under Robolectric.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
