/*
 * Base for observables backed by Android animators. Every running animator is kept in one list,
 * and both teardown methods remove listeners first so no completion fires. shutdown ends the
 * animators, which jumps them to their final values; stopAnimation cancels them where they are.
 */
package talvator.com.weather.reactivity.ui;

import android.animation.Animator;
import android.animation.TimeInterpolator;
import android.content.Context;

import java.util.ArrayList;

import talvator.com.weather.reactivity.MhzObservable;

public abstract class AnimatorObservable<T> extends MhzObservable<T> {
    public static final int DURATION_DEFAULT = 300;
    public static final int OFFSET_DEFAULT = 0;

    protected Context context;
    protected int animResourceId;
    /**
     * The value -1 marks duration and offset as not set. Each subclass decides whether that keeps
     * the animator's own value or uses a default.
     */
    protected int duration = -1;
    protected int offset = -1;
    protected TimeInterpolator interpolator;
    protected ArrayList<Animator> animators = new ArrayList<>();

    @Override
    public void shutdown() {
        for (Animator animator : animators) {
            animator.removeAllListeners();
            animator.end();
        }
        animators.clear();

        super.shutdown();
    }

    public void stopAnimation() {
        for (Animator animator : animators) {
            animator.removeAllListeners();
            animator.cancel();
        }
        animators.clear();
    }
}
