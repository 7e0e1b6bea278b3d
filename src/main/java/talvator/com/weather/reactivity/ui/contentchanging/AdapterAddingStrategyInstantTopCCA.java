/*
 * Adding strategy that asks for the after-adding path and returns a new InstantTopCCA for both
 * updates and first additions, since isUpdate is ignored.
 */
package talvator.com.weather.reactivity.ui.contentchanging;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

public class AdapterAddingStrategyInstantTopCCA extends AddingStrategy {
    public AdapterAddingStrategyInstantTopCCA(FragmentActivity activity, View screenView, View previousView) {
        super(activity, screenView, previousView);
    }

    @Override
    public boolean isAfterAdding() {
        return true;
    }

    @Override
    public ContentChangeAnimation getAnimation(boolean isUpdate) {
        return new InstantTopCCA();
    }
}
