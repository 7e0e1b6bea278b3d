/*
 * Supplies UI resources for the product SKU_ID, with its own strings and SVG color over the shared
 * SVG. It reports the SUBS type, so this product is recognized as a subscription in purchase
 * handling and SKU listings.
 */
package talvator.com.weather.subscription.sku;

import com.android.billingclient.api.BillingClient.SkuType;

import talvator.com.weather.R;

public class SkuUiDelegateNA12 extends SkuUiDelegate {
    /**
     * This is the factory's key for this delegate; it is the largest of the four ids in string
     * order, so it comes last in getSkuList.
     */
    public static final String SKU_ID = "id.weather.forecast.subs.012";

    public SkuUiDelegateNA12() {
        this.cdBtn = R.string.content_description_button_buy_12m;
        this.ridPageTitle = R.string.sku_tab_title_12m;
        this.ridTitle = R.string.sku_title_subs_12m;
        this.ridDescription = R.string.sku_description_subs_na_12m;
        this.ridSvg = R.raw.sku_no_ads;
        this.clrSvg = 0xFF509AA8;
    }

    @Override
    public String getType() {
        return SkuType.SUBS;
    }

}
