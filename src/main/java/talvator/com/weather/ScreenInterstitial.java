/*
 * Shows an interstitial screen whose only content is the inherited nature picture, set up through
 * the two constants below. Every getAddingStrategyAfter method delegates to
 * getAddingStrategyAfterScreenDialog. So whichever screen came before, this one is added with an
 * instant top content-change animation and no extra setup.
 */
package talvator.com.weather;

import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import talvator.com.weather.reactivity.MhzSafeAction1;
import talvator.com.weather.reactivity.ui.contentchanging.AddingStrategy;
import talvator.com.weather.reactivity.ui.contentchanging.ContentChangeAnimation;
import talvator.com.weather.reactivity.ui.contentchanging.InstantTopCCA;

public class ScreenInterstitial extends AdapterScreenNaturePicture {
    /**
     * Image index and third float for the nature-picture configuration; both are used in
     * buildInfoPNP below.
     */
    public static final int WORK_PLACE_SEASON_IMAGE = 4;
    public static final float WORK_PLACE_PANEL_DARK = 0.7f;

    public ScreenInterstitial(FragmentActivity activity, int layoutId, ViewGroup parentView, MhzSafeAction1<Throwable> onError) {
        super(activity, layoutId, parentView, onError);
    }

    /**
     * Same configuration as the error screen apart from the third float (0.7 here) and the image
     * index (4).
     */
    @Override
    protected PanelNaturePicture.Info buildInfoPNP() {
        return new PanelNaturePicture.Info(
                new float[]{10f, 0f, WORK_PLACE_PANEL_DARK},
                new boolean[]{false, true, true},
                WORK_PLACE_SEASON_IMAGE,
                true,
                21,
                10,
                true,
                false,
                true
        );
    }

    public AddingStrategy getAddingStrategyAfterScreenDialog() {
        // A new strategy is built on each call. getAnimation ignores will_add and returns a fresh
        // InstantTopCCA every time.
        return new AddingStrategy(activity, screenView, getPrevView()) {
            @Override
            public ContentChangeAnimation getAnimation(boolean will_add) {
                return new InstantTopCCA();
            }
        };
    }

    /**
     * Each preceding screen has its own method, but all of them return the dialog strategy. To
     * change one transition alone, give that method its own body.
     */
    public AddingStrategy getAddingStrategyAfterScreenMenuMain() {
        return getAddingStrategyAfterScreenDialog();
    }

    public AddingStrategy getAddingStrategyAfterScreenListDialog() {
        return getAddingStrategyAfterScreenDialog();
    }

    public AddingStrategy getAddingStrategyAfterScreenKpIndexAbout() {
        return getAddingStrategyAfterScreenDialog();
    }

    public AddingStrategy getAddingStrategyAfterScreenUvIndex() { return getAddingStrategyAfterScreenDialog(); }

    public AddingStrategy getAddingStrategyAfterScreenDewPoint() { return getAddingStrategyAfterScreenDialog(); }

    public AddingStrategy getAddingStrategyAfterScreenWeatherDailyForecast() {
        return getAddingStrategyAfterScreenDialog();
    }

    public AddingStrategy getAddingStrategyAfterScreenWeatherForecast() {
        return getAddingStrategyAfterScreenDialog();
    }

    public AddingStrategy getAddingStrategyAfterScreenSelectCountry() {
        return getAddingStrategyAfterScreenDialog();
    }
}
