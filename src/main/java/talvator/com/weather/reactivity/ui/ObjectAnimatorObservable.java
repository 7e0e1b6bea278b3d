/*
 * Runs ObjectAnimators built by the caller and reports when they end. The plain observer
 * subscription completes at once. subscribe with an animator tracks it, starts it and, once it
 * ends, posts the completion action to the animated view.
 */
package talvator.com.weather.reactivity.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;

import talvator.com.weather.reactivity.MhzObservable;
import talvator.com.weather.reactivity.MhzObserver;
import talvator.com.weather.reactivity.MhzSafeAction;

public class ObjectAnimatorObservable extends AnimatorObservable<Float> {

    public static ObjectAnimatorObservable create() {
        return new ObjectAnimatorObservable();
    }

    @Override
    public MhzObservable<Float> subscribe(MhzObserver<Float> observer) {
        // Completes immediately; animations are started through subscribe(ObjectAnimator, MhzSafeAction)
        observer.onCompleted();
        return this;
    }

    public MhzObservable<Float> subscribe(final ObjectAnimator animator, final MhzSafeAction onCompleted) {
        animators.add(animator);

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The animator's target must be a View or the cast fails. Posting defers the
                // action to a later pass of that view's message queue instead of running it inside
                // the animator callback.
                if (onCompleted != null) {
                    ((View) animator.getTarget()).post(onCompleted::action);
                }
                animators.remove(animation);
                MhzObservable.removeObservable(ObjectAnimatorObservable.this);
            }
        });

        animator.start();
        return this;
    }
}
