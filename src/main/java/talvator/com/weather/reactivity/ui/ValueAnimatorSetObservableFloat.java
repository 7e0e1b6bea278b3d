/*
 * Wraps an animator-set resource as a float observable. Each subscribe call inflates a fresh
 * AnimatorSet from animResourceId, forwards child animators' animated values to listeners and
 * tracks the running children in animators. On completion it unregisters this observable through
 * MhzObservable.removeObservable. The observer form drives only the first child, while the action
 * form pairs children with actions by index.
 */
package talvator.com.weather.reactivity.ui;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;

import java.util.ArrayList;

import talvator.com.weather.reactivity.MhzObservable;
import talvator.com.weather.reactivity.MhzObserver;
import talvator.com.weather.reactivity.MhzSafeAction;

public class ValueAnimatorSetObservableFloat extends AnimatorObservable<Float> {
    public static ValueAnimatorSetObservableFloat create(Context context, int animResourceId){
        return new ValueAnimatorSetObservableFloat(context, animResourceId);
    }

    private ValueAnimatorSetObservableFloat(Context context, int animResourceId) {
        this.context = context;
        this.animResourceId = animResourceId;
    }

    @Override
    public MhzObservable<Float> subscribe(final MhzObserver<Float> observer) {
        // The set is inflated on each call, so concurrent subscriptions each run their own copy.
        // The resource must have an AnimatorSet root whose first child is a ValueAnimator
        // producing Float values, or the casts throw.
        AnimatorSet animatorSet = (AnimatorSet) AnimatorInflater.loadAnimator(context, animResourceId);
        ValueAnimator animation =  (ValueAnimator) animatorSet.getChildAnimations().get(0);
        animators.add(animation);
        animation.addUpdateListener(valueAnimator ->
                observer.onNext((Float) valueAnimator.getAnimatedValue()));
        animation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                observer.onCompleted();

                // Here animation is the listener's own parameter, the child that ended, and it is
                // dropped from the tracked list only after the observer has been completed.
                animators.remove(animation);
                MhzObservable.removeObservable(ValueAnimatorSetObservableFloat.this);
            }
        });
        animatorSet.start();
        return this;
    }

    public MhzObservable<Float> subscribe(final MhzSafeAction onCompleted, final MhzSafeActionFloat... msafs) {
        AnimatorSet animatorSet = (AnimatorSet) AnimatorInflater.loadAnimator(context, animResourceId);
        ArrayList<Animator> childAnimations = animatorSet.getChildAnimations();
        ValueAnimator animator;

        // Children and actions are matched by position and the shorter list sets the count: with
        // three children and two actions, the third child still plays inside the set but reports
        // to nothing.
        for(int i = 0; i < childAnimations.size() && i < msafs.length; ++i){
            final MhzSafeActionFloat msaf = msafs[i];
            animator = (ValueAnimator) childAnimations.get(i);
            animators.add(animator);
            animator.addUpdateListener(valueAnimator -> msaf.action((Float) valueAnimator.getAnimatedValue()));
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    animators.remove(animation);
                }
            });
        }
        // Completion is tied to the whole set rather than to any child, so onCompleted runs once,
        // after the last child ends. A null onCompleted only skips the callback.
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                MhzObservable.removeObservable(ValueAnimatorSetObservableFloat.this);
                if(onCompleted != null){
                    onCompleted.action();
                }
            }
        });
        animatorSet.start();
        return this;
    }
}
