/*
 * Plays an animator resource against one view, plus optional extra resources, and tells the
 * observer when the main animation ends. create only stores settings. Each subscribe inflates new
 * animators, applies any duration, delay and interpolator given, binds them to the view and starts
 * them, so subscribing twice plays the animation twice. The end listener posts onCompleted to the
 * view, removes the animator from tracking and unregisters the observable.
 */
package talvator.com.weather.reactivity.ui;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.content.Context;
import android.view.View;

import talvator.com.weather.reactivity.MhzObservable;
import talvator.com.weather.reactivity.MhzObserver;

public class PropertyAnimationObservable extends AnimatorObservable<Float> {
    protected View view;
    /**
     * Resource ids of animators started alongside the main one; null means there are none.
     */
    protected int[] additionalAnimationIds;

    public static PropertyAnimationObservable create(final Context context, final View view, final int animResourceId, final int duration, final int durationOffset) {
        return create(context, view, animResourceId, duration, durationOffset, null);
    }

    public static PropertyAnimationObservable create(final Context context, final View view, final int animResourceId, final int duration, final int durationOffset, final TimeInterpolator interpolator) {
        return create(context, view, animResourceId, duration, durationOffset, interpolator, null);
    }

    public static PropertyAnimationObservable create(final Context context, final View view, final int animResourceId, final int duration, final int durationOffset, final TimeInterpolator interpolator, final int[] additionalAnimationIds) {
        final PropertyAnimationObservable instance = new PropertyAnimationObservable();
        instance.context = context;
        instance.view = view;
        instance.animResourceId = animResourceId;
        instance.duration = duration;
        instance.offset = durationOffset;
        instance.interpolator = interpolator;
        instance.additionalAnimationIds = additionalAnimationIds;
        return instance;
    }

    @Override
    public MhzObservable<Float> subscribe(MhzObserver<Float> observer) {
        // With no view there is nothing to animate, so the observer completes at once and no
        // animator is created.
        if (view == null) {
            observer.onCompleted();
            return this;
        }

        // The resource must inflate to an ObjectAnimator. An animator set or a plain value
        // animator makes this cast throw.
        final ObjectAnimator animator = (ObjectAnimator) AnimatorInflater.loadAnimator(context, animResourceId);

        // A value of -1 keeps the duration and start delay written in the resource.
        if (duration != -1) {
            animator.setDuration(duration);
        }
        if (offset != -1) {
            animator.setStartDelay(offset);
        }
        if (interpolator != null) {
            animator.setInterpolator(interpolator);
        }
        animators.add(animator);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                // Completion is posted to the view, so the observer runs on a later pass of the
                // view's message queue rather than inside the animator callback.
                view.post(observer::onCompleted);

                animators.remove(animation);

                MhzObservable.removeObservable(PropertyAnimationObservable.this);
            }
        });
        // Binds the inflated property animation to this view before it starts.
        animator.setTarget(view);
        animator.start();

        // The extra animators share duration, delay and interpolator. They are tracked, so
        // stopAnimation and shutdown stop them, but completion follows only the main animator.
        if (additionalAnimationIds != null) {
            for (int i = 0; i < additionalAnimationIds.length; i++) {
                final ObjectAnimator adAnimator = (ObjectAnimator) AnimatorInflater.loadAnimator(context, additionalAnimationIds[i]);

                if (duration != -1) {
                    adAnimator.setDuration(duration);
                }
                if (offset != -1) {
                    adAnimator.setStartDelay(offset);
                }
                if (interpolator != null) {
                    adAnimator.setInterpolator(interpolator);
                }
                animators.add(adAnimator);
                adAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        animators.remove(animation);
                    }
                });
                adAnimator.setTarget(view);
                adAnimator.start();
            }
        }

        return this;
    }

    /**
     * Every tracked animator, extras included, loses its listeners before it is cancelled, so
     * neither the observer's completion nor the unregistering runs. The view's properties stay at
     * the values they had when stopped.
     */
    @Override
    public void stopAnimation() {
        for (Animator animator : animators) {
            animator.removeAllListeners();
            animator.cancel();
        }
        animators.clear();
    }

}
