/*
 * Plays a value animator loaded from a resource and passes each animated value to the observer as
 * T. create only stores settings. Each subscribe inflates a new animator, applies the optional
 * overrides, tracks it and starts it. When it ends, the observer is completed, the animator is
 * dropped and the observable is unregistered.
 */
package talvator.com.weather.reactivity.ui;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;

import talvator.com.weather.reactivity.MhzObservable;
import talvator.com.weather.reactivity.MhzObserver;

public class ValueAnimatorObservable<T> extends AnimatorObservable<T> {

    /**
     * The class argument only fixes T for the caller; nothing checks it against the values the
     * resource produces.
     */
    public static <T> ValueAnimatorObservable<T> create(Class<T> type, final Context context, final int animResourceId) {
        // A value of -1 for duration and delay keeps the values written in the resource.
        return create(type, context, animResourceId, -1, -1, null);
    }

    public static <T> ValueAnimatorObservable<T> create(Class<T> type, final Context context, final int animResourceId, final int duration) {
        return create(type, context, animResourceId, duration, -1, null);
    }

    public static <T> ValueAnimatorObservable<T> create(Class<T> type, final Context context, final int animResourceId, final int duration, final int durationOffset) {
        return create(type, context, animResourceId, duration, durationOffset, null);
    }

    public static <T> ValueAnimatorObservable<T> create(Class<T> type, final Context context, final int animResourceId, final int duration, final int durationOffset, final TimeInterpolator interpolator) {
        final ValueAnimatorObservable<T> instance = new ValueAnimatorObservable<>();
        instance.context = context;
        instance.animResourceId = animResourceId;
        instance.duration = duration;
        instance.offset = durationOffset;
        instance.interpolator = interpolator;
        return instance;
    }

    @Override
    public MhzObservable<T> subscribe(MhzObserver<T> observer) {
        // The resource must inflate to a ValueAnimator or a subclass of it; an animator set makes
        // this cast throw.
        final ValueAnimator animator = ((ValueAnimator) AnimatorInflater.loadAnimator(context, animResourceId));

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

        // The cast to T is unchecked, so a mismatch with the resource's value type only fails
        // where the observer uses the value.
        animator.addUpdateListener(animator1 ->
                observer.onNext((T) animator1.getAnimatedValue()));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                observer.onCompleted();

                animators.remove(animation);

                MhzObservable.removeObservable(ValueAnimatorObservable.this);
            }
        });


        animator.start();
        return this;
    }
}
