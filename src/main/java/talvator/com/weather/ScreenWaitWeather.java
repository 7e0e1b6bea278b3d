/*
 * Shows the waiting screen: the app name and a please-wait panel over the nature picture panel.
 * buildInfoPNP gives the panel its starting state. Three strategies animate entry from the start
 * screen, from country selection or from a dialog. beforeDeletingForScreenWeatherNow fades the
 * wait panel out and moves the panel layers and season image back to where the start-screen entry
 * took them from.
 */
package talvator.com.weather;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import talvator.com.weather.changeweatherinfo.ScalableControl;
import talvator.com.weather.reactivity.MhzSafeAction;
import talvator.com.weather.reactivity.MhzSafeAction1;
import talvator.com.weather.reactivity.ui.AnimationHelper;
import talvator.com.weather.reactivity.ui.SimpleValueAnimatorObservable;
import talvator.com.weather.reactivity.ui.contentchanging.AdapterAddingStrategyInstantTopCCA;
import talvator.com.weather.reactivity.ui.contentchanging.AddingStrategy;

public class ScreenWaitWeather extends AdapterScreenNaturePicture {

    /**
     * Season image position this screen rests at; entry from the start screen moves the image from
     * 4 to this value, and the exit to the weather screen moves it back.
     */
    public static final int WORK_PLACE_SEASON_IMAGE = 2;

    /**
     * Resting value of layer 2, used both in the panel info and as the end of layer 2's entry
     * animation, so the two stay aligned.
     */
    public static final float WORK_PLACE_PANEL_DARK = .7F;

    public ScreenWaitWeather(FragmentActivity context, int index, ViewGroup viewGroup,
                             MhzSafeAction1<Throwable> onError) {
        super(context, index, viewGroup, onError);
        scalableControls.add(new ScalableControl(R.id.tvWaitAppName, R.dimen.font_size_header_h1, 3));
        scalableControls.add(new ScalableControl(R.id.tvWaitPleaseWait, R.dimen.font_size_header_h3));
    }

    @Override
    protected PanelNaturePicture.Info buildInfoPNP() {
        // The float array's third entry is WORK_PLACE_PANEL_DARK, the same value layer 2's entry
        // animation ends at.
        return new PanelNaturePicture.Info(new float[]{10, 0, WORK_PLACE_PANEL_DARK},
                new boolean[]{false, true, true},
                WORK_PLACE_SEASON_IMAGE, true,
                21, 10,
                true, true, true);
    }

    /**
     *  переход из SCREEN_START
     */
    public AddingStrategy getAddingStrategyAfterScreenStart() {
        return new AdapterAddingStrategyInstantTopCCA(activity, screenView, getPrevView()) {
            @Override
            public void onBeforeAdding() {
                // Image 0 is hidden, the wait panel is transparent and the upper part has weight
                // 3, which matches value 0 of the animator below.
                getPanelNaturePicture()
                        .initLayer(1, 0, 0, 0, 0)
                        .setLayerVisible(1, true, true)
                        .setImageVisible(0, false);
                setAlphaToZero(R.id.waitPanelWaiting);
                AnimationHelper.setLinearLayoutWeight((LinearLayout) screenView.findViewById(R.id.llWaitUpper), 3);
            }

            @Override
            public void onAfterAdding(MhzSafeAction actionOnFinish) {
                LinearLayout llWaitUpper = (LinearLayout) screenView.findViewById(R.id.llWaitUpper);
                View waitPanel = screenView.findViewById(R.id.waitPanelWaiting);
                SimpleValueAnimatorObservable.create(400).subscribe(value -> {
                    // Weight is 3 - value * 2, so it shrinks from 3 to 1 as the wait panel fades
                    // in; at 0.5 the weight is 2 and the alpha 0.5. This animator has no
                    // completion handler, and actionOnFinish goes only to the panel's animate.
                    AnimationHelper.setLinearLayoutWeight(llWaitUpper, 3 - value * 2);
                    waitPanel.setAlpha(value);
                });
                getPanelNaturePicture()
                        .startFDI()
                        .setImageAlphaData(0,0,1)
                        .setImageDurationData(0, 400, -1)
                        .setLayerTextAlpha(1, 0f, 1f)
                        .initLayer(1, 400, -1)
                        .setLayerVisible(0, true, true)
                        .initLayer(2, 1f, WORK_PLACE_PANEL_DARK, 400, -1)
                        .setLayerVisible(2, true, true)
                        .setLayerTextAlpha(2, 0f, 1f)
                        .setSeasonImageMoveDurData(4, WORK_PLACE_SEASON_IMAGE, 400, -1)
                        .animate(actionOnFinish);
            }
        };
    }

    /**
     *  переход из SCREEN_SELECT_COUNTRY
     */
    public AddingStrategy getAddingStrategyAfterScreenSelectCountry() {
        return new AdapterAddingStrategyInstantTopCCA(activity, screenView, getPrevView()) {
            @Override
            public void onBeforeAdding() {
                // The upper part is set straight to its final weight of 1, so only the container
                // fades in, and the animator's completion calls actionOnFinish.
                setAlphaToZero(R.id.waitContainer);
                AnimationHelper.setLinearLayoutWeight((LinearLayout) screenView.findViewById(R.id.llWaitUpper), 1);
            }

            @Override
            public void onAfterAdding(MhzSafeAction actionOnFinish) {
                View waitPanel = screenView.findViewById(R.id.waitContainer);
                SimpleValueAnimatorObservable.create(300)
                        .subscribe(waitPanel::setAlpha, actionOnFinish::action);
            }
        };
    }

    /**
     * Переход из диалогов
     */
    public AddingStrategy getAddingStrategyAfterScreenDialog() {
        // Same as the country-selection entry, except the fade is created with 500 instead of 300.
        return new AdapterAddingStrategyInstantTopCCA(activity, screenView, getPrevView()) {
            @Override
            public void onBeforeAdding() {
                setAlphaToZero(R.id.waitContainer);
                AnimationHelper.setLinearLayoutWeight((LinearLayout) screenView.findViewById(R.id.llWaitUpper), 1);
            }

            @Override
            public void onAfterAdding(MhzSafeAction actionOnFinish) {
                View waitPanel = screenView.findViewById(R.id.waitContainer);
                SimpleValueAnimatorObservable.create(500)
                        .subscribe(waitPanel::setAlpha, actionOnFinish::action);
            }
        };
    }

    /**
     *  для перехода на страничку погоды
     */
    public void beforeDeletingForScreenWeatherNow(MhzSafeAction actionAfterDeleting) {
        View waitPanel = screenView.findViewById(R.id.waitContainer);
        // Errors go to onError when it is set, and completion is not handled here, so the caller
        // is notified only through the panel's animate.
        SimpleValueAnimatorObservable.create(400, -1)
                .subscribe(value -> waitPanel.setAlpha(1f - value),
                        onError  != null ? onError::action : null, null);
        // Calls stopFDI to undo the startFDI begun on entry, moves the season image from
        // WORK_PLACE_SEASON_IMAGE back to 4, and fades layers 1 and 2 out, with layer 2 going from
        // the dark value back to 1.
        getPanelNaturePicture()
                .stopFDI()
                .setSeasonImageMoveDurData(WORK_PLACE_SEASON_IMAGE,4,400,-1)
                .initLayer(1, -.3f, -1f, 400, -1)
                .setLayerVisible(1, true, false)
                .setLayerTextAlpha(1, 1f, 0f)
                .initLayer(2, WORK_PLACE_PANEL_DARK, 1f, 400, -1)
                .setLayerVisible(2, true, false)
                .setLayerTextAlpha(2, 1f, 0f)
                .initLayer(0, 0, 0, 0, 0)
                .setLayerVisible(0, true, true)
                .animate(actionAfterDeleting);
    }

    @Override
    public int getAdditionalDelayForUpdatingWithAnimation() {return 2600;}
}
