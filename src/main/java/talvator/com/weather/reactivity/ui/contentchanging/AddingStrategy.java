/*
 * Base adding strategy that holds the activity plus the new and previous screen views. Its
 * defaults give no animation, no before-adding work, an after-adding step that just runs the
 * callback, and isAfterAdding false, for subclasses to override.
 */
package talvator.com.weather.reactivity.ui.contentchanging;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import talvator.com.weather.reactivity.MhzSafeAction;

public class AddingStrategy {
    protected FragmentActivity activity;
    protected View screenView;
    protected View previousView;

    public AddingStrategy(FragmentActivity activity, View screenView, View previousView) {
        this.activity = activity;
        this.screenView = screenView;
        this.previousView = previousView;
    }

    public void onAfterAdding(MhzSafeAction then) {
        if(then != null) then.action();
    }
    public void onBeforeAdding() {}
    public ContentChangeAnimation getAnimation(boolean isUpdate){
        return null;
    }
    public boolean isAfterAdding(){
        return false;
    }

    /**
     * Every id must resolve inside screenView, or findViewById returns null and setAlpha throws.
     */
    protected void setAlphaToZero(int... ids){
        for (int id : ids) {
            screenView.findViewById(id).setAlpha(0);
        }
    }
    protected void setAlphaToZero(int id){
        screenView.findViewById(id).setAlpha(0);
    }
}
