// Stand-in for Play billing's Purchase, for running under Robolectric. The stand-in BillingClient
// never returns one.
package com.android.billingclient.api;

import java.util.ArrayList;

public class Purchase {
    public @interface PurchaseState {
        int PURCHASED = 1;
    }

    public String getOriginalJson() {
        return "{}";
    }

    public ArrayList<String> getSkus() {
        return new ArrayList<>();
    }

    public int getPurchaseState() {
        return 0;
    }

    public boolean isAcknowledged() {
        return false;
    }

    public String getPurchaseToken() {
        return null;
    }

    public long getPurchaseTime() {
        return 0;
    }
}
