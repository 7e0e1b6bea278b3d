/*
 * Moves and resizes a rectangle by interpolating its four float fields separately over the
 * accumulated time, returning a new RectF on each call while fromValue and toValue are only read.
 */
package talvator.com.weather.wa.animations;

import talvator.com.weather.wa.RectF;

public class RectangleAnimation extends Animation<RectF> {

    public RectangleAnimation(RectF from, RectF to, int duration) {
        super(from, to, duration);
    }

    @Override
    public RectF doAnimate(int ms) {
        curTime += ms;

        float x = getCurrentValueFloat(fromValue.x, toValue.x, curTime, duration);
        float y = getCurrentValueFloat(fromValue.y, toValue.y, curTime, duration);
        float w = getCurrentValueFloat(fromValue.width, toValue.width, curTime, duration);
        float h = getCurrentValueFloat(fromValue.height, toValue.height, curTime, duration);

        return new RectF(x, y, w, h);
    }
}
