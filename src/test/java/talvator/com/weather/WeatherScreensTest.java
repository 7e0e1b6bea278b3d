/*
 * Drives the running app to each weather screen by tapping views by name, and reads what they
 * show. text() reads a TextView's text, or a "text" field for other custom views. nowValues joins
 * the now screen's fourteen rows into one string, so whole screens can be compared before and
 * after the forecast picker. The tests walk the hourly and daily forecasts, the dew point and UV
 * index screens, the wind rose, location information, imperial units, the OpenWeather provider and
 * the sky surface, and compare rendered pixels where there is no text. Each test begins with
 * startWeather, which waits for "Updated" and then settles for two more seconds.
 */
package talvator.com.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import talvator.com.weather.wa.WeatherSurfaceView;

/** The weather screens and the animated sky, through the running app. */
public class WeatherScreensTest extends AppHost {

    private void startWeather() throws Exception {
        start("52.52", "13.40");
        assertTrue(texts().toString(), settleUntil("Updated", 40000));
        settle(2000);
    }

    /**
     * Each tap is followed by 2.5 s of settling, so the next screen is in place before it is read.
     */
    private void go(String what) {
        tap(what);
        settle(2500);
    }

    private String text(int id) {
        View v = getActivity().findViewById(id);
        return v instanceof TextView ? ((TextView) v).getText().toString() : ReflectionHelpers.getField(v, "text");
    }

    /** The now screen's row values, top to bottom. */
    private String nowValues() {
        StringBuilder sb = new StringBuilder();
        for (int id : new int[]{R.id.tvNowTemperature, R.id.stvNowWeatherCondition, R.id.tvNowFeelsLikeValue,
                R.id.tvNowWindWhole, R.id.tvNowWindFractional, R.id.tvNowHumidity, R.id.tvNowOvercast, R.id.tvNowPressure,
                R.id.tvNowUvIndexWhole, R.id.tvNowKpIndexValue, R.id.tvNowAqIndexValue, R.id.tvNowDewPointWhole,
                R.id.tvNowSunrise, R.id.tvNowSunset}) {
            String t = text(id);
            // The failure message is the view's resource entry name, so an empty row names itself.
            assertFalse(getActivity().getResources().getResourceEntryName(id), t.isEmpty());
            // The '|' separator keeps rows apart, so "1|2|" and "12||" compare as different.
            sb.append(t).append('|');
        }
        return sb.toString();
    }

    @Test
    public void weatherNowShowsItsRowsAndThePickerChangesThem() throws Exception {
        startWeather();
        String now = nowValues();
        assertEquals("Mitte", text(R.id.tvNowCity));
        assertEquals("hPa", text(R.id.tvNowPressureUnits));
        assertEquals("m/s", text(R.id.tvNowWindUnits));
        assertEquals("MET Norway", text(R.id.stvNowDataProvider));

        go("ivNowRbForecastIn3Hours");
        assertEquals("In 3 hours", text(R.id.stvNowForecastType));
        String in3 = nowValues();
        // The 3-hour and 6-hour picks must each change some row. Going back to Nearest must return
        // the exact same string, so nothing from the forecasts is left behind.
        assertNotEquals(now, in3);
        go("ivNowRbForecastIn6Hours");
        assertEquals("In 6 hours", text(R.id.stvNowForecastType));
        assertNotEquals(in3, nowValues());
        go("ivNowRbForecastNearest");
        assertEquals("Now", text(R.id.stvNowForecastType));
        assertEquals(now, nowValues());
    }

    @Test
    public void hourlyAndDailyForecastToggle() throws Exception {
        startWeather();
        go("ibNowWeatherForecast");
        RecyclerView daily = getActivity().findViewById(R.id.rvDailyForecastList);
        assertTrue(daily.getAdapter().getItemCount() > 2);
        assertTrue(((ForecastDiagram) getActivity().findViewById(R.id.forecastDiagram)).getItemsSize() > 0);

        go("ivDailyForecastToggle");
        RecyclerView hourly = getActivity().findViewById(R.id.rvForecastHourly);
        assertTrue(hourly.getAdapter().getItemCount() > 4);
        assertTrue(((ForecastDiagram) getActivity().findViewById(R.id.forecastDiagram)).getItemsSize() > 0);
        // The item is searched for again after each toggle instead of reused, so whichever view is
        // shown then is the one checked.
        ForecastItem item = firstChild(hourly, ForecastItem.class);
        assertFalse(item.isMaxInfo);
        go("ibForecastMaximize");
        settle(1000);
        item = firstChild(hourly, ForecastItem.class);
        assertTrue(item.isMaxInfo);
        assertEquals(View.VISIBLE, getActivity().findViewById(R.id.ibForecastMinimize).getVisibility());
        go("ibForecastMinimize");
        settle(1000);
        assertFalse(firstChild(hourly, ForecastItem.class).isMaxInfo);

        go("ivForecastToggle");
        assertTrue(((RecyclerView) getActivity().findViewById(R.id.rvDailyForecastList)).getAdapter().getItemCount() > 2);
        go("ibDailyForecastMenu");
        assertTrue(texts().contains("Updated"));
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T firstChild(View v, Class<T> cls) {
        if (cls.isInstance(v)) return (T) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = firstChild(((ViewGroup) v).getChildAt(i), cls);
                if (found != null) return found;
            }
        return null;
    }

    @Test
    public void dewPointCalculator() throws Exception {
        startWeather();
        // The now screen splits the dew point into whole and fractional views. Joined, they must
        // equal the calculator's result text.
        String shown = text(R.id.tvNowDewPointWhole) + text(R.id.tvNowDewPointFractional);
        go("ibNowDewPoint");
        // filled in from the weather now, with the same dew point as the now screen
        assertEquals(shown, text(R.id.tvDewPointCalcDewPointResult));
        EditText t = getActivity().findViewById(R.id.edtDewPointTemperature);
        EditText h = getActivity().findViewById(R.id.edtDewPointHumidity);
        // 20 and 50 give "9.3°C", as in WeatherRulesTest. An empty humidity then gives "..." along
        // with the toast.
        t.setText("20");
        h.setText("50");
        go("btnDewPointCalc");
        assertEquals("9.3°C", text(R.id.tvDewPointCalcDewPointResult));
        h.setText("");
        go("btnDewPointCalc");
        assertEquals("...", text(R.id.tvDewPointCalcDewPointResult));
        assertEquals("Enter temperature and humidity", ShadowToast.getTextOfLatestToast());
        // leaving the app and coming back shows the screen as it was
        String label = text(R.id.tvDewPointCalcTemperatureLabel);
        // The label is read before the activity goes through pause, stop and back, and compared
        // afterwards.
        activity.pause().stop().restart().start().resume();
        settle(2500);
        assertEquals(label, text(R.id.tvDewPointCalcTemperatureLabel));
    }

    @Test
    public void uvIndexExplainsElevenLevels() throws Exception {
        startWeather();
        String uv = text(R.id.tvNowUvIndexWhole) + text(R.id.tvNowUvIndexFractional);
        go("ibNowUvIndex");
        assertEquals(uv, text(R.id.tvUvIndexUvIndexValue));
        String[] levels = {"Low", "Low", "Moderate", "Moderate", "Moderate", "High", "High",
                "Very high", "Very high", "Very high", "Extreme"};
        List<String> headers = new ArrayList<>();
        for (int i = 1; i <= 11; i++) {
            // Buttons are found by name, btnUvIndexLevel01 to btnUvIndexLevel11, through %02d.
            // Level 11 shows "11+". Headers are collected without duplicates, one per group from
            // Low to Extreme.
            tap(String.format("btnUvIndexLevel%02d", i));
            assertEquals(i == 11 ? "11+" : String.valueOf(i), text(R.id.tvUvIndexUvIndexShortValue));
            assertEquals(levels[i - 1], text(R.id.tvUvIndexUvIndexLevel));
            if (!headers.contains(text(R.id.tvUvIndexInfoHeader))) headers.add(text(R.id.tvUvIndexInfoHeader));
            assertFalse(text(R.id.tvUvIndexInfoText).isEmpty());
        }
        assertEquals(5, headers.size());
    }

    @Test
    public void windRoseSeekBarMovesThroughTheHours() throws Exception {
        startWeather();
        go("ibNowMenu");
        go("mainMenuItemWeather");
        go("menuItemWeatherWindRose");
        go("ivWindRoseToggle");
        assertEquals(View.VISIBLE, getActivity().findViewById(R.id.windRoseSeekBarContainer).getVisibility());
        VerticalSeekBar sb = getActivity().findViewById(R.id.windRoseSeekBar);
        View diagram = getActivity().findViewById(R.id.windRoseDiagram);
        assertTrue(sb.getMax() > 4);
        int[] first = pixels(draw(diagram));
        // A single ACTION_DOWN on the bar's bottom row (y = height - 1) must move progress to its
        // maximum. The diagram drawn afterwards must differ from the first drawing in over 500
        // pixels.
        long t = SystemClock.uptimeMillis();
        sb.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, sb.getWidth() / 2f, sb.getHeight() - 1, 0));
        settle(500);
        assertEquals(sb.getMax(), sb.getProgress());
        assertTrue(differ(first, pixels(draw(diagram))) > 500);
    }

    private static Bitmap draw(View v) {
        // Renders the view at its laid-out size. A view of zero width or height would make
        // createBitmap throw.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    private static int[] pixels(Bitmap b) {
        int[] p = new int[b.getWidth() * b.getHeight()];
        b.getPixels(p, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return p;
    }

    /**
     * Counts the positions where the two pixel arrays differ. It walks a's length, so b must be at
     * least as long.
     */
    private static int differ(int[] a, int[] b) {
        int n = 0;
        for (int i = 0; i < a.length; i++) if (a[i] != b[i]) n++;
        return n;
    }

    @Test
    public void locationInformationFromTheCityRow() throws Exception {
        startWeather();
        go("llNowCity");
        // The header is split across two views, so their joined text is compared.
        assertEquals("Location information", text(R.id.tvScreenHeader1) + text(R.id.tvScreenHeader2));
        RecyclerView rv = getActivity().findViewById(R.id.rvList);
        LocationInformationItem item = firstChild(rv, LocationInformationItem.class);
        assertEquals(52.52, item.latitude, 1e-6);
        assertEquals(13.40, item.longitude, 1e-6);
        assertEquals("Mitte", item.weatherAddress.cityName);
        assertEquals(5, item.arrGI.size());
        // coordinates, address, nearest settlements, one cell per settlement and a spacer
        assertEquals(9, rv.getAdapter().getItemCount());
    }

    @Test
    public void imperialUnitsChangeTheScreens() throws Exception {
        startWeather();
        // After switching units, the shown value must be close to c × 9/5 + 32, within 1.5 to
        // allow for rounding of both shown values; 20 would expect 68 ± 1.5.
        double c = Double.parseDouble(text(R.id.tvNowTemperature));
        go("ibNowMenu");
        go("mainMenuItemApp");
        go("menuItemUnits");
        go("rbImperial");
        go("Apply");
        assertEquals("°F", text(R.id.tvNowFeelsLikeUnits));
        assertEquals("mph", text(R.id.tvNowWindUnits));
        assertEquals(c * 9 / 5 + 32, Double.parseDouble(text(R.id.tvNowTemperature)), 1.5);
        go("ibNowDewPoint");
        assertEquals("Temperature, F", text(R.id.tvDewPointCalcTemperatureLabel));
    }

    @Test
    public void openWeatherProviderFeedsTheScreens() throws Exception {
        startWeather();
        // Both OpenWeather files are joined into one string. Under MET Norway, the condition text
        // must not appear in it as a quoted JSON string, but after the switch it must, so the text
        // comes from these files.
        String data = new String(Files.readAllBytes(Paths.get("stubs/server/data/op_hourly.json")))
                + new String(Files.readAllBytes(Paths.get("stubs/server/data/op_now.json")));
        assertFalse(data.contains("\"" + text(R.id.stvNowWeatherCondition) + "\""));
        go("ibNowMenu");
        go("mainMenuItemChangeProvider");
        go("rbOpenWeather");
        go("Apply");
        assertTrue(settleUntil("OpenWeather", 30000));
        settle(2000);
        assertTrue(text(R.id.stvNowWeatherCondition), data.contains("\"" + text(R.id.stvNowWeatherCondition) + "\""));
        go("ibNowWeatherForecast");
        // OpenWeather's daily block, not days put together from MET's hours
        assertTrue(((RecyclerView) getActivity().findViewById(R.id.rvDailyForecastList)).getAdapter().getItemCount() >= 6);
    }

    @Test
    public void skyDrawsEachWeatherCode() throws Exception {
        startWeather();
        // Reaches the activity's screenWeatherInformer and calls setSurfaceViewWeather with codes
        // such as "01d". This bypasses real weather, so each code is drawn in turn.
        Object informer = ReflectionHelpers.getField(getActivity(), "screenWeatherInformer");
        WeatherSurfaceView msv = getActivity().findViewById(R.id.msv);
        Surface surface = (Surface) msv.getHolder();
        int[] previous = null;
        for (String when : new String[]{"d", "n"})
            for (String code : new String[]{"01", "02", "03", "04", "09", "10", "11", "13", "50", "90", "91", "92"}) {
                ReflectionHelpers.callInstanceMethod(informer, "setSurfaceViewWeather",
                        ReflectionHelpers.ClassParameter.from(String.class, code + when));
                settle(1500);
                // The frame is copied while the holder's lock is held, so it is not read in the
                // middle of a draw.
                surface.lock.lock();
                int[] frame = pixels(surface.frame);
                surface.lock.unlock();
                // more colours than the sky's gradient alone, and another picture than the code before
                assertTrue(code + when, Arrays.stream(frame).distinct().count() > 2000);
                if (previous != null) assertTrue(code + when, differ(previous, frame) > frame.length / 100);
                previous = frame;
            }
    }
}
