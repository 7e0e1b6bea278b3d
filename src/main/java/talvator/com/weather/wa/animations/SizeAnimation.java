/*
 * Animates a width-height pair: each doAnimate call adds the elapsed milliseconds to curTime and
 * derives width and height separately from their start and end values, returning a new DimensionF.
 */
package talvator.com.weather.wa.animations;

import talvator.com.weather.wa.DimensionF;

public class SizeAnimation extends Animation<DimensionF> {

    public SizeAnimation(DimensionF from, DimensionF to, int duration) {
        super(from, to, duration);
    }

    @Override
    public DimensionF doAnimate(int ms) {
        curTime += ms;

        float w = getCurrentValueFloat(fromValue.width, toValue.width, curTime, duration);
        float h = getCurrentValueFloat(fromValue.height, toValue.height, curTime, duration);

        return new DimensionF(w, h);
    }
}
