/*
 * Holds an in-memory snapshot of stored weather, location, city, air-quality, index and purchase
 * settings read through MyConfigManager, and lets callers address each value by a fixed integer id
 * instead of its stored key name. Each factory builds an instance, fixes the provider (from
 * Weather.getWeatherProvider, from a map entry or from an argument), calls init to build the
 * id-to-key tables for that provider, and then fills HM with just the keys its use case needs. get
 * and put translate an id through the read or write table and touch only HM. Ids without a mapping
 * read as "" and are ignored on write. The map returned by getHM is the same live object that put
 * changes.
 */
package talvator.com.weather;

import android.content.Context;

import java.util.HashMap;

import talvator.com.weather.helpers.MyConfigManager;

public class ConfigWrapper {

    /**
     * Logical ids accepted by get and put. init turns each into a provider-specific key, and one
     * stored key can sit behind several ids: for provider 1, the info, forecast and daily forecast
     * ids all read "keymnwi".
     */
    public static final int WRAPPER_PURCHASE_TOKEN = 1;
    /**
     * Package-private, unlike the other ids, so only code in this package can name it. It maps to
     * "gpb.subs.rpt" under both providers.
     */
    static final int WRAPPER_REAL_PURCHASE_TOKEN = 31;
    public static final int WRAPPER_UNITS_FORMAT = 2;
    public static final int WRAPPER_WEATHER_LAST_TIME = 3;
    public static final int WRAPPER_WEATHER_INFO = 4;
    public static final int WRAPPER_WEATHER_FORECAST = 5;
    public static final int WRAPPER_WEATHER_DAILY_FORECAST_LAST_TIME = 6;
    public static final int WRAPPER_WEATHER_DAILY_FORECAST = 7;
    public static final int WRAPPER_WDF_LATITUDE = 8;
    public static final int WRAPPER_WDF_LONGITUDE = 9;
    public static final int WRAPPER_CITY_NAME_LOCALIZED = 10;
    public static final int WRAPPER_CITY_SUB_LOCALITY = 11;
    public static final int WRAPPER_CITY_THOROUGH_FARE = 12;
    public static final int WRAPPER_CITY_NL_LAT = 13;
    public static final int WRAPPER_CITY_NL_LON = 14;
    public static final int WRAPPER_CITY_NAME = 15;
    public static final int WRAPPER_CITY_NAME_WAITING = 16;
    public static final int WRAPPER_CITY_GEO_INFO = 17;
    public static final int WRAPPER_AQI_INFO = 18;
    public static final int WRAPPER_AQI_LAST_TIME = 19;
    public static final int WRAPPER_AQI_WAITING = 20;
    public static final int WRAPPER_LOCATION_LATITUDE = 21;
    public static final int WRAPPER_LOCATION_LONGITUDE = 22;
    public static final int WRAPPER_LOCATION_RECEIPT_TIME = 23;
    public static final int WRAPPER_LOCATION_PROCESSED_LATITUDE = 24;
    public static final int WRAPPER_LOCATION_PROCESSED_LONGITUDE = 25;
    public static final int WRAPPER_PROCESSED_PROVIDER = 26;
    public static final int WRAPPER_KP_INDEX_INFO = 27;
    public static final int WRAPPER_KP_INDEX_LAST_TIME = 28;
    public static final int WRAPPER_AQI_OP_FORECAST = 29;
    public static final int WRAPPER_AQI_OP_LAST_TIME = 30;
    /**
     * Used only by the factories while loading values; get and put never touch it.
     */
    private final Context context;
    /**
     * Loaded values keyed by stored key names, not by ids. It is null until a factory assigns it,
     * and get and put treat null as nothing loaded.
     */
    private HashMap<String, String> HM;
    /**
     * Selects the key tables in init: 1 picks the provider-1 names, and every other value,
     * including 0, picks the default names.
     */
    private int provider;
    /**
     * Read and write tables are kept apart so some ids can be read but not written. Examples are
     * the raw location under both providers and, for provider 1, the forecast ids that share the
     * info key.
     */
    private final HashMap<Integer, String> keyMapRead = new HashMap<>();
    private final HashMap<Integer, String> keyMapWrite = new HashMap<>();

    /**
     * Private so instances come only from the factories, each of which runs init before returning.
     */
    private ConfigWrapper(Context context) {
        this.context = context;
    }

    /**
     * Loads what a weather request needs: purchase tokens, the raw location with its receipt time,
     * units, cached air-quality and index data, and city details. Provider 1 adds its single
     * weather time key, while the default provider adds the daily forecast, its time and its WDF
     * coordinates.
     */
    public static ConfigWrapper createForWeatherInfoRequests(Context context) {
        ConfigWrapper cw = new ConfigWrapper(context);
        cw.initForWeatherInfoRequests();
        return cw;
    }

    /**
     * Loads only the weather last-time key and the cached weather payload keys of the current
     * provider.
     */
    public static ConfigWrapper createForWeatherRelevance(Context context) {
        ConfigWrapper cw = new ConfigWrapper(context);
        cw.initForWeatherRelevance();
        return cw;
    }

    /**
     * Loads both the raw and the processed location pairs, so a caller can compare them through
     * the location ids.
     */
    public static ConfigWrapper createForWeatherRelevanceFromLocation(Context context) {
        ConfigWrapper cw = new ConfigWrapper(context);
        cw.initForWeatherRelevanceFromLocation();
        return cw;
    }

    /**
     * Loads stored weather, city, air-quality, index and location data. When the processed
     * location is missing, it is filled from the raw one.
     */
    public static ConfigWrapper createForWeatherInfoObservableFromConfig(Context context) {
        ConfigWrapper cw = new ConfigWrapper(context);
        cw.initForWeatherInfoObservableFromConfig();
        return cw;
    }

    /**
     * Rebuilds a wrapper from a plain map. The provider comes from its "keyprocprov" entry,
     * falling back to 0 (default keys) when absent, and that entry is dropped from the copy.
     * Afterwards getProvider returns the value, but get(WRAPPER_PROCESSED_PROVIDER) reads "".
     */
    public static ConfigWrapper createFromHashMap(Context context, HashMap<String, String> hashMap) {
        ConfigWrapper cw = new ConfigWrapper(context);
        // The provider must be set before init, because init picks the key tables from it.
        cw.provider = MyConfigManager.getIntFromHashMap(hashMap, "keyprocprov", 0);
        cw.init();
        // Copies the caller's map, so the remove below and later put or clearHM calls leave the
        // caller's map untouched.
        cw.HM = new HashMap<>();
        cw.HM.putAll(hashMap);
        cw.HM.remove("keyprocprov");
        return cw;
    }

    /**
     * Builds a wrapper for coordinates passed in by the caller instead of the stored location. The
     * given lat and lon are readable through the raw location ids, and put cannot replace them
     * because those ids have no write key.
     */
    public static ConfigWrapper createForAnotherCity(Context context, String lat, String lon) {
        ConfigWrapper cw = new ConfigWrapper(context);
        cw.initForAnotherCity(lat, lon);
        return cw;
    }

    /**
     * Loads the cached weather payload keys, the units and both city names.
     */
    public static ConfigWrapper createForWidgetUpdate(Context context) {
        ConfigWrapper cw = new ConfigWrapper(context);
        cw.initForWidgetUpdate();
        return cw;
    }

    /**
     * Starts with an empty HM for the given provider, so every get returns "" until values are
     * put.
     */
    public static ConfigWrapper createEmpty(Context context, int provider) {
        ConfigWrapper cw = new ConfigWrapper(context);
        cw.provider = provider;
        cw.init();
        cw.HM = new HashMap<>();
        return cw;
    }

    // Maps wrapper ids to the config keys of the current provider; the raw location is read-only
    private void init() {
        // Clearing first means a repeated call replaces the tables instead of mixing two
        // providers' keys.
        keyMapRead.clear();
        keyMapWrite.clear();
        switch (provider) {
            // Under provider 1, the info, forecast and daily forecast ids all read "keymnwi", and
            // both time ids read "keymnwltm". The WDF coordinate ids are not mapped, so get
            // returns "" for them.
            case 1:
                keyMapRead.put(WRAPPER_PURCHASE_TOKEN, "purchaseToken");
                keyMapRead.put(WRAPPER_UNITS_FORMAT, "unitsFormat");
                keyMapRead.put(WRAPPER_WEATHER_LAST_TIME, "keymnwltm");
                keyMapRead.put(WRAPPER_WEATHER_INFO, "keymnwi");
                keyMapRead.put(WRAPPER_WEATHER_FORECAST, "keymnwi");
                keyMapRead.put(WRAPPER_WEATHER_DAILY_FORECAST_LAST_TIME, "keymnwltm");
                keyMapRead.put(WRAPPER_WEATHER_DAILY_FORECAST, "keymnwi");
                keyMapRead.put(WRAPPER_CITY_NAME_LOCALIZED, "keyCityNameLocalized");
                keyMapRead.put(WRAPPER_CITY_SUB_LOCALITY, "key.city.sub.loc");
                keyMapRead.put(WRAPPER_CITY_THOROUGH_FARE, "key.city.thor.fare");
                keyMapRead.put(WRAPPER_CITY_NL_LAT, "key.city.nl.lat");
                keyMapRead.put(WRAPPER_CITY_NL_LON, "key.city.nl.lon");
                keyMapRead.put(WRAPPER_CITY_NAME, "keyCityName");
                keyMapRead.put(WRAPPER_CITY_NAME_WAITING, "key.city.wait");
                keyMapRead.put(WRAPPER_CITY_GEO_INFO, "key.city.geo.info");
                keyMapRead.put(WRAPPER_AQI_INFO, "keyaqinfo");
                keyMapRead.put(WRAPPER_AQI_LAST_TIME, "key.aqi.lt");
                keyMapRead.put(WRAPPER_AQI_WAITING, "key.aqi.wait");
                keyMapRead.put(WRAPPER_LOCATION_LATITUDE, "keyLocationLatitude");
                keyMapRead.put(WRAPPER_LOCATION_LONGITUDE, "keyLocationLongitude");
                keyMapRead.put(WRAPPER_LOCATION_RECEIPT_TIME, "key.loc.rec.tm");
                // The processed location uses "keymnLocOldLat/Lon" here but "keyLocOldLat/Lon" in
                // the default branch, so values stored under one provider are not seen under the
                // other.
                keyMapRead.put(WRAPPER_LOCATION_PROCESSED_LATITUDE, "keymnLocOldLat");
                keyMapRead.put(WRAPPER_LOCATION_PROCESSED_LONGITUDE, "keymnLocOldLon");
                keyMapRead.put(WRAPPER_PROCESSED_PROVIDER, "keyprocprov");
                keyMapRead.put(WRAPPER_KP_INDEX_INFO, "keykpinfo");
                keyMapRead.put(WRAPPER_KP_INDEX_LAST_TIME, "keykpilt");
                keyMapRead.put(WRAPPER_AQI_OP_FORECAST, "key.aqi.op.fore");
                keyMapRead.put(WRAPPER_AQI_OP_LAST_TIME, "key.aqi.op.lt");
                keyMapRead.put(WRAPPER_REAL_PURCHASE_TOKEN, "gpb.subs.rpt");
                // The provider-1 write table leaves out the forecast, the daily forecast and its
                // time, the WDF coordinates and the raw location. A put to any of these ids does
                // nothing.
                keyMapWrite.put(WRAPPER_PURCHASE_TOKEN, "purchaseToken");
                keyMapWrite.put(WRAPPER_UNITS_FORMAT, "unitsFormat");
                keyMapWrite.put(WRAPPER_WEATHER_LAST_TIME, "keymnwltm");
                keyMapWrite.put(WRAPPER_WEATHER_INFO, "keymnwi");
                keyMapWrite.put(WRAPPER_CITY_NAME_LOCALIZED, "keyCityNameLocalized");
                keyMapWrite.put(WRAPPER_CITY_SUB_LOCALITY, "key.city.sub.loc");
                keyMapWrite.put(WRAPPER_CITY_THOROUGH_FARE, "key.city.thor.fare");
                keyMapWrite.put(WRAPPER_CITY_NL_LAT, "key.city.nl.lat");
                keyMapWrite.put(WRAPPER_CITY_NL_LON, "key.city.nl.lon");
                keyMapWrite.put(WRAPPER_CITY_NAME, "keyCityName");
                keyMapWrite.put(WRAPPER_CITY_NAME_WAITING, "key.city.wait");
                keyMapWrite.put(WRAPPER_CITY_GEO_INFO, "key.city.geo.info");
                keyMapWrite.put(WRAPPER_AQI_INFO, "keyaqinfo");
                keyMapWrite.put(WRAPPER_AQI_LAST_TIME, "key.aqi.lt");
                keyMapWrite.put(WRAPPER_AQI_WAITING, "key.aqi.wait");
                keyMapWrite.put(WRAPPER_LOCATION_RECEIPT_TIME, "key.loc.rec.tm");
                keyMapWrite.put(WRAPPER_LOCATION_PROCESSED_LATITUDE, "keymnLocOldLat");
                keyMapWrite.put(WRAPPER_LOCATION_PROCESSED_LONGITUDE, "keymnLocOldLon");
                keyMapWrite.put(WRAPPER_PROCESSED_PROVIDER, "keyprocprov");
                keyMapWrite.put(WRAPPER_KP_INDEX_INFO, "keykpinfo");
                keyMapWrite.put(WRAPPER_KP_INDEX_LAST_TIME, "keykpilt");
                keyMapWrite.put(WRAPPER_AQI_OP_FORECAST, "key.aqi.op.fore");
                keyMapWrite.put(WRAPPER_AQI_OP_LAST_TIME, "key.aqi.op.lt");
                keyMapWrite.put(WRAPPER_REAL_PURCHASE_TOKEN, "gpb.subs.rpt");
                break;
            default:
                keyMapRead.put(WRAPPER_PURCHASE_TOKEN, "purchaseToken");
                keyMapRead.put(WRAPPER_UNITS_FORMAT, "unitsFormat");
                keyMapRead.put(WRAPPER_WEATHER_LAST_TIME, "keyWeatherLastTime");
                keyMapRead.put(WRAPPER_WEATHER_INFO, "keyWeatherInfo");
                keyMapRead.put(WRAPPER_WEATHER_FORECAST, "keyWeatherForecast");
                keyMapRead.put(WRAPPER_WEATHER_DAILY_FORECAST_LAST_TIME, "keyWeatherDailyForecastLT");
                keyMapRead.put(WRAPPER_WEATHER_DAILY_FORECAST, "keyWeatherDailyForecast");
                keyMapRead.put(WRAPPER_WDF_LATITUDE, "keyWDFLat");
                keyMapRead.put(WRAPPER_WDF_LONGITUDE, "keyWDFLon");
                keyMapRead.put(WRAPPER_CITY_NAME_LOCALIZED, "keyCityNameLocalized");
                keyMapRead.put(WRAPPER_CITY_SUB_LOCALITY, "key.city.sub.loc");
                keyMapRead.put(WRAPPER_CITY_THOROUGH_FARE, "key.city.thor.fare");
                keyMapRead.put(WRAPPER_CITY_NL_LAT, "key.city.nl.lat");
                keyMapRead.put(WRAPPER_CITY_NL_LON, "key.city.nl.lon");
                keyMapRead.put(WRAPPER_CITY_NAME, "keyCityName");
                keyMapRead.put(WRAPPER_CITY_NAME_WAITING, "key.city.wait");
                keyMapRead.put(WRAPPER_CITY_GEO_INFO, "key.city.geo.info");
                keyMapRead.put(WRAPPER_AQI_INFO, "keyaqinfo");
                keyMapRead.put(WRAPPER_AQI_LAST_TIME, "key.aqi.lt");
                keyMapRead.put(WRAPPER_AQI_WAITING, "key.aqi.wait");
                keyMapRead.put(WRAPPER_LOCATION_LATITUDE, "keyLocationLatitude");
                keyMapRead.put(WRAPPER_LOCATION_LONGITUDE, "keyLocationLongitude");
                keyMapRead.put(WRAPPER_LOCATION_RECEIPT_TIME, "key.loc.rec.tm");
                keyMapRead.put(WRAPPER_LOCATION_PROCESSED_LATITUDE, "keyLocOldLat");
                keyMapRead.put(WRAPPER_LOCATION_PROCESSED_LONGITUDE, "keyLocOldLon");
                keyMapRead.put(WRAPPER_PROCESSED_PROVIDER, "keyprocprov");
                keyMapRead.put(WRAPPER_KP_INDEX_INFO, "keykpinfo");
                keyMapRead.put(WRAPPER_KP_INDEX_LAST_TIME, "keykpilt");
                keyMapRead.put(WRAPPER_AQI_OP_FORECAST, "key.aqi.op.fore");
                keyMapRead.put(WRAPPER_AQI_OP_LAST_TIME, "key.aqi.op.lt");
                keyMapRead.put(WRAPPER_REAL_PURCHASE_TOKEN, "gpb.subs.rpt");
                // The write table starts as a full copy, so every default-provider id writes the
                // same key it reads, apart from the pair removed next.
                keyMapWrite.putAll(keyMapRead);
                keyMapWrite.remove(WRAPPER_LOCATION_LATITUDE);
                keyMapWrite.remove(WRAPPER_LOCATION_LONGITUDE);
                break;
        }
    }

    /**
     * Reflects the provider the tables were built for; it never changes after the factory returns.
     */
    public int getProvider() {
        return provider;
    }

    /**
     * Returns the live map, not a copy. Changes made through it show up in later get calls, and
     * put results show up in it.
     */
    public HashMap<String, String> getHM() {
        return HM;
    }

    /**
     * Unlike get and put, it has no null check, so HM must already be assigned. After it runs,
     * every get returns "" until values are put again.
     */
    public void clearHM() {
        HM.clear();
    }

    /**
     * Returns "" in four cases: the id has no read key for this provider, HM is null, the key was
     * not loaded, or its value is null. A caller therefore cannot tell these cases from a stored
     * empty string. Example: with provider 1, get(WRAPPER_WDF_LATITUDE) finds no key and returns
     * "", while get(WRAPPER_WEATHER_FORECAST) looks up "keymnwi" and returns the same payload as
     * the info id.
     */
    public String get(int key) {
        String realKey = keyMapRead.get(key);
        if (realKey != null && HM != null) {
            String s = HM.get(realKey);
            return s == null ? "" : s;
        }
        return "";
    }

    /**
     * Changes only HM. An id missing from the write table, or a null HM, makes the call a silent
     * no-op. Example: put(WRAPPER_LOCATION_LATITUDE, "50.1") changes nothing under either
     * provider. A null value is stored, and a later get reads it as "".
     */
    public void put(int key, String value) {
        String realKey = keyMapWrite.get(key);
        if (realKey != null && HM != null) {
            HM.put(realKey, value);
        }
    }

    private void initForWeatherInfoRequests() {
        // The provider is read and init is run before loading, because the key list chosen below
        // depends on the same provider value. Every initFor method repeats this order.
        this.provider = Weather.getWeatherProvider(context);
        this.init();
        switch (this.provider) {
            case 1:
                // The defaults follow the order of the leading keys: purchase token and
                // coordinates get "", receipt time gets "0", units get "metric" and the weather
                // time gets "0".
                HM = MyConfigManager.getValues(
                        context,
                        new String[]{
                                "purchaseToken",
                                "keyLocationLatitude",
                                "keyLocationLongitude",
                                "key.loc.rec.tm",
                                "unitsFormat",
                                "keymnwltm",
                                "keyaqinfo",
                                "key.aqi.lt",
                                "keykpinfo",
                                "keykpilt",
                                "keyCityNameLocalized",
                                "key.city.sub.loc",
                                "key.city.thor.fare",
                                "key.city.nl.lat",
                                "key.city.nl.lon",
                                "key.city.geo.info",
                                "key.aqi.op.fore",
                                "key.aqi.op.lt",
                                "gpb.subs.rpt"
                        },
                        new String[]{
                                "",
                                "",
                                "",
                                "0",
                                "metric",
                                "0"
                        });
                break;
            default:
                // The default-provider load also brings the daily forecast, its time and the WDF
                // coordinates. By key order, the defaults give the forecast "" and its time "0".
                HM = MyConfigManager.getValues(
                        context,
                        new String[]{
                                "purchaseToken",
                                "keyLocationLatitude",
                                "keyLocationLongitude",
                                "key.loc.rec.tm",
                                "unitsFormat",
                                "keyWeatherDailyForecast",
                                "keyWeatherDailyForecastLT",
                                "keyWDFLat",
                                "keyWDFLon",
                                "keyaqinfo",
                                "key.aqi.lt",
                                "keykpinfo",
                                "keykpilt",
                                "keyCityNameLocalized",
                                "key.city.sub.loc",
                                "key.city.thor.fare",
                                "key.city.nl.lat",
                                "key.city.nl.lon",
                                "key.city.geo.info",
                                "key.aqi.op.fore",
                                "key.aqi.op.lt",
                                "gpb.subs.rpt"
                        },
                        new String[]{
                                "",
                                "",
                                "",
                                "0",
                                "metric",
                                "",
                                "0"
                        });
                break;
        }
    }

    private void initForWeatherRelevance() {
        this.provider = Weather.getWeatherProvider(context);
        this.init();
        switch (this.provider) {
            case 1:
                // Default values: "0" for the time key and "" for the payload.
                HM = MyConfigManager.getValues(
                        context,
                        new String[]{
                                "keymnwltm",
                                "keymnwi"
                        },
                        new String[]{
                                "0",
                                ""
                        });
                break;
            default:
                // Default values: "0" for the last time, and "" for both the info and forecast
                // payloads.
                HM = MyConfigManager.getValues(
                        context,
                        new String[]{
                                "keyWeatherLastTime",
                                "keyWeatherInfo",
                                "keyWeatherForecast"
                        },
                        new String[]{
                                "0",
                                "",
                                ""
                        });
                break;
        }
    }

    private void initForWeatherRelevanceFromLocation() {
        this.provider = Weather.getWeatherProvider(context);
        this.init();
        switch (this.provider) {
            case 1:
                // Loaded without a default array. The raw pair is readable through
                // WRAPPER_LOCATION_LATITUDE/LONGITUDE but cannot be written back through put.
                HM = MyConfigManager.getValues(
                        context,
                        new String[]{
                                "keyLocationLatitude",
                                "keyLocationLongitude",
                                "keymnLocOldLat",
                                "keymnLocOldLon"
                        }
                );
                break;
            default:
                HM = MyConfigManager.getValues(
                        context,
                        new String[]{
                                "keyLocationLatitude",
                                "keyLocationLongitude",
                                "keyLocOldLat",
                                "keyLocOldLon"
                        }
                );
                break;
        }
    }

    private void initForWeatherInfoObservableFromConfig() {
        this.provider = Weather.getWeatherProvider(context);
        this.init();
        // Hold the processed coordinates read back from HM, which decide whether the raw location
        // replaces them.
        String keyProcLat, keyProcLon;
        switch (this.provider) {
            case 1:
                HM = MyConfigManager.getValues(
                        context,
                        new String[]{
                                "keymnwi",
                                "keymnwltm",
                                "unitsFormat",
                                "keyCityNameLocalized",
                                "key.city.sub.loc",
                                "key.city.thor.fare",
                                "keyCityName",
                                "key.city.geo.info",
                                "keymnLocOldLat",
                                "keymnLocOldLon",
                                "keyaqinfo",
                                "key.aqi.lt",
                                "keykpinfo",
                                "key.aqi.op.fore",
                                "key.aqi.op.lt",
                                "key.loc.rec.tm"
                        }
                );
                keyProcLat = HM.get("keymnLocOldLat");
                keyProcLon = HM.get("keymnLocOldLon");
                // Fall back to the raw location when no processed location is stored yet
                if (
                    keyProcLat == null ||
                    keyProcLat.isEmpty() ||
                    keyProcLon == null ||
                    keyProcLon.isEmpty()
                ) {
                    // Both coordinates are replaced together even if only one is empty, so the
                    // pair never mixes a processed value with a raw one. The raw values are read
                    // directly because the raw keys are not in this load, and the result lives
                    // only in HM.
                    HM.put("keymnLocOldLat", MyConfigManager.getValue(context, "keyLocationLatitude", ""));
                    HM.put("keymnLocOldLon", MyConfigManager.getValue(context, "keyLocationLongitude", ""));
                }
                break;
            default:
                // Default-provider load: like the branch above, plus the separate forecast and
                // daily forecast payloads and the WDF coordinates.
                HM = MyConfigManager.getValues(
                        context,
                        new String[]{
                                "keyWeatherInfo",
                                "keyWeatherForecast",
                                "keyWeatherDailyForecast",
                                "keyWeatherLastTime",
                                "unitsFormat",
                                "keyCityNameLocalized",
                                "key.city.sub.loc",
                                "key.city.thor.fare",
                                "keyCityName",
                                "key.city.geo.info",
                                "keyLocOldLat",
                                "keyLocOldLon",
                                "keyWDFLat",
                                "keyWDFLon",
                                "keyaqinfo",
                                "key.aqi.lt",
                                "keykpinfo",
                                "key.aqi.op.fore",
                                "key.aqi.op.lt",
                                "key.loc.rec.tm"
                        }
                );
                // These are the default provider's processed keys, checked with the same
                // null-or-empty test as above.
                keyProcLat = HM.get("keyLocOldLat");
                keyProcLon = HM.get("keyLocOldLon");
                if (
                        keyProcLat == null ||
                                keyProcLat.isEmpty() ||
                                keyProcLon == null ||
                                keyProcLon.isEmpty()
                ) {
                    // Same paired substitution, using the default provider's processed keys.
                    HM.put("keyLocOldLat", MyConfigManager.getValue(context, "keyLocationLatitude", ""));
                    HM.put("keyLocOldLon", MyConfigManager.getValue(context, "keyLocationLongitude", ""));
                }
                break;
        }
    }

    private void initForAnotherCity(String lat, String lon) {
        this.provider = Weather.getWeatherProvider(context);
        this.init();
        switch (this.provider) {
            case 1:
                // Loads only purchase, units and index data, with "" and "metric" as the first two
                // defaults. No cached weather, air-quality or city data is loaded.
                HM = MyConfigManager.getValues(
                        context,
                        new String[]{
                                "purchaseToken",
                                "unitsFormat",
                                "keykpinfo",
                                "gpb.subs.rpt"
                        },
                        new String[]{
                                "",
                                "metric"
                        });
                // Stored under the raw location keys, so get(WRAPPER_LOCATION_LATITUDE/LONGITUDE)
                // returns the caller's coordinates.
                HM.put("keyLocationLatitude", lat);
                HM.put("keyLocationLongitude", lon);
                break;
            default:
                HM = MyConfigManager.getValues(
                        context,
                        new String[]{
                                "purchaseToken",
                                "unitsFormat",
                                "keykpinfo",
                                "gpb.subs.rpt"
                        },
                        new String[]{
                                "",
                                "metric"
                        });
                HM.put("keyLocationLatitude", lat);
                HM.put("keyLocationLongitude", lon);
                // Adds blank entries for the city name and for the daily forecast with its time
                // and coordinates. get would already read these as "", but now they are also
                // present in the map returned by getHM.
                HM.put("keyCityName", "");
                HM.put("keyWeatherDailyForecast", "");
                HM.put("keyWeatherDailyForecastLT", "");
                HM.put("keyWDFLat", "");
                HM.put("keyWDFLon", "");
                break;
        }
    }

    private void initForWidgetUpdate() {
        this.provider = Weather.getWeatherProvider(context);
        this.init();
        switch (this.provider) {
            case 1:
                // Default values: "" for the payload and city names, "metric" for units.
                HM = MyConfigManager.getValues(
                        context,
                        new String[]{
                                "keymnwi",
                                "unitsFormat",
                                "keyCityNameLocalized",
                                "keyCityName"
                        },
                        new String[]{
                                "",
                                "metric",
                                "",
                                ""
                        });
                break;
            default:
                // The default provider loads both the info and the forecast payloads, with the
                // same defaults pattern as provider 1.
                HM = MyConfigManager.getValues(
                        context,
                        new String[]{
                                "keyWeatherInfo",
                                "keyWeatherForecast",
                                "unitsFormat",
                                "keyCityNameLocalized",
                                "keyCityName"
                        },
                        new String[]{
                                "",
                                "",
                                "metric",
                                "",
                                ""
                        });
                break;
        }
    }

}
