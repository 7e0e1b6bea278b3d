/*
 * Supplies UI resources for the product SKU_ID: button description, tab title, title, description,
 * the shared SVG and its color. It reports the SUBS type, so purchases and SKU lists treat this
 * product as a subscription.
 */
package talvator.com.weather.subscription.sku;

import com.android.billingclient.api.BillingClient.SkuType;

import talvator.com.weather.R;

public class SkuUiDelegateNA01 extends SkuUiDelegate {

    /**
     * This is the factory's key for the delegate, and purchase SKUs are matched against it
     * exactly.
     */
    public static final String SKU_ID = "id.weather.forecast.subs.001";

    public SkuUiDelegateNA01() {
        this.cdBtn = R.string.content_description_button_buy_01m;
        this.ridPageTitle = R.string.sku_tab_title_01m;
        this.ridTitle = R.string.sku_title_subs_01m;
        this.ridDescription = R.string.sku_description_subs_na_01m;
        this.ridSvg = R.raw.sku_no_ads;
        this.clrSvg = 0xFF9CD5A6;
    }

    @Override
    public String getType() {
        return SkuType.SUBS;
    }
}
