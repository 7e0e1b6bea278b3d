/*
 * Animates a plain float from 0 to 1 and passes each value to a subscriber, for code that drives
 * view properties itself. create stores duration, delay and interpolator. Each subscribe or
 * subscribeWithDamper call builds and starts a new ValueAnimator, so instances share settings but
 * not animations. When an animation ends, the observer or action is told, the animator leaves the
 * tracking list and the observable is unregistered.
 */
package talvator.com.weather.reactivity.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.util.Log;

import talvator.com.weather.reactivity.MhzAction;
import talvator.com.weather.reactivity.MhzObservable;
import talvator.com.weather.reactivity.MhzObserver;
import talvator.com.weather.reactivity.MhzSafeAction1;

public class SimpleValueAnimatorObservable extends AnimatorObservable<Float> {

    public static SimpleValueAnimatorObservable create() {
        return create(DURATION_DEFAULT, OFFSET_DEFAULT, null);
    }

    public static SimpleValueAnimatorObservable create(final int duration) {
        return create(duration, SimpleValueAnimatorObservable.OFFSET_DEFAULT, null);
    }

    public static SimpleValueAnimatorObservable create(final int duration, final int offset) {
        return create(duration, offset, null);
    }

    public static SimpleValueAnimatorObservable create(final int duration, final int offset, final TimeInterpolator interpolator) {
        final SimpleValueAnimatorObservable instance = new SimpleValueAnimatorObservable();
        instance.duration = duration;
        instance.offset = offset;
        instance.interpolator = interpolator;
        return instance;
    }

    @Override
    public MhzObservable<Float> subscribe(MhzObserver<Float> observer) {
        final ValueAnimator animator = new ValueAnimator();
        animator.setFloatValues(0, 1);
        // With no resource to supply values, -1 falls back to 300 ms and no start delay.
        animator.setDuration(duration != -1 ? duration : DURATION_DEFAULT);
        animator.setStartDelay(offset != -1 ? offset : OFFSET_DEFAULT);
        if (interpolator != null) {
            animator.setInterpolator(interpolator);
        }
        animators.add(animator);

        // Each frame hands the current value to onNext; the values run from 0 to 1 and follow the
        // interpolator if one is set.
        animator.addUpdateListener(animator1 ->
                observer.onNext((Float) animator1.getAnimatedValue()));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                // Called directly in the animator callback, not posted, so it runs in the same
                // frame in which the animation ends.
                observer.onCompleted();

                animators.remove(animation);

                MhzObservable.removeObservable(SimpleValueAnimatorObservable.this);
            }
        });


        animator.start();
        return this;
    }

    /**
     * It is necessary for an operation that requires a constant amount of calculations in
     * order to alleviate the difference in dt if the operation time is quite long
     *
     * @param observer   Float 0..1
     * @param onComplete void
     */
    public void subscribeWithDamper(final MhzSafeAction1<Float> observer, final MhzAction onComplete) {
        // Uses the same setup as subscribe, but frames pass through the damper and the completion
        // action is guarded.
        final ValueAnimator animator = new DamperValueAnimator();
        animator.setFloatValues(0, 1);
        animator.setDuration(duration != -1 ? duration : DURATION_DEFAULT);
        animator.setStartDelay(offset != -1 ? offset : OFFSET_DEFAULT);
        if (interpolator != null) {
            animator.setInterpolator(interpolator);
        }
        animators.add(animator);

        animator.addUpdateListener(animator1 -> {
            // Frames whose time step exceeds the damper interval are skipped
            if (((DamperValueAnimator) animator1).checkDamper()) return;
            observer.action((Float) animator1.getAnimatedValue());
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                if (onComplete != null) {
                    // Exceptions from onComplete are caught and logged, so the cleanup below still
                    // runs.
                    try {
                        onComplete.action();
                    } catch (Exception e) {
                        Log.e("SimpleValueAnimatorObservable", "onComplete failed", e);
                    }
                }

                animators.remove(animation);

                MhzObservable.removeObservable(SimpleValueAnimatorObservable.this);
            }
        });


        animator.start();
    }

    private static class DamperValueAnimator extends ValueAnimator {
        /**
         * Largest step of play time, in milliseconds, that one accepted frame may advance.
         */
        private static final long DAMPER_TIME = 30;
        /**
         * Play time of the last accepted step; it starts at 0.
         */
        private long prevTime;

        /**
         * @return true if the current frame should be skipped
         */
        private boolean checkDamper() {
            // Example: prevTime 100 and play time 160 give dt 60, which is above 30, so prevTime
            // becomes 130, the animator is moved back to 130 and the frame is skipped. Play time
            // 120 gives dt 20, so 120 is kept and the frame passes. Because the animator is moved
            // back, a long frame advances the animation by only 30 ms, and the whole run can last
            // longer than its duration.
            final long currentTime = getCurrentPlayTime();
            final long lastTime = this.prevTime;
            final long dt = currentTime - lastTime;
            this.prevTime = dt > DAMPER_TIME ? lastTime + DAMPER_TIME : currentTime;
            if (dt > DAMPER_TIME) {
                setCurrentPlayTime(lastTime + DAMPER_TIME);
                return true;
            }
            return false;
        }
    }
}
