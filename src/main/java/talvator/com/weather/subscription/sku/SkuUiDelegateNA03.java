/*
 * Supplies UI resources for the product SKU_ID, with its own strings and SVG color over the shared
 * SVG. It reports the SUBS type, so handleAllPurchases records purchases of it and getSkuList
 * includes it for subscriptions.
 */
package talvator.com.weather.subscription.sku;

import com.android.billingclient.api.BillingClient.SkuType;

import talvator.com.weather.R;

public class SkuUiDelegateNA03 extends SkuUiDelegate {
    /**
     * This is the factory's map key; a purchase whose first SKU equals it is looked up as this
     * delegate.
     */
    public static final String SKU_ID = "id.weather.forecast.subs.002";

    public SkuUiDelegateNA03() {
        this.cdBtn = R.string.content_description_button_buy_03m;
        this.ridPageTitle = R.string.sku_tab_title_03m;
        this.ridTitle = R.string.sku_title_subs_03m;
        this.ridDescription = R.string.sku_description_subs_na_03m;
        this.ridSvg = R.raw.sku_no_ads;
        this.clrSvg = 0xFF8BC5DD;
    }

    @Override
    public String getType() {
        return SkuType.SUBS;
    }
}
