// Stand-in for Play billing's PurchaseHistoryRecord, for running under Robolectric (the stand-in returns none).
package com.android.billingclient.api;

public class PurchaseHistoryRecord {
}
