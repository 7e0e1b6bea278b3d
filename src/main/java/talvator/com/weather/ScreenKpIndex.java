/*
 * Drives the Kp index screen: it fills headers, a diagram and a horizontal list from a
 * weather-info map, opens an explanatory dialog when the toggle image is tapped, and runs the
 * enter and exit animations used when other screens are added above or removed from it.
 * setWeatherInfo takes its data from the map keys "key_kpi" and "key_weather_app_theme". The
 * adding strategies first reset or hide views in onBeforeAdding, then fade or slide them back in
 * onAfterAdding. The beforeDeleting methods run the reverse transitions. The panel-weight state
 * left by beforeDeletingForScreenKpIndexAbout is exactly what stepBeforeAdding restores.
 */
package talvator.com.weather;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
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
 * The class is its own click listener; the constructor registers it only on the ivScreenToggle
 * image, so onClick always handles that one view.
 */
public class ScreenKpIndex extends AdapterScreenNaturePicture implements View.OnClickListener {

    /**
     * Null until setOnShowDialog is called; while it is null, taps on the toggle do nothing.
     */
    protected AdapterScreenNaturePicture.ShowDialogAction onShowDialog;

    public ScreenKpIndex(FragmentActivity activity,
                         int width,
                         ViewGroup screenContainer,
                         MhzSafeAction1<Throwable> onError) {

        super(activity, width, screenContainer, onError);

        // Pairs each integer key with a button view id for the superclass to use; the keys are
        // kept exactly as the superclass expects them.
        buttonItems.put(0, R.id.ibScreenBack);
        buttonItems.put(23, R.id.ibScreenDiagram);

        // Registered with the superclass before any scaling happens, together with the three
        // scalable headers below.
        decorationPanelInfos.add(new DecorationPanelInfo(6, R.id.staticDecorPanel, R.dimen.panel_margin_and_three_quarters, R.dimen.banner_bottom_height, 0.425f, Color.WHITE, true));

        scalableControls.add(new ScalableControl(R.id.tvScreenHeader1, R.dimen.font_size_header_h2, 3));
        scalableControls.add(new ScalableControl(R.id.tvScreenHeader2, R.dimen.font_size_header_h3, 3));
        scalableControls.add(new ScalableControl(R.id.tvKpIndexValues, R.dimen.font_size_header_h4, 3));

        //initializing buttons

        ImageView ivScreenToggle1 = screenView.findViewById(R.id.ivScreenToggle);
        // Registered here rather than in setWeatherInfo so the listener is attached once, while
        // setWeatherInfo only recolours the same view each time it runs.
        ivScreenToggle1.setOnClickListener(this);
    }

    @Override
    protected PanelNaturePicture.Info buildInfoPNP() {

        // Both arrays hold three entries and are read by index together, so an entry added to one
        // needs a matching entry in the other.
        final float[] arrImageDuration = {10.0f, 0.0f, 0.3f};
        final boolean[] arrMoveBackwards = {false, true, true};

        return new PanelNaturePicture.Info(arrImageDuration, arrMoveBackwards,
                1, true,
                21, 10,
                true, false, true);

    }

    /**
     * Returns this so the call can be chained right after the constructor.
     */
    public ScreenKpIndex setOnShowDialog(ShowDialogAction onShowDialog) {
        this.onShowDialog = onShowDialog;
        return this;
    }

    /**
     * Shows dialog with info on Kp Index
     */

    @Override
    public void onClick(View view) {

        // Without a receiver there is nowhere to show the dialog, so the panel is not even
        // inflated.
        if (onShowDialog == null) {
            return;
        }

        Resources res = activity.getResources();

        //Creating content view for dialog

        LayoutInflater inflater = LayoutInflater.from(activity);
        // this.root is passed only so the inflated views get correct layout params; attachToRoot
        // is false because the dialog receiver, not this screen, places the panel.
        View inflatedPanel = inflater.inflate(R.layout.panel_dialog_kp_index, this.root, false);

        //Setting scalable control elements

        ArrayList<ScalableControl> scalableControlsAtDialog = new ArrayList<>();

        // These use the two-argument ScalableControl constructor, unlike the screen's own
        // controls, so the dialog text scales by its own rules.
        scalableControlsAtDialog.add(new ScalableControl(R.id.tvKpIndexInfo, R.dimen.font_size_header_h4));
        scalableControlsAtDialog.add(new ScalableControl(R.id.tvKpIndexAftermathHeader, R.dimen.font_size_header_h3));
        scalableControlsAtDialog.add(new ScalableControl(R.id.tvKpIndexAftermathInfo, R.dimen.font_size_header_h4));
        scalableControlsAtDialog.add(new ScalableControl(R.id.tvKpIndexHealthHeader, R.dimen.font_size_header_h3));
        scalableControlsAtDialog.add(new ScalableControl(R.id.tvKpIndexHealthInfo, R.dimen.font_size_header_h4));

        //Showing Dialog

        onShowDialog.onShowDialog(new AdapterScreenNaturePicture.DialogData(res.getString(R.string.kp_index_dialog_header), inflatedPanel, scalableControlsAtDialog));

    }

    /**
     * Replaces/fills screen data based on given kpIndexInfo
     */

    @Override
    public void setWeatherInfo(HashMap<String, Object> args) {

        //Current Weather Info

        KpIndexInfo kpIndexInfo = null;
        // A missing key leaves kpIndexInfo null; the diagram and list are then left as they were,
        // while headers and colours are still set.
        if (args.containsKey("key_kpi")) {
            kpIndexInfo = (KpIndexInfo) args.get("key_kpi");
        }


        //Getting theme info - important for correct visualization - especially for nice button visualization

        WeatherAppTheme weatherAppTheme = null;
        // A missing theme is not an error: each colour below falls back to Color.rgb(0, 48, 96).
        if (args.containsKey("key_weather_app_theme")) {
            weatherAppTheme = (WeatherAppTheme) args.get("key_weather_app_theme");
        }

        //Setting screen headers/titles

        TextView tvScreenHeader1 = screenView.findViewById(R.id.tvScreenHeader1); //main header 1
        TextView tvScreenHeader2 = screenView.findViewById(R.id.tvScreenHeader2); //main header 2

        tvScreenHeader1.setText(R.string.weather_label_kp_index);
        tvScreenHeader2.setText(R.string.kp_index_header_forecast);

        //This is the header under toolbar having several views - raw painting is done here

        View screenHeader = screenView.findViewById(R.id.screenHeader);
        // The header background is rebuilt on every call, so a new theme colour takes effect the
        // next time setWeatherInfo runs.
        Drawable backgroundDrawable = new talvator.com.weather.CustomBackgroundDrawable(5, weatherAppTheme == null ? Color.rgb(0, 48, 96) : weatherAppTheme.colorSecondPanelBackground);
        screenHeader.setBackground(backgroundDrawable);

        //Setting (almost) standard designed button via WeatherAppTheme

        int single_size_px = activity.getResources().getDimensionPixelSize(R.dimen.single_size);

        ImageView ivScreenToggle1 = screenView.findViewById(R.id.ivScreenToggle);
        // The image is drawn square, single_size_px on each side, and tinted with the theme's
        // button colour or the same fallback.
        WeatherAppTheme.setImage(activity, R.raw.aqi_help_inverse, ivScreenToggle1, weatherAppTheme == null ? Color.rgb(0, 48, 96) : weatherAppTheme.colorButtonBackground, single_size_px, single_size_px);

        //Setting diagram

        KpIndexDiagram kpIndexDiagram = screenView.findViewById(R.id.kpIndexDiagram);
        if (kpIndexInfo != null) {
            kpIndexDiagram.setData(kpIndexInfo.data);
        }

        // A new horizontal LinearLayoutManager replaces the old one on every call; item data is
        // handled separately below.
        RecyclerView recyclerView = screenView.findViewById(R.id.rvList);
        LinearLayoutManager lm = new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false);

        recyclerView.setLayoutManager(lm);

        if (kpIndexInfo != null) {
            // On the first call an adapter is created; on later calls the existing adapter is
            // re-initialised and told to redraw, so the scroll view keeps one adapter. The cast
            // assumes only KpIndexRecyclerAdapter is ever set on rvList.
            if (recyclerView.getAdapter() == null) {
                recyclerView.setAdapter(new KpIndexRecyclerAdapter(kpIndexInfo, activity, weatherAppTheme));
            } else {
                ((KpIndexRecyclerAdapter) recyclerView.getAdapter()).init(kpIndexInfo, activity, weatherAppTheme);
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        }

    }

    /**
     * Puts every view changed by beforeDeletingForScreenKpIndexAbout back to that animation's
     * value-0 state. With value 0 its formulas give ll2Row0 1+5=6 and ll2Row2 2, ll4Row0 3+4=7 and
     * ll4Row2 1, ll7Row0 6+2=8 and ll7Row2 0, column weights 0 and 1, and otherButtonContainer
     * hidden and offset. Those are the exact values set here, so a later adding strategy starts
     * from the undeleted layout.
     */
    private void stepBeforeAdding() {
        // Besides the weight reset, these five parts are hidden and moved back to x = 0, ready to
        // be faded in by onAfterAdding.
        int[] ids = new int[]{R.id.staticDecorPanel, R.id.screenInfoContainer, R.id.screenButtonContainer, R.id.screenToolbar, R.id.screenHeader};
        for (int id: ids) {
            View view = screenView.findViewById(id);
            view.setAlpha(0f);
            view.setTranslationX(0f);
        }

        screenView.findViewById(R.id.otherButtonContainer).setTranslationX(activity.getResources().getDimensionPixelSize(R.dimen.panel_margin_and_half));
        screenView.findViewById(R.id.otherButtonContainer).setAlpha(0f);
        screenView.findViewById(R.id.llSubHeaderValues).setAlpha(1f);

        final LinearLayout fl2Col0 = screenView.findViewById(R.id.fl2Col0);
        final LinearLayout fl2Col2 = screenView.findViewById(R.id.fl2Col2);
        final LinearLayout ll2Row0 = screenView.findViewById(R.id.ll2Row0);
        final LinearLayout ll2Row2 = screenView.findViewById(R.id.ll2Row2);
        AnimationHelper.setLinearLayoutWeight(fl2Col0, 0f);
        AnimationHelper.setLinearLayoutWeight(fl2Col2, 1f);
        AnimationHelper.setLinearLayoutWeight(ll2Row0, 6f);
        AnimationHelper.setLinearLayoutWeight(ll2Row2, 2f);

        final LinearLayout fl4Col0 = screenView.findViewById(R.id.fl4Col0);
        final LinearLayout fl4Col2 = screenView.findViewById(R.id.fl4Col2);
        final LinearLayout ll4Row0 = screenView.findViewById(R.id.ll4Row0);
        final LinearLayout ll4Row2 = screenView.findViewById(R.id.ll4Row2);
        AnimationHelper.setLinearLayoutWeight(fl4Col0, 0f);
        AnimationHelper.setLinearLayoutWeight(fl4Col2, 1f);
        AnimationHelper.setLinearLayoutWeight(ll4Row0, 7f);
        AnimationHelper.setLinearLayoutWeight(ll4Row2, 1f);

        final LinearLayout fl7Col0 = screenView.findViewById(R.id.fl7Col0);
        final LinearLayout fl7Col2 = screenView.findViewById(R.id.fl7Col2);
        final LinearLayout ll7Row0 = screenView.findViewById(R.id.ll7Row0);
        final LinearLayout ll7Row2 = screenView.findViewById(R.id.ll7Row2);
        AnimationHelper.setLinearLayoutWeight(fl7Col0, 0f);
        AnimationHelper.setLinearLayoutWeight(fl7Col2, 1f);
        AnimationHelper.setLinearLayoutWeight(ll7Row0, 8f);
        AnimationHelper.setLinearLayoutWeight(ll7Row2, 0f);
    }

    //Strategy methods

    public AddingStrategy getAddingStrategyAfterScreenListDialog() {

        // Used when a list dialog is removed from above this screen: only the five main parts are
        // hidden and faded back. Weights, translations and the panel picture are left alone.
        return new AdapterAddingStrategyInstantTopCCA(activity, screenView, getPrevView()) {

            @Override
            public void onBeforeAdding() {
                setAlphaToZero(new int[]{R.id.staticDecorPanel, R.id.screenInfoContainer, R.id.screenButtonContainer, R.id.screenToolbar, R.id.screenHeader});
            }

            @Override
            public void onAfterAdding(final MhzSafeAction onAfterAnimationEnds) {

                final View viewPanel = screenView.findViewById(R.id.staticDecorPanel);
                final View viewScreenInfoContainer = screenView.findViewById(R.id.screenInfoContainer);
                final View screenButtonContainer = screenView.findViewById(R.id.screenButtonContainer);
                final View screenToolbar = screenView.findViewById(R.id.screenToolbar);
                final View screenHeader = screenView.findViewById(R.id.screenHeader);

                int animationDuration = 300;

                //Static Panel & Weather: Fading In

                SimpleValueAnimatorObservable.create(animationDuration, -1).subscribe(value -> {

                    // All five parts take the same value in each callback, so they reach full
                    // opacity together; the third subscribe argument passes onAfterAnimationEnds,
                    // so the caller's continuation runs from this fade.
                    viewPanel.setAlpha(value);
                    viewScreenInfoContainer.setAlpha(value);
                    screenButtonContainer.setAlpha(value);
                    screenToolbar.setAlpha(value);
                    screenHeader.setAlpha(value);

                }, null, onAfterAnimationEnds::action);

            }
        };
    }

    //Adding screen after (and also above) adding screen regarding interstitial.

    public AddingStrategy getAddingStrategyAfterScreenInterstitial() {
        // Used after an interstitial: it performs the full stepBeforeAdding reset, slides the info
        // and button containers in from the right, and animates the panel picture at the same
        // time.
        return new AdapterAddingStrategyInstantTopCCA(activity, screenView, getPrevView()) {

            // Resetting alpha & translation of the screen parts before they are animated in

            @Override
            public void onBeforeAdding() {
                ScreenKpIndex.this.stepBeforeAdding();
            }

            @Override
            public void onAfterAdding(final MhzSafeAction onAfterAnimationEnds) {

                final View viewPanel = screenView.findViewById(R.id.staticDecorPanel);
                final View viewScreenInfoContainer = screenView.findViewById(R.id.screenInfoContainer);
                final View screenButtonContainer = screenView.findViewById(R.id.screenButtonContainer);
                final View screenToolbar = screenView.findViewById(R.id.screenToolbar);
                final View screenHeader = screenView.findViewById(R.id.screenHeader);

                int animationDuration = 400;

                //Static Panel & Weather: Fading In

                SimpleValueAnimatorObservable.create(animationDuration, animationDuration).subscribe(value -> {

                    //Setting alpha int rang 0 .. 1

                    viewScreenInfoContainer.setAlpha(value);
                    // The offset shrinks from 66% of the screen width to zero; for width 1000,
                    // value 0 gives 660 px, 0.5 gives 330 px and 1 gives 0.
                    viewScreenInfoContainer.setTranslationX((1f - value) * ScreenKpIndex.this.width * 0.66f);

                    screenButtonContainer.setAlpha(value);
                    screenButtonContainer.setTranslationX((1f - value) * ScreenKpIndex.this.width * 0.66f);

                    screenToolbar.setAlpha(value);
                    screenHeader.setAlpha(value);
                    viewPanel.setAlpha(value);


                }, null, onAfterAnimationEnds::action);


                //Panel Animation

                ScreenKpIndex.this.getPanelNaturePicture().
                        initLayer(1, 0f, 0f, 0, 0).
                        initLayer(2, 0.7f, 0.3f, 500, 300).
                        setImageMoveData(0, 4, 1).
                        setImageDurationData(0, 500, 300).
                        animate(null);

            }

        };
    }

    /**
     * Used when ScreenKpIndexAbout is removed from above. Its exit animation never fades the
     * toolbar or button container, and fades the header out without moving it, so these stay or
     * are brought back to opaque. Only the info container and the decor panel fade in.
     */
    public AddingStrategy getAddingStrategyAfterScreenKpIndexAbout() {
        return new AdapterAddingStrategyInstantTopCCA(activity, screenView, getPrevView()) {

            // Resetting the screen parts; button container, toolbar & header stay visible

            @Override
            public void onBeforeAdding() {

                ScreenKpIndex.this.stepBeforeAdding();

                // stepBeforeAdding has just set these three to alpha 0, so they are restored to 1
                // here to avoid a visible flash to invisible.
                screenView.findViewById(R.id.screenButtonContainer).setAlpha(1f);
                screenView.findViewById(R.id.screenToolbar).setAlpha(1f);
                screenView.findViewById(R.id.screenHeader).setAlpha(1f);
            }

            @Override
            public void onAfterAdding(final MhzSafeAction onAfterAnimationEnds) {

                final View viewPanel = screenView.findViewById(R.id.staticDecorPanel);
                final View viewScreenInfoContainer = screenView.findViewById(R.id.screenInfoContainer);

                // The no-argument create() is used here, unlike the explicit durations in the
                // other strategies.
                SimpleValueAnimatorObservable.create().subscribe(value -> {

                    //Setting alpha int rang 0 .. 1

                    viewScreenInfoContainer.setAlpha(value);
                    viewPanel.setAlpha(value);

                }, null, onAfterAnimationEnds::action);

            }


        };
    }

    /**
     * Starts animation before deleting {@link ScreenKpIndexAbout}.
     */

    public void beforeDeletingForScreenKpIndexAbout(MhzSafeAction onAfterAnimationEnds) {

        // Moves the screen to the state shown under ScreenKpIndexAbout: the panel, info container,
        // header and sub-header values fade out, the other buttons slide in, and the column and
        // row weights shift. stepBeforeAdding undoes every one of these changes.
        final View viewPanel = screenView.findViewById(R.id.staticDecorPanel);
        final View viewScreenInfoContainer = screenView.findViewById(R.id.screenInfoContainer);
        final View screenHeader = screenView.findViewById(R.id.screenHeader);
        final View otherButtonContainer = screenView.findViewById(R.id.otherButtonContainer);

        final float translationStartOtherButtonContainer = activity.getResources().getDimensionPixelSize(R.dimen.panel_margin_and_half);

        final View llSubHeaderValues = screenView.findViewById(R.id.llSubHeaderValues);

        final LinearLayout fl2Col0 = screenView.findViewById(R.id.fl2Col0);
        final LinearLayout fl2Col2 = screenView.findViewById(R.id.fl2Col2);
        final LinearLayout ll2Row0 = screenView.findViewById(R.id.ll2Row0);
        final LinearLayout ll2Row2 = screenView.findViewById(R.id.ll2Row2);

        final LinearLayout fl4Col0 = screenView.findViewById(R.id.fl4Col0);
        final LinearLayout fl4Col2 = screenView.findViewById(R.id.fl4Col2);
        final LinearLayout ll4Row0 = screenView.findViewById(R.id.ll4Row0);
        final LinearLayout ll4Row2 = screenView.findViewById(R.id.ll4Row2);

        final LinearLayout fl7Col0 = screenView.findViewById(R.id.fl7Col0);
        final LinearLayout fl7Col2 = screenView.findViewById(R.id.fl7Col2);
        final LinearLayout ll7Row0 = screenView.findViewById(R.id.ll7Row0);
        final LinearLayout ll7Row2 = screenView.findViewById(R.id.ll7Row2);

        // Errors go to onError and no completion callback is given here; the caller's continuation
        // comes from the panel animation at the end of the method.
        SimpleValueAnimatorObservable.create(500, -1).subscribe(value -> {

            //Setting alpha from 1..0

            viewPanel.setAlpha(1f - value);
            viewScreenInfoContainer.setAlpha(1f - value);
            screenHeader.setAlpha(1f - value);

            //otherButtonContainer: fading & sliding in (0..1)

            otherButtonContainer.setAlpha(value);
            otherButtonContainer.setTranslationX((1f - value) * translationStartOtherButtonContainer);

            llSubHeaderValues.setAlpha(1f - value);

            // The two column weights always add to 1, moving from 0/1 to 1/0 as value goes from 0
            // to 1.
            AnimationHelper.setLinearLayoutWeight(fl2Col0, value);
            AnimationHelper.setLinearLayoutWeight(fl2Col2, 1f - value);
            // Row 0 and row 2 always add to 8 in each group, so only their ratio changes. For the
            // 2-group at value 0.5 the weights are 3.5 and 4.5; at value 1 they are 1 and 7.
            AnimationHelper.setLinearLayoutWeight(ll2Row0, 1f + (1f - value) * 5);
            AnimationHelper.setLinearLayoutWeight(ll2Row2, 2f + value * 5);

            AnimationHelper.setLinearLayoutWeight(fl4Col0, value);
            AnimationHelper.setLinearLayoutWeight(fl4Col2, 1f - value);
            AnimationHelper.setLinearLayoutWeight(ll4Row0, 3f + (1f - value) * 4);
            AnimationHelper.setLinearLayoutWeight(ll4Row2, 1f + value * 4);

            AnimationHelper.setLinearLayoutWeight(fl7Col0, value);
            AnimationHelper.setLinearLayoutWeight(fl7Col2, 1f - value);
            AnimationHelper.setLinearLayoutWeight(ll7Row0, 6f + (1f - value) * 2);
            AnimationHelper.setLinearLayoutWeight(ll7Row2, 0f + value * 2);


        }, onError::action, null);


        //Animation panel image

        int animationDurationAppear = 500;

        // The dark layer's horizontal offset comes from ScreenKpIndexAbout itself, so this
        // screen's panel ends where that screen's panel starts. The caller is notified when this
        // animation finishes.
        this.getPanelNaturePicture().
                initLayer(1, 0f, 0f, animationDurationAppear, -1).
                initLayer(2, 0.3f, ScreenKpIndexAbout.getDarkPanelOffsetX(this.activity, this.width), animationDurationAppear, -1).
                setImageMoveData(0, 1, 2).
                setImageDurationData(0, animationDurationAppear, -1).
                animate(onAfterAnimationEnds);
    }

    /**
     * Starts animation before deleting {@link ScreenListDialog}.
     */

    public void beforeDeletingForScreenListDialog(MhzSafeAction onAfterAnimationEnds) {

        // The info fade runs without a completion callback, so it runs alongside the panel
        // animation, and onAfterAnimationEnds fires when the panel finishes.
        stepBeforeDeletingRemoveInfo();

        // Each layer is set up and made visible before animate; layer 1 starts with zero values
        // and layer 2 moves between 0.3 and 0.7.
        this.getPanelNaturePicture().
                initLayer(1, 0f, 0f, 0, 0).setLayerVisible(1, true, true).
                initLayer(2, 0.3f, 0.7f, 400, -1).setLayerVisible(2, true, true).
                animate(onAfterAnimationEnds);
    }

    /**
     * Starts animation before deleting for the menu section screen.
     */

    public void beforeDeletingForScreenMenuSection(MhzSafeAction onAfterAnimationEnds) {

        stepBeforeDeletingRemoveInfo();

        // The transition runs from this screen's panel info to the info obtained from
        // extractNextInfo, so the panel blends into what the next screen shows.
        this.getPanelNaturePicture().prepareTransition(this.getInfo(), extractNextInfo(), 400, -1, 400, -1);
        this.getPanelNaturePicture().animate(onAfterAnimationEnds);

    }

    /**
     * The shared fade-out for the two exits that remove the whole screen: all five main parts go
     * from alpha 1 to 0 together.
     */
    private void stepBeforeDeletingRemoveInfo() {

        final View viewPanel = screenView.findViewById(R.id.staticDecorPanel);
        final View viewScreenInfoContainer = screenView.findViewById(R.id.screenInfoContainer);
        final View screenButtonContainer = screenView.findViewById(R.id.screenButtonContainer);
        final View screenToolbar = screenView.findViewById(R.id.screenToolbar);
        final View screenHeader = screenView.findViewById(R.id.screenHeader);

        // No completion callback is passed, so callers must take completion from their own panel
        // animation; errors go to onError.
        SimpleValueAnimatorObservable.create(300, -1).subscribe(value -> {

            //Setting alpha from 1..0

            viewPanel.setAlpha(1f - value);
            viewScreenInfoContainer.setAlpha(1f - value);
            screenToolbar.setAlpha(1f - value);
            screenHeader.setAlpha(1f - value);
            screenButtonContainer.setAlpha(1f - value);

        }, onError::action, null);

    }

    /**
     * A fixed value that does not depend on the screen's data.
     */
    @Override
    public int getAdBannerFlags() {
        return 7;
    }
}
