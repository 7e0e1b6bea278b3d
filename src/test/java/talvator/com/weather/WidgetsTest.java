/*
 * Drives the home-screen widgets under Robolectric: each test creates a widget through
 * ShadowAppWidgetManager, starts the app with coordinates 52.52, 13.40 so it stores weather, and
 * reads back the widget's current view. The weather widget is resized to every grid from 1x1 to
 * 4x3 on two screens, and each redrawn view is laid out at that dp size by layOut and checked by
 * assertTextsFit. The daily-forecast widget is reconfigured through the app's menus, and its
 * bitmap is compared by pixel before and after.
 */
package talvator.com.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** The home-screen widgets, placed and resized as a launcher does. */
public class WidgetsTest extends AppHost {

    @Test
    public void weatherWidgetShowsStoredWeatherInEverySizeAndOpensTheApp() throws Exception {
        ShadowAppWidgetManager swm = shadowOf(AppWidgetManager.getInstance(app));
        int id = swm.createWidget(WeatherAppWidget.class, R.layout.waw_holder_60_4x3);
        // nothing stored yet: the error layout, whose button opens the app
        swm.getViewFor(id).findViewById(R.id.btnWidgetApply).performClick();
        // getNextStartedActivity removes the intent it returns from Robolectric's queue, so later
        // calls see only intents started after it.
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        start("52.52", "13.40");
        assertTrue(texts().toString(), settleUntil("Feels like", 40000));
        // the app redrew the widget with the weather it stored
        assertTrue(texts(swm.getViewFor(id)).toString(), texts(swm.getViewFor(id)).contains("Mitte"));
        // this screen has 80-dp cells, a smaller one 60-dp cells; each resize redraws the widget
        for (String screen : new String[]{"", "+w320dp-h480dp"}) {
            if (!screen.isEmpty()) RuntimeEnvironment.setQualifiers(screen);
            // cell is the cell size in dp, and family picks 60 below 75 or 80 otherwise as the dp
            // size each cell is laid out at. Example: 80-dp cells at 3x2 send min width 240 and
            // max height 160 and lay out 240x160 dp.
            int cell = WeatherAppWidgetManager.WidgetSizeInfo.calculateCellSize(app), family = cell < 75 ? 60 : 80;
            for (int y = 1; y <= 3; y++)
                for (int x = 1; x <= 4; x++) {
                    Bundle options = new Bundle();
                    // Only min width and max height are sent, the pair Android uses for a widget's
                    // size in portrait.
                    options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, x * cell);
                    options.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, y * cell);
                    AppWidgetManager.getInstance(app).updateAppWidgetOptions(id, options);
                    // Fetched again after each update so the checks see the layout drawn for this
                    // size.
                    View v = layOut(swm.getViewFor(id), x * family, y * family);
                    String size = family + " " + x + "x" + y + " " + texts(v);
                    assertTrue(size, texts(v).stream().anyMatch(t -> t.matches("-?\\d+°")));
                    // The place name must show exactly when the widget is two or more cells wide.
                    assertEquals(size, x > 1, texts(v).contains("Mitte"));
                    assertNotNull(size, ((ImageView) v.findViewById(R.id.ivWeatherIcon)).getDrawable());
                    assertTextsFit(size, v);
                }
        }
        swm.getViewFor(id).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
    }

    @Test
    public void dailyForecastWidgetDrawsWithItsSettings() throws Exception {
        start("52.52", "13.40");
        assertTrue(texts().toString(), settleUntil("Feels like", 40000));
        ShadowAppWidgetManager swm = shadowOf(AppWidgetManager.getInstance(app));
        int id = swm.createWidget(WeatherAppWidgetDailyForecast.class, R.layout.waw_daily_forecast_layout);
        ImageView content = swm.getViewFor(id).findViewById(R.id.ivWidgetContent);
        Bitmap before = ((BitmapDrawable) content.getDrawable()).getBitmap();
        // The pixel 2% in from the left edge at mid-height starts fully transparent, with ARGB
        // value 0.
        assertEquals(0, before.getPixel(before.getWidth() / 50, before.getHeight() / 2));

        tapShown("ibNowMenu");
        tapShown("mainMenuItemWidget");
        tapShown("menuItemWidget2Settings");
        tapShown("rbW2sStretch2");
        ((RecyclerView) activity.get().findViewById(R.id.rvList)).scrollToPosition(5);
        tapShown("rbW2sBg3");
        press("menuButtonApply");
        settle(2000);
        // stretched over the widget, on the blue background chosen
        content = swm.getViewFor(id).findViewById(R.id.ivWidgetContent);
        Bitmap after = ((BitmapDrawable) content.getDrawable()).getBitmap();
        assertEquals(ImageView.ScaleType.FIT_XY, content.getScaleType());
        // Sampling the same point as before shows the chosen background now fills the left edge of
        // the content.
        assertEquals(Color.argb(96, 0, 48, 96), after.getPixel(after.getWidth() / 50, after.getHeight() / 2));
        swm.getViewFor(id).findViewById(R.id.flClickArea).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Lays out a widget view at an exact dp size, converted by the display density and truncated
     * to whole pixels; 160x80 dp at density 2.0 gives 320x160 px.
     */
    private View layOut(View v, int widthDp, int heightDp) {
        float density = app.getResources().getDisplayMetrics().density;
        v.measure(View.MeasureSpec.makeMeasureSpec((int) (widthDp * density), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec((int) (heightDp * density), View.MeasureSpec.EXACTLY));
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        return v;
    }

    /** Every text is drawn whole inside its view: no glyph cut off at an edge. */
    private static void assertTextsFit(String size, View v) {
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE && ((TextView) v).length() > 0) {
            TextView tv = (TextView) v;
            Rect glyphs = new Rect();
            // getTextBounds gives the ink box relative to the baseline, so its top is negative
            // above the baseline and its bottom positive below.
            tv.getPaint().getTextBounds(tv.getText().toString(), 0, tv.length(), glyphs);
            // a text taller than its view is drawn from the top, else centred
            int baseline = Math.max(0, (tv.getHeight() - tv.getLayout().getHeight()) / 2) + tv.getLayout().getLineBaseline(0);
            String what = size + ": " + tv.getText() + " " + glyphs.toShortString() + " at " + baseline + " in " + tv.getWidth() + "x" + tv.getHeight();
            // Example: baseline 30 and glyph box -22..6 fit a 40-px-high view, as 8 and 36 lie in
            // 0..40, but a 34-px one cuts the bottom at 36.
            assertTrue(what, baseline + glyphs.top >= 0 && baseline + glyphs.bottom <= tv.getHeight() && glyphs.width() <= tv.getWidth());
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) assertTextsFit(size, ((ViewGroup) v).getChildAt(i));
    }
}
