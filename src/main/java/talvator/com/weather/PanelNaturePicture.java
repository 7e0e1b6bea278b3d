/*
 * Animates a panel of stacked views: up to three layers (picture, light, dark), a season image
 * inside each layer, a separate branch image, and three flying decoration views. Callers describe
 * a change through prepareTransition, or through the setter and initLayer chains, and then call
 * animate. animate starts one value animator for each changed layer or image and feeds each
 * progress value into view translations, sizes and alphas. onNatureCompleted checks the completion
 * flags on every Layer and LayerImageAnimation, and only when all are set does it commit the end
 * state, resume or suspend the surface view thread and post the caller's action. Positions and
 * offsets are also written into view tags, so a new instance built over the same views picks up
 * where the last one stopped.
 */
package talvator.com.weather;

import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import java.util.Arrays;

import talvator.com.weather.reactivity.MhzAction1;
import talvator.com.weather.reactivity.MhzSafeAction;
import talvator.com.weather.reactivity.ui.AnimationHelper;
import talvator.com.weather.reactivity.ui.Position;
import talvator.com.weather.reactivity.ui.SimpleValueAnimatorObservable;
import talvator.com.weather.wa.WeatherSurfaceView;

public class PanelNaturePicture {
    private static final String TAG = "===== PNP";

    /**
     * These are the imageId values the setters accept. 0 indexes imageAnimations and the images
     * array of each layer, while 1 is routed to the separate branch image and branchAnimation.
     */
    public static final int IMAGE_SEASON = 0;
    public static final int IMAGE_BRANCH = 1;

    /**
     * Season position ids. getImagePositionById maps each one to a Position, and getTransitionDir
     * compares them as numbers, so a smaller id on the new screen counts as a right-to-left move.
     */
    public static final int IMAGE_POSITION_SEASON_LEFT_OVER_THE_EDGE = 0;
    public static final int IMAGE_POSITION_SEASON_LEFT = 1;
    public static final int IMAGE_POSITION_SEASON_KP_INDEX_ABOUT = 2;
    public static final int IMAGE_POSITION_SEASON_BASE = 4;
    public static final int IMAGE_POSITION_SEASON_DIALOG = 6;
    public static final int IMAGE_POSITION_SEASON_RIGHT = 7;
    public static final int IMAGE_POSITION_SEASON_RIGHT_OVER_THE_EDGE = 8;
    public static final int IMAGE_POSITION_WEATHER_TOP2 = 10;

    /**
     * Branch position ids sit in their own range, and getImagePositionById only resolves them for
     * IMAGE_BRANCH.
     */
    public static final int BRANCH_POS_RIGHT_OVER = 21;
    public static final int BRANCH_POS_MENU_SECTION = 22;
    public static final int BRANCH_POS_DIALOG = 23;

    /**
     * Layer ids double as indexes into layers and into the arrays of Info.
     */
    public static final int LAYER_PICTURE = 0;
    public static final int LAYER_LIGHT = 1;
    public static final int LAYER_DARK = 2;

    /**
     * The warning bit is ORed onto one of the three direction values, so callers must test it with
     * a mask. For example, RIGHT_TO_LEFT with the warning is 0x80 and UNDEFINED with it is 0x82.
     */
    public static final int TRANSITION_DIR_FLAG_WARNING = 0x80;
    public static final int TRANSITION_DIR_RIGHT_TO_LEFT = 0x00;
    public static final int TRANSITION_DIR_LEFT_TO_RIGHT = 0x01;
    public static final int TRANSITION_DIR_UNDEFINED = 0x02;

    private final FragmentActivity activity;
    /**
     * Panel size in pixels, used to scale the layer fractions and the Position distances; animate
     * replaces a zero value with the display size.
     */
    private float width;
    private float height;
    private final View container;
    private final MhzAction1<Throwable> onError;
    /**
     * Origins and sizes are read once from dimension resources, and resetLayerImage puts images
     * back to them.
     */
    private final float originSeasonX;
    private final float originMiniWidgetX;
    private final float originBranchX;
    private final float originSeasonY;
    private final float originMiniWidgetY;
    private final float originBranchY;
    private final float originSeasonSize;
    private final float originBranchSize;
    /**
     * Indexed by layer id. Entries stay null until addLayer fills them, and every loop over layers
     * skips the nulls.
     */
    private final Layer[] layers;
    /**
     * Holds a single entry, at index 0, for the season image, so imageId doubles as the array
     * index; the branch image has its own animation further down.
     */
    private final LayerImageAnimation[] imageAnimations;
    /**
     * Tracked target positions, updated as soon as a move is scheduled rather than when it
     * finishes. This lets moveImageToPosition and setBI_MD measure the next move from the last
     * requested place.
     */
    private int currentSeasonPosition = PanelNaturePicture.IMAGE_POSITION_SEASON_BASE;
    private int currentBranchPosition = PanelNaturePicture.BRANCH_POS_RIGHT_OVER;
    // Flight decor images
    private final ImageView[] arrFlyingViews; // array of flying views that animate for screens
    /**
     * Starts all true so startFDI may launch every view; a view's flag is false while its flight
     * runs.
     */
    private final boolean[] arrFlyingAnimCompleted; // for each flying image there is a boolean flag for check if the animation is completed
    private final Position flightFromPos;
    private final Position flightToPos;
    /**
     * While true, each finished flight schedules the next one for the same view.
     */
    private boolean isFlightAction = false;
    // Branch image
    private final LayerImage branchImage;
    private final LayerImageAnimation branchAnimation;
    // for WSV
    private final WeatherSurfaceView WSV;


    /**
     * Only reads resources and looks up views; layers stay empty until addLayer is called for each
     * id that will be animated.
     */
    public PanelNaturePicture(FragmentActivity a, float width, float height, View container, MhzAction1<Throwable> errorAction, WeatherSurfaceView WSV) {
        activity = a;
        this.width = width;
        this.height = height;
        this.container = container;
        this.onError = errorAction;
        this.WSV = WSV;

        Resources res = a.getResources();

        originSeasonX = res.getDimensionPixelSize(R.dimen.season_icon_translation_x);
        originMiniWidgetX = 0;
        originBranchX = res.getDimensionPixelSize(R.dimen.season_branch_tx_right_over);

        originSeasonY = res.getDimensionPixelSize(R.dimen.season_icon_translation_y);
        originMiniWidgetY = 0;
        originBranchY = 0;

        originSeasonSize = res.getDimensionPixelSize(R.dimen.season_icon_normal_size);
        originBranchSize = res.getDimensionPixelSize(R.dimen.season_branch_icon_menu_size);

        layers = new Layer[3];
        imageAnimations = new LayerImageAnimation[1]; // keys: imageId -> [0,n]
        imageAnimations[0] = new LayerImageAnimation(0);

        arrFlyingViews = new ImageView[3];
        arrFlyingViews[0] = container.findViewById(R.id.ivFlight1);
        arrFlyingViews[1] = container.findViewById(R.id.ivFlight2);
        arrFlyingViews[2] = container.findViewById(R.id.ivFlight3);
        arrFlyingAnimCompleted = new boolean[arrFlyingViews.length];
        Arrays.fill(arrFlyingAnimCompleted, true);
        // The flight start and end positions are built from one cached dimension and reused for
        // every flight of every view.
        float cache = res.getDimensionPixelSize(R.dimen.fli_dec_cache_sz);
        flightFromPos = new Position(2, cache, cache, 0, 0, cache);
        flightToPos = new Position(1, -cache, cache, 1, 0, cache);

        // branch image (menu day weather section)
        branchAnimation = new LayerImageAnimation(1); // keys: imageId -> [0,n]
        // The branch image starts at the right-over translation with no vertical origin, unless a
        // tag on its view already holds saved values.
        branchImage = new LayerImage(
                (ImageView)container.findViewById(R.id.ivBranch),
                originBranchX,
                0);
    }

    /**
     * Builds a Layer over the views that belong to the given id and ignores ids out of range. Each
     * call creates a fresh Layer, which restores its state from the container's tag when one is
     * present, so calling it again does not reset the views.
     */
    public PanelNaturePicture addLayer(int layerId) {
        if (layerId < 0 || layerId >= layers.length) return this;

        int imageId = 0;
        int miniWidgetId = 0;
        int containerId = 0;

        if (layerId == 0) {
            imageId = R.id.ivPictureSeason;
            containerId = R.id.layerPictureContainer;
        }
        else if (layerId == 1) { // without picture
            imageId = R.id.ivLightSeason;
            miniWidgetId = R.id.lightMiniWidget;
            containerId = R.id.layerLightContainer;
        }
        else if (layerId == 2) { // without picture
            imageId = R.id.ivDarkSeason;
            miniWidgetId = R.id.darkMiniWidget;
            containerId = R.id.layerDarkContainer;
        }

        // miniWidgetId stays 0 only for layer 0, so this choice gives the picture layer no mini
        // widget and the light and dark layers one each.
        if (miniWidgetId != 0) {
            layers[layerId] =
                new Layer(
                    container.findViewById(containerId),
                    new LayerImage[] { new LayerImage(
                            container.findViewById(imageId),
                            originSeasonX,
                            originSeasonY) },
                    new MiniWidget(
                            container.findViewById(miniWidgetId),
                            originMiniWidgetX,
                            originMiniWidgetY)
                );
        }
        else {
                layers[layerId] =
                        new Layer(
                                container.findViewById(containerId),
                                new LayerImage[] { new LayerImage(
                                        container.findViewById(imageId),
                                        originSeasonX,
                                        originSeasonY) }
                        );
        }
        return this;
    }

    /**
     * Only stores the values. A running image animation keeps the distances it computed when it
     * started, while Layer.animate reads width and height again on every frame.
     */
    public void setSize(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public float getWidth() { return width; }
    public float getHeight() { return height; }
    public View getContainer() { return container; }

    /**
     * isVisible is applied now. isVisibleAfterAnimation is applied by Layer.onAnimationCompleted
     * once every animation has finished, which lets a layer slide out while shown and then be
     * hidden.
     */
    public PanelNaturePicture setLayerVisible(int layerId, boolean isVisible, boolean isVisibleAfterAnimation) {
        if (layerId >= 0 && layerId < layers.length && layers[layerId] != null) {
            layers[layerId].setVisible(isVisible);
            layers[layerId].isVisibleAfterAnimationCompleted = isVisibleAfterAnimation;
        }
        return this;
    }

    /**
     * Sets the mini widget alpha to from at once. The change toward to only runs when animate
     * starts this layer, which it does whenever the two values differ. Layer 0 has no mini widget,
     * so the call does nothing there.
     */
    public PanelNaturePicture setLayerTextAlpha(int layerId, float from, float to) {
        if (layerId >= 0 && layerId < layers.length && layers[layerId] != null) {
            layers[layerId].setMiniWidgetAlpha(from, to);
        }
        return this;
    }

    /**
     * Sets timing only, for layers whose one change is the mini widget fade.
     */
    public PanelNaturePicture initLayer(int layerId, int duration, int offset) {
        if (layerId >= 0 && layerId < layers.length && layers[layerId] != null) {
            layers[layerId].setAnimationData(duration, offset);
        }
        return this;
    }

    /**
     * Positions are fractions of the panel width: 1.0 places the layer container one width to the
     * right and -1.0 one width to the left. The container jumps to the start position right away.
     */
    public PanelNaturePicture initLayer(int layerId, float fromXPercent, float toXPercent, int duration, int offset) {
        if (layerId >= 0 && layerId < layers.length && layers[layerId] != null) {
            layers[layerId].setAnimationData(fromXPercent, toXPercent, duration, offset);
        }
        return this;
    }

    /**
     * Index 1 lies past the end of imageAnimations, so the branch falls through to the second
     * test. The tracked current position is updated even if no animation is ever started.
     */
    public PanelNaturePicture setImageMoveData(int imageId, int fromPosition, int toPosition) {
        if (imageId >= 0 && imageId < imageAnimations.length) {
            imageAnimations[imageId].setMovingData(fromPosition, toPosition);
        }
        else if (imageId == 1) {
            branchAnimation.setMovingData(fromPosition, toPosition);
        }

        if (imageId == IMAGE_SEASON) {
            currentSeasonPosition = toPosition;
        }
        else if (imageId == IMAGE_BRANCH) {
            currentBranchPosition = toPosition;
        }

        return this;
    }

    /**
     * Setting a duration also clears the animation's completed flag, through
     * LayerImageAnimation.setDurationData.
     */
    public PanelNaturePicture setImageDurationData(int imageId, int duration, int offset) {
        if (imageId >= 0 && imageId < imageAnimations.length) {
            imageAnimations[imageId].setDurationData(duration, offset);
        }
        else if (imageId == 1) {
            branchAnimation.setDurationData(duration, offset);
        }
        return this;
    }

    /**
     * Sets position and timing of the season image in one call and records the target as the
     * current position.
     */
    public PanelNaturePicture setSeasonImageMoveDurData(int fromPosition, int toPosition, int duration, int offset) {
        imageAnimations[0].setMovingData(fromPosition, toPosition);
        imageAnimations[0].setDurationData(duration, offset);
        currentSeasonPosition = toPosition;
        return this;
    }

    /**
     * The alpha only animates when animate finds from and to different. Its timing must come from
     * setImageDurationData or from a move setter.
     */
    public PanelNaturePicture setImageAlphaData(int imageId, float fromAlpha, float toAlpha) {
        if (imageId >= 0 && imageId < imageAnimations.length) {
            imageAnimations[imageId].setAlphaData(fromAlpha, toAlpha);
        }
        else if (imageId == 1) {
            branchAnimation.setAlphaData(fromAlpha, toAlpha);
        }
        return this;
    }

    /**
     * Jumps the alpha to fully shown or fully hidden with no animation. For the season image this
     * touches the copy in every added layer.
     */
    public PanelNaturePicture setImageVisible(int imageId, boolean visible) {
        if (imageId < 0) return this;

        if (imageId == 1) {
            branchImage.ivImage.setAlpha(visible ? 1.0f : 0.0f);
        }
        else {
            for (Layer layer : layers) {
                if (layer != null) {
                    layer.images[imageId].ivImage.setAlpha(visible ? 1.0f : 0.0f);
                }
            }
        }
        return this;
    }

    /**
     * Moves an image at once: moveImageStep at step 1.0 applies the full distance and size, and
     * onAnimationCompleted folds that offset into the image origin. When the from or to position
     * can't be resolved, nothing moves and the tracked position stays as it was.
     */
    public PanelNaturePicture moveImageToPosition(int imageId, int position) {
        // check if the image is already in that position
        if ((imageId == IMAGE_SEASON && currentSeasonPosition == position) ||
            (imageId == IMAGE_BRANCH && currentBranchPosition == position)) return this;

        // -1 matches no position, so for any other image id getImagePositionById returns null and
        // the call does nothing.
        int fromPosition = -1;
        if (imageId == IMAGE_SEASON) {
            fromPosition = currentSeasonPosition;
        }
        else if (imageId == IMAGE_BRANCH) {
            fromPosition = currentBranchPosition;
        }

        // calculateMovementDistance fills all six slots on every call.
        float[] arrMovements = new float[6]; // 0 distanceXPix, 1 distanceYPix, 2 deltaWidthPix, 3 deltaHeightPix, 4 widthBase, 5 heightBase
        if (calculateMovementDistance(imageId, fromPosition, position, arrMovements)) {
            if (imageId == IMAGE_SEASON) {
                currentSeasonPosition = position;
            }
            else if (imageId == IMAGE_BRANCH) {
                currentBranchPosition = position;
            }

            float distanceXPix = arrMovements[0];
            float distanceYPix = arrMovements[1];
            float deltaWidthPix = arrMovements[2];
            float deltaHeightPix = arrMovements[3];
            float widthBase = arrMovements[4];
            float heightBase = arrMovements[5];

            // Each layer holds its own copy of the season image, so all copies jump together and
            // stay aligned.
            if (imageId >= 0) {
                if (imageId == 1) {
                    moveImageStep(1.0f, branchImage, distanceXPix, distanceYPix, deltaWidthPix, deltaHeightPix, widthBase, heightBase);
                    branchImage.onAnimationCompleted();
                }
                else {
                    for (Layer layer : layers) {
                        if (layer != null) {
                            LayerImage li = layer.images[imageId];
                            moveImageStep(1.0f, li, distanceXPix, distanceYPix, deltaWidthPix, deltaHeightPix, widthBase, heightBase);
                            li.onAnimationCompleted();
                        }
                    }
                }
            }
        }
        return this;
    }

    /**
     * Starts every configured animation and runs the action once all of them have finished.
     * Layers, the season image and the branch each get their own SimpleValueAnimatorObservable,
     * and any part with nothing to change is marked complete at once.
     */
    public void animate(final MhzSafeAction action) {
        // A zero size would collapse every fraction-based position to 0, so the display size is
        // used instead.
        if (width == 0 || height == 0) {
            Logger.d(TAG, "##### Width / Height fixed");
            DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
            width = displayMetrics.widthPixels;
            height = displayMetrics.heightPixels;
        }

        for (int layerId = 0; layerId < layers.length; layerId++) {
            Layer layer = layers[layerId];
            if (layer == null) continue;

            // A layer runs when it is visible and moves along X, when it moves along Y, or when
            // its mini widget fades. A hidden layer whose only change is along X is skipped and
            // marked complete.
            if ((layer.isVisible && layer.fromPositionX != layer.toPositionX) || layer.fromPositionY != layer.toPositionY || layer.isMiniWidgetAlpha()) {
                layer.isAnimationCompleted = false;
                if (layer.duration == 0 && layer.offset == 0) {
                    Logger.d(TAG, "##### duration and offset = 0 #####, layer : " + layerId);
                }
                SimpleValueAnimatorObservable.create(layer.duration, layer.offset)
                        .subscribe(
                                progress -> layer.animate(progress),
                                onError,
                                () -> onNatureCompleted(layer, action));
            }
            else {
                layer.isAnimationCompleted = true;
            }
        }

        // One scratch array serves both the image and the branch setup. Each lambda copies the
        // values into final locals, so reusing the array later does not change animations already
        // running.
        float[] arrMovements = new float[6]; // 0 distanceXPix, 1 distanceYPix, 2 deltaWidthPix, 3 deltaHeightPix, 4 widthBase, 5 heightBase

        for (LayerImageAnimation imageAnimation : imageAnimations) {
            // An image runs when its position or its alpha changes, and either can change without
            // the other.
            if (imageAnimation.fromPositionId != imageAnimation.toPositionId || imageAnimation.fromAlpha != imageAnimation.toAlpha) {
                calculateMovementDistance(imageAnimation, arrMovements);

                final float distanceXPix = arrMovements[0];
                final float distanceYPix = arrMovements[1];
                final float deltaWidthPix = arrMovements[2];
                final float deltaHeightPix = arrMovements[3];
                final float widthBase = arrMovements[4];
                final float heightBase = arrMovements[5];
                // For example, a fade from 1 to 0 gives deltaAlpha -1, so progress 0.25 sets alpha
                // 0.75.
                final float deltaAlpha = imageAnimation.toAlpha - imageAnimation.fromAlpha;

                imageAnimation.isAnimationCompleted = false;
                SimpleValueAnimatorObservable
                        .create(imageAnimation.duration, imageAnimation.offset)
                        .subscribe(
                            (progress) -> {
                                // The position test runs on every frame, so a fade-only animation
                                // leaves the image's place untouched. The same image id is moved
                                // in every layer so that the copies stay aligned.
                                if (imageAnimation.fromPositionId != imageAnimation.toPositionId) {
                                    for (Layer layer : layers) {
                                        if (layer != null) {
                                            moveImageStep(
                                                    progress, layer.images[imageAnimation.imageId],
                                                    distanceXPix, distanceYPix, deltaWidthPix, deltaHeightPix, widthBase, heightBase);
                                        }
                                    }
                                }
                                if (deltaAlpha != 0) {
                                    for (Layer layer : layers) {
                                        if (layer != null) {
                                            layer.images[imageAnimation.imageId].ivImage.setAlpha(imageAnimation.fromAlpha + progress * deltaAlpha);
                                        }
                                    }
                                }
                            },
                            onError,
                            () -> onNatureCompleted(imageAnimation, action));
            }
            else {
                imageAnimation.isAnimationCompleted = true;
            }
        }

        // The branch follows the same rules as the season image, but it drives one image outside
        // the layers.
        if (branchAnimation.fromPositionId != branchAnimation.toPositionId || branchAnimation.fromAlpha != branchAnimation.toAlpha) {
            calculateMovementDistance(branchAnimation, arrMovements);

            final float distanceXPix = arrMovements[0];
            final float distanceYPix = arrMovements[1];
            final float deltaWidthPix = arrMovements[2];
            final float deltaHeightPix = arrMovements[3];
            final float widthBase = arrMovements[4];
            final float heightBase = arrMovements[5];
            final float deltaAlpha = branchAnimation.toAlpha - branchAnimation.fromAlpha;

            branchAnimation.isAnimationCompleted = false;
            SimpleValueAnimatorObservable
                    .create(branchAnimation.duration, branchAnimation.offset)
                    .subscribe(
                            (progress) -> {
                                if (branchAnimation.fromPositionId != branchAnimation.toPositionId) {
                                    moveImageStep(progress, branchImage, distanceXPix, distanceYPix, deltaWidthPix, deltaHeightPix, widthBase, heightBase);
                                }
                                if (deltaAlpha != 0) {
                                    branchImage.ivImage.setAlpha(branchAnimation.fromAlpha + progress * deltaAlpha);
                                }
                            },
                            onError,
                            () -> onNatureCompleted(branchAnimation, action));
        }
        else {
            branchAnimation.isAnimationCompleted = true;
        }

        // check whether all nature movements have already been completed
        // When nothing was started, every completed flag is already true and this call commits at
        // once and posts the action, if any. Otherwise it returns early, and the last completion
        // callback does the commit.
        onNatureCompleted(null, action);
    }

    /**
     * Called once for each finished animation, with that animation, and once from animate with
     * null. It returns while any flag is still false, so only the last call commits. At that point
     * layers take their end positions and final visibility, images fold their offsets into their
     * origins, animation data is reset, and the action is posted to the container so it runs later
     * on the UI thread rather than inside this callback.
     */
    private void onNatureCompleted(IAnimationCompleted animation, MhzSafeAction action) {
        if (animation != null) animation.setAnimationCompleted(true);

        for (Layer layer : layers) {
            if (layer != null && !layer.isAnimationCompleted) return;
        }
        for (LayerImageAnimation imageAnimation : imageAnimations) {
            if (!imageAnimation.isAnimationCompleted) return;
        }
        if (!branchAnimation.isAnimationCompleted) return;

        for (Layer layer : layers) {
            if (layer != null) {
                layer.onAnimationCompleted();
            }
        }
        if (WSV != null) {
            // Relies on layer 0 having been added whenever a surface view was given.
            if (layers[0].isVisibleAfterAnimationCompleted) WSV.resumeThread();
            else WSV.suspendThread();
        }
        for (LayerImageAnimation imageAnimation : imageAnimations) {
            imageAnimation.reset();
        }
        // The branch image is committed on its own because it belongs to no layer.
        branchImage.onAnimationCompleted();
        branchAnimation.reset();
        if (action != null) container.post(action::action);
    }

    // Set the natural elements in a default state
    public PanelNaturePicture reset() {
        // Drops any pending animation data first. It then puts every layer at its original X with
        // its original visibility and zero timing, and rebuilds each image from the dimension
        // origins. The tracked positions go back to BASE and RIGHT_OVER to match.
        for (LayerImageAnimation imageAnimation : imageAnimations) {
            imageAnimation.reset();
        }

        branchAnimation.reset();

        for (Layer layer : layers) {
            if (layer != null) {
                // Using originPositionX for both ends makes animate skip the layer's X movement
                // until new data is set.
                layer.setAnimationData(layer.originPositionX, layer.originPositionX, 0, 0);
                layer.setVisible(layer.originVisible);
                layer.isVisible = layer.originVisible;
                // With nothing pending, the visibility after the next animation is the same as the
                // current one.
                layer.isVisibleAfterAnimationCompleted = layer.isVisible;
                layer.saveToTag();
                for (int i = 0; i < layer.images.length; i++) {
                    // The slot index i is passed as the image id, so the image in slot 0 gets the
                    // season origins and size.
                    resetLayerImage(layer.images[i], i);
                }
            }
        }
        resetLayerImage(branchImage, 1);
        currentSeasonPosition = IMAGE_POSITION_SEASON_BASE;
        currentBranchPosition = BRANCH_POS_RIGHT_OVER;

        if (WSV != null) {
            // Unlike onNatureCompleted, this reads the current visibility, because no animation is
            // pending.
            if (layers[0].isVisible) WSV.resumeThread();
            else WSV.suspendThread();
        }
        return this;
    }

    /**
     * Clears the layer offsets as well as the image offsets, so an image inside a layer that was
     * moved away from 0 comes back to its origin. The size is applied as a square; an imageId
     * other than 0 or 1 leaves size at 0.
     */
    private void resetLayerImage(LayerImage image, int imageId) {
        float size = 0;
        if (imageId == 0) {
            image.originX = originSeasonX;
            image.originY = originSeasonY;
            size = originSeasonSize;
        }
        else if (imageId == 1) {
            image.originX = originBranchX;
            image.originY = originBranchY;
            size = originBranchSize;
        }
        image.curImageOffsetX = 0;
        image.curImageOffsetY = 0;
        image.curLayerOffsetX = 0;
        image.curLayerOffsetY = 0;
        image.ivImage.setTranslationX(image.originX);
        image.ivImage.setTranslationY(image.originY);
        // Change size
        ViewGroup.LayoutParams lp = image.ivImage.getLayoutParams();
        lp.height = lp.width = (int)size;
        image.ivImage.setLayoutParams(lp);
        // set alpha
        image.ivImage.setAlpha(1.0f);
        image.saveToTag();
    }

    private void calculateMovementDistance(LayerImageAnimation imageAnimation, float[] arrMovements) {
        calculateMovementDistance(imageAnimation.imageId, imageAnimation.fromPositionId, imageAnimation.toPositionId, arrMovements);
    }

    /**
     * Fills arrMovements with the pixel distances along X and Y, the size change and the starting
     * size, and returns whether both positions resolved. With equal ids, or with an id that
     * doesn't resolve, every slot is set to 0, so a reused array never keeps values from an
     * earlier call. For example, moving from a position of width 100 to one of width 140 gives
     * deltaWidthPix 40 and widthBase 100.
     */
    private boolean calculateMovementDistance(int imageId, int fromPositionId, int toPositionId, float[] arrMovements) {
        boolean isMovementPresent = false;
        float distanceXPix = 0; // 0
        float distanceYPix = 0; // 1
        float deltaWidthPix = 0; // 2
        float deltaHeightPix = 0; // 3
        float widthBase = 0; // 4
        float heightBase = 0; // 5

        if (fromPositionId != toPositionId) {
            Position posFromFlying = getImagePositionById(imageId, fromPositionId);
            Position posToFlying = getImagePositionById(imageId, toPositionId);

            if (posFromFlying != null && posToFlying != null) {
                isMovementPresent = true;
                // last argument: 0 - X axis, 1 - Y axis
                distanceXPix = Position.getDistance(posFromFlying.originalGravityX, width, posFromFlying, posToFlying, 0);
                distanceYPix = Position.getDistance(posFromFlying.originalGravityY, height, posFromFlying, posToFlying, 1);
                deltaWidthPix = posToFlying.getWidth() - posFromFlying.getWidth();
                deltaHeightPix = posToFlying.getHeight() - posFromFlying.getHeight();
                widthBase = posFromFlying.getWidth();
                heightBase = posFromFlying.getHeight();
            }
        }

        arrMovements[0] = distanceXPix;
        arrMovements[1] = distanceYPix;
        arrMovements[2] = deltaWidthPix;
        arrMovements[3] = deltaHeightPix;
        arrMovements[4] = widthBase;
        arrMovements[5] = heightBase;

        return isMovementPresent;
    }

    /**
     * Sets the image offset to distance times step, and the size to base plus delta times step,
     * truncated to int. With a distance of 300 px at step 0.5, the image sits 150 px from its
     * origin. Because LayerImage adds the layer offset separately, this still works while the
     * layer is also sliding.
     */
    private void moveImageStep(
            float step, LayerImage li,
            float distanceXPix, float distanceYPix, float deltaWidthPix, float deltaHeightPix, float widthBase, float heightBase) {
        // step [0,1]: 0 - start, 1 - finish

        // Move
        if (distanceXPix != 0) {
            li.setImageOffsetX(distanceXPix * step);
        }
        if (distanceYPix != 0) {
            li.setImageOffsetY(distanceYPix * step);
        }

        // Change size
        if (deltaWidthPix != 0 || deltaHeightPix != 0) {
            ViewGroup.LayoutParams lp = li.ivImage.getLayoutParams();
            lp.width = (int)(widthBase + deltaWidthPix * step);
            lp.height = (int)(heightBase + deltaHeightPix * step);
            li.ivImage.setLayoutParams(lp);
        }
    }

    public int getCurrentSeasonPosition() {
        return currentSeasonPosition;
    }

    /**
     * Builds a fresh Position from dimension resources on every call. Any pair that is not listed
     * returns null, which calculateMovementDistance treats as no movement.
     */
    public Position getImagePositionById(int imageId, int positionId) {
        Resources res = activity.getResources();
        if (imageId == IMAGE_SEASON) {
            if (positionId == IMAGE_POSITION_SEASON_LEFT_OVER_THE_EDGE) {
                int size = res.getDimensionPixelSize(R.dimen.season_icon_normal_size);
                return new Position(
                        1, -size, size,
                        2, res.getDimensionPixelSize(R.dimen.season_icon_translation_y), size,
                        0,
                        2);
            }
            else if (positionId == IMAGE_POSITION_SEASON_LEFT) {
                int size = res.getDimensionPixelSize(R.dimen.season_icon_normal_size);
                return new Position(
                        1, -res.getDimensionPixelSize(R.dimen.season_icon_translation_x_behind), size,
                        2, res.getDimensionPixelSize(R.dimen.season_icon_translation_y), size,
                        0,
                        2);
            }
            else if (positionId == IMAGE_POSITION_SEASON_KP_INDEX_ABOUT) {
                int size = res.getDimensionPixelSize(R.dimen.season_icon_normal_size);
                return new Position(
                        0, -res.getDimensionPixelSize(R.dimen.season_icon_translation_x), size,
                        2, res.getDimensionPixelSize(R.dimen.season_icon_translation_y), size);
            }
            else if (positionId == IMAGE_POSITION_SEASON_BASE) {
                int size = res.getDimensionPixelSize(R.dimen.season_icon_normal_size);
                return new Position(
                        0, res.getDimensionPixelSize(R.dimen.season_icon_translation_x), size,
                        2, res.getDimensionPixelSize(R.dimen.season_icon_translation_y), size);
            }
            else if (positionId == IMAGE_POSITION_SEASON_DIALOG) {
                int size = res.getDimensionPixelSize(R.dimen.season_icon_normal_size);
                // The dialog place uses 1.4 times the base X translation and otherwise matches
                // BASE.
                return new Position(
                        0, 1.4f * res.getDimensionPixelSize(R.dimen.season_icon_translation_x), size,
                        2, res.getDimensionPixelSize(R.dimen.season_icon_translation_y), size);
            }
            else if (positionId == IMAGE_POSITION_SEASON_RIGHT) {
                int size = res.getDimensionPixelSize(R.dimen.season_icon_normal_size);
                return new Position(
                        2, res.getDimensionPixelSize(R.dimen.season_icon_translation_x_behind), size,
                        2, res.getDimensionPixelSize(R.dimen.season_icon_translation_y), size,
                        0,
                        2);
            }
            else if (positionId == IMAGE_POSITION_SEASON_RIGHT_OVER_THE_EDGE) {
                int size = res.getDimensionPixelSize(R.dimen.season_icon_normal_size);
                return new Position(
                        2, size, size,
                        2, res.getDimensionPixelSize(R.dimen.season_icon_translation_y), size,
                        0,
                        2);
            }
        }
        else if (imageId == IMAGE_BRANCH) {
            if (positionId == BRANCH_POS_RIGHT_OVER) {
                int size = res.getDimensionPixelSize(R.dimen.season_branch_icon_menu_size);
                return new Position(
                        2, res.getDimensionPixelSize(R.dimen.season_branch_tx_right_over), size,
                        0, 0, size);
            }
            else if (positionId == BRANCH_POS_MENU_SECTION) {
                int size = res.getDimensionPixelSize(R.dimen.season_branch_icon_menu_size);
                return new Position(
                        2, 0, size,
                        0, 0, size);
            }
            else if (positionId == BRANCH_POS_DIALOG) {
                int size = res.getDimensionPixelSize(R.dimen.season_branch_icon_normal_size);
                return new Position(
                        2, 0, size,
                        1, res.getDimensionPixelSize(R.dimen.panel_margin_double_and_half), size,
                        2,
                        0);
            }
        }
        return null;
    }

    //
    // Fly Decor Images
    //
    public PanelNaturePicture startFDI() {
        // The guard keeps repeated calls from starting extra chains. A view that is still in
        // flight is not restarted here, but its completion callback carries its chain on because
        // the flag is set again.
        if (!isFlightAction) {
            isFlightAction = true;
            int index = 0;
            for (ImageView flyingView : arrFlyingViews) {
                if (arrFlyingAnimCompleted[index]) {
                    startFdiAnimation(flyingView, index, true);
                }
                index++;
            }
        }
        return this;
    }

    /**
     * Clearing the flag ends each chain after its current flight, while a 1000-long fade brings
     * all views to alpha 0. The next startFdiAnimation sets alpha back to 1.
     */
    public PanelNaturePicture stopFDI() {
        isFlightAction = false;
        SimpleValueAnimatorObservable.create(1000).subscribe((progress) -> {
            for (ImageView view : arrFlyingViews) {
                view.setAlpha(1 - progress);
            }
        });
        return this;
    }

    /**
     * Each run picks a random start height in the upper 40% of the panel and sets yBottom 10% of
     * the panel height below it. For example, with height 2000, yTop falls in [0, 800) and yBottom
     * is yTop + 200.
     */
    private void startFdiAnimation(final View flyingView, final int index, final boolean first) {
        if (flyingView == null) return;
        // Stops a second flight from starting on a view whose first flight is still running.
        if (!arrFlyingAnimCompleted[index]) return;

        float yTop = (float) (Math.random() * height * 0.4);
        float yBottom = yTop + (float) (0.1 * height);

        flyingView.setTranslationX(flightFromPos.getTranslationX());
        flyingView.setTranslationY(yTop);
        flyingView.setRotation(0);
        flyingView.setAlpha(1);
        // Cleared before the animation starts and set again only in the completion callback.
        arrFlyingAnimCompleted[index] = false;

        // Rotation is a random full turn in either direction, and the duration is 4000, 4400 or
        // 4800. The first delay is (int)(index*10 + rand*10)*100, so view 1 waits 1000 to 1900.
        // Later delays are (int)(100*(index*2 + rand*2)), so view 1 waits 200 to 399, which keeps
        // the views staggered.
        AnimationHelper.moveViewWithRotation(
                flyingView,
                flightFromPos.originalGravityX, flightFromPos.originalGravityY,
                width, flightFromPos.getGravityX(), flightFromPos.getTranslationX(), flightToPos.getGravityX(), flightToPos.getTranslationX(),
                height, flightFromPos.getGravityY(), yTop, flightToPos.getGravityY(), yBottom,
                ( (int)(Math.random() * 2) == 0 ) ? (360) : (-360),
                true,
                4000 + (int) (Math.random() * 3) * 400,
                first ? (int) (index * 10 + Math.random() * 10) * 100 : (int) (100 * (index * 2 + Math.random() * 2)),
                () -> {
                    arrFlyingAnimCompleted[index] = true;
                    if (isFlightAction) startFdiAnimation(flyingView, index, false);
                });
    }

    /**
     * Every flying view gets the same coloured image.
     */
    public void setFlightDecorationImage(WeatherAppTheme.DecorationImageInfo imageInfo) {
        for (ImageView flyingView : arrFlyingViews) {
            WeatherAppTheme.setColoredImage(activity, imageInfo, flyingView);
        }
    }

    //
    // Natural Branch
    //
    public PanelNaturePicture setBI_MD(int toPositionId, int duration, int offset) {
        // The move always starts at the last requested branch position, so chained calls need no
        // explicit from position.
        branchAnimation.setMovingData(currentBranchPosition, toPositionId);
        branchAnimation.setDurationData(duration, offset);
        currentBranchPosition = toPositionId;
        return this;
    }

    public PanelNaturePicture setBI_MAD(int toPositionId, float fromAlpha, float toAlpha, int duration, int offset) {
        branchAnimation.setMovingData(currentBranchPosition, toPositionId);
        branchAnimation.setDurationData(duration, offset);
        branchAnimation.setAlphaData(fromAlpha, toAlpha);
        currentBranchPosition = toPositionId;
        return this;
    }

    /**
     * Leaves the moving data untouched. After a reset, from and to are equal, so only the alpha
     * changes.
     */
    public PanelNaturePicture setBI_AD(float fromAlpha, float toAlpha, int duration, int offset) {
        branchAnimation.setDurationData(duration, offset);
        branchAnimation.setAlphaData(fromAlpha, toAlpha);
        return this;
    }

    public void setBranchDecorationImage(WeatherAppTheme.DecorationImageInfo imageInfo) {
        // Raw images go through the theme colouring, and the others are set straight from their
        // resource id.
        if (imageInfo.isRaw) {
            WeatherAppTheme.setColoredImage(activity, imageInfo, branchImage.ivImage);
        }
        else {
            branchImage.ivImage.setImageResource(imageInfo.rid);
        }
    }

    /**
     * Describes what one screen shows, and prepareTransition compares two of these. Layer
     * positions are fractions of the panel width, with LAYER_POS_ABSENT as the value for a layer
     * that is not placed.
     */
    public static class Info {
        public static final float LAYER_POS_PRESENT = 0;
        public static final float LAYER_POS_ABSENT = 10;

        private final float[] arrLP; // Layer Positions (0 - present, 10 - absent)
        private final boolean[] arrIsL; // Layer Is Displayed (A content can display both a picture and small widgets)
        public final int posSI; // Season Image Position
        public final boolean isSI; // Season Is Image Displayed
        public final int posBI; // Branch Image Position (menu section image)
        public final int posWI; // Weather Image Position (day weather image)
        public final boolean isWI; // Weather Is Image Displayed (day weather image)
        public final boolean isFDI; // Is FDI - Flight Decoration Image
        public final boolean isMWT; // Mini Widget Text

        /**
         * Only the picture layer is present and displayed. The season image is at BASE, the branch
         * at RIGHT_OVER, and the flying images and mini widget text are off.
         */
        public static Info createDefault() {
            return new Info(
                    new float[] { LAYER_POS_PRESENT, LAYER_POS_ABSENT, LAYER_POS_ABSENT },
                    new boolean[] { true, false, false },
                    PanelNaturePicture.IMAGE_POSITION_SEASON_BASE, true,
                    PanelNaturePicture.BRANCH_POS_RIGHT_OVER,
                    PanelNaturePicture.IMAGE_POSITION_WEATHER_TOP2, false,
                    false, false
            );
        }

        public Info(float[] arrLP, boolean[] arrIsL, int posSI, boolean isSI, int posBI, int posWI, boolean isWI, boolean isFDI, boolean isMWT) {
            // The arrays are stored as given, not copied.
            this.arrLP = arrLP;
            this.arrIsL = arrIsL;
            this.posSI = posSI;
            this.isSI = isSI;
            this.posBI = posBI;
            this.posWI = posWI;
            this.isWI = isWI;
            this.isFDI = isFDI;
            this.isMWT = isMWT;
        }

        /**
         * Ids out of range read as absent.
         */
        public float getLP(int layer) {
            return (layer >= 0 && layer < arrLP.length) ? arrLP[layer] : LAYER_POS_ABSENT;
        }
        public boolean isL(int layer) {
            return (layer >= 0 && layer < arrLP.length) && arrIsL[layer];
        }
    }

    /**
     * Flying images start or stop at once. Every other change is only scheduled, and the caller
     * then calls animate. Image and branch moves use duration and offset, while layer slides use
     * animDuration and animOffset. The result is the direction from getTransitionDir, with the
     * warning bit added by the layer cases; when no layer case matches, the direction is returned
     * unchanged and the layers keep whatever setup they had.
     */
    public int prepareTransition(final Info infoPrev, final Info infoCur, int duration, int offset, int animDuration, int animOffset) {
        // Season Image
        if (infoPrev.posSI != infoCur.posSI) {
            setSeasonImageMoveDurData(infoPrev.posSI, infoCur.posSI, duration, offset);
        }
        // Season Image Alpha
        if (infoPrev.isSI != infoCur.isSI) {
            // Fades from 1 to 0 when the image was shown, and from 0 to 1 otherwise.
            setImageAlphaData(0, infoPrev.isSI ? 1.0f : 0.0f, infoPrev.isSI ? 0.0f : 1.0f);
            // When the position changed as well, setSeasonImageMoveDurData has already set the
            // timing.
            if (infoPrev.posSI == infoCur.posSI) {
                setImageDurationData(0, duration, offset);
            }
        }
        // MiniWidget Text
        if (infoPrev.isMWT != infoCur.isMWT) {
            // The light and dark mini widgets fade together.
            setLayerTextAlpha(1, infoPrev.isMWT ? 1.0f : 0.0f, infoPrev.isMWT ? 0.0f : 1.0f)
                    .setLayerTextAlpha(2, infoPrev.isMWT ? 1.0f : 0.0f, infoPrev.isMWT ? 0.0f : 1.0f);
        }

        // Flight Decor Images
        if (infoPrev.isFDI != infoCur.isFDI) {
            if (infoPrev.isFDI) stopFDI();
            else startFDI();
        }

        // Natural BranchImage
        if (infoPrev.posBI != infoCur.posBI) {
            // The branch moves from the tracked current position, not from infoPrev.posBI.
            setBI_MD(infoCur.posBI, duration, offset);
        }

        // Transition direction
        int transitionDir = getTransitionDir(infoPrev, infoCur);


        // Layers
        float cx, cc; // edge position of the dark layer, position of the picture layer

        // 1 WARNING, DIAGONAL
        if ( infoPrev.isL(LAYER_PICTURE) && !infoPrev.isL(LAYER_LIGHT) && !infoPrev.isL(LAYER_DARK) &&
                        !infoCur.isL(LAYER_PICTURE) &&  infoCur.isL(LAYER_LIGHT) &&  infoCur.isL(LAYER_DARK)) {

            // From picture only to light and dark: both of those slide in from one side, while the
            // picture slides out the other way and is hidden when done.
            if (transitionDir == TRANSITION_DIR_RIGHT_TO_LEFT) {
                initLayer(LAYER_DARK, 1.0f, infoCur.getLP(LAYER_DARK), animDuration, animOffset).setLayerVisible(LAYER_DARK, true, true)
                .initLayer(LAYER_LIGHT, 1.0f, infoCur.getLP(LAYER_LIGHT), animDuration, animOffset).setLayerVisible(LAYER_LIGHT, true, true)
                .initLayer(LAYER_PICTURE, 0.0f, -1.0f, animDuration, animOffset).setLayerVisible(LAYER_PICTURE, true, false);
            }
            else if (transitionDir == TRANSITION_DIR_LEFT_TO_RIGHT) {
                initLayer(LAYER_DARK, -1.0f, infoCur.getLP(LAYER_DARK), animDuration, animOffset).setLayerVisible(LAYER_DARK, true, true)
                .initLayer(LAYER_LIGHT, -1.0f, infoCur.getLP(LAYER_LIGHT), animDuration, animOffset).setLayerVisible(LAYER_LIGHT, true, true)
                .initLayer(LAYER_PICTURE, 0.0f, 1.0f, animDuration, animOffset).setLayerVisible(LAYER_PICTURE, true, false);
            }
            else {
                // transitionDir == TRANSITION_DIR_UNDEFINED
                cc = -1.0f;
                // When the season image stays put, the side is chosen from the dark layer's
                // target. A target of 0.5 gives cx 1.0, which is greater, so the layers come in
                // from the right, the picture leaves to the left (cc -1) and the result is 0x80. A
                // target of exactly 1.0 leaves cc at 0, so the picture does not move.
                cx = (infoCur.getLP(LAYER_DARK) >= 0 ? 1.0f : -1.0f); // -1 (if layer moves from right to left) or 1 (from left to right)
                if (cx > infoCur.getLP(LAYER_DARK)) {
                    transitionDir = TRANSITION_DIR_RIGHT_TO_LEFT | TRANSITION_DIR_FLAG_WARNING; // warning: the end position is overlaps with the start position
                }
                else if (cx < infoCur.getLP(LAYER_DARK)) {
                    transitionDir = TRANSITION_DIR_LEFT_TO_RIGHT | TRANSITION_DIR_FLAG_WARNING; // warning: the end position is overlaps with the start position
                    cc = 1.0f;
                }
                else {
                    cc = 0;
                }

                initLayer(LAYER_DARK, cx, infoCur.getLP(LAYER_DARK), animDuration, animOffset).setLayerVisible(LAYER_DARK, true, true)
                        .initLayer(LAYER_LIGHT, cx, infoCur.getLP(LAYER_LIGHT), animDuration, animOffset).setLayerVisible(LAYER_LIGHT, true, true)
                        .initLayer(LAYER_PICTURE, 0, cc, animDuration, animOffset).setLayerVisible(LAYER_PICTURE, true, false);
            }
        }
        // 2 WARNING, DIAGONAL
        else if (!infoPrev.isL(LAYER_PICTURE) &&  infoPrev.isL(LAYER_LIGHT) &&  infoPrev.isL(LAYER_DARK) &&
                         infoCur.isL(LAYER_PICTURE) && !infoCur.isL(LAYER_LIGHT) && !infoCur.isL(LAYER_DARK)) {

            // From light and dark to picture only, the mirror of the case above: the light and
            // dark layers leave and are hidden when done, while the picture slides in.
            if (transitionDir == TRANSITION_DIR_RIGHT_TO_LEFT) {
                initLayer(LAYER_DARK, infoPrev.getLP(LAYER_DARK), -1.0f, animDuration, animOffset).setLayerVisible(LAYER_DARK, true, false)
                    .initLayer(LAYER_LIGHT, infoPrev.getLP(LAYER_LIGHT), -1.0f, animDuration, animOffset).setLayerVisible(LAYER_LIGHT, true, false)
                    .initLayer(LAYER_PICTURE, 1.0f, 0.0f, animDuration, animOffset).setLayerVisible(LAYER_PICTURE, true, true);
            }
            else if (transitionDir == TRANSITION_DIR_LEFT_TO_RIGHT) {
                initLayer(LAYER_DARK, infoPrev.getLP(LAYER_DARK), 1.0f, animDuration, animOffset).setLayerVisible(LAYER_DARK, true, false)
                    .initLayer(LAYER_LIGHT, infoPrev.getLP(LAYER_LIGHT), 1.0f, animDuration, animOffset).setLayerVisible(LAYER_LIGHT, true, false)
                    .initLayer(LAYER_PICTURE, -1.0f, 0.0f, animDuration, animOffset).setLayerVisible(LAYER_PICTURE, true, true);
            }
            else {
                // transitionDir == TRANSITION_DIR_UNDEFINED
                cc = -1.0f;
                // For example, a previous dark position of -0.3 gives cx -1.0. Since -0.3 is
                // greater, the layers leave to the left, the picture enters from the right (cc
                // 1.0) and the result is 0x80.
                cx = (infoPrev.getLP(LAYER_DARK) >= 0 ? 1.0f : -1.0f); // -1 (if layer moves from right to left) or 1 (from left to right)
                if (infoPrev.getLP(LAYER_DARK) > cx) {
                    transitionDir = TRANSITION_DIR_RIGHT_TO_LEFT | TRANSITION_DIR_FLAG_WARNING; // warning: the end position is overlaps with the start position
                    cc = 1.0f;
                }
                else if (infoPrev.getLP(LAYER_DARK) < cx) {
                    transitionDir = TRANSITION_DIR_LEFT_TO_RIGHT | TRANSITION_DIR_FLAG_WARNING; // warning: the end position is overlaps with the start position
                }
                else {
                    cc = 0;
                }

                initLayer(LAYER_DARK, infoPrev.getLP(LAYER_DARK), cx, animDuration, animOffset).setLayerVisible(LAYER_DARK, true, false)
                        .initLayer(LAYER_LIGHT, infoPrev.getLP(LAYER_LIGHT), cx, animDuration, animOffset).setLayerVisible(LAYER_LIGHT, true, false)
                        .initLayer(LAYER_PICTURE, cc, 0.0f, animDuration, animOffset).setLayerVisible(LAYER_PICTURE, true, true);
            }
        }
        // 3 LIGHT
        else if (!infoPrev.isL(LAYER_PICTURE) &&  infoPrev.isL(LAYER_LIGHT) &&  infoPrev.isL(LAYER_DARK) &&
                         !infoCur.isL(LAYER_PICTURE) &&  infoCur.isL(LAYER_LIGHT) &&  infoCur.isL(LAYER_DARK)) {

            // Light and dark on both screens: each slides from its old fraction to its new one,
            // and the picture layer is hidden at once.
            float layerDarkPrev = infoPrev.getLP(LAYER_DARK);
            float layerDarkCur = infoCur.getLP(LAYER_DARK);
            initLayer(LAYER_DARK, layerDarkPrev, layerDarkCur, animDuration, animOffset).setLayerVisible(LAYER_DARK, true, true)
                    .initLayer(LAYER_LIGHT, infoPrev.getLP(LAYER_LIGHT), infoCur.getLP(LAYER_LIGHT), animDuration, animOffset).setLayerVisible(LAYER_LIGHT, true, true)
                    .setLayerVisible(LAYER_PICTURE, false, false);

            // A direction that disagrees with the dark layer's own movement, or a dark layer that
            // doesn't move, returns UNDEFINED with the warning bit (0x82). For example, if the
            // season image moved right to left but dark goes from 0.3 to 0.6, then 0.3 > 0.6
            // fails.
            if (transitionDir == TRANSITION_DIR_RIGHT_TO_LEFT) {
                if (!(layerDarkPrev > layerDarkCur)) return TRANSITION_DIR_UNDEFINED | TRANSITION_DIR_FLAG_WARNING;
            }
            else if (transitionDir == TRANSITION_DIR_LEFT_TO_RIGHT) {
                if (!(layerDarkPrev < layerDarkCur)) return TRANSITION_DIR_UNDEFINED | TRANSITION_DIR_FLAG_WARNING;
            }
            else {
                // transitionDir == TRANSITION_DIR_UNDEFINED
                if (layerDarkPrev > layerDarkCur) {
                    return TRANSITION_DIR_RIGHT_TO_LEFT | TRANSITION_DIR_FLAG_WARNING;
                }
                if (layerDarkPrev < layerDarkCur) {
                    return TRANSITION_DIR_LEFT_TO_RIGHT | TRANSITION_DIR_FLAG_WARNING;
                }
            }

            transitionDir |= TRANSITION_DIR_FLAG_WARNING;
        }
        // 4 DARK layer is hidden
        else if (!infoPrev.isL(LAYER_PICTURE) &&  infoPrev.isL(LAYER_LIGHT) &&  infoPrev.isL(LAYER_DARK) &&
                        !infoCur.isL(LAYER_PICTURE) &&  infoCur.isL(LAYER_LIGHT)) {

            // The case above already took screens that keep the dark layer, so this branch runs
            // only when the dark layer goes away. It slides to -1.0 or 1.0 and is hidden when
            // done.
            if (transitionDir == TRANSITION_DIR_RIGHT_TO_LEFT) {
                initLayer(LAYER_DARK, infoPrev.getLP(LAYER_DARK), -1.0f, animDuration, animOffset).setLayerVisible(LAYER_DARK, true, false);
            }
            else if (transitionDir == TRANSITION_DIR_LEFT_TO_RIGHT) {
                initLayer(LAYER_DARK, infoPrev.getLP(LAYER_DARK), 1.0f, animDuration, animOffset).setLayerVisible(LAYER_DARK, true, false);
            }
            else {
                // transitionDir == TRANSITION_DIR_UNDEFINED
                cx = (infoPrev.getLP(LAYER_DARK) >= 0 ? 1.0f : -1.0f); // -1 (if layer moves from right to left) or 1 (from left to right)
                // Without a direction, it leaves toward its own side: a position of 0 or more goes
                // to 1.0, and a position below 0 goes to -1.0.
                initLayer(LAYER_DARK, infoPrev.getLP(LAYER_DARK), cx, animDuration, animOffset).setLayerVisible(LAYER_DARK, true, false);
            }

            // The light layer is pinned at 0 with no slide and stays visible. It gets a timing
            // only when the mini widget text fades, since that fade runs through the layer's
            // animation.
            initLayer(LAYER_LIGHT, 0.0f, 0.0f, 0, 0).setLayerVisible(LAYER_LIGHT, true, true)
                    .setLayerVisible(LAYER_PICTURE, false, false);
            if (infoPrev.isMWT != infoCur.isMWT) {
                initLayer(LAYER_LIGHT, animDuration, animOffset);
            }

            // Every case from case 3 onward reports the warning bit.
            transitionDir |= TRANSITION_DIR_FLAG_WARNING;
        }
        // 5 DARK layer is shown
        else if (!infoPrev.isL(LAYER_PICTURE) &&  infoPrev.isL(LAYER_LIGHT) && !infoPrev.isL(LAYER_DARK) &&
                        !infoCur.isL(LAYER_PICTURE) &&  infoCur.isL(LAYER_LIGHT) &&  infoCur.isL(LAYER_DARK)) {

            // The dark layer enters from 1.0 or -1.0 to its target, the mirror of the case above.
            if (transitionDir == TRANSITION_DIR_RIGHT_TO_LEFT) {
                initLayer(LAYER_DARK, 1.0f, infoCur.getLP(LAYER_DARK), animDuration, animOffset).setLayerVisible(LAYER_DARK, true, true);
            }
            else if (transitionDir == TRANSITION_DIR_LEFT_TO_RIGHT) {
                initLayer(LAYER_DARK, -1.0f, infoCur.getLP(LAYER_DARK), animDuration, animOffset).setLayerVisible(LAYER_DARK, true, true);
            }
            else {
                // transitionDir == TRANSITION_DIR_UNDEFINED
                cx = (infoCur.getLP(LAYER_DARK) >= 0 ? 1.0f : -1.0f); // -1 (if layer moves from right to left) or 1 (from left to right)
                initLayer(LAYER_DARK, cx, infoCur.getLP(LAYER_DARK), animDuration, animOffset).setLayerVisible(LAYER_DARK, true, true);
            }

            initLayer(LAYER_LIGHT, 0.0f, 0.0f, 0, 0).setLayerVisible(LAYER_LIGHT, true, true)
                    .setLayerVisible(LAYER_PICTURE, false, false);
            if (infoPrev.isMWT != infoCur.isMWT) {
                initLayer(LAYER_LIGHT, animDuration, animOffset);
            }

            transitionDir |= TRANSITION_DIR_FLAG_WARNING;
        }

        return transitionDir;
    }

    /**
     * Compares season position ids: going from BASE (4) to LEFT (1) gives 3, which means right to
     * left, while equal ids give UNDEFINED.
     */
    private int getTransitionDir(final Info infoPrev, final Info infoCur) {
        int diffSI = infoPrev.posSI - infoCur.posSI;
        if (diffSI > 0) return TRANSITION_DIR_RIGHT_TO_LEFT;
        else if (diffSI < 0) return TRANSITION_DIR_LEFT_TO_RIGHT;
        return TRANSITION_DIR_UNDEFINED;
    }

    /**
     * Lets onNatureCompleted mark a Layer or an image animation finished through one call.
     */
    private interface IAnimationCompleted {
        void setAnimationCompleted(boolean completed);
    }

    /**
     * The container moves by fractions of the panel size, while its images and mini widget are
     * shifted by the opposite amount in pixels. As a result, their place on screen stays fixed
     * while the container slides.
     */
    private class Layer implements IAnimationCompleted {
        private View layerContainer;
        private LayerImage[] images;
        private MiniWidget miniWidget;
        private float originPositionX; // origin position, as a fraction of the panel width
        private boolean originVisible;
        private float fromPositionX;
        private float toPositionX;
        private boolean isVisible;
        private boolean isVisibleAfterAnimationCompleted;
        private float originPositionY; // origin position, as a fraction of the panel height
        private float fromPositionY;
        private float toPositionY;
        private int duration;
        private int offset;

        private boolean isAnimationCompleted;

        private Layer(View container, LayerImage[] images, MiniWidget miniWidget) {
            init(container, images, miniWidget);
        }
        private Layer(View container, LayerImage[] images) {
            init(container, images, null);
        }

        /**
         * A float[] tag on the container holds the state saved by an earlier instance over the
         * same views, and that state is taken as it is. The indexes read here must follow the
         * order saveToTag writes. Without a tag, visibility is read from the view and saved.
         */
        private void init(View container, LayerImage[] images, MiniWidget miniWidget) {
            layerContainer = container;
            this.images = images;
            // A new layer counts as finished, so a layer that never animates does not block
            // onNatureCompleted.
            isAnimationCompleted = true;
            Object tag = container.getTag(R.id.tag_key_layer_info);

            if (tag instanceof float[]) {
                float[] arrParams = (float[])tag;
                originPositionX = arrParams[0];
                originVisible = arrParams[1] == 1.0f;
                fromPositionX = arrParams[2];
                toPositionX = arrParams[3];
                isVisible = arrParams[4] == 1.0f;
                originPositionY = arrParams[5];
                fromPositionY = arrParams[6];
                toPositionY = arrParams[7];
            }
            else {
                isVisible = container.getVisibility() == View.VISIBLE;
                originVisible = isVisible;
                saveToTag();
            }

            isVisibleAfterAnimationCompleted = isVisible;
            this.miniWidget = miniWidget;
        }

        private void setVisible(boolean visible) {
            isVisible = visible;
            // GONE rather than INVISIBLE, so a hidden layer also gives up its space in the parent.
            layerContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        /**
         * The start alpha is applied at once, so the widget shows it even before animate runs.
         */
        private void setMiniWidgetAlpha(float fromAlpha, float toAlpha) {
            if (miniWidget != null) {
                miniWidget.view.setAlpha(fromAlpha);
                miniWidget.fromAlpha = fromAlpha;
                miniWidget.toAlpha = toAlpha;
            }
        }

        /**
         * Image offsets are rewritten only when the start fraction changes. After a finished
         * slide, fromPositionX already equals the old end, so a new slide from there leaves the
         * images where they are. Negative offsets are clamped to 0. For example, with width 1000
         * and start 1.0, the container sits at 1000 px and each image offset is -1000.
         */
        private void setAnimationData(float fromPositionX, float toPositionX, int duration, int offset) {
            this.duration = duration;
            this.offset = Math.max(offset, 0);
            this.toPositionX = toPositionX;
            float fromX = fromPositionX * width;
            if (this.fromPositionX != fromPositionX) {
                for (LayerImage image : images) {
                    image.setLayerOffsetX(-fromX);
                }
                if (miniWidget != null) miniWidget.setLayerOffsetX(-fromX);
            }
            this.fromPositionX = fromPositionX;
            layerContainer.setX(fromX);
        }

        private void setAnimationData(int duration, int offset) {
            this.duration = duration;
            this.offset = Math.max(offset, 0);
        }

        /**
         * For example, a slide from 1.0 to 0.5 with width 1000 at progress 0.5 puts the container
         * at 750 px and gives each image an offset of -750.
         */
        private void animate(float progress) {
            if (fromPositionX != toPositionX) {
                float curPositionX = (fromPositionX + (toPositionX - fromPositionX) * progress) * width;

                layerContainer.setX(curPositionX);

                for (LayerImage image : images) {
                    image.setLayerOffsetX(-curPositionX);
                }

                if (miniWidget != null) {
                    miniWidget.setLayerOffsetX(-curPositionX);
                }
            }

            if (fromPositionY != toPositionY) {
                float curPositionY = (fromPositionY + (toPositionY - fromPositionY) * progress) * height;

                layerContainer.setY(curPositionY);

                for (LayerImage image : images) {
                    image.setLayerOffsetY(-curPositionY);
                }

                if (miniWidget != null) {
                    miniWidget.setLayerOffsetY(-curPositionY);
                }
            }

            if (miniWidget != null) {
                if (miniWidget.fromAlpha != miniWidget.toAlpha) {
                    miniWidget.view.setAlpha(miniWidget.fromAlpha + (miniWidget.toAlpha - miniWidget.fromAlpha) * progress);
                }
            }
        }

        /**
         * Saves only positions and visibility; duration, offset and
         * isVisibleAfterAnimationCompleted are not kept.
         */
        private void saveToTag() {
            float[] params = new float[] {
                    /*0*/originPositionX,
                    /*1*/originVisible ? 1.0f : 0.0f,
                    /*2*/fromPositionX,
                    /*3*/toPositionX,
                    /*4*/isVisible ? 1.0f : 0.0f,
                    /*5*/originPositionY,
                    /*6*/fromPositionY,
                    /*7*/toPositionY
            };
            layerContainer.setTag(R.id.tag_key_layer_info, params);
        }

        /**
         * Makes the end state the new start, so animate sees no X or Y change until new data is
         * set. It also applies the queued visibility and clears the timing.
         */
        private void onAnimationCompleted() {
            fromPositionX = toPositionX;
            fromPositionY = toPositionY;
            isAnimationCompleted = true;
            setVisible(isVisibleAfterAnimationCompleted);
            duration = 0;
            offset = 0;
            saveToTag();
            // Images
            for (LayerImage image : images) {
                if (image != null) image.onAnimationCompleted();
            }
            // MiniWidget
            if (miniWidget != null) {
                miniWidget.onAnimationCompleted();
            }
        }

        @Override
        public void setAnimationCompleted(boolean completed) {
            isAnimationCompleted = completed;
        }

        /**
         * True while a mini widget fade is pending; MiniWidget.onAnimationCompleted turns it false
         * by copying toAlpha into fromAlpha.
         */
        boolean isMiniWidgetAlpha() {
            return miniWidget != null && miniWidget.fromAlpha != miniWidget.toAlpha;
        }
    }

    /**
     * Translation is the sum of three parts: the image origin, its layer's counter-offset and the
     * offset of the current image move. Keeping the parts apart lets a layer slide and an image
     * move run at the same time without overwriting each other.
     */
    private static class LayerImage {
        private ImageView ivImage;
        private float originX;
        private float curLayerOffsetX; // Layer offset
        private float curImageOffsetX; // Image offset relative to current position
        private float originY;
        private float curLayerOffsetY; // Layer offset
        private float curImageOffsetY; // Image offset relative to current position

        LayerImage(ImageView image, float originX, float originY) {
            // With a null view the fields keep their defaults and ivImage stays null; saveToTag
            // checks for that.
            if (image == null) return;
            ivImage = image;
            Object tag = image.getTag(R.id.tag_key_image_info);

            if (tag instanceof float[]) {
                float[] arrParams = (float[])tag;
                this.originX = arrParams[0];
                this.curLayerOffsetX = arrParams[1];
                this.originY = arrParams[2];
                this.curLayerOffsetY = arrParams[3];

                // The image offset is not saved, because onAnimationCompleted folds it into the
                // origin before saving, so it always restarts at 0.
                this.curImageOffsetX = 0;
                this.curImageOffsetY = 0;
            }
            else {
                this.originX = originX;
                this.originY = originY;
                saveToTag();
            }
        }

        /**
         * Each setter rewrites only its own part and then recomputes the full translation.
         */
        void setLayerOffsetX(float layerOffsetXPix) {
            curLayerOffsetX = layerOffsetXPix;
            ivImage.setTranslationX(originX + curLayerOffsetX + curImageOffsetX);
        }

        void setLayerOffsetY(float layerOffsetYPix) {
            curLayerOffsetY = layerOffsetYPix;
            ivImage.setTranslationY(originY + curLayerOffsetY + curImageOffsetY);
        }

        void setImageOffsetX(float imageOffsetXPix) {
            curImageOffsetX = imageOffsetXPix;
            ivImage.setTranslationX(originX + curLayerOffsetX + curImageOffsetX);
        }

        void setImageOffsetY(float imageOffsetYPix) {
            curImageOffsetY = imageOffsetYPix;
            ivImage.setTranslationY(originY + curLayerOffsetY + curImageOffsetY);
        }

        void saveToTag() {
            if (ivImage == null) return;
            float[] params = new float[] {
                    /*0*/originX,
                    /*1*/curLayerOffsetX,
                    /*2*/originY,
                    /*3*/curLayerOffsetY
            };
            ivImage.setTag(R.id.tag_key_image_info, params);
        }

        /**
         * For example, an origin of 40 and an image offset of 60 give a new origin of 100 and an
         * offset of 0, so the next move starts from the place just reached.
         */
        private void onAnimationCompleted() {
            originX += curImageOffsetX;
            curImageOffsetX = 0;
            originY += curImageOffsetY;
            curImageOffsetY = 0;
            saveToTag();
        }
    }

    /**
     * Holds the pending move, by position ids, and the pending fade for one image id; animate
     * compares each from with its to to decide whether anything runs.
     */
    static class LayerImageAnimation implements IAnimationCompleted {
        private final int imageId;
        private int fromPositionId;
        private int toPositionId;
        private int duration;
        private int offset;
        // alpha data
        private float fromAlpha;
        private float toAlpha;

        private boolean isAnimationCompleted;

        private LayerImageAnimation(int imageId) {
            this.imageId = imageId;
            isAnimationCompleted = true;
        }

        private void setMovingData(int fromPositionId, int toPositionId) {
            this.fromPositionId = fromPositionId;
            this.toPositionId = toPositionId;
        }

        private void setAlphaData(float fromAlpha, float toAlpha) {
            this.fromAlpha = fromAlpha;
            this.toAlpha = toAlpha;
        }

        /**
         * This is the only setter that clears the completed flag; reset sets it again.
         */
        private void setDurationData(int duration, int offset) {
            this.duration = duration;
            this.offset = offset;
            isAnimationCompleted = false;
        }

        /**
         * Making from equal to to leaves animate with nothing to do until new data arrives.
         */
        private void reset() {
            fromPositionId = toPositionId;
            fromAlpha = toAlpha;
            isAnimationCompleted = true;
            duration = 0;
            offset = 0;
        }

        @Override
        public void setAnimationCompleted(boolean completed) {
            isAnimationCompleted = completed;
        }
    }

    /**
     * Works like LayerImage but without an image offset: it only follows its layer's movement,
     * plus a pending fade.
     */
    private static class MiniWidget {
        private View view;
        private float originX;
        private float curLayerOffsetX; // Layer offset
        private float originY;
        private float curLayerOffsetY; // Layer offset
        // Alpha data
        private float fromAlpha;
        private float toAlpha;

        MiniWidget(View view, float originX, float originY) {
            if (view == null) return;
            this.view = view;
            Object tag = view.getTag(R.id.tag_key_mini_widget_info);

            if (tag instanceof float[]) {
                float[] arrParams = (float[])tag;
                this.originX = arrParams[0];
                this.curLayerOffsetX = arrParams[1];
                this.originY = arrParams[2];
                this.curLayerOffsetY = arrParams[3];
            }
            else {
                this.originX = originX;
                this.originY = originY;
                saveToTag();
            }
        }

        void setLayerOffsetX(float layerOffsetXPix) {
            curLayerOffsetX = layerOffsetXPix;
            view.setTranslationX(originX + curLayerOffsetX);
        }

        void setLayerOffsetY(float layerOffsetYPix) {
            curLayerOffsetY = layerOffsetYPix;
            view.setTranslationY(originY + curLayerOffsetY);
        }

        void saveToTag() {
            if (view == null) return;
            float[] params = new float[] {
                    /*0*/originX,
                    /*1*/curLayerOffsetX,
                    /*2*/originY,
                    /*3*/curLayerOffsetY
            };
            view.setTag(R.id.tag_key_mini_widget_info, params);
        }

        /**
         * Copying toAlpha into fromAlpha ends the pending fade, so isMiniWidgetAlpha turns false.
         */
        private void onAnimationCompleted() {
            saveToTag();
            fromAlpha = toAlpha;
        }
    }

    /**
     * Implemented by holders of a panel; getInfo returns an Info of the kind prepareTransition
     * compares.
     */
    public interface Client {
        PanelNaturePicture getPanelNaturePicture();
        void setPanelNaturePicture(PanelNaturePicture pnp);
        Info getInfo();
    }
}
