/*
 * Draws the moon as a crescent. setup builds it once as a single path: the moon oval minus a copy
 * shifted right and up. createItemData places a fixed-size disk near the top centre of the screen,
 * picks its color by sky type, and attaches a MoonNimbus glow sized from the same disk.
 */
package talvator.com.weather.wa;

import android.graphics.Canvas;
import android.graphics.Path;

public class Moon extends WeatherItem {
    private Path path;

    public Moon(WeatherItemData sets, WeatherItem parent) {
        super(sets, parent);
    }

    @Override
    protected void setup() {
        paint.setColor(color1);
        path = new Path();
        // A Path holds only one fill type, so the last one set, INVERSE_WINDING, is the one
        // drawPath uses.
        path.setFillType(Path.FillType.EVEN_ODD);
        RectF sr = screenRect;
        path.addRect(0, 0, sr.width, sr.height, Path.Direction.CW);
        // This oval is rect shifted right by a quarter of its width and up by a quarter of its
        // height.
        RectF.toGraphicsRectF(
            rect.x + rect.width / 4, rect.y - rect.height / 4,
            rect.width, rect.height,
            scratchRect
        );
        path.addOval(scratchRect, Path.Direction.CW);

        path.setFillType(Path.FillType.WINDING);
        RectF.toGraphicsRectF(
            rect.x, rect.y,
            rect.width, rect.height,
            scratchRect
        );
        // Winding count inside the screen: the two screen rects add 2, the two CCW moon ovals take
        // 2 away, and the shifted oval adds 1. Only points inside the moon oval but outside the
        // shifted oval sum to zero, and inverse winding fills exactly those, leaving the crescent.
        path.addOval(scratchRect, Path.Direction.CCW);
        path.setFillType(Path.FillType.INVERSE_WINDING);
        path.addOval(scratchRect, Path.Direction.CCW);
        path.addRect(0, 0, sr.width, sr.height, Path.Direction.CW);
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.drawPath(path, paint);
    }

    public static final int MOON_TYPE_CLEAR_SKY = 0;
    public static final int MOON_TYPE_FEW_CLOUDS = 1;
    public static final int MOON_TYPE_SCATTERED_CLOUDS = 2;
    public static final int MOON_TYPE_FOG = 3;

    public static WeatherItemData createItemData(final WeatherItemData data, int type, boolean immediate) {
        RectF sr = data.getScreenRect();
        // The diameter is 20% of the screen width, centred horizontally, with its top at 17% of
        // the height. On a 1000 x 1600 screen the disk is 200 wide at (400, 272).
        float diam = sr.width * 0.2f;
        RectF r = new RectF(
            sr.x + (sr.width - diam) / 2,
            sr.y + sr.height * 0.17f,
            diam, diam
        );

        WeatherItemData wid = new WeatherItemData()
            .setTypeName("Moon")
            .setScreenRect(data.getScreenRect())
            .setRect(r)
            .setPriority(60);

        // Unknown types fall through to clear sky. The type changes only the moon color and the
        // nimbus size.
        switch (type) {
            case MOON_TYPE_CLEAR_SKY:
            default:
                wid.setColor1(0xFFFAF4F0);
                wid.addInner(MoonNimbus.createItemData(wid, MoonNimbus.MOON_NIMBUS_TYPE_MAX, immediate));
                break;
            case MOON_TYPE_FEW_CLOUDS:
                wid.setColor1(0xFFFAF4F0);
                wid.addInner(MoonNimbus.createItemData(wid, MoonNimbus.MOON_NIMBUS_TYPE_MIDDLE, immediate));
                break;
            case MOON_TYPE_SCATTERED_CLOUDS:
                wid.setColor1(0xFFD2D1DF);
                wid.addInner(MoonNimbus.createItemData(wid, MoonNimbus.MOON_NIMBUS_TYPE_MIN, immediate));
                break;
            case MOON_TYPE_FOG:
                wid.setColor1(0xFFC2C19F);
                wid.addInner(MoonNimbus.createItemData(wid, MoonNimbus.MOON_NIMBUS_TYPE_MIN, immediate));
                break;
        }

        return wid;
    }
}
