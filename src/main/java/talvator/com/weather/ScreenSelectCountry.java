/*
 * Country-selection screen that shows an expandable country list over the nature-picture
 * background. When a cached country name has been set, it also shows a second panel with that
 * name, which slides up from below. The constructor registers panels, buttons and scalable fonts
 * with the base class and attaches the given adapter to the list. The adding strategy fades the
 * content in and slides the panel up. The beforeDeleting methods fade the content out, slide the
 * panel down and run a nature-picture transition whose animation receives the caller's action.
 * setCachedCountryName must be called before the adding strategy runs for the panel to appear.
 */
package talvator.com.weather;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PointF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.util.HashMap;

import talvator.com.weather.changeweatherinfo.BackgroundPanel;
import talvator.com.weather.changeweatherinfo.ScalableControl;
import talvator.com.weather.reactivity.MhzSafeAction;
import talvator.com.weather.reactivity.MhzSafeAction1;
import talvator.com.weather.reactivity.ui.AnimationHelper;
import talvator.com.weather.reactivity.ui.SimpleValueAnimatorObservable;
import talvator.com.weather.reactivity.ui.contentchanging.AdapterAddingStrategyInstantTopCCA;
import talvator.com.weather.reactivity.ui.contentchanging.AddingStrategy;

public class ScreenSelectCountry extends AdapterScreenNaturePicture {
    /**
     * These two constants are the season-image argument and the third darkness value of the
     * picture Info built in buildInfoPNP.
     */
    public static final int WORK_PLACE_SEASON_IMAGE = 1;
    public static final float WORK_PLACE_PANEL_DARK = 0.7f;

    private String countryName;
    private boolean isShowCountryCachedNamePanel;

    public ScreenSelectCountry(FragmentActivity activity, int screenId, ViewGroup screensHolder
            , MhzSafeAction1<Throwable> errorHandler, SimpleExpandableListAdapter adapterSecond) {
        super(activity, screenId, screensHolder, errorHandler);

        // Create secondary panel
        panels.add(new BackgroundPanel(R.id.selectCountrySecondPanel, 3));
        panels.add(new BackgroundPanel(R.id.substrateSecondPanel, 5));

        buttonItems.put(0, R.id.ibSelectCountryBack);
        buttonItems.put(9, R.id.ibCountryCachedName);

        scalableControls.add(new ScalableControl(R.id.tvSelectCountryHeader, R.dimen.font_size_header_h2, 3));
        scalableControls.add(new ScalableControl(R.id.tvCountryCachedName, R.dimen.font_size_header_h3, 3));

        // The list is looked up here and again by the same id in setOnChildClickListener and
        // onAfterAdding, so all of them act on one view.
        ExpandableListView citiesList = screenView.findViewById(R.id.elvCountries);
        citiesList.setAdapter(adapterSecond);
    }

    /**
     * Returns picture offsets as fractions of the work place. x is the panel margin as a negative
     * share of the width. y is one minus the share of the height taken by two vertical paddings, a
     * button and 52 dp. Example: a 16 px margin on an 800 px width gives x = -0.02, and 300 px of
     * offset on a 1500 px height gives y = 0.8.
     */
    public static PointF getSecondPanelOffsets(Context context, float workPlaceWidth, float workPlaceHeight) {
        Resources res = context.getResources();
        float heightOffset = res.getDimensionPixelSize(R.dimen.single_padding_vert) * 2 + res.getDimensionPixelSize(R.dimen.button_item_size) + AnimationHelper.dpToPx(52.0f);
        int widthOffset = res.getDimensionPixelSize(R.dimen.panel_margin);

        // -widthOffset is an int but the divisor is a float, so the division is done in floating
        // point.
        float offsetX = -widthOffset / workPlaceWidth;
        float offsetY = 1.0f - heightOffset / workPlaceHeight;
        return new PointF(offsetX, offsetY);
    }

    /**
     * Full panel height in pixels: two vertical paddings, one button size and the bottom banner
     * height. It is also the distance the panel slides when shown or hidden.
     */
    private static float getSecondPanelHeight(Context context) {
        Resources res = context.getResources();
        return res.getDimensionPixelSize(R.dimen.single_padding_vert) * 2 + res.getDimensionPixelSize(R.dimen.button_item_size) + res.getDimensionPixelSize(R.dimen.banner_bottom_height);
    }

    @Override
    protected PanelNaturePicture.Info buildInfoPNP() {
        PanelNaturePicture.Info info = new PanelNaturePicture.Info(
                new float[]{10.0f, 0.0f, WORK_PLACE_PANEL_DARK}
                , new boolean[]{false, true, true}
                , WORK_PLACE_SEASON_IMAGE
                , true
                , 21
                , 10
                , true, true, true
        );
        return info;
    }

    public void setOnChildClickListener(ExpandableListView.OnChildClickListener childClickListener) {
        ExpandableListView listCities = screenView.findViewById(R.id.elvCountries);
        listCities.setOnChildClickListener(childClickListener);
    }

    /**
     * The name is only stored here and is read when the adding strategy's onAfterAdding runs,
     * where a non-null name turns the second panel on; null keeps it hidden.
     */
    public void setCachedCountryName(String s) {
        countryName = s;
    }

    @Override
    public void setWeatherInfo(HashMap<String, Object> weatherGMap) {
        // Only a theme entry in the map has an effect; other keys are ignored. A null theme value
        // still paints the header, using a fixed fallback colour.
        if (weatherGMap.containsKey("key_weather_app_theme")) {
            WeatherAppTheme theme = (WeatherAppTheme) weatherGMap.get("key_weather_app_theme");
            View header = screenView.findViewById(R.id.llSelectCountryHeader);
            int color = theme == null ? Color.rgb(0, 48, 96) : theme.colorSecondPanelBackground;
            header.setBackground(new CustomBackgroundDrawable(5, color));
        }
    }

    /**
     * The returned strategy hides the content and the second panel before the screen is added. It
     * then fades the content in over 400 ms and, if a cached name exists, slides the panel up in
     * step. ma_final is passed as the animation's completion callback.
     */
    public AddingStrategy getAddingStrategyAfterScreenMenuSection() {
        AdapterAddingStrategyInstantTopCCA addingStrategy = new AdapterAddingStrategyInstantTopCCA(activity, screenView, getPrevView()) {
            @Override
            public void onBeforeAdding() {
                setAlphaToZero(R.id.selectCountryContainer);
                screenView.findViewById(R.id.selectCountrySecondPanel).setVisibility(View.GONE);
            }

            @Override
            public void onAfterAdding(MhzSafeAction ma_final) {
                View container = screenView.findViewById(R.id.selectCountryContainer);
                final View secondPanel = screenView.findViewById(R.id.selectCountrySecondPanel);

                final float secondPanelHeight = getSecondPanelHeight((activity));

                if (countryName != null) {
                    // The flag stays true for the later exit animations, which slide the panel
                    // only when it is set.
                    isShowCountryCachedNamePanel = true;
                    // The panel starts one full height lower so the animation below can bring it
                    // back to zero offset.
                    secondPanel.setTranslationY(secondPanelHeight);
                    secondPanel.setVisibility(View.VISIBLE);

                    TextView tvCachedCityName = screenView.findViewById(R.id.tvCountryCachedName);
                    tvCachedCityName.setText(countryName);

                    ExpandableListView listCities = screenView.findViewById(R.id.elvCountries);
                    if (listCities != null) {
                        int marginCitiesList = activity.getResources().getDimensionPixelSize(R.dimen.panel_margin_without_eight);
                        AnimationHelper.setMarginLayout(listCities, -1, -1, -1, marginCitiesList);
                    }
                }

                SimpleValueAnimatorObservable
                        .create(400)
                        .subscribe(
                                f -> {
                                    container.setAlpha(f);
                                    if (isShowCountryCachedNamePanel) {
                                        // The offset shrinks linearly with f: at f = 0.25 a 200 px
                                        // panel sits 150 px low, and at f = 1 it reaches 0.
                                        secondPanel.setTranslationY(secondPanelHeight * (1.0f - f));
                                    }
                                },
                                ma_final::action
                        );
            }
        };
        return addingStrategy;
    }

    /**
     * This reuses the menu-section strategy, so entering from the city picker looks the same; the
     * dialog variant below does the same.
     */
    public AddingStrategy getAddingStrategyAfterScreenSelectCity() {
        return getAddingStrategyAfterScreenMenuSection();
    }

    public AddingStrategy getAddingStrategyAfterScreenDialog() {
        return getAddingStrategyAfterScreenMenuSection();
    }

    /**
     * Reverses the entry animation: after delay ms the content fades out over durationMain ms, and
     * a shown panel slides down by its full height. It takes no completion action; the callers'
     * actions go to the nature-picture animation instead.
     */
    private void stepBeforeDeletingRemoveInfo(int durationMain, int delay) {
        View container = screenView.findViewById(R.id.selectCountryContainer);
        final View secondPanel = screenView.findViewById(R.id.selectCountrySecondPanel);
        final float panelHeight = getSecondPanelHeight(activity);

        SimpleValueAnimatorObservable
                .create(durationMain, delay)
                .subscribe(f -> {
                    container.setAlpha(1.0f - f);
                    if (isShowCountryCachedNamePanel) {
                        secondPanel.setTranslationY(panelHeight * f);
                    }
                });

    }

    /**
     * Runs the fade (400 ms, after a 100 ms delay) alongside a nature-picture transition from this
     * screen's Info to the next one. ma_final goes to the picture's animate, so removal continues
     * when the picture animation ends, not when the fade does.
     */
    private void stepBeforeDeletingAction(MhzSafeAction ma_final) {
        stepBeforeDeletingRemoveInfo(400, 100);
        getPanelNaturePicture().prepareTransition(getInfo(), extractNextInfo(), 600, 100, 600, 100);
        getPanelNaturePicture().animate(ma_final);
    }

    /**
     * Leaving for the wait-weather, interstitial or city screens all goes through
     * stepBeforeDeletingAction.
     */
    public void beforeDeletingForScreenWaitWeather(MhzSafeAction ma_final) {
        stepBeforeDeletingAction(ma_final);
    }

    public void beforeDeletingForScreenInterstitial(MhzSafeAction ma_final) {
        stepBeforeDeletingAction(ma_final);
    }

    public void beforeDeletingForScreenSelectCity(MhzSafeAction ma_final) {
        stepBeforeDeletingAction(ma_final);
    }

    /**
     * Toward the start screen the fade is shorter and has no delay. The picture is not prepared
     * from Info objects; instead its layers, text alpha and image movement are set one by one in
     * the builder chain before animate is given ma_final.
     */
    public void beforeDeletingForScreenStart(MhzSafeAction ma_final) {
        stepBeforeDeletingRemoveInfo(300, 0);
        getPanelNaturePicture()
                .setLayerVisible(0, true, true)
                .initLayer(0, 0.0f, 0.0f, 0, 0)
                .initLayer(1, 0.0f, 0.0f, 0, 0)
                .setLayerVisible(1, true, true)
                .setLayerTextAlpha(1, 1.0f, 0.0f)
                .initLayer(2, 0.7f, 1.0f, 400, 300)
                .setLayerVisible(2, true, false)
                .setLayerTextAlpha(2, 1.0f, 0.0f)
                .setImageMoveData(0, 1, 4)
                .setImageAlphaData(0, 1.0f, 0.0f)
                .setImageDurationData(0, 400, 300)
                .stopFDI()
                .animate(ma_final);
    }

    @Override
    public int getAdBannerFlags() {
        return 7;
    }
}
