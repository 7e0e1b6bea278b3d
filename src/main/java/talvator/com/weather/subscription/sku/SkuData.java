/*
 * Pairs Play Billing SKU details with the SKU type it was queried under. The SKU id and price
 * getters read from the details object.
 */
package talvator.com.weather.subscription.sku;

import com.android.billingclient.api.SkuDetails;

/**
 *  It is more generic class represent BillingClient Sku data.
 */

public class SkuData {

    /**
     * Set by the caller from the query's type, not read from the details.
     */
    private final String skuType;       // DataType : BillingClient.SkuType
    private final SkuDetails details;

    public SkuData(SkuDetails details, String skuType) {
        this.skuType = skuType;
        this.details = details;
    }

    public String getSkuType() {
        return skuType;
    }

    public SkuDetails getSkuDetails() {
        return details;
    }

    public String getSku() {
        return details.getSku();
    }

    public String getPrice() {
        return details.getPrice();
    }
}
