/*
 * Fills a shaped background with one anti-aliased paint color. The shape is either a preset
 * outline chosen by an integer type, or a rectangle whose four corner radii are given in pixels.
 * The outline is a Path cached in a field: onBoundsChange drops it, and draw rebuilds it from the
 * current width and height before filling it, so the shape follows any resize. Preset radii are
 * derived from the smaller side of the bounds. A separate static helper builds a ShapeDrawable
 * rounded rectangle sized from a dimension resource.
 */
package talvator.com.weather;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;

public class CustomBackgroundDrawable extends Drawable {

    /**
     * Type values are matched by the switch in draw; 0 (SUBSTRATE_TYPE_01), 3 and any other value
     * not listed there use the default outline.
     */
    public static final int SUBSTRATE_TYPE_01 = 0;
    public static final int SUBSTRATE_TYPE_02 = 1;
    public static final int SUBSTRATE_TYPE_03 = 2;
    public static final int SUBSTRATE_TYPE_04 = 4;
    public static final int SUBSTRATE_TYPE_05 = 5;
    public static final int SUBSTRATE_TYPE_06 = 6;
    public static final int SUBSTRATE_TYPE_07 = 7;
    public static final int SUBSTRATE_TYPE_08 = 8;
    public static final int SUBSTRATE_TYPE_09 = 9;
    public static final int SUBSTRATE_TYPE_10 = 10;
    public static final int SUBSTRATE_TYPE_11 = 11;
    public static final int SUBSTRATE_TYPE_12 = 12;

    /**
     * Marks a drawable built with explicit corner radii; draw reads the four corner fields only
     * for this type.
     */
    public static final int SUBSTRATE_TYPE_CUSTOM = -1;

    private final int type;
    /**
     * Corner radii in pixels; all zero for preset types.
     */
    private final int leftTopCorner;
    private final int rightTopCorner;
    private final int leftBottomCorner;
    private final int rightBottomCorner;
    private final Paint paint = new Paint();
    /**
     * Outline cached between draws; null means it must be rebuilt from the current bounds.
     */
    private Path path;

    /**
     * Preset outline with no explicit radii; draw computes the radius from the bounds.
     */
    public CustomBackgroundDrawable(int type, int color)
    {
        paint.setAntiAlias(true);
        paint.setColor(color);
        this.type = type;
        leftTopCorner = 0;
        rightTopCorner = 0;
        leftBottomCorner = 0;
        rightBottomCorner = 0;
    }

    /**
     * Argument order runs clockwise from the top-left corner, which differs from the field order.
     * Each radius is in pixels, and 0 gives a square corner.
     */
    public CustomBackgroundDrawable(int color, int leftTopCorner, int rightTopCorner, int rightBottomCorner, int leftBottomCorner)
    {
        paint.setAntiAlias(true);
        paint.setColor(color);
        this.type = SUBSTRATE_TYPE_CUSTOM;
        this.leftTopCorner = leftTopCorner;
        this.rightTopCorner = rightTopCorner;
        this.leftBottomCorner = leftBottomCorner;
        this.rightBottomCorner = rightBottomCorner;
    }

    /**
     * The radius is a third of the button_item_size dimension, truncated by integer division, so
     * 50 px gives 16. RoundRectShape reads the eight radii as x,y pairs for top-left, top-right,
     * bottom-right and bottom-left, so the partial case keeps the top corners square and rounds
     * only the bottom ones. The intrinsic width and height are both that same dimension.
     */
    public static ShapeDrawable createRoundRectDrawable(Context context, int color, boolean isRoundedAll)
    {
        int size = context.getResources().getDimensionPixelSize(R.dimen.button_item_size);
        float radius = size / 3;
        float radii[];
        if (isRoundedAll) radii = new float[]{radius, radius, radius, radius, radius, radius, radius, radius};
        else radii = new float[]{0, 0, 0, 0, radius, radius, radius, radius};
        RoundRectShape roundRectShape = new RoundRectShape(radii, null, null);
        ShapeDrawable drawable =new ShapeDrawable(roundRectShape);
        drawable.setIntrinsicWidth(size);
        drawable.setIntrinsicHeight(size);
        drawable.getPaint().setColor(color);
        return drawable;
    }

    /**
     * Changes the fill color for later draws; the cached path is kept because the shape does not
     * depend on color.
     */
    public void setColor(int color){ paint.setColor(color); }

    @Override
    protected void onBoundsChange(Rect bounds) { path = null; }

    @Override
    public void draw(Canvas canvas) {

        // The path is built from the bounds at the first draw after they change. Coordinates
        // start at 0,0; the canvas is shifted to bounds.left/top when drawing.
        if (path == null) {

            Rect bounds = getBounds();
            int width = bounds.width();
            int height = bounds.height();
            float radius;

            // Preset radii use integer division of the smaller side before widening to float, so
            // 200 x 100 bounds with a divisor of 3 give 33.
            switch (type) {
                case SUBSTRATE_TYPE_CUSTOM:
                    path = new Path();
                    // Traced clockwise from the end of the top-left curve. Each arc sits in a
                    // square of twice its radius at its corner. When a radius is 0 the arc is
                    // skipped and the line runs straight into the corner. Path.arcTo joins the
                    // previous point to the arc start with a line.
                    path.moveTo(leftTopCorner, 0);
                    path.lineTo(width - rightTopCorner, 0);
                    if (rightTopCorner > 0)
                        path.arcTo(new RectF(width - 2 * rightTopCorner, 0, width, 2 * rightTopCorner), 270, 90);
                    path.lineTo(width, height - rightBottomCorner);
                    if (rightBottomCorner > 0)
                        path.arcTo(new RectF(width - 2 * rightBottomCorner, height - 2 * rightBottomCorner, width, height), 0, 90);
                    path.lineTo(leftBottomCorner, height);
                    if (leftBottomCorner > 0)
                        path.arcTo(new RectF(0, height - 2 * leftBottomCorner, 2 * leftBottomCorner, height), 90, 90);
                    path.lineTo(0, leftTopCorner);
                    if (leftTopCorner > 0)
                        path.arcTo(new RectF(0, 0, 2 * leftTopCorner, 2 * leftTopCorner), 180, 90);
                    break;

                // Rounds bottom-right and top-left, leaving top-right and bottom-left square.
                // Types 04, 07, 09 and 12 trace the same outline with divisors 4, 6, 11 and 2.2.
                case SUBSTRATE_TYPE_02:

                    radius = Math.min(width, height) / 3;
                    path = new Path();
                    path.moveTo(width, 0);
                    path.lineTo(width, height - radius);
                    path.arcTo(new RectF(width - 2 * radius, height - 2 * radius, width, height), 0, 90);
                    path.lineTo(0, height);
                    path.lineTo(0, radius);
                    path.arcTo(new RectF(0, 0, 2 * radius, 2 * radius), 180, 90);
                    path.lineTo(width, 0);

                    break;

                // Rounds top-right and bottom-left, the mirror of the type 02 outline; type 10 and
                // the default case differ only in divisor (6 and 3). The bottom-edge line to width
                // - radius is continued by arcTo to the arc start at x = radius.
                case SUBSTRATE_TYPE_03:

                    radius = Math.min(width, height) / 4;
                    path = new Path();
                    path.moveTo(0, 0);
                    path.lineTo(width - radius, 0);
                    path.arcTo(new RectF(width - 2 * radius, 0, width, 2 * radius), 270, 90);
                    path.lineTo(width, height);
                    path.lineTo(width - radius, height);
                    path.arcTo(new RectF(0, height - 2 * radius, 2 * radius, height), 90, 90);
                    path.lineTo(0, 0);

                    break;

                case SUBSTRATE_TYPE_04:

                    radius = Math.min(width, height) / 4;
                    path = new Path();
                    path.moveTo(width, 0);
                    path.lineTo(width, height - radius);
                    path.arcTo(new RectF(width - 2 * radius, height - 2 * radius, width, height), 0, 90);
                    path.lineTo(0, height);
                    path.lineTo(0, radius);
                    path.arcTo(new RectF(0, 0, 2 * radius, 2 * radius), 180, 90);
                    path.lineTo(width, 0);

                    break;

                // Uses half the smaller side on both right corners. With 200 x 100 bounds the
                // radius is 50 and the two arcs meet at mid-height, giving a fully round right
                // end.
                case SUBSTRATE_TYPE_05:

                    radius = Math.min(width, height) / 2;
                    path = new Path();
                    path.moveTo(0, 0);
                    path.lineTo(width - radius, 0);
                    path.arcTo(new RectF(width - 2 * radius, 0, width, 2 * radius), 270, 90);
                    path.lineTo(width, height - radius);
                    path.arcTo(new RectF(width - 2 * radius, height - 2 * radius, width, height), 0, 90);
                    path.lineTo(0, height);
                    path.lineTo(0, 0);

                    break;

                // Only the top-right corner is rounded; type 08 repeats this with a divisor of 6.
                case SUBSTRATE_TYPE_06:

                    radius = Math.min(width, height) / 4;
                    path = new Path();
                    path.moveTo(0, 0);
                    path.lineTo(width - radius, 0);
                    path.arcTo(new RectF(width - 2 * radius, 0, width, 2 * radius), 270, 90);
                    path.lineTo(width, height);
                    path.lineTo(0, height);
                    path.lineTo(0, 0);

                    break;

                case SUBSTRATE_TYPE_07:

                    radius = Math.min(width, height) / 6;

                    path = new Path();
                    path.moveTo(width, 0);
                    path.lineTo(width, height - radius);
                    path.arcTo(new RectF(width - 2 * radius, height - 2 * radius, width, height), 0, 90);
                    path.lineTo(0, height);
                    path.lineTo(0, radius);
                    path.arcTo(new RectF(0, 0, 2 * radius, 2 * radius), 180, 90);
                    path.lineTo(width, 0);

                    break;

                case SUBSTRATE_TYPE_08:

                    radius = Math.min(width, height) / 6;

                    path = new Path();
                    path.moveTo(0, 0);
                    path.lineTo(width - radius, 0);
                    path.arcTo(new RectF(width - 2 * radius, 0, width, 2 * radius), 270, 90);
                    path.lineTo(width, height);
                    path.lineTo(0, height);
                    path.lineTo(0, 0);

                    break;

                case SUBSTRATE_TYPE_09:

                    radius = Math.min(width, height) / 11;

                    path = new Path();
                    path.moveTo(width, 0);
                    path.lineTo(width, height - radius);
                    path.arcTo(new RectF(width - 2 * radius, height - 2 * radius, width, height), 0, 90);
                    path.lineTo(0, height);
                    path.lineTo(0, radius);
                    path.arcTo(new RectF(0, 0, 2 * radius, 2 * radius), 180, 90);
                    path.lineTo(width, 0);

                    break;

                case SUBSTRATE_TYPE_10:

                    radius = Math.min(width, height) / 6;
                    path = new Path();
                    path.moveTo(0, 0);
                    path.lineTo(width - radius, 0);
                    path.arcTo(new RectF(width - 2 * radius, 0, width, 2 * radius), 270, 90);
                    path.lineTo(width, height);
                    path.lineTo(width - radius, height);
                    path.arcTo(new RectF(0, height - 2 * radius, 2 * radius, height), 90, 90);
                    path.lineTo(0, 0);

                    break;

                // Plain rectangle over the whole bounds, with no radius.
                case SUBSTRATE_TYPE_11:

                    path = new Path();
                    path.moveTo(0, 0);
                    path.lineTo(width, 0);
                    path.lineTo(width, height);
                    path.lineTo(0, height);
                    path.lineTo(0, 0);

                    break;

                case SUBSTRATE_TYPE_12:

                    // The cast truncates toward zero: 100 / 2.2 is about 45.45, giving 45, just
                    // under half the smaller side.
                    radius = (int) (Math.min(width, height) / 2.2);

                    path = new Path();
                    path.moveTo(width, 0);
                    path.lineTo(width, height - radius);
                    path.arcTo(new RectF(width - 2 * radius, height - 2 * radius, width, height), 0, 90);
                    path.lineTo(0, height);
                    path.lineTo(0, radius);
                    path.arcTo(new RectF(0, 0, 2 * radius, 2 * radius), 180, 90);
                    path.lineTo(width, 0);

                    break;

                default:
                    // also used for SUBSTRATE_TYPE_01

                    radius = Math.min(width, height) / 3;

                    path = new Path();
                    path.moveTo(0, 0);
                    path.lineTo(width - radius, 0);
                    path.arcTo(new RectF(width - 2 * radius, 0, width, 2 * radius), 270, 90);
                    path.lineTo(width, height);
                    path.lineTo(width - radius, height);
                    path.arcTo(new RectF(0, height - 2 * radius, 2 * radius, height), 90, 90);
                    path.lineTo(0, 0);
            }
        }

        // None of the paths call close, but drawPath with the default fill style still fills the
        // enclosed area. Restoring to the saved count undoes the translate, so callers get their
        // canvas state back.
        int count = canvas.save();
        canvas.translate(getBounds().left, getBounds().top);
        canvas.drawPath(path, paint);
        canvas.restoreToCount(count);
    }

    /**
     * Alpha and color filters are ignored; only the paint color controls the result.
     */
    @Override
    public void setAlpha(int alpha) { }

    @Override
    public void setColorFilter(ColorFilter colorFilter) { }

    /**
     * Reported as translucent because pixels outside the outline, such as those beyond the rounded
     * corners, are left untouched.
     */
    @Override
    public int getOpacity() { return PixelFormat.TRANSLUCENT; }
}
