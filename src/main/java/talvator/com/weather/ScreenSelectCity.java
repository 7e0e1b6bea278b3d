/*
 * Shows the cities of one country in an expandable list over the nature-picture panel, under a
 * header that displays the cached country name and takes its background colour from the app theme.
 * The list adapter is installed once, in the constructor. The country name must be stored with
 * setCachedCountryName before setWeatherInfo, which is the only place it is written to the screen.
 * Arriving from and leaving for the country-selection screen are animated by the two transition
 * methods.
 */
package talvator.com.weather;

import android.animation.ValueAnimator;
import android.graphics.Color;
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
import talvator.com.weather.reactivity.ui.SimpleValueAnimatorObservable;
import talvator.com.weather.reactivity.ui.contentchanging.AdapterAddingStrategyInstantTopCCA;
import talvator.com.weather.reactivity.ui.contentchanging.AddingStrategy;

public class ScreenSelectCity extends AdapterScreenNaturePicture {
    /**
     * Start position of panel layer 2. It is a fixed value here, not derived from the screen width
     * as it is in ScreenMenuSection.
     */
    public static final float WORK_PLACE_PANEL_DARK = -0.7f;
    public static final int WORK_PLACE_SEASON_IMAGE = 6;

    private String countryName;

    /**
     * Adds a second background panel and registers four header texts as scalable controls, each
     * with its own font-size dimension. The back and home buttons use the same map keys as in
     * ScreenMenuSection.
     */
    public ScreenSelectCity(FragmentActivity activity, int idLayout, ViewGroup appContainer,
                            MhzSafeAction1<Throwable> errorHandler,
                            SimpleExpandableListAdapter listAdapterCities) {
        super(activity, idLayout, appContainer, errorHandler);
        panels.add(new BackgroundPanel(R.id.substrateSecondPanel, 5));
        buttonItems.put(16, R.id.ibSelectCityHome);
        buttonItems.put(0, R.id.ibSelectCityBack);
        scalableControls.add(new ScalableControl(R.id.tvSelectCityHeader, R.dimen.font_size_header_h2, 3));
        scalableControls.add(new ScalableControl(R.id.tvSelectCityCountryLabel, R.dimen.font_size_header_h3, 3));
        scalableControls.add(new ScalableControl(R.id.tvSelectCityCountrySeparator, R.dimen.font_size_header_h3, 3));
        scalableControls.add(new ScalableControl(R.id.tvSelectCityCountryValue, R.dimen.font_size_header_h3, 3));
        ExpandableListView elvCities = screenView.findViewById(R.id.elvCities);
        elvCities.setAdapter(listAdapterCities);
    }

    @Override
    protected PanelNaturePicture.Info buildInfoPNP() {
        float[] startPositions = {10, 0, WORK_PLACE_PANEL_DARK};
        boolean[] initVisibilityStates = {false, true, true};
        return new PanelNaturePicture.Info(startPositions, initVisibilityStates,
                WORK_PLACE_SEASON_IMAGE, true, 21, 10, true, true, true);
    }

    public void setOnChildClickListener(ExpandableListView.OnChildClickListener listener) {
        ExpandableListView elvCities = screenView.findViewById(R.id.elvCities);
        elvCities.setOnChildClickListener(listener);
    }

    public void setCachedCountryName(String countryName) {
        this.countryName = countryName;
    }

    @Override
    public void setWeatherInfo(HashMap<String, Object> weatherInfo) {
        // The theme is read only when the key exists. A key present with a null value falls back
        // to rgb(0, 48, 96).
        if (weatherInfo.containsKey("key_weather_app_theme")) {
            WeatherAppTheme theme = (WeatherAppTheme) weatherInfo.get("key_weather_app_theme");
            View headerPanel = screenView.findViewById(R.id.selectCityHeader);
            headerPanel.setBackground(new CustomBackgroundDrawable(5,
                    theme != null ? theme.colorSecondPanelBackground : Color.rgb(0, 48,96)));
        }

        // A null name clears the value text, so a name left from an earlier country does not stay
        // on screen.
        if (countryName == null) {
            ((TextView) screenView.findViewById(R.id.tvSelectCityCountryValue))
                    .setText("");
        }
        else {
            ((TextView) screenView.findViewById(R.id.tvSelectCityCountryValue))
                    .setText(countryName);
        }
    }

    public AddingStrategy getAddingStrategyAfterScreenSelectCountry() {
        return new AdapterAddingStrategyInstantTopCCA(activity, screenView, getPrevView()) {
            @Override
            public void onBeforeAdding() { setAlphaToZero(R.id.selectCityContainer); }

            @Override
            public void onAfterAdding(MhzSafeAction action) {
                int id = R.id.selectCityContainer;
                View selectCityContainer = screenView.findViewById(id);
                // Fades the container in over 300 ms. A null action is passed on as null, because
                // the bound reference action::action would throw on a null receiver.
                SimpleValueAnimatorObservable.create(300, ValueAnimator.INFINITE)
                        .subscribe(selectCityContainer::setAlpha, action != null ? action::action : null);
            }
        };
    }

    public void beforeDeletingForScreenSelectCountry(MhzSafeAction action) {
        int idContainer = R.id.selectCityContainer;
        View selectCityContainer = screenView.findViewById(idContainer);
        // The 400 ms fade has no callback. The caller's action goes to the panel's animate call,
        // after prepareTransition has set up the move from this screen's panel info to the next
        // one's, using 600 ms values.
        SimpleValueAnimatorObservable.create(400, 0)
                .subscribe(fraction -> selectCityContainer.setAlpha(1.0f - fraction));
        getPanelNaturePicture().prepareTransition(getInfo(), extractNextInfo(),
                600, 0, 600, 0);
        getPanelNaturePicture().animate(action);
    }

    @Override
    public int getAdBannerFlags() {
        return 7;
    }
}
