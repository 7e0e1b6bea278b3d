/*
 * Base screen adapter for screens drawn over a shared nature picture panel. It hands the
 * weather-info listener the collections of panels, images, icons and text ids that subclasses
 * fill, and keeps the panel sized to the root view. It also builds the transitions used when
 * screens are added or removed. Adding runs onBeforeAdding, which sizes the panel and resets the
 * decoration image rotations, then onAfterAdding, which starts their swing or spin animations;
 * onBeforeDeleting stops them. A transition asks the panel to prepare a move from the previous
 * screen's Info to the next one's, then wraps the panel's animate call in a LinearAnyCCA whose
 * flags and duration follow the panel's answer.
 */
package talvator.com.weather;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.HashMap;

import talvator.com.weather.changeweatherinfo.AdInfo;
import talvator.com.weather.changeweatherinfo.BackgroundImage;
import talvator.com.weather.changeweatherinfo.BackgroundPanel;
import talvator.com.weather.changeweatherinfo.ChangeWeatherInfoListener;
import talvator.com.weather.changeweatherinfo.DecorationImage;
import talvator.com.weather.changeweatherinfo.DecorationPanelInfo;
import talvator.com.weather.changeweatherinfo.ScalableControl;
import talvator.com.weather.changeweatherinfo.WeatherImage;
import talvator.com.weather.reactivity.MhzSafeAction;
import talvator.com.weather.reactivity.MhzSafeAction1;
import talvator.com.weather.reactivity.ui.ObjectAnimatorObservable;
import talvator.com.weather.reactivity.ui.SimpleValueAnimatorObservable;
import talvator.com.weather.reactivity.ui.contentchanging.AddingStrategy;
import talvator.com.weather.reactivity.ui.contentchanging.ContentChangeAnimation;
import talvator.com.weather.reactivity.ui.contentchanging.ContentChangeBehavior;
import talvator.com.weather.reactivity.ui.contentchanging.ContentChangeBehaviorAdapter;
import talvator.com.weather.reactivity.ui.contentchanging.LinearAnyCCA;

public abstract class AdapterScreenNaturePicture extends ContentChangeBehaviorAdapter implements ChangeWeatherInfoListener, PanelNaturePicture.Client {
    /**
     * Reads the root size here, which is 0 if root has not been laid out yet; checkValidSize
     * corrects that later.
     */
    public AdapterScreenNaturePicture(FragmentActivity appCompatActivity, int layoutID, ViewGroup root, MhzSafeAction1<Throwable> dialogMHZOnError) {
        super(appCompatActivity, layoutID, root, dialogMHZOnError);
        width = root.getWidth();
        height = root.getHeight();
        this.root = root;
    }

    /**
     * Size passed to the nature picture panel, refreshed by checkValidSize.
     */
    protected float width, height;
    protected final ViewGroup root;

    /**
     * Does nothing when the layout has no back-from-another-city button.
     */
    public void setAnotherCityPreview(boolean isPreview) {
        View view = screenView.findViewById(R.id.ibNowBackFromAnotherCity);
        if(view != null) view.setVisibility(isPreview ? View.VISIBLE : View.GONE);
    }

    /**
     * True while width and height come from the display metrics rather than a laid-out root, so
     * checkValidSize keeps re-reading root until root reports a non-zero size; it starts true so
     * the first check always re-reads root.
     */
    private boolean isDisplayMetrics = true;

    /**
     * Falls back to full screen pixels when root still reports zero in either dimension, e.g. root
     * 0x0 on a 1080x2340 screen gives 1080 by 2340 and a retry on the next call. The panel is
     * resized on every call, even when the stored size was kept.
     */
    private void checkValidSize() {
        if(width == 0 || height == 0 || isDisplayMetrics) {
            width = root.getWidth();
            height = root.getHeight();
            if(width == 0 || height == 0) {
                DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
                width = metrics.widthPixels;
                height = metrics.heightPixels;
                isDisplayMetrics = true;
            } else {
                isDisplayMetrics = false;
            }
        }
        if(panelNaturePicture != null) panelNaturePicture.setSize(width, height);
    }

    /**
     * Null when there is no previous behavior.
     */
    protected View getPrevView() {
        return previous != null ? previous.getBehaviorView() : null;
    }

    @Override
    public void setWeatherInfoAnimated(HashMap<String, Object> response) {
        setWeatherInfo(response);
    }

    @Override
    public View getListenerView() {
        return screenView;
    }

    @Override
    public ArrayList<BackgroundPanel> getPanelBackgrounds() {
        return panels;
    }

    @Override
    public ArrayList<WeatherImage> getWeatherImages() {
        return weatherImages;
    }

    @Override
    public SparseIntArray getButtonItems() {
        return buttonItems;
    }

    @Override
    public SparseIntArray getWeatherItemIcons() {
        return iconItems;
    }

    @Override
    public ArrayList<Integer> getTextIds() {
        return textIds;
    }

    @Override
    public ArrayList<Pair<Integer, Integer>> getWeatherItemTextIds() {
        return textItems;
    }

    @Override
    public ArrayList<BackgroundImage> getBackgroundImages() {
        return backImages;
    }

    @Override
    public ArrayList<DecorationImage> getDecorationImages() {
        return decorImages;
    }

    @Override
    public ArrayList<DecorationPanelInfo> getDecorationPanels() {
        return decorationPanelInfos;
    }

    @Override
    public ArrayList<ScalableControl> getScalableItems() {
        return scalableControls;
    }

    @Override
    public boolean hasAdditionalInfo(int additionalDataType) {
        return false;
    }

    @Override
    public void setAdditionalInfo(HashMap<String, Object> additionalData, int additionalDataType) {
    }

    @Override
    public void showWaitPanelForAdditionalInfo(boolean isShow, int additionalDataType) {
    }

    @Override
    public void setWeatherInfo(HashMap<String, Object> response) {
    }

    @Override
    public AdInfo getAdInfo() {
        return adInfo;
    }

    @Override
    public boolean isBeforeDeleting() {
        return true;
    }

    /**
     * Describes a dialog for ShowDialogAction; both button text ids start at -1 and both listeners
     * at null until the caller assigns them.
     */
    public static class DialogData {
        public final String title;
        public final View content;
        public int resIdNegativeButtonText;
        public int resIdPositiveButtonText;
        public View.OnClickListener negativeFunc, positiveFunc;
        public final ArrayList<ScalableControl> scalableControls;

        public DialogData(String title, View content, ArrayList<ScalableControl> scalableControls) {
            this.title = title;
            this.content = content;
            resIdNegativeButtonText = -1;
            negativeFunc = null;
            resIdPositiveButtonText = -1;
            positiveFunc = null;
            this.scalableControls = scalableControls;
        }
    }



    @Override
    public void setNewReleaseVersion(boolean isNewRelease) {
    }

    /**
     * Collections that subclasses fill and that the listener reads through the getters above.
     */
    protected final SparseIntArray buttonItems = new SparseIntArray();
    protected final ArrayList<BackgroundPanel> panels = new ArrayList<>();
    protected final ArrayList<WeatherImage> weatherImages = new ArrayList<>();
    protected final SparseIntArray iconItems = new SparseIntArray();
    protected ArrayList<Integer> textIds = null;
    protected final ArrayList<Pair<Integer, Integer>> textItems = new ArrayList<>();

    protected final ArrayList<BackgroundImage> backImages = new ArrayList<>();
    protected final ArrayList<DecorationImage> decorImages = new ArrayList<>();
    protected final ArrayList<DecorationPanelInfo> decorationPanelInfos = new ArrayList<>();

    protected final ArrayList<ScalableControl> scalableControls = new ArrayList<>();

    /**
     * Null until a subclass assigns it.
     */
    protected AdInfo adInfo;

    @Override
    public void setLocationError(boolean isLocationError) {
    }

    @Override
    public void setNetworkError(boolean isNetworkError) {
    }

    @Override
    public int getForecastTimeType() {
        return 0;
    }

    /**
     * Null until setPanelNaturePicture is called; checkValidSize skips the sizing while it is
     * null.
     */
    private PanelNaturePicture panelNaturePicture;
    private PanelNaturePicture.Info pnpInfo = null;

    /**
     * Subclasses override this to describe their picture; the default Info is used otherwise.
     */
    protected PanelNaturePicture.Info buildInfoPNP() {
        return PanelNaturePicture.Info.createDefault();
    }

    @Override
    public PanelNaturePicture.Info getInfo() {
        // Built once on first use and cached, so later results of buildInfoPNP are never picked
        // up.
        if (pnpInfo == null) pnpInfo = buildInfoPNP();
        return pnpInfo;
    }

    @Override
    public final PanelNaturePicture getPanelNaturePicture() {
        return panelNaturePicture;
    }

    @Override
    public void setPanelNaturePicture(PanelNaturePicture panelNaturePicture) {
        this.panelNaturePicture = panelNaturePicture;
    }

    /**
     * Falls back to the default Info when the next behavior does not use the nature picture.
     */
    protected PanelNaturePicture.Info extractNextInfo() {
        ContentChangeBehavior next = getNext();
        if (next instanceof PanelNaturePicture.Client) return ((PanelNaturePicture.Client) next).getInfo();
        return PanelNaturePicture.Info.createDefault();
    }

    @Override
    public int getAdditionalDelayForUpdatingWithAnimation() {
        return 0;
    }

    @Override
    public void beforeDeletingForDefault(MhzSafeAction action) {
        ContentChangeBehavior next = getNext();
        if (next instanceof PanelNaturePicture.Client) {
            if (action != null) action.action();
            return;
        }
        PanelNaturePicture.Info next_info = PanelNaturePicture.Info.createDefault();
        PanelNaturePicture.Info info = getInfo();
        getPanelNaturePicture().prepareTransition(info, next_info, 400, -1, 400, -1);
        getPanelNaturePicture().animate(null);

        SimpleValueAnimatorObservable.create(400)
                .subscribe(
                        (alpha) -> {
                            // Each emitted value v sets alpha to 1 - v, so v = 0.25 leaves alpha
                            // 0.75.
                            screenView.setAlpha(1 - alpha);
                        },
                        (error) -> {
                            onError.action(error);
                        },
                        () -> {
                            if (action != null) action.action();
                        });
    }

    @Override
    public AddingStrategy getDefaultAddingStrategy() {
        PanelNaturePicture.Info prev_info = previous instanceof PanelNaturePicture.Client ? ((PanelNaturePicture.Client) previous).getInfo() : PanelNaturePicture.Info.createDefault();
        ContentChangeAnimation cca = buildContentChangeAnimation(getPanelNaturePicture(), screenView, getInfo(), prev_info);
        return new AddingStrategy(activity, screenView, getPrevView()) {
            @Override
            public ContentChangeAnimation getAnimation(boolean reverse) {
                return cca;
            }
        };
    }



    /**
     * Takes the panel from the next behavior, else from the previous, and returns null when
     * neither uses the nature picture; a missing Info becomes the default. For example, a Client
     * previous and a non-Client next use the previous panel, the previous Info, a default next
     * Info and the next behavior's view.
     */
    public static ContentChangeAnimation buildContentChangeAnimation(ContentChangeBehavior previousBehavior, ContentChangeBehavior nextBehavior) {
        PanelNaturePicture.Info next = null, prev = null;
        PanelNaturePicture panelNaturePicture = null;
        if (nextBehavior instanceof PanelNaturePicture.Client) {
            PanelNaturePicture.Client pnpClient = (PanelNaturePicture.Client) nextBehavior;
            next = pnpClient.getInfo();
            panelNaturePicture = pnpClient.getPanelNaturePicture();
        }
        if (previousBehavior instanceof PanelNaturePicture.Client) {
            PanelNaturePicture.Client pnpClient = (PanelNaturePicture.Client) previousBehavior;
            prev = pnpClient.getInfo();
            if (panelNaturePicture == null) panelNaturePicture = pnpClient.getPanelNaturePicture();
        }
        if (panelNaturePicture == null) {
            return null;
        }
        if (next == null) next = PanelNaturePicture.Info.createDefault();
        if (prev == null) prev = PanelNaturePicture.Info.createDefault();
        return buildContentChangeAnimation(panelNaturePicture, nextBehavior != null ? nextBehavior.getBehaviorView() : null, next, prev);
    }

    private static ContentChangeAnimation buildContentChangeAnimation(PanelNaturePicture panelNaturePicture, View behaviorView, PanelNaturePicture.Info next, PanelNaturePicture.Info prev) {
        final int PU_DURATION = 450, SU_DURATION = 800;

        // The result's low bits choose a transition kind, and bit 0x80 is removed below after
        // being read.
        int result = panelNaturePicture.prepareTransition(prev, next, PU_DURATION, -1, PU_DURATION, -1);
        // bit 0x80 of the transition result marks a picture that is still updating
        boolean stillUpdating = (result & 0x80) == 0x80;
        result = result & (~0x80);
        boolean longDuration = true;
        int flags;
        // Traces: 0x00 gives flags 0x55 and 450 ms; 0x81 gives 0x146 and 800 ms; any other kind,
        // such as 2, gives 0x144 and 800 ms.
        switch (result) {
            case 0:
                flags = (stillUpdating ? 0x100 : 0x10) | 0x45;
                longDuration = stillUpdating;
                break;

            case 1:
                flags = (stillUpdating ? 0x100 : 0x20) | 0x46;
                longDuration = stillUpdating;
                break;

            default:
                flags = 0x144;
        }
        int durationModel = longDuration ? SU_DURATION : PU_DURATION;
        // Puts the incoming view back to full opacity and no horizontal shift, so the animation
        // starts from a known state.
        if (behaviorView != null) {
            behaviorView.setAlpha(1f);
            behaviorView.setTranslationX(0f);
        }
        // The panel's animate call is handed to LinearAnyCCA as its action.
        return new LinearAnyCCA(durationModel, -1, flags, () -> {
            panelNaturePicture.animate(null);
        });
    }



    /**
     * Linear search by view id; returns the first match, or null when none matches.
     */
    protected DecorationImage getDecorationImageByViewId(int viewId) {
        for (DecorationImage image : decorImages) {
            if (image.ivImage.getId() == viewId) return image;
        }
        return null;
    }

    /**
     * Keeps the image's stored animation type; a null image is ignored.
     */
    protected void startAnimationForDecorationImage(DecorationImage
                                                            image) {
        if(image == null) return;
        setAnimationForDecorationImage(image);
    }

    protected void startAnimationForDecorationImage(DecorationImage
                                                            image, int animationType) {
        if(image == null) return;
        image.setAnimationType(animationType);
        setAnimationForDecorationImage(image);
    }

    /**
     * viewIds and types are parallel arrays, so types must be at least as long as viewIds; ids
     * with no matching image are skipped.
     */
    protected void startDecorImagesAnimation(int[] viewIds, int[] types) {
        for(int i = 0; i < viewIds.length; i++) {
            DecorationImage image = getDecorationImageByViewId(viewIds[i]);
            startAnimationForDecorationImage(image, types[i]);
        }
    }

    /**
     * Type 0 stops and clears any running animation, types 1 to 9 start an endless rotation that
     * swings between the base angle and base plus ANGLE, and any other type returns without
     * touching a running animation. Types 6 to 9 place the pivot at the image's relative pivot
     * scaled by its position size, e.g. pivotX 0.5 on a width of 200 gives 100; the other types
     * centre the pivot.
     */
    public static void setAnimationForDecorationImage(DecorationImage image) {
        int animationType = image.animationType;
        if (animationType == 0) {
            if (image.observable != null) {
                image.observable.stopAnimation();
                image.observable = null;
            }
            return;
        }
        // Defaults used when a case leaves them: types 3 and 8 keep 3500 ms, and types 8 and 9
        // keep 6 degrees.
        float ANGLE = 6; //degrees
        int duration = 3500;
        float pivotX = -1, pivotY = -1;
        switch (animationType) {
            case 6: {
                if (image.position != null) {
                    pivotX = image.pivotX * image.position.getWidth();
                    pivotY = image.pivotY * image.position.getHeight();
                }
                duration = 2500;
                ANGLE = 4;
                break;
            }
            case 7: {
                if (image.position != null) {
                    pivotX = image.pivotX * image.position.getWidth();
                    pivotY = image.pivotY * image.position.getHeight();
                }
                duration = 3000;
                ANGLE = 8;
                break;
            }
            case 8: {
                if (image.position != null) {
                    pivotX = image.pivotX * image.position.getWidth();
                    pivotY = image.pivotY * image.position.getHeight();
                }
                break;
            }
            case 9: {
                if (image.position != null) {
                    pivotX = image.pivotX * image.position.getWidth();
                    pivotY = image.pivotY * image.position.getHeight();
                }
                duration = 2700;
                break;
            }
            case 1: {
                duration = 2500;
                ANGLE = 9;
                break;
            }
            case 2: {
                duration = 3000;
                ANGLE = 12;
                break;
            }
            case 3: {
                ANGLE = 18;
                break;
            }
            case 4: {
                duration = 5000;
                // With REVERSE repeat, types 4 and 5 turn a full circle and then back, not
                // continuously in one direction.
                ANGLE = 360;
                break;
            }
            case 5: {
                duration = 4000;
                ANGLE = -360;
                break;
            }
            default: return;
        }
        ObjectAnimator animator = new ObjectAnimator();
        animator.setTarget(image.ivImage);
        animator.setDuration(duration);
        animator.setPropertyName("rotation");
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        // Starts from the same angle that onBeforeAdding sets, so the view does not jump when the
        // animation begins.
        animator.setFloatValues(-image.angleStart + image.angleWork, -image.angleStart + image.angleWork + ANGLE);
        // A negative pivot means none was computed; the pivot is then centred in the position when
        // known, otherwise the view's pivot is left unchanged.
        if (pivotX >= 0) {
            image.ivImage.setPivotX(pivotX);
        } else {
            if (image.position != null)
                image.ivImage.setPivotX(0.5f * image.position.getWidth());
        }
        if (pivotY >= 0) {
            image.ivImage.setPivotY(pivotY);
        } else {
            if (image.position != null)
                image.ivImage.setPivotY(0.5f * image.position.getHeight());
        }

        // The new observable replaces the old one, which is stopped first, so only one animator
        // drives the view.
        ObjectAnimatorObservable observable = new ObjectAnimatorObservable();
        observable.subscribe(animator, null);
        if (image.observable != null) image.observable.stopAnimation();
        image.observable = observable;
    }



    @Override
    public void onBeforeAdding() {
        checkValidSize();
        for(DecorationImage decorationImage : decorImages) {
            decorationImage.ivImage.setRotation(-decorationImage.angleStart + decorationImage.angleWork);
        }
        super.onBeforeAdding();
    }

    @Override
    public boolean isAfterAdding() {
        if(super.isAfterAdding()) {
            return true;
        }
        return true;
    }


    @Override
    public void onAfterAdding(MhzSafeAction postAction) {
        for(DecorationImage decorationImage : decorImages) {
            startAnimationForDecorationImage(decorationImage);
        }
        super.onAfterAdding(postAction);
    }

    @Override
    public void onBeforeDeleting(MhzSafeAction postAction) {
        for(DecorationImage decorationImage : decorImages) {
            if(decorationImage.observable != null) {
                decorationImage.observable.stopAnimation();
                decorationImage.observable = null;
            }
        }
        super.onBeforeDeleting(postAction);
    }

    @Override
    public boolean isWeatherSurfaceResponsible() {
        return false;
    }

    /**
     * Callback that receives a DialogData to display.
     */
    public static @FunctionalInterface
    interface ShowDialogAction {
        void onShowDialog(DialogData dialogData);
    }


}
