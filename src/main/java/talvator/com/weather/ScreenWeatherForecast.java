/*
 * Drives the hourly forecast screen. The constructor registers button and decoration-panel ids in
 * inherited maps, and setWeatherInfo fills a horizontal RecyclerView and a ForecastDiagram from a
 * string-keyed map. setWeatherInfo also wires the maximize/minimize buttons, which switch the
 * adapter between two display modes behind a fade. The remaining methods build enter and leave
 * transitions, each pairing a SimpleValueAnimatorObservable that fades or slides this screen's
 * views with a chained nature-picture animation, and each hands onAfterAction to one chosen
 * completion so the caller learns when the transition is over. The buttons respond only after
 * setWeatherInfo has attached their listeners.
 */
package talvator.com.weather;

import android.content.res.Resources;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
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

public class ScreenWeatherForecast extends AdapterScreenNaturePictureToggleButton
{
    /**
     * Current display mode of the forecast list. It is kept in step with which of the two buttons
     * is visible, and it is read again when the fade-out completes to push the mode into the
     * adapter.
     */
    private boolean isMaxInfo;

    public ScreenWeatherForecast(FragmentActivity f, int panelId, ViewGroup container,
                                 MhzSafeAction1<Throwable> onError)
    {
        super(f, panelId, container, onError);

        //set button ids with corresponding numbers
        buttonItems.put(0, R.id.ibForecastBack);
        // Keys 19 and 20 put the maximize and minimize buttons into the same inherited map as the
        // back button at key 0.
        buttonItems.put(19, R.id.ibForecastMaximize);
        buttonItems.put(20, R.id.ibForecastMinimize);

        //set appropriate ids and info to decoration panels for further use
        decorationPanelInfos.add(new DecorationPanelInfo(6, R.id.forecastDecorPanelLeftBottom,
                R.dimen.panel_margin_and_three_quarters, R.dimen.banner_bottom_height, 0.625f, -1, true));

        // The list starts in the non-maximized mode, so the first switch comes from the maximize
        // button.
        isMaxInfo = false;
        isNormal = false;
        isLeft = false;
    }

    @Override
    protected int getToggleButtonId()
    {
        return R.id.ivForecastToggle;
    }

    /**
     * Works in three steps: it swaps the visible button at once, fades the hourly container out
     * over 200 ms, then applies the mode, rebuilds the list and fades the container back in. The
     * completion reads this.isMaxInfo rather than the parameter, so a second click before the fade
     * ends decides which mode is applied.
     */
    private void changeMinimizeMaximize(boolean isMaxInfo)
    {
        this.isMaxInfo = isMaxInfo;

        RecyclerView rvForecast = screenView.findViewById(R.id.rvForecastHourly);
        // This is null until setWeatherInfo has attached an adapter; the completion step checks
        // for that before pushing the mode.
        ForecastRecyclerAdapter adapter = (ForecastRecyclerAdapter)rvForecast.getAdapter();
        View forecastContainer = screenView.findViewById(R.id.flForecastHourlyContainer);
        ImageButton ibMaximize = screenView.findViewById(R.id.ibForecastMaximize);
        ImageButton ibMinimize = screenView.findViewById(R.id.ibForecastMinimize);

        if(isMaxInfo)
        {
            ibMinimize.setVisibility(View.VISIBLE);
            ibMaximize.setVisibility(View.GONE);
        }
        else
        {
            ibMinimize.setVisibility(View.GONE);
            ibMaximize.setVisibility(View.VISIBLE);
        }

        final int firstItemAnimationDur = 200;
        // onError is optional; when it is null, no error handler is given to subscribe. The third
        // lambda runs only after the fade-out completes.
        SimpleValueAnimatorObservable.create(firstItemAnimationDur)
                .subscribe(anim -> forecastContainer.setAlpha(1 - anim), onError != null ? onError::action : null, () ->
                {
                    if(adapter != null)
                    {
                        adapter.setMaxInfo(this.isMaxInfo);
                    }

                    //need to do so in order to scroll item back to (almost) the same position
                    //after changing recyclerView height
                    int position = 0;
                    RecyclerView.LayoutManager layoutManager = rvForecast.getLayoutManager();
                    if(layoutManager instanceof LinearLayoutManager)
                    {
                        // Only a LinearLayoutManager can report this position; with any other
                        // manager the list goes back to position 0.
                        position = ((LinearLayoutManager)layoutManager).findFirstCompletelyVisibleItemPosition();
                    }
                    // Detaching and reattaching the same adapter drops every bound view holder, so
                    // every item is rebound in the mode just set.
                    rvForecast.setAdapter(null);
                    rvForecast.setAdapter(adapter);
                    rvForecast.getLayoutManager().scrollToPosition(position);

                    // A second 200 ms run fades the container back in, passing each emitted value
                    // straight to setAlpha, as the mirror of the 1 - anim used on the way out.
                    SimpleValueAnimatorObservable.create(firstItemAnimationDur)
                            .subscribe(forecastContainer::setAlpha, onError != null ? onError::action : null);
                });
    }

    /**
     * Nothing is drawn unless the current weather, the forecast list and a theme are all present.
     * WAT is still overwritten before that check, and set to null when its key is missing. Units
     * fall back to "metric" only when the key is absent; a key mapped to null stays null.
     */
    @Override
    public void setWeatherInfo(HashMap<String, Object> info)
    {
        //get weather info from args
        WeatherInfo weatherInfo = null;
        if(info.containsKey("key_weather_info"))
        {
            weatherInfo = (WeatherInfo)info.get("key_weather_info");
        }

        ArrayList<WeatherInfo> forecast = null;
        if(info.containsKey("key_weather_forecast"))
        {
            forecast = (ArrayList<WeatherInfo>)info.get("key_weather_forecast");
        }

        if(info.containsKey("key_weather_app_theme"))
        {
            WAT = (WeatherAppTheme) info.get("key_weather_app_theme");
        }
        else
        {
            WAT = null;
        }

        String unitsFormat = "metric";
        if(info.containsKey("key_units_format"))
        {
            unitsFormat = (String) info.get("key_units_format");
        }

        if(weatherInfo != null && forecast != null && WAT != null)
        {
            drawToggleButton();
            initToggleButton();

            initHeaderBackground(R.id.llForecastHeader);

            // Sunrise and sunset are converted using the location's timezone before they reach the
            // adapter.
            int sunRiseStamp = WeatherInfo.getDayTimestampFromTimestamp(weatherInfo.sunRiseStamp, weatherInfo.timezone);
            int sunSetStamp = WeatherInfo.getDayTimestampFromTimestamp(weatherInfo.sunSetStamp, weatherInfo.timezone);
            RecyclerView rvForecast = screenView.findViewById(R.id.rvForecastHourly);
            // A new horizontal layout manager is installed on every call, which resets the list's
            // scroll position.
            rvForecast.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));

            // The first call creates the adapter. Later calls keep the same instance, reinitialise
            // its data and report a full data change.
            if(rvForecast.getAdapter() == null)
            {
                rvForecast.setAdapter(new ForecastRecyclerAdapter(forecast, unitsFormat, sunRiseStamp, sunSetStamp, weatherInfo.timezone, activity, WAT));
            }
            else
            {
                ForecastRecyclerAdapter adapter = (ForecastRecyclerAdapter)rvForecast.getAdapter();
                adapter.init(forecast, unitsFormat, sunRiseStamp, sunSetStamp, weatherInfo.timezone, activity, WAT);
                adapter.notifyDataSetChanged();
            }

            final ImageButton ibMaximize = screenView.findViewById(R.id.ibForecastMaximize);
            final ImageButton ibMinimize = screenView.findViewById(R.id.ibForecastMinimize);
            // The listeners are attached again on each complete call; the null check allows a
            // layout without these buttons.
            if(ibMaximize != null && ibMinimize != null)
            {
                ibMaximize.setOnClickListener(v -> changeMinimizeMaximize(true));
                ibMinimize.setOnClickListener(v -> changeMinimizeMaximize(false));
            }

            //initialize ForecastDiagram, set appropriate colors
            ForecastDiagram forecastDiagram = screenView.findViewById(R.id.forecastDiagram);
            if(forecastDiagram != null)
            {
                Resources resources = activity.getResources();
                // Month and day names come from string-array resources.
                forecastDiagram.setData(forecast, resources.getStringArray(R.array.months), resources.getStringArray(R.array.days), false);
                // The second colour is white at alpha 176 of 255, about 69 percent opacity.
                forecastDiagram.setColor(Color.WHITE, Color.argb(176, 255, 255, 255));
                forecastDiagram.setCommentPlace(1);
                forecastDiagram.setFlags(4096);
            }
        }
    }

    /**
     * The default entry first sets five views to zero alpha. After adding, the nature-picture
     * layers animate, and only when they finish does a second animation fade those views in.
     * During that fade the info and diagram containers slide in from the right and the header from
     * the left. onAfterAction fires when the second animation completes.
     */
    @Override
    public AddingStrategy getDefaultAddingStrategy()
    {
        return new AdapterAddingStrategyInstantTopCCA(activity, screenView, getPrevView())
        {
            @Override
            public void onBeforeAdding()
            {
                final int[] toSetAlpha = new int[]{
                        R.id.forecastDecorPanelLeftBottom,
                        R.id.forecastInfoContainer,
                        R.id.forecastDiagramContainer,
                        R.id.forecastToolbar,
                        R.id.llForecastHeader
                };
                setAlphaToZero(toSetAlpha);
            }

            @Override
            public void onAfterAdding(MhzSafeAction onAfterAction)
            {
                final View decorationPanel = screenView.findViewById(R.id.forecastDecorPanelLeftBottom);
                final View infoContainer = screenView.findViewById(R.id.forecastInfoContainer);
                final View diagramContainer = screenView.findViewById(R.id.forecastDiagramContainer);
                final View toolbar = screenView.findViewById(R.id.forecastToolbar);
                final View header = screenView.findViewById(R.id.llForecastHeader);

                ScreenWeatherForecast.this.getPanelNaturePicture()
                        .initLayer(1, 1, 0.7f, 300,200)
                        .setLayerVisible(1, true, true)
                        .setLayerVisible(0, true, false)
                        .initLayer(2, -1, -0.3f, 300,200)
                        .setLayerVisible(2, true, true)
                        .setImageMoveData(0, 4, 7)
                        .setImageDurationData(0, 200, 300)
                        .setLayerTextAlpha(2, 0, 1)
                        .setLayerTextAlpha(1, 0, 1)
                        .animate(() ->
                        {
                            SimpleValueAnimatorObservable.create(-1, 100)
                                    .subscribe(alpha ->
                                    {
                                        decorationPanel.setAlpha(alpha);
                                        infoContainer.setAlpha(alpha);
                                        // The offset shrinks to zero as alpha reaches 1. For
                                        // example, a width of 1080 and an alpha of 0.5 give (1 -
                                        // 0.5) * 1080 * 0.66 = 356.4 px to the right.
                                        infoContainer.setTranslationX((1 - alpha) * ScreenWeatherForecast.this.width * 0.66f);
                                        diagramContainer.setAlpha(alpha);
                                        diagramContainer.setTranslationX((1 - alpha) * ScreenWeatherForecast.this.width * 0.66f);
                                        toolbar.setAlpha(alpha);
                                        header.setAlpha(alpha);
                                        // Same distance with the opposite sign, so the header
                                        // comes in from the left.
                                        header.setTranslationX((alpha - 1) * ScreenWeatherForecast.this.width * 0.66f);
                                    },
                                    null,
                                    onAfterAction::action);
                        });
            }
        };
    }

    /**
     * Entry used after ScreenWeatherDailyForecast. Only three views are hidden and then faded in
     * over 300 ms, with no sliding and no nature-picture animation, so the diagram container and
     * header keep their current state.
     */
    public AddingStrategy getAddingStrategyAfterScreenWeatherDailyForecast()
    {
        return new AdapterAddingStrategyInstantTopCCA(activity, screenView, getPrevView())
        {
            @Override
            public void onBeforeAdding()
            {
                final int[] toSetAlpha = new int[]{
                        R.id.forecastDecorPanelLeftBottom,
                        R.id.forecastInfoContainer,
                        R.id.forecastToolbar
                };
                setAlphaToZero(toSetAlpha);
            }

            @Override
            public void onAfterAdding(MhzSafeAction onAfterAction)
            {
                final View decorationPanel = screenView.findViewById(R.id.forecastDecorPanelLeftBottom);
                final View infoContainer = screenView.findViewById(R.id.forecastInfoContainer);
                final View toolbar = screenView.findViewById(R.id.forecastToolbar);

                final int animDur = 300;
                SimpleValueAnimatorObservable.create(animDur, 0)
                        .subscribe(alpha ->
                        {
                            decorationPanel.setAlpha(alpha);
                            infoContainer.setAlpha(alpha);
                            toolbar.setAlpha(alpha);
                        },
                        null,
                        onAfterAction::action);
            }
        };
    }

    /**
     * Reverse of the default entry. The views fade out over 400 ms while the header slides left
     * and the info and diagram containers slide right. The nature picture then runs with the
     * entry's layer start and end values, move data, text alphas and visibility flags swapped, and
     * it receives onAfterAction.
     */
    @Override
    public void beforeDeletingForDefault(MhzSafeAction onAfterAction)
    {
        final View decorationPanel = screenView.findViewById(R.id.forecastDecorPanelLeftBottom);
        final View infoContainer = screenView.findViewById(R.id.forecastInfoContainer);
        final View diagramContainer = screenView.findViewById(R.id.forecastDiagramContainer);
        final View toolbar = screenView.findViewById(R.id.forecastToolbar);
        final View header = screenView.findViewById(R.id.llForecastHeader);

        final int animDur = 400;
        SimpleValueAnimatorObservable.create(animDur, -1)
                .subscribe(val ->
                {
                    decorationPanel.setAlpha(1 - val);
                    infoContainer.setAlpha(1 - val);
                    // For example, val 0.25 at a width of 1080 moves the views 0.25 * 1080 * 0.66
                    // = 178.2 px.
                    infoContainer.setTranslationX(val * width * 0.66f);
                    diagramContainer.setAlpha(1 - val);
                    diagramContainer.setTranslationX(val * width * 0.66f);
                    toolbar.setAlpha(1 - val);
                    header.setAlpha(1 - val);
                    header.setTranslationX(-val * width * 0.66f);
                },
                null,
                () ->
                {
                    getPanelNaturePicture()
                            .initLayer(1, 0.7f, 1, 300,200)
                            .setLayerVisible(1, true, false)
                            .setLayerVisible(0, true, true)
                            .initLayer(2, -0.3f, -1, 300,200)
                            .setLayerVisible(2, true, false)
                            .setImageMoveData(0, 7, 4)
                            .setImageDurationData(0, 200, 300)
                            .setLayerTextAlpha(2, 1, 0)
                            .setLayerTextAlpha(1, 1, 0)
                            .animate(onAfterAction);
                });
    }

    /**
     * The nature-picture animation and the 450 ms view animation start together here, not one
     * after the other. onAfterAction is tied only to the picture animation. The view animation
     * fades three views and shifts layout weight from cellTwo to cellOne.
     */
    public void beforeDeletingForScreenWeatherDailyForecast(MhzSafeAction onAfterAction)
    {
        final View decorationPanel = screenView.findViewById(R.id.forecastDecorPanelLeftBottom);
        final View infoContainer = screenView.findViewById(R.id.forecastInfoContainer);
        final View toolbar = screenView.findViewById(R.id.forecastToolbar);

        final LinearLayout cellOne = screenView.findViewById(R.id.flCellOne);
        final LinearLayout cellTwo = screenView.findViewById(R.id.flCellTwo);

        //animates the nature picture as the transition to the ScreenWeatherDailyForecast
        getPanelNaturePicture()
                .initLayer(2, -0.3f, 0.3f, 450, 0)
                .setLayerVisible(2, true, true)
                .initLayer(1, 0, 0, 0, 0)
                .setLayerVisible(1, true, true)
                .setImageMoveData(0, 7, 1)
                .setImageDurationData(0, 450, 0)
                .animate(onAfterAction);

        final int animDur = 450;
        SimpleValueAnimatorObservable.create(animDur, 0)
                .subscribe(val ->
                {
                    decorationPanel.setAlpha(1 - val);
                    infoContainer.setAlpha(1 - val);
                    toolbar.setAlpha(1 - val);
                    // The two weights always add up to 1; at val 0.3, cellOne gets 0.3 and cellTwo
                    // gets 0.7.
                    AnimationHelper.setLinearLayoutWeight(cellOne, val);
                    AnimationHelper.setLinearLayoutWeight(cellTwo, 1 - val);
                });
    }

    /**
     * Fades the whole forecast container over 300 ms while the picture animates over 500 ms.
     * onAfterAction waits only for the picture, and the container fade has no completion handler.
     */
    public void beforeDeletingForScreenInterstitial(MhzSafeAction onAfterAction)
    {
        View forecastContainer = screenView.findViewById(R.id.llForecastContainer);
        final int smallAlphaAnimDur = 300;
        SimpleValueAnimatorObservable.create(smallAlphaAnimDur).subscribe(
                val -> forecastContainer.setAlpha(1 - val));

        getPanelNaturePicture()
                .setImageMoveData(0, 7, 4)
                .setImageDurationData(0, 500, -1)
                .initLayer(2, -0.3f, 0.7f, 500, -1)
                .setLayerVisible(2, true, true)
                .initLayer(1, 0, 0,500, -1)
                .setLayerVisible(1, true, true)
                .animate(onAfterAction);
    }

    /**
     * Same pattern with a 600 ms picture animation that also fades the text of layers 1 and 2 and
     * brings layer 0 in.
     */
    public void beforeDeletingForScreenWeatherNow(MhzSafeAction onAfterAction)
    {
        View forecastContainer = screenView.findViewById(R.id.llForecastContainer);
        final int smallAlphaAnimDur = 300;
        SimpleValueAnimatorObservable.create(smallAlphaAnimDur).subscribe(
                val -> forecastContainer.setAlpha(1 - val));

        getPanelNaturePicture()
                .setImageMoveData(0, 7, 4)
                .setImageDurationData(0, 600, -1)
                .initLayer(2, -0.3f, 1, 600, -1)
                .setLayerTextAlpha(2, 1, 0)
                .setLayerVisible(2, true, false)
                .initLayer(1, 0, 1,600, -1)
                .setLayerTextAlpha(1, 1, 0)
                .setLayerVisible(1, true, false)
                .initLayer(0, -1, 0, 600, -1)
                .setLayerVisible(0, true, true)
                .animate(onAfterAction);
    }

    public void beforeDeletingForScreenMenuSection(MhzSafeAction onAfterAction)
    {
        View forecastContainer = screenView.findViewById(R.id.llForecastContainer);
        final int smallAlphaAnimDur = 300;
        SimpleValueAnimatorObservable.create(smallAlphaAnimDur).subscribe(
                val -> forecastContainer.setAlpha(1 - val));

        // The end offset of layer 2 depends on ScreenMenuSection.getDarkPanelOffsetX for the
        // current width.
        getPanelNaturePicture()
                .setSeasonImageMoveDurData(7, 0, 500, -1)
                .initLayer(2, -0.3f, -1f + ScreenMenuSection.getDarkPanelOffsetX(activity, width),500, -1)
                .setLayerVisible(2, true, true)
                .initLayer(1, 0, 0,0, 0)
                .setLayerVisible(1, true, true)
                .startFDI()
                .setBI_MD(22, 500, -1)
                .animate(onAfterAction);
    }

    @Override
    public int getAdBannerFlags()
    {
        // << binds tighter than |, so this is 1 | 2 | 4 = 7, with the lowest three bits set.
        return 1 | 1 << 1 | 1 << 2;
    }
}
