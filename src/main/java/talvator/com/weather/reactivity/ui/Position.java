package talvator.com.weather.reactivity.ui;

import android.content.res.Resources;
import android.view.Gravity;

/**
 * Immutable placement of a view in its parent: on each axis a gravity anchor, a translation from
 * that anchor and a size. LEFT equals TOP and RIGHT equals BOTTOM, so the same codes serve both
 * axes.
 */
public class Position {
    /**
     * Gravity of the view's layout anchor, which getDistance uses to correct for size changes. It
     * equals gravityX/Y unless given separately.
     */
    public final int originalGravityX;
    public final int originalGravityY;

    public static final int GRAVITY_CENTER = 0;
    public static final int GRAVITY_TOP = 1;
    public static final int GRAVITY_LEFT = 1;
    public static final int GRAVITY_BOTTOM = 2;
    public static final int GRAVITY_RIGHT = 2;

    public static final int AXIS_HORIZONTAL = 0;
    public static final int AXIS_VERTICAL = 1;


    private final int gravityX;
    private final float translationX;
    private final float sizeX;
    private final int gravityY;
    private final float translationY;
    private final float sizeY;

    public Position(int gravityX, float translationX, float sizeX, int gravityY, float translationY, float sizeY) {
        this.gravityX = gravityX;
        this.translationX = translationX;
        this.sizeX = sizeX;
        this.gravityY = gravityY;
        this.translationY = translationY;
        this.sizeY = sizeY;

        this.originalGravityX = gravityX;
        this.originalGravityY = gravityY;
    }

    public Position(int gravityX, float translationX, float sizeX, int gravityY, float translationY, float sizeY, int originalGravityX, int originalGravityY) {
        this.gravityX = gravityX;
        this.translationX = translationX;
        this.sizeX = sizeX;
        this.gravityY = gravityY;
        this.translationY = translationY;
        this.sizeY = sizeY;

        this.originalGravityX = originalGravityX;
        this.originalGravityY = originalGravityY;
    }

    public float getWidth() {
        return sizeX;
    }

    public float getHeight() {
        return sizeY;
    }

    public float getTranslationX() {
        return translationX;
    }

    public float getTranslationY() {
        return translationY;
    }

    public int getGravityX() {
        return gravityX;
    }

    public int getGravityY() {
        return gravityY;
    }

    /**
     * All values are read as pixel dimensions, so the Position is in px. When widthId equals
     * heightId, the height reuses the width.
     */
    public static Position createPosition(Resources res, int gravityX, int widthId, int translationXId, int gravityY, int heightId, int translationYId) {
        final int width = res.getDimensionPixelSize(widthId);
        final int height = widthId == heightId ? width : res.getDimensionPixelSize(heightId);
        return new Position(gravityX, res.getDimensionPixelSize(translationXId), width, gravityY, res.getDimensionPixelSize(translationYId), height);
    }

    /**
     * @param origGravity     original gravity = Position.GRAVITY_CENTER | Position.GRAVITY_TOP | Position.GRAVITY_BOTTOM
     * @param axis            the axis where the distance is to be calculated
     * @param lastDp          first point of view
     * @param currentDp       second point of view
     * @param parentDimension size of parent dimension
     * @return distance in dp (or px)
     */
    public static float getDistance(int origGravity, float parentDimension, final Position lastDp, final Position currentDp, int axis) {
        if (axis == AXIS_HORIZONTAL)
            return getDistance(origGravity, parentDimension, lastDp.gravityX, lastDp.translationX, lastDp.sizeX, currentDp.gravityX, currentDp.translationX, currentDp.sizeX);
        return getDistance(origGravity, parentDimension, lastDp.gravityY, lastDp.translationY, lastDp.sizeY, currentDp.gravityY, currentDp.translationY, currentDp.sizeY);
    }

    /**
     * @param origGravity     original gravity = Position.GRAVITY_CENTER | Position.GRAVITY_TOP | Position.GRAVITY_BOTTOM
     * @param parentDimension size of parent dimension
     * @param gravityView1    gravity of first point of view GRAVITY_CENTER | GRAVITY_TOP | GRAVITY_BOTTOM | GRAVITY_LEFT | GRAVITY_RIGHT
     * @param translationView1 translation of first point of view in dp (or px)
     * @param sizeView1        size of view in dp (or px)
     * @param gravityView2    gravity of second point of view GRAVITY_CENTER | GRAVITY_TOP | GRAVITY_BOTTOM | GRAVITY_LEFT | GRAVITY_RIGHT
     * @param translationView2 translation of second point of view in dp (or px)
     * @param sizeView2        size of view in dp (or px)
     * @return distance in dp (or px)
     */
    public static float getDistance(int origGravity, float parentDimension, int gravityView1, float translationView1, float sizeView1, int gravityView2, float translationView2, float sizeView2) {
        final float point1 = getCoord(parentDimension, gravityView1, translationView1, sizeView1);
        final float point2 = getCoord(parentDimension, gravityView2, translationView2, sizeView2);
        float distance = point2 - point1;

        // Equal sizes need no anchor correction.
        if (sizeView1 == sizeView2)
            return distance;

        if (origGravity == GRAVITY_CENTER)
            return distance - (sizeView1 - sizeView2) / 2;
        if (origGravity == GRAVITY_BOTTOM)
            return distance - (sizeView1 - sizeView2);

        return distance;
    }
    /**
     * Exact field-by-field equality, floats included. A null argument throws.
     */
    public static boolean compare(Position o1, Position o2){
        return o1.originalGravityX == o2.originalGravityX &&
                o1.originalGravityY == o2.originalGravityY &&
                o1.gravityX == o2.gravityX &&
                o1.gravityY == o2.gravityY &&
                o1.sizeX == o2.sizeX &&
                o1.sizeY == o2.sizeY &&
                o1.translationX == o2.translationX &&
                o1.translationY == o2.translationY;
    }

    /**
     * @param parentDimension size of parent dimension
     * @param gravity gravity of view GRAVITY_CENTER | GRAVITY_TOP | GRAVITY_BOTTOM | GRAVITY_LEFT | GRAVITY_RIGHT
     * @param translation translation of view in dp (or px)
     * @param size size of view in dp (or px)
     * @return coord of view in dp (or px)
     */
    private static float getCoord(float parentDimension, int gravity, float translation, float size) {
        if (gravity == GRAVITY_CENTER)
            return translation + (parentDimension - size) / 2;
        if (gravity == GRAVITY_BOTTOM)
            return translation + (parentDimension - size);
        return translation;
    }

    /**
     * Maps Position gravity codes to android.view.Gravity flags for the given axis. Unknown codes
     * give 0.
     */
    public static int getGravity(int positionGravity, int axis) {
        if (positionGravity == Position.GRAVITY_CENTER)
            return axis == AXIS_HORIZONTAL ? Gravity.CENTER_HORIZONTAL : Gravity.CENTER_VERTICAL;
        if (positionGravity == Position.GRAVITY_LEFT)
            return axis == AXIS_HORIZONTAL ? Gravity.LEFT : Gravity.TOP;
        if (positionGravity == Position.GRAVITY_RIGHT)
            return axis == AXIS_HORIZONTAL ? Gravity.RIGHT : Gravity.BOTTOM;
        return 0;
    }
}
