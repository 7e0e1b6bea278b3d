/*
 * Shows an explanation screen for the air-quality index levels. Six level buttons call
 * showAqIndexInfo, which fills the level number, name, health text and cautions from string arrays
 * indexed by the level, and passes a six-color array to the level icon. setWeatherInfo takes the
 * theme from the passed map, colors two panels, derives emptyColor and then redraws the stored
 * level, so a setAqiLevel call made before it decides what is first shown. The remaining methods
 * build the entry fade-in and the exit animations, which fade the containers, stretch a row and a
 * margin and move nature-picture layers before calling onComplete.
 */
package talvator.com.weather;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.util.HashMap;

import talvator.com.weather.changeweatherinfo.DecorationPanelInfo;
import talvator.com.weather.changeweatherinfo.ScalableControl;
import talvator.com.weather.reactivity.MhzSafeAction;
import talvator.com.weather.reactivity.MhzSafeAction1;
import talvator.com.weather.reactivity.ui.AnimationHelper;
import talvator.com.weather.reactivity.ui.SimpleValueAnimatorObservable;
import talvator.com.weather.reactivity.ui.contentchanging.AdapterAddingStrategyInstantTopCCA;
import talvator.com.weather.reactivity.ui.contentchanging.AddingStrategy;

/**
 * Implements OnClickListener itself so that all six level buttons route to the single onClick
 * below.
 */
public class ScreenAqIndexAbout extends AdapterScreenNaturePicture implements View.OnClickListener{

    //region fields
    //region constants
    public static final int
            WORK_PLACE_SEASON_IMAGE = 1;
    /**
     * The same two constants reappear in beforeDeletingForScreenAqIndex as the start value of
     * layer 2 and as the season image position.
     */
    public static final float
            WORK_PLACE_PANEL_DARK = 0.3f;
    //endregion constants

    protected WeatherAppTheme WAT;

    /**
     * Set in setWeatherInfo to the theme background shifted by -10 per channel; until then it
     * holds the int default 0, so a redraw before a theme arrives uses 0 for unreached segments.
     */
    private int emptyColor;
    /**
     * Used directly as an index into three string arrays, so it must stay within their length;
     * only values 1 to 6 get colored segments.
     */
    private int levelAQI;
    //endregion fields

    public ScreenAqIndexAbout(FragmentActivity activity, int layoutId, ViewGroup appearCoords, MhzSafeAction1<Throwable> onError) {
        super(activity, layoutId, appearCoords, onError);

        this.buttonItems.put(0, R.id.ibAqiIndexAboutBack);
        this.buttonItems.put(16, R.id.ibAqiIndexAboutHome);

        decorationPanelInfos.add(
                new DecorationPanelInfo(
                        6,
                        R.id.aqIndexDecorPanel,
                        R.dimen.aq_index_about_top_margin,
                        R.dimen.banner_bottom_height,
                        0.625f,
                        -1,
                        true));

        scalableControls.add(new ScalableControl(R.id.tvAqIndexHeader1, R.dimen.font_size_header_h2, 3));
        scalableControls.add(new ScalableControl(R.id.tvAqIndexHeader2, R.dimen.font_size_header_h3, 3));
        scalableControls.add(new ScalableControl(R.id.tvAqIndexLevelsHeader, R.dimen.font_size_header_h3));

        scalableControls.add(new ScalableControl(R.id.tvAqLevelShortLabel, R.dimen.font_size_header_h3));
        scalableControls.add(new ScalableControl(R.id.tvAqLevelNumber, R.dimen.font_size_header_h3));
        scalableControls.add(new ScalableControl(R.id.tvAqLevelName, R.dimen.font_size_header_h4));
        scalableControls.add(new ScalableControl(R.id.tvAqLevelHealthImplications, R.dimen.font_size_header_h4));
        scalableControls.add(new ScalableControl(R.id.tvAqLevelHealthImplicationsText, R.dimen.font_size_header_h4));
        scalableControls.add(new ScalableControl(R.id.tvAqLevelCautions, R.dimen.font_size_header_h4));
        scalableControls.add(new ScalableControl(R.id.tvAqLevelCautionsText, R.dimen.font_size_header_h4));
        scalableControls.add(new ScalableControl(R.id.tvAqIndexAboutWaqiSign, R.dimen.font_size_header_h4));

        scalableControls.add(new ScalableControl(R.id.aqIndexAboutNotice, R.dimen.font_size_header_h4, 4));

        // Default level shown on the first redraw unless setAqiLevel replaces it before
        // setWeatherInfo runs.
        levelAQI = 1;
        int[] buttonLevels = new int[] {R.id.btnAqIndexLevel01, R.id.btnAqIndexLevel02, R.id.btnAqIndexLevel03, R.id.btnAqIndexLevel04, R.id.btnAqIndexLevel05, R.id.btnAqIndexLevel06};

        // Every level button shares this listener; onClick tells them apart by view id.
        for (int button :
                buttonLevels) {
            screenView.findViewById(button).setOnClickListener(this);
        }
    }
//region PNP
    //region B. build panel nature picture

    @Override
    protected PanelNaturePicture.Info buildInfoPNP() {

        // The third layer value and the season image position come from the class constants, so
        // changing them here also moves where the delete animation begins.
        return new PanelNaturePicture.Info(new float[]{10, 0, WORK_PLACE_PANEL_DARK}
                , new boolean[]{false, true, true}
                , WORK_PLACE_SEASON_IMAGE
                , true
                , 21, 10, true, false, true);
    }

    //endregion B. build panel nature picture
//endregion PNP

    public ScreenAqIndexAbout setAqiLevel(int levelAQI){
        // Only stores the level and returns this for chaining; nothing is redrawn until
        // setWeatherInfo or a button click calls showAqIndexInfo.
        this.levelAQI = levelAQI;
        return this;
    }

    //region methods
    //region showAqIndexInfo
    private void showAqIndexInfo(int AQI){
        // Stores the level so that a later setWeatherInfo redraws the level the user picked last.
        levelAQI = AQI;
        TextView
                qaNumber = (TextView)screenView.findViewById(R.id.tvAqLevelNumber),
                qaName = (TextView)screenView.findViewById(R.id.tvAqLevelName),
                qaHealth = (TextView)screenView.findViewById(R.id.tvAqLevelHealthImplicationsText),
                qaCautions = (TextView)screenView.findViewById(R.id.tvAqLevelCautionsText);

        ImageView imLevel = (ImageView)screenView.findViewById(R.id.ivAqIndexLevelIcon);

        Resources res = activity.getResources();

        qaNumber.setText(String.valueOf(levelAQI));
        // The level is the array index itself, so entry 0 of each array is never reached from the
        // buttons, which pass 1 to 6.
        qaName.setText(res.getStringArray(R.array.air_quality_levels)[levelAQI]);


        qaHealth.setText(res.getStringArray(R.array.aqi_array_health_implications)[levelAQI]);
        qaCautions.setText(res.getStringArray(R.array.aqi_array_cautions)[levelAQI]);

        // one colored segment per reached level, the rest are drawn with the empty color
        int[] levels;
        // Level n colors the first n of six segments with that level's color, for example level 3
        // gives three COLOR_UNHEALTHY_FOR_SENSITIVE entries followed by three emptyColor; any
        // other value leaves all six empty, although the text lookups above have already used it.
        switch (levelAQI) {
            case 1:
                levels = new int[]{AirQualityInfo.COLOR_GOOD, emptyColor, emptyColor, emptyColor, emptyColor, emptyColor};
                break;
            case 2:
                levels = new int[]{AirQualityInfo.COLOR_MODERATE, AirQualityInfo.COLOR_MODERATE, emptyColor, emptyColor, emptyColor, emptyColor};
                break;
            case 3:
                levels = new int[]{AirQualityInfo.COLOR_UNHEALTHY_FOR_SENSITIVE, AirQualityInfo.COLOR_UNHEALTHY_FOR_SENSITIVE,
                        AirQualityInfo.COLOR_UNHEALTHY_FOR_SENSITIVE, emptyColor, emptyColor, emptyColor};
                break;
            case 4:
                levels = new int[]{AirQualityInfo.COLOR_UNHEALTHY, AirQualityInfo.COLOR_UNHEALTHY,
                        AirQualityInfo.COLOR_UNHEALTHY, AirQualityInfo.COLOR_UNHEALTHY, emptyColor, emptyColor};
                break;
            case 5:
                levels = new int[]{AirQualityInfo.COLOR_VERY_UNHEALTHY, AirQualityInfo.COLOR_VERY_UNHEALTHY,
                        AirQualityInfo.COLOR_VERY_UNHEALTHY, AirQualityInfo.COLOR_VERY_UNHEALTHY, AirQualityInfo.COLOR_VERY_UNHEALTHY, emptyColor};
                break;
            case 6:
                levels = new int[]{AirQualityInfo.COLOR_HAZARDOUS, AirQualityInfo.COLOR_HAZARDOUS,
                        AirQualityInfo.COLOR_HAZARDOUS, AirQualityInfo.COLOR_HAZARDOUS, AirQualityInfo.COLOR_HAZARDOUS, AirQualityInfo.COLOR_HAZARDOUS};
                break;
            default:
                levels = new int[]{emptyColor, emptyColor, emptyColor, emptyColor, emptyColor, emptyColor};
        }

        WeatherAppTheme.setImage(activity, R.raw.aqi_level_icon, imLevel, levels);
    }
    //endregion showAqIndexInfo
    //endregion methods

    //region click handle
    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Ids outside the six level buttons fall through every branch and are ignored.
        if (id == R.id.btnAqIndexLevel01) showAqIndexInfo(1);
        else if (id == R.id.btnAqIndexLevel02) showAqIndexInfo(2);
        else if (id == R.id.btnAqIndexLevel03) showAqIndexInfo(3);
        else if (id == R.id.btnAqIndexLevel04) showAqIndexInfo(4);
        else if (id == R.id.btnAqIndexLevel05) showAqIndexInfo(5);
        else if (id == R.id.btnAqIndexLevel06) showAqIndexInfo(6);
    }
    //endregion click handle
    
    @Override
    public void setWeatherInfo(HashMap<String, Object> whereToFind){
        // A missing key and a null value both leave WAT null, and the early return then skips all
        // recoloring and the redraw; beforeDeletingForScreenAqIndexForecast reads WAT fields, so a
        // theme has to arrive here before that call.
        WAT = whereToFind.containsKey("key_weather_app_theme")
                ? (WeatherAppTheme)whereToFind.get("key_weather_app_theme")
                : null;

        if(WAT == null) return;

        View
                vp = screenView.findViewById(R.id.aqIndexHeader);
        vp.setBackground(new CustomBackgroundDrawable(5, WAT.colorSecondPanelBackground));

        // The container gets the background shifted by +10 per channel and emptyColor gets it
        // shifted by -10, so the panel and the unreached icon segments move away from the
        // background in opposite directions.
        int newColor = WeatherAppTheme.changeIntColorBy(WAT.colorBackground, 10, 10, 10);
        vp = screenView.findViewById(R.id.flAqIndexAboutContainer);
        vp.setBackground(new CustomBackgroundDrawable(4, newColor));
        emptyColor = WeatherAppTheme.changeIntColorBy(WAT.colorBackground, -10, -10, -10);

        // Runs last so the icon is drawn with the emptyColor just derived from the theme.
        showAqIndexInfo(levelAQI);
    }


    //region adding-deleting
    //region adding
    public AddingStrategy getAddingStrategyAfterScreenAqIndex(){
        // onBeforeAdding sets alpha 0 on the decor panel, info container and toolbar;
        // onAfterAdding then feeds each value from a 300-length animation into their alpha and
        // hands onComplete to the subscriber's third callback, so the three views fade in together
        // instead of appearing at full alpha first.
        return new AdapterAddingStrategyInstantTopCCA(activity, screenView, getPrevView()) {
            @Override
            public void onBeforeAdding() {
                setAlphaToZero(new int[]{R.id.aqIndexDecorPanel, R.id.aqIndexInfoContainer, R.id.aqIndexToolbar});

            }

            @Override
            public void onAfterAdding(MhzSafeAction onComplete) {

                View decor = screenView.findViewById(R.id.aqIndexDecorPanel),
                        info = screenView.findViewById(R.id.aqIndexInfoContainer),
                        tbCont = screenView.findViewById(R.id.aqIndexToolbar);

                SimpleValueAnimatorObservable.create(300, -1)
                        .subscribe(alpha1 -> {
                            decor.setAlpha(alpha1);
                            info.setAlpha(alpha1);
                            tbCont.setAlpha(alpha1);

                        }, null, onComplete::action);
            }
        };
    }

    /**
     * Both preceding screens get the same entry animation.
     */
    public AddingStrategy getAddingStrategyAfterScreenAqIndexForecast(){
        return getAddingStrategyAfterScreenAqIndex();
    }

    //endregion adding

    //region deleting
    public void beforeDeletingForScreenAqIndex(MhzSafeAction onComplete) {
        View decor = screenView.findViewById(R.id.aqIndexDecorPanel),
                info = screenView.findViewById(R.id.aqIndexInfoContainer),
                tbCont = screenView.findViewById(R.id.aqIndexToolbar);
        LinearLayout row1 = (LinearLayout)screenView.findViewById(R.id.flRowOne);
        View insets = (View)screenView.findViewById(R.id.aqIndexInsetsArea);

        // The pixel size is kept as a float so multiplying by the animated fraction keeps its
        // fractional part until the cast to int.
        float insetsMargin = activity.getResources().getDimensionPixelSize(R.dimen.quadro_padding);

        // Each value drives three changes at once; at 0.5, for example, the three views sit at
        // alpha 0.5, row1 gets weight 0.625 and the inset margin is half of quadro_padding. This
        // subscription has no completion callback, so onComplete is tied only to the
        // nature-picture chain below.
        SimpleValueAnimatorObservable.create(600, -1)
                .subscribe(aFloat -> {
                    decor.setAlpha(1f - aFloat);
                    info.setAlpha(1f - aFloat);
                    tbCont.setAlpha(1f - aFloat);

                    AnimationHelper.setLinearLayoutWeight(row1, aFloat * 1.25f);
                    AnimationHelper.setMarginLayout(insets, -1, (int)(insetsMargin * aFloat), -1, -1);
                }, null, null);

        // move the panel layer and the season image
        getPanelNaturePicture()
                .initLayer(1, 0, 0, 0, 0)
                .setLayerVisible(1, true, true)
                .initLayer(2, WORK_PLACE_PANEL_DARK, -WORK_PLACE_PANEL_DARK, 600, -1)
                .setLayerVisible(2, true, true)
                .setSeasonImageMoveDurData(WORK_PLACE_SEASON_IMAGE, 7, 600, -1)
                .animate(onComplete);
    }

    /**
     * Same fade, row and margin steps as beforeDeletingForScreenAqIndex, plus a header color
     * change from colorPanelText to colorText. Layer 2 is started at WORK_PLACE_PANEL_DARK with 1
     * - WORK_PLACE_PANEL_DARK = 0.7 as its second value, and image 0 is moved instead of the
     * season image.
     */
    public void beforeDeletingForScreenAqIndexForecast(MhzSafeAction onComplete) {
        View decor = screenView.findViewById(R.id.aqIndexDecorPanel),
                info = screenView.findViewById(R.id.aqIndexInfoContainer),
                tbCont = screenView.findViewById(R.id.aqIndexToolbar);
        LinearLayout row1 = (LinearLayout)screenView.findViewById(R.id.flRowOne);
        View insets = (View)screenView.findViewById(R.id.aqIndexInsetsArea);

        float insetsMargin = activity.getResources().getDimensionPixelSize(R.dimen.quadro_padding);

        SimpleValueAnimatorObservable.create(600, -1)
                .subscribe(aFloat -> {
                    decor.setAlpha(1f - aFloat);
                    info.setAlpha(1f - aFloat);
                    tbCont.setAlpha(1f - aFloat);

                    AnimationHelper.setLinearLayoutWeight(row1, aFloat * 1.25f);
                    AnimationHelper.setMarginLayout(insets, -1, (int)(insetsMargin * aFloat), -1, -1);
                }, null, null);

        TextView title = (TextView)screenView.findViewById(R.id.tvAqIndexLevelsHeader);
        // ArgbEvaluator blends each color channel separately over the 600 ms, and the animated
        // value comes back as the int color cast in the listener.
        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(),
                WAT.colorPanelText,
                WAT.colorText);
        colorAnimation.setDuration(600);

        colorAnimation.addUpdateListener(animator -> {
            int color = (int)animator.getAnimatedValue();
            title.setTextColor(color);
        });
        colorAnimation.start();

        //add animation
        getPanelNaturePicture()
                .initLayer(1, 0, 0, 0, 0)
                .setLayerVisible(1, true, true)
                .initLayer(2, WORK_PLACE_PANEL_DARK, 1 - WORK_PLACE_PANEL_DARK, 600, -1)
                .setLayerVisible(2, true, true)
                .setImageMoveData(0, 1, 1)
                .setImageDurationData(0, 600, -1)
                .animate(onComplete);
    }
    //endregion deleting
    //endregion adding-deleting

    @Override
    public int getAdBannerFlags() {
        return 7;
    }
}
