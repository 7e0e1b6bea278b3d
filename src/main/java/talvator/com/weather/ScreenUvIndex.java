/*
 * Shows the UV index screen. A level comes either from weather data or from a tap on one of eleven
 * level buttons, and showUvIndexInfo fills in the value, the level name, the header, the text and
 * a colored sun image for that level's band. setWeatherInfo sets the info panel background from
 * the theme, then passes the same map to setAdditionalInfo, which parses the UV value. Each entry
 * strategy first hides the top container and toolbar, then animates them in together with the
 * nature picture panel. The deleting methods reverse those layer values before handing over the
 * given callback.
 */
package talvator.com.weather;

import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.util.HashMap;

import talvator.com.weather.changeweatherinfo.DecorationImage;
import talvator.com.weather.reactivity.MhzSafeAction;
import talvator.com.weather.reactivity.MhzSafeAction1;
import talvator.com.weather.reactivity.ui.AnimationHelper;
import talvator.com.weather.reactivity.ui.SimpleValueAnimatorObservable;
import talvator.com.weather.reactivity.ui.contentchanging.AdapterAddingStrategyInstantTopCCA;
import talvator.com.weather.reactivity.ui.contentchanging.AddingStrategy;
import talvator.com.weather.reactivity.ui.contentchanging.ContentChangeAnimation;
import talvator.com.weather.reactivity.ui.contentchanging.LinearBottomCCA;

public class ScreenUvIndex extends AdapterScreenNaturePicture implements View.OnClickListener {

    public ScreenUvIndex(FragmentActivity context, int index, ViewGroup viewGroup,
                  MhzSafeAction1<Throwable> onError) {
        super(context, index, viewGroup, onError);
        buttonItems.put(0, R.id.ibUvIndexBack);
        textItems.add(new Pair<>(10, R.id.tvUvIndexUvIndexValue));
        decorImages.add(new DecorationImage((ImageView) screenView.findViewById(R.id.ivUvIndexDecorStatic1), 1, null, 135, 0, 3));
        decorImages.add(new DecorationImage((ImageView) screenView.findViewById(R.id.ivUvIndexDecorStatic2), 1, null, 170, 0, 3));
        decorImages.add(new DecorationImage((ImageView) screenView.findViewById(R.id.ivUvIndexDecorStatic3), 1, null, 100, 0, 3));
        // Every level button shares this listener, and onClick tells them apart by view id, so a
        // button added here also needs its own branch there.
        for (int id: new int[]{R.id.btnUvIndexLevel01, R.id.btnUvIndexLevel02,
                R.id.btnUvIndexLevel03, R.id.btnUvIndexLevel04, R.id.btnUvIndexLevel05,
                R.id.btnUvIndexLevel06, R.id.btnUvIndexLevel07, R.id.btnUvIndexLevel08,
                R.id.btnUvIndexLevel09, R.id.btnUvIndexLevel10, R.id.btnUvIndexLevel11})
            screenView.findViewById(id).setOnClickListener(this);
    }

    /**
     * Maps a level to one of five bands: 0–2 green/low, 3–5 yellow/moderate, 6–7 orange/high, 8–10
     * red/very high, and 11 violet/extreme. A level outside 0–11, such as a negative parsed value,
     * matches no case and leaves the views unchanged. For example, level 7 loads the orange sun
     * and shows "7" with the high texts.
     */
    private void showUvIndexInfo(int level) {
        TextView tvValue = (TextView) screenView.findViewById(R.id.tvUvIndexUvIndexShortValue);
        // The short value view guards the whole method: if the layout lacks it, nothing is
        // updated, and once it exists the other three views are assumed present.
        if (tvValue == null) return;
        TextView tvLevel = (TextView) screenView.findViewById(R.id.tvUvIndexUvIndexLevel);
        TextView tvHeader = (TextView) screenView.findViewById(R.id.tvUvIndexInfoHeader);
        TextView tvText = (TextView) screenView.findViewById(R.id.tvUvIndexInfoText);
        // The sun image is drawn square, 100 dp on each side, converted to pixels.
        int sizeImageSun = (int) AnimationHelper.dpToPx(100);
        switch (level) {
            case 0:
            case 1:
            case 2:
                WeatherAppTheme.setColoredImage(activity, R.raw.uv_sun_1_green,
                        (ImageView) screenView.findViewById(R.id.ivUvIndexInfoSun),
                        sizeImageSun, sizeImageSun);
                tvValue.setText(String.valueOf(level));
                tvLevel.setText(R.string.uv_index_level_low);
                tvHeader.setText(R.string.uv_index_info_header_low);
                tvText.setText(R.string.uv_index_info_text_low);
                break;
            case 3:
            case 4:
            case 5:
                WeatherAppTheme.setColoredImage(activity, R.raw.uv_sun_2_yellow,
                        (ImageView) screenView.findViewById(R.id.ivUvIndexInfoSun),
                        sizeImageSun, sizeImageSun);
                tvValue.setText(String.valueOf(level));
                tvLevel.setText(R.string.uv_index_level_moderate);
                tvHeader.setText(R.string.uv_index_info_header_moderate);
                tvText.setText(R.string.uv_index_info_text_moderate);
                break;
            case 6:
            case 7:
                WeatherAppTheme.setColoredImage(activity, R.raw.uv_sun_3_orange,
                        (ImageView) screenView.findViewById(R.id.ivUvIndexInfoSun),
                        sizeImageSun, sizeImageSun);
                tvValue.setText(String.valueOf(level));
                tvLevel.setText(R.string.uv_index_level_high);
                tvHeader.setText(R.string.uv_index_info_header_high);
                tvText.setText(R.string.uv_index_info_text_high);
                break;
            case 8:
            case 9:
            case 10:
                WeatherAppTheme.setColoredImage(activity, R.raw.uv_sun_4_red,
                        (ImageView) screenView.findViewById(R.id.ivUvIndexInfoSun),
                        sizeImageSun, sizeImageSun);
                tvValue.setText(String.valueOf(level));
                tvLevel.setText(R.string.uv_index_level_very_high);
                tvHeader.setText(R.string.uv_index_info_header_very_high);
                tvText.setText(R.string.uv_index_info_text_very_high);
                break;
            case 11:
                WeatherAppTheme.setColoredImage(activity, R.raw.uv_sun_5_violet,
                        (ImageView) screenView.findViewById(R.id.ivUvIndexInfoSun),
                        sizeImageSun, sizeImageSun);
                // Level 11 stands for every value of 11 or more, so it shows "11+" instead of a
                // number.
                tvValue.setText(String.valueOf("11+"));
                tvLevel.setText(R.string.uv_index_level_extreme);
                tvHeader.setText(R.string.uv_index_info_header_extreme);
                tvText.setText(R.string.uv_index_info_text_extreme);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Button N maps to level N, so level 0 can only come from data; a click from any other
        // view matches no branch and does nothing.
        int id = v.getId();
        if (id == R.id.btnUvIndexLevel01) showUvIndexInfo(1);
        else if (id == R.id.btnUvIndexLevel02) showUvIndexInfo(2);
        else if (id == R.id.btnUvIndexLevel03) showUvIndexInfo(3);
        else if (id == R.id.btnUvIndexLevel04) showUvIndexInfo(4);
        else if (id == R.id.btnUvIndexLevel05) showUvIndexInfo(5);
        else if (id == R.id.btnUvIndexLevel06) showUvIndexInfo(6);
        else if (id == R.id.btnUvIndexLevel07) showUvIndexInfo(7);
        else if (id == R.id.btnUvIndexLevel08) showUvIndexInfo(8);
        else if (id == R.id.btnUvIndexLevel09) showUvIndexInfo(9);
        else if (id == R.id.btnUvIndexLevel10) showUvIndexInfo(10);
        else if (id == R.id.btnUvIndexLevel11) showUvIndexInfo(11);
    }

    @Override
    @SuppressWarnings(value = {"unchecked"})
    public void setWeatherInfo(HashMap<String, Object> map) {
        // If the theme key is missing, the theme stays null, which selects the fixed fallback
        // color below instead of a color derived from the theme.
        WeatherAppTheme weatherAppTheme = map.containsKey("key_weather_app_theme") ?
                (WeatherAppTheme) map.get("key_weather_app_theme") :
                null;
        View v = screenView.findViewById(R.id.uvIndexInfoByLevel);
        // With a theme, the color is the theme background passed through changeIntColorBy with 16
        // for each of its three offsets; the drawable always gets 12 as its first argument.
        v.setBackground(new CustomBackgroundDrawable(12, weatherAppTheme != null ?
                WeatherAppTheme.changeIntColorBy(weatherAppTheme.colorBackground, 16, 16, 16) :
                16777215));
        // Passes 0 for opTemp; the setAdditionalInfo below ignores opTemp and reads only the UV
        // value.
        setAdditionalInfo(map, 0);
    }

    @Override
    public void setAdditionalInfo(HashMap<String, Object> map, int opTemp) {
        if (map.containsKey("key_ultraviolet_value")) {
            String uvValue = (String) map.get("key_ultraviolet_value");
            // The value is a string that may hold a fraction, and the int cast truncates it, so
            // "7.8" becomes 7 (high) and "13.2" becomes 13, then 11. A null string is skipped, and
            // a parse failure or any other throwable is swallowed, leaving the previous display in
            // place.
            if (uvValue != null) try {
                // values above 11 are shown as "11+"
                showUvIndexInfo(Math.min((int) Double.parseDouble(uvValue), 11));
            } catch (Throwable e) {}
        }
    }

    @Override
    public boolean hasAdditionalInfo(int opTemp) {return (opTemp & 0x10) != 0;}

    @Override
    public int getAdBannerFlags() {
        return 7;
    }

    @Override
    public AddingStrategy getDefaultAddingStrategy() {
        // The top container and toolbar start fully transparent and stay so until the fade-in at
        // the end of the panel animation.
        return new AdapterAddingStrategyInstantTopCCA(activity, screenView, getPrevView()) {
            @Override
            public void onBeforeAdding() {
                setAlphaToZero(R.id.uvIndexContainer, R.id.uvIndexToolbar);
            }

            @Override
            public void onAfterAdding(MhzSafeAction actionOnFinish) {
                View topPart = screenView.findViewById(R.id.uvIndexContainer), toolbar;
                toolbar = screenView.findViewById(R.id.uvIndexToolbar);
                // Layers 1 and 2 come in with text alpha rising from 0 to 1;
                // beforeDeletingForDefault plays these same layer values in reverse. The top part
                // and toolbar fade is started from the action given to animate, and its completion
                // calls actionOnFinish.
                getPanelNaturePicture()
                        .initLayer(1, 1f, .7f, 300, 200)
                        .setLayerVisible(1, true, true)
                        .setLayerTextAlpha(1, 0f, 1f)
                        .setLayerVisible(0, true, false)
                        .initLayer(2, -1f, -.3f, 300, 200)
                        .setLayerVisible(2, true, true)
                        .setLayerTextAlpha(2, 0f, 1f)
                        .setImageMoveData(0, 4, 7)
                        .setImageDurationData(0, 200, 300)
                        .animate(() -> SimpleValueAnimatorObservable.create(200, 100).subscribe(value -> {
                            topPart.setAlpha(value);
                            toolbar.setAlpha(value);
                        }, actionOnFinish::action));
                // Called right after animate is started, not from its action, so the decor images
                // run alongside the panel animation.
                startDecorImagesAnimation(
                        new int[]{R.id.ivUvIndexDecorStatic1, R.id.ivUvIndexDecorStatic2, R.id.ivUvIndexDecorStatic3},
                        new int[]{1, 2, 3});
            }
        };
    }

    public AddingStrategy getAddingStrategyAfterScreenWeatherNow() {
        // Without a previous screen there is nothing to slide away, so the default entry is used
        // instead.
        if (previous == null) return getDefaultAddingStrategy();
        return new AddingStrategy(activity, screenView, getPrevView()) {
            // Set in onBeforeAdding; action uses them without a null check, so they must be
            // assigned before the animation runs.
            private View uvIndexContainer, uvIndexToolbar;

            @Override
            public void onBeforeAdding() {
                uvIndexContainer = screenView.findViewById(R.id.uvIndexContainer);
                uvIndexToolbar = screenView.findViewById(R.id.uvIndexToolbar);
                uvIndexContainer.setAlpha(0);
                uvIndexToolbar.setAlpha(0);
                // Places the new content one screen width to the left, where action puts it at
                // progress 0.
                uvIndexContainer.setTranslationX(-ScreenUvIndex.this.width);
                uvIndexToolbar.setTranslationX(-ScreenUvIndex.this.width);
            }

            @Override
            public ContentChangeAnimation getAnimation(boolean forward) {
                return new LinearBottomCCA(500, -1) {
                    @Override
                    public void actionInit() {
                        // The panel layers reuse the CCA's own duration and offset so they keep
                        // pace with action, and the decor images start from the action given to
                        // animate, unlike the default entry.
                        int duration = getDuration(), offset = getOffset();
                        getPanelNaturePicture()
                                .initLayer(2, -1f, -.3f, duration, offset)
                                .setLayerVisible(2, true, true)
                                .setLayerTextAlpha(2, 0f, 1f)
                                .initLayer(1, -1f, 0f, duration, offset)
                                .setLayerVisible(1, true, true)
                                .setLayerTextAlpha(1, 0f, 1f)
                                .setLayerVisible(0, true, false)
                                .setImageMoveData(0, 4, 7)
                                .setImageDurationData(0, duration, offset)
                                .animate(() -> startDecorImagesAnimation(new int[]{R.id.ivUvIndexDecorStatic1,
                                                R.id.ivUvIndexDecorStatic2, R.id.ivUvIndexDecorStatic3},
                                        new int[]{1, 2, 3}));
                    }

                    @Override
                    public void action(float progress) {
                        // The old view slides right and fades while the new content slides in from
                        // the left. For example, at progress 0.5 the old view sits at +width/2,
                        // the new content at -width/2, and both are at alpha 0.5.
                        if (disappearingView != null) {
                            disappearingView.setTranslationX(width * progress);
                            disappearingView.setAlpha(1f - progress);
                        }
                        uvIndexContainer.setTranslationX(width * (progress - 1f));
                        uvIndexToolbar.setTranslationX(width * (progress - 1f));
                        uvIndexContainer.setAlpha(progress);
                        uvIndexToolbar.setAlpha(progress);
                    }
                };
            }
        };
    }

    @Override
    public void beforeDeletingForDefault(MhzSafeAction actionAfterDeleting) {
        View topPart = screenView.findViewById(R.id.uvIndexContainer), toolbar;
        toolbar = screenView.findViewById(R.id.uvIndexToolbar);
        // The top part and toolbar fade out first; only when that animator completes do the panel
        // layers play back to their starting values, with actionAfterDeleting handed to animate.
        SimpleValueAnimatorObservable.create(200, -1).subscribe(value -> {
            topPart.setAlpha(1f - value);
            toolbar.setAlpha(1f - value);
        }, () -> {
            getPanelNaturePicture()
                    .initLayer(1, .7f, 1f, 300, -1)
                    .setLayerVisible(1, true, false)
                    .setLayerTextAlpha(1, 1f, 0f)
                    .setLayerVisible(0, true, true)
                    .initLayer(2, -.3f, -1f, 300, -1)
                    .setLayerVisible(2, true, false)
                    .setLayerTextAlpha(2, 1f, 0f)
                    .setImageMoveData(0, 7, 4)
                    .setImageDurationData(0, 200, 100)
                    .animate(actionAfterDeleting);
        });
    }

    public void beforeDeletingForScreenWeatherNow(MhzSafeAction actionAfterDeleting) {
        // No exit animation is run for the weather screen, so the callback runs at once; a null
        // callback is allowed.
        if (actionAfterDeleting != null) actionAfterDeleting.action();
    }

    public void beforeDeletingForScreenInterstitial(MhzSafeAction actionAfterDeleting) {
        View topPart = screenView.findViewById(R.id.uvIndexContainer), toolbar;
        toolbar = screenView.findViewById(R.id.uvIndexToolbar);
        // This slide of two thirds of the width, with the fade, runs in parallel with the panel
        // animation and has no error or completion handler; only the panel's animate receives
        // actionAfterDeleting.
        SimpleValueAnimatorObservable.create(300).subscribe(value -> {
            topPart.setAlpha(1f - value);
            topPart.setTranslationX(value * width * .66f);
            toolbar.setAlpha(1f - value);
            toolbar.setTranslationX(value * width * .66f);
        }, null, null);
        getPanelNaturePicture()
                .initLayer(1, 0f, 0f, 0, 0)
                .setLayerVisible(1, true, true)
                .initLayer(2, -.3f, .7f, 500, -1)
                .setLayerVisible(2, true, true)
                .setImageMoveData(0, 7, 4)
                .setImageDurationData(0, 300, 100)
                .animate(actionAfterDeleting);
    }
}
