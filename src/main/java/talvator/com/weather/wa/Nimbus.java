/*
 * Draws a yellowish glow as a gradient-filled oval around the rect passed to createItemData.
 * createItemData grows that rect on every side by a spread chosen by type. setup then builds the
 * radial shader and the oval's drawing rect from the grown rect, once.
 */
package talvator.com.weather.wa;

import android.graphics.Canvas;
import android.graphics.RadialGradient;
import android.graphics.Shader;

/**
 * A glow drawn with a radial gradient. It is solid color1 out to 60% of the radius, then fades to
 * color2 at the edge.
 */
public class Nimbus extends WeatherItem {
    public Nimbus(WeatherItemData sets, WeatherItem parent) {
        super(sets, parent);
    }

    @Override
    protected void setup() {
        float x = rect.getCenterX();
        float y = rect.getCenterY();
        // The radius comes from the width alone, so on a non-square rect the gradient and the
        // drawn oval do not line up.
        float radius = rect.width / 2;
        float[] pos = {0f, 0.6f, 1f};
        int[] colors = {color1, color1, color2};

        paint.setShader(new RadialGradient(
            x, y,
            radius,
            colors,
            pos,
            Shader.TileMode.CLAMP
        ));
        rect.toGraphicsRectF(scratchRect);
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.drawOval(scratchRect, paint);
    }

    public static final int NIMBUS_TYPE_MAX = 0;
    public static final int NIMBUS_TYPE_MIDDLE = 1;
    public static final int NIMBUS_TYPE_MIN = 2;

    public static WeatherItemData createItemData(final WeatherItemData data, int type, boolean immediate) {
        RectF r = data.getRect();
        // The spread is added on each side: a 300 px rect grows to 500 px with MAX (100 per side)
        // and to 420 px with MIN (60 per side). Unknown types get MAX.
        float spread = 0;

        switch (type) {
            case NIMBUS_TYPE_MIN:
                spread = r.width / 5;
                break;
            case NIMBUS_TYPE_MIDDLE:
                spread = r.width / 4;
                break;
            case NIMBUS_TYPE_MAX:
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
            .setTypeName("Nimbus")
            .setScreenRect(data.getScreenRect())
            .setRect(r1)
            .setColor1(0xA0FFFFB0)
            .setColor2(0x00FFFFB0)
            .setSeed(type)
            .setDither(true)
            .setPriority(50);
    }
}
