/*
 * Draws a wind report as a custom Android view with three parts: a polar rose of translucent
 * wedges in the top half, a speed ruler below it, and a column of horizontal speed bars with date,
 * description, icon and temperature labels in the lower part. Callers pass in a list of samples
 * with setWindData, which also records the peak speed that scales every wedge, bar and ruler mark.
 * Before the next draw, callers may set an hourly window with setHourly and setStartEndIndexes.
 * onDraw sizes the regions from the view size, draws the grid first, then the wedges, bars and
 * ruler. All of these steps share one reusable rectangle, five Paint objects and the CoordInfo
 * returned by the grid step.
 */
package talvator.com.weather;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Calendar;

import talvator.com.weather.helpers.DateTimeHelper;

/**
 * Holds no data until setWindData is called, and onDraw returns without drawing for a null or
 * empty list.
 */
public class WindRoseDiagram extends View {

    /**
     * Sector width choices for getArcAngle and getStartAngle; the values are only switch keys, and
     * STEP picks the one in use.
     */
    public static final int STEP_30_DEG = 0;
    public static final int STEP_20_DEG = 1;
    public static final int STEP_15_DEG = 2;
    public static final int STEP_10_DEG = 3;
    public static final int STEP_22_5_DEG = 4;

    /**
     * In hourly mode only samples startIndex to endIndex - 1 are drawn, and each row gets its own
     * labels and a rounded bar; otherwise every sample is drawn and bar colours alternate per
     * calendar day.
     */
    private boolean isHourly = false;
    private int startIndex;
    private int endIndex;

    private WeatherAppTheme appTheme;

    /**
     * Controls where drawWindRoseGrid places the rose horizontally; any value other than
     * ALIGN_RIGHT centres it.
     */
    public static final int ALIGN_CENTER = 0;
    public static final int ALIGN_RIGHT = 1;
    public static final int ALIGN_LEFT = 2;
    private int align = ALIGN_CENTER;

    /**
     * Keys passed to getColor; each maps to a fixed colour or to one derived from the theme.
     */
    private static final int COLOR_PRIMARY_TEXT = 0;
    private static final int COLOR_SECONDARY_TEXT = 1;
    private static final int COLOR_PRIMARY_LINE = 2;
    private static final int COLOR_SECONDARY_LINE = 3;
    private static final int COLOR_WIND_ROSE = 4;
    private static final int COLOR_WIND_SPEED = 5;
    private static final int COLOR_WIND_SPEED_2 = 6;
    /**
     * P carries grid lines, cardinal labels, descriptions and ruler values; smallP the ruler
     * title; smallP1 the weekday and month-day lines; smallP2 the bold time line and daily date
     * labels; tempP the temperature. onDraw resets all text sizes from the view height.
     */
    private final Paint P = new Paint();
    private final Paint smallP = new Paint();
    private final Paint smallP1 = new Paint();
    private final Paint tempP = new Paint();
    private final Paint smallP2 = new Paint();
    /**
     * Shared by every draw step for ovals, arcs and bars, so no rectangles are allocated while
     * drawing; each step sets all four edges before use.
     */
    private final RectF r = new RectF();

    /**
     * Loaded once in init; the cardinal array needs at least four entries and the description
     * array thirteen, matching the indexes used below.
     */
    private String[] arrCardinalDirNames;
    private String[] arrWindVerbalDefinition;
    private String[] arrDaysOfWeek;
    private String[] arrMonthNames;

    private ArrayList<WeatherInfo> windData; // our data
    /**
     * Largest wind speed in windData, recomputed by setWindData; every wedge radius, bar length
     * and ruler label is a fraction or multiple of it.
     */
    private double maxSpeed;
    private String windSpeedTitle;
    private String units;

    /**
     * STEP selects 22.5-degree sectors, sixteen around the circle. SECTIONS sets the ring count,
     * the ruler divisions and the guide lines, so ruler mark i sits i ring spacings right of the
     * centre.
     */
    private static final int STEP = STEP_22_5_DEG;
    private static final int SECTIONS = 3;



    /**
     * These are the three standard View constructors, for code, XML inflation and styled
     * inflation; each turns on antialiasing for all five paints and loads the string resources.
     */
    public WindRoseDiagram(Context context) {
        super(context);
        P.setAntiAlias(true);
        smallP.setAntiAlias(true);
        smallP1.setAntiAlias(true);
        tempP.setAntiAlias(true);
        smallP2.setAntiAlias(true);
        init(context);
    }

    public WindRoseDiagram(Context context, AttributeSet attrs) {
        super(context, attrs);
        P.setAntiAlias(true);
        smallP.setAntiAlias(true);
        smallP1.setAntiAlias(true);
        tempP.setAntiAlias(true);
        smallP2.setAntiAlias(true);
        init(context);
    }

    public WindRoseDiagram(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        P.setAntiAlias(true);
        smallP.setAntiAlias(true);
        smallP1.setAntiAlias(true);
        tempP.setAntiAlias(true);
        smallP2.setAntiAlias(true);
        init(context);
    }


    /**
     * Reads the label arrays and the ruler title from the context's resources.
     */
    private void init(final Context context) {
        Resources res = context.getResources();
        arrCardinalDirNames = res.getStringArray(R.array.wind_cardinal_dir);
        arrWindVerbalDefinition = res.getStringArray(R.array.wind_beaufort_desc);
        arrDaysOfWeek = res.getStringArray(R.array.days);
        arrMonthNames = res.getStringArray(R.array.months);
        windSpeedTitle = res.getString(R.string.app_wind_speed);
    }


    /**
     * Scans the list once for the peak speed; a null or empty list gives 0. Example: speeds 2.1,
     * 5.4 and 3.0 give 5.4.
     */
    private void detectMaxSpeed() {
        if (windData == null || windData.isEmpty()) {
            maxSpeed = 0;
            return;
        }

        maxSpeed = windData.get(0).getWindSpeed();
        for (int i = 1; i < windData.size(); i++)
            if (maxSpeed < windData.get(i).getWindSpeed())
                maxSpeed = windData.get(i).getWindSpeed();
    }


    /**
     * Sets the hourly window as a half-open range. The end is clamped to the list size when
     * drawing, and it must exceed start because the hourly row height divides the diagram height
     * by their difference.
     */
    public void setStartEndIndexes(int start, int end) {
        startIndex = start;
        endIndex = end;
    }


    public void setHourly(boolean hourly) {
        isHourly = hourly;
    }


    /**
     * Geometry built by drawWindRoseGrid and read by the other draw steps. cX and cY are the rose
     * centre, delta is the ring spacing (one ruler division), wrkSize is the outer ring's
     * diameter, and offX and offY are the top-left corner of the square around it.
     */
    private class CoordInfo {
        final int cX;
        final int cY;
        float delta;
        float wrkSize;
        float offX;
        float offY;

        CoordInfo(int x, int y, float delt, float wrk, float ofX, float ofY) {
            cX = x;
            cY = y;
            delta = delt;
            wrkSize = wrk;
            offX = ofX;
            offY = ofY;
        }
    }


    /**
     * Keeps the list by reference along with its units label, then refreshes maxSpeed; nothing
     * here asks the view to redraw.
     */
    public void setWindData(ArrayList<WeatherInfo> data, String unitsUsed) {
        windData = data;
        units = unitsUsed;
        detectMaxSpeed();
    }


    public void setTheme(WeatherAppTheme theme) {
        appTheme = theme;
    }


    /**
     * With no theme, returns fixed greys for text and lines and one fixed colour at three alphas
     * for the wind fills. With a theme, text and line shades are derived from colorText, and the
     * wind fills reuse the RGB of a theme background at alpha 48 or 112. Unknown keys fall back to
     * the primary text colour.
     */
    private int getColor(int theWhat) {
        if (appTheme == null)
            switch (theWhat) {
                case COLOR_PRIMARY_TEXT:
                default:
                    return Color.rgb(64, 64, 64);
                case COLOR_SECONDARY_TEXT:
                    return Color.rgb(128, 128, 128);
                case COLOR_PRIMARY_LINE:
                    return Color.rgb(160, 160, 160);
                case COLOR_SECONDARY_LINE:
                    return Color.rgb(216, 216, 216);
                case COLOR_WIND_ROSE:
                    return Color.argb(48, 71, 177, 174);
                case COLOR_WIND_SPEED:
                    return Color.argb(112, 71, 177, 174);
                case COLOR_WIND_SPEED_2:
                    return Color.argb(56, 71, 177, 174);
            }
        else
            switch (theWhat) {
                case COLOR_PRIMARY_TEXT:
                default:
                    return appTheme.colorText;
                case COLOR_SECONDARY_TEXT:
                    return WeatherAppTheme.changeIntColorBy(appTheme.colorText, 64, 64, 64);
                case COLOR_PRIMARY_LINE:
                    return WeatherAppTheme.changeIntColorBy(appTheme.colorText, 32, 32, 32);
                case COLOR_SECONDARY_LINE:
                    return WeatherAppTheme.changeIntColorBy(appTheme.colorText, 96, 96, 96);
                case COLOR_WIND_ROSE:
                    return Color.argb(48, Color.red(appTheme.colorSecondPanelBackground),
                            Color.green(appTheme.colorSecondPanelBackground),
                            Color.blue(appTheme.colorSecondPanelBackground));
                case COLOR_WIND_SPEED:
                    return Color.argb(112, Color.red(appTheme.colorSecondPanelBackground),
                            Color.green(appTheme.colorSecondPanelBackground),
                            Color.blue(appTheme.colorSecondPanelBackground));
                case COLOR_WIND_SPEED_2:
                    return Color.argb(112, Color.red(appTheme.colorButtonBackground),
                            Color.green(appTheme.colorButtonBackground),
                            Color.blue(appTheme.colorButtonBackground));
            }
    }


    /**
     * Sweep angle for one wedge, which is the step width less one degree, leaving a one-degree gap
     * between neighbouring sectors. Example: 22.5 gives 21.5. Unknown steps give 0.
     */
    @SuppressWarnings("SameParameterValue")
    private static float getArcAngle(int theAngleType) {
        switch (theAngleType) {
            case STEP_30_DEG:
                return 30f - 1f;
            case STEP_20_DEG:
                return 20f - 1f;
            case STEP_15_DEG:
                return 15f - 1f;
            case STEP_10_DEG:
                return 10f - 1f;
            case STEP_22_5_DEG:
                return 22.5f - 1f;
            default:
                return 0;
        }
    }

    /**
     * Maps a wind direction in degrees to the start angle of its sector for Canvas.drawArc, whose
     * angles grow clockwise from the positive x axis. Each branch finds the bucket around a
     * multiple of the step and returns that bucket's lower edge plus 90. As a result, direction 0
     * lands at the bottom of the rose and later directions turn clockwise from there. Example for
     * 22.5: 40 lies in [33.75, 56.25) and gives 123.75, so the wedge spans 123.75 to 145.25.
     */
    @SuppressWarnings("SameParameterValue")
    private static float getStartAngle(float windDir, int theAngleType) {
        switch (theAngleType) {
            case STEP_30_DEG:
                // 30-degree buckets centred on multiples of 30; the bucket that wraps through 0,
                // [345, 15), starts at 75.
                if (windDir < 15f || windDir >= 345f)
                    return 75f;
                else if (windDir < 45f)
                    return 105f;
                else if (windDir < 75f)
                    return 135f;
                else if (windDir < 105f)
                    return 165f;
                else if (windDir < 135f)
                    return 195f;
                else if (windDir < 165f)
                    return 225f;
                else if (windDir < 195f)
                    return 255f;
                else if (windDir < 225f)
                    return 285f;
                else if (windDir < 255f)
                    return 315f;
                else if (windDir < 285f)
                    return 345f;
                else if (windDir < 315f)
                    return 15f;
                else
                    return 45f;
            // 20-degree buckets; the wrapping bucket [350, 10) starts at 80, and the bucket [270,
            // 290) comes round to 0.
            case STEP_20_DEG:
                if (windDir < 10f || windDir >= 350f)
                    return 80f;
                else if (windDir < 30f)
                    return 100f;
                else if (windDir < 50f)
                    return 120f;
                else if (windDir < 70f)
                    return 140f;
                else if (windDir < 90f)
                    return 160f;
                else if (windDir < 110f)
                    return 180f;
                else if (windDir < 130f)
                    return 200f;
                else if (windDir < 150f)
                    return 220f;
                else if (windDir < 170f)
                    return 240f;
                else if (windDir < 190f)
                    return 260f;
                else if (windDir < 210f)
                    return 280f;
                else if (windDir < 230f)
                    return 300f;
                else if (windDir < 250f)
                    return 320f;
                else if (windDir < 270f)
                    return 340f;
                else if (windDir < 290f)
                    return 0f;
                else if (windDir < 310f)
                    return 20f;
                else if (windDir < 330f)
                    return 40f;
                else
                    return 60f;
            // 15-degree buckets bounded at 7, 22, 37 and so on, so each start is a whole-degree
            // lower edge plus 90; the wrapping bucket [352, 7) starts at 82.
            case STEP_15_DEG:
                if (windDir < 7f || windDir >= 352f)
                    return 82f;
                else if (windDir < 22f)
                    return 97f;
                else if (windDir < 37f)
                    return 112f;
                else if (windDir < 52f)
                    return 127f;
                else if (windDir < 67f)
                    return 142f;
                else if (windDir < 82f)
                    return 157f;
                else if (windDir < 97f)
                    return 172f;
                else if (windDir < 112f)
                    return 187f;
                else if (windDir < 127f)
                    return 202f;
                else if (windDir < 142f)
                    return 217f;
                else if (windDir < 157f)
                    return 232f;
                else if (windDir < 172f)
                    return 247f;
                else if (windDir < 187f)
                    return 262f;
                else if (windDir < 202f)
                    return 277f;
                else if (windDir < 217f)
                    return 292f;
                else if (windDir < 232f)
                    return 307f;
                else if (windDir < 247f)
                    return 322f;
                else if (windDir < 262f)
                    return 337f;
                else if (windDir < 277f)
                    return 352f;
                else if (windDir < 292f)
                    return 7f;
                else if (windDir < 307f)
                    return 22f;
                else if (windDir < 322f)
                    return 37f;
                else if (windDir < 337f)
                    return 52f;
                else
                    return 67f;
            // 10-degree buckets; the wrapping bucket [355, 5) starts at 85, and [275, 285) comes
            // round to 5.
            case STEP_10_DEG:
                if (windDir < 5f || windDir >= 355f)
                    return 85f;
                else if (windDir < 15f)
                    return 95f;
                else if (windDir < 25f)
                    return 105f;
                else if (windDir < 35f)
                    return 115f;
                else if (windDir < 45f)
                    return 125f;
                else if (windDir < 55f)
                    return 135f;
                else if (windDir < 65f)
                    return 145f;
                else if (windDir < 75f)
                    return 155f;
                else if (windDir < 85f)
                    return 165f;
                else if (windDir < 95f)
                    return 175f;
                else if (windDir < 105f)
                    return 185f;
                else if (windDir < 115f)
                    return 195f;
                else if (windDir < 125f)
                    return 205f;
                else if (windDir < 135f)
                    return 215f;
                else if (windDir < 145f)
                    return 225f;
                else if (windDir < 155f)
                    return 235f;
                else if (windDir < 165f)
                    return 245f;
                else if (windDir < 175f)
                    return 255f;
                else if (windDir < 185f)
                    return 265f;
                else if (windDir < 195f)
                    return 275f;
                else if (windDir < 205f)
                    return 285f;
                else if (windDir < 215f)
                    return 295f;
                else if (windDir < 225f)
                    return 305f;
                else if (windDir < 235f)
                    return 315f;
                else if (windDir < 245f)
                    return 325f;
                else if (windDir < 255f)
                    return 335f;
                else if (windDir < 265f)
                    return 345f;
                else if (windDir < 275f)
                    return 355f;
                else if (windDir < 285f)
                    return 5f;
                else if (windDir < 295f)
                    return 15f;
                else if (windDir < 305f)
                    return 25f;
                else if (windDir < 315f)
                    return 35f;
                else if (windDir < 325f)
                    return 45f;
                else if (windDir < 335f)
                    return 55f;
                else if (windDir < 345f)
                    return 65f;
                else
                    return 75f;
            // 22.5-degree buckets. The last three return 371.25, 393.75 and 416.25 instead of
            // wrapping, and drawArc reduces these modulo 360 to 11.25, 33.75 and 56.25.
            case STEP_22_5_DEG:
                if (windDir < 11.25f || windDir >= 348.75f)
                    return 78.75f;
                else if (windDir < 33.75f)
                    return 101.25f;
                else if (windDir < 56.25f)
                    return 123.75f;
                else if (windDir < 78.75f)
                    return 146.25f;
                else if (windDir < 101.25f)
                    return 168.75f;
                else if (windDir < 123.75f)
                    return 191.25f;
                else if (windDir < 146.25f)
                    return 213.75f;
                else if (windDir < 168.75f)
                    return 236.25f;
                else if (windDir < 191.25f)
                    return 258.75f;
                else if (windDir < 213.75f)
                    return 281.25f;
                else if (windDir < 236.25f)
                    return 303.75f;
                else if (windDir < 258.75f)
                    return 326.25f;
                else if (windDir < 281.25f)
                    return 348.75f;
                else if (windDir < 303.75f)
                    return 371.25f;
                else if (windDir < 326.25f)
                    return 393.75f;
                else
                    return 416.25f;
            // Unknown step types give 0.
            default:
                return 0;
        }
    }


    /**
     * Picks a description by speed band and returns the matching array entry, across thirteen
     * bands indexed 0 to 12, with the last one open-ended. Example: 4.0 lies in [3.3, 5.4) and
     * returns entry 3.
     */
    public  String getWindVerbalDefinition(double windSpeed) {
        if (windSpeed >= 0.0 && windSpeed < 0.5)
            return arrWindVerbalDefinition[0];
        else if (windSpeed >= 0.5 && windSpeed < 1.5)
            return arrWindVerbalDefinition[1];
        else if (windSpeed >= 1.5 && windSpeed < 3.3)
            return arrWindVerbalDefinition[2];
        else if (windSpeed >= 3.3 && windSpeed < 5.4)
            return arrWindVerbalDefinition[3];
        else if (windSpeed >= 5.4 && windSpeed < 7.9)
            return arrWindVerbalDefinition[4];
        else if (windSpeed >= 7.9 && windSpeed < 10.7)
            return arrWindVerbalDefinition[5];
        else if (windSpeed >= 10.7 && windSpeed < 13.8)
            return arrWindVerbalDefinition[6];
        else if (windSpeed >= 13.8 && windSpeed < 17.1)
            return arrWindVerbalDefinition[7];
        else if (windSpeed >= 17.1 && windSpeed < 20.7)
            return arrWindVerbalDefinition[8];
        else if (windSpeed >= 20.7 && windSpeed < 24.4)
            return arrWindVerbalDefinition[9];
        else if (windSpeed >= 24.4 && windSpeed < 28.4)
            return arrWindVerbalDefinition[10];
        else if (windSpeed >= 28.4 && windSpeed < 32.6)
            return arrWindVerbalDefinition[11];
        else if (windSpeed >= 32.6)
            return arrWindVerbalDefinition[12];
        // Reached only for negative or NaN speeds, which match no band.
        return "";
    }


    /**
     * Draws three concentric rings, a cross through their centre and four cardinal labels with
     * icons, then returns the geometry for later steps. The ring square starts as the smaller view
     * side. It shrinks so two text heights stay free for labels, then loses 4 px more, and the
     * ring spacing is a sixth of it. Example: width 400, height 300 and text 20 give dim 256,
     * spacing about 42.7, centre x 200, x3 72 and y1 22 below offY.
     */
    private CoordInfo drawWindRoseGrid(final Canvas C, final float offX, final float offY,
                               final float width, final float height) {
        // d reserves one text height of margin on each side for the labels.
        final float h = P.getTextSize();
        final float d = h * 2f;

        float dim = width < height ? width : height;
        dim = dim > width - d ? width - d : dim;
        dim = dim > height - d ? height - d : dim;

        final float DL = 2f;
        dim -= DL * 2f;
        final float DW = dim / ((float) SECTIONS * 2F);

        // x1 first holds the vertical margin and is reused below for the horizontal one.
        float x1 = (height - dim) / 2f;
        float y1 = offY + x1;
        float y2 = offY + height - x1;
        float y3 = offY + height / 2f;

        float x2;
        float x3;
        float x4;
        // The centred layout splits the spare width evenly; the right-aligned layout pins the
        // square to the right edge, less half the label margin and 8 px for the side label.
        if (align != ALIGN_RIGHT) {
            x1 = (width - dim) / 2f;
            x3 = offX + x1;
            x4 = offX + width - x1;
            x2 = offX + (width / 2);
        } else {
            x3 = offX + (width - dim) - (d / 2) - 8f;
            x4 = offX + width - (d / 2) - 8f;
            x2 = x4 - (dim / 2f);
        }

        P.setColor(getColor(COLOR_PRIMARY_LINE));
        // Ring i has radius i * DW, so the outer ring's radius is dim / 2 and it touches the
        // square's edges; its bounds are truncated to whole pixels.
        for (int i = 1; i <= SECTIONS; i++) {
            this.r.left = (int) (x2 - DW * (i));
            this.r.top = (int) (y3 - DW * (i));
            this.r.right = (int) (x2 + DW * (i));
            this.r.bottom = (int) (DW * (i) + y3);

            P.setStyle(Paint.Style.STROKE);
            C.drawOval(this.r, P);
        }

        // Both axes span the full square through the centre.
        C.drawLine(x2, y1, x2, y2, P);
        C.drawLine(x3, y3, x4, y3, P);

        P.setStyle(Paint.Style.FILL);

        // Icons are rendered from raw SVG resources at text height plus 4 px; a null bitmap skips
        // only the icon, not its label.
        int h_bitmap = (int) h + 4;
        final Bitmap bmp_wind_south = WeatherAppTheme.rawSvgToBitmap(getContext(),
                R.raw.wind_south, getColor(COLOR_PRIMARY_TEXT), h_bitmap, h_bitmap);
        final Bitmap bmp_wind_north = WeatherAppTheme.rawSvgToBitmap(getContext(),
                R.raw.wind_north, getColor(COLOR_PRIMARY_TEXT), h_bitmap, h_bitmap);
        final Bitmap bmp_wind_east = WeatherAppTheme.rawSvgToBitmap(getContext(),
                R.raw.wind_east, getColor(COLOR_PRIMARY_TEXT), h_bitmap, h_bitmap);
        final Bitmap bmp_wind_west = WeatherAppTheme.rawSvgToBitmap(getContext(),
                R.raw.wind_west, getColor(COLOR_PRIMARY_TEXT), h_bitmap, h_bitmap);

        // The top label is centred on the vertical axis 8 px above the square, with its icon one
        // text height up and left of the text start.
        float x = x2 - (P.measureText(arrCardinalDirNames[0]) / 2);
        float y = y1 - 8f;
        C.drawText(arrCardinalDirNames[0], x, y, P);
        if (bmp_wind_south != null)
            C.drawBitmap(bmp_wind_south, x - h, y - h, P);

        // The bottom label's baseline sits one text height below the square.
        x = x2 - (P.measureText(arrCardinalDirNames[2]) / 2);
        y = y1 + dim;
        C.drawText(arrCardinalDirNames[2], x, y + h, P);
        if (bmp_wind_north != null)
            C.drawBitmap(bmp_wind_north, x - h, y, P);

        // the side labels are drawn on a rotated canvas
        float halfTextWidth = P.measureText(arrCardinalDirNames[3]) / 2f;
        // Rotating by -90 about the origin turns drawing point (u, v) into screen point (v, -u).
        // The baseline therefore lands at screen x x3 - 8 and reads upward, centred on y3, with
        // the glyphs extending left, outside the square.
        C.rotate(-90f);
        C.drawText(arrCardinalDirNames[3], -y3 - halfTextWidth, x3 - 8f, P);
        // Restores the canvas so the icon is drawn upright, just below the end of the rotated
        // label.
        C.rotate(90f);
        if (bmp_wind_east != null)
            C.drawBitmap(bmp_wind_east, x3 - h_bitmap, halfTextWidth + y3, P);

        halfTextWidth = P.measureText(arrCardinalDirNames[1]) / 2f;
        // Rotating by +90 maps (u, v) to (-v, u), putting the baseline at screen x x3 + dim + 8
        // with the text reading downward, centred on y3, right of the square.
        C.rotate(90f);
        y = y3 - halfTextWidth;
        C.drawText(arrCardinalDirNames[1], y, -x3 - dim - 8f, P);
        C.rotate(-90f);
        if (bmp_wind_west != null)
            C.drawBitmap(bmp_wind_west, x3 + dim, y - h_bitmap, P);

        // The centre is truncated to whole pixels; offX is the square's left edge, which
        // drawWindRose uses to place wedges.
        return new CoordInfo((int) x2, (int) y3, DW, dim, x3, y1);
    }


    /**
     * Draws one filled pie wedge per sample over the grid, with radius proportional to speed over
     * maxSpeed, so the peak speed reaches the outer ring. Because wedges are translucent,
     * directions hit by many samples build up stronger colour. Example: wrkSize 256 and a sample
     * at half the peak give s 128, a square inset 64 px from the ring square with radius 64.
     */
    private void drawWindRose(final Canvas C, CoordInfo coordInfo) {
        if (!isHourly)
            P.setColor(getColor(COLOR_WIND_ROSE));
        else
            P.setColor(getColor(COLOR_WIND_SPEED));
        final float SWIPE_ANGLE = getArcAngle(STEP);

        final double ratio = coordInfo.wrkSize;
        WeatherInfo windInfo;
        int from;
        // Hourly mode draws only the chosen window, with its end clamped to the list size;
        // otherwise every sample is drawn.
        int to = isHourly ? endIndex : windData.size();
        to = to > windData.size() ? windData.size() : to;

        from = isHourly ? startIndex : 0;
        int i = from;
        while (i < to) {
            windInfo = windData.get(i);
            // If every speed is 0, maxSpeed is 0, the ratio is NaN and the int cast gives s = 0,
            // an empty wedge.
            double speed = windInfo.getWindSpeed() / maxSpeed;
            int s = (int) (speed * ratio);
            // Each wedge's bounding square is centred inside the ring square, so all wedges share
            // the rose centre.
            r.left = (int) ((coordInfo.offX) + ((coordInfo.wrkSize) - s) / 2);
            r.top = (int) ((coordInfo.offY) + ((coordInfo.wrkSize) - s) / 2);
            r.right = r.left + s;
            r.bottom = r.top + s;
            // With useCenter true, drawArc fills the slice back to the centre.
            float startAngle = getStartAngle((float) windInfo.windDeg, STEP);
            C.drawArc(r, startAngle, SWIPE_ANGLE, true, P);
            i++;
        }

    }


    // cX, cY - center of the diagram
    // delta - length of the unit segment
    private void drawWindDiagram(final Canvas C,
                         float offsetX,
                         float offsetY,
                         float width,
                         float height,
                         CoordInfo coordInfo) {


        // Draws one horizontal bar per sample from the middle rightward, then adds the labels. In
        // hourly mode each row gets time, date, description, icon and temperature; in daily mode
        // each day group gets one date label.
        int i;

        // Returns before the first sample is read for date tracking.
        if (windData == null) return;
        if (windData.size() == 0) return;

        // The peak-speed bar length equals three ring spacings, matching the ruler's last mark and
        // the rightmost guide line drawn in onDraw.
        final float SIZE_AT_ALL = coordInfo.delta * SECTIONS;
        float x0 = offsetX + (width * 0.5f);
        // y0 works out to offsetY, so rows start at the top of the diagram area.
        float y0 = offsetY + ((height - height) / 2);

        P.setColor(getColor(COLOR_WIND_SPEED));

        // days count or hours count
        int from, to;
        // Row height per sample; bar thickness is the row height less 8 px in hourly mode and less
        // 1 px in daily mode. Example daily: height 312 and 24 samples give 13 px rows and 12 px
        // bars.
        float oneDayLength;
        float maxBarMargin = 1f;
        if (isHourly) {
            from = startIndex;
            to = endIndex;
            oneDayLength = height / (endIndex - startIndex);
            maxBarMargin = oneDayLength - 8f;
        } else {
            from = 0;
            to = windData.size();
            oneDayLength = height / windData.size();
            maxBarMargin = oneDayLength - maxBarMargin;
        }
        // Clamps the hourly window's end to the list size.
        to = to > windData.size() ? windData.size() : to;

        int dayNumber = 1;

        // Seeded with the first sample's date so the first day keeps COLOR_WIND_SPEED; dt is in
        // seconds and is scaled to milliseconds.
        Calendar prevDate = DateTimeHelper.createCalendarObject(windData.get(0).dt * 1000L);

        WeatherInfo windInfo;
        for (i = from; i < to; i++) {

            windInfo = windData.get(i);
            // Example: SIZE_AT_ALL 128 and a sample at a quarter of the peak give a 32 px bar.
            float windSpeed = (float) (SIZE_AT_ALL * (windInfo.getWindSpeed() / maxSpeed));

            if (!isHourly) {
                final Calendar date = DateTimeHelper.createCalendarObject(windInfo.dt * 1000L);
                // Each change of calendar date toggles dayNumber between 1 and 2, alternating the
                // two fills per day; the colour stays on P for the rest of that day's samples.
                if (!DateTimeHelper.isDateEquals(prevDate, date)) {
                    dayNumber = dayNumber == 1 ? 2 : 1;
                    P.setColor(getColor(dayNumber == 1 ? COLOR_WIND_SPEED : COLOR_WIND_SPEED_2));
                    prevDate = date;
                }

                r.left = x0;
                // from is 0 in this mode, so i is also the row number.
                r.top = y0 + (i * oneDayLength);
                r.right = r.left + windSpeed;
                r.bottom = r.top + maxBarMargin;

                // days, hours
                C.drawRect(r, P);
            } else {
                // Hourly rows are numbered from the window start, and each bar is inset at the top
                // by a tenth of its thickness and drawn with rounded corners. Example: 52 px rows
                // give thickness 44, inset 4.4 and a 39.6 px bar.
                float barMargin = maxBarMargin / 10f;
                r.left = x0;
                r.top = ((i - from) * oneDayLength) + y0 + barMargin;
                r.right = r.left + windSpeed;
                r.bottom = r.top + maxBarMargin - barMargin;

                // days, hours
                C.drawRoundRect(r, 5f, 5f, P);
            }
        } // end of i-loop

        /// draw text

        if (isHourly) {
                // semi-transparent light rectangle over the left part
                P.setColor(Color.argb(128, 255, 255, 255));
                // Lightens the area left of the bars, stopping 4 px short of their origin, before
                // the row labels go on it.
                C.drawRect(offsetX, offsetY, x0 - 4f, offsetY + height, P);

                // P's colour was last the bar fill, so all text colours are set here.
                P.setColor(getColor(COLOR_PRIMARY_TEXT));
                smallP.setColor(getColor(COLOR_PRIMARY_TEXT));
                smallP1.setColor(getColor(COLOR_SECONDARY_TEXT));
                tempP.setColor(getColor(COLOR_SECONDARY_TEXT));
                smallP2.setColor(getColor(COLOR_PRIMARY_TEXT));
            float h = P.getTextSize();
            float smallTextHeight = tempP.getTextSize();
            // draw wind description
            if (arrWindVerbalDefinition != null) {
                // Descriptions start 0.65 ring spacing right of the bar origin, over the bars; the
                // baseline is centred on the bar and moves up 1 px per row.
                for (i = from; i < to; i++) {
                    String windDef = getWindVerbalDefinition(windData.get(i).getWindSpeed());
                    float row = i - from;
                    C.drawText(windDef,
                            (int) (coordInfo.delta * 0.65f + x0),
                            (int) (y0 + oneDayLength * row + maxBarMargin / 2f + h / 2f - row),
                            P);
                }
            }

            // dayNumber is reused as a zero-based row counter for the hourly labels.
            dayNumber = 0;
            for (i = from; i < to; i++) {
                windInfo = windData.get(i);
                Calendar date = DateTimeHelper.createCalendarObject(windInfo.dt * 1000L);
                String weekdayName = DateTimeHelper.getDayOfWeek(date, arrDaysOfWeek);
                float wkNameWidth = smallP1.measureText(weekdayName);

                String dateAndMonth = DateTimeHelper.getTimeFromLong(windInfo.dt);
                float timeWidth = smallP2.measureText(dateAndMonth);

                String monthDay = DateTimeHelper.getMonthDay(date, arrMonthNames);
                float wkMNameWidth = smallP1.measureText(monthDay);

                // Cell width is the widest of the three label lines, and each line is centred
                // within it.
                float cellWidth = wkMNameWidth > timeWidth ?
                        (wkMNameWidth > wkNameWidth ? wkMNameWidth : wkNameWidth)
                        : (timeWidth > wkNameWidth ? timeWidth : wkNameWidth);

                // Left padding is a sixth of the ring spacing; the icon and temperature follow at
                // multiples of it after the cell.
                float x1 = coordInfo.delta / 6f;
                float rowTop = y0 + (dayNumber * oneDayLength);
                // Weekday near the row top, time near mid-row, month-day 3 px above the bar's
                // bottom edge.
                C.drawText(weekdayName, ((cellWidth - wkNameWidth) / 2) + (offsetX + x1),
                        rowTop + h + 3f,
                        smallP1);
                C.drawText(dateAndMonth,
                        ((cellWidth - timeWidth) / 2) + (offsetX + x1),
                        ((maxBarMargin + h) / 2) + rowTop,
                        smallP2);
                C.drawText(monthDay,
                        offsetX + x1 + ((cellWidth - wkMNameWidth) / 2),
                        rowTop + maxBarMargin - 3f,
                        smallP1);

                // Adds a separator above every row but the first, spanning the left half less an
                // eighth of the ring spacing at each end; P goes back to the text colour
                // afterwards.
                if (dayNumber > 0 && dayNumber < (to - from)) {
                    P.setColor(getColor(COLOR_SECONDARY_LINE));
                    C.drawLine(coordInfo.delta / 8f, rowTop - 2f,
                            width / 2f - (coordInfo.delta / 8f), rowTop - 2f,
                            P);
                    P.setColor(getColor(COLOR_PRIMARY_TEXT));
                }

                // Icons are drawn only when a theme is set, as squares the bar thickness tall on a
                // background derived from the theme background.
                if (appTheme != null) {
                    int icnId = WeatherAppTheme.getMiniWeatherIconIdByName(windInfo.weatherIcon);
                    int newColor = WeatherAppTheme.changeIntColorBy(appTheme.colorBackground, 10, 10, 10);
                    final Bitmap bmp_wir2 = WeatherAppTheme.rawSvgWeatherIconWithBackgroundToBitmap(
                            getContext(), icnId, newColor, (int) maxBarMargin, (int) maxBarMargin);
                    if (bmp_wir2 != null)
                        C.drawBitmap(bmp_wir2, offsetX + x1 * 2 + cellWidth, rowTop + 2, P);
                }

                String temperature = windInfo.getTempAsString();

                // Two-character readings get a leading space so they are three characters long
                // like longer readings.
                if (temperature.length() == 2)
                    temperature = " " + temperature;

                // The baseline sits half the leftover row height above the row bottom. Example: a
                // 52 px row and text 33 put it 9.5 px above the bottom.
                C.drawText(temperature,
                        offsetX + x1 * 3f + cellWidth + maxBarMargin,
                        y0 + oneDayLength * (dayNumber + 1) - (oneDayLength - smallTextHeight) / 2,
                        tempP);

                dayNumber++;
            }
        } else {
            // daysOfWeek
            Calendar dateCurrent, datePrevious;
            int countDaysOfWeek;
            // Walks samples from index 1, counting each into the current date group. A group
            // closes when the date changes or the list ends, and only groups of more than three
            // samples get a label. Example: samples 0 to 7 on one date and sample 8 on the next
            // close the group at i 8 with count 8 and groupEnd 8.
            Calendar dateStartTime = DateTimeHelper.createCalendarObject(windData.get(0).dt * 1000L);
            datePrevious = dateStartTime;
            smallP2.setColor(getColor(COLOR_SECONDARY_TEXT));
            countDaysOfWeek = 0;
            for (i = 1; i < windData.size(); i++) {
                countDaysOfWeek++;
                dateCurrent = DateTimeHelper.createCalendarObject(windData.get(i).dt * 1000L);
                boolean sameDate = DateTimeHelper.isDateEquals(datePrevious, dateCurrent);
                if (!sameDate || i == windData.size() - 1) {
                    // On the last sample with an unchanged date, that sample belongs to the group,
                    // so the end moves past it and the count grows by one.
                    int groupEnd = sameDate ? i + 1 : i;
                    countDaysOfWeek += groupEnd - i;
                    if (countDaysOfWeek > 3) {
                        String weekDay = DateTimeHelper.getDayOfWeek(datePrevious, arrDaysOfWeek) +
                                ", ";
                        weekDay += DateTimeHelper.getMonthDay(datePrevious, arrMonthNames);
                        // The group covers samples groupEnd - count to groupEnd - 1. Its label
                        // sits mid-span: count 8, 20 px rows and 12 px text put it 86 px below
                        // the group's top.
                        float yf = y0 + oneDayLength * (groupEnd - countDaysOfWeek);
                        yf += (countDaysOfWeek * oneDayLength + smallP2.getTextSize()) / 2;
                        // The label is right-aligned to end a quarter ring spacing left of the
                        // rose centre, beside the bars.
                        C.drawText(weekDay,
                                coordInfo.cX - (coordInfo.delta / 4) - smallP2.measureText(weekDay),
                                yf,
                                smallP2
                        );
                    }
                    // The count is reset to 0 because the next iteration's increment counts sample
                    // i, which opens the new group.
                    datePrevious = dateCurrent;
                    countDaysOfWeek = 0;
                }
            }
        }
    }



    /**
     * Draws the speed scale under the rose: a baseline from the centre to the outer ring radius, a
     * tick at every ring spacing, a title and value labels. The marks read maxSpeed * i / SECTIONS
     * rounded to two decimals, so maxSpeed 10 gives 0, 3.33, 6.67 and 10.0.
     */
    private void drawGraduatedRuler(Canvas C, float x, float y, float width, float height,
                                    CoordInfo coordInfo) {

        float smallTextHeight = P.getTextSize();

        // graduated ruler
        float rulerThickness = coordInfo.delta / 10f;
        // The baseline sits one text height plus four tick half-lengths below y, which leaves room
        // for the title above it.
        float y0 = y + smallTextHeight;
        float x0 = coordInfo.cX;
        y0 = y0 + rulerThickness * 4f;
        float x1 = coordInfo.cX + coordInfo.delta * SECTIONS;

        // main line
        P.setColor(getColor(COLOR_PRIMARY_TEXT));
        P.setStrokeWidth(2f);
        C.drawLine(x0, y0, x1, y0, P);

        // Draws SECTIONS + 1 ticks, including one at zero, each reaching one tick half-length
        // either side of the baseline.
        for (int i = 0; i < (SECTIONS + 1); i++) {
            C.drawLine(x0 + (i * coordInfo.delta), y0 - rulerThickness,
                    x0 + (i * coordInfo.delta), y0 + rulerThickness,
                    P); // line
        }

        // Restores the 1 px stroke, since P is shared with the other steps.
        P.setStrokeWidth(1f);

        // "Wind speed, <units>"
        smallP.setColor(getColor(COLOR_SECONDARY_TEXT));
        String windSpeed = windSpeedTitle + ", ";
        windSpeed += WeatherInfo.getUnitsWindSpeed(getContext(), units);
        float speedTextWidth = smallP.measureText(windSpeed);
        // A title wider than the ruler is right-aligned with the ruler's end; a narrower one is
        // centred over it.
        if (speedTextWidth > coordInfo.delta * SECTIONS) {
            C.drawText(windSpeed,
                    coordInfo.cX + (coordInfo.delta * SECTIONS) - speedTextWidth,
                    y + smallTextHeight + (rulerThickness * 2f),
                    smallP);
        } else {
            C.drawText(windSpeed,
                    coordInfo.cX + (coordInfo.delta * SECTIONS) / 2 - speedTextWidth / 2,
                    y + smallTextHeight + (rulerThickness * 2f),
                    smallP);
        }

        // values of marks of the ruler
        P.setColor(getColor(COLOR_PRIMARY_TEXT));
        float textWidth = P.measureText("0");
        C.drawText("0", coordInfo.cX - textWidth / 2, y0 + rulerThickness + smallTextHeight, P);

        float windSpeedStepRulerValue = (float) (maxSpeed / SECTIONS);
        for (int i = 1; i < (SECTIONS + 1); i++) {
            // Rounding 100 times the value keeps two decimals, and String.valueOf of a float
            // prints at least one decimal, as in "10.0".
            float windSpeedRuler = Math.round(100f * (float) (windSpeedStepRulerValue * i)) / 100f;
            String strWindSpeedRuler = String.valueOf(windSpeedRuler);
            textWidth = P.measureText(strWindSpeedRuler);
            C.drawText(strWindSpeedRuler, coordInfo.cX + (i * coordInfo.delta) - textWidth / 2,
                    y0 + rulerThickness + smallTextHeight, P);
        }

    }


    /**
     * Returns early when there is no data, then sizes text from the view height and lays out the
     * regions. The rose grid takes the top half, the ruler starts at the half, and the bar diagram
     * fills the bottom 39 percent. Example: height 800 gives H_ONE 60 and text sizes 22, 20, 20,
     * 33 and 20.
     */
    @Override
    public void onDraw(final Canvas C) {
        if (windData == null || windData.isEmpty())
            return;

        float killer = 0.3f; // wind rose to widget height percent
        final float width = getWidth();
        final float height = getHeight();

        // A quarter of 30 percent of the height; every text size is a fraction of it.
        final double H_ONE = (killer * height) / 4f;

        P.setTextSize((int) (H_ONE / 2.7));
        smallP.setTextSize((int) (H_ONE / 3f));
        smallP1.setTextSize((int) (H_ONE / 3f));
        tempP.setTextSize((int) (H_ONE / 1.8));
        smallP2.setTextSize((int) (H_ONE / 3f));
        smallP2.setTypeface(Typeface.DEFAULT_BOLD);

        final float windRoseHeight = height / 2f;
        final float wdX = 0f;
        final float wdY = 0f;

        final float wdWidth = width;
        final float wdHeight = windRoseHeight;
        // The grid is drawn first because the wedges, guide lines, bars and ruler all take their
        // geometry from it.
        CoordInfo coordInfo = drawWindRoseGrid(C, wdX, wdY, wdWidth, wdHeight);

        // draw main vertical line + divider line
        P.setColor(getColor(COLOR_SECONDARY_LINE));

        float cY_down = height;

        // Draws a vertical guide at each ring's right edge down to 3 px above the bottom, lining
        // up with the ruler marks and the bar scale.
        for (int i = SECTIONS; i > 0; i--) {
            C.drawLine(coordInfo.cX + (coordInfo.delta * i), coordInfo.cY,
                    coordInfo.cX + (coordInfo.delta * i), cY_down - 3f,
                    P);
        }

        cY_down -= 3f;
        // The centre line runs from the bottom of the outer ring downward, under the rose centre.
        C.drawLine(coordInfo.cX, coordInfo.cY + (coordInfo.delta * SECTIONS),
                coordInfo.cX, cY_down,
                P);

        // draw wind speeds lines
        drawWindRose(C, coordInfo);

        // Wind diagram
        final float ofX = 0f;
        // Bars fill 61 to 100 percent of the height; with the centred layout their origin, width /
        // 2, matches the rose centre cX.
        final float ofY = height * 0.61f;
        final float wdgWidth = width;
        final float wdgHeight = height * 0.39f;
        drawWindDiagram(C, ofX, ofY, wdgWidth, wdgHeight, coordInfo);

        // graduated ruler
        final float rX = 0f;
        // The ruler starts at the bottom of the rose region.
        final float rY = windRoseHeight;
        final float rWidth = width;
        final float rHeight = height * 0.11f;
        drawGraduatedRuler(C, rX, rY, rWidth, rHeight, coordInfo);
    }

}
