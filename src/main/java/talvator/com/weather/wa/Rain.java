/*
 * Spawns and steers a group of falling RainStream and Snow children; it paints nothing itself.
 * createItemData makes a strip one pixel high that the children are created from, and picks their
 * kind and number from the type. Foreground types use a strip across the top of the screen; the
 * others use a strip inside the given rect and copy its angle and speed. Only the snow types set a
 * timer, and its step 0 re-randomises some children's angle and speed.
 */
package talvator.com.weather.wa;

import android.graphics.Canvas;

import java.util.HashMap;

import talvator.com.weather.wa.animations.Animation;

/**
 * A container whose onDraw draws nothing. What appears comes from the RainStream and Snow children it
 * creates.
 */
public class Rain extends WeatherItem {
    /**
     * The alpha byte is 0, so this color is fully transparent.
     */
    private static final int RAIN_COLOR = 0x00000000;

    public Rain(WeatherItemData sets, WeatherItem parent) {
        super(sets, parent);
    }

    @Override
    protected void setup() {
    }

    @Override
    public void onDraw(Canvas canvas) {
    }

    @Override
    public void onTimerStep(int notiID) {
        switch (notiID) {
            case 0:
                // A child is skipped whenever randomInt(0, 2) returns 0. The rest get an angle of
                // 70 to 110 and a speed between 1/16 and 1/8 of the screen height, which is 100 to
                // 200 on a screen 1600 high.
                for (WeatherItem c : inners) {
                    // randomly change angle and speed of some children
                    if (randomInt(0, 2) == 0) continue;
                    c.angle = randomDouble(70.0, 110.0);
                    c.speed = randomFloat(screenRect.height / 16, screenRect.height / 8);
                }
                break;
            default:
                // ignore other notification
                break;
        }
    }

    @Override
    protected HashMap<String, Animation<?>> createFadeOutAnimations(int duration) {
        return null;
    }

    @Override
    protected HashMap<String, Animation<?>> createFadeInAnimations(int duration) {
        return null;
    }

    /**
     * Each night constant is its day constant plus 10.
     */
    public static final int TYPE_RAIN_DAY = 0;
    public static final int TYPE_RAIN_NIGHT = 10;
    public static final int TYPE_SHOWER_RAIN_DAY = 1;
    public static final int TYPE_SHOWER_RAIN_NIGHT = 11;
    public static final int TYPE_SNOW_DAY = 2;
    public static final int TYPE_SNOW_NIGHT = 12;
    public static final int TYPE_SLEET_DAY = 3;
    public static final int TYPE_SLEET_NIGHT = 13;
    public static final int TYPE_RAIN_FORE_DAY = 4;
    public static final int TYPE_RAIN_FORE_NIGHT = 14;
    public static final int TYPE_SHOWER_RAIN_FORE_DAY = 5;
    public static final int TYPE_SHOWER_RAIN_FORE_NIGHT = 15;
    public static final int TYPE_SNOW_FORE_DAY = 6;
    public static final int TYPE_SNOW_FORE_NIGHT = 16;
    public static final int TYPE_SLEET_FORE_DAY = 7;
    public static final int TYPE_SLEET_FORE_NIGHT = 17;

    public static WeatherItemData createItemData(final WeatherItemData data, int type, boolean immediate) {
        WeatherItemData wid = new WeatherItemData();
        RectF r = data.getRect();

        switch (type) {
            case TYPE_RAIN_FORE_DAY:
            case TYPE_RAIN_FORE_NIGHT:
            case TYPE_SHOWER_RAIN_FORE_DAY:
            case TYPE_SHOWER_RAIN_FORE_NIGHT:
            case TYPE_SNOW_FORE_DAY:
            case TYPE_SNOW_FORE_NIGHT:
            case TYPE_SLEET_FORE_DAY:
            case TYPE_SLEET_FORE_NIGHT:
                // The strip starts 10% in from the left but spans the full screen width, so it
                // runs 10% past the right edge. Angle and speed are 0, and priority 10 is set only
                // here.
                RectF sr = data.getScreenRect();
                wid.setTypeName("Rain")
                    .setScreenRect(sr)
                    .setRect(new RectF(
                        sr.x + sr.width * 0.1f,
                        sr.y,
                        sr.width,
                        1f
                    ))
                    .setAngle(0)
                    .setSpeed(0f)
                    .setColor1(RAIN_COLOR)
                    .setFlags(0)
                    .setPriority(10)
                    .setSeed(type);
                break;
            default:
                // Example: a parent rect of (0, 0, 500, 200) gives a strip of (50, 140, 400, 1),
                // at 70% of the height and 80% wide.
                wid.setTypeName("Rain")
                    .setScreenRect(data.getScreenRect())
                    .setRect(new RectF(
                        r.x + r.width * 0.1f,
                        r.y + r.height * 0.7f,
                        // 80% of width
                        r.width * 0.8f,
                        1f
                    ))
                    .setAngle(data.getAngle())
                    .setSpeed(data.getSpeed())
                    .setColor1(RAIN_COLOR)
                    .setFlags(0)
                    .setSeed(type);
                break;
        }

        // Only the kind and the number of children differ between types. Each child is built from
        // wid, so it sees the strip chosen above.
        switch (type) {
            case TYPE_RAIN_DAY:
            case TYPE_RAIN_NIGHT:
            default:
                // Only TYPE_RAIN_DAY gets stream type 0. TYPE_RAIN_NIGHT and any unknown type get
                // 2.
                int rainType = (type == TYPE_RAIN_DAY) ? 0 : 2;
                for (int i = 0; i < 6; i++) {
                    wid.addInner(RainStream.createItemData(wid, rainType, false));
                }
                break;
            case TYPE_SHOWER_RAIN_DAY:
            case TYPE_SHOWER_RAIN_NIGHT:
                int shower = (type == TYPE_SHOWER_RAIN_DAY) ? 1 : 3;
                for (int i = 0; i < 8; i++) {
                    wid.addInner(RainStream.createItemData(wid, shower, false));
                }
                break;
            case TYPE_SNOW_DAY:
            // The braces scope snowType so that the sleet branch can declare its own variable with
            // the same name.
            case TYPE_SNOW_NIGHT: {
                // The entry tagged 0 is the one onTimerStep reacts to. The rain and sleet types
                // set no timer here, so this class never re-randomises their children.
                wid.setTimers(new TimerSet().add(500, 1, 0));
                int snowType = (type == TYPE_SNOW_DAY) ? 0 : 1;
                for (int i = 0; i < 25; i++) {
                    wid.addInner(Snow.createItemData(wid, snowType, false));
                }
            }
            break;
            case TYPE_SLEET_DAY:
            case TYPE_SLEET_NIGHT:
                int snowType = (type == TYPE_SLEET_DAY) ? 0 : 1;
                int shwRainType = (type == TYPE_SLEET_DAY) ? 0 : 2;

                // Sleet mixes 12 flakes with 4 streams; its foreground form below uses 25 and 20.
                for (int i = 0; i < 12; i++) {
                    wid.addInner(Snow.createItemData(wid, snowType, false));
                }
                for (int i = 0; i < 4; i++) {
                    wid.addInner(RainStream.createItemData(wid, shwRainType, false));
                }
                break;
            case TYPE_RAIN_FORE_DAY:
            case TYPE_RAIN_FORE_NIGHT:
                int sleetRainType = (type == TYPE_RAIN_FORE_DAY) ? 0 : 2;
                // Foreground types use far more children than the others: 40 streams here, and 50
                // flakes for snow.
                for (int i = 0; i < 40; i++) {
                    wid.addInner(RainStream.createItemData(wid, sleetRainType, false));
                }
                break;
            case TYPE_SHOWER_RAIN_FORE_DAY:
            case TYPE_SHOWER_RAIN_FORE_NIGHT:
                int shwForeType = (type == TYPE_SHOWER_RAIN_FORE_DAY) ? 1 : 3;
                for (int i = 0; i < 40; i++) {
                    wid.addInner(RainStream.createItemData(wid, shwForeType, false));
                }
                break;
            case TYPE_SNOW_FORE_DAY:
            case TYPE_SNOW_FORE_NIGHT: {
                wid.setTimers(new TimerSet().add(500, 1, 0));
                int snowType2 = (type == TYPE_SNOW_FORE_DAY) ? 0 : 1;
                for (int i = 0; i < 50; i++) {
                    wid.addInner(Snow.createItemData(wid, snowType2, false));
                }
            }
            break;
            case TYPE_SLEET_FORE_DAY:
            case TYPE_SLEET_FORE_NIGHT:
                int snowTypeFore = (type == TYPE_SLEET_FORE_DAY) ? 0 : 1;
                int shwForeRainType = (type == TYPE_SLEET_FORE_DAY) ? 0 : 2;
                for (int i = 0; i < 25; i++) {
                    wid.addInner(Snow.createItemData(wid, snowTypeFore, false));
                }
                for (int i = 0; i < 20; i++) {
                    wid.addInner(RainStream.createItemData(wid, shwForeRainType, false));
                }
                break;
        }

        return wid;
    } // createItemData()
}
