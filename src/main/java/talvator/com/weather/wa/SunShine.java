/*
 * Builds the data for a translucent sunshine item placed left of and below a parent item, and
 * draws it as circles on the line from the parent's center toward that point. createItemData fixes
 * the point, color, angle and speed once. onDraw rebuilds the circles on every draw from the
 * current parent and item rects, so moving either one moves the shine.
 */
package talvator.com.weather.wa;

import android.graphics.Canvas;

public class SunShine extends WeatherItem {
    public static final int SUNSHINE_TYPE_NORMAL = 0;

    public SunShine(WeatherItemData data, WeatherItem parent) {
        super(data, parent);
    }

    @Override
    protected void setup() {
        paint.setColor(color1);
    }

    /**
     * The new 2-by-2 rect sits left of the parent rect by a random one sixth to one third of the
     * screen width, and 50 to 150 units below the parent's bottom edge. On a 1080-wide screen, for
     * example, the shift falls between 180 and 360 and the speed is 37.8.
     */
    public static WeatherItemData createItemData(
            WeatherItemData parent, int id, boolean followers) {
        final RectF rootRectF = parent.getScreenRect();
        float cxDistance = randomFloat(rootRectF.width / 6, rootRectF.width/3);
        float cyDistance = randomFloat(50, 150);
        final RectF parentRectF = parent.getRect();
        WeatherItemData itemData = new WeatherItemData();
        itemData
                .setTypeName("SunShine")
                .setScreenRect(parent.getScreenRect())
                .setRect(new RectF(
                        parentRectF.x - cxDistance,
                        parentRectF.y + parentRectF.height + cyDistance,
                        2, 2
                ))
                .setSeed(SUNSHINE_TYPE_NORMAL)
                .setColor1(0x40FFFFE0)
                .setAngle(270)
                .setSpeed(rootRectF.width * 0.035f)
                .setFlags(15);
        return itemData;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Draws circles of growing size on both sides of the center, along the line to rect.
        RectF parentRectF = parent.getRect();
        float cx = parentRectF.getCenterX(), cy = parentRectF.getCenterY();
        // With dy taken downward toward rect, the full-length point lands on rect when rect is below the
        // center, otherwise on rect mirrored through the center.
        float dx = cx - rect.x, dy = rect.y - cy;
        double D = Math.sqrt(dx * dx + dy * dy);
        // Plain atan keeps the angle between -90 and 90 degrees, so cos is never negative. With dy
        // of 0, dx/dy is infinite and the angle becomes plus or minus 90 degrees.
        double angle = Math.atan(dx / dy);

        // Circles sit at 6/11, 7/11 and all of D, with radius sqrt(pointLen times 3, 5 or 7). For
        // example, a center at (100,100) and rect at (70,140) give D 50, first offsets of about
        // (16.4, 21.8) and a first radius of about 9.0.
        double pointLen = D * 6 / 11;
        float angle1 = (float) (Math.sin(angle) * pointLen);
        float angle2 = (float) (Math.cos(angle) * pointLen);
        float radius = (float) Math.sqrt(pointLen * 3);
        float step = radius * 2;
        // scratchRect is reused, so each conversion must come directly before its own draw.
        RectF.toGraphicsRectF(cx - angle1 - radius,
                cy + angle2 - radius, step, step, scratchRect);
        canvas.drawOval(scratchRect, paint);
        // This mirrors the previous circle through the center.
        RectF.toGraphicsRectF(cx + angle1 - radius,
                cy - angle2 - radius, step, step, scratchRect);
        canvas.drawOval(scratchRect, paint);

        pointLen = D * 7 / 11;
        angle1 = (float) (Math.sin(angle) * pointLen);
        angle2 = (float) (Math.cos(angle) * pointLen);
        radius = (float) Math.sqrt(pointLen * 5);
        step = radius * 2;
        RectF.toGraphicsRectF(cx - angle1 - radius,
                cy + angle2 - radius, step, step, scratchRect);
        canvas.drawOval(scratchRect, paint);
        RectF.toGraphicsRectF(cx + angle1 - radius,
                cy - angle2 - radius, step, step, scratchRect);
        canvas.drawOval(scratchRect, paint);

        // Only the rect-side circle is drawn at full length.
        pointLen = D * 11 / 11;
        angle1 = (float) (Math.sin(angle) * pointLen);
        angle2 = (float) (Math.cos(angle) * pointLen);
        radius = (float) Math.sqrt(pointLen * 7);
        step = radius * 2;
        RectF.toGraphicsRectF(cx - angle1 - radius,
                cy + angle2 - radius, step, step, scratchRect);
        canvas.drawOval(scratchRect, paint);
    }
}
