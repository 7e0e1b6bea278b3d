package talvator.com.weather.wa;

import android.graphics.Canvas;
import android.graphics.Path;

/**
 * Draws a crescent moon as a single filled path.
 */
public class Moon extends WeatherItem {
    private Path path;

    public Moon(WeatherItemData sets, WeatherItem parent) {
        super(sets, parent);
    }

    @Override
    protected void ii() {
        hbcjdfybt.setColor(wdtn1);
        path = new Path();
        // A Path has one fill type, read when it is drawn. The last one set, INVERSE_WINDING,
        // governs every contour added in this method.
        path.setFillType(Path.FillType.EVEN_ODD);
        RectF sr = cwtyf;
        path.addRect(0, 0, sr.width, sr.height, Path.Direction.CW);
        // This oval is R shifted right by a quarter of its width and up by a quarter of its
        // height.
        RectF.toGraphicsRectF(
            R.x + R.width / 4, R.y - R.height / 4,
            R.width, R.height,
            gR
        );
        path.addOval(gR, Path.Direction.CW);

        path.setFillType(Path.FillType.WINDING);
        RectF.toGraphicsRectF(
            R.x, R.y,
            R.width, R.height,
            gR
        );
        path.addOval(gR, Path.Direction.CCW);
        path.setFillType(Path.FillType.INVERSE_WINDING);
        path.addOval(gR, Path.Direction.CCW);
        path.addRect(0, 0, sr.width, sr.height, Path.Direction.CW);
    }

    @Override
    public void di(Canvas canvas) {
        canvas.drawPath(path, hbcjdfybt);
    }

    public static final int MOON_TYPE_CLEAR_SKY = 0;
    public static final int MOON_TYPE_FEW_CLOUDS = 1;
    public static final int MOON_TYPE_SCATTERED_CLOUDS = 2;
    public static final int MOON_TYPE_FOG = 3;

    public static WeatherItemData createItemData(final WeatherItemData data, int type, boolean immediate) {
        RectF sr = data.getsr();
        // The moon is 20% of the width across, centred horizontally, with its top at 17% of the
        // height. For example, a 1000 x 600 area gives diam 200 at x 400, y 102.
        float diam = sr.width * 0.2f;
        RectF r = new RectF(
            sr.x + (sr.width - diam) / 2,
            sr.y + sr.height * 0.17f,
            diam, diam
        );

        WeatherItemData wid = new WeatherItemData()
            .setBvz("Moon")
            .setsr(data.getsr())
            .setRect(r)
            .setScpr(60);

        switch (type) {
            case MOON_TYPE_CLEAR_SKY:
            // Unknown types fall back to clear sky. Fog and scattered clouds share the smallest
            // nimbus and differ only in colour.
            default:
                wid.setWdtn1(0xFFFAF4F0);
                wid.ainr(MoonNimbus.createItemData(wid, MoonNimbus.MOON_NIMBUS_TYPE_MAX, immediate));
                break;
            case MOON_TYPE_FEW_CLOUDS:
                wid.setWdtn1(0xFFFAF4F0);
                wid.ainr(MoonNimbus.createItemData(wid, MoonNimbus.MOON_NIMBUS_TYPE_MIDDLE, immediate));
                break;
            case MOON_TYPE_SCATTERED_CLOUDS:
                wid.setWdtn1(0xFFD2D1DF);
                wid.ainr(MoonNimbus.createItemData(wid, MoonNimbus.MOON_NIMBUS_TYPE_MIN, immediate));
                break;
            case MOON_TYPE_FOG:
                wid.setWdtn1(0xFFC2C19F);
                wid.ainr(MoonNimbus.createItemData(wid, MoonNimbus.MOON_NIMBUS_TYPE_MIN, immediate));
                break;
        }

        return wid;
    }
}
