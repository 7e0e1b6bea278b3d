/*
 * Static helpers that resize, move, fade and rotate Android views, either at once or by driving
 * view properties from SimpleValueAnimatorObservable values that run from 0 to 1. Movement offsets
 * come from Position.getDistance, which turns two gravity-plus-translation placements inside a
 * parent into one pixel distance. The move methods add that distance, scaled by progress, to the
 * translation the view already has when the call begins. Sizes are interpolated linearly between
 * two Position sizes and written back through the view's layout params. Animated rotation always
 * sweeps at least 45 degrees.
 */
package talvator.com.weather.reactivity.ui;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import talvator.com.weather.reactivity.MhzAction;
import talvator.com.weather.reactivity.MhzSafeAction;

public abstract class AnimationHelper {

    /**
     * Cached display density. The value -1 marks it as not yet read, so the first dpToPx call
     * loads it from the system resources and later calls reuse it.
     */
    private static float density = -1f;

    /**
     * Multiplies by the system display density, so with a density of 2.0 a value of 16 gives 32
     * pixels; the result is a float and is not rounded.
     */
    public static float dpToPx(final float value) {
        if (density == -1f) {
            density = Resources.getSystem().getDisplayMetrics().density;
        }
        return value * density;
    }

    /**
     * The layout's params must be LinearLayout.LayoutParams or null. Any other type makes the cast
     * throw ClassCastException, while null params make the call do nothing.
     */
    public static void setLinearLayoutWeight(final LinearLayout layout, final float weight) {
        final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layout.getLayoutParams();
        if (layoutParams == null) return;
        layoutParams.weight = weight;
        // Setting the params again is what makes the view request a new layout with the changed
        // weight.
        layout.setLayoutParams(layoutParams);
    }

    /**
     * Any margin passed as -1 is left as it was, so callers can change one side only; a view whose
     * params carry no margins is ignored.
     */
    public static void setMarginLayout(final View view, final int left, final int top, final int right, final int bottom) {
        final ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (!(lp instanceof ViewGroup.MarginLayoutParams)) return;
        final ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
        if (left != -1) mlp.leftMargin = left;
        if (top != -1) mlp.topMargin = top;
        if (right != -1) mlp.rightMargin = right;
        if (bottom != -1) mlp.bottomMargin = bottom;
        view.setLayoutParams(mlp);
    }

    /**
     * Fades the view out over duration after durationOffset, then fades it back in over duration
     * with no delay. During the first pass alpha is 1 minus progress, going from 1 to 0; the
     * second pass writes progress straight to alpha, going from 0 to 1.
     */
    public static void hideShowViewWithAction(final View view, final int duration, final int durationOffset, final MhzSafeAction actionBetweenAnimations, final MhzAction onCompleted) {
        final SimpleValueAnimatorObservable hideObservable = SimpleValueAnimatorObservable.create(duration, durationOffset);
        hideObservable.subscribe(
                value ->
                        view.setAlpha(1 - value),
                () -> {

                    // Runs before the fade-in observable exists, so whatever it changes on the
                    // view is what fades back in.
                    actionBetweenAnimations.action();

                    // A new observable is needed for the second pass because each subscription
                    // starts its own animator; it has no start delay.
                    final SimpleValueAnimatorObservable showObservable = SimpleValueAnimatorObservable.create(duration);
                    showObservable.subscribe(
                            view::setAlpha,
                            onCompleted
                    );
                });
    }

    /**
     * Both axes get a distance from Position.getDistance that takes each placement's size into
     * account. Each frame sets translation, width, height and rotation to the start value plus
     * progress times the total change. Width and height are cast to int: with width1 100, width2
     * 150 and progress 0.5 the width is 125, and fractions are cut off. The view must already have
     * layout params, because they are read and changed on every frame.
     */
    private static void moveViewWithScalingAndRotation(final View view,
                                                       final int origGravityX, final int origGravityY,
                                                       final float parentWidth,
                                                       final int gravityX1, final float translationX1, final float width1,
                                                       final int gravityX2, final float translationX2, final float width2,
                                                       final float parentHeight,
                                                       final int gravityY1, final float translationY1, final float height1,
                                                       final int gravityY2, final float translationY2, final float height2, final float endRotation, final int duration, final int durationOffset, final MhzAction onCompleted) {

        final float distanceX = Position.getDistance(origGravityX, parentWidth, gravityX1, translationX1, width1, gravityX2, translationX2, width2);
        final float distanceY = Position.getDistance(origGravityY, parentHeight, gravityY1, translationY1, height1, gravityY2, translationY2, height2);


        // Start values are read once, before the animation, so the offsets are relative to where
        // the view already is.
        final float initialViewTranslationX = view.getTranslationX();
        final float initialViewTranslationY = view.getTranslationY();
        final float initialRotationZ = view.getRotation();
        float distanceRotationZ = endRotation - initialRotationZ;
        // For example, going from 10 to 30 degrees is a change of 20, below 45, so the sweep
        // becomes 380. Going from 10 to 10 is a change of 0, which is not positive, so the view
        // turns -360.
        if (Math.abs(distanceRotationZ) < 45) {
            // Rotations smaller than 45 degrees get an extra full turn in the same direction
            distanceRotationZ += distanceRotationZ > 0 ? 360 : -360;
        }
        // This effectively final copy lets the lambda capture the reassigned rotation distance.
        final float rotationDistance = distanceRotationZ;

        SimpleValueAnimatorObservable.create(duration, durationOffset).subscribe((value) -> {
            view.setTranslationX(initialViewTranslationX + distanceX * value);
            view.setTranslationY(initialViewTranslationY + distanceY * value);

            final ViewGroup.LayoutParams params = view.getLayoutParams();
            params.width = (int) (width1 + (width2 - width1) * value);
            params.height = (int) (height1 + (height2 - height1) * value);
            view.setLayoutParams(params);

            view.setRotation(initialRotationZ + rotationDistance * value);
        }, null, onCompleted);
    }

    /**
     * The original flag picks which placement supplies the original gravities that correct for a
     * size change: position1 when true, position2 when false. Start values always come from
     * position1 and end values from position2.
     */
    public static void moveViewWithScalingAndRotation(final View view,
                                                      final float parentWidth, final float parentHeight,
                                                      final Position position1, final Position position2, final float endRotation, final boolean original, final int duration, final int durationOffset, final MhzAction onCompleted) {
        moveViewWithScalingAndRotation(view,
                original ? position1.originalGravityX : position2.originalGravityX, original ? position1.originalGravityY : position2.originalGravityY,
                parentWidth,
                position1.getGravityX(), position1.getTranslationX(), position1.getWidth(),
                position2.getGravityX(), position2.getTranslationX(), position2.getWidth(),
                parentHeight,
                position1.getGravityY(), position1.getTranslationY(), position1.getHeight(),
                position2.getGravityY(), position2.getTranslationY(), position2.getHeight(),
                endRotation, duration, durationOffset, onCompleted);
    }

    /**
     * The original gravities always come from position1 here.
     */
    public static void moveViewWithScalingAndRotation(final View view,
                                                      final float parentWidth, final float parentHeight,
                                                      final Position position1, final Position position2, final float endRotation, final int duration, final int durationOffset, final MhzAction onCompleted) {
        moveViewWithScalingAndRotation(view,
                position1.originalGravityX, position1.originalGravityY,
                parentWidth,
                position1.getGravityX(), position1.getTranslationX(), position1.getWidth(),
                position2.getGravityX(), position2.getTranslationX(), position2.getWidth(),
                parentHeight,
                position1.getGravityY(), position1.getTranslationY(), position1.getHeight(),
                position2.getGravityY(), position2.getTranslationY(), position2.getHeight(),
                endRotation, duration, durationOffset, onCompleted);
    }

    /**
     * Moves and rotates without resizing. Both sizes are passed to getDistance as 0, and equal
     * sizes make it return the plain coordinate difference, so the original gravities have no
     * effect.
     */
    public static void moveViewWithRotation(final View view,
                                            final int origGravityX, final int origGravityY,
                                            final float parentWidth,
                                            final int gravityX1, final float translationX1,
                                            final int gravityX2, final float translationX2,
                                            final float parentHeight,
                                            final int gravityY1, final float translationY1,
                                            final int gravityY2, final float translationY2, final float endRotation, final boolean damper, final int duration, final int durationOffset, final MhzAction onCompleted) {

        final float distanceX = Position.getDistance(origGravityX, parentWidth, gravityX1, translationX1, 0, gravityX2, translationX2, 0);
        final float distanceY = Position.getDistance(origGravityY, parentHeight, gravityY1, translationY1, 0, gravityY2, translationY2, 0);

        final float initialViewTranslationX = view.getTranslationX();
        final float initialViewTranslationY = view.getTranslationY();
        final float initialRotationZ = view.getRotation();
        float distanceRotationZ = endRotation - initialRotationZ;
        if (Math.abs(distanceRotationZ) < 45) {
            // Rotations smaller than 45 degrees get an extra full turn in the same direction
            distanceRotationZ += distanceRotationZ > 0 ? 360 : -360;
        }

        // When damper is true, frames go through subscribeWithDamper, which lets a slow frame
        // advance the animation by at most 30 ms of play time. Otherwise every frame is applied as
        // delivered.
        final SimpleValueAnimatorObservable observable = SimpleValueAnimatorObservable.create(duration, durationOffset);
        if (damper) {
            final float rotationDistance = distanceRotationZ;
            observable.subscribeWithDamper(value -> {

                view.setTranslationX(initialViewTranslationX + distanceX * value);
                view.setTranslationY(initialViewTranslationY + distanceY * value);

                view.setRotation(initialRotationZ + rotationDistance * value);

            }, onCompleted);
        } else {
            final float rotationDistance = distanceRotationZ;
            observable.subscribe(value -> {

                view.setTranslationX(initialViewTranslationX + distanceX * value);
                view.setTranslationY(initialViewTranslationY + distanceY * value);

                view.setRotation(initialRotationZ + rotationDistance * value);

            }, onCompleted);
        }
    }

    /**
     * Applies the end state of the scaling move at once, as if progress were already 1. Because
     * the distance is added to the current translation, calling it twice moves the view twice as
     * far.
     */
    public static void moveViewWithScalingWithoutAnimation(final View view,
                                                           final int origGravityX, final int origGravityY,
                                                           final float parentWidth,
                                                           final int gravityX1, final float translationX1, final float width1,
                                                           final int gravityX2, final float translationX2, final float width2,
                                                           final float parentHeight,
                                                           final int gravityY1, final float translationY1, final float height1,
                                                           final int gravityY2, final float translationY2, final float height2) {

        final float distanceX = Position.getDistance(origGravityX, parentWidth, gravityX1, translationX1, width1, gravityX2, translationX2, width2);
        final float distanceY = Position.getDistance(origGravityY, parentHeight, gravityY1, translationY1, height1, gravityY2, translationY2, height2);


        final float initialViewTranslationX = view.getTranslationX();
        final float initialViewTranslationY = view.getTranslationY();

        final float value = 1;

        view.setTranslationX(initialViewTranslationX + distanceX * value);
        view.setTranslationY(initialViewTranslationY + distanceY * value);

        final ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = (int) (width1 + (width2 - width1) * value);
        params.height = (int) (height1 + (height2 - height1) * value);
        view.setLayoutParams(params);
    }

    /**
     * If either position is null, the method returns without touching the view.
     */
    public static void moveViewWithScalingWithoutAnimation(final View view, final float parentWidth, final float parentHeight, final Position position1, final Position position2, final boolean original) {
        if (position1 == null || position2 == null) return;
        moveViewWithScalingWithoutAnimation(view,
                original ? position1.originalGravityX : position2.originalGravityX, original ? position1.originalGravityY : position2.originalGravityY,
                parentWidth,
                position1.getGravityX(), position1.getTranslationX(), position1.getWidth(),
                position2.getGravityX(), position2.getTranslationX(), position2.getWidth(),
                parentHeight,
                position1.getGravityY(), position1.getTranslationY(), position1.getHeight(),
                position2.getGravityY(), position2.getTranslationY(), position2.getHeight()
        );
    }

    /**
     * Unlike the move methods, writes the position's own translation directly instead of a
     * distance between two placements. Width and height are truncated to int, and a null position
     * is ignored.
     */
    public static void setViewToPosition(final View view, final Position position) {
        if (position == null) return;
        view.setTranslationX(position.getTranslationX());
        view.setTranslationY(position.getTranslationY());
        final ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = (int) position.getWidth();
        params.height = (int) position.getHeight();
        view.setLayoutParams(params);
    }
}
