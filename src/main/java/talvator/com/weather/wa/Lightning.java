/*
 * Draws one random lightning strike over a tinted backdrop, then hands itself back to its parent.
 * The bolt does not exist until the timer step with id 0 calls buildLightning. That method walks a
 * jagged main path down the item, adds a left and a right fork, and stores each path as a flat
 * segment array. onDraw returns early until that has happened. Any other timer id reports the item
 * finished through parent.onChildExit, and createItemData picks only the backdrop tint by day or
 * night.
 */
package talvator.com.weather.wa;

import android.graphics.Canvas;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

public class Lightning extends WeatherItem {
    private float[] arr;
    private float[] arrLeft;
    private float[] arrRight;

    public Lightning(WeatherItemData sets, WeatherItem parent) {
        super(sets, parent);
        RectF r = screenRect;
        // The backdrop is placed at the origin with the item's full size, so onDraw can fill it
        // once with no offsets.
        RectF.toGraphicsRectF(0, 0, r.width, r.height, scratchRect);
    }

    /**
     * Each path is a list of points turned into pairs for Canvas.drawLines: n points give n - 1
     * segments of four floats each. Both forks start on a point of the main bolt, so the main bolt
     * must be built first.
     */
    private void buildLightning() {
        List<PointF> l0 = new ArrayList();
        List<PointF> l1 = new ArrayList();
        List<PointF> l2 = new ArrayList();
        RectF sr = screenRect;

        int len;
        PointF p;

        // main bolt
        p = new PointF(
            (int) (sr.width * randomFloat(0.3f, 0.7f)),
            0
        );
        l0.add(p);
        // Each step falls 0.7% to 4.3% of the height and moves up to 2.3% of the width either way,
        // truncated to whole pixels; with a height of 1000 a step falls 7 to 43 px. The loop stops
        // after adding the first point below the bottom edge.
        do {
            int xOffs = (int) (sr.width * randomFloat(-0.023f, 0.023f));
            int yOffs = (int) (sr.height * randomFloat(0.007f, 0.043f));
            p = new PointF(p.x + xOffs, p.y + yOffs);
            l0.add(p);
        } while (p.y <= sr.height);
        len = l0.size();
        // Example: 3 points give 2 segments, so 3 * 4 - 4 = 8 floats, laid out x0, y0, x1, y1 per
        // segment.
        arr = new float[len * 4 - 4];
        for (int i = 1; i < len; i++) {
            int i4 = (i - 1) * 4;
            p = l0.get(i - 1);
            arr[i4] = p.x;
            arr[i4 + 1] = p.y;
            p = l0.get(i);
            arr[i4 + 2] = p.x;
            arr[i4 + 3] = p.y;
        }

        // The fork starts at a random index between 5 and size - 5, which keeps it away from both
        // ends of the main bolt.
        p = l0.get(randomInt(5, l0.size() - 5));
        l1.add(p);
        do {
            // The left fork only drifts left and takes shorter drops (at most 2.9% of the height),
            // stopping once past the bottom or the left edge.
            int xOffs = (int) (sr.width * randomFloat(-0.023f, 0.000f));
            int yOffs = (int) (sr.height * randomFloat(0.007f, 0.029f));
            p = new PointF(p.x + xOffs, p.y + yOffs);
            l1.add(p);
        } while (p.y <= sr.height && p.x >= 0);
        len = l1.size();
        arrLeft = new float[len * 4 - 4];
        for (int i = 1; i < len; i++) {
            int i4 = (i - 1) * 4;
            p = l1.get(i - 1);
            arrLeft[i4] = p.x;
            arrLeft[i4 + 1] = p.y;
            p = l1.get(i);
            arrLeft[i4 + 2] = p.x;
            arrLeft[i4 + 3] = p.y;
        }

        p = l0.get(randomInt(5, l0.size() - 5));
        l2.add(p);
        do {
            // Mirror of the left fork: it only drifts right and stops once past the bottom or the
            // right edge.
            int xOffs = (int) (sr.width * randomFloat(0.000f, 0.023f));
            int yOffs = (int) (sr.height * randomFloat(0.007f, 0.029f));
            p = new PointF(p.x + xOffs, p.y + yOffs);
            l2.add(p);
        } while (p.y <= sr.height && p.x <= sr.width);
        len = l2.size();
        arrRight = new float[len * 4 - 4];
        for (int i = 1; i < len; i++) {
            int i4 = (i - 1) * 4;
            p = l2.get(i - 1);
            arrRight[i4] = p.x;
            arrRight[i4 + 1] = p.y;
            p = l2.get(i);
            arrRight[i4 + 2] = p.x;
            arrRight[i4 + 3] = p.y;
        }
    }

    @Override
    protected void setup() {
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (null == arr) return;
        paint.setColor(color2);

        // scratchRect covers the whole item (0, 0, width, height), as set in the constructor.
        canvas.drawRect(scratchRect, paint);

        paint.setColor(color1);
        RectF sr = screenRect;
        // The main bolt is 0.8% of the screen width and the forks 0.5%, so on a 1000 px wide
        // screen they are 8 px and 5 px.
        paint.setStrokeWidth(sr.width * 0.008f);
        canvas.drawLines(arr, paint);

        paint.setStrokeWidth(sr.width * 0.005f);
        if (arrLeft != null) canvas.drawLines(arrLeft, paint);
        if (arrRight != null) canvas.drawLines(arrRight, paint);
    }

    @Override
    public void onTimerStep(int notiID) {
        switch (notiID) {
            case 0:
                buildLightning();
                break;
            default:
                // Any id other than 0 ends the strike by passing this item to the parent.
                parent.onChildExit(this);
                break;
        }
    }

    public static final int LIGHTNING_TYPE_DAY = 0;
    public static final int LIGHTNING_TYPE_NIGHT = 1;

    public static WeatherItemData createItemData(final WeatherItemData data, int type, boolean immediate) {
        // The entry tagged 0 waits a random multiple of 100 starting at 1000 and builds the bolt;
        // the entry of 300 is tagged 1 and ends it.
        TimerSet ts = new TimerSet()
            .add(WeatherItem.randomInt(10, 35) * 100, 0, 0)
            .add(300, 0, 1);
        WeatherItemData wid;

        wid = new WeatherItemData()
            .setTypeName("Lightning")
            .setScreenRect(data.getScreenRect())
            .setSeed(type)
            .setPriority(70)
            .setFlags(5)
            .setTimers(ts);
        // Every type other than LIGHTNING_TYPE_NIGHT gets the day tint. Only the backdrop color2
        // differs, and the bolt stays white.
        if (type != LIGHTNING_TYPE_NIGHT) {
            wid.setColor1(0xFFFFFFFF);
            wid.setColor2(0xFFC7D8EB);
        } else {
            wid.setColor1(0xFFFFFFFF);
            wid.setColor2(0xFFC7C8EB);
        }

        return wid;
    }
}
