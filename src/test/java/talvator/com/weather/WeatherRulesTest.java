/*
 * Calls the static rules of WeatherInfo and WeatherDailyInfo directly under Robolectric, without
 * starting any screen. It covers temperature and wind conversions and the split of a number into a
 * whole part and two fraction digits. It also covers the dew point with its "..." result, pressure
 * strings, and parsing of the OpenWeather data files. A MET Norway timeseries built in the test
 * checks which steps are kept. The data files are read from stubs/server/data, the same directory
 * StubServerTest serves from.
 */
package talvator.com.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the weather screens rest on: unit conversions, dew point, pressure units, the providers' parsing. */
@RunWith(RobolectricTestRunner.class)
public class WeatherRulesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void unitConversionsAndTheirDisplay() throws Exception {
        // 25 °C × 9/5 + 32 = 77 °F, and back again. These checks use zero tolerance, so they must
        // be exact.
        assertEquals(77.0, WeatherInfo.convert_tC_to_tF(25), 0);
        assertEquals(25.0, WeatherInfo.convert_tF_to_tC(77), 0);
        assertEquals(22.36, WeatherInfo.convert_Ms_to_Mph(10), 0);
        // the wind row shows whole and fraction apart
        assertEquals("3.", WeatherInfo.getWholePartAsString(3.9));
        // 3.9 splits into "3." and "90", with the fraction always two digits and zero-padded.
        // 22.36 gives "36".
        assertEquals("90", WeatherInfo.getFractionalPartAsString(3.9));
        assertEquals("36", WeatherInfo.getFractionalPartAsString(22.36));
        // switching units is computed from the stored metric values, back and forth
        WeatherInfo wi = WeatherInfo.createWeatherInfo(read("op_now"), "imperial");
        assertEquals(30.2, wi.getTemp(), 1e-9);
        assertEquals(4.69, wi.getWindSpeed(), 1e-9);
        wi.changeUnits(true);
        assertEquals(-1.0, wi.getTemp(), 0);
        assertEquals(2.1, wi.getWindSpeed(), 0);
        // 1013 hPa stays "1013". In mm Hg, 1013 × 0.750 ≈ 759.8 shows as 760, and the true flag
        // appends the unit name.
        assertEquals("1013", WeatherInfo.getPressureAsString(context, 1013, WeatherInfo.PRESSURE_HPA, false));
        assertEquals("760 mm Hg", WeatherInfo.getPressureAsString(context, 1013, WeatherInfo.PRESSURE_MM_HG, true));
    }

    @Test
    public void dewPoint() {
        // 20 °C at 50% gives about 9.25, shown as "9.3°C". 68 °F is the same 20 °C, and 9.25 × 9/5
        // + 32 = 48.65 shows as "48.7°F".
        assertEquals(9.25, WeatherInfo.getDewPointFor_tC(20, 50), 0.01);
        assertEquals("9.3°C", WeatherInfo.calculateDewPointValue("metric", 20, 50));
        assertEquals("48.7°F", WeatherInfo.calculateDewPointValue("imperial", 68, 50));
        // none below freezing
        assertEquals("...", WeatherInfo.calculateDewPointValue("metric", -0.5, 90));
        assertEquals("...", WeatherInfo.calculateDewPointValue("imperial", 31, 90));
    }

    @Test
    public void openWeatherBlocks() throws Exception {
        WeatherInfo now = WeatherInfo.createWeatherInfo(read("op_now"), "metric");
        assertEquals("01n", now.weatherIcon);
        assertEquals("clear sky", now.weatherDetail);
        assertEquals("-3°", now.getFeelsLikeTempAsString());
        assertEquals(86, now.humidity);
        assertEquals(1021, now.pressure);
        assertEquals(0, now.overcast);
        // the wind blows towards the opposite of where it comes from
        assertEquals(20, now.windDeg, 0);
        // Kept as raw Unix seconds, exactly as in the file.
        assertEquals(1705302600L, now.sunRiseStamp);
        assertEquals(16, WeatherInfo.createWeatherInfoHourly(read("op_hourly"), "metric").size());
        ArrayList<WeatherDailyInfo> days = WeatherDailyInfo.createDailyWeatherInfoList(read("op_daily"), "imperial");
        assertEquals(8, days.size());
        // The daily max is parsed in imperial from Celsius, so the first day equals
        // convert_tC_to_tF(2.8), that is 37.04.
        assertEquals(WeatherInfo.convert_tC_to_tF(2.8), days.get(0).temp_max, 0);
    }

    @Test
    public void metNorwayTimeseries() throws Exception {
        // t0 is the first whole hour after now whose UTC hour is 4, 10, 16 or 22. With t0 at
        // 04:00, the entries fall at 05:00 (dropped), 06:00 (six-hourly) and 09:00 (three-hourly),
        // giving three items.
        Instant t0 = Instant.now().truncatedTo(ChronoUnit.HOURS).plus(1, ChronoUnit.HOURS);
        while (t0.atZone(ZoneOffset.UTC).getHour() % 6 != 4) t0 = t0.plus(1, ChronoUnit.HOURS);
        // Every entry carries the same instant values. The first item therefore shows the
        // conversions: 20 °C becomes 68.0 °F, 3.9 m/s becomes 8.72 mph, 1021.6 becomes 1022, and
        // 80.4% becomes 80.
        String json = "{\"geometry\":{\"coordinates\":[13.4,52.52,34]},\"properties\":{\"timeseries\":["
                + entry(Instant.now().minus(2, ChronoUnit.HOURS), "rain") + ","    // past: left out
                + entry(t0, "partlycloudy_night") + ","
                + entry(t0.plus(1, ChronoUnit.HOURS), "rain") + ","                // not a 3-hour step
                + entry(t0.plus(2, ChronoUnit.HOURS), "sleetshowers_day") + ","
                + entry(t0.plus(5, ChronoUnit.HOURS), "heavysnowandthunder") + "]}}";
        ArrayList<WeatherInfo> list = WeatherInfo.createWeatherInfoList_MN(context, json, "imperial");
        assertEquals(3, list.size());
        WeatherInfo first = list.get(0);
        assertEquals(t0.getEpochSecond(), first.dt);
        assertEquals("03n", first.weatherIcon);
        assertEquals(context.getString(R.string.mn_partlycloudy), first.weatherDetail);
        assertEquals(68.0, first.getTemp(), 0);
        assertEquals(8.72, first.getWindSpeed(), 0);
        assertEquals(1022, first.pressure);
        assertEquals(80, first.humidity);
        assertEquals(20, first.windDeg, 0);
        assertEquals(1.5, first.curUVI, 0);
        assertFalse(first.sunRise.isEmpty());
        // Only the first item gets sunrise text; the next one's is null.
        assertNull(list.get(1).sunRise);
        // six-hourly steps carry the precipitation of their six hours
        assertEquals("90d", list.get(1).weatherIcon);
        assertTrue(list.get(1).isSixMod);
        assertEquals(2.5, list.get(1).precipitationAmount, 0);
        // The three-hour step at t0 + 5 h carries no six-hour precipitation, so its amount is 0
        // although its entry has 2.5.
        assertEquals("91d", list.get(2).weatherIcon);
        assertEquals(0, list.get(2).precipitationAmount, 0);
    }

    /**
     * Builds one timeseries element. Only the next_1_hours symbol varies; next_6_hours is always
     * rain with 2.5 mm.
     */
    private static String entry(Instant t, String symbol) {
        return "{\"time\":\"" + t + "\",\"data\":{\"instant\":{\"details\":{\"air_pressure_at_sea_level\":1021.6,"
                + "\"air_temperature\":20.0,\"cloud_area_fraction\":40,\"relative_humidity\":80.4,"
                + "\"ultraviolet_index_clear_sky\":1.5,\"wind_from_direction\":200,\"wind_speed\":3.9}},"
                + "\"next_1_hours\":{\"summary\":{\"symbol_code\":\"" + symbol + "\"}},"
                + "\"next_6_hours\":{\"summary\":{\"symbol_code\":\"rain\"},\"details\":{\"precipitation_amount\":2.5}}}}";
    }

    private static String read(String name) throws Exception {
        // The path is relative to the working directory, so the test must run from the module
        // root.
        return new String(Files.readAllBytes(Paths.get("stubs/server/data/" + name + ".json")));
    }
}
