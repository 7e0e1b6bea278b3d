/*
 * Drives the app through AppHost at one fixed place against the stub server. It waits for shown
 * texts, taps by id name or text, and reads the air-quality list back as the draw types of its
 * cards, the colour of one drawn pixel and the result of a simulated touch. The last three tests
 * call AirQualityInfo and KpIndexInfo directly with hand-written JSON and values, without starting
 * the app.
 */
package talvator.com.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** Air quality and the Kp index, from the weather-now rows and the menu, and the rules they rest on. */
public class AirQualityKpTest extends AppHost {

    @Test
    public void airQualityNowForecastAndPollutantDialogFromWaqi() throws Exception {
        start("52.52", "13.40");
        // The first load can take long, so 40 s is allowed; the failure message lists every text
        // shown.
        assertTrue(texts().toString(), settleUntil("AQI : 42", 40000));
        tapShown("ibNowAqIndex");
        assertTrue(settleUntil("Now", 10000));
        // The title shows before the list has bound its cards; the pause lets drawTypes read a
        // filled list.
        settle(1500);
        // WAQI gives every pollutant now and the providers
        assertEquals(Arrays.asList(0, 1, 2, 3, 4, 5, 12), drawTypes());
        AirQualityItem pm25 = item(0);
        assertEquals(AirQualityInfo.COLOR_GOOD, levelBandColor(pm25));
        // A touch near the top right corner of the PM2.5 card opens its pollutant dialog, which
        // Close dismisses before the toggle switches the list to the forecast.
        touch(pm25, 0.9f, 0.05f);
        assertTrue(texts().toString(), settleUntil("Air pollutant PM2.5", 10000));
        tapShown("Close");
        tapShown("ivAqIndexNowToggle");
        assertTrue(settleUntil("Forecast", 10000));
        settle(1500);
        // PM2.5, PM10 and O3 by day from WAQI; NO2, CO and SO2 by day from OpenWeather
        assertEquals(Arrays.asList(6, 7, 8, 9, 10, 11, 12), drawTypes());
        // The PM2.5 series of the first forecast card holds three entries from the stub's data.
        assertEquals(3, item(0).AQI.dataPM25.size());
    }

    @Test
    public void airQualityFromOpenWeatherWhenWaqiHasNoReadings() throws Exception {
        // The WAQI answer has no index and only a temperature reading, so the app must take its
        // air quality from OpenWeather; the file goes into a copy of the example data before
        // start.
        useData("waqi_aqi.json", "{\"status\":\"ok\",\"data\":{\"aqi\":\"-\",\"iaqi\":{\"t\":{\"v\":1}},\"time\":{\"v\":1705320000}}}");
        start("52.52", "13.40");
        // The OpenWeather index is not fixed here, so any whole number after the label is
        // accepted; the next line asserts, so a timeout fails with the shown texts.
        settleUntil(() -> texts().stream().anyMatch(s -> s.matches("AQI : \\d+")), 40000);
        assertTrue(texts().toString(), texts().stream().anyMatch(s -> s.matches("AQI : \\d+")));
        assertFalse(texts().contains("AQI : 42"));
        tapShown("ibNowAqIndex");
        assertTrue(settleUntil("Now", 10000));
        settle(1500);
        // OpenWeather fills PM2.5, PM10, NO2, SO2 and CO; it has no O3 now and no providers
        assertEquals(Arrays.asList(0, 1, 2, 3, 4), drawTypes());
        tapShown("ivAqIndexNowToggle");
        assertTrue(settleUntil("Forecast", 10000));
        settle(1500);
        assertEquals(Arrays.asList(6, 7, 9, 10, 11), drawTypes());
    }

    @Test
    public void airQualityLevelsAbout() throws Exception {
        start("52.52", "13.40");
        assertTrue(texts().toString(), settleUntil("AQI : 42", 40000));
        tapShown("ibNowAqIndex");
        // The about screen opens on level 3, whose name is checked first; the loop then walks the
        // buttons from 1 to 6 on the same screen.
        tapShown("btnAqIndexLevel03");
        assertTrue(texts().toString(), settleUntil("Unhealthy for sensitive groups", 10000));
        String[] names = app.getResources().getStringArray(R.array.air_quality_levels);
        String[] health = app.getResources().getStringArray(R.array.aqi_array_health_implications);
        for (int level = 1; level <= 6; level++) {
            tap("btnAqIndexLevel0" + level);
            settle(300);
            assertEquals(String.valueOf(level), text(R.id.tvAqLevelNumber));
            // Level n reads entry n of both string arrays, so entry 0 of each goes unchecked here.
            assertTrue(texts().toString(), texts().containsAll(Arrays.asList(names[level], health[level])));
        }
        tapShown("ibAqiIndexAboutBack");
        assertTrue(settleUntil("Now", 10000));
    }

    @Test
    public void kpIndexListInfoAndFullDiagram() throws Exception {
        start("52.52", "13.40");
        assertTrue(texts().toString(), settleUntil("AQI : 42", 40000));
        tapShown("ibNowKpIndex");
        assertTrue(settleUntil("Forecast", 10000));
        RecyclerView list = activity.get().findViewById(R.id.rvList);
        assertTrue(list.getAdapter().getItemCount() > 2);
        tapShown("ivScreenToggle");
        assertTrue(texts().toString(), settleUntil("Effects", 10000));
        tapShown("Close");
        tapShown("ibScreenDiagram");
        assertTrue(texts().toString(), settleUntil("by hour", 10000));
        // three days of the NOAA document, the provider and the spacer
        assertEquals(5, ((RecyclerView) activity.get().findViewById(R.id.rvList)).getAdapter().getItemCount());
    }

    @Test
    public void kpIndexValueButtonsOpenThatValue() throws Exception {
        start("52.52", "13.40");
        assertTrue(texts().toString(), settleUntil("AQI : 42", 40000));
        tapShown("ibNowKpIndex");
        // Value 7 shows the G3 storm name and a Health section; switching to 2 must drop that
        // section along with the storm.
        tapShown("btnKpIndexValue7");
        assertTrue(texts().toString(), settleUntil("Strong storm (G3)", 10000));
        assertEquals("7", text(R.id.tvKpIndexValue));
        assertEquals("G3", text(R.id.tvKpIndexMagneticStorm));
        assertTrue(texts().contains("Health"));
        tap("btnKpIndexValue2");
        settle(300);
        assertTrue(texts().toString(), texts().containsAll(Arrays.asList("Slightly perturbed", "No storm")));
        assertFalse(texts().contains("Health"));
    }

    @Test
    public void weatherMenuOpensAirQualityAndKpIndex() throws Exception {
        start("52.52", "13.40");
        assertTrue(texts().toString(), settleUntil("AQI : 42", 40000));
        tapShown("ibNowMenu");
        tapShown("mainMenuItemWeather");
        tapShown("menuItemWeatherAirQuality");
        assertTrue(settleUntil("Now", 10000));
        tapShown("ibAqiIndexBack");
        tapShown("menuItemWeatherKpIndex");
        assertTrue(settleUntil("Forecast", 10000));
    }

    @Test
    public void airQualityLevelBoundariesAndColours() {
        // Pairs read across: values up to 0 give level 0, the bands end at 50, 100, 150, 200 and
        // 300 inclusive and the next level starts just above, so 50 is level 1 and 50.1 level 2;
        // anything above 300 is level 6.
        double[] values = {-1, 0, 0.1, 50, 50.1, 100, 100.1, 150, 150.1, 200, 200.1, 300, 300.1};
        int[] levels = {0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6};
        for (int i = 0; i < values.length; i++)
            assertEquals("aqi " + values[i], levels[i], AirQualityInfo.getAirQualityIndexLevel(values[i]));
        // Entry n is the colour expected for level n, with the unknown colour at level 0.
        int[] colours = {AirQualityInfo.COLOR_UNKNOWN, AirQualityInfo.COLOR_GOOD, AirQualityInfo.COLOR_MODERATE,
                AirQualityInfo.COLOR_UNHEALTHY_FOR_SENSITIVE, AirQualityInfo.COLOR_UNHEALTHY,
                AirQualityInfo.COLOR_VERY_UNHEALTHY, AirQualityInfo.COLOR_HAZARDOUS};
        for (int level = 0; level <= 6; level++) assertEquals(colours[level], AirQualityInfo.getColorLevel(level));
        // the forecast bars are cut at each level's lower bound
        AirQualityInfo.MyPair pair = new AirQualityInfo.MyPair();
        // 100 lies in the level 2 band, which starts at 51, so the pair gets the moderate colour
        // and 51; 301 is the first hazardous value and is its own lower bound.
        AirQualityInfo.getColorAndLowBoundValue(100, pair);
        assertEquals(AirQualityInfo.COLOR_MODERATE, pair.color);
        assertEquals(51, pair.value, 0);
        AirQualityInfo.getColorAndLowBoundValue(301, pair);
        assertEquals(AirQualityInfo.COLOR_HAZARDOUS, pair.color);
        assertEquals(301, pair.value, 0);
    }

    @Test
    public void openWeatherFillsOnlyWhatWaqiLacks() throws Exception {
        // WAQI here has no overall index and only a PM10 reading of 18.
        AirQualityInfo info = AirQualityInfo.createAirQualityInfo(
                "{\"status\":\"ok\",\"data\":{\"aqi\":\"-\",\"iaqi\":{\"pm10\":{\"v\":18},\"t\":{\"v\":1}}}}");
        // An hour ahead, so the single OpenWeather row lies in the future.
        long dt = System.currentTimeMillis() / 1000 + 3600;
        AirQualityInfo.dataAdditionAqiFromOP(info, "{\"list\":[{\"dt\":" + dt
                + ",\"components\":{\"pm2_5\":35.5,\"pm10\":300,\"no2\":10}}]}");
        // PM2.5 35.5 ug/m3 is the first value of the third band, and it becomes the index
        assertEquals(101, info.aqi, 0);
        assertEquals(AirQualityInfo.AQI_LEVEL_UNHEALTHY_FOR_SENSITIVE, AirQualityInfo.getAirQualityIndexLevel(info, 0));
        // OpenWeather's PM10 of 300 is ignored because WAQI already has 18, while NO2, which WAQI
        // lacks, is taken.
        assertEquals(18, info.pm10, 0);
        assertTrue(info.no2 > 0);
        assertTrue(info.isDailyForecast);
        // many stations report no temperature; their readings still count
        info = AirQualityInfo.createAirQualityInfo(
                "{\"status\":\"ok\",\"data\":{\"aqi\":42,\"iaqi\":{\"pm25\":{\"v\":42}}}}");
        assertEquals(42, info.aqi, 0);
        assertEquals(42, info.pm25, 0);
    }

    @Test
    public void kpScale() throws Exception {
        // Kp 0 to 3 share one colour and 5 to 9 another, while 4 differs from both its neighbours.
        assertEquals(KpIndexInfo.getKpIndexColor(0, false), KpIndexInfo.getKpIndexColor(3, false));
        assertFalse(KpIndexInfo.getKpIndexColor(3, false) == KpIndexInfo.getKpIndexColor(4, false));
        assertFalse(KpIndexInfo.getKpIndexColor(4, false) == KpIndexInfo.getKpIndexColor(5, false));
        assertEquals(KpIndexInfo.getKpIndexColor(5, false), KpIndexInfo.getKpIndexColor(9, false));
        // The storm scale starts at Kp 5 as G1 and reaches G5 at 9; 4 still reads No storm.
        assertEquals("No storm", KpIndexInfo.getMagneticStormRange(app.getResources(), 4));
        assertEquals("G1", KpIndexInfo.getMagneticStormRange(app.getResources(), 5));
        assertEquals("G5", KpIndexInfo.getMagneticStormRange(app.getResources(), 9));
        int[] states = {R.string.kp_index_about_state_calm, R.string.kp_index_about_state_slightly_perturbation,
                R.string.kp_index_about_state_slightly_perturbation, R.string.kp_index_about_state_perturbed,
                R.string.kp_index_about_magnetic_storm_g1, R.string.kp_index_about_magnetic_storm_g2,
                R.string.kp_index_about_magnetic_storm_g3, R.string.kp_index_about_magnetic_storm_g4,
                R.string.kp_index_about_magnetic_storm_g5};
        // states[kp - 1] is the expected state for Kp 1 to 9; Kp 2 and 3 share the slightly
        // perturbed state.
        for (int kp = 1; kp <= 9; kp++) assertEquals("kp " + kp, states[kp - 1], KpIndexInfo.getKpIndexMagneticState(kp));
        // rows older than an hour are left out of the forecast; values round to the nearest whole Kp
        java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        f.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        long now = System.currentTimeMillis();
        // A header row, a row three hours old with 2.33 and one half an hour ahead with 4.67:
        // fullData keeps both, data only the later, and 4.67 rounds to 5, which the scale above
        // names G1.
        KpIndexInfo kp = KpIndexInfo.createKpIndexInfo("[[\"time_tag\",\"kp\"],[\"" + f.format(now - 3 * 3600000L)
                + "\",\"2.33\"],[\"" + f.format(now + 1800000L) + "\",\"4.67\"]]");
        assertEquals(2, kp.fullData.size());
        assertEquals(1, kp.data.size());
        assertEquals("5, G1", kp.getCurrentKpIndexValue(0));
    }

    private String text(int id) {
        return ((android.widget.TextView) activity.get().findViewById(id)).getText().toString();
    }

    /** The draw types of the air-quality cards, in list order (the trailing spacer left out). */
    private List<Integer> drawTypes() {
        // Each card is reached through item, which scrolls to it, so cards below the fold count
        // too.
        RecyclerView list = activity.get().findViewById(R.id.rvAqIndexList);
        List<Integer> types = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount() - 1; i++) types.add(item(i).getDrawType());
        return types;
    }

    private AirQualityItem item(int position) {
        RecyclerView list = activity.get().findViewById(R.id.rvAqIndexList);
        // RecyclerView has no holder for a position it has not laid out; scrolling there and
        // letting a frame pass binds one, else findViewHolderForAdapterPosition would give null.
        list.scrollToPosition(position);
        settle(100);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.aqIndexItem);
    }

    /** The colour of the level band a current-value card draws below its gauge. */
    private static int levelBandColor(View item) {
        // Draws the card into its own bitmap and samples one pixel at a twentieth of its width and
        // 79% of its height, inside the band; a 300 by 200 card is sampled at 15, 158.
        Bitmap bitmap = Bitmap.createBitmap(item.getWidth(), item.getHeight(), Bitmap.Config.ARGB_8888);
        item.draw(new Canvas(bitmap));
        return bitmap.getPixel(item.getWidth() / 20, (int) (item.getHeight() * 0.79f));
    }

    /** A finger down and up at that fraction of the view, after it has drawn once (its hit areas come from drawing). */
    private static void touch(View v, float fx, float fy) {
        v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)));
        // Down and up share one timestamp and point; at fx 0.9 on a view 300 px wide the touch
        // lands at x 270.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, v.getWidth() * fx, v.getHeight() * fy, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, v.getWidth() * fx, v.getHeight() * fy, 0));
    }
}
