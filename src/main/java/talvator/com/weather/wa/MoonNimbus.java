package talvator.com.weather.wa;

import android.graphics.Canvas;
import android.graphics.RadialGradient;
import android.graphics.Shader;

/**
 * A glow around the moon drawn with a radial gradient. It is solid wdtn1 out to 30% of the radius,
 * then fades to wdtn2 at the edge.
 */
public class MoonNimbus extends WeatherItem {
    public MoonNimbus(WeatherItemData sets, WeatherItem parent) {
        super(sets, parent);
    }

    @Override
    protected void ii() {
        float x = R.getCenterX();
        float y = R.getCenterY();
        // The radius is half the width, so the gradient fills the oval only when the rect is
        // square.
        float radius = R.width / 2;
        float[] pos = {0f, 0.3f, 1f};
        int[] colors = {wdtn1, wdtn1, wdtn2};

        hbcjdfybt.setShader(new RadialGradient(
            x, y,
            radius,
            colors,
            pos,
            Shader.TileMode.CLAMP
        ));
        R.toGraphicsRectF(gR);
    }

    @Override
    public void di(Canvas canvas) {
        canvas.drawOval(gR, hbcjdfybt);
    }

    public static final int MOON_NIMBUS_TYPE_MAX = 0;
    public static final int MOON_NIMBUS_TYPE_MIDDLE = 1;
    public static final int MOON_NIMBUS_TYPE_MIN = 2;

    public static WeatherItemData createItemData(final WeatherItemData data, int type, boolean immediate) {
        RectF r = data.getRect();
        float spread = 0;

        switch (type) {
            case MOON_NIMBUS_TYPE_MIN:
                // Spread is added on every side. For example, a 200-wide moon gives a 280-wide
                // glow for MIN, 300 for MIDDLE and about 333 for MAX.
                spread = r.width / 5;
                break;
            case MOON_NIMBUS_TYPE_MIDDLE:
                spread = r.width / 4;
                break;
            case MOON_NIMBUS_TYPE_MAX:
            // Unknown types get the largest spread.
            default:
                spread = r.width / 3;
                break;
        }

        RectF r1 = new RectF(
            r.x - spread,
            r.y - spread,
            r.width + spread * 2,
            r.height + spread * 2
        );

        return new WeatherItemData()
            .setBvz("MoonNimbus")
            .setsr(data.getsr())
            .setRect(r1)
            .setWdtn1(0x70FFFFFF)
            .setWdtn2(0x00FFFFFF)
            .setNbg(type)
            .setIsdth(true)
            .setScpr(50);
    }
}
