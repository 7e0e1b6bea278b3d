/*
 * Abstract base for content-change animations. It holds a fixed offset and interpolator, a
 * duration subclasses may change, and protected appearing and disappearing views and width for
 * subclass use. Subclasses supply the actionInit, actionBefore and per-progress action steps.
 */
package talvator.com.weather.reactivity.ui.contentchanging;

import android.animation.TimeInterpolator;
import android.view.View;

public abstract class ContentChangeAnimation {
    private final int offset;
    private final TimeInterpolator interpolator;
    protected int duration;
    protected View appearingView, disappearingView;
    protected int width;

    /**
     * Instances built this way report -1 from getDuration and getOffset and null from
     * getInterpolator.
     */
    public ContentChangeAnimation() {
        this.duration = -1;
        this.offset = -1;
        this.interpolator = null;
    }

    public ContentChangeAnimation(int duration, int offset, TimeInterpolator interpolator) {
        this.duration = duration;
        this.offset = offset;
        this.interpolator = interpolator;
    }

    public int getDuration() {
        return duration;
    }

    public int getOffset() {
        return offset;
    }

    public TimeInterpolator getInterpolator() {
        return interpolator;
    }

    public abstract void actionInit();
    public abstract void actionBefore(View first, View second);
    public abstract void action(float progress);
}
