/*
 * Shows a dew point calculator: the user enters a temperature and a humidity, presses the
 * calculate button, and the value from WeatherInfo.calculateDewPointValue appears in a result text
 * view. setWeatherInfo takes keyed data maps and acts on whichever keys are present. It restyles
 * the screen from the theme, appends the degree symbol to the temperature label, and records the
 * units that both onClick and the pre-fill pass to the calculation. While both fields are still
 * empty, it pre-fills them and the result from current weather. The other methods build entry and
 * exit animations that fade the container and toolbar while the panel's nature picture layers and
 * decoration images move.
 */
package talvator.com.weather;

import android.content.res.Resources;
import android.graphics.Color;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import java.util.HashMap;

import talvator.com.weather.changeweatherinfo.BackgroundPanel;
import talvator.com.weather.changeweatherinfo.DecorationImage;
import talvator.com.weather.reactivity.MhzSafeAction;
import talvator.com.weather.reactivity.MhzSafeAction1;
import talvator.com.weather.reactivity.ui.SimpleValueAnimatorObservable;
import talvator.com.weather.reactivity.ui.contentchanging.AdapterAddingStrategyInstantTopCCA;
import talvator.com.weather.reactivity.ui.contentchanging.AddingStrategy;
import talvator.com.weather.reactivity.ui.contentchanging.ContentChangeAnimation;
import talvator.com.weather.reactivity.ui.contentchanging.LinearBottomCCA;

/**
 * The constructor registers this class as the calculate button's click listener, and onClick
 * switches on the clicked view's id.
 */
public class ScreenDewPoint extends AdapterScreenNaturePicture implements View.OnClickListener {
    /**
     * Starts as "metric" and is overwritten by each setWeatherInfo call whose map holds
     * key_units_format.
     */
    private String units;
    /**
     * Text of the temperature label before any degree symbol was appended. It stays null until the
     * first map carrying key_degree_symbol; after that, changes made to the label elsewhere are
     * not picked up.
     */
    private String temperatureLabelBase;

    public ScreenDewPoint(FragmentActivity activity, int layoutResId, ViewGroup parent, MhzSafeAction1<Throwable> onError) {
        super(activity, layoutResId, parent, onError);
        // Both input fields get a background panel with identical parameters; the same ids are the
        // views later read in onClick and setWeatherInfo.
        panels.add(new BackgroundPanel(R.id.edtDewPointTemperature, 1, 2, 0x0a0a0a));//657930
        panels.add(new BackgroundPanel(R.id.edtDewPointHumidity, 1, 2, 0x0a0a0a));
        buttonItems.put(0, R.id.ibDewPointBack);
        buttonItems.put(18, R.id.btnDewPointCalc);
        textItems.add(new Pair<>(11, R.id.tvDewPointDewPointValue));
        // Set here so that a button press before any setWeatherInfo call still has units to pass
        // to the calculation.
        units = "metric";
        //шум
        DecorationImage decorationImage = new DecorationImage(
                screenView.findViewById(R.id.ivDewPointDecorStatic1), 1,
                null, 210, 0, 3);
        // The three decoration images are added in the order static1, static2, static3, the same
        // order of ids that the entry animations pass to startDecorImagesAnimation.
        decorImages.add(decorationImage);
        decorationImage = new DecorationImage(
                screenView.findViewById(R.id.ivDewPointDecorStatic2), 1,
                null, 180, 0, 3);
        decorImages.add(decorationImage);
        decorationImage = new DecorationImage(
                screenView.findViewById(R.id.ivDewPointDecorStatic3), 1,
                null, 150, 0, 3);
        decorImages.add(decorationImage);
        screenView.findViewById(R.id.btnDewPointCalc).setOnClickListener(this);
    }

    @Override
    public int getAdBannerFlags() {
        return 7;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnDewPointCalc:
                EditText edtDewPointTemperature = (EditText) screenView.findViewById(R.id.edtDewPointTemperature);
                EditText edtDewPointHumidity = (EditText) screenView.findViewById(R.id.edtDewPointHumidity);
                TextView tvDewPointCalcDewPointResult = (TextView) screenView.findViewById(R.id.tvDewPointCalcDewPointResult);
                String wiTemperature = edtDewPointTemperature.getText().toString();
                String wiHumidity = edtDewPointHumidity.getText().toString();
                // If either field is empty, the calculation stops: a toast is shown and the result
                // resets to "...", so no stale value from an earlier press stays visible.
                if (wiTemperature.isEmpty() || wiHumidity.isEmpty()) {
                    Toast.makeText(activity, R.string.dew_point_calc_error_not_all_data_entered,
                            Toast.LENGTH_LONG).show();
                    tvDewPointCalcDewPointResult.setText("...");
                    return;
                }
                // Any exception resets the result to "..." and shows the exception's message as a
                // toast. This includes text that Double.parseDouble rejects, for example "20,5"
                // written with a comma, and anything thrown by the calculation.
                try {
                    tvDewPointCalcDewPointResult.setText(WeatherInfo.calculateDewPointValue(units,
                            Double.parseDouble(wiTemperature), Double.parseDouble(wiHumidity)));
                } catch (Exception ex) {
                    tvDewPointCalcDewPointResult.setText("...");
                    Toast.makeText(activity, ex.getMessage(), Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    @Override
    public void setWeatherInfo(HashMap<String, Object> data) {
        // Each key is handled only when present, so a map may carry any subset of them; a theme
        // key whose value is null is skipped.
        if (data.containsKey("key_weather_app_theme")) {
            WeatherAppTheme weatherAppTheme = (WeatherAppTheme) data.get("key_weather_app_theme");
            if (weatherAppTheme != null) {
                // The container background is the theme's background colour with 16 passed to
                // changeIntColorBy for each channel.
                screenView.findViewById(R.id.dewPointCalcContainer).setBackground(
                        new CustomBackgroundDrawable(Color.TRANSPARENT,
                                WeatherAppTheme.changeIntColorBy(weatherAppTheme.colorBackground, 16, 16, 16)));
            }
        }
        // Appends to the label's original text, stored on first use, so the symbol appears only
        // once however many calls carry this key.
        if (data.containsKey("key_degree_symbol")) {
            String degreeSymbol = (String) data.get("key_degree_symbol");
            TextView tvDewPointCalcTemperatureLabel = (TextView) screenView.findViewById(R.id.tvDewPointCalcTemperatureLabel);
            if (temperatureLabelBase == null)
                temperatureLabelBase = tvDewPointCalcTemperatureLabel.getText().toString();
            tvDewPointCalcTemperatureLabel.setText(temperatureLabelBase + degreeSymbol);
        }
        // Units are updated before key_weather_info is handled, so a single map carrying both keys
        // pre-fills the result in the new units.
        if (data.containsKey("key_units_format"))
            units = (String) data.get("key_units_format");
        if (data.containsKey("key_weather_info")) {
            EditText edtDewPointTemperature = (EditText) screenView.findViewById(R.id.edtDewPointTemperature);
            EditText edtDewPointHumidity = (EditText) screenView.findViewById(R.id.edtDewPointHumidity);
            String wiTemperature = edtDewPointTemperature.getText().toString();
            String wiHumidity = edtDewPointHumidity.getText().toString();
            // Pre-filling happens only when both fields are empty, so text the user typed, even in
            // just one field, is never overwritten by incoming weather.
            if (wiTemperature.isEmpty() && wiHumidity.isEmpty()) {
                WeatherInfo wi = (WeatherInfo) data.get("key_weather_info");
                if (wi != null) {
                    // The weather object's temperature and humidity go into the fields as text, so
                    // a later button press parses them the same way as typed input.
                    edtDewPointTemperature.setText(String.valueOf(wi.getTemp()));
                    edtDewPointHumidity.setText(String.valueOf(wi.humidity));
                    TextView tvDewPointCalcDewPointResult = (TextView) screenView.findViewById(R.id.tvDewPointCalcDewPointResult);
                    // Takes the units from the units field, so the pre-filled result and a later
                    // button press use the same units.
                    tvDewPointCalcDewPointResult.setText(WeatherInfo.calculateDewPointValue(
                            units, wi));
                }
            }
        }
        // Runs on every call whatever keys the map holds, recolouring both drop images at square
        // sizes taken from dimension resources.
        Resources r = activity.getResources();
        int dropSize1 = r.getDimensionPixelSize(R.dimen.dew_point_drop_1_size);
        int dropSize2 = r.getDimensionPixelSize(R.dimen.dew_point_drop_2_size);
        WeatherAppTheme.setColoredImage(activity, R.raw.dew_point_drop_01,
                (ImageView) screenView.findViewById(R.id.ivDewPointDrop1), dropSize1, dropSize1);
        WeatherAppTheme.setColoredImage(activity, R.raw.dew_point_drop_02,
                (ImageView) screenView.findViewById(R.id.ivDewPointDrop2), dropSize2, dropSize2);
    }

    /**
     * Default entry: the content starts transparent and the nature picture layers and season image
     * animate first. Only in that animation's completion does the content fade-in start, together
     * with the decoration image animation.
     */
    @Override
    public AddingStrategy getDefaultAddingStrategy() {
        return new AdapterAddingStrategyInstantTopCCA(activity, screenView, getPrevView()) {
            @Override
            public void onBeforeAdding() {
                setAlphaToZero(new int[]{R.id.dewPointContainer, R.id.dewPointToolbar});
            }

            @Override
            public void onAfterAdding(MhzSafeAction onScreenAdded) {
                View dewPointContainer = screenView.findViewById(R.id.dewPointContainer);
                View dewPointToolbar = screenView.findViewById(R.id.dewPointToolbar);
                getPanelNaturePicture()
                        .initLayer(1, -1f, -.7f, 300, 200)
                        .setLayerVisible(1, true, true)
                        .setLayerTextAlpha(1, 0f, 1f)
                        .setLayerVisible(0, true, false)
                        .initLayer(2, 1f, .3f, 300, 200)
                        .setLayerVisible(2, true, true)
                        .setLayerTextAlpha(2, 0f, 1f)
                        .setImageMoveData(0, 4, 1)
                        .setImageDurationData(0, 200, 300)
                        .animate(() -> {
                            // onScreenAdded is passed as the fade subscription's second callback,
                            // so it is reached only through the fade, which itself starts after
                            // the picture animation.
                            SimpleValueAnimatorObservable.create(200, 100)
                                    .subscribe((value) -> {
                                                dewPointContainer.setAlpha(value);
                                                dewPointToolbar.setAlpha(value);
                                            }, onScreenAdded::action
                                    );
                            startDecorImagesAnimation(new int[]{R.id.ivDewPointDecorStatic1, R.id.ivDewPointDecorStatic2,
                                            R.id.ivDewPointDecorStatic3},
                                    new int[]{1, 2, 3});
                        });
            }
        };
    }

    /**
     * With no previous screen this falls back to the default entry. Otherwise the new content
     * slides in from the right edge while the previous view slides out to the left.
     */
    public AddingStrategy getAddingStrategyAfterScreenWeatherNow() {
        if (previous == null)
            return getDefaultAddingStrategy();
        return new AddingStrategy(activity, screenView, getPrevView()) {
            private View dewPointContainer;
            private View dewPointToolbar;

            @Override
            public void onBeforeAdding() {
                // The views are looked up once here and kept in fields, because action runs for
                // every animation value. action depends on onBeforeAdding having run first, since
                // otherwise these fields are still null.
                dewPointContainer = screenView.findViewById(R.id.dewPointContainer);
                dewPointToolbar = screenView.findViewById(R.id.dewPointToolbar);
                dewPointContainer.setAlpha(0f);
                dewPointToolbar.setAlpha(0f);
                // Content starts one full screen width to the right and fully transparent, so none
                // of it shows before the animation begins.
                dewPointContainer.setTranslationX(ScreenDewPoint.this.width);
                dewPointToolbar.setTranslationX(ScreenDewPoint.this.width);
            }

            @Override
            public ContentChangeAnimation getAnimation(boolean forward) {
                // The forward flag is not consulted; both directions get the same animation
                // created with 500.
                return new LinearBottomCCA(500, -1) {
                    @Override
                    public void actionInit() {
                        // The panel layers take the animation's own duration and offset, so they
                        // move in step with the content slide.
                        int duration = getDuration();
                        int slidingLength = getOffset();
                        getPanelNaturePicture()
                                .initLayer(2, 1f, .3f, duration, slidingLength)
                                .setLayerVisible(2, true, true)
                                .setLayerTextAlpha(2, 0f, 1f)
                                .initLayer(1, 1f, 0f, duration, slidingLength)
                                .setLayerVisible(1, true, true)
                                .setLayerTextAlpha(1, 0f, 1f)
                                .setLayerVisible(0, true, false)
                                .setImageMoveData(0, 4, 1)
                                .setImageDurationData(0, duration, slidingLength)
                                .animate(() -> startDecorImagesAnimation(new int[]{R.id.ivDewPointDecorStatic1,
                                                R.id.ivDewPointDecorStatic2, R.id.ivDewPointDecorStatic3},
                                        new int[]{1, 2, 3}));
                    }

                    @Override
                    public void action(float value) {
                        // Worked example at value 0.5: the previous view sits at -width/2 with
                        // alpha 0.5, and the new container and toolbar sit at +width/2 with alpha
                        // 0.5. At value 1 the new content rests at 0, fully opaque. The null check
                        // allows the case where there is no disappearing view.
                        if (disappearingView != null) {
                            disappearingView.setTranslationX(-value * width);
                            disappearingView.setAlpha(1 - value);
                        }
                        dewPointContainer.setTranslationX((1 - value) * width);
                        dewPointToolbar.setTranslationX((1 - value) * width);
                        dewPointContainer.setAlpha(value);
                        dewPointToolbar.setAlpha(value);
                    }
                };
            }
        };
    }

    /**
     * Default exit: the content fades out, and the picture animation is the fade subscription's
     * second callback, so the layers move back only through it. onFinishedRemoving runs when that
     * picture animation finishes.
     */
    @Override
    public void beforeDeletingForDefault(MhzSafeAction onFinishedRemoving) {
        View dewPointContainer = screenView.findViewById(R.id.dewPointContainer);
        View dewPointToolbar = screenView.findViewById(R.id.dewPointToolbar);
        SimpleValueAnimatorObservable.create(200)
                .subscribe(
                        value -> {
                            dewPointContainer.setAlpha(1 - value);
                            dewPointToolbar.setAlpha(1 - value);
                        }, () -> getPanelNaturePicture()
                                .initLayer(1, -.3f, -1f, 300, -1)
                                .setLayerVisible(1, true, false)
                                .setLayerTextAlpha(1, 1f, 0f)
                                .setLayerVisible(0, true, true)
                                .initLayer(2, .3f, 1f, 300, -1)
                                .setLayerTextAlpha(2, 1f, 0f)
                                .setLayerVisible(2, true, false)
                                .setImageMoveData(0, 1, 4)
                                .setImageDurationData(0, 200, 100)
                                .animate(onFinishedRemoving)
                );
    }

    /**
     * No exit animation for this transition: the callback runs at once, and a null callback is
     * allowed.
     */
    public void beforeDeletingForScreenWeatherNow(MhzSafeAction onFinishedRemoving) {
        if (onFinishedRemoving != null)
            onFinishedRemoving.action();
    }

    /**
     * Unlike the default exit, the fade and the picture animation start together.
     * onFinishedRemoving is tied only to the picture animation, created with 600 against the
     * fade's 300, so the fade's own end is not awaited.
     */
    public void beforeDeletingForScreenInterstitial(MhzSafeAction onFinishedRemoving) {
        View dewPointContainer = screenView.findViewById(R.id.dewPointContainer);
        View dewPointToolbar = screenView.findViewById(R.id.dewPointToolbar);
        SimpleValueAnimatorObservable.create(300)
                .subscribe(value -> {
                    dewPointContainer.setAlpha(1 - value);
                    dewPointToolbar.setAlpha(1 - value);
                });
        getPanelNaturePicture()
                .setImageMoveData(0, 1, 4)
                .setImageDurationData(0, 600, -1)
                .initLayer(2, .3f, .7f, 600, -1)
                .setLayerVisible(2, true, true)
                .initLayer(1, 0f, 0f, 600, -1)
                .setLayerVisible(1, true, true)
                .animate(onFinishedRemoving);
    }
}
