/*
 * Implements a zero-duration transition. actionBefore resets both views to no horizontal offset
 * and full opacity, and the init and per-frame steps do nothing, so the swap appears instant; the
 * appearing view must be non-null.
 */
package talvator.com.weather.reactivity.ui.contentchanging;

import android.view.View;

public class InstantTopCCA extends ContentChangeAnimation {

    public InstantTopCCA() {
        this.duration = 0;
    }

    @Override
    public void actionInit() {

    }

    @Override
    public void actionBefore(View viewDisappearing, View viewAppearing) {
        disappearingView = viewDisappearing;
        appearingView = viewAppearing;

        width = (disappearingView != null ? disappearingView : appearingView).getWidth();

        if (disappearingView != null) disappearingView.setTranslationX(0);
        appearingView.setTranslationX(0);
        appearingView.setAlpha(1.0f);

    }

    @Override
    public void action(float percent) {

    }

}
