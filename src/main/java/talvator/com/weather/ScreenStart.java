/*
 * Start screen with the app name and logo. It scales the title font before being added, then fades
 * in over the previous screen. When removed it plays one of three exits. Toward the weather-now
 * screen the title drops and the logo rises with a spin while both fade; toward wait-weather it
 * ends at once; toward any other screen the container fades out. Each exit path calls the given
 * action when it finishes.
 */
package talvator.com.weather;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;

import talvator.com.weather.changeweatherinfo.ScalableControl;
import talvator.com.weather.reactivity.MhzSafeAction;
import talvator.com.weather.reactivity.MhzSafeAction1;
import talvator.com.weather.reactivity.ui.SimpleValueAnimatorObservable;
import talvator.com.weather.reactivity.ui.contentchanging.AdapterAddingStrategyInstantTopCCA;
import talvator.com.weather.reactivity.ui.contentchanging.AddingStrategy;
import talvator.com.weather.reactivity.ui.contentchanging.ContentChangeBehaviorAdapter;

public class ScreenStart extends ContentChangeBehaviorAdapter {
    /**
     * Font-scaling entries applied in onBeforeAdding; the constructor adds the app-name title.
     */
    protected final ArrayList<ScalableControl> scalableControls = new ArrayList<>();

    public ScreenStart(FragmentActivity context, int screenViewId, ViewGroup screensHolder, MhzSafeAction1<Throwable> errorHandler) {
        super(context, screenViewId, screensHolder, errorHandler);
        scalableControls.add(new ScalableControl(R.id.tvStartAppName, R.dimen.font_size_header_h1, 3));
    }

    @Override
    public void onBeforeAdding() {
        // Scaling runs before the base class's adding step, so the title already has its final
        // size when shown.
        ScalableControl.applyScalingToControls(activity, screenView, scalableControls);
        super.onBeforeAdding();
    }

    @Override
    public AddingStrategy getDefaultAddingStrategy() {
        // The previous screen's view is passed when one exists, and null otherwise.
        return new AdapterAddingStrategyInstantTopCCA(activity, screenView, previous != null ? previous.getBehaviorView() : null) {
            @Override
            public void onBeforeAdding() {
                screenView.findViewById(R.id.startContainer).setAlpha(0.0f);
            }

            @Override
            public void onAfterAdding(MhzSafeAction ma_final) {
                View container = screenView.findViewById(R.id.startContainer);
                SimpleValueAnimatorObservable
                        .create()
                        .subscribe(
                                container::setAlpha,
                                ma_final::action
                        );
            }
        };
    }

    /**
     * Fades the container out over durationMain ms and calls ma_final when done.
     */
    private void beforeDeletingRemoveInfo(int durationMain, MhzSafeAction ma_final) {
        View container = screenView.findViewById(R.id.startContainer);
        SimpleValueAnimatorObservable
                .create(durationMain)
                .subscribeWithDamper(
                        f -> container.setAlpha(1.0f - f),
                        ma_final::action
                );
    }

    public void beforeDeletingForScreenWeatherNow(MhzSafeAction ma_final) {

        float height = screenView.getHeight();
        TextView tvStartAppName = screenView.findViewById(R.id.tvStartAppName);
        // The title drifts down by a quarter of its distance to the bottom of the screen view: on
        // a 1600 px view with the title at y = 1200 that is 100 px. The logo moves up by a quarter
        // of its own y and turns one full rotation.
        final float tvStartAppNameDirectionY = (height - tvStartAppName.getY()) / 4.0f;

        View ivStartLogoImage = screenView.findViewById(R.id.ivStartLogoImage);
        final float ivStartLogoImageDirectionY = ivStartLogoImage.getY() / 4.0f;

        SimpleValueAnimatorObservable
                .create(400)
                .subscribeWithDamper(
                        f -> {
                            tvStartAppName.setTranslationY(tvStartAppNameDirectionY * f);
                            tvStartAppName.setAlpha(1.0f - f);

                            ivStartLogoImage.setTranslationY(-ivStartLogoImageDirectionY * f);
                            ivStartLogoImage.setRotation(360.0f * f);
                            ivStartLogoImage.setAlpha(1.0f - f);
                        },
                        ma_final::action
                );
    }

    public void beforeDeletingForScreenWaitWeather(MhzSafeAction ma_final) {
        // No animation toward wait-weather; the action runs immediately, and a null action is
        // tolerated.
        if (ma_final != null) ma_final.action();
    }

    @Override
    public void beforeDeletingForDefault(MhzSafeAction ma_final) {
        beforeDeletingRemoveInfo(300, ma_final);
    }
}
