// Stand-in for Play billing's SkuDetails, for running under Robolectric: any SKU asked for, at a fixed price.
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku;

    SkuDetails(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return "$0.99";
    }
}
