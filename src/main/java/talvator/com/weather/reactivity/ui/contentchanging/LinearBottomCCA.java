/*
 * Serves as an abstract animation base whose actionBefore records both views, takes the width from
 * the disappearing view or else the appearing one, and resets both to no offset and full opacity;
 * the appearing view must be non-null.
 */
package talvator.com.weather.reactivity.ui.contentchanging;

import android.view.View;

public abstract class LinearBottomCCA extends ContentChangeAnimation {

    public LinearBottomCCA(int duration, int delay) {
        super(duration, delay, null);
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

}
