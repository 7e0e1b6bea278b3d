/*
 * Builds and animates the menu-section screen: a title plus up to five icon items placed in fixed
 * containers according to a section type, drawn over the inherited nature-picture panel.
 * setSectionType picks the title and the item list, and gives each item the listener stored by
 * setOnClickListener, so that setter must run first. For the weather section, setWeatherInfo later
 * either refreshes the air-quality icon in place or rebuilds items 2 to 5 to match which AQI and
 * Kp data exist. The remaining methods return fade-in strategies for arriving at this screen, and
 * run a fade-out plus a panel animation for leaving toward each other screen.
 */
package talvator.com.weather;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.util.HashMap;

import talvator.com.weather.reactivity.MhzSafeAction;
import talvator.com.weather.reactivity.MhzSafeAction1;
import talvator.com.weather.reactivity.ui.SimpleValueAnimatorObservable;
import talvator.com.weather.reactivity.ui.contentchanging.AdapterAddingStrategyInstantTopCCA;
import talvator.com.weather.reactivity.ui.contentchanging.AddingStrategy;

public class ScreenMenuSection extends AdapterScreenNaturePicture {
    /**
     * Section codes passed to setSectionType. Only 2, 3 and 4 have their own branches; 0, 1 and
     * any other value fall to the default and build the application section.
     */
    public static final int WORK_PLACE_SI = 0;
    public static final int SECTION_APPLICATION = 1;
    public static final int SECTION_WIDGET = 2;
    public static final int SECTION_WEATHER = 3;
    public static final int SECTION_PRIVACY_AND_SECURITY = 4;

    /**
     * Kept so that setWeatherInfo acts only for the weather section. It defaults to 0, which is
     * handled as the application section.
     */
    private int sectionType;
    /**
     * Icon view of the air-quality item, kept so its image can be swapped for the current AQI
     * level without rebuilding the item.
     */
    private ImageView ivAqi;
    /**
     * Given to every item built here; while it is null, item clicks do nothing.
     */
    private View.OnClickListener clickListener;

    public ScreenMenuSection(FragmentActivity activity, int idLayout, ViewGroup appContainer, MhzSafeAction1<Throwable> errorHandler) {
        super(activity, idLayout, appContainer, errorHandler);
        // Registers the back and home buttons in the inherited map under keys 0 and 16, the same
        // keys ScreenSelectCity uses for its own back and home buttons.
        buttonItems.put(0, R.id.ibMenuSectionBack);
        buttonItems.put(16, R.id.ibMenuSectionHome);
    }

    /**
     * Returns the button item size plus margin as a fraction of screenWidth. Example: a 144 px
     * dimension on a 1080 px wide screen gives 0.1333. A zero width would divide by zero, so 0.2
     * is returned instead. Callers add the result to -1.0 to get the position of panel layer 2.
     */
    public static float getDarkPanelOffsetX(Context context, float screenWidth) {
        float darkPanelOffsetX;
        if (screenWidth == 0.0f) {
            darkPanelOffsetX = 0.2f;
        }
        else {
            Resources resources = context.getResources();
            int dimen = resources.getDimensionPixelSize(R.dimen.button_item_size_and_margin);
            darkPanelOffsetX = dimen / screenWidth;
        }
        return darkPanelOffsetX;
    }

    @Override
    protected PanelNaturePicture.Info buildInfoPNP() {
        // Layer 2 starts at -1 plus the dark-panel offset, e.g. -0.8667 for the 0.1333 example.
        // Each beforeDeleting method starts layer 2 from this same value, so their animations
        // begin where the screen was built.
        float[] startPositions = {10, 0, -1.0f + getDarkPanelOffsetX(activity, width)};
        boolean[] initVisibilityStates = {false, true, true};
        return new PanelNaturePicture.Info(startPositions, initVisibilityStates,
                0, true, 22, 10, true, true, true);
    }

    /**
     * Only stores the listener, and items already built keep the listener they were given. Call
     * this before setSectionType; returning this lets the two calls be chained.
     */
    public ScreenMenuSection setOnClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        return this;
    }

    /**
     * Clears all five containers and sets the title. It then inflates one item per entry of three
     * parallel arrays (text, view id, icon) into containers 1, 2 and so on, in order. The arrays
     * must have equal length and no more than five entries, or indexing menuItemContainers fails.
     * Each item gets a fixed view id, so the shared listener can tell items apart by id and
     * setWeatherInfo can find them.
     */
    public ScreenMenuSection setSectionType(int sectionType) {
        this.sectionType = sectionType;
        TextView tvTitle = screenView.findViewById(R.id.tvMenuOptions);

        int[] idMenuItemContainers = {R.id.menuSectionItem1, R.id.menuSectionItem2,
                R.id.menuSectionItem3, R.id.menuSectionItem4, R.id.menuSectionItem5};
        FrameLayout[] menuItemContainers = new FrameLayout[idMenuItemContainers.length];
        for (int i = 0; i < idMenuItemContainers.length; ++i) {
            menuItemContainers[i] = screenView.findViewById(idMenuItemContainers[i]);
            // Every container is cleared first. A section with fewer than five items (widget has
            // 2, privacy 3) then leaves the rest empty instead of showing the previous section's
            // items.
            menuItemContainers[i].removeAllViews();
        }

        // Must choose the same section as the item switch below, whose default also builds the
        // application items, so that the title and the items match.
        switch (sectionType) {
            case SECTION_WIDGET: {
                tvTitle.setText(R.string.app_menu_section_widget);
                break;
            }
            case SECTION_WEATHER: {
                tvTitle.setText(R.string.app_menu_section_weather);
                break;
            }
            case SECTION_PRIVACY_AND_SECURITY: {
                tvTitle.setText(R.string.app_menu_section_privacy_and_security);
                break;
            }
            default: {
                tvTitle.setText(R.string.app_menu_section_application);
            }
        }

        String[] menuItemText;
        int[] menuItemResIds;
        int[] menuItemIds;
        switch (sectionType) {
            case SECTION_WIDGET: {
                menuItemText = new String[] {activity.getString(R.string.app_menu_section_item_widget_icons),
                        activity.getString(R.string.app_menu_section_item_widget_2_settings)};
                menuItemIds = new int[] {R.id.menuItemWidgetIcons, R.id.menuItemWidget2Settings};
                menuItemResIds = new int[] {R.raw.ic_menu_item_widget_icons,
                        R.raw.ic_menu_item_widget_settings};
                break;
            }
            case SECTION_PRIVACY_AND_SECURITY: {
                menuItemText = new String[] {activity.getString(R.string.app_menu_privacy_policy),
                        activity.getString(R.string.app_menu_security_data),
                        activity.getString(R.string.app_menu_section_item_subscriptions)};
                menuItemIds = new int[] {R.id.menuItemSecurityPrivacyPolicy,
                        R.id.menuItemSecurityData, R.id.menuItemSubscriptions};
                menuItemResIds = new int[] {R.raw.ic_menu_item_misc_privacy_policy,
                        R.raw.ic_menu_item_security_data, R.raw.ic_menu_item_subscriptions};
                break;
            }
            case SECTION_WEATHER: {
                // The weather list starts with the level-0 air-quality icon. The loop below
                // recognises that item by its resource id to capture ivAqi, and setWeatherInfo
                // replaces the image once AQI data arrive.
                menuItemText = new String[] {
                        activity.getString(R.string.weather_forecast_label),
                        activity.getString(R.string.aqi_header_1),
                        activity.getString(R.string.kp_index_dialog_header),
                        activity.getString(R.string.app_menu_wind_rose),
                        activity.getString(R.string.app_menu_weather_in_another_city)};
                menuItemIds = new int[] {R.id.menuItemWeatherForecast,
                        R.id.menuItemWeatherAirQuality, R.id.menuItemWeatherKpIndex,
                        R.id.menuItemWeatherWindRose, R.id.menuItemWeatherInAnotherCity};
                menuItemResIds = new int[] {
                        R.raw.ic_menu_item_weather_forecast,
                        R.raw.ic_menu_item_air_quality_0,
                        R.raw.ic_menu_item_kp_index,
                        R.raw.ic_menu_item_weather_wind_rose,
                        R.raw.ic_menu_item_weather_in_another_city};
                break;
            }
            default: {
                menuItemText = new String[] {activity.getString(R.string.app_menu_my_location),
                        activity.getString(R.string.app_menu_section_item_geolocation_rate),
                        activity.getString(R.string.app_menu_units_format),
                        activity.getString(R.string.app_menu_section_item_notifications),
                        activity.getString(R.string.app_menu_section_item_application_page_link)};
                menuItemIds = new int[] {R.id.menuItemMyLocation, R.id.menuItemGeoFrequencyUpdate,
                        R.id.menuItemUnits, R.id.menuItemNotifications, R.id.menuItemAppLink};
                menuItemResIds = new int[] {R.raw.ic_menu_item_my_location,
                        R.raw.ic_menu_item_geo_rate, R.raw.ic_menu_item_units,
                        R.raw.ic_menu_item_notifications, R.raw.ic_menu_item_misc_share};
            }
        }

        Resources res = activity.getResources();
        int itemImageSize = res.getDimensionPixelSize(R.dimen.weather_icon_item_size);
        for (int i = 0; i < menuItemText.length; ++i) {
            // Inflated with the container as parent but not attached, so the layout parameters
            // come from the container; it is added explicitly after setup.
            View itemParent = activity.getLayoutInflater().inflate(R.layout.menu_section_item,
                    menuItemContainers[i], false);
            itemParent.setId(menuItemIds[i]);
            CustomTextView ctvMenuItem = itemParent.findViewById(R.id.tvMenuSectionItem);
            ctvMenuItem.setText(menuItemText[i]);
            ImageView ivMenuItem = itemParent.findViewById(R.id.ivMenuSectionItem);
            WeatherAppTheme.setImage(activity, menuItemResIds[i], ivMenuItem, -1, itemImageSize, itemImageSize);
            // ivAqi is set only for the weather section; other sections leave whatever value it
            // already held.
            if (sectionType == SECTION_WEATHER && menuItemResIds[i] == R.raw.ic_menu_item_air_quality_0) ivAqi = ivMenuItem;
            itemParent.setOnClickListener(clickListener);
            menuItemContainers[i].addView(itemParent);
        }
        return this;
    }

    @Override
    public void setWeatherInfo(HashMap<String, Object> weatherInfo) {
        if (sectionType == SECTION_WEATHER) {
            Object objAqi = weatherInfo.get("key_aqi");
            boolean existsAqi = objAqi instanceof AirQualityInfo;
            Object objKpi = weatherInfo.get("key_kpi");
            boolean existsKpi = objKpi instanceof KpIndexInfo;
            // With both AQI and Kp data present and both items shown, only the air-quality icon is
            // refreshed in place and the current item set stays. Otherwise containers 2 to 5 are
            // rebuilt and the present items move up with no gap. Example: no AQI but Kp
            // present puts Kp in item 2, wind rose in 3, another city in 4, and leaves item 5
            // empty. Container 1, the forecast, is never touched here.
            if (existsAqi && existsKpi
                    && screenView.findViewById(R.id.menuItemWeatherAirQuality) != null
                    && screenView.findViewById(R.id.menuItemWeatherKpIndex) != null) {
                //refresh AQI info
                if (ivAqi != null) {
                    AirQualityInfo info = (AirQualityInfo) objAqi;
                    // The level is read from the AQI info with 0 as the second argument, and
                    // getAqiItemIconResId turns it into an icon. Example: level 4 gives
                    // ic_menu_item_air_quality_4.
                    int aqLevel = AirQualityInfo.getAirQualityIndexLevel(info, 0);
                    int resIdAqLevelIcon = getAqiItemIconResId(aqLevel);
                    Resources res = activity.getResources();
                    int itemImageSize = res.getDimensionPixelSize(R.dimen.weather_icon_item_size);
                    WeatherAppTheme.setImage(activity, resIdAqLevelIcon, ivAqi,
                            -1, itemImageSize, itemImageSize);
                }
            }

            else {
                // rebuild the items after the forecast item, leaving out missing indices
                int[] idMenuItemContainers = {R.id.menuSectionItem2, R.id.menuSectionItem3, R.id.menuSectionItem4, R.id.menuSectionItem5};
                FrameLayout[] menuItemContainers = new FrameLayout[idMenuItemContainers.length];
                for (int i = 0; i < idMenuItemContainers.length; ++i) {
                    menuItemContainers[i] = screenView.findViewById(idMenuItemContainers[i]);
                    menuItemContainers[i].removeAllViews();
                }

                Resources res = activity.getResources();
                int itemImageSize = res.getDimensionPixelSize(R.dimen.weather_icon_item_size);
                // Index of the next free container among the four. At most four items are placed
                // here (AQI, Kp and the two fixed items), so they always fit; with neither AQI nor
                // Kp, only the first two are filled.
                int containerIndex = 0;
                if (existsAqi) {
                    View itemParent = activity.getLayoutInflater().inflate(R.layout.menu_section_item,
                            menuItemContainers[containerIndex], false);
                    itemParent.setId(R.id.menuItemWeatherAirQuality);
                    CustomTextView ctvMenuItem = itemParent.findViewById(R.id.tvMenuSectionItem);
                    ctvMenuItem.setText(activity.getString(R.string.aqi_header_1));
                    AirQualityInfo info = (AirQualityInfo) objAqi;
                    ImageView ivMenuItem = itemParent.findViewById(R.id.ivMenuSectionItem);
                    int aqLevel = AirQualityInfo.getAirQualityIndexLevel(info, 0);
                    int resIdAqLevelIcon = getAqiItemIconResId(aqLevel);
                    WeatherAppTheme.setImage(activity, resIdAqLevelIcon, ivMenuItem,
                            -1, itemImageSize, itemImageSize);
                    // The new icon becomes the target of later in-place refreshes, because the
                    // previous icon was removed along with the container's contents.
                    ivAqi = ivMenuItem;
                    itemParent.setOnClickListener(clickListener);
                    menuItemContainers[containerIndex].addView(itemParent);
                    ++containerIndex;
                }

                if (existsKpi) {
                    View itemParent = activity.getLayoutInflater().inflate(R.layout.menu_section_item,
                            menuItemContainers[containerIndex], false);
                    itemParent.setId(R.id.menuItemWeatherKpIndex);
                    CustomTextView ctvMenuItem = itemParent.findViewById(R.id.tvMenuSectionItem);
                    ctvMenuItem.setText(activity.getString(R.string.kp_index_dialog_header));
                    ImageView ivMenuItem = itemParent.findViewById(R.id.ivMenuSectionItem);
                    WeatherAppTheme.setImage(activity, R.raw.ic_menu_item_kp_index,
                            ivMenuItem, -1, itemImageSize, itemImageSize);
                    itemParent.setOnClickListener(clickListener);
                    menuItemContainers[containerIndex].addView(itemParent);
                    ++containerIndex;
                }

                // The wind-rose and another-city items are always rebuilt, placed after whichever
                // optional items went in first.
                String[] menuItemText = {
                        activity.getString(R.string.app_menu_wind_rose),
                        activity.getString(R.string.app_menu_weather_in_another_city)};
                int[] menuItemIds = {R.id.menuItemWeatherWindRose, R.id.menuItemWeatherInAnotherCity};
                int[] menuItemResIds = {
                        R.raw.ic_menu_item_weather_wind_rose,
                        R.raw.ic_menu_item_weather_in_another_city};
                // Both i and containerIndex advance. With AQI and Kp present, these two items land
                // at indices 2 and 3, which are containers 4 and 5.
                for (int i = 0; i < menuItemText.length; ++i, ++containerIndex) {
                    View itemParent = activity.getLayoutInflater().inflate(R.layout.menu_section_item,
                            menuItemContainers[containerIndex], false);
                    itemParent.setId(menuItemIds[i]);
                    CustomTextView ctvMenuItem = itemParent.findViewById(R.id.tvMenuSectionItem);
                    ctvMenuItem.setText(menuItemText[i]);
                    ImageView ivMenuItem = itemParent.findViewById(R.id.ivMenuSectionItem);
                    WeatherAppTheme.setImage(activity, menuItemResIds[i], ivMenuItem, -1, itemImageSize, itemImageSize);
                    itemParent.setOnClickListener(clickListener);
                    menuItemContainers[containerIndex].addView(itemParent);
                }
            }
        }
    }

    /**
     * Used when arriving from the main menu. Before adding, the section container is made
     * transparent, and panel image 1 is hidden and moved to position 22. After adding, the
     * container's alpha follows the animation value over 300 ms, while the panel runs setBI_AD
     * from 0 to 1 over the same 300 ms.
     */
    public AddingStrategy getAddingStrategyAfterScreenMenuMain() {
        return new AdapterAddingStrategyInstantTopCCA(activity, screenView, getPrevView()) {
            @Override
            public void onBeforeAdding() {
                setAlphaToZero(R.id.menuSectionContainer);
                ScreenMenuSection.this.getPanelNaturePicture().setImageVisible(
                        1, false).moveImageToPosition(
                                1, 22);
            }

            @Override
            public void onAfterAdding(MhzSafeAction action) {
                int idMenuSectionContainer = R.id.menuSectionContainer;
                View menuSectionContainer = screenView.findViewById(idMenuSectionContainer);
                // The caller's action is handed to this fade subscription, not to the panel
                // animation, which gets null. action::action binds the receiver at once, so a null
                // action throws NullPointerException here; ScreenSelectCity guards against that
                // case.
                SimpleValueAnimatorObservable.create(300,
                        ValueAnimator.INFINITE).subscribe(menuSectionContainer::setAlpha, null, action::action);
                ScreenMenuSection.this.getPanelNaturePicture().setBI_AD(
                        0.0f, 1.0f, 300, ValueAnimator.INFINITE).
                        animate(null);
            }
        };
    }

    /**
     * Used when returning from list-style screens. translationX is reset to 0 because
     * beforeDeletingForScreenListDialog and beforeDeletingForScreenMenuMain slide the container
     * right while hiding it; without the reset it would fade back in shifted. This strategy calls
     * startFDI, while several exit methods call stopFDI.
     */
    public AddingStrategy getAddingStrategyAfterScreenListDialog() {
        return new AdapterAddingStrategyInstantTopCCA(activity, screenView, getPrevView()) {
            @Override
            public void onBeforeAdding() {
                int idMenuSectionContainer = R.id.menuSectionContainer;
                View menuSectionContainer = screenView.findViewById(idMenuSectionContainer);
                menuSectionContainer.setAlpha(0.0f);
                menuSectionContainer.setTranslationX(0.0f);
            }

            @Override
            public void onAfterAdding(MhzSafeAction action) {
                int idMenuSectionContainer = R.id.menuSectionContainer;
                View menuSectionContainer = screenView.findViewById(idMenuSectionContainer);
                SimpleValueAnimatorObservable.create(300,
                        ValueAnimator.INFINITE).subscribe(menuSectionContainer::setAlpha, null, action::action);
                ScreenMenuSection.this.getPanelNaturePicture().startFDI();
            }
        };
    }

    /**
     * This getter and the next four all return the list-dialog strategy, so returning from any of
     * these screens runs the same reset and fade-in.
     */
    public AddingStrategy getAddingStrategyAfterScreenAqIndex() {
        return getAddingStrategyAfterScreenListDialog();
    }

    public AddingStrategy getAddingStrategyAfterScreenKpIndex() {
        return getAddingStrategyAfterScreenListDialog();
    }

    public AddingStrategy getAddingStrategyAfterScreenAqIndexForecast() {
        return getAddingStrategyAfterScreenListDialog();
    }

    public AddingStrategy getAddingStrategyAfterScreenWeatherForecast() {
        return getAddingStrategyAfterScreenListDialog();
    }

    public AddingStrategy getAddingStrategyAfterScreenWeatherDailyForecast() {
        return getAddingStrategyAfterScreenListDialog();
    }

    /**
     * The 300 ms fade has no callbacks; the caller's action is passed only to the panel's animate
     * call. Layer 2 moves from -1 plus the dark-panel offset to 0.7 over 500 ms.
     */
    public void beforeDeletingForScreenSelectCountry(MhzSafeAction action) {
        int idMenuSectionContainer = R.id.menuSectionContainer;
        View menuSectionContainer = screenView.findViewById(idMenuSectionContainer);
        SimpleValueAnimatorObservable.create(300, ValueAnimator.INFINITE).subscribe(fraction -> {
            menuSectionContainer.setAlpha(1.0f - fraction);
        }, null, null);
        float darkPanelOffsetX = getDarkPanelOffsetX(activity, width);
        getPanelNaturePicture().
                setSeasonImageMoveDurData(0, 1, 500, ValueAnimator.INFINITE).
                initLayer(2, -1.0f + darkPanelOffsetX, 0.7f, 500, ValueAnimator.INFINITE).
                setLayerVisible(2, true, true).
                initLayer(1, 0.0f, 0.0f, 500, ValueAnimator.INFINITE).
                setLayerVisible(1, true, true).
                setBI_MD(21, 500, ValueAnimator.INFINITE).
                animate(action);
    }

    /**
     * Besides fading, the container slides right by fraction times 66% of the width, e.g. 712.8 px
     * at the end on a 1080 px screen. Layer 2 ends at ScreenMenuMain's own dark-panel offset, and
     * layer 1 is set up with zero duration.
     */
    public void beforeDeletingForScreenMenuMain(MhzSafeAction action) {
        int idMenuSectionContainer = R.id.menuSectionContainer;
        View menuSectionContainer = screenView.findViewById(idMenuSectionContainer);
        SimpleValueAnimatorObservable.create(300).subscribe(fraction -> {
            menuSectionContainer.setAlpha(1.0f - fraction);
            menuSectionContainer.setTranslationX(fraction * width * 0.66f);
        }, null, null);
        float darkPanelOffsetX = getDarkPanelOffsetX(activity, width);
        getPanelNaturePicture().
                initLayer(1, 0.0f, 0.0f, 0, 0).
                setLayerVisible(1, true, true).
                initLayer(2, -1.0f + darkPanelOffsetX, ScreenMenuMain.getDarkPanelOffsetX(activity, width), 500, ValueAnimator.INFINITE).
                setLayerVisible(2, true, true).
                setBI_MD(21, 500, ValueAnimator.INFINITE).
                setSeasonImageMoveDurData(0, 0, 500, ValueAnimator.INFINITE).
                animate(action);
    }

    /**
     * Every panel step here takes 600 ms. Layers 2 and 1 move to 1.0, get false as the last
     * setLayerVisible argument, and have their text alpha run from 1 to 0. Layer 0 moves from -1
     * to 0 with both visibility flags true.
     */
    public void beforeDeletingForScreenWeatherNow(MhzSafeAction action) {
        int idMenuSectionContainer = R.id.menuSectionContainer;
        View menuSectionContainer = screenView.findViewById(idMenuSectionContainer);
        SimpleValueAnimatorObservable.create(300, ValueAnimator.INFINITE).subscribe(fraction -> {
            menuSectionContainer.setAlpha(1.0f - fraction);
        }, null, null);
        float darkPanelOffsetX = getDarkPanelOffsetX(activity, width);
        getPanelNaturePicture().
                initLayer(2, -1.0f + darkPanelOffsetX, 1.0f, 600, ValueAnimator.INFINITE).
                setLayerVisible(2, true, false).
                setLayerTextAlpha(2, 1.0f, 0.0f).
                initLayer(1, 0.0f, 1.0f, 600, ValueAnimator.INFINITE).
                setLayerVisible(1, true, false).
                setLayerTextAlpha(1, 1.0f, 0.0f).
                initLayer(0, -1.0f, 0, 600, ValueAnimator.INFINITE).
                setLayerVisible(0, true, true).
                setBI_MD(21, 600, ValueAnimator.INFINITE).
                setSeasonImageMoveDurData(0, 4, 600, ValueAnimator.INFINITE).
                stopFDI().
                animate(action);
    }

    /**
     * Layer 2 stops at 0.3 rather than the 0.7 used by the list-dialog and select-country exits.
     * Layer 1 gets zero duration, and stopFDI is called before setBI_MD.
     */
    public void beforeDeletingForScreenWeatherDailyForecast(MhzSafeAction action) {
        int idMenuSectionContainer = R.id.menuSectionContainer;
        View menuSectionContainer = screenView.findViewById(idMenuSectionContainer);
        SimpleValueAnimatorObservable.create(300, ValueAnimator.INFINITE).subscribe(fraction -> {
            menuSectionContainer.setAlpha(1.0f - fraction);
        }, null, null);
        float darkPanelOffsetX = getDarkPanelOffsetX(activity, width);
        getPanelNaturePicture().
                setSeasonImageMoveDurData(0, 1, 500, ValueAnimator.INFINITE).
                initLayer(2, -1.0f + darkPanelOffsetX, 0.3f, 500, ValueAnimator.INFINITE).
                setLayerVisible(2, true, true).
                initLayer(1, 0, 0, 0, 0).
                setLayerVisible(1, true, true).
                stopFDI().
                setBI_MD(21, 500, ValueAnimator.INFINITE).
                animate(action);
    }

    /**
     * Uses the same slide-out as the main-menu exit, and the list-dialog adding strategy undoes
     * it. Here layer 2's text alpha runs from 0 to 1 while the layer moves to 0.7.
     */
    public void beforeDeletingForScreenListDialog(MhzSafeAction action) {
        int idMenuSectionContainer = R.id.menuSectionContainer;
        View menuSectionContainer = screenView.findViewById(idMenuSectionContainer);
        SimpleValueAnimatorObservable.create(300).subscribe(fraction -> {
            menuSectionContainer.setAlpha(1.0f - fraction);
            menuSectionContainer.setTranslationX(fraction * width * 0.66f);
        }, null, null);
        float darkPanelOffsetX = getDarkPanelOffsetX(activity, width);
        getPanelNaturePicture().
                initLayer(1, 0, 0, 0, 0).
                setLayerVisible(1, true, true).
                initLayer(2, -1.0f + darkPanelOffsetX, 0.7f, 500, ValueAnimator.INFINITE).
                setLayerVisible(2, true, true).
                setLayerTextAlpha(2, 0.0f, 1.0f).
                setSeasonImageMoveDurData(0, 1, 500, ValueAnimator.INFINITE).
                stopFDI().
                setBI_MD(21, 500, ValueAnimator.INFINITE).
                animate(action);
    }

    /**
     * Maps AQI levels 1 to 6 to their icons. Any other level, including 0, negative values and
     * values above 6, keeps the level-0 icon.
     */
    private static int getAqiItemIconResId(int aqLevel) {
        int resIdAqLevelIcon = R.raw.ic_menu_item_air_quality_0;
        switch (aqLevel) {
            case 1: {
                resIdAqLevelIcon = R.raw.ic_menu_item_air_quality_1;
                break;
            }
            case 2: {
                resIdAqLevelIcon = R.raw.ic_menu_item_air_quality_2;
                break;
            }
            case 3: {
                resIdAqLevelIcon = R.raw.ic_menu_item_air_quality_3;
                break;
            }
            case 4: {
                resIdAqLevelIcon = R.raw.ic_menu_item_air_quality_4;
                break;
            }
            case 5: {
                resIdAqLevelIcon = R.raw.ic_menu_item_air_quality_5;
                break;
            }
            case 6: {
                resIdAqLevelIcon = R.raw.ic_menu_item_air_quality_6;
                break;
            }
        }
        return resIdAqLevelIcon;
    }

    @Override
    public int getAdBannerFlags() {
        return 3;
    }
}
