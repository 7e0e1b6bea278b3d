/*
 * Drives an error or message screen: a panel with an optional title, body text, up to three
 * buttons and a picture, drawn over the nature-picture background inherited from the base screen.
 * The constructor registers the panel and the text controls in inherited lists. Callers then chain
 * setError, setErrorPanelImage and setNeutralButton, each of which returns the same instance.
 * setError must come before setNeutralButton, because setError always hides the neutral button and
 * removes its listener. The other methods supply enter and exit animations that pair an alpha fade
 * of the error panel with layer and image changes on the nature picture.
 */
package talvator.com.weather;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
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

public class ScreenError extends AdapterScreenNaturePicture {
    public static final int IMAGE_ATTENTION = 0;
    public static final int IMAGE_GREETING = 1;
    public static final int IMAGE_WELCOME_DOOR = 2;
    /**
     * Reset to false by the constructor and setError, and set by setNeutralButton to match the
     * neutral button's visibility.
     */
    private boolean isNeutralButtonVisible;

    public ScreenError(FragmentActivity activity, int layoutId, ViewGroup parentView,
                       MhzSafeAction1<Throwable> onError) {
        super(activity, layoutId, parentView, onError);
        panels.add(new BackgroundPanel(R.id.errorPanel, 3));

        // The title and body share the h3 font size dimension, and the three buttons use the h4
        // one.
        scalableControls.add(new ScalableControl(R.id.tvErrorTitle, R.dimen.font_size_header_h3, 2));
        scalableControls.add(new ScalableControl(R.id.tvErrorText, R.dimen.font_size_header_h3, 2));

        scalableControls.add(new ScalableControl(R.id.btnErrorButtonNeutral, R.dimen.font_size_header_h4, 3));
        scalableControls.add(new ScalableControl(R.id.btnErrorButtonNegative, R.dimen.font_size_header_h4, 3));
        scalableControls.add(new ScalableControl(R.id.btnErrorButtonPositive, R.dimen.font_size_header_h4, 3));

        isNeutralButtonVisible = false;
    }

    /**
     * Fixed configuration for the inherited nature picture. ScreenInterstitial passes the same
     * values except for the third float (-0.7 here, 0.7 there) and the image index (6 here, 4
     * there).
     */
    @Override
    protected PanelNaturePicture.Info buildInfoPNP() {
        return new PanelNaturePicture.Info(
                new float[]{10f, 0f, -0.7f},
                new boolean[]{false, true, true},
                6,
                true,
                21,
                10,
                true,
                false,
                true);
    }

    /**
     * A value of -1 for a string resource id means absent. A -1 title hides the title view. A
     * button is shown only when both its text id and its listener are given; otherwise it is
     * hidden. The body text has no such check and is always set, so errorText must be a real
     * resource id.
     */
    public ScreenError setError(int errorTitle, int errorText,
                                int buttonTextNegative, View.OnClickListener listenerNegative,
                                int buttonTextPositive, View.OnClickListener listenerPositive) {
        if (errorTitle != -1) {
            ((TextView) screenView.findViewById(R.id.tvErrorTitle)).setText(errorTitle);
            screenView.findViewById(R.id.tvErrorTitle).setVisibility(View.VISIBLE);
        } else
            screenView.findViewById(R.id.tvErrorTitle).setVisibility(View.GONE);

        ((TextView) screenView.findViewById(R.id.tvErrorText)).setText(errorText);


        Button bNeg = (Button) screenView.findViewById(R.id.btnErrorButtonNegative);
        if (buttonTextNegative != -1 && listenerNegative != null) {
            bNeg.setText(buttonTextNegative);
            bNeg.setOnClickListener(listenerNegative);
            bNeg.setVisibility(View.VISIBLE);
        } else
            bNeg.setVisibility(View.GONE);


        Button bPos = (Button) screenView.findViewById(R.id.btnErrorButtonPositive);
        if (buttonTextPositive != -1 && listenerPositive != null) {
            bPos.setText(buttonTextPositive);
            bPos.setOnClickListener(listenerPositive);
            bPos.setVisibility(View.VISIBLE);
        } else
            bPos.setVisibility(View.GONE);

        // The neutral button is always hidden and its listener dropped, so one shown for an
        // earlier error does not carry over. Call setNeutralButton afterwards to show it.
        Button bNeut = (Button) screenView.findViewById(R.id.btnErrorButtonNeutral);
        bNeut.setVisibility(View.GONE);
        bNeut.setOnClickListener(null);
        isNeutralButtonVisible = false;

        return this;
    }

    public ScreenError setErrorPanelImage(int code) {
        ImageView iv = (ImageView) screenView.findViewById(R.id.ivErrorPanelImage);
        switch (code) {
            case IMAGE_ATTENTION:
                iv.setImageResource(R.drawable.ic_attention_white);
                break;
            case IMAGE_GREETING:
                iv.setImageResource(R.drawable.ic_welcome);
                break;
            case IMAGE_WELCOME_DOOR:
                iv.setImageResource(R.drawable.ic_welcome2);
                break;
            // Unknown codes fall back to the attention icon, the same as IMAGE_ATTENTION.
            default:
                iv.setImageResource(R.drawable.ic_attention_white);
        }
        return this;
    }

    public ScreenError setNeutralButton(int errorButtonNeutral, View.OnClickListener listenerNeutral) {
        Button bNeut = (Button) screenView.findViewById(R.id.btnErrorButtonNeutral);
        // Follows the same -1/null rule as the other buttons. Unlike setError, the else branch
        // only hides the button and leaves any earlier listener attached.
        if (errorButtonNeutral != -1 && listenerNeutral != null) {
            bNeut.setText(errorButtonNeutral);
            bNeut.setOnClickListener(listenerNeutral);
            bNeut.setVisibility(View.VISIBLE);
            isNeutralButtonVisible = true;
        } else {
            bNeut.setVisibility(View.GONE);
            isNeutralButtonVisible = false;
        }
        return this;
    }

    /**
     * Only visibility changes here. Texts, listeners and isNeutralButtonVisible are left as they
     * were.
     */
    public void hideButtons() {
        ((Button) screenView.findViewById(R.id.btnErrorButtonNegative)).setVisibility(View.GONE);
        ((Button) screenView.findViewById(R.id.btnErrorButtonPositive)).setVisibility(View.GONE);
        ((Button) screenView.findViewById(R.id.btnErrorButtonNeutral)).setVisibility(View.GONE);
    }

    @Override
    public void setWeatherInfo(HashMap<String, Object> weatherInfo) {
        // Only the theme entry is used. If the key is present and its value is non-null, all three
        // buttons get the theme's button background colour. A missing key or a null value leaves
        // the buttons unchanged. The cast assumes the entry is a WeatherAppTheme.
        if (weatherInfo.containsKey("key_weather_app_theme")) {
            WeatherAppTheme theme = (WeatherAppTheme) weatherInfo.get("key_weather_app_theme");
            if (theme == null)
                return;

            screenView.findViewById(R.id.btnErrorButtonNegative)
                    .setBackgroundColor(theme.colorButtonBackground);
            screenView.findViewById(R.id.btnErrorButtonPositive)
                    .setBackgroundColor(theme.colorButtonBackground);
            screenView.findViewById(R.id.btnErrorButtonNeutral)
                    .setBackgroundColor(theme.colorButtonBackground);
        }
    }

    // ----------------- animations and transfers

    public AddingStrategy getAddingStrategyAfterScreenStart() {
        // Entry animation for when this screen follows the start screen. onBeforeAdding sets up
        // the picture and the panel, and onAfterAdding animates from that state.
        return new AdapterAddingStrategyInstantTopCCA(activity, screenView, getPrevView()) {
            @Override
            public void onBeforeAdding() {
                // Layer 1 is set up with zero values and no duration, and both layers 0 and 1 are
                // made visible. Image 0 is hidden and moved to position 6 so it can be faded in
                // later.
                ScreenError.this.getPanelNaturePicture().setLayerVisible(0, true, true)
                        .initLayer(1, 0f, 0f, 0, 0)
                        .setLayerVisible(1, true, true)
                        .setImageVisible(0, false)
                        .moveImageToPosition(0, 6);


                // Works with onAfterAdding, whose animator writes its values into this same
                // panel's alpha.
                setAlphaToZero(R.id.errorPanel);
            }

            @Override
            public void onAfterAdding(MhzSafeAction onAnimationEnd) {

                View panel = screenView.findViewById(R.id.errorPanel);
                // Each value the animator emits is written straight to the panel alpha.
                // onAnimationEnd is given here as the completion action and is also passed to the
                // picture animation below.
                SimpleValueAnimatorObservable.create(300, -1)
                        .subscribe(panel::setAlpha, onAnimationEnd::action);

                // Image 0 goes from alpha 0 to 1 over 400, and layer 2 is set up with -1 and -0.7
                // over the same 400. Layer 1's text alpha rises from 0 to 1, and layer 0 is
                // switched off.
                ScreenError.this.getPanelNaturePicture()
                        .setImageAlphaData(0, 0.0f, 1.0f)
                        .setImageDurationData(0, 400, 0)
                        .initLayer(2, -1f, -0.7f, 400, 0)
                        .setLayerVisible(2, true, true)
                        .initLayer(1, 0f, 0f, 0, 0)
                        .setLayerVisible(1, true, true)
                        .setLayerTextAlpha(1, 0f, 1f)
                        .setLayerVisible(0, true, false)
                        .animate(onAnimationEnd);
            }
        };
    }

    /**
     * Exit toward the wait-weather screen. The panel alpha is 1 - x for each animator value, so it
     * runs opposite to the entry fade. Errors go to onError when one was given. Layer 2 is set up
     * with -0.7 and 0.7 over 600 with its text kept opaque, and image 0 is moved from position 6
     * to 2.
     */
    public void beforeDeletingForScreenWaitWeather(MhzSafeAction onAnimationEnd) {
        View panel = screenView.findViewById(R.id.errorPanel);
        SimpleValueAnimatorObservable.create(300, -1)
                .subscribe(x -> panel.setAlpha(1.0f - x),
                        onError != null ? onError::action : null, null);

        getPanelNaturePicture().initLayer(1, 0f, 0f, 0, 0)
                .initLayer(2, -0.7f, 0.7f, 600, -1)
                .setLayerTextAlpha(2, 1f, 1f)
                .setImageMoveData(0, 6, 2)
                .setImageDurationData(0, 600, -1)
                .animate(onAnimationEnd);
    }

    /**
     * Exit toward the start screen, which reverses the entry values. Layer 2 goes from -0.7 to -1,
     * its text fades from 1 to 0, and it ends hidden. Image 0 moves from 6 to 4 while fading from
     * 1 to 0 over 600.
     */
    public void beforeDeletingForScreenStart(MhzSafeAction onAnimationEnd) {
        View panel = screenView.findViewById(R.id.errorPanel);
        SimpleValueAnimatorObservable.create(300, -1)
                .subscribe(x -> panel.setAlpha(1.0f - x),
                        onError != null ? onError::action : null, null);

        getPanelNaturePicture().initLayer(1, 0f, 0f, 0, 0)
                .initLayer(2, -0.7f, -1f, 600, -1)
                .setLayerTextAlpha(2, 1f, 0f)
                .setLayerVisible(2, true, false)
                .setImageMoveData(0, 6, 4)
                .setImageAlphaData(0, 1.0f, 0.0f)
                .setImageDurationData(0, 600, -1)
                .animate(onAnimationEnd);
    }
}
