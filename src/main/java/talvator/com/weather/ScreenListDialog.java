/*
 * Builds a list screen with a two-line header, a horizontal selectable list, an optional apply
 * button and a layered nature-picture panel, and animates that screen in and out. The
 * builder-style setters store the apply listener and layout weights, and setWeatherInfo reads
 * them, so those setters must be called before it; setHeaderResId, setRecyclerAdapter and
 * showHomeButton act on screenView at once. Each getAddingStrategy variant sets the entrance for a
 * given previous screen. Each beforeDeleting variant sets the exit, calling the caller's action
 * when its animation ends.
 */
package talvator.com.weather;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;

import talvator.com.weather.changeweatherinfo.BackgroundPanel;
import talvator.com.weather.changeweatherinfo.DecorationPanelInfo;
import talvator.com.weather.changeweatherinfo.ScalableControl;
import talvator.com.weather.helpers.DrawTextHelper;
import talvator.com.weather.reactivity.MhzSafeAction;
import talvator.com.weather.reactivity.MhzSafeAction1;
import talvator.com.weather.reactivity.ui.AnimationHelper;
import talvator.com.weather.reactivity.ui.SimpleValueAnimatorObservable;
import talvator.com.weather.reactivity.ui.contentchanging.AdapterAddingStrategyInstantTopCCA;
import talvator.com.weather.reactivity.ui.contentchanging.AddingStrategy;
import talvator.com.weather.reactivity.ui.contentchanging.ContentChangeAnimation;
import talvator.com.weather.reactivity.ui.contentchanging.LinearBottomCCA;

/**
 * A screen with a selectable list
 */
public class ScreenListDialog extends AdapterScreenNaturePictureToggleButton{
    public static final int WORK_PLACE_SI = 0x0001;
    public static final float WORK_PLACE_PANEL_DARK = 0.70f;

    /**
     * Read only in setWeatherInfo; while it is null, no apply button is created there.
     */
    private View.OnClickListener applyListener;

    private float upperWeight;
    private float lowerWeight;
    /**
     * Set only by setLayoutWeight, and the weights are written to the layout only when it is true,
     * so the defaults 1.25 and 0.75 are never applied and the layout keeps its own weights unless
     * a caller sets them.
     */
    private boolean isWeightChanged;

    public ScreenListDialog(FragmentActivity activity, int screenResId,
                           ViewGroup root, MhzSafeAction1<Throwable> onError){
        // The inherited collections filled below are used only after the superclass constructor
        // has run.
        super(activity, screenResId, root, onError);

        // Registers the back and home buttons under the keys 0 and 16 of the inherited buttonItems
        // map.
        buttonItems.put(0, R.id.ibScreenBack);
        buttonItems.put(16, R.id.ibScreenHome);
        // Both header lines get the same scaling setup with different font-size dimensions, so
        // each half of a split header scales independently.
        scalableControls.add(new ScalableControl(
                R.id.tvScreenHeader1,
                R.dimen.font_size_header_h2,
                3));
        scalableControls.add(new ScalableControl(
                R.id.tvScreenHeader2,
                R.dimen.font_size_header_h3,
                3));

        upperWeight = 1.25f;
        lowerWeight = 0.75f;
        isWeightChanged = false;
    }

    /**
     * Splits the header text across two TextViews at a space near the middle, keeping the space at
     * the end of the first line. If getIndexForSpaceInMiddle gives 6 for "Select location", the
     * lines are "Select " and "location". With no space it returns -1, so "Weather" (length 7)
     * splits at 7 / 2 = 3 into "Weat" and "her".
     */
    public ScreenListDialog setHeaderResId(int headerResId){
        String header = activity.getResources().getString(headerResId);
        if(header != null){
            int spaceInd = DrawTextHelper.getIndexForSpaceInMiddle(header);
            if(spaceInd == -1) spaceInd = header.length() / 2;
            TextView tvHeader1 = (TextView) screenView.findViewById(R.id.tvScreenHeader1);
            TextView tvHeader2 = (TextView) screenView.findViewById(R.id.tvScreenHeader2);
            tvHeader1.setText(header.substring(0, spaceInd + 1));
            tvHeader2.setText(header.substring(spaceInd + 1));
        }
        return this;
    }

    /**
     * @param listener A listener for click on the Apply Button
     * @return This class
     */
    public ScreenListDialog setApplyClickListener(View.OnClickListener listener){
        applyListener = listener;
        return this;
    }

    /**
     * Does nothing when the layout has no rvList; the list's horizontal layout manager is only set
     * later, in setWeatherInfo.
     */
    public ScreenListDialog setRecyclerAdapter(SelectableRecyclerAdapter<? extends RecyclerView.ViewHolder> adapter){
        RecyclerView rv = (RecyclerView) this.screenView.findViewById(R.id.rvList);
        if(rv != null)
            rv.setAdapter(adapter);
        return this;
    }

    public ScreenListDialog setLayoutWeight(float upperWeight, float lowerWeight){
        this.upperWeight = upperWeight;
        this.lowerWeight = lowerWeight;
        // Marks the weights as explicit so setWeatherInfo applies them to both containers.
        isWeightChanged = true;
        return this;
    }

    /**
     * GONE rather than INVISIBLE, so a hidden home button takes no space in the toolbar.
     */
    public ScreenListDialog showHomeButton(boolean isVisible){
        View v = this.screenView.findViewById(R.id.ibScreenHome);
        if(v != null)
            v.setVisibility(
                isVisible ? View.VISIBLE : View.GONE
            );
        return this;
    }

    /**
     * Adds a decoration panel for the static decoration view
     * @return This class
     */
    public ScreenListDialog setDecorationPanelInfo(int offsetX,
                                                   int duration,
                                                   float scaleK,
                                                   boolean isNatural){
        // Each call appends another entry for the same staticDecorPanel view, so calling this
        // twice registers two decoration infos.
        decorationPanelInfos.add(new DecorationPanelInfo(
                6,
                R.id.staticDecorPanel,
                offsetX, duration,
                scaleK, -1, isNatural
        ));
        return this;
    }

    /**
     * Appends without checking for duplicates; the inherited list is shared with the controls
     * added in the constructor.
     */
    public ScreenListDialog addScalableControl(ScalableControl sc){
        scalableControls.add(sc);
        return this;
    }

    public ScreenListDialog addBackgroundPanel(BackgroundPanel bp){
        panels.add(bp);
        return this;
    }

    @Override
    public void setWeatherInfo(HashMap<String, Object> weatherInfo){
        // Without a theme under this key the method returns at once, leaving the toggle, the list
        // layout manager, the weights and the apply button unset. A value of another type under
        // the key makes the cast throw.
        WAT = weatherInfo.containsKey("key_weather_app_theme")
                ? (WeatherAppTheme) weatherInfo.get("key_weather_app_theme")
                : null;
        if(WAT == null) return;

        // Both toggle calls work on the view whose id getToggleButtonId returns, which is
        // ivScreenToggle here.
        drawToggleButton();
        initToggleButton();
        initHeaderBackground(R.id.screenHeader);

        // Set on every call, so it replaces any layout manager already on the list; items are laid
        // out left to right, not reversed.
        RecyclerView rv = (RecyclerView) screenView.findViewById(R.id.rvList);
        rv.setLayoutManager(
                new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL,
                        false));

        if(isWeightChanged){
            LinearLayout llScreenListContainer = (LinearLayout) screenView.findViewById(R.id.screenListContainer);
            // Only the two containers' weights change; their ratio decides how the height is split
            // between the list and the button area.
            AnimationHelper.setLinearLayoutWeight(llScreenListContainer, upperWeight);
            LinearLayout llScreenButtonContainer = (LinearLayout) screenView.findViewById(R.id.screenButtonContainer);
            AnimationHelper.setLinearLayoutWeight(llScreenButtonContainer, lowerWeight);
        }

        ///Setting the apply button
        FrameLayout.LayoutParams lpMainButton = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        );

        FrameLayout flContainer = (FrameLayout) screenView.findViewById(R.id.flContainer1);
        // Clearing first means repeated calls to setWeatherInfo never stack a second apply button
        // in the container.
        if(flContainer != null) flContainer.removeAllViews();

        // The button is built only when a listener exists and the container is present; otherwise
        // the container stays empty after the clear above.
        if(applyListener != null && flContainer != null){
            MenuMainItem applyButton = new MenuMainItem(activity);
            applyButton.setId(R.id.menuButtonApply);
            applyButton.setMenuType(1001);
            // MATCH_PARENT on both axes makes the button fill the whole container.
            applyButton.setLayoutParams(lpMainButton);

            flContainer.addView(applyButton);

            applyButton.setOnClickListener(applyListener);
        }
    }

    @Override
    public int getAdBannerFlags(){
        return 7;
    }

    @Override
    protected int getToggleButtonId(){
        return R.id.ivScreenToggle;
    }

    /**
     * Used when no screen-specific entrance applies. The four upper views start hidden, then the
     * nature panel layers and sun movement run with 200 ms duration and 300 ms delay. After that,
     * a 300 ms fade brings the views back in, with the info container sliding in from the right
     * and the header from the left.
     */
    @Override
    public AddingStrategy getDefaultAddingStrategy(){
        return new AdapterAddingStrategyInstantTopCCA(
                activity,
                screenView,
                getPrevView()){
            @Override
            public void onBeforeAdding(){
                setAlphaToZero(new int[] {
                        R.id.staticDecorPanel,
                        R.id.screenInfoContainer,
                        R.id.screenToolbar,
                        R.id.screenHeader
                });
            }

            @Override
            public void onAfterAdding(MhzSafeAction action){
                final View v1 = screenView.findViewById(R.id.staticDecorPanel);
                final View v2 = screenView.findViewById(R.id.screenInfoContainer);
                final View v3 = screenView.findViewById(R.id.screenToolbar);
                final View v4 = screenView.findViewById(R.id.screenHeader);
                // Shared by every panel step below so that the layers and the sun move in step.
                int delay = 300;
                int duration = 200;
                ScreenListDialog.this.getPanelNaturePicture()
                        .initLayer(1, -1f, 0f,
                                duration, delay)
                        .setLayerVisible(1, true, true)
                        .setLayerTextAlpha(1, 0f, 1f)
                        .setLayerVisible(0, true, false)
                        .initLayer(2, 1.0f, 0.7f, duration, delay)
                        .setLayerVisible(2, true, true)
                        .setLayerTextAlpha(2, 0f, 1f)
                        ///Movement of the sun
                        .setImageMoveData(0, 4, 1)
                        .setImageDurationData(0, duration, delay)
                        .animate(() -> SimpleValueAnimatorObservable.create(300)
                            .subscribe(
                                    (changedVal) -> {
                                        v1.setAlpha(changedVal);
                                        v2.setAlpha(changedVal);
                                        // The slide spans two thirds of the width: at a value of
                                        // 0.5 with width 1000 the offset is 0.5 * 1000 * 0.66 =
                                        // 330 px, and at 1 it is 0, the resting place.
                                        v2.setTranslationX((1f - changedVal) * ScreenListDialog.this.width * 0.66f);
                                        v3.setAlpha(changedVal);
                                        v4.setAlpha(changedVal);
                                        // Mirrors the info container's offset, so the header
                                        // enters from the opposite side by the same distance.
                                        v4.setTranslationX((changedVal - 1f) * ScreenListDialog.this.width * 0.66f);
                                    },
                                    null, action::action
                            )
                       );
            }
        };
    }

    /**
     * A plain 300 ms fade of the four upper views with no sliding and no change to the nature
     * panel; the caller's action goes to the subscription.
     */
    public AddingStrategy getAddingStrategyAfterScreenMenuSection(){
        return new AdapterAddingStrategyInstantTopCCA(
                activity,
                screenView,
                getPrevView()){
            @Override
            public void onBeforeAdding(){
                setAlphaToZero(new int[] {
                        R.id.staticDecorPanel,
                        R.id.screenInfoContainer,
                        R.id.screenToolbar,
                        R.id.screenHeader
                });
            }

            @Override
            public void onAfterAdding(MhzSafeAction action){
                final View v1 = screenView.findViewById(R.id.staticDecorPanel);
                final View v2 = screenView.findViewById(R.id.screenInfoContainer);
                final View v3 = screenView.findViewById(R.id.screenToolbar);
                final View v4 = screenView.findViewById(R.id.screenHeader);

                SimpleValueAnimatorObservable.create(300, -1)
                        .subscribe(
                                (changedVal) -> {
                                    v1.setAlpha(changedVal);
                                    v2.setAlpha(changedVal);
                                    v3.setAlpha(changedVal);
                                    v4.setAlpha(changedVal);
                                }, null, action::action);
            }
        };
    }

    /**
     * Same fade as after the menu section; getAddingStrategyAfterScreenDialog reuses this
     * strategy.
     */
    public AddingStrategy getAddingStrategyAfterScreenKpIndex(){
        return new AdapterAddingStrategyInstantTopCCA(
                activity,
                screenView,
                getPrevView()){
            @Override
            public void onBeforeAdding(){
                setAlphaToZero(new int[] {
                        R.id.staticDecorPanel,
                        R.id.screenInfoContainer,
                        R.id.screenToolbar,
                        R.id.screenHeader
                });
            }

            @Override
            public void onAfterAdding(MhzSafeAction action){
                final View v1 = screenView.findViewById(R.id.staticDecorPanel);
                final View v2 = screenView.findViewById(R.id.screenInfoContainer);
                final View v3 = screenView.findViewById(R.id.screenToolbar);
                final View v4 = screenView.findViewById(R.id.screenHeader);

                SimpleValueAnimatorObservable.create(300, -1)
                        .subscribe(
                                (changedVal) -> {
                                    v1.setAlpha(changedVal);
                                    v2.setAlpha(changedVal);
                                    v3.setAlpha(changedVal);
                                    v4.setAlpha(changedVal);
                                }, null, action::action);
            }
        };
    }

    /**
     * With no previous screen there is nothing to slide away, so it falls back to the default
     * entrance.
     */
    public AddingStrategy getAddingStrategyAfterScreenWeatherNow(){
        if(previous == null)
            return getDefaultAddingStrategy();

        // Views are looked up once in onBeforeAdding and kept in fields, so onAfterAdding and the
        // content animation rely on onBeforeAdding having run first.
        return new AddingStrategy(
                activity,
                screenView, getPrevView()){
            ///Views that are required for animation
            private View staticDecorPanel;
            private View screenHeader;
            private View screenInfoContainer;
            private View screenToolbar;

            @Override
            public void onBeforeAdding(){
                staticDecorPanel = screenView.findViewById(R.id.staticDecorPanel);
                screenHeader = screenView.findViewById(R.id.screenHeader);
                screenInfoContainer = screenView.findViewById(R.id.screenInfoContainer);
                screenToolbar = screenView.findViewById(R.id.screenToolbar);

                screenHeader.setAlpha(0f);
                screenInfoContainer.setAlpha(0f);
                screenToolbar.setAlpha(0f);
                staticDecorPanel.setAlpha(0f);

                // Parks the info container one full width off to the right; the content animation
                // slides it back to 0.
                screenInfoContainer.setTranslationX(ScreenListDialog.this.width);
            }

            @Override
            public void onAfterAdding(MhzSafeAction action){
                // Fades only three views; the info container's alpha and position come from the
                // content animation's action method instead.
                SimpleValueAnimatorObservable.create(300, -1)
                        .subscribe(
                                (changedVal) -> {
                                    staticDecorPanel.setAlpha(changedVal);
                                    screenHeader.setAlpha(changedVal);
                                    screenToolbar.setAlpha(changedVal);
                                }, action::action);
            }

            @Override
            public boolean isAfterAdding(){
                return true;
            }

            @Override
            public ContentChangeAnimation getAnimation(boolean pIsRight){
                // A 450 ms content change; actionInit starts the panel layers with the same
                // duration and offset it reports, so the panel and the slide run together.
                return new LinearBottomCCA(450, -1){
                    @Override
                    public void actionInit(){
                        int duration = getDuration();
                        int offset = getOffset();

                        ///Set dark foreground
                        ScreenListDialog.this.getPanelNaturePicture()
                                .initLayer(2, 1f, 0.7f,
                                        duration, offset)
                                .setLayerVisible(2, true, true)
                                .setLayerTextAlpha(2, 0f, 1f)
                                ///Second dim background to up screen
                                .initLayer(1, 1f, 0f,
                                        duration, offset)
                                .setLayerVisible(1, true, true)
                                .setLayerTextAlpha(1, 0f, 1f)
                                ///Hide nature from panel
                                .setLayerVisible(0, true, false)
                                ///Setting movement of the sun
                                .setSeasonImageMoveDurData(4, 1, duration, offset)
                                .animate(null);
                    }

                    @Override
                    public void action(float value){
                        // The previous screen's view may be absent, so it is moved only when
                        // present.
                        if(disappearingView != null)
                            disappearingView.setTranslationX(-value * width);
                        // Worked through with width 1080 and value 0.25: the old view sits at
                        // -270, the info container at 0.75 * 1080 = 810 with alpha 0.25; at 1 the
                        // old view is a full width to the left and the info container rests at 0.
                        screenInfoContainer.setTranslationX((1f - value) * width);
                        screenInfoContainer.setAlpha(value);
                    }
                };
            }
        };
    }

    public AddingStrategy getAddingStrategyAfterScreenDialog(){
        return getAddingStrategyAfterScreenKpIndex();
    }

    /**
     * The four views fade in over 400 ms while the sun moves with the same 400 ms duration and 400
     * ms delay, so both finish together. The caller's action goes only to the fade's subscription.
     */
    public AddingStrategy getAddingStrategyAfterScreenInterstitial(){
        return new AdapterAddingStrategyInstantTopCCA(
                activity,
                screenView,
                getPrevView()){
            @Override
            public void onBeforeAdding(){
                setAlphaToZero(new int[] {
                        R.id.staticDecorPanel,
                        R.id.screenInfoContainer,
                        R.id.screenToolbar,
                        R.id.screenHeader
                });
            }

            @Override
            public void onAfterAdding(MhzSafeAction action){
                final View v1 = screenView.findViewById(R.id.staticDecorPanel);
                final View v2 = screenView.findViewById(R.id.screenInfoContainer);
                final View v3 = screenView.findViewById(R.id.screenToolbar);
                final View v4 = screenView.findViewById(R.id.screenHeader);

                SimpleValueAnimatorObservable.create(400, 400)
                        .subscribe(
                                (changedVal) -> {
                                    v1.setAlpha(changedVal);
                                    v2.setAlpha(changedVal);
                                    v3.setAlpha(changedVal);
                                    v4.setAlpha(changedVal);
                                }, null, action::action);

                ScreenListDialog.this.getPanelNaturePicture()
                        .setSeasonImageMoveDurData(4, 1, 400, 400)
                        .animate(null);
            }
        };
    }

    /**
     * Fades the four upper views from 1 to 0 by using 1 - value. When pIsInfoMoved is set, the
     * info container slides right and the header slides left by up to two thirds of the width, the
     * reverse of the default entrance. Errors go to onError, and a null pAction leaves nothing to
     * run when the fade ends.
     */
    private void stepBeforeDeletingRemoveInfo(final int pDuration,
                                                final int pDelay,
                                                final boolean pIsInfoMoved,
                                                final MhzSafeAction pAction){
        ///Hiding views in the upper part
        View v1 = screenView.findViewById(R.id.staticDecorPanel);
        View v2 = screenView.findViewById(R.id.screenInfoContainer);
        View v3 = screenView.findViewById(R.id.screenToolbar);
        View v4 = screenView.findViewById(R.id.screenHeader);

        ///Animating the panel
        SimpleValueAnimatorObservable.create(pDuration, pDelay)
                .subscribe((changedValue) -> {
                             v1.setAlpha(1f - changedValue);
                             v2.setAlpha(1f - changedValue);
                             v3.setAlpha(1f - changedValue);
                             v4.setAlpha(1f - changedValue);
                             if(pIsInfoMoved){
                                 v2.setTranslationX(changedValue * width * 0.66f);
                                 v4.setTranslationX(-changedValue * width * 0.66f);
                             }
                         },
                         onError::action,
                         pAction != null ? pAction::action : null);
    }

    /**
     * The two steps run in sequence: the panel reversal is started only from the fade's completion
     * action, and pAC is handed to that second animation, so the caller resumes only after both.
     * Layers 1 and 2 and the sun movement from 1 to 4 reverse the default entrance's values.
     */
    @Override
    public void beforeDeletingForDefault(MhzSafeAction pAC){
        ///Step 1: Remove views and bottom panel
        stepBeforeDeletingRemoveInfo(400, -1, true, () -> {
            ///Step 2: Show the next background
            getPanelNaturePicture()
                    .initLayer(1, 0f, -1f,
                            300, 200)
                    .setLayerVisible(1, true, false)
                    .setLayerTextAlpha(1, 1f, 0f)
                    .setLayerVisible(0, true, true)
                    .initLayer(0, 0f, 0f, 0, 0)
                    .initLayer(2, 0.7f, 1f,
                            300, 200)
                    .setLayerVisible(2, true, false)
                    .setLayerTextAlpha(2, 1f, 0f)
                    ///Movement of the sun
                    .setImageMoveData(0, 1, 4)
                    .setImageDurationData(0, 200, 300)
                    .animate(pAC);
        });
    }

    /**
     * The fade gets no completion action, so it runs alongside the sun movement, and pAction is
     * tied only to the panel animation.
     */
    public void beforeDeletingForScreenInterstitial(MhzSafeAction pAction){
        stepBeforeDeletingRemoveInfo(300, -1, false, null);
        getPanelNaturePicture()
                .setImageMoveData(0, 1, 4)
                .setImageDurationData(0, 300, 100)
                .animate(pAction);
    }

    public void beforeDeletingForScreenWeatherNow(MhzSafeAction pAction){
        // This transition has no exit animation, so the caller continues at once; a null action is
        // skipped.
        if(pAction != null) pAction.action();
    }

    public void beforeDeletingForScreenMenuSection(MhzSafeAction pAction){
        stepBeforeDeletingRemoveInfo(300, -1, false, null);
        // The dark layer's end position is offset by the value ScreenMenuSection computes for this
        // width, so it ends where that screen's dark panel expects it.
        float darkPanelOffsetX = ScreenMenuSection.getDarkPanelOffsetX(
                activity, width);
        getPanelNaturePicture()
                .setImageMoveData(0, 1, 0)
                .setImageDurationData(0, 600, -1)
                .initLayer(2, 0.7f, -1f + darkPanelOffsetX, 600, -1)
                .setLayerVisible(2, true, true)
                .setBI_MAD(22,
                        0f, 1f, 600, -1)
                .animate(pAction);
    }

    public void beforeDeletingForScreenKpIndex(MhzSafeAction pAction){
        // The 300 ms fade runs alongside the 400 ms panel step, and only the panel step reports
        // completion through pAction.
        stepBeforeDeletingRemoveInfo(300, -1, false, null);
        getPanelNaturePicture()
                .initLayer(2, 0.7f, 0.3f, 400, -1)
                .setLayerVisible(2, true, true)
                .animate(pAction);
    }

    public void beforeDeletingForScreenDialog(MhzSafeAction pAction){
        // The 600 ms season-image movement and dark layer run alongside the 300 ms fade, so
        // pAction fires when the longer panel animation ends.
        stepBeforeDeletingRemoveInfo(300, -1, false, null);
        getPanelNaturePicture()
                .setSeasonImageMoveDurData(1, 6, 600, -1)
                .initLayer(2, 0.7f, -0.7f, 600, -1)
                .setLayerVisible(2, true, true)
                .animate(pAction);
    }
}
