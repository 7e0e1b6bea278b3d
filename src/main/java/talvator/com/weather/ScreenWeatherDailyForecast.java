/*
 * Drives the daily forecast screen. It fills a horizontal list of days and a forecast diagram from
 * a weather-info map, and it plays entry and exit animations. The animation used depends on which
 * screen comes before or after this one. setWeatherInfo needs the screen view to exist, because it
 * looks up views through screenView and either builds the list adapter or refreshes it in place.
 * Each adding strategy hides some views in onBeforeAdding and brings them back in onAfterAdding,
 * often together with the parent's nature-picture panel layers. Each beforeDeleting method plays
 * an exit and passes the caller's action on as the completion step, or runs that action at once
 * when there is nothing to play.
 */
package talvator.com.weather;

import android.content.res.Resources;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import talvator.com.weather.changeweatherinfo.DecorationPanelInfo;
import talvator.com.weather.reactivity.MhzSafeAction;
import talvator.com.weather.reactivity.MhzSafeAction1;
import talvator.com.weather.reactivity.ui.AnimationHelper;
import talvator.com.weather.reactivity.ui.SimpleValueAnimatorObservable;
import talvator.com.weather.reactivity.ui.contentchanging.AdapterAddingStrategyInstantTopCCA;
import talvator.com.weather.reactivity.ui.contentchanging.AddingStrategy;
import talvator.com.weather.reactivity.ui.contentchanging.ContentChangeAnimation;
import talvator.com.weather.reactivity.ui.contentchanging.LinearBottomCCA;

public class ScreenWeatherDailyForecast extends AdapterScreenNaturePictureToggleButton {
    /**
     * Added to the total list width when maxScrollX is computed. As an int field it starts at 0.
     */
    private int emptyItemSize;
    /**
     * Scroll position and its upper bound for the day list, in pixels. setWeatherInfo resets
     * curScrollX to 0 and recomputes maxScrollX on every call that gets past its early return.
     */
    private int curScrollX, maxScrollX;

    public ScreenWeatherDailyForecast(FragmentActivity activity, int animatedImageId, ViewGroup
            animatedImageContainer, MhzSafeAction1<Throwable> onError) {
        super(activity, animatedImageId, animatedImageContainer, onError);

        // Registers the menu button under key 0 in the parent's buttonItems map. It also adds the
        // decor panel's layout data, with its numeric arguments passed as given, to the parent's
        // decorationPanelInfos list.
        buttonItems.put(0, R.id.ibDailyForecastMenu);
        decorationPanelInfos.add(new DecorationPanelInfo(6,
                R.id.dailyForecastDecorPanel, R.dimen.panel_margin_and_three_quarters,
                R.dimen.banner_bottom_height, 0.625f, -1, true));
    }

    @Override
    public void setWeatherInfo(HashMap<String, Object> weatherInfo) {
        // The theme is stored in WAT before the null check below. A map with no theme key
        // therefore still overwrites the previous theme with null.
        WAT = weatherInfo.containsKey("key_weather_app_theme") ? (WeatherAppTheme)
                weatherInfo.get("key_weather_app_theme") : null;
        ArrayList forecastUnits = weatherInfo.containsKey("key_weather_forecast") ? (ArrayList)
                weatherInfo.get("key_weather_forecast") : null;
        ArrayList dailyForecasts = weatherInfo.containsKey("key_weather_daily_forecast") ? (ArrayList)
                weatherInfo.get("key_weather_daily_forecast") : null;
        // Units fall back to "metric" only when the key is absent. A key that is present but maps
        // to null yields null, not the fallback.
        String units_format = weatherInfo.containsKey("key_units_format") ?
                (String) weatherInfo.get("key_units_format") : "metric";


        // Nothing is drawn without forecast units or a theme. A missing daily forecast list is
        // allowed: it makes maxScrollX 0 and hands a null list to the adapter.
        if(forecastUnits == null || WAT == null)
            return;

        drawToggleButton();
        initToggleButton();

        final int h_id = R.id.llDailyForecastHeader;
        initHeaderBackground(h_id);

        RecyclerView recyclerView = screenView.findViewById(R.id.rvDailyForecastList);
        // A new horizontal layout manager is set on every call and replaces any earlier one.
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));

        Resources resources = activity.getResources();
        curScrollX = 0;
        // Total item width plus emptyItemSize, minus the screen width, plus 2 dp per item, plus
        // one button margin. Example with 7 items of 300 px, emptyItemSize 0, width 1080, 2 dp = 6
        // px and a 20 px margin: 2100 - 1080 = 1020, then + 42 = 1062, then + 20 = 1082.
        maxScrollX = (dailyForecasts == null) ? 0 :
                (int) ((int) (dailyForecasts.size()
                * resources.getDimensionPixelSize(R.dimen.weather_daily_info_width) + emptyItemSize
                - width) + dailyForecasts.size() * AnimationHelper.dpToPx(2f))
                + resources.getDimensionPixelSize(R.dimen.button_item_margin);

        // The first call creates the adapter. Later calls cast the existing adapter to
        // DailyForecastRecyclerAdapter, reload it through init, and call notifyDataSetChanged so
        // the list redraws. Any adapter already on this list must be of that type.
        if(recyclerView.getAdapter() == null)
            recyclerView.setAdapter(new DailyForecastRecyclerAdapter(dailyForecasts,
                    forecastUnits, units_format, activity, WAT));
        else {
            DailyForecastRecyclerAdapter adapter = (DailyForecastRecyclerAdapter) recyclerView
                    .getAdapter();
            adapter.init(dailyForecasts, forecastUnits, units_format, activity, WAT);
            adapter.notifyDataSetChanged();
        }

        ForecastDiagram forecastDiagram = screenView.findViewById(R.id.forecastDiagram);

        // The diagram is optional in the layout. When it is present it gets the forecast units
        // plus the month and day name arrays, and two colors: white and white at alpha 176 of 255.
        // The comment place and flag values are passed unchanged.
        if(forecastDiagram != null){
            forecastDiagram.setData(forecastUnits, activity.getResources().
                            getStringArray(R.array.months),
                    activity.getResources().getStringArray(R.array.days), false);
            forecastDiagram.setColor(Color.WHITE, Color.argb(176, 255, 255, 255));
            forecastDiagram.setCommentPlace(1);
            forecastDiagram.setFlags(4096);
        }
    }

    @Override
    public AddingStrategy getDefaultAddingStrategy() {
        // Default entry. The five main views are made transparent first, so they do not show at
        // full opacity before the animation starts. The picture panel then runs its layer
        // animation and is handed a callback that starts the fade-in.
        return new AdapterAddingStrategyInstantTopCCA(activity, screenView, getPrevView()){
            @Override
            public void onBeforeAdding() {
                setAlphaToZero(new int[]{R.id.dailyForecastDecorPanel, R.id.dailyForecastInfoContainer,
                        R.id.dailyForecastDiagramContainer, R.id.dailyForecastToolbar, R.id.llDailyForecastHeader});
            }

            @Override
            public void onAfterAdding(MhzSafeAction action) {
                View decorPanel, info, diagram, toolbar, header;

                decorPanel = screenView.findViewById(R.id.dailyForecastDecorPanel);
                info = screenView.findViewById(R.id.dailyForecastInfoContainer);
                diagram = screenView.findViewById(R.id.dailyForecastDiagramContainer);
                toolbar = screenView.findViewById(R.id.dailyForecastToolbar);
                header = screenView.findViewById(R.id.llDailyForecastHeader);
                ScreenWeatherDailyForecast.this.getPanelNaturePicture()
                        .initLayer(1, -1f, -0.7f, 300, 200)
                        .setLayerVisible(1, true, true)
                        .setLayerTextAlpha(1, 0f, 1f)
                        .setLayerVisible(0, true, false)
                        .initLayer(2, 1f, 0.3f, 300, 200)
                        .setLayerVisible(2, true, true)
                        .setLayerTextAlpha(2, 0f, 1f)
                        .setImageMoveData(0, 4, 1)
                        .setImageDurationData(0, 200, 300)
                        .animate(() -> SimpleValueAnimatorObservable.create(-1, 100)
                                .subscribe(p -> {
                                    // At p = 0 the info and diagram containers sit 0.66 of the
                                    // screen width to the right and the header sits the same
                                    // distance to the left. At p = 1 all of them are at rest and
                                    // fully opaque. With width 1080 and p = 0.5 the shift is 356.4
                                    // px right for info and diagram and 356.4 px left for the
                                    // header.
                                    decorPanel.setAlpha(p);
                                    info.setAlpha(p);
                                    info.setTranslationX((1f - p) * ScreenWeatherDailyForecast.this.width * 0.66f);
                                    diagram.setAlpha(p);
                                    diagram.setTranslationX((1f - p) * ScreenWeatherDailyForecast.this.width * 0.66f);
                                    toolbar.setAlpha(p);
                                    header.setAlpha(p);
                                    header.setTranslationX((p - 1f) * ScreenWeatherDailyForecast.this.width * 0.66f);
                                }, null, action::action));
            }
        };
    }

    public AddingStrategy getAddingStrategyAfterScreenWeatherForecast() {
        // Entry after the weather forecast screen. Only the decor panel, info container and
        // toolbar are hidden and faded in; the diagram and header keep their current state. The
        // picture panel's animate gets no callback, so the caller's action is tied to the fade
        // alone.
        return new AdapterAddingStrategyInstantTopCCA(activity, screenView, getPrevView()){
            @Override
            public void onBeforeAdding() {
                setAlphaToZero(new int[]{R.id.dailyForecastDecorPanel, R.id.dailyForecastInfoContainer,
                        R.id.dailyForecastToolbar});
            }

            @Override
            public void onAfterAdding(MhzSafeAction action) {
                View decorPanel, info, toolbar;

                decorPanel = screenView.findViewById(R.id.dailyForecastDecorPanel);
                info = screenView.findViewById(R.id.dailyForecastInfoContainer);
                toolbar = screenView.findViewById(R.id.dailyForecastToolbar);

                // Errors raised during the fade go to the screen's onError handler. The caller's
                // action is the last subscribe argument.
                SimpleValueAnimatorObservable.create(450, -1).subscribe(p -> {
                    decorPanel.setAlpha(p);
                    info.setAlpha(p);
                    toolbar.setAlpha(p);
                }, ScreenWeatherDailyForecast.this.onError::action, action::action);
                ScreenWeatherDailyForecast.this.getPanelNaturePicture()
                        .initLayer(1, 0f, 0f, 0, 0)
                        .setLayerVisible(1, true, true)
                        .animate(null);
            }
        };
    }

    public AddingStrategy getAddingStrategyAfterScreenMenuSection() {
        // Entry after the menu section: a plain fade of the five views, with no translation and no
        // picture panel animation.
        return new AdapterAddingStrategyInstantTopCCA(activity, screenView, getPrevView()){
            @Override
            public void onBeforeAdding() {
                setAlphaToZero(new int[]{R.id.dailyForecastDecorPanel, R.id.dailyForecastInfoContainer,
                        R.id.dailyForecastDiagramContainer, R.id.dailyForecastToolbar,
                        R.id.llDailyForecastHeader});
            }

            @Override
            public void onAfterAdding(MhzSafeAction action) {
                View decorPanel, info, diagram, toolbar, header;

                decorPanel = screenView.findViewById(R.id.dailyForecastDecorPanel);
                info = screenView.findViewById(R.id.dailyForecastInfoContainer);
                diagram = screenView.findViewById(R.id.dailyForecastDiagramContainer);
                toolbar = screenView.findViewById(R.id.dailyForecastToolbar);
                header = screenView.findViewById(R.id.llDailyForecastHeader);

                SimpleValueAnimatorObservable.create(250).subscribe(p -> {
                    decorPanel.setAlpha(p);
                    info.setAlpha(p);
                    diagram.setAlpha(p);
                    toolbar.setAlpha(p);
                    header.setAlpha(p);
                }, null, action::action);
            }
        };
    }

    public AddingStrategy getAddingStrategyAfterScreenWeatherNow() {
        // The custom slide-in is used only when a previous screen exists. Otherwise this falls
        // back to the default entry.
        if(previous != null) {
            return new AddingStrategy(activity, screenView, getPrevView()) {
                // These views are cached in onBeforeAdding and read later by onAfterAdding and by
                // the animation. onBeforeAdding must therefore run first, or those reads would hit
                // null fields.
                private View dailyForecastInfoContainer, dailyForecastDiagramContainer,
                        dailyForecastDecorPanel, llDailyForecastHeader, dailyForecastToolbar;

                @Override
                public void onBeforeAdding() {
                    dailyForecastInfoContainer = screenView
                            .findViewById(R.id.dailyForecastInfoContainer);
                    dailyForecastDiagramContainer = screenView
                            .findViewById(R.id.dailyForecastDiagramContainer);
                    dailyForecastDecorPanel = screenView
                            .findViewById(R.id.dailyForecastDecorPanel);
                    llDailyForecastHeader = screenView
                            .findViewById(R.id.llDailyForecastHeader);
                    dailyForecastToolbar = screenView.findViewById(R.id.dailyForecastToolbar);

                    // Info and diagram start transparent and one full screen width to the right,
                    // so the slide in the action below begins off screen. The other three views
                    // only start transparent.
                    dailyForecastInfoContainer.setAlpha(0f);
                    dailyForecastInfoContainer.setTranslationX(ScreenWeatherDailyForecast.this.width);
                    dailyForecastDiagramContainer.setAlpha(0f);
                    dailyForecastDiagramContainer.setTranslationX(ScreenWeatherDailyForecast.this.width);
                    dailyForecastDecorPanel.setAlpha(0f);
                    llDailyForecastHeader.setAlpha(0f);
                    dailyForecastToolbar.setAlpha(0f);
                }

                @Override
                public void onAfterAdding(MhzSafeAction action) {
                    // Only the decor panel, header and toolbar fade in here. The info and diagram
                    // containers are moved by the LinearBottomCCA action instead.
                    SimpleValueAnimatorObservable.create(300, -1).subscribe(p -> {
                        dailyForecastDecorPanel.setAlpha(p);
                        llDailyForecastHeader.setAlpha(p);
                        dailyForecastToolbar.setAlpha(p);
                    }, action::action);
                }

                @Override
                public ContentChangeAnimation getAnimation(boolean reverse) {
                    return new LinearBottomCCA(500, -1) {
                        @Override
                        public void actionInit() {
                            // The panel layers reuse the content animation's own duration and
                            // offset, so the picture moves in step with the slide.
                            int duration = getDuration(), timeOffset = getOffset();

                            ScreenWeatherDailyForecast.this.getPanelNaturePicture()
                                    .initLayer(2, 1f, 0.3f, duration, timeOffset)
                                    .setLayerVisible(2, true, true)
                                    .setLayerTextAlpha(2, 0f, 1f)
                                    .initLayer(1, 1f, 0f, duration, timeOffset)
                                    .setLayerVisible(1, true, true)
                                    .setLayerTextAlpha(1, 0f, 1f)
                                    .setLayerVisible(0, true, false)
                                    .setImageMoveData(0, 4, 1)
                                    .setImageDurationData(0, duration, timeOffset)
                                    .animate(null);
                        }

                        @Override
                        public void action(float p) {
                            // disappearingView is moved only when it is not null. Example with
                            // width 1080 at p = 0.25: the outgoing view sits at -270 px with alpha
                            // 0.75, while info and diagram sit at 810 px with alpha 0.25.
                            if (disappearingView != null) {
                                disappearingView.setTranslationX(-p * width);
                                disappearingView.setAlpha(1f - p);
                            }

                            dailyForecastInfoContainer.setTranslationX(width * (1f - p));
                            dailyForecastInfoContainer.setAlpha(p);
                            dailyForecastDiagramContainer.setTranslationX(width * (1f - p));
                            dailyForecastDiagramContainer.setAlpha(p);
                        }
                    };
                }

                @Override
                public boolean isAfterAdding() {
                    return true;
                }
            };
        }

        return getDefaultAddingStrategy();
    }

    @Override
    public void beforeDeletingForDefault(MhzSafeAction action) {
        View decorPanel, info, diagram, toolbar, header;

        decorPanel = screenView.findViewById(R.id.dailyForecastDecorPanel);
        info = screenView.findViewById(R.id.dailyForecastInfoContainer);
        diagram = screenView.findViewById(R.id.dailyForecastDiagramContainer);
        toolbar = screenView.findViewById(R.id.dailyForecastToolbar);
        header = screenView.findViewById(R.id.llDailyForecastHeader);
        SimpleValueAnimatorObservable.create(400, -1).subscribe(p -> {
            decorPanel.setAlpha(1f - p);
            info.setAlpha(1f - p);
            info.setTranslationX(p * width * 0.66f);
            diagram.setAlpha(1f - p);
            diagram.setTranslationX(p * width * 0.66f);
            toolbar.setAlpha(1f - p);
            header.setAlpha(1f - p);
            header.setTranslationX(-p * width * 0.66f);
        }, null, () -> getPanelNaturePicture()
                .initLayer(1, -0.7f, -1f, 300, 200)
                .setLayerVisible(1, true, false)
                .setLayerTextAlpha(1, 1f, 0f)
                .setLayerVisible(0, true, true)
                .initLayer(2, 0.3f, 1f, 300, 200)
                .setLayerVisible(2, true, false)
                .setLayerTextAlpha(2, 1f, 0f)
                .setImageMoveData(0, 1, 4)
                .setImageDurationData(0, 200, 300)
                .animate(action));
    }

    public void beforeDeletingForScreenWeatherForecast(MhzSafeAction action) {
        View decorPanel, info, toolbar;
        LinearLayout cellOne, cellTwo;

        decorPanel = screenView.findViewById(R.id.dailyForecastDecorPanel);
        info = screenView.findViewById(R.id.dailyForecastInfoContainer);
        toolbar = screenView.findViewById(R.id.dailyForecastToolbar);
        cellOne = screenView.findViewById(R.id.flCellOne);
        cellTwo = screenView.findViewById(R.id.flCellTwo);

        // The fade takes no completion callback. The caller's action goes only to the picture
        // panel's animate, which is given the same 450 and -1 values. The two cell weights always
        // sum to 1, so at p = 0.25 cell one has 0.75 and cell two 0.25, handing the row's space
        // from one cell to the other.
        SimpleValueAnimatorObservable.create(450, -1).subscribe(p -> {
            decorPanel.setAlpha(1f - p);
            info.setAlpha(1f - p);
            toolbar.setAlpha(1f - p);
            AnimationHelper.setLinearLayoutWeight(cellOne, 1f - p);
            AnimationHelper.setLinearLayoutWeight(cellTwo, p);
        }, onError::action, null);

        getPanelNaturePicture()
                .initLayer(2, 0.3f, -0.3f, 450, -1)
                .setLayerVisible(2, true, true)
                .initLayer(1, 0f, 0f, 0, 0)
                .setLayerVisible(1, true, true)
                .setImageMoveData(0, 1, 7)
                .setImageDurationData(0, 450, -1)
                .animate(action);
    }

    public void beforeDeletingForScreenWeatherNow(MhzSafeAction action) {
        // No exit animation for this transition: the action runs at once, and a null action is
        // skipped.
        if(action != null)
            action.action();
    }

    public void beforeDeletingForScreenInterstitial(MhzSafeAction action) {
        // The container fade has no completion callback, so only the picture panel animation
        // carries the caller's action.
        View screenWeatherDailyForecastContainer = screenView.findViewById(R.id.llDailyForecastContainer);
        SimpleValueAnimatorObservable.create(300).subscribe(p ->
                screenWeatherDailyForecastContainer.setAlpha(1f - p));
        getPanelNaturePicture()
                .setImageMoveData(0, 1, 4)
                .setImageDurationData(0, 400, -1)
                .initLayer(2, 0.3f, 0.7f, 400, -1)
                .setLayerVisible(2, true, true)
                .initLayer(1, 0f, 0f, 400, -1)
                .setLayerVisible(1, true, true)
                .animate(action);
    }

    public void beforeDeletingForScreenMenuSection(MhzSafeAction action) {
        View container = screenView.findViewById(R.id.llDailyForecastContainer);
        SimpleValueAnimatorObservable.create(300).subscribe(p -> container.setAlpha(1f - p));
        // The dark layer ends at the menu section's dark panel offset for this activity and width,
        // shifted by -1, so the panel lands where that screen expects it.
        getPanelNaturePicture()
                .setSeasonImageMoveDurData(1, 0, 500, -1)
                .initLayer(2, 0.3f,
                        ScreenMenuSection.getDarkPanelOffsetX(activity, width) + -1f,
                        500, -1)
                .setLayerVisible(2, true, true)
                .initLayer(1, 0f, 0f, 0, 0)
                .setLayerVisible(1, true, true)
                .startFDI().setBI_MD(22, 500, -1)
                .animate(action);
    }

    @Override
    protected int getToggleButtonId() {
        // Gives the parent the view id used for this screen's toggle button.
        return R.id.ivDailyForecastToggle;
    }

    @Override
    public int getAdBannerFlags() {
        // Fixed flag value this screen reports for the ad banner.
        return 7;
    }
}
