/*
 * Runs a menu screen: it attaches one stored click listener to five menu items and animates the
 * menu in or out depending on the neighbouring screen. Each adding strategy first resets the menu
 * container and bar in onBeforeAdding, then animates them in while the nature-picture panel moves
 * its layers 0, 1 and 2. The beforeDeleting methods fade the menu out on their own animator and
 * pass nextAction to the panel animation, so the following step waits for the panel rather than
 * for the menu fade. Call setOnClickListener before setWeatherInfo, because setWeatherInfo
 * attaches whatever listener is stored at that moment.
 */
package talvator.com.weather;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import java.util.HashMap;

import talvator.com.weather.changeweatherinfo.BackgroundImage;
import talvator.com.weather.reactivity.MhzSafeAction;
import talvator.com.weather.reactivity.MhzSafeAction1;
import talvator.com.weather.reactivity.ui.SimpleValueAnimatorObservable;
import talvator.com.weather.reactivity.ui.contentchanging.AdapterAddingStrategyInstantTopCCA;
import talvator.com.weather.reactivity.ui.contentchanging.AddingStrategy;
import talvator.com.weather.reactivity.ui.contentchanging.ContentChangeAnimation;
import talvator.com.weather.reactivity.ui.contentchanging.LinearBottomCCA;

public class ScreenMenuMain extends AdapterScreenNaturePicture {
    public final static int WORK_PLACE_SI = 0;
    /**
     * Stays null until setOnClickListener is called, so items wired before then receive a null
     * listener.
     */
    private View.OnClickListener clickListener;

    public ScreenMenuMain(FragmentActivity activity, int screenType, ViewGroup parent, MhzSafeAction1<Throwable> errorAction) {
        super(activity, screenType, parent, errorAction);
        // Registers four buttons under fixed integer keys in the inherited map, and registers the
        // season branch image as a background image.
        buttonItems.put(0, R.id.ibMenuBack);
        buttonItems.put(13, R.id.ibNetworkError);
        buttonItems.put(15, R.id.ibLocationError);
        buttonItems.put(25, R.id.ibNewRelease);
        backImages.add(new BackgroundImage(R.id.ivMenuSeasonBranch, 1, 0));
    }

    // Relative X offset of the dark panel, leaving room for one button item on the left
    public static float getDarkPanelOffsetX(Context context, float panelWidth) {
        // With panelWidth 1000 and a dimension of 150 px, the result is 1 - 0.15 = 0.85. A width
        // of zero returns .8 instead of dividing, because float division by zero would give
        // negative infinity here.
        return panelWidth == 0 ? .8f : 1f - context.getResources().getDimensionPixelSize(R.dimen.button_item_size_and_margin)/ panelWidth;
    }

    /**
     * Returns this so calls can be chained, but the return type is the base class, so a chain sees
     * only base-class methods.
     */
    public AdapterScreenNaturePicture setOnClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        return this;
    }

    @Override
    public void setWeatherInfo(HashMap<String, Object> weatherInfo) {
        // The weatherInfo argument is not read; the method only attaches the stored listener to
        // these five items, and an id missing from screenView would throw on the null view.
        int[] ids = new int[]{R.id.mainMenuItemApp, R.id.mainMenuItemWidget, R.id.mainMenuItemWeather, R.id.mainMenuItemPrivacyAndSecurity, R.id.mainMenuItemChangeProvider};
        for (int id: ids){
            screenView.findViewById(id).setOnClickListener(clickListener);
        }
    }

    @Override
    public AddingStrategy getDefaultAddingStrategy() {
        // The menu starts at alpha zero and is then slid in from the right while the panel layers
        // animate; successAction is driven only by the view animator, not by the panel.
        return new AdapterAddingStrategyInstantTopCCA(activity, screenView, getPrevView()){

            @Override
            public void onBeforeAdding() {
                setAlphaToZero(new int[]{R.id.appMenuContainer, R.id.llMenuBar});
                // Exit animations leave the container shifted by up to 0.66 of the width, so
                // translation is reset before each entry.
                screenView.findViewById(R.id.appMenuContainer).setTranslationX(0);
            }

            @Override
            public void onAfterAdding(MhzSafeAction successAction) {
                View appMenuContainer = screenView.findViewById(R.id.appMenuContainer);
                View llMenuBar = screenView.findViewById(R.id.llMenuBar);
                // The panel chain gets a null completion action, so its end does not signal
                // anything; completion is signalled only through the animator below.
                ScreenMenuMain.this.getPanelNaturePicture()
                           .initLayer(1, -1, 0, 300, 200)
                           .setLayerVisible(1, true, true)
                           .setLayerTextAlpha(1, 0, 1)
                        .setLayerVisible(0, true, false)
                            .initLayer(2, 1f, ScreenMenuMain.getDarkPanelOffsetX(activity, ScreenMenuMain.this.width), 300, 200)
                           .setLayerVisible(2, true, true)
                           .setLayerTextAlpha(2, 0, 1)
                        .setSeasonImageMoveDurData(4, 0, 300, 200).animate(null);

                // For each frame fraction f, alpha is f and the offset is (1 - f) * width; with
                // width 1080 at f = 0.5, both views sit 540 px right and half transparent.
                SimpleValueAnimatorObservable.create(400, 200).subscribe(fraction ->{
                    appMenuContainer.setAlpha(fraction);
                    appMenuContainer.setTranslationX((1 - fraction)*ScreenMenuMain.this.width);
                    llMenuBar.setTranslationX((1 - fraction)*ScreenMenuMain.this.width);
                    llMenuBar.setAlpha(fraction);
                    }, ScreenMenuMain.this.onError::action, successAction::action);
            }
        };
    }

    public AddingStrategy getAddingStrategyAfterScreenMenuSection() {
        return new AdapterAddingStrategyInstantTopCCA(activity, screenView, getPrevView()){

            @Override
            public void onBeforeAdding() {
                setAlphaToZero(new int[]{R.id.appMenuContainer, R.id.llMenuBar});
                screenView.findViewById(R.id.appMenuContainer).setTranslationX(0);
            }

            @Override
            public void onAfterAdding(MhzSafeAction successAction) {
                View appMenuContainer = screenView.findViewById(R.id.appMenuContainer);
                View llMenuBar = screenView.findViewById(R.id.llMenuBar);

                // Only alpha is animated because onBeforeAdding already put the container back at
                // translation zero, so the menu fades in place and the panel is left as it is.
                SimpleValueAnimatorObservable.create(300, -1).subscribe(
                        fraction ->{
                            appMenuContainer.setAlpha(fraction);
                            llMenuBar.setAlpha(fraction);
                        }, ScreenMenuMain.this.onError::action, successAction::action);
                }
        };
    }

    public AddingStrategy getAddingStrategyAfterScreenWeatherNow() {
        // With no previous screen there is nothing to push out, so the default entry is used.
        if(previous == null) return getDefaultAddingStrategy();
        return new AddingStrategy(activity, screenView, getPrevView()){

            private View appMenuContainer;
            private View llMenuBar;
            private View ivMenuSeasonBranch;

            @Override
            public void onBeforeAdding() {
                // The views are cached in fields so the per-frame action below does not look them
                // up on every frame.
                appMenuContainer = screenView.findViewById(R.id.appMenuContainer);
                llMenuBar = screenView.findViewById(R.id.llMenuBar);
                ivMenuSeasonBranch = screenView.findViewById(R.id.ivMenuSeasonBranch);

                llMenuBar.setAlpha(0);
                ivMenuSeasonBranch.setAlpha(0);
                // All three views start one full width to the right, which matches action(0) and
                // avoids a jump on the first frame.
                llMenuBar.setTranslationX(ScreenMenuMain.this.width);
                appMenuContainer.setTranslationX(ScreenMenuMain.this.width);
                ivMenuSeasonBranch.setTranslationX(ScreenMenuMain.this.width);
            }

            @Override
            public ContentChangeAnimation getAnimation(boolean isTransitionForward) {
                return new LinearBottomCCA(500, -1) {
                    @Override
                    public void actionInit() {
                        // The animation's own duration and offset drive the panel, so the panel
                        // layers move in step with the per-frame action.
                        int dur = getDuration();
                        int offset = getOffset();
                        // Computed once from the current width; layer 2 is initialised with x + 1f
                        // and x, so it shifts by exactly one panel width.
                        float x = ScreenMenuMain.getDarkPanelOffsetX(activity, width);
                        ScreenMenuMain.this.getPanelNaturePicture()
                           .initLayer(2, x + 1f, x, dur, offset)
                           .setLayerVisible(2, true, true)
                           .setLayerTextAlpha(2, 0, 1)
                        .initLayer(1, 1, 0, dur, offset)
                           .setLayerVisible(1, true, true)
                           .setLayerTextAlpha(1, 0, 1)
                        .initLayer(0, 0, -1, dur, offset)
                           .setLayerVisible(0, true, false)
                        .startFDI()
                        .setSeasonImageMoveDurData(4, 0, dur, offset).animate(null);
                    }

                    @Override
                    public void action(float fraction) {
                        // The outgoing view moves left by the same amount the incoming views move
                        // in; at fraction 0.25 with width 800, the outgoing view is at -200 and
                        // the menu is at 600.
                        if(disappearingView != null) disappearingView.setTranslationX(-fraction*width);
                        llMenuBar.setTranslationX((1 - fraction)*width);
                        llMenuBar.setAlpha(fraction);
                            appMenuContainer.setTranslationX((1 - fraction)*width);
                            appMenuContainer.setAlpha(fraction);
                            ivMenuSeasonBranch.setTranslationX((1 - fraction)*width);
                            ivMenuSeasonBranch.setAlpha(fraction);
                    }
                };
            }
        };
    }

    public AddingStrategy getAddingStrategyAfterScreenDialog() {
        // Has the same steps as the strategy after the menu section: reset the translation, then
        // fade the container and the bar in over 300.
        return new AdapterAddingStrategyInstantTopCCA(activity, screenView, getPrevView()){

            @Override
            public void onBeforeAdding() {
                setAlphaToZero(new int[]{R.id.appMenuContainer, R.id.llMenuBar});
                screenView.findViewById(R.id.appMenuContainer).setTranslationX(0);
            }

            @Override
            public void onAfterAdding(MhzSafeAction successAction) {
                View appMenuContainer = screenView.findViewById(R.id.appMenuContainer);
                View llMenuBar = screenView.findViewById(R.id.llMenuBar);
                SimpleValueAnimatorObservable.create(300, -1).subscribe(
                        fraction ->{
                            appMenuContainer.setAlpha(fraction);
                            llMenuBar.setAlpha(fraction);
                        }, ScreenMenuMain.this.onError::action, successAction::action);
            }
        };
    }

    @Override
    public void beforeDeletingForDefault(MhzSafeAction nextAction) {
        // Both views move right while fading; with width 1000 they end 660 px to the right at
        // alpha zero.
        View appMenuContainer = screenView.findViewById(R.id.appMenuContainer);
        View llMenuBar = screenView.findViewById(R.id.llMenuBar);

        SimpleValueAnimatorObservable.create(300).subscribe(fraction ->{
            appMenuContainer.setTranslationX(fraction*width*0.66f);
            appMenuContainer.setAlpha(1 - fraction);
            llMenuBar.setTranslationX(fraction*width*0.66f);
            llMenuBar.setAlpha(1 - fraction);
        });

        // Only this panel animation receives nextAction, so the next screen is triggered by the
        // panel and not by the 300 ms view fade.
        getPanelNaturePicture().setSeasonImageMoveDurData(0, 4, 300, 200)
           .stopFDI()
          .initLayer(2, getDarkPanelOffsetX(activity, width), 1, 300, 200)
           .setLayerVisible(2, true, false)
           .setLayerTextAlpha(2, 1,0)
          .initLayer(1, 0, -1, 300, 200)
           .setLayerVisible(1, true, false)
           .setLayerTextAlpha(1, 1,0)
          .setLayerVisible(0, true, true)
        .animate(nextAction);
    }

    /**
     * Differs from the default exit in the layer 2 target (.7f), in layer 1 being set with zero
     * duration, and in stopFDI coming after the layer setup.
     */
    public void beforeDeletingForScreenInterstitial(MhzSafeAction nextAction) {
        View appMenuContainer = screenView.findViewById(R.id.appMenuContainer);
        View llMenuBar = screenView.findViewById(R.id.llMenuBar);

        SimpleValueAnimatorObservable.create(300).subscribe(fraction ->{
            appMenuContainer.setTranslationX(fraction*width*0.66f);
            appMenuContainer.setAlpha(1 - fraction);
            llMenuBar.setTranslationX(fraction*width*0.66f);
            llMenuBar.setAlpha(1 - fraction);
        });

        getPanelNaturePicture().setSeasonImageMoveDurData(0, 4, 300, 200)
           .initLayer(2, getDarkPanelOffsetX(activity, width), .7f, 300, 200)
           .setLayerVisible(2, true, true)
          .initLayer(1, 0,0, 0, 0)
           .setLayerVisible(1, true, true)
        .stopFDI()
        .animate(nextAction);
    }

    public void beforeDeletingForScreenDialog(MhzSafeAction nextAction) {
        View appMenuContainer = screenView.findViewById(R.id.appMenuContainer);
        View llMenuBar = screenView.findViewById(R.id.llMenuBar);

        SimpleValueAnimatorObservable.create(300).subscribe(fraction ->{
            // The container slides left here instead of right, and the bar only fades without
            // moving.
            appMenuContainer.setTranslationX(-fraction*width*0.66f);
            appMenuContainer.setAlpha(1 - fraction);
            llMenuBar.setAlpha(1 - fraction);
        });

        // The panel runs for 500 with no offset, longer than the 300 view fade, so nextAction
        // fires after the menu has already vanished.
        getPanelNaturePicture().setSeasonImageMoveDurData(0, 6, 500, 0)
          .initLayer(2, getDarkPanelOffsetX(activity, width), -.7f, 500, 0)
           .setLayerVisible(2, true, true)
           .setLayerTextAlpha(2, 1,0)
          .initLayer(1, 0,0, 0, 0)
            .setLayerVisible(1, true, true)
            .setLayerTextAlpha(1, 1,1)
        .animate(nextAction);
    }

    public void beforeDeletingForScreenMenuSection(MhzSafeAction nextAction) {
        View appMenuContainer = screenView.findViewById(R.id.appMenuContainer);
        View llMenuBar = screenView.findViewById(R.id.llMenuBar);

        SimpleValueAnimatorObservable.create(300).subscribe(fraction ->{
            appMenuContainer.setTranslationX(-fraction*width*0.66f);
            appMenuContainer.setAlpha(1 - fraction);
            llMenuBar.setAlpha(1 - fraction);
        });
        // The target for layer 2 comes from ScreenMenuSection's offset; for example, a darkX of
        // 0.85 gives -1 + 0.85 = -0.15.
        float darkX = ScreenMenuSection.getDarkPanelOffsetX(activity, width);
        getPanelNaturePicture()
           .setSeasonImageMoveDurData(0, 0, 500, 0)
          .initLayer(2, getDarkPanelOffsetX(activity, width), -1 + darkX,500, 0)
           .setLayerVisible(2, true, true)
          .initLayer(1, 0,0, 0, 0)
           .setLayerVisible(1, true, true)
        .animate(nextAction);
    }

    public void beforeDeletingForScreenWeatherNow(MhzSafeAction nextAction) {
        View ivMenuSeasonBranch = screenView.findViewById(R.id.ivMenuSeasonBranch);
        // Only the branch image is faded and moved here; the container and bar are left to the
        // next screen's entry, which pushes this screen's view out.
        SimpleValueAnimatorObservable.create(400, -1).subscribe(fraction -> {
            ivMenuSeasonBranch.setAlpha(1 - fraction);
            ivMenuSeasonBranch.setTranslationX(fraction*width);
        });
        // nextAction runs immediately instead of after the 400 fade, so the next screen's
        // animation overlaps the branch fading out; stopFDI is called only after nextAction
        // returns.
        nextAction.action();
        getPanelNaturePicture().stopFDI();
    }

    @Override
    public int getAdBannerFlags() {
        return 7;
    }
}
