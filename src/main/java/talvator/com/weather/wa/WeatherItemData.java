/*
 * Holds the settings of one weather item and of its nested children, which WeatherItem reads when
 * it is built and when updateFrom retargets it. Setters return the same object for chaining, and a
 * few adjust the values they store. Children can be looked up by position, by type and occurrence,
 * or by a search through the tree.
 */
package talvator.com.weather.wa;

import java.util.ArrayList;

public class WeatherItemData {
    private int color1;
    private int color2;
    private int seed;
    private String typeName;
    private RectF rect;
    private RectF screenRect;
    private double angle;
    private float speed;
    /**
     * 0x03 sets the bits WeatherItem treats as respawn and fade-in, so items respawn and fade in
     * unless setFlags says otherwise.
     */
    private int flags = 0x03;
    private int priority;
    private TimerSet timers;
    private int alpha;
    private int drawIndex;
    private boolean dither;

    private ArrayList<WeatherItemData> inners;

    public WeatherItemData setRect(RectF value) {
        rect = value;
        return this;
    }

    public RectF getRect() {
        return rect;
    }

    public WeatherItemData setScreenRect(RectF value) {
        screenRect = value;
        return this;
    }

    public RectF getScreenRect() {
        return screenRect;
    }

    public WeatherItemData setAngle(double value) {
        // Only one wrap is applied: 370 becomes 10, but 725 becomes 365, and negative angles stay
        // as given.
        angle = (value >= 360) ? (value - 360) : value;
        return this;
    }

    public double getAngle() {
        return angle;
    }

    public WeatherItemData setSpeed(float value) {
        speed = value;
        return this;
    }

    public float getSpeed() {
        return speed;
    }

    public WeatherItemData setColor1(int value) {
        color1 = value;
        // color2 follows color1 while it is still 0, so setColor1(c) alone gives both colours the
        // value c. Call setColor2 afterwards for a different second colour.
        if (color2 == 0) {
            color2 = color1;
        }
        return this;
    }

    public int getColor1() {
        return color1;
    }

    public WeatherItemData setColor2(int value) {
        color2 = value;
        return this;
    }

    public int getColor2() {
        return color2;
    }

    public WeatherItemData setSeed(int value) {
        seed = value;
        return this;
    }

    public int getSeed() {
        return seed;
    }

    public WeatherItemData setTypeName(String value) {
        typeName = value;
        return this;
    }

    public String getTypeName() {
        return typeName;
    }

    public WeatherItemData setFlags(int value) {
        flags = value;
        return this;
    }

    public int getFlags() {
        return flags;
    }

    public WeatherItemData setPriority(int value) {
        priority = value;
        return this;
    }

    public int getPriority() {
        return priority;
    }

    public WeatherItemData setTimers(TimerSet value) {
        timers = value;
        return this;
    }

    public TimerSet getTimers() {
        return timers;
    }

    public WeatherItemData setAlpha(int value) {
        alpha = value;
        return this;
    }

    public int getAlpha() {
        return alpha;
    }

    public WeatherItemData setDither(boolean value) {
        dither = value;
        return this;
    }

    public boolean getDither() {
        return dither;
    }

    public WeatherItemData setDrawIndex(int value) {
        drawIndex = value;
        return this;
    }

    public int getDrawIndex() {
        return drawIndex;
    }

    public boolean hasInners() {
        return (inners != null) && !inners.isEmpty();
    }

    public int innerCount() {
        return (hasInners() ? inners.size() : 0);
    }

    public WeatherItemData getInner(int index) {
        return inners.get(index);
    }

    /**
     * Returns the inner at zero-based position index among those whose type name equals typeName,
     * or null. For [Cloud, Rain, Cloud], ("Cloud", 1) gives the third entry; updateFrom uses this
     * to pair live children with data.
     */
    public WeatherItemData getInnerOfType(String typeName, int index) {
        if ((inners == null) || inners.isEmpty()) return null;
        int counter = 0;
        for (int i = 0; i < inners.size(); ++i) {
            WeatherItemData data = inners.get(i);
            if (data.getTypeName().contentEquals(typeName)) {
                if (counter == index) {
                    return data;
                } else {
                    ++counter;
                }
            }
        }
        return null;
    }

    /**
     * Checks this level's direct inners before descending, then searches each child's subtree in
     * order and returns the first match or null. With the flag false, only direct inners are
     * checked.
     */
    public WeatherItemData findInner(String typeName, boolean recusive) {
        if (inners == null) return null;
        for (int i = 0; i < inners.size(); ++i) {
            WeatherItemData inner = inners.get(i);
            if (inner.typeName.contentEquals(typeName)) return inner;
        }
        if (recusive) {
            for (int i = 0; i < inners.size(); ++i) {
                WeatherItemData item = inners.get(i).findInner(typeName, recusive);
                if (item != null) return item;
            }
        }
        return null;
    }

    /**
     * Creates the list on first use, so a data object that never receives a child keeps
     * hasInners() false.
     */
    public void addInner(WeatherItemData value) {
        if (inners == null) {
            inners = new ArrayList<WeatherItemData>();
        }
        inners.add(value);
    }
}
