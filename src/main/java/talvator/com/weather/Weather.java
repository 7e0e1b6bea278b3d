/*
 * Runs a queued background worker that fetches weather for the device location or for another
 * chosen city, caches the results in shared preferences and reports them through broadcasts
 * limited to this app's package. Callers push Intents with addCommand. work() blocks in
 * waitCommand and then drains the queue. For each command it decides whether a network fetch is
 * needed, using the age of the cached weather and the distance between the stored location and the
 * last fetched point. Each fetch goes through a DataProvider in two batches: weather and forecast
 * are saved and broadcast first, then subscription, air-quality and geo data follow with a second
 * broadcast carrying DATA_FLAG_* bits.
 */
package talvator.com.weather;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import talvator.com.weather.helpers.DateTimeHelper;
import talvator.com.weather.helpers.MyConfigManager;
import talvator.com.weather.helpers.NetworkWork;
import talvator.com.weather.subscription.Subscription;
import talvator.com.weather.weatherinfo.DataProvider;
import talvator.com.weather.weatherinfo.Gate;
import talvator.com.weather.weatherinfo.WeatherInfoManager;

/**
 * Holds the command queue and the work loop; a concrete subclass is needed to create a worker.
 */
public abstract class Weather extends NetworkWork {
    private static final String TAG = "===== Weather";

    /**
     * Units preference key; getUnitsFormat and both fetch paths fall back to "metric" when it is
     * empty.
     */
    public static final String PREF_UNITS_FORMAT = "unitsFormat";

    /**
     * Broadcast actions sent by the sendBroadcast* methods; every one of them is limited to this
     * app's package with setPackage.
     */
    public static final String ACTION_WEATHER_SUCCESS = "talvator.com.weather.WEATHER_SUCCESS";
    public static final String ACTION_WEATHER_ANOTHER_CITY = "talvator.com.weather.WEATHER_ANOTHER_CITY";
    public static final String ACTION_WEATHER_ERROR = "talvator.com.weather.WEATHER_ERROR";
    public static final String ACTION_WEATHER_ADDITIONAL = "talvator.com.weather.ACTION_WEATHER_ADDITIONAL";
    public static final String ACTION_WEATHER_ANOTHER_CITY_ADDITIONAL = "talvator.com.weather.WEATHER_ANOTHER_CITY_ADDITIONAL";

    /**
     * Extra names used on the broadcast and command Intents; BROADCAST_COMMAND also carries the
     * command string inside queued Intents.
     */
    public static final String BROADCAST_UPDATE_WIDGET = "update_widget";
    public static final String BROADCAST_HAS_DATA = "has_data";
    public static final String BROADCAST_DATA = "data";
    public static final String BROADCAST_COMMAND = "command";
    public static final String BROADCAST_DATA_FLAG = "data.flag";

    /**
     * Every widget command begins with COMMAND_UPDATE_WIDGET, and work() routes all of them with
     * startsWith, so any new widget command must keep that prefix.
     */
    public static final String COMMAND_UPDATE_ALL_WIDGETS = "cmd.update.widget.all";
    public static final String COMMAND_UPDATE_ALL_WIDGETS_WITH_IDS = "cmd.update.widget.all.ids";
    public static final String COMMAND_UPDATE_WIDGET = "cmd.update.widget";
    public static final String COMMAND_UPDATE_WIDGET_DAILY_FORECAST = "cmd.update.widget.daily";
    public static final String COMMAND_UPDATE_APP = "cmd.update.app";
    public static final String COMMAND_ANOTHER_CITY = "cmd.another.city";

    /**
     * Preference keys for the device-location cache, written through ConfigWrapper maps and
     * MyConfigManager.
     */
    public static final String KEY_WEATHER_INFO = "keyWeatherInfo";
    public static final String KEY_WEATHER_FORECAST = "keyWeatherForecast";
    public static final String KEY_WEATHER_LAST_TIME = "keyWeatherLastTime";
    public static final String KEY_LOCATION_PROCESSED_LATITUDE = "keyLocOldLat";
    public static final String KEY_LOCATION_PROCESSED_LONGITUDE = "keyLocOldLon";
    public static final String KEY_CITY_NL_LAT = "key.city.nl.lat";
    public static final String KEY_CITY_NL_LON = "key.city.nl.lon";

    public static final String KEY_CITY_NAME = "keyCityName";
    public static final String KEY_CITY_NAME_LOCALIZED = "keyCityNameLocalized";

    public static final String KEY_CITY_GEO_INFO = "key.city.geo.info";

    public static final String KEY_CITY_NAME_WAITING = "key.city.wait";
    public static final String KEY_CITY_SUB_LOCALITY = "key.city.sub.loc";
    public static final String KEY_CITY_THOROUGH_FARE = "key.city.thor.fare";

    public static final String KEY_WDF_LATITUDE = "keyWDFLat";
    public static final String KEY_WDF_LONGITUDE = "keyWDFLon";

    public static final String KEY_WEATHER_DAILY_FORECAST = "keyWeatherDailyForecast";
    public static final String KEY_WEATHER_DAILY_FORECAST_LAST_TIME = "keyWeatherDailyForecastLT";

    /**
     * The KEY_MN_* entries are reset together with the main entries in
     * clearWeatherInfoInSharedPreferences, and KEY_MN_WEATHER_LAST_TIME is also checked by
     * getWeatherProvider.
     */
    public static final String KEY_MN_WEATHER_INFO = "keymnwi";
    public static final String KEY_MN_WEATHER_LAST_TIME = "keymnwltm";
    public static final String KEY_MN_LOCATION_PROCESSED_LATITUDE = "keymnLocOldLat";
    public static final String KEY_MN_LOCATION_PROCESSED_LONGITUDE = "keymnLocOldLon";

    public static final String KEY_PROCESSED_PROVIDER = "keyprocprov";

    public static final String KEY_AQI_INFO = "keyaqinfo";
    public static final String KEY_AQI_LAST_TIME = "key.aqi.lt";
    public static final String KEY_AQI_WAITING = "key.aqi.wait";

    public static final String KEY_AQI_OP_FORECAST = "key.aqi.op.fore";
    public static final String KEY_AQI_OP_LAST_TIME = "key.aqi.op.lt";

    public static final String KEY_KP_INDEX_INFO = "keykpinfo";
    public static final String KEY_KP_INDEX_LAST_TIME = "keykpilt";

    //константы, связанные с погодой в другом городе
    private static final String KEY_AC_WEATHER_INFO = "keyacwi";
    private static final String KEY_AC_WEATHER_FORECAST = "keyacwf";
    private static final String KEY_AC_LATITUDE = "keyaclat";
    private static final String KEY_AC_LONGITUDE = "keyaclon";
    public static final String KEY_AC_WEATHER_TIME = "key.ac.tm";
    private static final String KEY_AC_UNITS = "keyacunit";
    private static final String KEY_AC_CITY_NAME_LOCAL = "keyacnmloc";
    private static final String KEY_AC_CITY_NAME = "keyaccitnm";
    private static final String KEY_AC_AQI = "keyacaqi";
    private static final String KEY_AC_PROVIDER = "keyacprov";
    private static final String KEY_AC_KPI = "keyackpi";
    private static final String KEY_AC_AQI_OP = "keyacaqiop";
    public static final String KEY_AC_CITY_GEO_INFO = "key.ac.city.ginfo";

    /**
     * Freshness levels returned by getWeatherRelevanceType, ordered from newest (0) to expired
     * (4).
     */
    public static final int RELEVANCE_MINIMUM = 0;
    public static final int RELEVANCE_ACCEPTABLE = 1;
    public static final int RELEVANCE_PERMISSIBLE = 2;
    public static final int RELEVANCE_NOT_EXPIRE = 3;
    public static final int RELEVANCE_EXPIRE = 4;

    /**
     * Single-bit values that are ORed into BROADCAST_DATA_FLAG to tell receivers which parts of an
     * additional broadcast carry data.
     */
    public static final int DATA_FLAG_SUBS = 1;
    public static final int DATA_FLAG_AQI = 2;
    public static final int DATA_FLAG_GEO = 4;
    public static final int DATA_FLAG_GEO_INFO = 8;
    public static final int DATA_FLAG_UVI = 16;

    /**
     * Stores the provider number chosen with setWeatherProvider or forced by getWeatherProvider.
     */
    private static final String KEY_PROVIDER = "keyprovider";

    public Weather(Context context) {
        super(context, true);
    }

    /**
     * Grades the cached weather by the age of slot 3 from a relevance wrapper. The level drops to
     * RELEVANCE_EXPIRE whenever slot 4 or slot 5 is empty. Example: a timestamp two hours old
     * gives an age of 7,200,000 ms, which is at least 3,600,000 and below 21,600,000, so the
     * result is RELEVANCE_PERMISSIBLE.
     */
    public static int getWeatherRelevanceType(Context context) {
        String resJson, fcJson;
        ConfigWrapper cfg = ConfigWrapper.createForWeatherRelevance(context);

        resJson = cfg.get(4);
        fcJson = cfg.get(5);

        if (!resJson.isEmpty() && !fcJson.isEmpty()) {
            long lastRequestTime, curTime;

            curTime = System.currentTimeMillis();
            // A missing or unparsable time becomes 0, so the age equals the full epoch time and
            // falls through to RELEVANCE_EXPIRE. A timestamp in the future gives a negative age
            // and returns RELEVANCE_MINIMUM.
            lastRequestTime = MyConfigManager.getLongFromString(cfg.get(3), 0L);
            curTime -= lastRequestTime;

            // The thresholds are 30 minutes, 1 hour, 6 hours and 48 hours.
            if (curTime < 1800000L) {
                return RELEVANCE_MINIMUM;
            } else if (curTime < 3600000L) {
                return RELEVANCE_ACCEPTABLE;
            } else if (curTime < 21600000L) {
                return RELEVANCE_PERMISSIBLE;
            } else if (curTime < 172800000L) {
                return RELEVANCE_NOT_EXPIRE;
            }
        }

        return RELEVANCE_EXPIRE;
    }

    /**
     * True only when both cached JSON slots are filled and the helper's 30-minute check passes on
     * slot 3. This is the same window that isWeatherRelevance(int) accepts as RELEVANCE_MINIMUM.
     */
    public static boolean isWeatherRelevance(Context context) {
        String resJson, fcJson, lastTime;
        ConfigWrapper cfg = ConfigWrapper.createForWeatherRelevance(context);

        resJson = cfg.get(4);
        fcJson = cfg.get(5);

        if (!resJson.isEmpty() && !fcJson.isEmpty()) {
            lastTime = cfg.get(3);
            return DateTimeHelper.isCurTimeLessThanEquals(lastTime, 1800000L);
        }

        return false;
    }

    /**
     * Uses a 3-hour window (10,800,000 ms) for an air-quality timestamp.
     */
    public static boolean isAqiRelevance(String lastTime) {
        return DateTimeHelper.isCurTimeLessThanEquals(lastTime, 10800000L);
    }

    /**
     * Extracts a value by plain text search, without parsing the JSON. It finds the first "name":"
     * and takes the text up to the next quote. Example: {"name":"Kyiv","sys":{"country":"UA"}}
     * gives Kyiv. It returns "" when either marker is missing.
     */
    private static String getCityNameFromJsonString(String jsInfo) {
        int sp, fp, len;
        String res = "";

        sp = jsInfo.indexOf("\"name\":\"");

        if (sp != -1) {
            len = "\"name\":\"".length();
            sp += len;
            fp = jsInfo.indexOf("\"", sp);

            if (fp != -1) {
                res = jsInfo.substring(sp, fp);
            }
        }

        return res;
    }

    /**
     * Works like getCityNameFromJsonString but for the first "country" value; the example above
     * gives UA. The result decides the locale branch in getLocalizedCityName.
     */
    private static String getCountryNameFromJsonString(String jsInfo) {
        int sp, fp, len;
        String res = "";

        sp = jsInfo.indexOf("\"country\":\"");

        if (sp != -1) {
            len = "\"country\":\"".length();
            sp += len;
            fp = jsInfo.indexOf("\"", sp);

            if (fp != -1) {
                res = jsInfo.substring(sp, fp);
            }
        }

        return res;
    }

    /**
     * Reverse-geocoding result. Both constructors map null parts to "", so callers can call
     * isEmpty and contentEquals on the fields without null checks.
     */
    public static class WeatherAddress {
        public final String cityName;
        public final String subLocality;
        public final String thoroughFare;

        static WeatherAddress createEmpty() {
            return new WeatherAddress("", "", "");
        }

        WeatherAddress(String cityName, String subLocality, String thoroughFare) {
            this.cityName = cityName == null ? "" : cityName;
            this.subLocality = subLocality == null ? "" : subLocality;
            this.thoroughFare = thoroughFare == null ? "" : thoroughFare;
        }

        WeatherAddress(Address address) {
            if (address != null) {
                String s = address.getLocality();
                this.cityName = s == null ? "" : s;

                s = address.getSubLocality();
                this.subLocality = s == null ? "" : s;

                s = address.getThoroughfare();
                this.thoroughFare = s == null ? "" : s;
            } else {
                this.cityName = "";
                this.subLocality = "";
                this.thoroughFare = "";
            }
        }

        @Override
        public String toString() {
            return cityName + ", " + subLocality + ", " + thoroughFare;
        }

        /**
         * True only when all three parts are empty; an address with only a street name still
         * counts as present.
         */
        public boolean isEmpty() {
            return cityName.isEmpty()
                    && subLocality.isEmpty()
                    && thoroughFare.isEmpty();
        }
    }

    /**
     * Reverse-geocodes lat/lon with the platform Geocoder and always returns a non-null address,
     * using the empty address when nothing usable is found. Only the UA country with the ru device
     * language takes the two-locale path; every other pair makes one lookup in the default locale.
     */
    private static WeatherAddress getLocalizedCityName(Context context, String lastCountry, String lat, String lon) {
        String lang = Locale.getDefault().getLanguage();
        WeatherAddress city = null;

        // Parsing happens outside any try block, so a malformed coordinate string throws
        // NumberFormatException to the caller.
        double dlat = Double.parseDouble(lat);
        double dlon = Double.parseDouble(lon);

        Logger.drg(TAG, "Lat : " + lat + ", Lon : " + lon);

        // Only when the stored country is "UA" and the device language is "ru". The first lookup
        // asks for one address in locale "uk"; an exception there returns an empty address at
        // once.
        if (lastCountry.contentEquals("UA") && lang.contentEquals("ru")) {
            //для Украины сначала получаем адрес в локали uk
            Geocoder geoUA = new Geocoder(context, new Locale("uk"));
            try {
                List<Address> list = geoUA.getFromLocation(dlat, dlon, 1);
                if (list != null && list.size() > 0) {
                    WeatherAddress waUA = new WeatherAddress(list.get(0));
                    Logger.drg(TAG, "cNmUA : " + waUA.cityName);
                    city = waUA;
                }
            } catch (Exception e) {
                Logger.d(TAG, e.getMessage());
                return WeatherAddress.createEmpty();
            }

            //и по этим данным пытаемся получить городские данные на русском
            Geocoder ru = new Geocoder(context, Locale.getDefault());
            try {
                // Asks for up to five candidates in the default (ru) locale, to look for a city
                // name in that language.
                List<Address> list = ru.getFromLocation(dlat, dlon, 5);
                if (list != null) {
                    int i = 0;
                    for (Address address : list) {
                        String cName = address.getLocality();
                        // A candidate without coordinates is compared at point 0,0.
                        double alat = 0, alon = 0;
                        if (address.hasLatitude()) {
                            alat = address.getLatitude();
                        }
                        if (address.hasLongitude()) {
                            alon = address.getLongitude();
                        }

                        boolean res = Geolocation.isCoordinatesInRadius(dlat, dlon, alat, alon, 0.02);
                        Logger.drg(TAG, "(" + i + "): " + address.getLocality() + ", " + address.getSubLocality() + ", " + address.getThoroughfare() + ", " + res);
                        ++i;
                        // When the uk lookup produced nothing, the first ru candidate is returned
                        // as it is, with no distance check.
                        if (city == null) {
                            return new WeatherAddress(address);
                        } else if (cName != null && !cName.contentEquals(city.cityName)) {
                            if (res) {
                                //дополнительная проверка по координатам
                                return new WeatherAddress(cName, city.subLocality, city.thoroughFare);
                            }
                        }
                    }
                }

                Logger.drg(TAG, "UA with RU, City Name : " + (city == null ? "" : city.cityName));
                // When no candidate qualified, the uk address is kept.
                return city == null ? WeatherAddress.createEmpty() : city;
            } catch (Exception e) {
                // An exception here falls through to the final empty address, so the uk result
                // found earlier is dropped.
                Logger.d(TAG, e.getMessage());
            }
        } else {
            // Every other country and language pair uses one default-locale lookup, returning the
            // first address or an empty one.
            Geocoder geo = new Geocoder(context, Locale.getDefault());
            try {
                List<Address> list = geo.getFromLocation(dlat, dlon, 1);
                if (list != null && list.size() > 0) {
                    Address address = list.get(0);
                    WeatherAddress weatherAddress = new WeatherAddress(address.getLocality(), address.getSubLocality(), address.getThoroughfare());
                    Logger.drg(TAG, "Country (" + lastCountry + "): " + weatherAddress);
                    return weatherAddress;
                } else {
                    Logger.drg(TAG, "Country (" + lastCountry + "): no result");
                }
            } catch (Exception e) {
                Logger.d(TAG, e.getMessage());
            }
        }

        return WeatherAddress.createEmpty();
    }//getLocalizedCityName

    //SharedPreferences

    public static boolean isWeatherPresentInSharedPreferences(Context context) {
        // Performs the same presence test as the first step of getWeatherRelevanceType, without
        // looking at the timestamp.
        String resJson, fcJson;
        ConfigWrapper cfg = ConfigWrapper.createForWeatherRelevance(context);

        resJson = cfg.get(4);
        fcJson = cfg.get(5);

        return !resJson.isEmpty() && !fcJson.isEmpty();
    }

    /**
     * Last-time keys are reset to "0", not "", so after a clear getWeatherProvider still sees
     * non-empty times and keeps the stored provider instead of forcing provider 1.
     */
    public static void clearWeatherInfoInSharedPreferences(Context context) {
        HashMap<String, String> hm = new HashMap<>();
        hm.put(KEY_WEATHER_INFO, "");
        hm.put(KEY_WEATHER_FORECAST, "");
        hm.put(KEY_WEATHER_LAST_TIME, "0");
        hm.put(KEY_LOCATION_PROCESSED_LATITUDE, "");
        hm.put(KEY_LOCATION_PROCESSED_LONGITUDE, "");
        hm.put(KEY_MN_WEATHER_INFO, "");
        hm.put(KEY_MN_WEATHER_LAST_TIME, "0");
        hm.put(KEY_MN_LOCATION_PROCESSED_LATITUDE, "");
        hm.put(KEY_MN_LOCATION_PROCESSED_LONGITUDE, "");
        MyConfigManager.setValues(context, hm);
    }

    public static String getUnitsFormat(Context context) {
        return MyConfigManager.getValue(context, PREF_UNITS_FORMAT, "metric");
    }

    public static void setUnitsFormat(Context context, String format) {
        MyConfigManager.setValue(context, PREF_UNITS_FORMAT, format);
    }

    /**
     * On a clean install, where both last-time keys are missing and read as "", provider 1 is
     * chosen and persisted. Otherwise the stored value is read, defaulting to 0.
     */
    public static int getWeatherProvider(Context context) {
        String res_time, forecast_time;
        int prov;

        res_time = MyConfigManager.getValue(context, KEY_WEATHER_LAST_TIME, "");
        forecast_time = MyConfigManager.getValue(context, KEY_MN_WEATHER_LAST_TIME, "");

        if (res_time.isEmpty() && forecast_time.isEmpty()) {
            prov = 1;
            MyConfigManager.setValue(context, KEY_PROVIDER, String.valueOf(prov));
        } else {
            prov = MyConfigManager.getValueInt(context, KEY_PROVIDER, 0);
        }

        return  prov;
    }

    public static void setWeatherProvider(Context context, int prov) {
        MyConfigManager.setValue(context, KEY_PROVIDER, String.valueOf(prov));
    }

    /**
     * Only providers 0 and 1 have a display name; any other number yields "".
     */
    public static String getWeatherProviderName(Context context, int prov) {
        String s = "";

        if (prov == 0) {
            s = context.getString(R.string.app_menu_provider_open_weather);
        } else if (prov == 1) {
            s = context.getString(R.string.app_menu_provider_met_norway);
        }

        return s;
    }

    //методы для погоды в другом городе
    public static boolean isWeatherForAnotherCityPresentInSharedPreferences(Context context) {
        // A missing key returns null from the map, and null is treated like an empty string.
        String res, fc;
        String[] keys = new String[2];

        keys[0] = KEY_AC_WEATHER_INFO;
        keys[1] = KEY_AC_WEATHER_FORECAST;

        HashMap<String, String> hm = MyConfigManager.getValues(context, keys);

        res = hm.get(KEY_AC_WEATHER_INFO);
        fc = hm.get(KEY_AC_WEATHER_FORECAST);

        return !(res == null || res.isEmpty()) && !(fc == null || fc.isEmpty());
    }

    public static void clearWeatherForAnotherCityInSharedPreferences(Context context) {
        // Removes the same 13 keys that the read and save methods map, so all three key lists must
        // change together.
        String keys[] = new String[13];

        keys[0] = KEY_AC_WEATHER_INFO;
        keys[1] = KEY_AC_WEATHER_FORECAST;
        keys[2] = KEY_AC_LATITUDE;
        keys[3] = KEY_AC_LONGITUDE;
        keys[4] = KEY_AC_UNITS;
        keys[5] = KEY_AC_CITY_NAME_LOCAL;
        keys[6] = KEY_AC_CITY_NAME;
        keys[7] = KEY_AC_AQI;
        keys[8] = KEY_AC_PROVIDER;
        keys[9] = KEY_AC_KPI;
        keys[10] = KEY_AC_AQI_OP;
        keys[11] = KEY_AC_WEATHER_TIME;
        keys[12] = KEY_AC_CITY_GEO_INFO;

        MyConfigManager.removeValues(context, keys);
    }

    public static ConfigWrapper readWeatherForAnotherCityFromSharedPreferences(Context context) {
        // keysIndex, keys and defValues are parallel: position i maps preference key keys[i] to
        // wrapper slot keysIndex[i], with default defValues[i]. Example: position 2 reads
        // KEY_AC_LATITUDE into slot 24 and uses "0" when it is absent.
        int[] keysIndex = {4, 5, 24, 25, 2, 10, 15, 18, 26, 27, 29, 17, 3};
        String[] keys = new String[13];
        String[] defValues = {"", "", "0", "0", "metric", "", "", "", "0", "", "", "", "0"};

        keys[0] = KEY_AC_WEATHER_INFO;
        keys[1] = KEY_AC_WEATHER_FORECAST;
        keys[2] = KEY_AC_LATITUDE;
        keys[3] = KEY_AC_LONGITUDE;
        keys[4] = KEY_AC_UNITS;
        keys[5] = KEY_AC_CITY_NAME_LOCAL;
        keys[6] = KEY_AC_CITY_NAME;
        keys[7] = KEY_AC_AQI;
        keys[8] = KEY_AC_PROVIDER;
        keys[9] = KEY_AC_KPI;
        keys[10] = KEY_AC_AQI_OP;
        keys[11] = KEY_AC_CITY_GEO_INFO;
        keys[12] = KEY_AC_WEATHER_TIME;
        HashMap<String, String> hm = MyConfigManager.getValues(context, keys);

        // The provider is read before the other values because the empty wrapper is created for
        // that provider.
        int prov = MyConfigManager.getIntFromHashMap(hm, KEY_AC_PROVIDER, 0);

        ConfigWrapper cfg = ConfigWrapper.createEmpty(context, prov);

        for (int i = 0; i < keys.length; ++i) {
            cfg.put(keysIndex[i], MyConfigManager.getStringFromHashMap(hm, keys[i], defValues[i]));
        }

        return cfg;
    }

    public static void saveWeatherForAnotherCityToSharedPreferences(Context context, ConfigWrapper cfg) {
        // Uses the same parallel arrays as the read method. An empty slot is written as its
        // default, so an empty slot 2 is stored as "metric" and an empty slot 24 as "0".
        int[] keysIndex = {4, 5, 24, 25, 2, 10, 15, 18, 26, 27, 29, 17, 3};
        String[] keys = new String[13];
        String[] defValues = {"", "", "0", "0", "metric", "", "", "", "0", "", "", "", "0"};

        keys[0] = KEY_AC_WEATHER_INFO;
        keys[1] = KEY_AC_WEATHER_FORECAST;
        keys[2] = KEY_AC_LATITUDE;
        keys[3] = KEY_AC_LONGITUDE;
        keys[4] = KEY_AC_UNITS;
        keys[5] = KEY_AC_CITY_NAME_LOCAL;
        keys[6] = KEY_AC_CITY_NAME;
        keys[7] = KEY_AC_AQI;
        keys[8] = KEY_AC_PROVIDER;
        keys[9] = KEY_AC_KPI;
        keys[10] = KEY_AC_AQI_OP;
        keys[11] = KEY_AC_CITY_GEO_INFO;
        keys[12] = KEY_AC_WEATHER_TIME;
        HashMap<String, String> hm = new HashMap<>();

        for (int i = 0; i < keys.length; ++i) {
            String value = cfg.get(keysIndex[i]);
            if (value.isEmpty()) {
                value = defValues[i];
            }
            hm.put(keys[i], value);
        }

        MyConfigManager.setValues(context, hm);
    }

    /**
     * Device-location fetch. Batch one gets weather and forecast, plus the daily forecast and Kp
     * index when they are stale; it is stored and broadcast at once. Reverse geocoding then runs
     * if the location moved or no street data is stored. Batch two gets subscription, air quality,
     * the optional air-quality forecast and geo data, and ends with an additional broadcast.
     * updateWidgets is passed only to that last broadcast.
     */
    private void receiveWeatherInfoFromService(boolean updateWidgets) throws Exception {
        ConfigWrapper cfg = ConfigWrapper.createForWeatherInfoRequests(context);

        String tmpToken = cfg.get(1);
        String userToken = cfg.get(31);
        String lat = cfg.get(21);
        String lon = cfg.get(22);
        String locMethod = cfg.get(23);
        String newUnitsFormat = cfg.get(2);
        String newCityNameLocalized = cfg.get(10);
        String newCitySubLocality = cfg.get(11);
        String newCityThoroughFare = cfg.get(12);
        String curEscCitLatitude = cfg.get(13);
        String curEscCitLongitude = cfg.get(14);
        String cityGeoInfo = cfg.get(17);
        String curUnitsFormat;
        String curDailyResult = cfg.get(7);
        String curDailyLastTime = cfg.get(6);
        String curDailyLatitude = cfg.get(8);
        String curDailyLongitude = cfg.get(9);
        String curAqiInfo = cfg.get(18);
        String curAqiLastTime = cfg.get(19);
        String curAqiOpForecast = cfg.get(29);
        String curAqiOpLastTime = cfg.get(30);
        String curKpiInfo = cfg.get(27);
        String curKpiLastTime = cfg.get(28);
        String nowWeatherResult, nextCityName, nextCountryName;

        if (newUnitsFormat.isEmpty()) {
            curUnitsFormat = "metric";
        } else {
            curUnitsFormat = newUnitsFormat;
        }

        // The provider is given the date of the last daily-forecast fetch, not today's date.
        String date = DateTimeHelper.getDate(DateTimeHelper.createCalendarObject(DateTimeHelper.convertTimeStampFromString(curDailyLastTime)));
        DataProvider provider = WeatherInfoManager.createDataProvider(context, tmpToken, lat, lon,
                WeatherInfoManager.getLanguage(), false,
                date, userToken);
        if (provider == null) {
            throw new Exception("DataProvider is null");
        }

        ArrayList<Gate.UrlInfo> lst = new ArrayList<>();
        long t1, t2;

        t1 = System.currentTimeMillis();
        Gate.UrlInfo curWeatherUI = new Gate.UrlInfo(1, "W");
        lst.add(curWeatherUI);
        Gate.UrlInfo curWeatherForecastUI = new Gate.UrlInfo(2, "F");
        lst.add(curWeatherForecastUI);

        // drsl is true when the helper reports the stored daily-forecast time as matching today's
        // date. In that case the "D" request is skipped and the cached daily data is written back
        // unchanged.
        boolean drsl = DateTimeHelper.isDateEquals(MyConfigManager.getLongFromString(curDailyLastTime, 0L));

        Gate.UrlInfo curDailyForecastUI = new Gate.UrlInfo(3, "D");
        if (!drsl) {
            lst.add(curDailyForecastUI);
        }

        // The Kp index is refreshed only when the helper's 45-minute check (2,700,000 ms) fails.
        // The flag is inverted so that krsl means "fetch now".
        boolean krsl = DateTimeHelper.isCurTimeLessThanEquals(curKpiLastTime, 2700000L);
        krsl = !krsl;

        Gate.UrlInfo curKpiUI = new Gate.UrlInfo(5, "K");
        if (krsl) {
            lst.add(curKpiUI);
        } else {
            // Copying the cached Kp value into the unused request lets the later put on slot 27
            // use curKpiUI.result in both cases.
            curKpiUI.result = curKpiInfo;
        }

        // Fills the result field of each listed UrlInfo. Requests left off the list keep their
        // preset result or stay null.
        provider.getCombinedInformation(network, lst);

        // Clears the wrapper map so that only the slots put below go into this write and
        // broadcast.
        cfg.clearHM();

        cfg.put(4, curWeatherUI.result);
        cfg.put(5, curWeatherForecastUI.result);
        cfg.put(24, lat);
        cfg.put(25, lon);
        cfg.put(23, locMethod);

        // A single timestamp string marks every slot that counts as updated in this run, including
        // the later air-quality stamps.
        nowWeatherResult = String.valueOf(System.currentTimeMillis());
        cfg.put(3, nowWeatherResult);

        if (!drsl) {
            cfg.put(6, nowWeatherResult);
            cfg.put(7, curDailyForecastUI.result);
            cfg.put(8, lat);
            cfg.put(9, lon);
        } else {
            cfg.put(6, curDailyLastTime);
            cfg.put(7, curDailyResult);
            cfg.put(8, curDailyLatitude);
            cfg.put(9, curDailyLongitude);
        }

        cfg.put(27, curKpiUI.result);
        // The Kp timestamp advances only when the value was actually requested.
        cfg.put(28, krsl ? nowWeatherResult : curKpiLastTime);

        // Cached air-quality data is carried into the first write so the early broadcast still has
        // it; fresh values come from batch two.
        cfg.put(18, curAqiInfo);
        cfg.put(19, curAqiLastTime);
        cfg.put(20, "1");

        cfg.put(29, curAqiOpForecast);
        cfg.put(30, curAqiOpLastTime);

        cfg.put(2, curUnitsFormat);
        cfg.put(26, String.valueOf(cfg.getProvider()));

        nextCityName = "";
        nextCountryName = "";

        // The city and country names are read from the weather JSON only for provider 0. For other
        // providers the country stays "", so getLocalizedCityName takes its default-locale branch.
        if (curWeatherUI.result != null &&
                cfg.getProvider() == 0) {
            nextCityName = getCityNameFromJsonString(curWeatherUI.result);
            nextCountryName = getCountryNameFromJsonString(curWeatherUI.result);

            Logger.drg(TAG, "nextCityName : " + nextCityName);
        }

        cfg.put(15, nextCityName);

        boolean needGeo = false;
        // Reverse geocoding is needed when the point lies outside radius 0.02 of the last geocoded
        // point (slots 13/14), or when both street-level parts are empty. Otherwise the stored
        // names and geo info are kept.
        boolean isInR = Geolocation.isCoordinatesInRadius(lat, lon, curEscCitLatitude, curEscCitLongitude, 0.02);

        if (!isInR || (newCitySubLocality.isEmpty() && newCityThoroughFare.isEmpty())) {
            cfg.put(16, "1");
            needGeo = true;
            Logger.s(TAG, "reverse geo NEEDED");
        } else {
            cfg.put(10, newCityNameLocalized);
            cfg.put(11, newCitySubLocality);
            cfg.put(12, newCityThoroughFare);
            cfg.put(17, cityGeoInfo);
            Logger.s(TAG, "reverse geo NOT needed: ");
        }

        HashMap<String, String> hm = cfg.getHM();
        MyConfigManager.setValues(context,
                hm,
                new String[] { "keyLocationLatitude", "keyLocationLongitude", "key.loc.rec.tm", PREF_UNITS_FORMAT,
                        KEY_PROCESSED_PROVIDER, KEY_AQI_INFO, KEY_AQI_LAST_TIME, KEY_AQI_WAITING, KEY_CITY_NAME_WAITING,
                        KEY_AQI_OP_FORECAST, KEY_AQI_OP_LAST_TIME
                } );

        // Broadcasting here lets receivers show the main weather before the slower geocoding and
        // second network batch.
        sendBroadcastSuccess(hm);

        t2 = System.currentTimeMillis();
        Logger.s(TAG, "Dur#1: " + (t2 - t1));

        lst.clear();

        if (needGeo) {
            WeatherAddress waddr = getLocalizedCityName(context, nextCountryName, lat, lon);
            Logger.drg(TAG, "Localized CityName (" + nextCountryName + "): " + waddr);
            cfg.clearHM();

            // Only a successful lookup records the geocoded point in slots 13/14. On failure the
            // names are blanked but the point is left as it was, so the next run sees needGeo
            // again.
            if (!waddr.cityName.isEmpty()) {
                cfg.put(10, waddr.cityName);
                cfg.put(11, waddr.subLocality);
                cfg.put(12, waddr.thoroughFare);

                cfg.put(13, lat);
                cfg.put(14, lon);

                hm = cfg.getHM();
                MyConfigManager.setValues(context, hm);
                sendBroadcastSuccessAdditional(hm, DATA_FLAG_GEO, false);
            } else {
                cfg.put(10, "");
                cfg.put(11, "");
                cfg.put(12, "");

                hm = cfg.getHM();
                MyConfigManager.setValues(context, hm);
            }
        }

        // Second batch: the subscription and air quality are always requested, geo only when
        // geocoding was needed, and the air-quality forecast only when stale.
        Gate.UrlInfo subsULI = new Gate.UrlInfo(0, "S");
        lst.add(subsULI);

        Gate.UrlInfo geoULI = new Gate.UrlInfo(6, "G");
        if (needGeo) {
            lst.add(geoULI);
        }

        Gate.UrlInfo aqiULI = new Gate.UrlInfo(4, "A");
        lst.add(aqiULI);

        // The air-quality forecast is refetched when the helper's 8-hour check (28,800,000 ms)
        // fails; otherwise the cached value is reused and its timestamp kept.
        boolean aresl = DateTimeHelper.isCurTimeLessThanEquals(curAqiOpLastTime, 28800000L);
        aresl = !aresl;
        Gate.UrlInfo aqiOpULI = new Gate.UrlInfo(7, "P");
        if (aresl) {
            lst.add(aqiOpULI);
        } else {
            aqiOpULI.result = curAqiOpForecast;
        }

        provider.getCombinedInformation(network, lst);
        cfg.clearHM();

        Subscription subs = Subscription.createSubscriptionFromJsonString(subsULI.result);

        // A token sent by the server is adopted only when no local token exists. In every case the
        // token in use is stored on the subscription before it is saved.
        if (tmpToken.isEmpty() && subs != null &&
                subs.tmpToken != null && !subs.tmpToken.isEmpty()) {
            tmpToken = subs.tmpToken;
            provider.setPurchaseToken(tmpToken);
        }

        if (subs != null) {
            subs.token = tmpToken;
            Subscription.setSubscription(subs);
            Logger.s(TAG, subs.toString());
        }

        if (subs != null) {
            // Subscription fields are appended to the wrapper's map, so they travel in the final
            // write and broadcast.
            Subscription.appendSubscriptionInfo(subs, cfg.getHM());
        }

        String curTimeStr = nowWeatherResult;

        // The air-quality timestamp is set to now even when the request returned nothing, in which
        // case an empty string is stored.
        cfg.put(18, aqiULI.result == null ? "" : aqiULI.result);
        cfg.put(19, curTimeStr);

        cfg.put(29, aqiOpULI.result == null ? "" : aqiOpULI.result);
        cfg.put(30, aresl ? curTimeStr : curAqiOpLastTime);

        String curCityName = "";
        boolean geoSuccess = false;

        // From the returned places, the one nearest the fetch point gives the city name in slot
        // 15, and the whole list is stored in slot 17. An empty list or an unparsable point leaves
        // both slots untouched.
        if (geoULI.result != null) {
            ArrayList<GeoInfo> cGeos = GeoInfo.createGeoInfoList(geoULI.result, WeatherInfoManager.getLanguage());
            if (cGeos.size() > 0) {
                for (GeoInfo geo : cGeos) {
                    Logger.drg(TAG, geo.toString());
                }

                GeoInfo currentGeo = GeoInfo.createGeoInfo(lat, lon);
                if (currentGeo != null) {
                    for (GeoInfo geo : cGeos) {
                        geo.setDistance(GeoInfo.getDistance(currentGeo, geo));
                    }

                    geoSuccess = true;
                    GeoInfo nearestGeo = GeoInfo.getNearestGeoInfo(currentGeo, cGeos);
                    curCityName = nearestGeo.getCity();

                    cfg.put(15, curCityName);
                    cfg.put(17, GeoInfo.toStorageString(cGeos));
                }
            }
        } else if (needGeo) {
            // When geo was requested but returned nothing, the stored geo info is cleared.
            cfg.put(17, "");
        }

        cfg.put(2, curUnitsFormat);

        hm = cfg.getHM();
        MyConfigManager.setValues(context, hm, new String[] { PREF_UNITS_FORMAT });
        // The flags are built from what arrived in batch two. Example: a subscription and air
        // quality without geo give 1 | 2 = 3.
        int flag = 0;
        if (subs != null) {
            flag |= DATA_FLAG_SUBS;
        }
        if (aqiULI.hasResult()) {
            flag |= DATA_FLAG_AQI;
        }
        if (geoSuccess) {
            flag |= DATA_FLAG_GEO_INFO;
        }
        sendBroadcastSuccessAdditional(hm, flag, updateWidgets);

        t1 = System.currentTimeMillis();
        Logger.s(TAG, "Dur#2: " + (t1 - t2));
    }//receiveWeatherInfoFromService

    /**
     * Another-city fetch for the given coordinates. It writes only the KEY_AC_* cache, through
     * saveWeatherForAnotherCityToSharedPreferences, once after each batch. It sends the
     * ANOTHER_CITY broadcasts and never touches the device-location keys.
     */
    private void receiveWeatherInfoFromServiceForAnotherCity(String lat, String lon) throws Exception {
        ConfigWrapper cfg = ConfigWrapper.createForAnotherCity(context, lat, lon);

        String tmpToken = cfg.get(1);
        String userToken = cfg.get(31);
        String newUnitsFormat = cfg.get(2);
        String curUnitsFormat, curKpiInfo = cfg.get(27);
        String nowWeatherResult;

        if (newUnitsFormat.isEmpty()) {
            curUnitsFormat = "metric";
        } else {
            curUnitsFormat = newUnitsFormat;
        }

        // Unlike the device path, the provider always gets today's date here.
        String date = DateTimeHelper.getDate(Calendar.getInstance());

        DataProvider provider = WeatherInfoManager.createDataProvider(context, tmpToken, lat, lon,
                WeatherInfoManager.getLanguage(), true,
                date, userToken);
        if (provider == null) {
            throw new Exception("DataProvider is null");
        }

        ArrayList<Gate.UrlInfo> lst = new ArrayList<>();
        long t1, t2;

        t1 = System.currentTimeMillis();
        Gate.UrlInfo curWeatherUI = new Gate.UrlInfo(1, "W");
        lst.add(curWeatherUI);
        Gate.UrlInfo curWeatherForecastUI = new Gate.UrlInfo(2, "F");
        lst.add(curWeatherForecastUI);

        provider.getCombinedInformation(network, lst);

        cfg.clearHM();

        cfg.put(4, curWeatherUI.result);
        cfg.put(5, curWeatherForecastUI.result);
        cfg.put(24, lat);
        cfg.put(25, lon);

        nowWeatherResult = String.valueOf(System.currentTimeMillis());
        cfg.put(3, nowWeatherResult);

        cfg.put(27, curKpiInfo);
        // Air-quality slots are blanked and their times set to "0", so the first save and
        // broadcast carry no stale air-quality data; batch two refills them.
        cfg.put(18, "");
        cfg.put(19, "0");
        cfg.put(20, "1");

        cfg.put(29, "");
        cfg.put(30, "0");

        cfg.put(2, curUnitsFormat);
        cfg.put(26, String.valueOf(cfg.getProvider()));

        // nowWeatherResult is reused from here on to hold the city name, after its timestamp has
        // already been stored in slot 3.
        nowWeatherResult = "";

        if (curWeatherUI.result != null &&
                cfg.getProvider() == 0) {
            nowWeatherResult = getCityNameFromJsonString(curWeatherUI.result);

            Logger.drg(TAG, "nextCityName : " + nowWeatherResult);
        } else {
            // Providers other than 0 get no name from the weather JSON, so slot 16 is set to "1"
            // and the name is expected from the geo request below.
            cfg.put(16, "1");
        }

        cfg.put(15, nowWeatherResult);

        saveWeatherForAnotherCityToSharedPreferences(context, cfg);
        sendBroadcastSuccessForAnotherCity(cfg.getHM());

        t2 = System.currentTimeMillis();
        Logger.s(TAG, "Dur#1: " + (t2 - t1));

        lst.clear();

        // Geo is requested only for provider 1, the same case that left the city name blank above.
        Gate.UrlInfo cityGeoULI = new Gate.UrlInfo(6, "G");
        if (cfg.getProvider() == 1) {
            lst.add(cityGeoULI);
        }

        Gate.UrlInfo aqiULI = new Gate.UrlInfo(4, "A");
        lst.add(aqiULI);

        Gate.UrlInfo aqiOpULI = new Gate.UrlInfo(7, "P");
        lst.add(aqiOpULI);

        provider.getCombinedInformation(network, lst);

        cfg.put(18, aqiULI.result == null ? "" : aqiULI.result);
        cfg.put(29, aqiOpULI.result == null ? "" : aqiOpULI.result);

        String curCityName = "";
        boolean geoSuccess = false;

        if (cityGeoULI.result != null) {
            ArrayList<GeoInfo> cGeos = GeoInfo.createGeoInfoList(cityGeoULI.result, WeatherInfoManager.getLanguage());
            if (cGeos.size() > 0) {
                GeoInfo currentGeo = GeoInfo.createGeoInfo(lat, lon);
                if (currentGeo != null) {
                    for (GeoInfo geo : cGeos) {
                        geo.setDistance(GeoInfo.getDistance(currentGeo, geo));
                    }

                    GeoInfo nearestGeo = GeoInfo.getNearestGeoInfo(currentGeo, cGeos);
                    curCityName = nearestGeo.getCity();

                    cfg.put(15, curCityName);
                    geoSuccess = true;
                    cfg.put(17, GeoInfo.toStorageString(cGeos));
                }
            }
        }

        // The second save rewrites all 13 another-city keys, now with the air-quality and geo
        // results.
        saveWeatherForAnotherCityToSharedPreferences(context, cfg);

        // The broadcast map reuses the device-location key names but fills them from the
        // another-city wrapper. Example: air quality plus geo give the flag 2 | 4 | 8 = 14.
        HashMap<String, String> hm = new HashMap<>();
        int aqiFlag = 0;
        if (aqiULI.hasResult()) {
            aqiFlag |= DATA_FLAG_AQI;
            hm.put(KEY_AQI_INFO, cfg.get(18));
            hm.put(KEY_AQI_OP_FORECAST, cfg.get(29));
        }
        if (geoSuccess) {
            aqiFlag |= DATA_FLAG_GEO | DATA_FLAG_GEO_INFO;
            hm.put(KEY_CITY_NAME, cfg.get(15));
            hm.put(KEY_CITY_GEO_INFO, cfg.get(17));
        }
        sendBroadcastSuccessAdditionalForAnotherCity(hm, aqiFlag);

        t1 = System.currentTimeMillis();
        Logger.s(TAG, "Dur#2: " + (t1 - t2));
    }//receiveWeatherInfoFromServiceForAnotherCity

    /**
     * FIFO queue of pending command Intents. Every access goes through synchronized methods on
     * this object, which also serves as the wait/notify monitor.
     */
    private final ArrayList<Intent> commands = new ArrayList<>();

    /**
     * Queues a command and wakes the worker. If NetworkWork reports a network-appearance timeout,
     * an app update immediately gets a "timeout" error broadcast but is still queued.
     */
    synchronized void addCommand(Intent intent) {
        if (getNetworkAppearanceTimeout()) {
            String command = intent.getStringExtra(BROADCAST_COMMAND);
            if (command != null && command.contentEquals(COMMAND_UPDATE_APP)) {
                sendBroadcastError("timeout");
            }
        }

        // A command equal to one already waiting is dropped. Another-city commands are exempt
        // because each carries its own coordinates, and an Intent without a command string is
        // never deduplicated.
        if (!commands.isEmpty()) {
            String curCommand = intent.getStringExtra(BROADCAST_COMMAND);
            if (curCommand != null && !curCommand.contentEquals(COMMAND_ANOTHER_CITY)) {
                //одинаковые команды в очереди не дублируются
                for (Intent tmpCommand : commands) {
                    String taskCommand = tmpCommand.getStringExtra(BROADCAST_COMMAND);
                    if (taskCommand != null) {
                        if (curCommand.contentEquals(taskCommand)) {
                            Logger.s(TAG, "Duplicate cmd : " + curCommand);
                            return;
                        }
                    }
                }
            }
        }

        commands.add(intent);
        // Wakes waitCommand, which holds the same monitor.
        notify();
    }

    /**
     * Removes and returns the oldest command, or null when the queue is empty, which ends the work
     * loop.
     */
    private synchronized Intent getCommand() {
        if (commands.isEmpty()) {
            return null;
        }

        Intent res = commands.get(0);
        commands.remove(0);
        return res;
    }

    private synchronized void waitCommand() throws Exception {
        // The loop re-checks the queue after every wakeup, and wait releases the monitor so
        // addCommand can add to the queue meanwhile.
        while (commands.isEmpty()) {
            wait();
        }
    }

    //собирает все команды обновления виджетов из очереди: 0 - виджет города, 1 - виджет прогноза по дням
    private synchronized HashMap<Integer, int[]> joinWidgetCommands(AppWidgetManager appWidgetManager, Intent curIntent) {
        // Merges the current widget command with every widget command still queued, removing them,
        // and returns widget ids per target: 0 for the city widget, 1 for the daily-forecast
        // widget. Example: current UPDATE_WIDGET with a queue of [UPDATE_APP, UPDATE_WIDGET_DAILY]
        // gives targets {0, 1} and leaves [UPDATE_APP].
        HashMap<Integer, int[]> hm = new HashMap<>();
        HashSet<Integer> widgetIds = new HashSet<>();
        String commandStr;
        // The scan walks from the last index down to 0, so removing an element only shifts entries
        // that have already been visited.
        int start = commands.size();

        do {
            commandStr = curIntent.getStringExtra(BROADCAST_COMMAND);

            if (commandStr != null) {
                switch (commandStr) {
                    case COMMAND_UPDATE_ALL_WIDGETS_WITH_IDS:
                    case COMMAND_UPDATE_ALL_WIDGETS:
                        widgetIds.add(0);
                        widgetIds.add(1);
                        // On the first pass curIntent has already been taken out by getCommand, so
                        // this remove finds nothing; it matters for the queued entries.
                        commands.remove(curIntent);
                        break;
                    case COMMAND_UPDATE_WIDGET_DAILY_FORECAST:
                        widgetIds.add(1);
                        commands.remove(curIntent);
                        break;
                    case COMMAND_UPDATE_WIDGET:
                        widgetIds.add(0);
                        commands.remove(curIntent);
                        break;
                }
            }
        } while (--start >= 0 && (curIntent = commands.get(start)) != null);

        // A failure to look up ids for one target is logged and leaves that target out of the map,
        // while the other target can still be updated.
        for (int target : widgetIds) {
            try {
                switch (target) {
                    case 1:
                        int[] ids = appWidgetManager.getAppWidgetIds(new ComponentName(context, WeatherAppWidgetDailyForecast.class));
                        hm.put(target, ids);
                        break;
                    case 0:
                        ids = appWidgetManager.getAppWidgetIds(new ComponentName(context, WeatherAppWidget.class));
                        hm.put(target, ids);
                        break;
                }
            } catch (Exception e) {
                Logger.onErrorLog(e);
            }
        }

        return hm;
    }//joinWidgetCommands

    /**
     * Waits once for the first command, then handles commands until the queue is empty. An
     * exception while waiting runs afterWork and returns. A failing command sends an error
     * broadcast and the loop continues with the next one.
     */
    @Override
    protected void work() {
        Logger.s(TAG, "Weather.run : START");

        try {
            waitCommand();
        } catch (Exception e) {
            Logger.s(TAG, "Thread aborted : " + e.getMessage());
            afterWork();
            return;
        }

        while (true) {
            String command = "";
            try {
                Intent curIntent = getCommand();
                if (curIntent == null)
                    return;

                command = curIntent.getStringExtra(BROADCAST_COMMAND);
                Logger.s(TAG, "command from queue : " + command);

                // A command without a string is treated as an update of all widgets and written
                // back into the Intent, so joinWidgetCommands sees it too.
                if (command == null) {
                    command = COMMAND_UPDATE_ALL_WIDGETS;
                    curIntent.putExtra(BROADCAST_COMMAND, command);
                }

                // The cache counts as current only when it is fresh under the 30-minute rule and
                // the stored location lies within radius 0.2 of the point the weather was fetched
                // for. That radius is ten times the 0.02 used for reverse geocoding.
                boolean isActualWidget = isWeatherRelevance(context);
                if (isActualWidget) {
                    ConfigWrapper cfg = ConfigWrapper.createForWeatherRelevanceFromLocation(context);
                    String lat = cfg.get(21);
                    String lon = cfg.get(22);
                    String realCityLat = cfg.get(24);
                    String realCityLon = cfg.get(25);

                    isActualWidget = Geolocation.isCoordinatesInRadius(lat, lon, realCityLat, realCityLon, 0.2);
                }

                if (command.startsWith(COMMAND_UPDATE_WIDGET)) {
                    // Widgets trigger a fetch only when the cache is not current and a location is
                    // stored. The fetch passes false, because the widgets are redrawn right below.
                    if (!isActualWidget) {
                        if (Geolocation.isLocationPresentInSharedPreferences(context)) {
                            receiveWeatherInfoFromService(false);
                        }
                    }

                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

                    HashMap<Integer, int[]> hm = joinWidgetCommands(appWidgetManager, curIntent);
                    for (int key : hm.keySet()) {
                        int[] ids = hm.get(key);
                        if (ids != null) {
                            WeatherAppWidgetManager.updateWidget(context, appWidgetManager, ids, key);
                        }
                    }
                    Notice.updateWeatherNotification(context);
                } else if (command.contentEquals(COMMAND_UPDATE_APP)) {
                    // For an app update, a stale cache without a stored location, or a current
                    // cache, gets an empty success broadcast; otherwise the fetch runs and asks
                    // receivers to update widgets.
                    if (!isActualWidget) {
                        if (Geolocation.isLocationPresentInSharedPreferences(context)) {
                            receiveWeatherInfoFromService(true);
                        } else {
                            sendEmptyBroadcastSuccess();
                        }
                    } else {
                        sendEmptyBroadcastSuccess();
                    }
                } else if (command.contentEquals(COMMAND_ANOTHER_CITY)) {
                    // The target coordinates come from the Intent extras, not from the stored
                    // location.
                    String latitude = curIntent.getStringExtra("keyLocationLatitude");
                    String longitude = curIntent.getStringExtra("keyLocationLongitude");

                    receiveWeatherInfoFromServiceForAnotherCity(latitude, longitude);
                }
            } catch (Throwable e) {
                // command is still "" when the failure happened before it was read from the
                // Intent.
                sendBroadcastError(command);
                Logger.onErrorLog(e);
            }
        }
    }//work()

    @Override
    protected void log(String message) {
        Logger.s(TAG, message);
    }

    @Override
    protected void log(Throwable e) {
        Logger.e(TAG, e);
        Logger.onErrorLog(e);
    }

    /**
     * Reports a network-appearance timeout from NetworkWork to receivers as an error broadcast
     * with the command "timeout".
     */
    @Override
    protected void onNetworkAppearanceTimeout() {
        log("timeout");
        sendBroadcastError("timeout");
    }

    /**
     * Tells receivers that the command finished without new data, and not to update widgets.
     */
    private void sendEmptyBroadcastSuccess() {
        Logger.s(TAG, "sendBroadcastSuccess EMPTY");

        Intent intent = new Intent(ACTION_WEATHER_SUCCESS);
        intent.putExtra(BROADCAST_HAS_DATA, false);
        intent.putExtra(BROADCAST_UPDATE_WIDGET, false);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * First-batch broadcast. It always has data and never asks for a widget update; widget updates
     * are requested only through the additional broadcast.
     */
    private void sendBroadcastSuccess(HashMap<String, String> hm) {
        Logger.s(TAG, "sendBroadcastSuccess");

        Intent intent = new Intent(ACTION_WEATHER_SUCCESS);
        intent.putExtra(BROADCAST_HAS_DATA, true);
        intent.putExtra(BROADCAST_DATA, hm);
        intent.putExtra(BROADCAST_UPDATE_WIDGET, false);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * The aqiFlag parameter carries every DATA_FLAG_* bit, not just the air-quality one; it is put
     * under BROADCAST_DATA_FLAG.
     */
    private void sendBroadcastSuccessAdditional(HashMap<String, String> hm, int aqiFlag, boolean updateWidgets) {
        Logger.s(TAG, "sendBroadcastSuccessAdditional. widgets: " + updateWidgets);

        Intent intent = new Intent(ACTION_WEATHER_ADDITIONAL);
        intent.putExtra(BROADCAST_HAS_DATA, true);
        intent.putExtra(BROADCAST_DATA, hm);
        intent.putExtra(BROADCAST_DATA_FLAG, aqiFlag);
        intent.putExtra(BROADCAST_UPDATE_WIDGET, updateWidgets);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * Another-city counterpart of sendBroadcastSuccess, sent after the first save of the KEY_AC_*
     * cache.
     */
    private void sendBroadcastSuccessForAnotherCity(HashMap<String, String> hm) {
        Logger.s(TAG, "sendBroadcastSuccessForAnotherCity");

        Intent intent = new Intent(ACTION_WEATHER_ANOTHER_CITY);
        intent.putExtra(BROADCAST_HAS_DATA, true);
        intent.putExtra(BROADCAST_DATA, hm);
        intent.putExtra(BROADCAST_UPDATE_WIDGET, false);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * Another-city counterpart of sendBroadcastSuccessAdditional; it never requests a widget
     * update.
     */
    private void sendBroadcastSuccessAdditionalForAnotherCity(HashMap<String, String> hm, int aqiFlag) {
        Logger.s(TAG, "sendBroadcastSuccessAdditionalForAnotherCity");

        Intent intent = new Intent(ACTION_WEATHER_ANOTHER_CITY_ADDITIONAL);
        intent.putExtra(BROADCAST_HAS_DATA, true);
        intent.putExtra(BROADCAST_DATA, hm);
        intent.putExtra(BROADCAST_UPDATE_WIDGET, false);
        intent.putExtra(BROADCAST_DATA_FLAG, aqiFlag);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * The error names the failed command, so receivers can tell an app update, a widget refresh or
     * a timeout apart.
     */
    private void sendBroadcastError(String command) {
        Logger.s(TAG, "sendBroadcastError : " + command);

        Intent intent = new Intent(ACTION_WEATHER_ERROR);
        intent.putExtra(Weather.BROADCAST_COMMAND, command);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * True for every relevance level except RELEVANCE_EXPIRE, which means the cache is at most 48
     * hours old.
     */
    public static boolean isWeatherNotExpire(int weather_expire_type) {
        return !(weather_expire_type == RELEVANCE_EXPIRE);
    }

    /**
     * True only for RELEVANCE_MINIMUM, the same 30-minute window used by the Context overload.
     */
    public static boolean isWeatherRelevance(int weather_expire_type) {
        return weather_expire_type == RELEVANCE_MINIMUM;
    }
}//Weather
