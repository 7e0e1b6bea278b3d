/*
 * Supplies UI resources for the product SKU_ID: four strings, the shared SVG and its color. It
 * reports the SUBS type, so the manager counts owned purchases of this product as subscriptions
 * and the factory lists it under that type.
 */
package talvator.com.weather.subscription.sku;

import com.android.billingclient.api.BillingClient.SkuType;

import talvator.com.weather.R;

public class SkuUiDelegateNA06 extends SkuUiDelegate {
    /**
     * The factory registers this delegate under this id, and getSkuList returns it among the
     * subscription ids.
     */
    public static final String SKU_ID = "id.weather.forecast.subs.006";

    public SkuUiDelegateNA06() {
        this.cdBtn = R.string.content_description_button_buy_06m;
        this.ridPageTitle = R.string.sku_tab_title_06m;
        this.ridTitle = R.string.sku_title_subs_06m;
        this.ridDescription = R.string.sku_description_subs_na_06m;
        this.ridSvg = R.raw.sku_no_ads;
        this.clrSvg = 0xFFAC9EC7;
    }

    @Override
    public String getType() {
        return SkuType.SUBS;
    }

}
