/*
 * Adds a two-state toggle image button to the nature picture screen. initToggleButton wires the
 * button found by the subclass's id to this listener. A click redraws the image for the side given
 * by isNormal, detaches the listener and forwards the click to the one set by setOnToggleClick.
 * Images are drawn only once the theme WAT is set.
 */
package talvator.com.weather;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import talvator.com.weather.reactivity.MhzSafeAction1;

public abstract class AdapterScreenNaturePictureToggleButton extends AdapterScreenNaturePicture implements View.OnClickListener {

    public AdapterScreenNaturePictureToggleButton(FragmentActivity appCompatActivity, int layoutID, ViewGroup root, MhzSafeAction1<Throwable> dialogMHZOnError) {
        super(appCompatActivity, layoutID, root, dialogMHZOnError);
    }


    /**
     * Returns this, typed as the base class, for chaining.
     */
    public AdapterScreenNaturePicture setOnToggleClick(View.OnClickListener onToggleClick) {
        this.onToggleClick = onToggleClick;
        return this;
    }

    /**
     * Chooses the left or right toggle image in drawToggleButton.
     */
    protected boolean isLeft = true;
    protected boolean isNormal = true;

    protected abstract int getToggleButtonId();

    protected void drawToggleButton() {
        if (WAT != null)
            WeatherAppTheme.setImage(activity, isLeft ? R.raw.toggle_left : R.raw.toggle_right,
                    (ImageView) screenView.findViewById(getToggleButtonId()),
                    new int[]{WAT.colorButtonBackground, WAT.colorBackground});
    }

    /**
     * Needs screenView already inflated; the tag carries the behavior name for the click target.
     */
    protected final void initToggleButton() {
        View view = screenView;
        ImageView ibToggle = view.findViewById(getToggleButtonId());
        ibToggle.setOnClickListener(this);
        ibToggle.setTag(getBehaviorName());
    }

    /**
     * WAT must be set before this call, since it is used without a null check.
     */
    protected final void initHeaderBackground(int headerBackViewId) {
        View view = screenView;
        view.findViewById(headerBackViewId).setBackground(new CustomBackgroundDrawable(5, WAT.colorSecondPanelBackground));
    }

    private View.OnClickListener onToggleClick;

    /**
     * Ignores clicks from other views and all clicks while no listener is set. isLeft becomes
     * !isNormal, so a normal screen shows the right image. The listener is removed before
     * forwarding, so further taps do nothing until initToggleButton runs again.
     */
    @Override
    public void onClick(View v) {
        if(v.getId() != getToggleButtonId()) return;
        if(onToggleClick == null) return;
        isLeft = !isNormal;
        drawToggleButton();
        screenView.findViewById(getToggleButtonId()).setOnClickListener(null);
        if(onToggleClick != null) onToggleClick.onClick(v);
    }

    protected WeatherAppTheme WAT;

}
