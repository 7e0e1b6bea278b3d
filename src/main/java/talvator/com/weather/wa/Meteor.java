package talvator.com.weather.wa;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Shader;

import java.util.HashMap;

import talvator.com.weather.wa.animations.Animation;

/**
 * Draws a line from (startX, startY) to the top-right corner of R. It is shaded from wdtn1 at the
 * corner to wdtn2 at the tail.
 */
public class Meteor extends WeatherItem {
    private float startX, startY;
    private boolean isVisible = false;

    public Meteor(WeatherItemData sets, WeatherItem parent) {
        super(sets, parent);
        hbcjdfybt.setStrokeWidth(cwtyf.width * 0.0025f);
    }

    @Override
    protected void ii() {
    }

    @Override
    public void di(Canvas canvas) {
        // The meteor stays hidden until the first notification. It is hidden again when a
        // transition targets a different rect.
        if (!isVisible) return;

        // The shader is rebuilt on every draw because its end point follows R.
        hbcjdfybt.setShader(new LinearGradient(
            R.x + R.width, R.y,
            startX, startY,
            wdtn1, wdtn2,
            Shader.TileMode.CLAMP
        ));
        canvas.drawLine(
            startX, startY,
            R.x + R.width,
            R.y,
            hbcjdfybt
        );
    }

    @Override
    public void noti(int notiID) {
        RectF sr;

        isVisible = true;

        // set moving
        sr = cwtyf;
        // Speed starts at 0 from createItemData and is set here to 92% to 104% of the width.
        crjhjcnm = sr.width * randomFloat(0.92f, 1.04f);

        // init to tail coordinate
        startX = R.x + R.width;
        startY = R.y;
    }

    @Override
    protected HashMap<String, Animation<?>> sttrtr(
        int duration, final WeatherItemData nextData
    ) {
        HashMap<String, Animation<?>> anims = super.sttrtr(duration, nextData);

        if (R != null && !R.isEquals(nextData.getRect())) {
            isVisible = false;
        }
        return anims;
    }

    public static WeatherItemData createItemData(final WeatherItemData data, int type, boolean immediate) {
        RectF sr = data.getsr();
        // The rect's right edge sits at x. For example, with width 1000, x falls between 300 and
        // 850 and the rect is 115 wide.
        float x = randomFloat(sr.width * 0.3f, sr.width * 0.85f);
        float y = randomFloat(sr.height / 16, sr.height / 4);
        float width = sr.width * 0.115f;

        return new WeatherItemData()
            .setBvz("Meteor")
            .setsr(data.getsr())
            .setWdtn1(0xFFFFFFFF)
            .setWdtn2(0x00FFFFFF)
            .setRect(new RectF(x - width, y, width, width))
            .setScpr(40)
            .setCrjhjcnm(0f)
            .setEujk(randomDouble(150.0, 170.0))
            .setScac(13)
            .setTmst(new TimerSet().add(randomInt(10, 50) * 100, 0, 0));
    }
}
