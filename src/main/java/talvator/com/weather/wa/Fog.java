package talvator.com.weather.wa;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RadialGradient;
import android.graphics.Shader;

/**
 * A translucent whitish patch of fog drifting slowly to the right, drawn as an oval that fades out
 * towards its edge.
 */
public class Fog extends WeatherItem {
    public Fog(WeatherItemData sets, WeatherItem parent) {
        super(sets, parent);
    }

    @Override
    protected void setup() {
        // A unit-circle gradient stretched to the oval around the origin; onDraw moves the canvas
        // to the centre of rect, so the patch follows rect without a new shader every frame.
        RadialGradient gradient = new RadialGradient(0, 0, 1, new int[] {color1, color1, color2},
            new float[] {0f, 0.4f, 1f}, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        matrix.setScale(rect.width / 2, rect.height / 2);
        gradient.setLocalMatrix(matrix);
        paint.setShader(gradient);
        RectF.toGraphicsRectF(-rect.width / 2, -rect.height / 2, rect.width, rect.height, scratchRect);
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.save();
        canvas.translate(rect.getCenterX(), rect.getCenterY());
        canvas.drawOval(scratchRect, paint);
        canvas.restore();
    }

    public static WeatherItemData createItemData(final WeatherItemData data, int type, boolean immediate) {
        RectF sr = data.getScreenRect();
        // Patches stay smaller than the screen, so RectF.intersects (corner tests) sees them.
        float w = randomFloat(sr.width * 0.3f, sr.width * 0.6f);
        float h = randomFloat(sr.height * 0.05f, sr.height * 0.15f);
        // A respawned patch (immediate) enters from the left edge; the first ones start anywhere.
        float x = immediate ? sr.x - w : randomFloat(sr.x - w / 2, sr.x + sr.width - w / 2);
        float y = randomFloat(sr.y, sr.y + sr.height - h);
        int alpha = randomInt(0x20, 0x60);

        return new WeatherItemData()
            .setTypeName("Fog")
            .setScreenRect(sr)
            .setRect(new RectF(x, y, w, h))
            .setColor1(Color.argb(alpha, 240, 244, 248))
            .setColor2(Color.argb(0, 240, 244, 248))
            .setAngle(0)
            .setSpeed(sr.width * randomFloat(0.01f, 0.03f))
            .setSeed(type)
            .setPriority(20);
    }
}
