/*
 * Renders the daily forecast widget as a single bitmap and wraps it in RemoteViews.
 * createRemoteViews sizes the canvas from the cell counts and screen width, then reads the saved
 * widget settings and turns them into drawing flags for ForecastDiagram. It then optionally paints
 * a rounded, tinted background and lets the diagram draw on top. The static helpers read
 * individual settings from the map returned by readCurrentWidgetSettings.
 */
package talvator.com.weather;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.widget.RemoteViews;

import java.util.ArrayList;
import java.util.HashMap;

import talvator.com.weather.helpers.MyConfigManager;
import talvator.com.weather.reactivity.ui.AnimationHelper;

public class WeatherAppWidgetDailyForecast extends WeatherAppWidget {

    // prefs
    public static final String PREF_WIDGET_DIAGRAM      = "waw.df.diagram"; // text/diagram
    public static final String PREF_WIDGET_SIZE_INFO    = "waw.df.wsi";
    public static final String PREF_WIDGET_SHADOW       = "waw.df.shadow"; // shadow
    public static final String PREF_WIDGET_TEMPERATURE  = "waw.df.temp";
    public static final String PREF_WIDGET_STRETCH      = "waw.df.stretch"; // stretch
    public static final String PREF_WIDGET_BACKGROUND   = "waw.df.bg"; // background color
    public static final String PREF_WIDGET_LAST_TIME    = "wawdflasttime";
    public static final String PREF_WIDGET_SHOW_CITY_NAME    = "waw.df.city"; // show city name

    /**
     * These defaults are also the maximum footprint, because createRemoteViews clamps larger cell
     * counts to 4 by 3.
     */
    public static final int DEFAULT_CELL_X = 4;
    public static final int DEFAULT_CELL_Y = 3;

    public static int getClickableAreaId() { return R.id.flClickArea; }

    @Override
    protected int getWidgetType() {
        // Type code 1 identifies this widget to the WeatherAppWidget base class.
        return 1;
    }

    @Override
    protected String getKeyWidgetSizeInfo() {
        return PREF_WIDGET_SIZE_INFO;
    }

    @Override
    protected int getDefaultCellX() {
        return DEFAULT_CELL_X;
    }

    @Override
    protected int getDefaultCellY() {
        return DEFAULT_CELL_Y;
    }

    public static RemoteViews createRemoteViews(Context context, WeatherInfo winfo, ArrayList<WeatherInfo> alWeatherInfo,
                                                String remoteViewsDateText, String remoteViewsTimeText,
                                                int cellX, int cellY, int dpiWidth) {
        RemoteViews rv;

        // Sizes above 4 by 3 are clamped, so a 5 by 4 widget is drawn as 4 by 3; smaller counts
        // are used as given.
        if (cellX > 4) cellX = 4;
        if (cellY > 3) cellY = 3;

        // The cell size in dp grows with dpiWidth: 60 below 75, 80 for 75..109, and 97 for 110 and
        // up. For example, dpiWidth 100 with 4 by 3 cells gives a 320 by 240 dp canvas before
        // conversion to pixels.
        int cellSize = 60;
        if (dpiWidth >= 75 && dpiWidth < 110) {
            cellSize = 60 + 20;
        } else if (dpiWidth >= 110) {
            cellSize = 73 + 24;
        }

        float wp = AnimationHelper.dpToPx(cellSize * cellX);
        float hp = AnimationHelper.dpToPx(cellSize * cellY);

        Bitmap bmpWidget = Bitmap.createBitmap((int) wp, (int) hp, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmpWidget);

        // Draw to canvas
        ForecastDiagram diagram = new ForecastDiagram(context);

        diagram.setData(alWeatherInfo,
                context.getResources().getStringArray(R.array.months),
                context.getResources().getStringArray(R.array.days), true);
        diagram.setMainTitle(remoteViewsDateText);

        // set flags
        int flags = 0;
        // The settings are read once and reused for the flags, the background and the layout
        // choice, so all three reflect the same snapshot.
        HashMap<String, String> hmValues = readCurrentWidgetSettings(context);

        flags = getFlagFromHashMap(hmValues);

        // layout flags depend on the widget height in cells
        if (cellY == 1) {
            flags |= 0xca;
        } else if (cellY == 3) {
            flags |= 0x62a;
        } else {
            flags |= 0x4a;
        }

        diagram.setFlags(flags);
        diagram.setColor(Color.WHITE, Color.WHITE);

        // background
        if (isBackgroundWidget(hmValues)) {
            // The background is painted before drawDiagram so that the diagram appears over it.
            drawBackground(canvas, getBackgroundColor(hmValues), wp, hp);
        }

        // draw itself
        diagram.drawDiagram(canvas, wp, hp);

        // The stretch setting chooses between two layouts, and both must contain ivWidgetContent
        // for the bitmap to be set.
        rv = new RemoteViews(context.getPackageName(),
                isStretchWidget(hmValues) ? R.layout.waw_daily_forecast_stretch_layout :
                                            R.layout.waw_daily_forecast_layout );
        rv.setImageViewBitmap(R.id.ivWidgetContent, bmpWidget);

        return rv;
    }

    public static void drawBackground(Canvas canvas, int color, float wp, float hp) {
        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setColor(color);
        // The corner radius is one eighteenth of the shorter side; for example, a 360 px height
        // gives 20 px.
        float round = Math.min(wp, hp) / 18f;
        canvas.drawRoundRect(new RectF(0, 0, wp, hp), round, round, p);
    }

    public static HashMap<String, String> readCurrentWidgetSettings(Context context) {
        // The defaults line up with the key order: city name shown as 1, and every other setting
        // 0.
        return MyConfigManager.getValues(
                context,
                new String[]{
                        PREF_WIDGET_SHOW_CITY_NAME,
                        PREF_WIDGET_STRETCH,
                        PREF_WIDGET_DIAGRAM,
                        PREF_WIDGET_TEMPERATURE,
                        PREF_WIDGET_SHADOW,
                        PREF_WIDGET_BACKGROUND },
                new String[]{"1", "0", "0", "0", "0", "0"});
    }

    public static boolean isStretchWidget(HashMap<String, String> hm) {
        int style = MyConfigManager.getIntFromHashMap(hm, PREF_WIDGET_STRETCH, 0);
        return style != 0;
    }

    public static boolean isBackgroundWidget(HashMap<String, String> hm) {
        int background = MyConfigManager.getIntFromHashMap(hm, PREF_WIDGET_BACKGROUND, 0);
        return background != 0;
    }

    public static int getBackgroundColor(HashMap<String, String> hm) {
        int background = MyConfigManager.getIntFromHashMap(hm, PREF_WIDGET_BACKGROUND, 0);
        // Values 1..5 give translucent tints with alpha 96, while 0 and any other value give a
        // fully transparent color.
        switch (background) {
            case 1: return Color.argb(96, 64, 64, 64);
            case 2: return Color.argb(96, 0, 48, 96);
            case 3: return Color.argb(96, 96, 48, 0);
            case 4: return Color.argb(96, 0, 96, 48);
            case 5: return Color.argb(96, 96, 0, 48);
            case 0:
            default:
                return Color.argb(0, 0, 0, 0);
        }
    }

    /**
     * A setting bit is added when its value matches: the city and shadow bits on 1, the diagram
     * and temperature bits on 0. With the default settings this returns 0x1 | 0x100 | 0x800 =
     * 0x901.
     */
    public static int getFlagFromHashMap(HashMap<String, String> hm) {
        int flags = 0;
        if (MyConfigManager.getIntFromHashMap(hm, PREF_WIDGET_SHOW_CITY_NAME, 1) == 1) flags |= 0x1;
        if (MyConfigManager.getIntFromHashMap(hm, PREF_WIDGET_DIAGRAM, 0) == 0) flags |= 0x100;
        if (MyConfigManager.getIntFromHashMap(hm, PREF_WIDGET_TEMPERATURE, 0) == 0) flags |= 0x800;
        if (MyConfigManager.getIntFromHashMap(hm, PREF_WIDGET_SHADOW, 0) == 1) flags |= 0x10;
        return flags;
    }

}
