/*
 * Adapts ScreenAqIndex for forecast display by overwriting inherited flags and layer positions
 * after the parent constructor and recoloring the levels header. Its nature picture uses a darker
 * value of 0.7 for the third layer. Arriving from the plain index screen reuses the forecast entry
 * animation. Leaving toward the index screen fades two containers, turns the header from colorText
 * to colorPanelText over 500 ms and moves layer 2 from layerDarkToPos, finishing with onComplete.
 */
package talvator.com.weather;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import talvator.com.weather.reactivity.MhzSafeAction;
import talvator.com.weather.reactivity.MhzSafeAction1;
import talvator.com.weather.reactivity.ui.SimpleValueAnimatorObservable;
import talvator.com.weather.reactivity.ui.contentchanging.AddingStrategy;

public class ScreenAqIndexForecast extends ScreenAqIndex {

    //region fields
    //region constants
    public static final float
            WORK_PLACE_PANEL_DARK = 0.7f;
    public static final int
            WORK_PLACE_SEASON_IMAGE = 1;
    //endregion constants
    //endregion fields

    public ScreenAqIndexForecast(FragmentActivity activity, int layoutId, ViewGroup appearCoords, MhzSafeAction1<Throwable> onError) {
        // The fields below are assigned after super returns, so anything the parent constructor
        // computed from them saw its own values.
        super(activity, layoutId, appearCoords, onError);
        isNowInfo = false;
        isLeft = false;
        isNormal = false;
        layerLightFromPos = -1;
        layerLightToPos = -0.3f;
        layerDarkFromPos = 1;
        layerDarkToPos = 0.7f;

        seasonPosition = 1;
        TextView levelsHeader = (TextView)screenView.findViewById(R.id.tvAqIndexLevelsHeader);
        // The header is looked up defensively, so a layout without it keeps its default color.
        if (levelsHeader != null) {
            levelsHeader.setTextColor(activity.getResources().getColor(R.color.theme_text));
        }
    }

    //region build panel nature picture
    @Override
    protected PanelNaturePicture.Info buildInfoPNP() {
        return new PanelNaturePicture.Info(new float[]{10, 0, WORK_PLACE_PANEL_DARK}
                , new boolean[]{false, true, true}
                , WORK_PLACE_SEASON_IMAGE
                , true
                , 21, 10, true, false, true);
    }

    //endregion build panel nature picture

    //region adding-deleting
    //region adding
    public AddingStrategy getAddingStrategyAfterScreenAqIndex() {
        // Both entry paths share one strategy.
        return getAddingStrategyAfterScreenAqIndexForecast();
    }

    //endregion adding

    //region deleting
    public void beforeDeletingForScreenAqIndex(MhzSafeAction onComplete) {
        View decor = screenView.findViewById(R.id.aqIndexDecorPanel),
                info = screenView.findViewById(R.id.aqIndexInfoContainer);

        // Only the decor panel and the info container fade here; the toolbar keeps its alpha,
        // unlike the about screen's exit.
        SimpleValueAnimatorObservable.create(500, -1)
                .subscribe(aFloat -> {
                    decor.setAlpha(1f - aFloat);
                    info.setAlpha(1f - aFloat);
                }, null, null);

        TextView title = (TextView)screenView.findViewById(R.id.tvAqIndexLevelsHeader);
        // Reverses the about screen's header transition and needs WAT already set by
        // setWeatherInfo.
        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(),
                WAT.colorText,
                WAT.colorPanelText);
        colorAnimation.setDuration(500);

        colorAnimation.addUpdateListener(animator -> {
            int color = (int)animator.getAnimatedValue();
            title.setTextColor(color);
        });
        colorAnimation.start();

        //add animation
        getPanelNaturePicture()
                .initLayer(1, 0, 0, 0, 0)
                .setLayerVisible(1, true, true)
                .initLayer(2, layerDarkToPos, -0.3f, 500, -1)
                .setLayerVisible(2, true, true)
                .setSeasonImageMoveDurData(seasonPosition, 7, 500, -1)
                .animate(onComplete);
    }
    //endregion deleting
    //endregion adding-deleting

}
