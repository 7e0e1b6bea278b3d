/*
 * Fades between two ARGB colors by interpolating alpha, red, green and blue separately with the
 * clamped integer helper, so each channel stops at its target once curTime reaches duration.
 */
package talvator.com.weather.wa.animations;

import android.graphics.Color;

public class ColorAnimation extends Animation<Integer> {

    public ColorAnimation(int from, int to, int duration) {
        super(from, to, duration);
    }

    @Override
    public Integer doAnimate(int ms) {
        curTime += ms;

        int a = getCurrentValueInt(Color.alpha(fromValue), Color.alpha(toValue), curTime, duration);
        int r = getCurrentValueInt(Color.red(fromValue), Color.red(toValue), curTime, duration);
        int g = getCurrentValueInt(Color.green(fromValue), Color.green(toValue), curTime, duration);
        int b = getCurrentValueInt(Color.blue(fromValue), Color.blue(toValue), curTime, duration);

        return Color.argb(a, r, g, b);
    }

}
