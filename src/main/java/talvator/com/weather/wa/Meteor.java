/*
 * Draws a meteor streak that stays hidden until its single timer fires. onTimerStep makes it
 * visible, gives it a speed of 92% to 104% of the screen width, and fixes the tail at the current
 * top-right corner of rect. onDraw then draws from that tail to wherever that corner is at draw
 * time. A transition to a different rect hides it again.
 */
package talvator.com.weather.wa;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Shader;

import java.util.HashMap;

import talvator.com.weather.wa.animations.Animation;

/**
 * Draws a line from (startX, startY) to the top-right corner of rect. It is shaded from color1 at the
 * corner to color2 at the tail.
 */
public class Meteor extends WeatherItem {
    /**
     * The tail point is fixed at the moment the timer fires and does not follow rect afterwards.
     */
    private float startX, startY;
    private boolean isVisible = false;

    public Meteor(WeatherItemData sets, WeatherItem parent) {
        super(sets, parent);
        // The stroke is 0.25% of the screen width, which is 2.5 px on a 1000 px screen.
        paint.setStrokeWidth(screenRect.width * 0.0025f);
    }

    @Override
    protected void setup() {
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (!isVisible) return;

        // The shader is rebuilt on every draw because its end point follows rect.
        paint.setShader(new LinearGradient(
            rect.x + rect.width, rect.y,
            startX, startY,
            color1, color2,
            Shader.TileMode.CLAMP
        ));
        canvas.drawLine(
            startX, startY,
            rect.x + rect.width,
            rect.y,
            paint
        );
    }

    @Override
    public void onTimerStep(int notiID) {
        RectF sr;

        isVisible = true;

        // set moving
        sr = screenRect;
        // createItemData sets speed to 0, and it only gets a real value here.
        speed = sr.width * randomFloat(0.92f, 1.04f);

        // init to tail coordinate
        startX = rect.x + rect.width;
        startY = rect.y;
    }

    @Override
    protected HashMap<String, Animation<?>> createTransitionAnimations(
        int duration, final WeatherItemData nextData
    ) {
        HashMap<String, Animation<?>> anims = super.createTransitionAnimations(duration, nextData);

        // The streak is hidden only when the next rect differs; when rect is null, visibility is
        // left as it was.
        if (rect != null && !rect.isEquals(nextData.getRect())) {
            isVisible = false;
        }
        return anims;
    }

    public static WeatherItemData createItemData(final WeatherItemData data, int type, boolean immediate) {
        RectF sr = data.getScreenRect();
        float x = randomFloat(sr.width * 0.3f, sr.width * 0.85f);
        float y = randomFloat(sr.height / 16, sr.height / 4);
        // The rect is square and placed so that its right edge lands on x. With a width of 1000 it
        // is 115 wide, and x = 500 gives rect.x = 385 and a corner at (500, y).
        float width = sr.width * 0.115f;

        return new WeatherItemData()
            .setTypeName("Meteor")
            .setScreenRect(data.getScreenRect())
            .setColor1(0xFFFFFFFF)
            .setColor2(0x00FFFFFF)
            .setRect(new RectF(x - width, y, width, width))
            .setPriority(40)
            .setSpeed(0f)
            .setAngle(randomDouble(150.0, 170.0))
            .setFlags(13)
            .setTimers(new TimerSet().add(randomInt(10, 50) * 100, 0, 0));
    }
}
