/*
 * Explains the Kp index. Nine value buttons and setKpIndexValue set valueKpI, and showKpIndexInfo
 * fills the texts for that value from KpIndexInfo, while setWeatherInfo also shows or hides the
 * user's latitude. The rest is transition work: the adding strategies fade the screen's containers
 * in, and the beforeDeletingFor methods fade them out. Each of these also drives the nature
 * picture panel's layers to an end state that depends on the screen that comes next. Panel calls
 * configure a chain and end in animate(nextStrategy), whose completion moves the transition on to
 * its next step.
 */
package talvator.com.weather;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.util.HashMap;

import talvator.com.weather.changeweatherinfo.BackgroundPanel;
import talvator.com.weather.changeweatherinfo.ScalableControl;
import talvator.com.weather.reactivity.MhzSafeAction;
import talvator.com.weather.reactivity.MhzSafeAction1;
import talvator.com.weather.reactivity.ui.AnimationHelper;
import talvator.com.weather.reactivity.ui.SimpleValueAnimatorObservable;
import talvator.com.weather.reactivity.ui.contentchanging.AdapterAddingStrategyInstantTopCCA;
import talvator.com.weather.reactivity.ui.contentchanging.AddingStrategy;

public class ScreenKpIndexAbout extends AdapterScreenNaturePicture implements View.OnClickListener
{
    public static final float WORK_PLACE_PANEL_LIGHT = 0;
    public static final int WORK_PLACE_SI = 2;

    /**
     * Currently displayed index. It starts at 1 and is replaced by setKpIndexValue or a button
     * tap, then is read back by setWeatherInfo.
     */
    private int valueKpI;

    @Override
    public int getAdBannerFlags() { return 4 + 2 + 1; }

    public ScreenKpIndexAbout(FragmentActivity activity, int toolbarId, ViewGroup screenContainer, MhzSafeAction1<Throwable> onError)
    {
        super(activity, toolbarId, screenContainer, onError);

        // Registers the back and home buttons in the base screen's button map under keys 0 and 16.
        buttonItems.put(0, R.id.ibScreenBack);
        buttonItems.put(16, R.id.ibScreenHome);

        panels.add(new BackgroundPanel(R.id.kpIndexSubstrateSecondPanel, 3));
        // Each text view is paired with a font size dimension. Headers and the value use h3, and
        // the longer body texts use h4.
        scalableControls.add(new ScalableControl(R.id.tvKpIndexShortLabel, R.dimen.font_size_header_h3));
        scalableControls.add(new ScalableControl(R.id.tvKpIndexValue, R.dimen.font_size_header_h3));
        scalableControls.add(new ScalableControl(R.id.tvKpIndexMagneticFieldStateHeader, R.dimen.font_size_header_h3));
        scalableControls.add(new ScalableControl(R.id.tvKpIndexMagneticFieldState, R.dimen.font_size_header_h3));
        scalableControls.add(new ScalableControl(R.id.tvKpIndexMagneticStormHeader, R.dimen.font_size_header_h3));
        scalableControls.add(new ScalableControl(R.id.tvKpIndexMagneticStorm, R.dimen.font_size_header_h3));
        scalableControls.add(new ScalableControl(R.id.tvKpIndexPossibleConsequencesHeader, R.dimen.font_size_header_h3));
        scalableControls.add(new ScalableControl(R.id.tvKpIndexPossibleConsequences, R.dimen.font_size_header_h4));
        scalableControls.add(new ScalableControl(R.id.tvKpIndexYourLatitudeHeader, R.dimen.font_size_header_h3));
        scalableControls.add(new ScalableControl(R.id.tvKpIndexYourLatitude, R.dimen.font_size_header_h4));
        scalableControls.add(new ScalableControl(R.id.tvKpIndexHealthHeader, R.dimen.font_size_header_h3));
        scalableControls.add(new ScalableControl(R.id.tvKpIndexHealth, R.dimen.font_size_header_h4));

        // Default, so that setWeatherInfo still renders index 1 if setKpIndexValue was never
        // called.
        valueKpI = 1;

        int[] valueButtons = new int[] { R.id.btnKpIndexValue1, R.id.btnKpIndexValue2, R.id.btnKpIndexValue3, R.id.btnKpIndexValue4, R.id.btnKpIndexValue5,
        R.id.btnKpIndexValue6, R.id.btnKpIndexValue7, R.id.btnKpIndexValue8, R.id.btnKpIndexValue9 };

        // All nine buttons share this screen as their listener, and onClick tells them apart by
        // view id.
        for (int valueButtonId : valueButtons)
            screenView.findViewById(valueButtonId).setOnClickListener(this);
    }

    /**
     * Returns the fraction of the screen width at which the dark panel layer rests, leaving a
     * strip one button item wide. For example, with a width of 1080 and a dimension of 144 the
     * result is 1 - 144/1080 ≈ 0.867. A width of 0 returns the fixed 0.82 instead, because
     * dividing by it would give an infinite result.
     */
    public static float getDarkPanelOffsetX(Context context, float screenWidth)
    {
        if (screenWidth == 0)
            return 0.82f;

        Resources resources = context.getResources();
        return 1f - resources.getDimensionPixelSize(R.dimen.button_item_size_and_margin) / screenWidth;
    }

    // Fades out the info, button and toolbar containers, optionally sliding the containers to the right
    private void stepBeforeDeletingRemoveInfo(int duration, int delay, boolean moveContainers, MhzSafeAction nextStrategy)
    {
        View screenInfoContainer = screenView.findViewById(R.id.screenInfoContainer);
        View screenButtonContainer = screenView.findViewById(R.id.screenButtonContainer);
        View screenToolbar = screenView.findViewById(R.id.screenToolbar);

        // Alpha is 1 - value, so value 0 leaves everything visible and value 1 hides it. With
        // moveContainers set, the containers also slide right by value × 0.66 × width. On
        // completion, nextStrategy runs only when it is non-null; a null means nothing is chained
        // after the fade.
        SimpleValueAnimatorObservable
                .create(duration, delay)
                .subscribe(value ->
                {
                    screenInfoContainer.setAlpha(1 - value);
                    screenButtonContainer.setAlpha(1 - value);
                    screenToolbar.setAlpha(1 - value);

                    if (moveContainers)
                    {
                        screenInfoContainer.setTranslationX(value * width * 0.66f);
                        screenButtonContainer.setTranslationX(value * width * 0.66f);
                    }

                }, onError::action, nextStrategy != null ? nextStrategy::action : null);
    }

    @Override
    public void beforeDeletingForDefault(MhzSafeAction nextStrategy)
    {
        // The steps run strictly in sequence. The containers fade and slide out over 400 ms, and
        // only when that finishes does the panel start its layer animation. The panel's own
        // completion then calls nextStrategy.
        stepBeforeDeletingRemoveInfo(400, -1, true, () ->
        {
            getPanelNaturePicture()
                    .initLayer(1, 0, -1, 300, 200)
                    .setLayerVisible(1, true, false)
                    .setLayerTextAlpha(1, 1, 0)
                    .setLayerVisible(0, true, true)
                    .initLayer(2, getDarkPanelOffsetX(activity, width), 1f, 300, 200)
                    .setLayerVisible(2, true, false)
                    .setLayerTextAlpha(2, 1, 0)
                    .setImageMoveData(0, 2, 4)
                    .setImageDurationData(0, 200, 300)
                    .stopFDI()
                    .animate(nextStrategy);
        });
    }

    public void beforeDeletingForScreenWeatherNow(MhzSafeAction nextStrategy)
    {
        // No continuation is passed here, so the 300 ms fade and the panel animation below start
        // together. Only the panel's completion advances to nextStrategy.
        stepBeforeDeletingRemoveInfo(300, -1, false, null);

        getPanelNaturePicture()
                .setImageMoveData(0, 2, 4)
                .setImageDurationData(0, 600, -1)
                .initLayer(2, getDarkPanelOffsetX(activity, width), -1, 600, -1)
                .setLayerVisible(2, true, false)
                .setLayerTextAlpha(2, 1, 0)
                .initLayer(1, 0, -1, 600, -1)
                .setLayerVisible(1, true, false)
                .setLayerTextAlpha(1, 1, 0)
                .initLayer(0, 1, 0, 600, -1)
                .setLayerVisible(0, true, true)
                .stopFDI()
                .animate(nextStrategy);
    }

    public void beforeDeletingForScreenInterstitial(MhzSafeAction nextStrategy)
    {
        // As with the weather-now transition, the fade runs alongside the panel animation, which
        // alone calls nextStrategy.
        stepBeforeDeletingRemoveInfo(300, -1, false, null);

        getPanelNaturePicture()
                .setSeasonImageMoveDurData(2, 4, 300, 100)
                .initLayer(2, getDarkPanelOffsetX(activity, width), 0.7f, 300, 100)
                .stopFDI()
                .animate(nextStrategy);
    }

    public void beforeDeletingForScreenKpIndex(MhzSafeAction nextStrategy)
    {
        View screenInfoContainer = screenView.findViewById(R.id.screenInfoContainer);
        View otherButtonContainer = screenView.findViewById(R.id.otherButtonContainer);
        // The other buttons slide right by this margin times value, so at the end they are shifted
        // by exactly one and a half panel margins.
        final float marginScreenItems = activity.getResources().getDimensionPixelSize(R.dimen.panel_margin_and_half);

        final LinearLayout layout1Col0 = screenView.findViewById(R.id.fl2Col0);
        final LinearLayout layout1Col2 = screenView.findViewById(R.id.fl2Col2);
        final LinearLayout layout1Row0 = screenView.findViewById(R.id.ll2Row0);
        final LinearLayout layout1Row2 = screenView.findViewById(R.id.ll2Row2);
        final LinearLayout layout2Col0 = screenView.findViewById(R.id.fl4Col0);
        final LinearLayout layout2Col2 = screenView.findViewById(R.id.fl4Col2);
        final LinearLayout layout2Row0 = screenView.findViewById(R.id.ll4Row0);
        final LinearLayout layout2Row2 = screenView.findViewById(R.id.ll4Row2);
        final LinearLayout layout3Col0 = screenView.findViewById(R.id.fl7Col0);
        final LinearLayout layout3Col2 = screenView.findViewById(R.id.fl7Col2);
        final LinearLayout layout3Row0 = screenView.findViewById(R.id.ll7Row0);
        final LinearLayout layout3Row2 = screenView.findViewById(R.id.ll7Row2);

        // One 500 ms animator fades the info and other buttons and reshapes three grid groups
        // together. It has no completion of its own, because the panel animation below, started at
        // the same time with the same 500 ms, hands off to nextStrategy.
        SimpleValueAnimatorObservable
                .create(500, -1)
                .subscribe(value ->
                {
                    screenInfoContainer.setAlpha(1 - value);
                    otherButtonContainer.setAlpha(1 - value);
                    otherButtonContainer.setTranslationX(marginScreenItems * value);

                    // In each group the Col0 weight shrinks from 1 to 0 while Col2 grows from 0 to
                    // 1. Row0 and Row2 trade weight while their sum stays 8. Group 1 moves from
                    // 1/7 to 6/2, group 2 from 3/5 to 7/1, and group 3 from 6/2 to 8/0.
                    AnimationHelper.setLinearLayoutWeight(layout1Col0, 1 - value);
                    AnimationHelper.setLinearLayoutWeight(layout1Col2, value);
                    AnimationHelper.setLinearLayoutWeight(layout1Row0, 1 + 5 * value);
                    AnimationHelper.setLinearLayoutWeight(layout1Row2, 2 + 5 * (1 - value));
                    AnimationHelper.setLinearLayoutWeight(layout2Col0, 1 - value);
                    AnimationHelper.setLinearLayoutWeight(layout2Col2, value);
                    AnimationHelper.setLinearLayoutWeight(layout2Row0, 3 + 4 * value);
                    AnimationHelper.setLinearLayoutWeight(layout2Row2, 1 + 4 * (1 - value));
                    AnimationHelper.setLinearLayoutWeight(layout3Col0, 1 - value);
                    AnimationHelper.setLinearLayoutWeight(layout3Col2, value);
                    AnimationHelper.setLinearLayoutWeight(layout3Row0, 6 + 2 * value);
                    AnimationHelper.setLinearLayoutWeight(layout3Row2, 0 + 2 * (1 - value));

                }, onError::action, null);

        getPanelNaturePicture()
                .initLayer(2, getDarkPanelOffsetX(activity, width), 0.3f, 500, -1)
                .setSeasonImageMoveDurData(2, 1, 500, -1)
                .stopFDI()
                .animate(nextStrategy);
    }

    @Override
    public AddingStrategy getDefaultAddingStrategy()
    {
        // Mirrors beforeDeletingForDefault. Layer 1 runs from -1 to 0 instead of 0 to -1, layer 2
        // from 1 to the dark offset, image movement from 4 to 2, and text alpha from 0 to 1.
        return new AdapterAddingStrategyInstantTopCCA(activity, screenView, getPrevView())
        {
            @Override
            public void onBeforeAdding()
            {
                // The containers are made invisible before the screen is added, so they do not
                // show before the fade-in below starts.
                setAlphaToZero(R.id.screenInfoContainer, R.id.screenButtonContainer, R.id.screenToolbar);
            }

            @Override
            public void onAfterAdding(MhzSafeAction nextStrategy)
            {
                View screenInfoContainer = screenView.findViewById(R.id.screenInfoContainer);
                View screenButtonContainer = screenView.findViewById(R.id.screenButtonContainer);
                View screenToolbar = screenView.findViewById(R.id.screenToolbar);

                ScreenKpIndexAbout.this.getPanelNaturePicture()
                        .initLayer(1, -1, 0, 300, 200)
                        .setLayerVisible(1, true, true)
                        .setLayerTextAlpha(1, 0, 1)
                        .setLayerVisible(0, true, false)
                        .initLayer(2, 1f, getDarkPanelOffsetX(activity, ScreenKpIndexAbout.this.width), 300, 200)
                        .setLayerVisible(2, true, true)
                        .setLayerTextAlpha(2, 0, 1)
                        .setImageMoveData(0, 4, 2)
                        .setImageDurationData(0, 200, 300)
                        .animate(() -> SimpleValueAnimatorObservable
                                .create(300)
                                .subscribe(value ->
                                {
                                    screenInfoContainer.setAlpha(value);
                                    screenInfoContainer.setTranslationX((1 - value) * ScreenKpIndexAbout.this.width * 0.66f);
                                    screenToolbar.setAlpha(value);
                                    screenButtonContainer.setAlpha(value);
                                    screenButtonContainer.setTranslationX((1 - value) * ScreenKpIndexAbout.this.width * 0.66f);

                                }, ScreenKpIndexAbout.this.onError != null ? ScreenKpIndexAbout.this.onError::action : null, nextStrategy::action));
            }
        };
    }

    @Override
    public void setWeatherInfo(HashMap<String, Object> weatherInfo)
    {
        // A missing key, or a key mapped to null, hides the latitude rows. A non-Double value
        // would fail the cast with a ClassCastException.
        Double latitude = weatherInfo.containsKey("key_latitude") ? (Double)weatherInfo.get("key_latitude") : null;

        TextView tvKpIndexYourLatitudeHeader = screenView.findViewById(R.id.tvKpIndexYourLatitudeHeader);
        TextView tvKpIndexYourLatitude = screenView.findViewById(R.id.tvKpIndexYourLatitude);

        if (latitude == null)
        {
            tvKpIndexYourLatitudeHeader.setVisibility(View.GONE);
            tvKpIndexYourLatitude.setVisibility(View.GONE);

        } else
        {
            tvKpIndexYourLatitudeHeader.setVisibility(View.VISIBLE);
            tvKpIndexYourLatitude.setVisibility(View.VISIBLE);
            // Uses Double's string form plus a degree sign, for example 55.75 becomes "55.75°".
            tvKpIndexYourLatitude.setText(latitude + "\u00B0");
        }

        // Renders the stored value, so a value meant to appear must be set through setKpIndexValue
        // before this call.
        showKpIndexInfo(valueKpI);
    }

    /**
     * Only stores the value and returns this for chaining. The views are not updated until
     * setWeatherInfo or a button tap calls showKpIndexInfo.
     */
    public ScreenKpIndexAbout setKpIndexValue(int valueKpI)
    {
        this.valueKpI = valueKpI;
        return this;
    }

    private void showKpIndexInfo(int valueKpI)
    {
        // Storing the value keeps a tapped choice, so a later setWeatherInfo redraws the same
        // index.
        this.valueKpI = valueKpI;

        TextView tvKpIndexValue = screenView.findViewById(R.id.tvKpIndexValue);
        TextView tvKpIndexMagneticFieldState = screenView.findViewById(R.id.tvKpIndexMagneticFieldState);
        TextView tvKpIndexMagneticStorm = screenView.findViewById(R.id.tvKpIndexMagneticStorm);
        TextView tvKpIndexPossibleConsequences = screenView.findViewById(R.id.tvKpIndexPossibleConsequences);
        TextView tvKpIndexHealthHeader = screenView.findViewById(R.id.tvKpIndexHealthHeader);
        TextView tvKpIndexHealth = screenView.findViewById(R.id.tvKpIndexHealth);
        Resources resources = activity.getResources();

        tvKpIndexValue.setText(String.valueOf(valueKpI));
        tvKpIndexMagneticFieldState.setText(KpIndexInfo.getKpIndexMagneticState(this.valueKpI));
        // Of these texts, only the storm range lookup needs Resources; the other lookups take the
        // value alone.
        tvKpIndexMagneticStorm.setText(KpIndexInfo.getMagneticStormRange(resources, this.valueKpI));
        tvKpIndexPossibleConsequences.setText(KpIndexInfo.getKpIndexAftermath(this.valueKpI));
        //Show the health section only for high kp-index values
        if (this.valueKpI < 5)
        {
            tvKpIndexHealthHeader.setVisibility(View.GONE);
            tvKpIndexHealth.setVisibility(View.GONE);

        } else
        {
            tvKpIndexHealthHeader.setVisibility(View.VISIBLE);
            tvKpIndexHealth.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only the info container is hidden and faded back in. The toolbar and button containers are
     * left untouched.
     */
    public AddingStrategy getAddingStrategyAfterScreenKpIndex()
    {
        return new AdapterAddingStrategyInstantTopCCA(activity, screenView, getPrevView())
        {
            @Override
            public void onBeforeAdding()
            {
                setAlphaToZero(R.id.screenInfoContainer);
            }

            @Override
            public void onAfterAdding(MhzSafeAction nextStrategy)
            {
                View screenInfoContainer = screenView.findViewById(R.id.screenInfoContainer);

                SimpleValueAnimatorObservable
                        .create(300)
                        .subscribe(screenInfoContainer::setAlpha, ScreenKpIndexAbout.this.onError != null ? ScreenKpIndexAbout.this.onError::action : null, nextStrategy::action);

                // startFDI is called right after the fade is started rather than on its
                // completion, so the two run together. The beforeDeleting methods call stopFDI on
                // the same panel.
                ScreenKpIndexAbout.this.getPanelNaturePicture().startFDI();
            }
        };
    }

    //region View.OnClickListener
    @Override
    public void onClick(View view)
    {
        // Each of the nine button ids maps to its own index 1–9. An id that matches none of them
        // does nothing.
        int id = view.getId();

        if (id == R.id.btnKpIndexValue1)
            showKpIndexInfo(1);
        else if (id == R.id.btnKpIndexValue2)
            showKpIndexInfo(2);
        else if (id == R.id.btnKpIndexValue3)
            showKpIndexInfo(3);
        else if (id == R.id.btnKpIndexValue4)
            showKpIndexInfo(4);
        else if (id == R.id.btnKpIndexValue5)
            showKpIndexInfo(5);
        else if (id == R.id.btnKpIndexValue6)
            showKpIndexInfo(6);
        else if (id == R.id.btnKpIndexValue7)
            showKpIndexInfo(7);
        else if (id == R.id.btnKpIndexValue8)
            showKpIndexInfo(8);
        else if (id == R.id.btnKpIndexValue9)
            showKpIndexInfo(9);
    }
    //endregion
}
