/*
 * Turns weather JSON into WeatherInfo records and supplies unit conversions, formatting and sun
 * math. One parser reads an object with sys, main, weather, wind and clouds sections, and a
 * wrapper applies it to each entry of a list. The _MN path keeps three-hourly entries of
 * properties.timeseries, maps symbol codes onto the icon codes declared here and fills sunrise and
 * sunset on the first entry through SunCalculator. Each record also keeps temperature, feels-like
 * and wind speed in metric form, and changeUnits rebuilds the display values from those copies.
 * Static helpers pick the item nearest a time, drop expired items, fix day/night icons and sum up
 * a day in one icon.
 */
package talvator.com.weather;

import android.content.Context;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TreeMap;

import talvator.com.weather.helpers.DateTimeHelper;
import talvator.com.weather.helpers.MyConfigManager;
import talvator.com.weather.weatherinfo.WeatherInfoManager;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A record is mutable and most fields are public, so callers read and write them directly.
 * removeTimeoutItems and cloneWeatherInfo copy fields one by one, so a new field has to be added
 * to both to survive those copies.
 */
public class WeatherInfo {
    private static final String TAG = "===== WeatherInfo";

    /**
     * Android string resource ids; getUnitsPressure maps the PRESSURE_HPA and PRESSURE_MM_HG
     * selectors below onto them.
     */
    private static final int UNITS_PRESSURE_HPA = R.string.units_pressure_hpa;
    private static final int UNITS_PRESSURE_MMHG = R.string.units_pressure_mm_hg;
    public static final int PRESSURE_HPA = 0;
    public static final int PRESSURE_MM_HG = 1;

    /**
     * Wind unit labels chosen by getUnitsWindSpeed: null, "metric" or any unrecognised units
     * string gives the m/s label, and only "imperial" gives mph.
     */
    private static final int UNITS_WIND_MS = R.string.units_winds_m_p_s;
    private static final int UNITS_WIND_MPH = R.string.units_winds_m_p_h;

    public static final String DEGREE_SYMBOL = "\u00B0";

    /**
     * Units strings accepted across the class; the parsers, changeUnits and getUnitsTemperature
     * treat a null or empty string like "metric".
     */
    public static final String WI_METRIC = "metric";
    public static final String WI_IMPERIAL = "imperial";

    /**
     * Icon codes are two digits plus d for day or n for night. Parsers store the digits separately
     * in weatherIconDigit, so "10n" gives 10, and correctWeatherInfoForTime swaps only the letter.
     * ICON_EMPTY is what unknown MN symbols fall back to.
     */
    public static final String ICON_EMPTY = "00d";
    public static final String ICON_CLEAR_SKY_NIGHT = "01n";
    public static final String ICON_CLEAR_SKY_DAY = "01d";
    public static final String ICON_FEW_CLOUDS_NIGHT = "02n";
    public static final String ICON_FEW_CLOUDS_DAY = "02d";
    public static final String ICON_SCATTERED_CLOUDS_DAY = "03d";
    public static final String ICON_SCATTERED_CLOUDS_NIGHT = "03n";
    public static final String ICON_BROKEN_CLOUDS_DAY = "04d";
    public static final String ICON_BROKEN_CLOUDS_NIGHT = "04n";
    public static final String ICON_SHOWER_RAIN_DAY = "09d";
    public static final String ICON_SHOWER_RAIN_NIGHT = "09n";
    public static final String ICON_RAIN_DAY = "10d";
    public static final String ICON_RAIN_NIGHT = "10n";
    public static final String ICON_THUNDERSTORM_DAY = "11d";
    public static final String ICON_THUNDERSTORM_NIGHT = "11n";
    public static final String ICON_SNOW_DAY = "13d";
    public static final String ICON_SNOW_NIGHT = "13n";
    public static final String ICON_FOG_DAY = "50d";
    public static final String ICON_FOG_NIGHT = "50n";

    /**
     * Codes 90–92 follow the same two-digits-plus-letter pattern; convertWeatherIcon_MN assigns
     * the 90 and 91 pairs, for sleet and for thunder with snow.
     */
    public static final String ICON_THUNDERSTORM_SNOW_DAY = "91d";     // custom icons
    public static final String ICON_THUNDERSTORM_SNOW_NIGHT = "91n";
    public static final String ICON_SLEET_DAY = "90d";
    public static final String ICON_SLEET_NIGHT = "90n";
    public static final String ICON_THUNDERSTORM_SLEET_DAY = "92d";
    public static final String ICON_THUNDERSTORM_SLEET_NIGHT = "92n";

    /**
     * Display value in the current units. tempCelsius below holds the source value and changeUnits
     * rebuilds this one from it, so switching units back and forth never compounds the two-decimal
     * truncation.
     */
    private double temp;
    private double feels_like;              // value in the current units
    private double feelsLikeCelsius;        // value in °C
    public int humidity;
    private double tempCelsius;
    public String weatherIcon;
    /**
     * Numeric part of weatherIcon, or -1 when the icon is empty or its digits do not parse;
     * getGeneralizationWeatherIconForDay counts these to find the most frequent condition.
     */
    public int weatherIconDigit;
    public String weatherState;
    public String weatherDetail;
    /**
     * hPa as received (MN values rounded to int); getPressureAsString converts to mmHg only at
     * display time.
     */
    public int pressure;
    /**
     * Wind speed in display units (mph when imperial); windSpeedMetric keeps the m/s source value
     * that changeUnits converts from.
     */
    private double windSpeedDouble;
    private double windSpeedMetric;
    /**
     * Stored as the received direction minus 180, wrapped into 0..360, or -1 when absent; the
     * letter and arrow lookups below expect this rotated value.
     */
    public double windDeg;
    /**
     * Unix seconds of the entry. C is a Calendar set to the same instant in the device default
     * zone, and getHour, the date getters and isNoon read it.
     */
    public long dt;
    public Calendar C;
    public String sunRise;          // time of sunrise
    public String sunSet;           // time of sunset
    /**
     * Unix seconds; correctWeatherInfoForTime reduces them to seconds of the day to decide day or
     * night. They stay 0 when the source gave no sunrise.
     */
    public long sunRiseStamp;       // timestamp of sunrise
    public long sunSetStamp;        // timestamp of sunset
    public int timezone;
    /**
     * -1 when the clouds section has no value, which getOvercastAsString prints as "...".
     */
    public int overcast;            // in percentage
    public double pop;              // Probability of precipitation, 0 .. 1
    public double precipitationAmount;   // Precipitation amount

    public int provider = 0;        // 1 for the MN provider
    public double curUVI = -1;      // UV index, filled by the MN provider
    /**
     * True when the local hour of dt is 11, 12 or 13; used to pick a representative icon and to
     * bound the UV scan.
     */
    public boolean isNoon = false;
    /**
     * Set only by the MN parser, for entries at hours 00, 06, 12 and 18; these are also the only
     * entries that get a six-hour precipitationAmount.
     */
    public boolean isSixMod = false;

    /**
     * Parses one current-conditions object; any missing mandatory key makes the JSON library throw
     * out of this call.
     */
    public static WeatherInfo createWeatherInfo(String JSON_string, String units) throws Exception {
        return createWeatherInfoFromJSON(new JSONObject(JSON_string), units);
    }

    /**
     * Parses a list response; it throws, with the server message included, when the response's cod
     * is not "200".
     */
    public static ArrayList<WeatherInfo> createWeatherInfoHourly(String JSON_string, String units) throws Exception {
        return createWeatherInfoHourlyFromJSON(new JSONObject(JSON_string), units);
    }

    /**
     * sys, main, weather, wind and clouds are read with getJSONObject or getJSONArray, so a
     * missing section throws. Optional keys (timezone, feels_like, pop, sunrise, clouds.all,
     * wind.deg) are checked with has first and take defaults otherwise.
     */
    private static WeatherInfo createWeatherInfoFromJSON(JSONObject jsonWeather, String units) throws Exception {
        // Null, empty and "metric" count as metric; any other string switches temperatures to °F
        // and wind to mph.
        boolean isMetric = units == null || units.isEmpty() || units.contentEquals(WI_METRIC);

        WeatherInfo weatherInfo = new WeatherInfo();

        JSONObject objSys = jsonWeather.getJSONObject("sys");
        JSONObject objMain = jsonWeather.getJSONObject("main");
        JSONArray objWeatherArray = jsonWeather.getJSONArray("weather");
        // Only the first element of the weather array is read.
        JSONObject objWeather = objWeatherArray.optJSONObject(0);
        JSONObject objWind = jsonWeather.getJSONObject("wind");
        JSONObject objClouds = jsonWeather.getJSONObject("clouds");

        // timezone stays 0 when absent and is not used to build C.
        if (jsonWeather.has("timezone"))
            weatherInfo.timezone = jsonWeather.getInt("timezone");

        weatherInfo.dt = jsonWeather.getLong("dt");
        // Calendar.getInstance uses the device default zone, so the hour tested for isNoon is
        // device-local time.
        weatherInfo.C = Calendar.getInstance();
        weatherInfo.C.setTimeInMillis(weatherInfo.dt * 1000);
        // Example: a dt whose local time is 12:40 gives hour 12 and isNoon true; 14:05 gives
        // false.
        int curHour = weatherInfo.getHour();
        weatherInfo.isNoon = curHour >= 11 && curHour <= 13;

        weatherInfo.humidity = objMain.getInt("humidity");

        // The source value is taken as °C and kept; temp gets a °F copy only when not metric, so
        // 25 °C becomes 77.0.
        weatherInfo.tempCelsius = objMain.getDouble("temp");
        weatherInfo.temp = isMetric ? weatherInfo.tempCelsius : convert_tC_to_tF(weatherInfo.tempCelsius);

        // Without a feels_like key the heat index is computed from temperature and humidity
        // instead, which is why humidity is read before this point.
        if (objMain.has("feels_like"))
            weatherInfo.feelsLikeCelsius = objMain.getDouble("feels_like");
        else
            weatherInfo.feelsLikeCelsius = getHeatIndexFor_tC(weatherInfo.tempCelsius, weatherInfo.humidity);
        weatherInfo.feels_like = isMetric ? weatherInfo.feelsLikeCelsius : convert_tC_to_tF(weatherInfo.feelsLikeCelsius);

        weatherInfo.weatherIcon = objWeather.getString("icon");
        // The last character is the day/night letter, so "10d" leaves "10" and weatherIconDigit
        // 10; digits that fail to parse give the default -1.
        if (!weatherInfo.weatherIcon.isEmpty()) {
            String iconDigit = weatherInfo.weatherIcon.substring(0, weatherInfo.weatherIcon.length() - 1);
            weatherInfo.weatherIconDigit = MyConfigManager.getIntFromString(iconDigit, -1);
        } else
            weatherInfo.weatherIconDigit = -1;
        weatherInfo.weatherState = objWeather.getString("main");
        weatherInfo.weatherDetail = objWeather.getString("description");

        weatherInfo.pressure = objMain.getInt("pressure");

        // pop stays 0 when the key is absent; this parser never sets precipitationAmount.
        if (jsonWeather.has("pop"))
            weatherInfo.pop = jsonWeather.getDouble("pop");

        if (objClouds != null && objClouds.has("all"))
            weatherInfo.overcast = objClouds.getInt("all");
        else
            weatherInfo.overcast = -1;

        // Without a sunrise key both time strings are empty and the stamps stay 0. Otherwise both
        // keys are read, so a sunrise without a sunset throws.
        if (!objSys.has("sunrise")) {
            weatherInfo.sunRise = "";
            weatherInfo.sunSet = "";
        } else {
            weatherInfo.sunRiseStamp = objSys.getLong("sunrise"); // timestamp
            weatherInfo.sunSetStamp = objSys.getLong("sunset");
            weatherInfo.sunRise = DateTimeHelper.getTimeFromLong(weatherInfo.sunRiseStamp);
            weatherInfo.sunSet = DateTimeHelper.getTimeFromLong(weatherInfo.sunSetStamp);
        }

        // speed is taken as m/s; 5 m/s becomes 11.18 mph after the truncation in
        // convert_Ms_to_Mph.
        weatherInfo.windSpeedMetric = objWind.getDouble("speed");
        weatherInfo.windSpeedDouble = isMetric ? weatherInfo.windSpeedMetric : convert_Ms_to_Mph(weatherInfo.windSpeedMetric);

        if (objWind.has("deg")) {
            // Turned by 180 degrees and wrapped into 0..360: deg 90 becomes -90, then 270, and deg
            // 200 becomes 20. A missing direction is -1, which falls outside every range in the
            // lookups.
            weatherInfo.windDeg = objWind.getDouble("deg") - 180;
            if (weatherInfo.windDeg < 0)
                weatherInfo.windDeg += 360;
        } else
            weatherInfo.windDeg = -1;

        return weatherInfo;
    }

    /**
     * Reads exactly cnt entries from the list array. Each goes through createWeatherInfoFromJSON,
     * so one malformed entry aborts the whole call.
     */
    private static ArrayList<WeatherInfo> createWeatherInfoHourlyFromJSON(JSONObject jsonWeather, String units) throws Exception {
        ArrayList<WeatherInfo> weatherArrayInfo = new ArrayList<>();
        // cod is read as a string. Anything other than "200" becomes an exception carrying the
        // server message, so the caller never gets a partial list.
        String resCod = jsonWeather.getString("cod");
        if (!resCod.contentEquals("200")) {
            String message = jsonWeather.getString("message");
            throw new Exception("Code : " + resCod + ", message : " + message);
        }

        JSONArray array = jsonWeather.getJSONArray("list");
        int cnt = jsonWeather.getInt("cnt");
        for (int i = 0; i < cnt; i++)
            weatherArrayInfo.add(createWeatherInfoFromJSON(array.optJSONObject(i), units));
        return weatherArrayInfo;
    }

    /**
     * Seconds since local midnight of dt in the device default zone; 13:45:10 gives 13·3600 +
     * 45·60 + 10 = 49510.
     */
    public static int getDayTimestampFromTimestamp(long dt, int timezone) {
        int res;
        Calendar cur_calendar = Calendar.getInstance();
        cur_calendar.setTimeInMillis(dt * 1000);
        res = cur_calendar.get(Calendar.HOUR_OF_DAY) * 3600 + cur_calendar.get(Calendar.MINUTE) * 60 + cur_calendar.get(Calendar.SECOND);
        return res;
    }

    /**
     * Drops past forecast items from the front of the list and copies the newest dropped one into
     * weatherInfo, so current conditions advance with the clock. Precondition: the list is ordered
     * by dt ascending, because only its head is examined.
     */
    public static void removeTimeoutItems(WeatherInfo weatherInfo, ArrayList<WeatherInfo> tmp_weatherInfoArray) {
        long currTime = System.currentTimeMillis() / 1000;

        WeatherInfo last_weatherInfo = null;
        int size = tmp_weatherInfoArray.size();
        // There are at most size − 3 removals, so three items always remain, and a list of three
        // or fewer is left alone. With eight items whose first two are past, two are removed and
        // the second one feeds weatherInfo.
        for (int i = 0; i < size - 3; i++) {    // keep at least 3 items in tmp_weatherInfoArray
            if (currTime > tmp_weatherInfoArray.get(0).dt)
                last_weatherInfo = tmp_weatherInfoArray.remove(0);
            else
                break;
        }
        // Only the listed fields are copied. Sunrise, sunset, their stamps, timezone,
        // weatherIconDigit and provider keep the values weatherInfo already had, and C becomes the
        // removed item's own Calendar object.
        if (last_weatherInfo != null) {
            weatherInfo.temp = last_weatherInfo.temp;
            weatherInfo.tempCelsius = last_weatherInfo.tempCelsius;
            weatherInfo.feels_like = last_weatherInfo.feels_like;
            weatherInfo.feelsLikeCelsius = last_weatherInfo.feelsLikeCelsius;
            weatherInfo.weatherIcon = last_weatherInfo.weatherIcon;
            weatherInfo.weatherState = last_weatherInfo.weatherState;
            weatherInfo.weatherDetail = last_weatherInfo.weatherDetail;
            weatherInfo.humidity = last_weatherInfo.humidity;
            weatherInfo.pressure = last_weatherInfo.pressure;
            weatherInfo.windSpeedMetric = last_weatherInfo.windSpeedMetric;
            weatherInfo.windSpeedDouble = last_weatherInfo.windSpeedDouble;
            weatherInfo.windDeg = last_weatherInfo.windDeg;
            weatherInfo.dt = last_weatherInfo.dt;
            weatherInfo.C = last_weatherInfo.C;
            weatherInfo.overcast = last_weatherInfo.overcast;
            weatherInfo.pop = last_weatherInfo.pop;
            weatherInfo.precipitationAmount = last_weatherInfo.precipitationAmount;
            weatherInfo.curUVI = last_weatherInfo.curUVI;
            weatherInfo.isNoon = last_weatherInfo.isNoon;
            weatherInfo.isSixMod = last_weatherInfo.isSixMod;
        }
    }

    /**
     * Returns the list item whose dt is closest to now plus hours, or null for a null or empty
     * list. When weatherInfo is given, its sunrise and sunset are written onto the chosen item and
     * the icon is adjusted for day or night at the target time.
     */
    public static WeatherInfo getWeatherInfoForTime(WeatherInfo weatherInfo, ArrayList<WeatherInfo> tmp_weatherInfoArray, int hours) {
        if (tmp_weatherInfoArray == null || tmp_weatherInfoArray.isEmpty())
            return null;

        // The long literal makes the millisecond offset long before it is added; the sum is
        // divided down to seconds to compare with dt.
        long targetTime = (System.currentTimeMillis() + hours * 60 * 60 * 1000L) / 1000;

        WeatherInfo tmpWI = tmp_weatherInfoArray.get(0);
        long diffTime = Math.abs(targetTime - tmpWI.dt);
        // Keeps the smallest absolute distance, with ties keeping the earlier item, and stops at
        // the first item later than the target, which presumes ascending dt. Target 10:30 with
        // items at 9:00, 10:00 and 11:00 picks 10:00; 11:00 ties at 30 minutes and ends the loop.
        for (int i = 1; i < tmp_weatherInfoArray.size(); i++) {
            WeatherInfo currWI = tmp_weatherInfoArray.get(i);
            long tmp_diffTime = Math.abs(targetTime - currWI.dt);
            if (tmp_diffTime < diffTime) {
                tmpWI = currWI;
                diffTime = tmp_diffTime;
            }
            if (currWI.dt > targetTime)
                break;
        }

        if (weatherInfo != null) {
            // These assignments change the list item itself; only the icon correction below may
            // return a separate object.
            tmpWI.sunRise = weatherInfo.sunRise;
            tmpWI.sunSet = weatherInfo.sunSet;
            tmpWI.sunRiseStamp = weatherInfo.sunRiseStamp;
            tmpWI.sunSetStamp = weatherInfo.sunSetStamp;
            // targetTime is in seconds, while correctWeatherInfoForTime expects milliseconds.
            tmpWI = correctWeatherInfoForTime(tmpWI, targetTime * 1000);
        }
        return tmpWI;
    }

    /**
     * Flips the icon's d/n letter to match whether time (ms) falls between sunrise and sunset. It
     * compares seconds of the day, so the date of the stamps does not matter. It returns the same
     * object when nothing changes and a modified clone otherwise, leaving the original's icon as
     * it was.
     */
    public static WeatherInfo correctWeatherInfoForTime(WeatherInfo weatherInfo, long time) {
        if (weatherInfo == null || weatherInfo.weatherIcon == null)
            return weatherInfo;

        int sunRiseTimestamp = DateTimeHelper.getDayTimestamp(weatherInfo.sunRiseStamp * 1000);
        int sunSetTimestamp = DateTimeHelper.getDayTimestamp(weatherInfo.sunSetStamp * 1000);
        int currDayTimestamp = DateTimeHelper.getDayTimestamp(time);
        boolean isDay;
        // With sunrise at 06:00 (21600) and sunset at 20:00 (72000), 13:00 (46800) is day and
        // 21:00 is night. The else branch handles a window that wraps past midnight.
        if (sunRiseTimestamp < sunSetTimestamp)
            isDay = currDayTimestamp >= sunRiseTimestamp && currDayTimestamp < sunSetTimestamp;
        else    // the day passes midnight
            isDay = currDayTimestamp < sunSetTimestamp || currDayTimestamp >= sunRiseTimestamp;

        if (weatherInfo.weatherIcon.endsWith("n") && isDay) {
            weatherInfo = weatherInfo.cloneWeatherInfo();
            // replace swaps every matching letter, but codes here are digits plus one letter, so
            // only the suffix changes: "02n" becomes "02d".
            weatherInfo.weatherIcon = weatherInfo.weatherIcon.replace('n', 'd');
        } else if (weatherInfo.weatherIcon.endsWith("d") && !isDay) {
            weatherInfo = weatherInfo.cloneWeatherInfo();
            weatherInfo.weatherIcon = weatherInfo.weatherIcon.replace('d', 'n');
        }

        return weatherInfo;
    }

    /**
     * Entry point for the MN provider: parses a document with properties.timeseries and returns
     * the entries still current, on a three-hour grid after the first.
     */
    public static ArrayList<WeatherInfo> createWeatherInfoList_MN(Context context, String JSON_string, String units) throws Exception {
        return createWeatherInfoListFromJSON_MN(context, new JSONObject(JSON_string), units);
    }

    private static ArrayList<WeatherInfo> createWeatherInfoListFromJSON_MN(Context context, JSONObject mainJSON, String units) throws Exception {
        // Maps a symbol code, with its _day/_night suffix removed, to a localized string resource.
        // convertWeatherIcon_MN puts that string into weatherDetail when the key is found;
        // otherwise the raw symbol code stays.
        TreeMap<String, Integer> mn_icons = new TreeMap<>();
        mn_icons.put("clearsky", R.string.mn_clearsky);
        mn_icons.put("cloudy", R.string.mn_cloudy);
        mn_icons.put("fair", R.string.mn_fair);
        mn_icons.put("fog", R.string.mn_fog);
        mn_icons.put("heavyrain", R.string.mn_heavyrain);
        mn_icons.put("heavyrainandthunder", R.string.mn_heavyrainandthunder);
        mn_icons.put("heavyrainshowers", R.string.mn_heavyrainshowers);
        mn_icons.put("heavyrainshowersandthunder", R.string.mn_heavyrainshowersandthunder);
        mn_icons.put("heavysleet", R.string.mn_heavysleet);
        mn_icons.put("heavysleetandthunder", R.string.mn_heavysleetandthunder);
        mn_icons.put("heavysleetshowers", R.string.mn_heavysleetshowers);
        mn_icons.put("heavysleetshowersandthunder", R.string.mn_heavysleetshowersandthunder);
        mn_icons.put("heavysnow", R.string.mn_heavysnow);
        mn_icons.put("heavysnowandthunder", R.string.mn_heavysnowandthunder);
        mn_icons.put("heavysnowshowers", R.string.mn_heavysnowshowers);
        mn_icons.put("heavysnowshowersandthunder", R.string.mn_heavysnowshowersandthunder);
        mn_icons.put("lightrain", R.string.mn_lightrain);
        mn_icons.put("lightrainandthunder", R.string.mn_lightrainandthunder);
        mn_icons.put("lightrainshowers", R.string.mn_lightrainshowers);
        mn_icons.put("lightrainshowersandthunder", R.string.mn_lightrainshowersandthunder);
        mn_icons.put("lightsleet", R.string.mn_lightsleet);
        mn_icons.put("lightsleetandthunder", R.string.mn_lightsleetandthunder);
        mn_icons.put("lightsleetshowers", R.string.mn_lightsleetshowers);
        mn_icons.put("lightsnow", R.string.mn_lightsnow);
        mn_icons.put("lightsnowandthunder", R.string.mn_lightsnowandthunder);
        mn_icons.put("lightsnowshowers", R.string.mn_lightsnowshowers);
        mn_icons.put("lightssleetshowersandthunder", R.string.mn_lightssleetshowersandthunder);
        mn_icons.put("lightssnowshowersandthunder", R.string.mn_lightssnowshowersandthunder);
        mn_icons.put("partlycloudy", R.string.mn_partlycloudy);
        mn_icons.put("rain", R.string.mn_rain);
        mn_icons.put("rainandthunder", R.string.mn_rainandthunder);
        mn_icons.put("rainshowers", R.string.mn_rainshowers);
        mn_icons.put("rainshowersandthunder", R.string.mn_rainshowersandthunder);
        mn_icons.put("sleet", R.string.mn_sleet);
        mn_icons.put("sleetandthunder", R.string.mn_sleetandthunder);
        mn_icons.put("sleetshowers", R.string.mn_sleetshowers);
        mn_icons.put("sleetshowersandthunder", R.string.mn_sleetshowersandthunder);
        mn_icons.put("snow", R.string.mn_snow);
        mn_icons.put("snowandthunder", R.string.mn_snowandthunder);
        mn_icons.put("snowshowers", R.string.mn_snowshowers);
        mn_icons.put("snowshowersandthunder", R.string.mn_snowshowersandthunder);

        ArrayList<WeatherInfo> weatherArrayInfo = new ArrayList<>();
        JSONObject mainProperties = mainJSON.getJSONObject("properties");
        JSONArray timeseriesArray = mainProperties.getJSONArray("timeseries");

        // One reference time is shared by every entry, so all entries are judged against the same
        // moment.
        long currTime = System.currentTimeMillis() / 1000;
        boolean isFirst = true;
        // isFirst stays true until an entry is actually kept, so the first kept entry may be at
        // any hour. An entry that throws is logged and skipped without stopping the loop.
        for (int i = 0; i < timeseriesArray.length(); i++) {
            JSONObject objTimeseries = timeseriesArray.optJSONObject(i);
            try {
                WeatherInfo w = createWeatherInfoFromJSON_MN(context, objTimeseries, isFirst, currTime, mn_icons, units);
                if (w != null) {
                    weatherArrayInfo.add(w);
                    isFirst = false;
                }
            } catch (Exception ex) {
                Logger.e(TAG, ex);
            }
        }

        // Sunrise and sunset are computed only for the first kept entry, passing coordinate index
        // 1 as latitude and index 0 as longitude, and only when more than two coordinate values
        // are present. Later entries keep their sun fields unset.
        if (weatherArrayInfo.size() > 0 && mainJSON.has("geometry")) {
            JSONObject geometry = mainJSON.getJSONObject("geometry");
            if (geometry.has("coordinates")) {
                JSONArray coordinates = geometry.getJSONArray("coordinates");
                if (coordinates.length() > 2) {
                    WeatherInfo firstWI = weatherArrayInfo.get(0);
                    firstWI.setSunSetAndSunRise(coordinates.getDouble(1), coordinates.getDouble(0));
                }
            }
        }
        return weatherArrayInfo;
    }

    /**
     * Builds one record from a timeseries entry. It returns null for entries more than 30 minutes
     * in the past, for non-first entries off the three-hour grid, and for entries without a
     * next_1, next_6 or next_12 hours block.
     */
    private static WeatherInfo createWeatherInfoFromJSON_MN(Context context, JSONObject jsonWeather, boolean first, long currTime, TreeMap<String, Integer> mn_icons, String units) throws Exception {
        boolean isMetric = units == null || units.isEmpty() || units.contentEquals(WI_METRIC);

        String s_timeMN = jsonWeather.getString("time");
        // The ISO time string is parsed to milliseconds and divided down to Unix seconds.
        long timeStamp = DateTimeHelper.getTimestampFromStringISO(s_timeMN, true) / 1000;

        if (currTime > timeStamp + 1800)   // disparity = 30 min
            return null;
        boolean isSixMod = false;
        boolean isSixMod_24h = false;
        if (!first) {
            // Characters 11–12 of a time such as yyyy-mm-ddT15:00:00Z are the hour. 03/09/15/21
            // are kept as plain entries, 00/06/12/18 as six-hour marks, and any other hour is
            // dropped.
            switch (s_timeMN.substring(11, 13)) {
                case "03":
                case "09":
                case "15":
                case "21":
                    break;
                case "00":
                case "06":
                case "12":
                case "18":
                    isSixMod_24h = true;
                    isSixMod = true;
                    break;
                default:        // only items every 3 hours are used
                    return null;
            }
        }

        WeatherInfo weatherInfo = new WeatherInfo();
        weatherInfo.isSixMod = isSixMod;

        weatherInfo.dt = timeStamp;
        weatherInfo.C = Calendar.getInstance();
        weatherInfo.C.setTimeInMillis(weatherInfo.dt * 1000);
        int curHour = weatherInfo.getHour();
        weatherInfo.isNoon = curHour >= 11 && curHour <= 13;
        // provider 1 marks MN records; the other parser leaves 0.
        weatherInfo.provider = 1;

        JSONObject objData = jsonWeather.getJSONObject("data");

        JSONObject objNextOn;
        // The shortest forecast window present supplies the symbol; with no window at all the
        // entry is dropped.
        if (objData.has("next_1_hours"))
            objNextOn = objData.getJSONObject("next_1_hours");
        else if (objData.has("next_6_hours"))
            objNextOn = objData.getJSONObject("next_6_hours");
        else if (objData.has("next_12_hours"))
            objNextOn = objData.getJSONObject("next_12_hours");
        else
            return null;

        // Without a summary the icon stays null and weatherIconDigit stays 0, and
        // correctWeatherInfoForTime then returns the record untouched.
        if (objNextOn.has("summary")) {
            JSONObject objSummary = objNextOn.getJSONObject("summary");
            weatherInfo.weatherState = objSummary.getString("symbol_code");
            convertWeatherIcon_MN(context, weatherInfo, weatherInfo.weatherState, mn_icons);
            // Same digit extraction as the other parser: "91n" gives 91.
            String iconDigit = weatherInfo.weatherIcon.substring(0, weatherInfo.weatherIcon.length() - 1);
            weatherInfo.weatherIconDigit = MyConfigManager.getIntFromString(iconDigit, -1);
        }

        // Precipitation is recorded only on six-hour marks and only from next_6_hours, so every
        // other entry keeps 0.
        if (isSixMod_24h && objData.has("next_6_hours")) {
            JSONObject six_hours = objData.getJSONObject("next_6_hours");
            if (six_hours.has("details")) {
                JSONObject six_hours_details = six_hours.getJSONObject("details");
                if (six_hours_details.has("precipitation_amount"))
                    weatherInfo.precipitationAmount = six_hours_details.getDouble("precipitation_amount");
            }
        }

        JSONObject mainData = objData.getJSONObject("instant");
        JSONObject mainDataDetails = mainData.getJSONObject("details");
        // Pressure and humidity are rounded to the nearest int, so 1012.6 becomes 1013; a missing
        // humidity stays 0.
        if (mainDataDetails.has("air_pressure_at_sea_level"))
            weatherInfo.pressure = (int) Math.round(mainDataDetails.getDouble("air_pressure_at_sea_level"));
        if (mainDataDetails.has("relative_humidity"))
            weatherInfo.humidity = (int) Math.round(mainDataDetails.getDouble("relative_humidity"));

        // Unlike the other parser, feels-like is always the computed heat index, using the
        // humidity read just above.
        weatherInfo.tempCelsius = mainDataDetails.getDouble("air_temperature");
        weatherInfo.feelsLikeCelsius = getHeatIndexFor_tC(weatherInfo.tempCelsius, weatherInfo.humidity);
        weatherInfo.temp = isMetric ? weatherInfo.tempCelsius : convert_tC_to_tF(weatherInfo.tempCelsius);
        weatherInfo.feels_like = isMetric ? weatherInfo.feelsLikeCelsius : convert_tC_to_tF(weatherInfo.feelsLikeCelsius);

        // cloud_area_fraction is stored rounded as a percentage, or -1 when absent.
        if (mainDataDetails.has("cloud_area_fraction"))
            weatherInfo.overcast = (int) Math.round(mainDataDetails.getDouble("cloud_area_fraction"));
        else
            weatherInfo.overcast = -1;

        // Without wind_speed both speed fields stay 0.
        if (mainDataDetails.has("wind_speed")) {
            weatherInfo.windSpeedMetric = mainDataDetails.getDouble("wind_speed");
            weatherInfo.windSpeedDouble = isMetric ? weatherInfo.windSpeedMetric : convert_Ms_to_Mph(weatherInfo.windSpeedMetric);
        }

        if (mainDataDetails.has("wind_from_direction")) {
            // Same 180-degree turn and wrap as the other parser; 350 becomes 170 and 90 becomes
            // 270.
            weatherInfo.windDeg = mainDataDetails.getDouble("wind_from_direction") - 180;
            if (weatherInfo.windDeg < 0)
                weatherInfo.windDeg += 360;
        } else
            weatherInfo.windDeg = -1;

        // curUVI stays -1 when absent, and getUVIndexFromWeatherInfoList then ranks it below any
        // real value.
        if (mainDataDetails.has("ultraviolet_index_clear_sky"))
            weatherInfo.curUVI = mainDataDetails.getDouble("ultraviolet_index_clear_sky");

        return weatherInfo;
    }

    /**
     * Sets weatherIcon from an MN symbol code and weatherDetail from the code or its localized
     * name. Only a "_night" ending gives a night icon; any other ending, or none, gives a day
     * icon.
     */
    private static void convertWeatherIcon_MN(Context context, WeatherInfo weatherInfo, String strIcon, TreeMap<String, Integer> mn_icons) {
        weatherInfo.weatherDetail = strIcon;
        boolean isDay = !strIcon.endsWith("_night");

        int lastIndexOfUnderline = strIcon.lastIndexOf("_");
        // Drops the text from the last underscore on, so "rainshowers_night" becomes
        // "rainshowers"; a code without an underscore is used whole.
        String detailedIcon = lastIndexOfUnderline == -1 ? strIcon : strIcon.substring(0, lastIndexOfUnderline);

        // The order of tests matters: thunder wins over sleet and snow, and sleet wins over snow.
        // "heavysnowshowersandthunder_night" gives 91n, "sleetandthunder" gives 11d and
        // "lightsleetshowers_day" gives 90d.
        if (detailedIcon.contains("thunder")) {
            if (detailedIcon.contains("snow"))
                weatherInfo.weatherIcon = isDay ? ICON_THUNDERSTORM_SNOW_DAY : ICON_THUNDERSTORM_SNOW_NIGHT;
            else
                weatherInfo.weatherIcon = isDay ? ICON_THUNDERSTORM_DAY : ICON_THUNDERSTORM_NIGHT;
        } else if (detailedIcon.contains("sleet")) {
            weatherInfo.weatherIcon = isDay ? ICON_SLEET_DAY : ICON_SLEET_NIGHT;
        } else if (detailedIcon.contains("snow")) {
            weatherInfo.weatherIcon = isDay ? ICON_SNOW_DAY : ICON_SNOW_NIGHT;
        } else {
            // The remaining rain and cloud codes map onto the standard icons; any other code falls
            // back to ICON_EMPTY "00d", whatever the time of day.
            switch (detailedIcon) {
                case "rainshowers":
                case "heavyrainshowers":
                case "heavyrain":
                    weatherInfo.weatherIcon = isDay ? ICON_SHOWER_RAIN_DAY : ICON_SHOWER_RAIN_NIGHT;
                    break;
                case "rain":
                case "lightrainshowers":
                case "lightrain":
                    weatherInfo.weatherIcon = isDay ? ICON_RAIN_DAY : ICON_RAIN_NIGHT;
                    break;
                case "cloudy":
                    weatherInfo.weatherIcon = isDay ? ICON_BROKEN_CLOUDS_DAY : ICON_BROKEN_CLOUDS_NIGHT;
                    break;
                case "partlycloudy":
                    weatherInfo.weatherIcon = isDay ? ICON_SCATTERED_CLOUDS_DAY : ICON_SCATTERED_CLOUDS_NIGHT;
                    break;
                case "fog":
                    weatherInfo.weatherIcon = isDay ? ICON_FOG_DAY : ICON_FOG_NIGHT;
                    break;
                case "fair":
                    weatherInfo.weatherIcon = isDay ? ICON_FEW_CLOUDS_DAY : ICON_FEW_CLOUDS_NIGHT;
                    break;
                case "clearsky":
                    weatherInfo.weatherIcon = isDay ? ICON_CLEAR_SKY_DAY : ICON_CLEAR_SKY_NIGHT;
                    break;
                default:
                    weatherInfo.weatherIcon = ICON_EMPTY;
                    break;
            }
        }

        // A missing key leaves weatherDetail as the raw symbol code set at the start.
        Integer resId = mn_icons.get(detailedIcon);
        if (resId != null)
            weatherInfo.weatherDetail = context.getResources().getString(resId);
    }

    /**
     * Returns the largest curUVI, scanning up to and including the second item flagged isNoon, or
     * -1 for a null or empty list. Values 2.1, 5.4 (noon), 3.0, 6.2 (noon), 7.0 yield 6.2, because
     * the scan stops at the second noon.
     */
    public static double getUVIndexFromWeatherInfoList(ArrayList<WeatherInfo> weatherInfo_Array) {
        double uvi = -1;
        if (weatherInfo_Array != null) {
            int noonCount = 0;
            for (WeatherInfo w : weatherInfo_Array) {
                if (uvi < w.curUVI)
                    uvi = w.curUVI;
                if (w.isNoon)
                    noonCount++;
                if (noonCount >= 2)
                    break;
            }
        }
        return uvi;
    }

    /**
     * Reduces one day's items to one icon code. A condition appearing more than twice wins as a
     * day icon; otherwise the first noon item's icon is used, then the icon of the first item
     * between 11 and 16 o'clock.
     */
    public static String getGeneralizationWeatherIconForDay(ArrayList<WeatherInfo> tmpWeatherArrayForOneDay) {
        int mostOccursId = -1;
        int mostOccursCount = 0;
        boolean noCheck = true;
        // Each item's digit is counted over the whole list, skipping -1 digits, and ties keep the
        // digit found first. Digits 4, 10, 4, 4 give 4 with a count of 3.
        for (int i = 0; i < tmpWeatherArrayForOneDay.size(); i++) {
            int currID = tmpWeatherArrayForOneDay.get(i).weatherIconDigit;
            if (currID == -1)
                continue;
            int countOccurs = 0;
            for (int j = 0; j < tmpWeatherArrayForOneDay.size(); j++) {
                if (currID == tmpWeatherArrayForOneDay.get(j).weatherIconDigit)
                    countOccurs++;
            }
            if (noCheck || countOccurs > mostOccursCount){
                noCheck = false;            // executed only once
                mostOccursId = currID;
                mostOccursCount = countOccurs;
            }
        }
        // Needs more than two occurrences; the digit is zero-padded to two places to rebuild a
        // code, so 4 becomes "04d".
        if (mostOccursCount > 2)
            return (mostOccursId < 10 ? "0" : "") + mostOccursId + "d";

        String iconForNoon = "";
        boolean foundIt = false;
        for (WeatherInfo w : tmpWeatherArrayForOneDay) {
            if (w.isNoon) {
                iconForNoon = w.weatherIcon;
                foundIt = true;
                break;
            }
        }
        if (!foundIt){
            for (WeatherInfo w : tmpWeatherArrayForOneDay) {
                int hour = w.getHour();
                if (hour >= 11 && hour <= 16) {
                    iconForNoon = w.weatherIcon;
                    foundIt = true;
                    break;
                }
            }
            if (!foundIt) {
                // Fallback when no item falls in 11–16 o'clock. For today, two or fewer items
                // return the last item's icon, and more items return the most frequent digit, with
                // d if any icon is a day icon and n otherwise. Other days get the most frequent
                // digit with d.
                if (DateTimeHelper.isDateEquals(tmpWeatherArrayForOneDay.get(0).dt * 1000)) {   // if date is present day
                    if (tmpWeatherArrayForOneDay.size() <= 2)
                        return tmpWeatherArrayForOneDay.get(tmpWeatherArrayForOneDay.size() - 1).weatherIcon;
                    else {
                        boolean isDay = false;
                        for (WeatherInfo w : tmpWeatherArrayForOneDay) {
                            if (w.weatherIcon.endsWith("d")) {
                                isDay = true;
                                break;
                            }
                        }
                        return (mostOccursId < 10 ? "0" : "") + mostOccursId + (isDay ? "d" : "n");
                    }
                } else {
                    return (mostOccursId < 10 ? "0" : "") + mostOccursId + "d";
                }
            }
        }
        return iconForNoon;
    }

    // Convert wind speed from m/s to Mph
    public static double convert_Ms_to_Mph(double ms) {
        // <= convert meters per second to miles per hour
        double res = ms * 2.23694;
        // Truncates rather than rounds to two decimals: 5 m/s gives 11.1847, times 100 is 1118.47,
        // cast to 1118, so 11.18.
        return (int) (res * 100.0) / 100.0;
    }

    // <= convert Celsius to Fahrenheit
    public static double convert_tC_to_tF(double tC) {
        // The int cast truncates toward zero at two decimals; 25 °C gives 77.0.
        double res = (tC * 9 / 5) + 32;
        res = (int) (res * 100) / 100.0;
        return res;
    }

    // <= convert Fahrenheit to Celsius
    public static double convert_tF_to_tC(double tF) {
        // Same two-decimal truncation; 68 °F gives 20.0.
        double res = (5.0 / 9.0) * (tF - 32);
        res = (int) (res * 100) / 100.0;
        return res;
    }

    /**
     * PRESSURE_MM_HG gives the mmHg label resource; any other value gives the hPa label.
     */
    public static int getUnitsPressure(int units_pressure) {
        if (units_pressure == PRESSURE_MM_HG)
            return UNITS_PRESSURE_MMHG;
        return UNITS_PRESSURE_HPA;
    }

    // <= get wind degrees from resource ID
    public static double getWindDegFromIconResId(int resId) {
        // Inverse of getWindDeg: returns the centre angle of each of the eight arrow drawables, or
        // -1 for any other resource, such as the compass.
        if (resId == R.drawable.wind_north)
            return 0;
        if (resId == R.drawable.wind_north_east)
            return 45;
        if (resId == R.drawable.wind_east)
            return 90;
        if (resId == R.drawable.wind_south_east)
            return 135;
        if (resId == R.drawable.wind_south)
            return 180;
        if (resId == R.drawable.wind_south_west)
            return 225;
        if (resId == R.drawable.wind_west)
            return 270;
        if (resId == R.drawable.wind_north_west)
            return 315;
        return -1;
    }

    // <= get letter designation for wind degrees
    public static int getWindDegLetterDesignationResId(double windDeg, boolean isUseFullText) {
        // windDeg holds the received direction turned by 180, so stored 0 (received 180) gives the
        // S label and stored 270 (received 90) gives the E label. The short form uses eight 45°
        // sectors centred on multiples of 45; values outside 0..360, such as -1, give the empty
        // label.
        if (!isUseFullText) {
            if ((windDeg >= 0 && windDeg < 22.5) || (windDeg >= 337.5 && windDeg <= 360))
                 return R.string.wind_dir_s;
            else if (windDeg >= 22.5 && windDeg < 67.5)
                return R.string.wind_dir_sw;
            else if (windDeg >= 67.5 && windDeg < 112.5)
                return R.string.wind_dir_w;
            else if (windDeg >= 112.5 && windDeg < 157.5)
                return R.string.wind_dir_nw;
            else if (windDeg >= 157.5 && windDeg < 202.5)
                return R.string.wind_dir_n;
            else if (windDeg >= 202.5 && windDeg < 247.5)
                return R.string.wind_dir_ne;
            else if (windDeg >= 247.5 && windDeg < 292.5)
                return R.string.wind_dir_e;
            else if (windDeg >= 292.5 && windDeg < 337.5)
                return R.string.wind_dir_se;
            else
                return R.string.wind_dir_empty;
        } else {
            // The full form splits the circle into sixteen 22.5° sectors with the same offset;
            // stored 200 falls in 191.25–213.75 and gives the NNE label.
            if ((windDeg >= 0 && windDeg < 11.25) || (windDeg >= 348.75 && windDeg <= 360))
                return R.string.wind_dir_s;
            else if (windDeg >= 11.25 && windDeg < 33.75)
                return R.string.wind_dir_ssw;
            else if (windDeg >= 33.75 && windDeg < 56.25)
                return R.string.wind_dir_sw;
            else if (windDeg >= 56.25 && windDeg < 78.75)
                return R.string.wind_dir_wsw;
            else if (windDeg >= 78.75 && windDeg < 101.25)
                return R.string.wind_dir_w;
            else if (windDeg >= 101.25 && windDeg < 123.75)
                return R.string.wind_dir_wnw;
            else if (windDeg >= 123.75 && windDeg < 146.25)
                return R.string.wind_dir_nw;
            else if (windDeg >= 146.25 && windDeg < 168.75)
                return R.string.wind_dir_nnw;
            else if (windDeg >= 168.75 && windDeg < 191.25)
                return R.string.wind_dir_n;
            else if (windDeg >= 191.25 && windDeg < 213.75)
                return R.string.wind_dir_nne;
            else if (windDeg >= 213.75 && windDeg < 236.25)
                return R.string.wind_dir_ne;
            else if (windDeg >= 236.25 && windDeg < 258.75)
                return R.string.wind_dir_ene;
            else if (windDeg >= 258.75 && windDeg < 281.25)
                return R.string.wind_dir_e;
            else if (windDeg >= 281.25 && windDeg < 303.75)
                return R.string.wind_dir_ese;
            else if (windDeg >= 303.75 && windDeg < 326.25)
                return R.string.wind_dir_se;
            else if (windDeg >= 326.25 && windDeg < 348.75)
                return R.string.wind_dir_sse;
            else
                return R.string.wind_dir_empty;
        }
    }

    /**
     * Picks the arrow drawable for the stored, already turned angle in eight sectors with integer
     * bounds: received 90 is stored as 270 and gives wind_west. -1, or anything outside 0..360,
     * gives wind_compass.
     */
    public int getWindDeg() {
        if ((windDeg >= 0 && windDeg < 23) || (windDeg <= 360 && windDeg >= 337))
            return R.drawable.wind_north;
        if (windDeg >= 23 && windDeg < 68)
            return R.drawable.wind_north_east;
        if (windDeg >= 68 && windDeg < 113)
            return R.drawable.wind_east;
        if (windDeg >= 113 && windDeg < 158)
            return R.drawable.wind_south_east;
        if (windDeg >= 158 && windDeg < 203)
            return R.drawable.wind_south;
        if (windDeg >= 203 && windDeg < 248)
            return R.drawable.wind_south_west;
        if (windDeg >= 248 && windDeg < 293)
            return R.drawable.wind_west;
        if (windDeg >= 293 && windDeg < 337)
            return R.drawable.wind_north_west;
        return R.drawable.wind_compass;
    }

    // <= get string letter designation for wind degrees
    public static String getWindDirLetterDesignation(Context context, double windDeg, String forecast_time, boolean windForecastBeforeForecastTime, boolean windDir_full_names) {
        // With no forecast_time only the direction label is returned; otherwise forecast_time goes
        // before or after the label, as the flag says.
        if (forecast_time == null)
            return context.getResources().getString(getWindDegLetterDesignationResId(windDeg, windDir_full_names));
        if (windForecastBeforeForecastTime)
            return forecast_time + context.getResources().getString(getWindDegLetterDesignationResId(windDeg, windDir_full_names));
        return context.getResources().getString(getWindDegLetterDesignationResId(windDeg, windDir_full_names)) + forecast_time;
    }

    // <= get UNITS WIND SPEED
    public static String getUnitsWindSpeed(Context context, String unitsS) {
        // The leading space lets the label go straight after a number.
        return " " + context.getResources().getString(getUnitsWindSpeed(unitsS));
    }

    /**
     * Only an exact "imperial" gives mph; null, "metric" and any other string give m/s.
     */
    public static int getUnitsWindSpeed(String unitsS) {
        int result = UNITS_WIND_MS;
        if (unitsS == null)
            return result;
        if (unitsS.contentEquals(WI_METRIC))
            result = UNITS_WIND_MS;
        else if (unitsS.contentEquals(WI_IMPERIAL))
            result = UNITS_WIND_MPH;
        return result;
    }

    // <= get UNITS TEMPERATURE
    public static String getUnitsTemperature(String units) {
        // Same metric test as the parsers, so an empty string gives "°C".
        boolean isMetric = units == null || units.isEmpty() || units.contentEquals(WI_METRIC);
        return isMetric ? (DEGREE_SYMBOL + "C") : (DEGREE_SYMBOL + "F");
    }

    // <= get the pressure units type for the current language
    public static int getUnitsPressureTypeFromConfig(Context context) {
        // The choice follows the app language: "ru" selects mmHg and any other language hPa.
        String locale = WeatherInfoManager.getLanguage();
        return (locale.contentEquals("ru") ? PRESSURE_MM_HG : PRESSURE_HPA);
    }

    // <= get UNITS PRESSURE
    public static String getUnitsPressure(Context context) {
        // The language-based selector feeds the label lookup, which adds a leading space.
        int units_pressure = getUnitsPressureTypeFromConfig(context);
        return getUnitsPressure(context, units_pressure);
    }

    public static String getUnitsPressure(Context context, int units_pressure) {
        return " " + context.getResources().getString(getUnitsPressure(units_pressure));
    }

    // <= returns a temperature ** value as a rounded ** string
    public static String getTempAsString(double temp) {
        // Math.round rounds half up: 21.5 gives "22°", -0.5 gives "0°" and -0.6 gives "-1°".
        return Math.round(temp) + DEGREE_SYMBOL;
    }

    // <= returns a humidity value as a string
    public static String getHumidityAsString(int humidity) {
        return getHumidityAsString(humidity, true);
    }

    public static String getHumidityAsString(int humidity, boolean isPercent) {
        String cHumidity;
        // 65 gives "65%" with the percent sign and "65" without.
        if (isPercent)
            cHumidity = humidity + "%";
        else
            cHumidity = String.valueOf(humidity);
        return cHumidity;
    }

    // <= returns a overcast value as a string
    public static String getOvercastAsString(int overcast) {
        return getOvercastAsString(overcast, true);
    }

    public static String getOvercastAsString(int overcast, boolean isPercent) {
        String cOvercast;
        // -1 marks missing cloud data and prints "..." in both forms.
        if (overcast == -1)
            cOvercast = "...";
        else if (isPercent)
            cOvercast = overcast + "%";
        else
            cOvercast = String.valueOf(overcast);
        return cOvercast;
    }

    // <= returns the pressure as a string
    public static String getPressureAsString(Context context, int pressure, boolean withPostfixUnits) {
        int units_pressure = getUnitsPressureTypeFromConfig(context);
        return getPressureAsString(context, pressure, units_pressure, withPostfixUnits);
    }

    public static String getPressureAsString(Context context, int pressure, int units_pressure, boolean withPostfixUnits) {
        String result;
        String pressure_units = "";
        if (withPostfixUnits)
            pressure_units = getUnitsPressure(context, units_pressure);
        if (units_pressure == PRESSURE_MM_HG) {
            // Converted here only for display: 1013 hPa gives 759.81, rounded to 760; Math.round
            // of a float yields an int.
            int calc = Math.round(pressure * 0.750064F);    // hPa to mmHg
            result = calc + pressure_units;
        } else
            result = pressure + pressure_units;
        return result;
    }

    // <= returns a probability value as a string
    public static String getProbabilityAsString(double probability) {
        // probability is a 0..1 fraction: 0.456 gives 45.6, rounded to 46, so "46%".
        long pp = Math.round(probability * 100.0);
        return pp + "%";
    }

    // <= returns a precipitation amount value as a string
    public static String getPrecipitationAmountAsString(double precipitationAmount) {
        // Rounded to whole units: 0.4 gives "0" and 2.5 gives "3".
        return String.valueOf(Math.round(precipitationAmount));
    }

    // <= returns a whole part as a string
    public static String getWholePartAsString(double value) {
        // The cast truncates toward zero and a point is appended: 12.7 gives "12." and -3.2 gives
        // "-3.".
        int whole = (int) value;
        return whole + ".";
    }

    // <= returns the whole part of a number string including the point
    public static String getWholePartAsString(String value) {
        // Keeps everything up to and including the first point, so "12.5" gives "12."; without a
        // point it returns "." alone, and an empty string comes back unchanged.
        if (value.isEmpty())
            return value;
        else {
            String res = ".";
            int index = value.indexOf(".");
            if (index != -1)
                res = value.substring(0, index + 1);
            return res;
        }
    }

    // <= returns a fractional part as a string
    public static String getFractionalPartAsString(double value) {
        String decimalPart;
        // Two fractional digits, rounded, as 3.9 - 3 is 0.8999... Example: 3.25 gives "25", 3.9 "90"
        // and 3.0 gives "0". A negative value yields negative digits: -2.5 gives "-50".
        double outIntPart = value - (int) value;
        int decimal = (int) Math.round(outIntPart * 100.0);
        if (decimal == 0)
            decimalPart = "0";
        else
            decimalPart = String.valueOf(decimal);          // for example, 59 or 8, not 09!
        return decimalPart;
    }

    /**
     * Returns the text after the first point: "12.5" gives "5", "12" gives "0" and "" gives "".
     * Unlike the numeric version it keeps leading zeros, so "3.05" gives "05".
     */
    public static String getFractionalPartAsString(String value) {
        if (value.isEmpty())
            return value;
        else {
            String res;
            int index = value.indexOf(".");
            if (index == -1)
                res = "0";
            else
                res = value.substring(index + 1);
            return res;
        }
    }

    // convert units for weatherInfo
    public static void changeUnits(WeatherInfo weatherInfo, ArrayList<WeatherInfo> weatherArrayInfo, String units) {
        // Same metric test as the parsers. Either argument may be null, and the single record and
        // every list item get the same units.
        boolean isMetric = units == null || units.isEmpty() || units.contentEquals(WI_METRIC);
        if (weatherInfo != null)
            weatherInfo.changeUnits(isMetric);
        if (weatherArrayInfo != null)
            for (WeatherInfo tmp: weatherArrayInfo)
                tmp.changeUnits(isMetric);
    }

    /**
     * Runs the Fahrenheit formula between two conversions, each truncating to two decimals. 20 °C
     * at 50% becomes 68.0 °F, the formula gives 66.85 °F, and that converts back to 19.36 °C.
     */
    public static double getHeatIndexFor_tC(double tc, double rh) {
        return convert_tF_to_tC( getHeatIndexFor_tF( convert_tC_to_tF(tc), rh ) );
    }

    public static double getHeatIndexFor_tF(double tF, double rh) {
        double hi;
        // Polynomial in °F and percent humidity. The two corrections below apply only in their
        // ranges, and the result is kept only when it reaches 80.
        hi = -42.379 + (2.04901523 * tF) + (10.14333127 * rh) - (0.22475541 * tF * rh) - (0.00683783 *(tF * tF)) - (0.54817170 * (rh * rh) ) + (0.00122874 * (tF * tF) * rh) +(0.00085282 * tF * (rh * rh) ) - (0.00000199 * (tF * tF) * (rh * rh));
        // Dry-air correction below 13% humidity between 80 and 112 °F, stepped by floor; 5% at 95
        // °F subtracts floor(2)·sqrt(17/17) = 2.
        if(rh < 13 && tF >= 80 && tF <= 112){
            hi -= Math.floor((13-rh)/4)*Math.sqrt(Math.floor((17-Math.abs(tF-95)))/17);
        }
        // Humid-air correction above 85% between 80 and 87 °F; 95% at 82 °F adds floor(1)·floor(1)
        // = 1.
        if(rh > 85 && tF >= 80 && tF <= 87){
            hi += Math.floor((rh-85)/10)*Math.floor((87-tF)/5);
        }
        // Below 80 the linear estimate replaces the polynomial: 68 °F at 50% gives (61 + 68 + 0 +
        // 4.7) × 0.5 = 66.85.
        return hi<80 ? (61+tF+Math.floor((tF-68)*1.2)+rh*0.094)*0.5 : hi;
    }

    /**
     * Dew point in °C from °C and percent humidity, using a logarithmic formula with constants a
     * and b. For 20 °C at 50%, gamma is about 0.647 and the result about 9.25 °C.
     */
    public static double getDewPointFor_tC(double tc, double rh) {
        double a = 17.27;
        double b = 237.7;
        double gamma = (a * tc) / (b + tc) + Math.log(rh / 100.0);
        return (b * gamma) / (a - gamma);
    }

    public static String calculateDewPointValue(String units, double temp, double humidity) {
        // Unlike the other metric tests, an empty string here counts as imperial. temp is in the
        // given units, and below 0 °C (after conversion for °F) the result is "...". Rounding to
        // one decimal through float turns 20 °C at 50% into "9.3°C".
        boolean isMetric = units == null || units.contentEquals(WI_METRIC);
        String cDewPoint;
        if (!isMetric) {
            double tempC = convert_tF_to_tC(temp);           // convert °F to °C
            if (tempC < 0)
                cDewPoint = "...";
            else
                cDewPoint = ((float) Math.round(convert_tC_to_tF(getDewPointFor_tC(tempC, humidity)) * 10 )) / 10 + DEGREE_SYMBOL + "F";
        } else {
            if (temp < 0)
                cDewPoint = "...";
            else
                cDewPoint = ((float) Math.round(getDewPointFor_tC(temp, humidity) * 10 )) / 10 + DEGREE_SYMBOL + "C";
        }
        return cDewPoint;
    }

    public static String calculateDewPointValue(String units, WeatherInfo weatherInfo) {
        // A null record gives an empty string.
        return weatherInfo != null ? calculateDewPointValue(units, weatherInfo.temp, weatherInfo.humidity) : "";
    }

    // WeatherInfo object methods

    // <= get time as HH:MM
    public String getTimeWithoutSeconds() {
        // Both parts come from the record's Calendar and are zero-padded: 7:05 gives "07:05" and
        // 14:30 gives "14:30".
        String hours, minutes, res;
        int hour = C.get(Calendar.HOUR_OF_DAY);
        hours = "";
        if (hour < 10)
            hours = "0";
        hours += hour + ":";

        minutes = "";
        int minute = C.get(Calendar.MINUTE);
        if (minute < 10)
            minutes = "0";
        minutes += minute;

        res = hours + minutes;
        return res;
    }

    // <= get string from format date
    public String getDate(String[] months) {
        // Both date getters and getDayOfWeek format C, so they show device-local dates.
        return DateTimeHelper.getMonthDay(this.C, months);
    }

    public String getDate() {
        return DateTimeHelper.getDate(this.C);
    }

    public String getDayOfWeek(String[] daysOfWeek) {
        return DateTimeHelper.getDayOfWeek(this.C, daysOfWeek);
    }

    public int getHour() {
        return this.C.get(Calendar.HOUR_OF_DAY);
    }

    /**
     * Returns the distinct getDate strings in first-seen order, with a linear search per item; a
     * null list gives an empty list.
     */
    public static ArrayList<String> getDates(ArrayList<WeatherInfo> weatherInfoArray) {
        ArrayList<String> dates = new ArrayList<>();
        if (weatherInfoArray != null) {
            for (WeatherInfo weatherInfo: weatherInfoArray) {
                String date = weatherInfo.getDate();
                boolean isContain = false;
                for (int i = 0; i < dates.size(); i++) {
                    if (date.contentEquals(dates.get(i))) {
                        isContain = true;
                        break;
                    }
                }
                if (!isContain)
                    dates.add(date);
            }
        }
        return dates;
    }

    // calculate sunrise and sunset for the given coordinates
    public void setSunSetAndSunRise(double latitude, double longitude) {
        // Uses the record's own time and the whole-hour part of C's zone offset at that instant;
        // integer division drops fractions, so a +5:30 offset is passed as 5. The four sun fields
        // are overwritten, and they become "..." with 0 stamps when the sun does not rise or set.
        SunCalculator sunCalculator = SunCalculator.calculate(this.dt * 1000,
                this.C.getTimeZone().getOffset(this.C.getTimeInMillis()) / 3600000, latitude, longitude);
        this.sunRise = sunCalculator.sunRiseTimeLocal;
        this.sunSet = sunCalculator.sunSetTimeLocal;
        this.sunRiseStamp = sunCalculator.tsSunRiseLocal;
        this.sunSetStamp = sunCalculator.tsSunSetLocal;
    }

    /**
     * Computes sunrise, sunset, day length and true noon for one day and place, step by step in
     * degrees: day of year, approximate event time, mean anomaly, true longitude, right ascension,
     * declination and hour angle. Outside code uses only calculate, which fills the public fields.
     */
    private static class SunCalculator {
        public String sunRiseTime;          // UT time of sunrise
        public String sunSetTime;           // UT time of sunset

        public String sunRiseTimeLocal;     // local time of sunrise
        public String sunSetTimeLocal;      // local time of sunset

        /**
         * Formatted "H:MM", or "00:00" or "24:00" when the sun never rises or never sets.
         */
        public String dayDuration;          // duration of day

        public String trueNoon;             // local time of True Noon

        /**
         * Built from the UT hour and minute on dt's calendar day through getTimestampInMillisUTC0,
         * then divided to seconds; they stay 0 when there is no rise or set.
         */
        public long tsSunRiseLocal;         // timestamp of sunrise
        public long tsSunSetLocal;          // timestamp of sunset

        // <= get DayofYear
        private static int DayOfYear(Calendar dt) {
            // Day number from month, day and year without a table. N4 is 0 when the year divides
            // by 4 and 1 otherwise, so from month index 2 on one more day is subtracted in other
            // years. For month index 2, day 1 and a year with remainder 3: N1 = 825/9 = 91, N2 = 1
            // and N4 = 1, so n = 91 − 2 + 1 − 30 = 60.
            int N1 = ((dt.get(Calendar.MONTH) + 1) * 275) / 9;
            int N2 = (dt.get(Calendar.MONTH) + 10) / 12;
            int N3 = 2;
            int N4 = (dt.get(Calendar.YEAR) - ((dt.get(Calendar.YEAR) / 4) * 4) + N3) / 3;

            int n = N1 - (N2 * (N4+1)) + dt.get(Calendar.DAY_OF_MONTH) - 30;
            return n;
        }

        // to radians
        private static double DegToRad(double ADegree)  {
            return ADegree * Math.PI / 180;
        }

        // calculate the Sun Mean Anomaly
        private static double SunM(double aT) {
            // aT is the day number plus a fraction of a day; the result is in degrees.
            return ( 0.9856 * aT) - 3.289;
        }

        // calculate the True Longitude of the Sun.
        private static double TrueL(double aM) {
            // For day numbers up to 366 the sum stays below 720, so one subtraction of 360 brings
            // it into range.
            double res = (aM + (1.916 * Math.sin(DegToRad(aM))) + (0.020 * Math.sin(DegToRad(2 * aM))) + 282.634);
            if (res >= 360.0)
                res = res - 360.0;
            else if (res < 0)
                res = res + 360.0;

            return res;
        }

        // calculate the Sun Right Ascension
        private static double RightAscension(double aLSin) {
            // atan gives an angle in -90..90, so the result is moved into the same 90° quadrant as
            // the longitude, then divided by 15 to give hours.
            double RA = Math.atan(Math.tan(aLSin * Math.PI / 180) * 0.91764) * 180 / Math.PI;
            double Lquadrant = (Math.floor(aLSin/90)) * 90;
            double RAquadrant = (Math.floor(RA/90)) * 90;
            RA = RA + (Lquadrant - RAquadrant);
            RA /= 15;
            return RA;
        }

        // calculate the cosinus of Sun Local Hour Angle
        private static double LocalAngle(double sZenith, double Latitude, double aSinDec, double aCosDec) {
            // Cosine of the hour angle at which the sun reaches the zenith angle sZenith;
            // calculate reads values outside -1..1 as no sunrise or no sunset.
            return (Math.cos(DegToRad(sZenith)) - (aSinDec * Math.sin(DegToRad(Latitude)))) / (aCosDec * Math.cos(DegToRad(Latitude)));
        }

        // to UTC
        private static double ToUT(double loctime, double timezone) {
            double res;
            // Subtracts the offset in hours and wraps once into 0..24, so 3.5 − 5 gives 22.5;
            // calculate passes longitude/15 as the offset.
            res = loctime - timezone;
            if (res < 0)                            // if outside limit
                res = res + 24;
            else if (res >= 24)
                res = res - 24;
            return res;
        }

        /**
         * dt is in milliseconds. timeZoneOffsetInHour only shifts the local strings and true noon;
         * the UT strings and the stamps ignore it.
         */
        public static SunCalculator calculate(long dt, int timeZoneOffsetInHour, double Latitude, double Longitude) {
            SunCalculator sunCalculator = new SunCalculator();

            Calendar sysCalendar = Calendar.getInstance();
            sysCalendar.setTimeInMillis(dt);

            int n = DayOfYear(sysCalendar);

            // Approximate event times are the day number plus a fraction: 6 and 18 hours,
            // corrected by longitude in hours. Longitude 30 gives n + 4/24 for sunrise.
            double approx_hour_rise = n+((6 - (Longitude / 15)) / 24);
            double approx_hour_set = n+((18 - (Longitude / 15)) / 24);
            double mrise = SunM(approx_hour_rise);
            double mset = SunM(approx_hour_set);
            double arise = TrueL(mrise);
            double aset = TrueL(mset);
            double ahrise = RightAscension(arise);
            double ahset = RightAscension(aset);
            double dhrise = 0.39782*Math.sin(DegToRad(arise));
            double dhset = 0.39782*Math.sin(DegToRad(aset));
            double dcoshrise = Math.cos(Math.asin(dhrise));
            double dcoshset = Math.cos(Math.asin(dhset));
            // Only the sunrise declination feeds the hour angle; sunset reuses the same cosine
            // with its own right ascension.
            double ashrise = LocalAngle(90.83333,Latitude,dhrise,dcoshrise);

            // When Cos(ashrise) > 1 the Sun never rises
            if (ashrise > 1){
                sunCalculator.sunRiseTime = "";
                sunCalculator.sunSetTime = "";
                sunCalculator.sunRiseTimeLocal = "...";
                sunCalculator.sunSetTimeLocal = "...";
                sunCalculator.dayDuration = "00:00";
                sunCalculator.trueNoon = "";
            }
            // When Cos(ashrise) < -1 the Sun is Circumpolar
            else if (ashrise < -1){
                sunCalculator.sunRiseTime = "";
                sunCalculator.sunSetTime = "";
                sunCalculator.sunRiseTimeLocal = "...";
                sunCalculator.sunSetTimeLocal = "...";
                sunCalculator.dayDuration = "24:00";
                sunCalculator.trueNoon = "";
            }
            // Other wise it rises
            else {
                // Sunrise takes the hour angle on the morning side (360 minus the angle) and
                // sunset the angle itself, both in hours, before conversion to UT with longitude.
                double hrise = (360 - Math.acos(ashrise) * 180 / Math.PI) / 15;
                double hset = Math.acos(ashrise) * 180 / Math.PI / 15;
                double uthrise = ToUT(hrise + ahrise - approx_hour_rise * 0.06571 - 6.622, Longitude / 15);
                double uthset = ToUT(hset + ahset - approx_hour_set * 0.06571 - 6.622, Longitude / 15);

                int year = sysCalendar.get(Calendar.YEAR);
                int month = sysCalendar.get(Calendar.MONTH) + 1;
                int day = sysCalendar.get(Calendar.DAY_OF_MONTH);

                // The casts truncate, so 4.755 UT hours gives 4:45; minutes are zero-padded but
                // hours are not.
                int risehour = (int) uthrise;
                int risemin = (int) ((uthrise - risehour) * 60);
                sunCalculator.sunRiseTime = risehour + ":" + ((risemin < 10) ? ("0" + risemin) : risemin);
                sunCalculator.tsSunRiseLocal = DateTimeHelper.getTimestampInMillisUTC0(year, month, day, risehour, risemin, 0) / 1000;

                int sethour = (int) uthset;
                int setmin = (int) ((uthset - sethour) * 60);
                sunCalculator.sunSetTime = sethour + ":" + ((setmin < 10) ? ("0" + setmin) : setmin);
                sunCalculator.tsSunSetLocal = DateTimeHelper.getTimestampInMillisUTC0(year, month, day, sethour, setmin, 0) / 1000;

                int ptimehmins;                 // for duration of day
                // Minutes from rise to set, adding a day when set is earlier in UT. Rise 4:30 and
                // set 19:15 give 885 (14:45); rise 22:00 and set 12:00 give 840 (14:00).
                if (sethour < risehour)         // midnight passed between sunrise and sunset
                    ptimehmins = 1440 - (risehour * 60 + risemin) + (sethour * 60 + setmin);
                else
                    ptimehmins = 1440 - (risehour * 60 + risemin) - (1440 - (sethour * 60 + setmin));
                int ptimeh = ptimehmins / 60;
                int ptimem = ptimehmins - ptimeh * 60;
                sunCalculator.dayDuration = ptimeh + ":" + ((ptimem < 10) ? ("0" + ptimem) : ptimem);

                int halfDay = ptimehmins / 2;
                int halfDay_h = halfDay / 60;
                int halfDay_m = halfDay - halfDay_h * 60;

                // Local minutes are the UT minutes plus the offset, wrapped into one day: a rise
                // at 4:30 with offset 3 gives 270 + 180 = 450, which is 7:30.
                int offsetMins = timeZoneOffsetInHour * 60;
                int nhours = risehour * 60 + risemin + offsetMins;
                int nhoure = sethour * 60 + setmin + offsetMins;

                if (nhours > 1440)
                    nhours-=1440;
                if (nhours < 0)
                    nhours+=1440;
                int lhours_h = nhours/60;
                int lhours_m = nhours%60;
                sunCalculator.sunRiseTimeLocal = lhours_h + ":" + ((lhours_m < 10) ? ("0" + lhours_m) : lhours_m);

                // true noon = local sunrise + half of the day duration
                int noon_h = lhours_h + halfDay_h;
                // A local rise at 7:30 plus half of 885 minutes (442, which is 7:22) gives 14:52,
                // with minute and hour carries wrapped.
                int noon_m = lhours_m + halfDay_m;
                if (noon_m >= 60) {
                    noon_m -= 60;
                    noon_h++;
                }
                if (noon_h >= 24)
                    noon_h -= 24;
                sunCalculator.trueNoon = noon_h + ":" + ((noon_m < 10) ? ("0" + noon_m) : noon_m);

                // Same wrap for sunset: 19:15 with offset 3 gives 1335, which is 22:15.
                if (nhoure > 1440)
                    nhoure -= 1440;
                if (nhoure < 0)
                    nhoure += 1440;
                int lhoure_h = nhoure/60;
                int lhoure_m = nhoure%60;
                sunCalculator.sunSetTimeLocal = lhoure_h + ":" + ((lhoure_m < 10) ? ("0" + lhoure_m) : lhoure_m);
            }

            return sunCalculator;
        }
    }

    /**
     * Returns the temperature in the current display units; getTempCelsius returns the °C source.
     */
    public double getTemp() {
        return this.temp;
    }

    public double getTempCelsius() {
        return this.tempCelsius;
    }

    /**
     * Returns the wind speed in the current display units; getWindSpeedMetric returns the m/s
     * source.
     */
    public double getWindSpeed() {
        return this.windSpeedDouble;
    }

    public double getWindSpeedMetric() { return this.windSpeedMetric; }

    /**
     * Display values are rebuilt from the metric copies, so repeated calls with either flag always
     * give the same numbers: 20 °C becomes 68.0 and back to 20.0.
     */
    public void changeUnits(boolean isMetric) {
        if (isMetric) {
            this.temp = this.tempCelsius;
            this.feels_like = this.feelsLikeCelsius;
            this.windSpeedDouble = windSpeedMetric;
        } else {
            this.temp = convert_tC_to_tF(this.tempCelsius);
            this.feels_like = convert_tC_to_tF(this.feelsLikeCelsius);
            this.windSpeedDouble = convert_Ms_to_Mph(this.windSpeedMetric);
        }
    }

    /**
     * Field-by-field copy, used when a changed icon must leave the original alone. timezone,
     * provider and weatherIconDigit are not copied, and C is the same Calendar object.
     */
    private WeatherInfo cloneWeatherInfo() {
        WeatherInfo weatherInfo = new WeatherInfo();
        weatherInfo.temp = this.temp;
        weatherInfo.tempCelsius = this.tempCelsius;
        weatherInfo.feels_like = this.feels_like;
        weatherInfo.feelsLikeCelsius = this.feelsLikeCelsius;
        weatherInfo.weatherIcon = this.weatherIcon;
        weatherInfo.weatherState = this.weatherState;
        weatherInfo.weatherDetail = this.weatherDetail;
        weatherInfo.humidity = this.humidity;
        weatherInfo.pressure = this.pressure;
        weatherInfo.windSpeedMetric = this.windSpeedMetric;
        weatherInfo.windSpeedDouble = this.windSpeedDouble;
        weatherInfo.windDeg = this.windDeg;
        weatherInfo.dt = this.dt;
        weatherInfo.C = this.C;
        weatherInfo.overcast = this.overcast;
        weatherInfo.pop = this.pop;
        weatherInfo.precipitationAmount = this.precipitationAmount;
        weatherInfo.curUVI = this.curUVI;
        weatherInfo.isNoon = this.isNoon;
        weatherInfo.isSixMod = this.isSixMod;
        weatherInfo.sunRise = this.sunRise;
        weatherInfo.sunSet = this.sunSet;
        weatherInfo.sunRiseStamp = this.sunRiseStamp;
        weatherInfo.sunSetStamp = this.sunSetStamp;
        return weatherInfo;
    }

    // returns a temperature ** value as a rounded ** string with degree
    public String getTempAsString() {
        // Rounded half up in display units, so 21.5 gives "22°".
        return Math.round(this.temp) + DEGREE_SYMBOL;
    }
    // returns a temperature ** value as a rounded ** string without degree
    public String getTempWithoutDegreeAsString() {
        return String.valueOf(Math.round(this.temp));
    }
    // returns a feels like temperature as a string with degree
    public String getFeelsLikeTempAsString() {
        // Same half-up rounding, applied to feels_like.
        return Math.round(this.feels_like) + DEGREE_SYMBOL;
    }
    // returns a feels like temperature as a string without degree
    public String getFeelsLikeTempWithoutDegreeAsString() {
        return String.valueOf(Math.round(this.feels_like));
    }
    // returns a wind speed value as a string
    public String getWindSpeedAsString() {
        // Printed as stored: a converted value has at most two decimals, such as "11.18", and a
        // metric one prints in the double's own form, such as "5.0".
        return String.valueOf(this.windSpeedDouble);
    }
}
