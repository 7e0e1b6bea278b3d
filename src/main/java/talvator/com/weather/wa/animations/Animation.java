/*
 * Base for time-driven tweens from fromValue to toValue over duration. Each subclass adds to
 * curTime in doAnimate and maps it through one of the clamped linear helpers.
 */
package talvator.com.weather.wa.animations;

public abstract class Animation<T> {
    protected final int duration;//duration, ms;
    protected int curTime;//total time;
    protected T fromValue;
    protected T toValue;

    public Animation(T from, T to, int duration) {
        fromValue = from;
        toValue = to;

        this.duration = duration;
        curTime = 0;
    }

    /**
     * Linear step clamped to the target: going from 0 to 100 over 1000 ms gives 25 at 250 ms, and
     * 120 clamped to 100 at 1200 ms. Multiplying before dividing keeps integer steps from
     * truncating to zero. Duration must be nonzero.
     */
    protected static int getCurrentValueInt(int from, int to, int passedTime, int duration) {
        int retVal = from + (to - from) * passedTime / duration;

        if (from > to && retVal < to)
            retVal = to;
        if (from < to && retVal > to)
            retVal = to;

        return retVal;
    }

    protected static float getCurrentValueFloat(float from, float to, int passedTime, int duration) {
        float retVal = from + (to - from) * passedTime / duration;

        if (from > to && retVal < to)
            retVal = to;
        if (from < to && retVal > to)
            retVal = to;

        return retVal;
    }

    protected static double getCurrentValueDouble(double from, double to, int passedTime, int duration) {
        double retVal = from + (to - from) * passedTime / duration;

        if (from > to && retVal < to)
            retVal = to;
        if (from < to && retVal > to)
            retVal = to;

        return retVal;
    }

    public abstract T doAnimate(int ms);
}
