/*
 * Subscription screen that lists purchasable subscriptions in a swipeable pager and shows a
 * waiting, error or item panel depending on billing state. onCreateView finds the panels, applies
 * the theme, builds the pager adapter and registers for billing updates. onAfterAdding starts
 * billing setup and shows the waiting panel. When the billing service connects with code 0, SKU
 * details for "subs" are queried and handed to the pager on the view's thread; any other code is
 * mapped to an error string and shown. A page's button starts a purchase flow whose result returns
 * through onPurchasesUpdated, and onDestroy removes the billing listener.
 */
package talvator.com.weather;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.List;

import talvator.com.weather.changeweatherinfo.ThemeDataProvider;
import talvator.com.weather.reactivity.MhzSafeAction;
import talvator.com.weather.reactivity.MhzSafeAction1;
import talvator.com.weather.subscription.Subscription;
import talvator.com.weather.subscription.SubscriptionManager;
import talvator.com.weather.subscription.sku.SkuData;
import talvator.com.weather.subscription.sku.SkuUiDelegate;
import talvator.com.weather.subscription.sku.SkuUiDelegatesFactory;

public class ScreenSubscriptionsFragment extends AdapterScreenFragment
        implements SubscriptionManager.BillingUpdatesListener, SubscriptionManager.BillingServiceConnectListener {

    private final static String TAG = "===== SubsFragment";
    /**
     * Subscription manager given to the constructor; this fragment registers with it for updates
     * and uses it for setup, queries and purchases.
     */
    private final SubscriptionManager SM;
    /**
     * Set in onCreateView; it supplies the SKU list to query and the per-SKU UI delegates used for
     * pages and titles.
     */
    private SkuUiDelegatesFactory delegatesFactory;
    /**
     * Becomes true in onCreateView, so setThemeDataProvider knows whether the header views exist
     * yet.
     */
    private boolean isViewCreated;

    private SubscriptionPagerAdapter SPA;

    /**
     * These three panels are toggled so that only one of error, item list or waiting is visible at
     * a time.
     */
    private View subsErrorPanel;
    private TextView tvErrorText;
    private View subsItemContainer;
    private View subsPanelWaiting;

    /**
     * Returns the picture x-offset that leaves room for one button with its margin: 120 px on a
     * 600 px width gives 0.2 - 1 = -0.8. A zero width returns -0.8 directly instead of dividing.
     */
    private static float getDarkPanelOffsetX(Context context, float width) {
        if (width == 0.0f)
            return -0.8f;
        else {
            return context.getResources().getDimensionPixelSize(R.dimen.button_item_size_and_margin) / width - 1.0f;
        }
    }

    ScreenSubscriptionsFragment(FragmentActivity context, int screenViewId, MhzSafeAction1<Throwable> errorHandler, SubscriptionManager subscriptionManager) {
        super(context, screenViewId, errorHandler);
        SM = subscriptionManager;
    }

    @Override
    protected PanelNaturePicture.Info buildInfoPNP() {
        PanelNaturePicture pnp = getPanelNaturePicture();
        // The width is 0 when there is no picture, which sends getDarkPanelOffsetX to its fixed
        // value.
        final float width = pnp != null ? pnp.getWidth() : 0;
        PanelNaturePicture.Info info = new PanelNaturePicture.Info(
                new float[]{10.0f, 0.0f, getDarkPanelOffsetX(activity, width)}
                , new boolean[]{false, true, true}
                , 4
                , true
                , 23
                , 10
                , true, true, true
        );
        return info;
    }

    /**
     * Does nothing without a theme provider. Otherwise the header and the tab strip share one
     * left-to-right gradient, and the back button gets a rounded background.
     */
    private void applyThemeData() {
        if (TDP == null) {
            return;
        }

        int headerColor = TDP.getThemeColor(3);

        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT
                , new int[]{headerColor, headerColor & 0xFFFFFF | 0xd0000000, headerColor & 0xFFFFFF | 0xa0000000});

        View header = screenView.findViewById(R.id.screenHeader);
        header.setBackground(drawable);
        PagerTabStrip pagerTabStrip = screenView.findViewById(R.id.pagerTabStrip);
        pagerTabStrip.setBackground(drawable);

        int colorButton = TDP.getThemeColor(5);
        ImageButton buttonBack = screenView.findViewById(R.id.ibSubsBack);
        buttonBack.setBackground(CustomBackgroundDrawable.createRoundRectDrawable(activity, colorButton, false));

        pagerTabStrip.setTextColor(Color.WHITE);
        pagerTabStrip.setTabIndicatorColor(0xFFFF4081);
    }

    /**
     * Appends any delivered items to the pager and switches to the item panel. A null list still
     * switches panels, leaving the pager with what it already had.
     */
    private void updateData(List<SkuData> items) {

        if (items != null) {
            for (SkuData item : items) {
                Log.d(TAG, "Item: " + item.getSku());
            }
        }

        if (items != null) {
            SPA.addItems(items);
        }

        // These view calls need the UI thread; callers reach this method through screenView.post.
        subsErrorPanel.setVisibility(View.GONE);
        subsItemContainer.setVisibility(View.VISIBLE);
        subsPanelWaiting.setVisibility(View.GONE);
    }

    @Override
    public void onAfterAdding(MhzSafeAction ma_final) {
        super.onAfterAdding(ma_final);
        // Setup starts here rather than in onCreateView, and its connection result arrives in
        // onBillingServiceConnected. The waiting panel stays up until data or an error replaces
        // it.
        SM.startSetup(this);
        showWaitPanel();
    }

    @Override
    public void setThemeDataProvider(ThemeDataProvider TDP_rightNow) {
        // Re-theming happens only when there was no provider before or the theme id changed; the
        // new provider is stored either way. Before the view exists only the provider is stored,
        // and onCreateView applies it later.
        boolean isNeed = false;
        if (TDP != null) {
            if (TDP.getThemeId() != TDP_rightNow.getThemeId()) {
                isNeed = true;
            }
        } else {
            isNeed = true;
        }

        TDP = TDP_rightNow;

        if (isNeed) {
            if (isViewCreated) {
                applyThemeData();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = super.onCreateView(inflater, container, savedInstanceState);
        // The fields below are set only when the base class returned a layout.
        if (result != null) {
            subsErrorPanel = result.findViewById(R.id.subsErrorPanel);
            tvErrorText = result.findViewById(R.id.tvErrorText);
            subsPanelWaiting = result.findViewById(R.id.subsPanelWaiting);
            subsItemContainer = result.findViewById(R.id.subsItemContainer);
            delegatesFactory = SkuUiDelegatesFactory.getDelegatesFactory();
            isViewCreated = true;

            applyThemeData();

            SPA = new SubscriptionPagerAdapter(activity);

            ViewPager viewPager = screenView.findViewById(R.id.viewPager);

            if (viewPager != null) {
                viewPager.setAdapter(SPA);

                // Fade and shrink neighbouring pages while swiping
                viewPager.setPageTransformer(false, (page, position) -> {
                    // Pages within one page width of the centre fade and shrink with distance: at
                    // position 0.5 the alpha is 0.5 and the scale 0.85. The centred page (0) and
                    // pages further away are reset to full size and opacity.
                    if ((position < 0 && position >= -1) || (position > 0 && position <= 1)) {
                        page.setAlpha(1 - Math.abs(position));
                        float scale = Math.min(1f, 1 - Math.abs(position) * 0.3f);
                        page.setScaleY(scale);
                        page.setScaleX(scale);
                    } else {
                        page.setAlpha(1);
                        page.setScaleY(1);
                        page.setScaleX(1);
                    }
                });
            }

            PagerTabStrip pagerTabStrip = screenView.findViewById(R.id.pagerTabStrip);
            pagerTabStrip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            // Registered here and removed in onDestroy, so billing updates reach this fragment
            // only between those two points.
            SM.addBillingUpdatesListener(this);
        }
        return result;
    }

    @Override
    public void onDestroy() {
        SM.removeBillingUpdatesListener(this);
        super.onDestroy();
    }

    private void showWaitPanel() {
        subsErrorPanel.setVisibility(View.GONE);
        subsItemContainer.setVisibility(View.GONE);
        subsPanelWaiting.setVisibility(View.VISIBLE);
    }

    /**
     * Any exception while resolving or showing the message is logged and swallowed, leaving the
     * panels as they were.
     */
    private void showError(int resId) {
        try {
            String errMsg = getString(resId);
            Log.d(TAG, "showError. errMsg: " + errMsg);
            tvErrorText.setText(errMsg);

            subsErrorPanel.setVisibility(View.VISIBLE);
            subsItemContainer.setVisibility(View.GONE);
            subsPanelWaiting.setVisibility(View.GONE);
        } catch (Exception e) {
            Log.d(TAG, "showError (" + e.getClass().getName() + "): " + e.getMessage());
        }
    }

    /**
     * Posting to the screen view moves the panel change onto the view's thread, so this method can
     * be called from billing callbacks. With no view, the error is dropped.
     */
    private void showErrorFromAnyThread(int resId) {
        if (screenView != null) {
            screenView.post(() -> showError(resId));
        }
    }

    /**
     * Maps a billing response code to an error string resource; any code not listed falls to the
     * generic message.
     */
    private void showErrorBillingResponse(int rc) {
        int errResId;
        switch (rc) {
            case 3:
                errResId = R.string.af_error_billing_unavailable;
                break;
            case 7:
                errResId = R.string.af_error_billing_item_already_owned;
                break;
            case -2:
                errResId = R.string.af_error_billing_feature_not_supported;
                break;
            case -3:
                errResId = R.string.af_error_billing_service_timeout;
                break;
            case -1:
                errResId = R.string.af_error_billing_service_disconnected;
                break;
            case 5:
                errResId = R.string.af_error_billing_developer_error;
                break;
            case 6:
                errResId = R.string.af_error_billing_fatal_error;
                break;
            case 2:
                errResId = R.string.af_error_billing_service_unavailable;
                break;
            case 8:
                errResId = R.string.af_error_billing_item_not_owned;
                break;
            case 4:
                errResId = R.string.af_error_billing_item_unavailable;
                break;
            case -100:
                errResId = R.string.af_error_billing_client_not_initialized;
                break;
            case 100:
                errResId = R.string.af_error_billing_connection_broken;
                break;
            case 101:
                errResId = R.string.af_error_billing_list_empty;
                break;
            default:
                errResId = R.string.af_error_billing_default_error;
        }
        showErrorFromAnyThread(errResId);
    }

    @Override
    public void onBillingServiceConnected(int rc) {
        Log.d(TAG, "onBillingServiceConnected. brc: " + rc);
        // Code 0 is the only path that queries SKUs. The query result is posted to the view's
        // thread, and query failures reuse the same code-to-message mapping.
        if (rc == 0) {
            List<String> skuList = delegatesFactory.getSkuList("subs");
            SM.querySkuDetailsAsync("subs", skuList
                    , result -> {
                        if (screenView != null) {
                            screenView.post(() -> updateData(result));
                        }
                    }
                    , this::showErrorBillingResponse);
        } else {
            showErrorBillingResponse(rc);
        }
    }

    @Override
    public void onBillingServiceDisconnected() {

    }

    @Override
    public void onBillingClientSetupFinished() {
        Log.d(TAG, "onBillingClientSetupFinished");
    }

    @Override
    public boolean isAfterAdding() {
        return true;
    }

    @Override
    public void onPurchasesUpdated(int rc, List<Purchase> purchases) {
        Log.d(TAG, "onPurchasesUpdated. rc: " + rc);

        // Code 0 needs no action here, 1 is only logged, and every other code shows an error.
        switch (rc) {
            case 0:
                break;
            case 1:
                Log.d(TAG, "onPurchasesUpdated. USER CANCELLED");
                break;
            default:
                showErrorBillingResponse(rc);
        }
    }

    /**
     * Pager over the SKU list. Each page is a plain inflated view, and instantiateItem returns
     * that view itself as the page key.
     */
    private class SubscriptionPagerAdapter extends PagerAdapter {

        private final ArrayList<SkuData> items = new ArrayList();
        private final LayoutInflater inflater;

        SubscriptionPagerAdapter(FragmentActivity activity) {
            super();
            inflater = activity.getLayoutInflater();
        }

        /**
         * Appends to the current items rather than replacing them, then refreshes the pager.
         */
        void addItems(List<SkuData> subs) {
            items.addAll(subs);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View view = inflater.inflate(R.layout.x_sku_item, container, false);

            final SkuData item = items.get(position);
            // Without a delegate for the SKU, the page keeps the layout's default content and gets
            // no purchase action.
            SkuUiDelegate delegate = delegatesFactory.getSkuUiDelegate(item.getSku());

            if (delegate != null) {
                ((TextView) view.findViewById(R.id.title)).setText(delegate.getTitle());
                ((TextView) view.findViewById(R.id.price)).setText(item.getPrice());
                ((TextView) view.findViewById(R.id.description)).setText(delegate.getDescription());

                Button subscribe = view.findViewById(R.id.state_button);
                // The button reads as change when a real subscription already exists, and as buy
                // otherwise.
                if (Subscription.hasRealSubscription()) {
                    subscribe.setText(R.string.button_change);
                } else {
                    subscribe.setText(R.string.button_buy);
                }
                subscribe.setContentDescription(activity.getResources().getString(delegate.getCdBtn()));
                if (TDP != null) subscribe.setBackgroundColor(TDP.getThemeColor(3));
                subscribe.setOnClickListener(view1 -> {
                    // The result of this flow comes back through onPurchasesUpdated.
                    SM.initiatePurchaseFlow(item.getSkuDetails());
                });

                ImageView skuLogo = view.findViewById(R.id.sku_icon);
                skuLogo.setImageBitmap(delegate.getSkuImage(activity, activity.getResources().getDimensionPixelSize(R.dimen.logo_size)));
                skuLogo.setContentDescription(activity.getResources().getString(delegate.getCdImg()));
            }

            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Only views are removed, matching what instantiateItem returns.
            if (object instanceof View)
                container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            final SkuData item = items.get(position);
            final SkuUiDelegate delegate = delegatesFactory.getSkuUiDelegate(item.getSku());
            // Pages whose SKU has no delegate get an empty title.
            return delegate != null ? activity.getResources().getString(delegate.getPageTitle()) : "";
        }
    }
}
