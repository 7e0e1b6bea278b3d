/*
 * Holds one lazily created instance that maps each known product id to its UI delegate. The
 * subscription manager uses it to recognize purchased SKUs, and getSkuList gives the ids of one
 * billing type for SKU detail queries.
 */
package talvator.com.weather.subscription.sku;

import com.android.billingclient.api.BillingClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class SkuUiDelegatesFactory {
    private static SkuUiDelegatesFactory delegatesFactory;
    private final Map<String, SkuUiDelegate> uiDelegates;

    public static SkuUiDelegatesFactory getDelegatesFactory() {
        if (null == delegatesFactory) {
            delegatesFactory = new SkuUiDelegatesFactory();
        }
        return delegatesFactory;
    }

    private SkuUiDelegatesFactory() {
        // A TreeMap keeps the ids in sorted string order, so getSkuList returns subs.001,
        // subs.002, subs.006, subs.012 in that order.
        uiDelegates = new TreeMap<String, SkuUiDelegate>();
        uiDelegates.put(SkuUiDelegateNA01.SKU_ID, new SkuUiDelegateNA01());
        uiDelegates.put(SkuUiDelegateNA03.SKU_ID, new SkuUiDelegateNA03());
        uiDelegates.put(SkuUiDelegateNA06.SKU_ID, new SkuUiDelegateNA06());
        uiDelegates.put(SkuUiDelegateNA12.SKU_ID, new SkuUiDelegateNA12());
    }

    /**
     * Example: SUBS returns all four registered ids, while any other type returns an empty list,
     * since every delegate here reports SUBS.
     */
    public final List<String> getSkuList(@BillingClient.SkuType String itemType) {
        List<String> skuOfType = new ArrayList<>();
        Set<String> skuList = uiDelegates.keySet();
        for (String sku : skuList) {
            SkuUiDelegate delegate = uiDelegates.get(sku);
            if (null != delegate && delegate.getType().equals(itemType)) {
                skuOfType.add(sku);
            }
        }
        return skuOfType;
    }

    /**
     * Returns null for an id that is not registered, which handleAllPurchases treats as a purchase
     * to skip.
     */
    public SkuUiDelegate getSkuUiDelegate(String sku) {
        return uiDelegates.get(sku);
    }
}
