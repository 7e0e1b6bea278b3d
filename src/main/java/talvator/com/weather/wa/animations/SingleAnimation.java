/*
 * Tweens one integer with the same clamped formula written inline; for example, 10 to 0 over 100
 * ms after 30 ms gives 10 + (-10)*30/100 = 7.
 */
package talvator.com.weather.wa.animations;

public class SingleAnimation extends Animation<Integer> {

    public SingleAnimation(int from, int to, int duration) {
        super(from, to, duration);
    }

    @Override
    public Integer doAnimate(int ms) {
        curTime += ms;

        int retVal = fromValue
                + (toValue - fromValue) * curTime
                / duration;

        if (fromValue > toValue && retVal < toValue)
            retVal = toValue;
        if (fromValue < toValue && retVal > toValue)
            retVal = toValue;

        return retVal;
    }
}
