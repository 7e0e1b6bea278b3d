/*
 * Parses an air-quality JSON response into one AirQualityInfo that holds current pollutant index
 * values, per-day forecast ranges and source attributions. dataAdditionAqiFromOP can then merge a
 * second, hourly JSON list into the same object, converting raw concentrations to index values
 * with piecewise linear breakpoint tables. Missing numeric readings are held as -1.0 throughout.
 * The merge only fills values that are still -1 and lists that are still empty, so it must run
 * after createAirQualityInfo on the same object. Static helpers turn an index value into a level
 * from 0 to 6, and a level into a color, an icon resource or a label array for display.
 */
package talvator.com.weather;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.Calendar;

import talvator.com.weather.helpers.DateTimeHelper;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Instances are plain mutable holders: every field is public and is filled by the static parsing
 * methods rather than by a constructor.
 */
public class AirQualityInfo {
    /**
     * As an Android ARGB int, -1 is 0xFFFFFFFF, opaque white, so a caller that paints this value
     * without checking it draws unknown levels in white.
     */
    public static final int COLOR_UNKNOWN = -1;
    public static final int COLOR_GOOD = Color.rgb( 0, 154, 105 );
    public static final int COLOR_MODERATE = Color.rgb( 255, 224, 71 );
    public static final int COLOR_UNHEALTHY_FOR_SENSITIVE = Color.rgb( 255, 154, 60 );
    public static final int COLOR_UNHEALTHY = Color.rgb( 205, 0, 49 );
    public static final int COLOR_VERY_UNHEALTHY = Color.rgb( 104, 0, 150 );
    public static final int COLOR_HAZARDOUS = Color.rgb( 127, 0, 34 );

    /**
     * Levels run from 0 to 6 in order of rising index; getColorLevel and getButtonItemIconResId
     * switch on these exact values and send anything else to their unknown branch.
     */
    public static final int AQI_LEVEL_UNKNOWN = 0;
    public static final int AQI_LEVEL_GOOD = 1;
    public static final int AQI_LEVEL_MODERATE = 2;
    public static final int AQI_LEVEL_UNHEALTHY_FOR_SENSITIVE = 3;
    public static final int AQI_LEVEL_UNHEALTHY = 4;
    public static final int AQI_LEVEL_VERY_UNHEALTHY = 5;
    public static final int AQI_LEVEL_HAZARDOUS = 6;

    /**
     * Log tag passed to Logger when a response's status field is rejected.
     */
    private static final String TAG = "===== AirQualityInfo";

    /**
     * Timestamp of the reading in milliseconds since the epoch; the JSON gives seconds, which are
     * multiplied by 1000 during parsing.
     */
    public long dt;
    /**
     * Current index values, where -1.0 marks a reading that is absent; aqi falls back to pm25 when
     * the response has no usable overall value.
     */
    public double aqi;
    public double temp;
    public double pm10;
    public double pm25;

    public double co;
    public double no2;
    public double o3;
    public double so2;

    /**
     * Per-day forecast ranges, one ItemData per calendar day, filled either from the daily
     * forecast block or, while still empty, by grouping hourly entries in dataAdditionAqiFromOP.
     */
    public ArrayList<ItemData> dataPM10 = new ArrayList<>();
    public ArrayList<ItemData> dataPM25 = new ArrayList<>();
    /**
     * Up to 10 future hourly PM2.5 index values, in the order the hourly list gives them, searched
     * by getNearestAirQualityIndex.
     */
    public ArrayList<ItemDataNF> dataPM25_nf = new ArrayList<>();
    public ArrayList<ItemData> dataUVI = new ArrayList<>();
    public ArrayList<ItemData> dataO3 = new ArrayList<>();
    public ArrayList<ItemData> dataNO2 = new ArrayList<>();
    public ArrayList<ItemData> dataCO = new ArrayList<>();
    public ArrayList<ItemData> dataSO2 = new ArrayList<>();

    public ArrayList<Attribution> attributions = new ArrayList<>();

    /**
     * Set true once at least one forecast list has content; dataUVI alone never sets it.
     */
    public boolean isDailyForecast = false;

    /**
     * Entry point for the primary response. A malformed string throws from the JSONObject
     * constructor, and the result is null when a status field is present but is not ok.
     */
    public static AirQualityInfo createAirQualityInfo(String content) throws Exception {
        JSONObject rootObject = new JSONObject(content);
        return createAirQualityInfoFromJSON(rootObject);
    }

    private static AirQualityInfo createAirQualityInfoFromJSON(JSONObject rootObject) throws Exception {
        AirQualityInfo info = new AirQualityInfo();
        // A missing status field is accepted; only an explicit value other than ok rejects the
        // response.
        if (rootObject.has("status")) {
            String status = rootObject.getString("status");
            if (!status.contentEquals("ok")) {
                Logger.e(TAG, "status : " + status);
                return null;
            }
        }
        // Without a data block every pollutant reads -1.0, while temp and dt keep their default of
        // 0.
        if (!rootObject.has("data")) {
            info.aqi = -1.0d;
            info.pm10 = -1.0d;
            info.pm25 = -1.0d;

            info.co = -1.0d;
            info.no2 = -1.0d;
            info.o3 = -1.0d;
            info.so2 = -1.0d;

            return info;
        }
        JSONObject data = rootObject.getJSONObject("data");

        // getDouble throws when the value cannot be read as a number; the catch turns that into
        // the -1.0 sentinel instead of failing the whole parse.
        try {
            if (data.has("aqi")) {
                info.aqi = data.getDouble("aqi");
            } else {
                info.aqi = -1.0d;
            }
        } catch (Exception ex) {
            info.aqi = -1.0d;
        }
        // Unlike aqi, iaqi is required: getJSONObject throws JSONException when it is missing, and
        // the exception propagates to the caller.
        JSONObject iaqi = data.getJSONObject("iaqi");

        // time.v is read as seconds and scaled to milliseconds; without it the parse time is used.
        if (data.has("time")) {
            info.dt = data.getJSONObject("time").getLong("v") * 1000L;
        } else {
            info.dt = System.currentTimeMillis();
        }

        if (iaqi.has("pm10")) {
            info.pm10 = iaqi.getJSONObject("pm10").getDouble("v");
        } else {
            info.pm10 = -1.0d;
        }

        if (iaqi.has("pm25")) {
            info.pm25 = iaqi.getJSONObject("pm25").getDouble("v");
        } else {
            info.pm25 = -1.0d;
        }

        // This fallback runs after pm25 is read, so a missing aqi takes the PM2.5 value, or stays
        // -1.0 when that is missing too.
        if (info.aqi == -1.0d) {
            info.aqi = info.pm25;
        }

        if (iaqi.has("t")) {
            info.temp = iaqi.getJSONObject("t").getDouble("v");
        } else {
            info.temp = -1.0d;
        }

        if (iaqi.has("co")) {
            info.co = iaqi.getJSONObject("co").getDouble("v");
        } else {
            info.co = -1.0d;
        }

        if (iaqi.has("no2")) {
            info.no2 = iaqi.getJSONObject("no2").getDouble("v");
        } else {
            info.no2 = -1.0d;
        }

        if (iaqi.has("o3")) {
            info.o3 = iaqi.getJSONObject("o3").getDouble("v");
        } else {
            info.o3 = -1.0d;
        }

        if (iaqi.has("so2")) {
            info.so2 = iaqi.getJSONObject("so2").getDouble("v");
        } else {
            info.so2 = -1.0d;
        }

        if (data.has("forecast")) {
            Calendar current = Calendar.getInstance();
            // Today's date, formatted, compared as a string against each forecast day.
            String strCurrentDate = DateTimeHelper.getDate(current);

            if (data.getJSONObject("forecast").has("daily")) {
                JSONObject daily = data.getJSONObject("forecast").getJSONObject("daily");
                // Array position decides the target list in the switch below: index 0 goes to
                // pm10, 1 to pm25, 2 to uvi and 3 to o3. Reordering the keys requires the same
                // change in the switch.
                String[] arrKeys = {"pm10", "pm25", "uvi", "o3"};
                JSONArray array;
                JSONObject item;
                for (int i = 0; i < arrKeys.length; i++) {
                    if (daily.has(arrKeys[i]) == false)
                        continue;

                    array = daily.getJSONArray(arrKeys[i]);
                    for (int j = 0; j < array.length(); j++) {
                        ItemData itemData = new ItemData();
                        item = array.getJSONObject(j);

                        itemData.C = DateTimeHelper.getCalendarFromStringDate(item.getString("day"));
                        // Skips today and earlier days by comparing formatted date strings
                        // lexically, which orders days correctly only if getDate's format sorts
                        // chronologically.
                        if (strCurrentDate.compareTo(DateTimeHelper.getDate(itemData.C)) >= 0)
                            continue;

                        itemData.avg = item.getDouble("avg");
                        itemData.min = item.getDouble("min");
                        itemData.max = item.getDouble("max");

                        // A day with both min and max at 0 is dropped as empty.
                        if (itemData.min == 0 && itemData.max == 0)
                            continue;

                        // Negative minimums are clamped to 0; avg and max are kept as given.
                        if (itemData.min < 0)
                            itemData.min = 0;

                        switch (i) {
                            case 0:
                                info.dataPM10.add(itemData);
                                break;
                            case 1:
                                info.dataPM25.add(itemData);
                                break;
                            case 2:
                                info.dataUVI.add(itemData);
                                break;
                            case 3:
                                info.dataO3.add(itemData);
                                break;
                        }
                    }
                }

                // UVI entries are not counted here, so a response with only UV forecasts leaves
                // isDailyForecast false.
                if (!info.dataPM10.isEmpty() || !info.dataPM25.isEmpty() || !info.dataO3.isEmpty())
                    info.isDailyForecast = true;
            }
        }

        if (data.has("attributions")) {
            try {
                JSONArray array = data.getJSONArray("attributions");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    if (item.has("url") && item.has("name")) {
                        Attribution attribution = new Attribution();
                        attribution.name = item.getString("name");
                        attribution.url = item.getString("url");
                        // A trailing slash is stripped, so a url that ends in a slash and one
                        // without it are stored the same.
                        if (attribution.url.endsWith("/"))
                            attribution.url = attribution.url.substring(0, attribution.url.length() - 1);
                        info.attributions.add(attribution);
                    }
                }
            } catch (Exception ex) {
                Logger.onErrorLog(ex);
            }
        }

        return info;
    }

    /**
     * Out-parameter holder filled by getColorAndLowBoundValue.
     */
    public static class MyPair {
        public int color;
        public double value;
    }

    /*
    PM10
    0-50	Good
    51-100	Moderate
    101-150	Unhealthy for Sensitive Group
    151-200	Unhealthy
    201-300	Very Unhealthy
    300+	Hazardous

    PM25
0-50	Good
51-100	Moderate
101-150	Unhealthy for Sensitive Group
151-200	Unhealthy
201-300	Very Unhealthy
300+	Hazardous
    */

    public static void getColorAndLowBoundValue(double aqi, MyPair ptr) {
        // Fills ptr with the color for the level of aqi and the lower bound of its band; for aqi
        // 67.6 the level is MODERATE and value becomes 51. At 0 or below the color is
        // COLOR_UNKNOWN while value is still 0, and above 300 the value is 301.
        int aqiLevel = getAirQualityIndexLevel(aqi);
        ptr.color = getColorLevel(aqiLevel);
        if (aqi <= 50)
            ptr.value = 0;
        else if (aqi <= 100)
            ptr.value = 51;
        else if (aqi <= 150)
            ptr.value = 101;
        else if (aqi <= 200)
            ptr.value = 151;
        else if (aqi <= 300)
            ptr.value = 201;
        else
            ptr.value = 301;
    }

    /**
     * Merges an hourly list of raw concentrations into info, which must already come from
     * createAirQualityInfo because this method reads the -1.0 sentinels and the emptiness of the
     * daily lists. Null or empty input, or a root without list, leaves info unchanged; malformed
     * JSON throws.
     */
    public static void dataAdditionAqiFromOP(AirQualityInfo info, String content) throws Exception {
        if (content == null || content.isEmpty() || info == null)
            return;

        JSONObject root = new JSONObject(content);
        if (root.has("list") == false)
            return;

        JSONArray jsonArray = root.getJSONArray("list");
        long currentDateMs = System.currentTimeMillis();

        long dtMs;
        Calendar calendar;
        JSONObject item;
        JSONObject itemComponents;

        boolean bNeedChangeIntoCurrentAqi = true;

        // Emptiness is captured once, before the loop, so lists that already held daily data are
        // left alone, while lists filled here keep receiving every later hour.
        boolean bEmptyPM25 = info.dataPM25.isEmpty();
        boolean bEmptyPM10 = info.dataPM10.isEmpty();

        boolean bEmptyNo2 = info.dataNO2.isEmpty();
        boolean bEmptyCO = info.dataCO.isEmpty();
        boolean bEmptySO2 = info.dataSO2.isEmpty();

        int count = 0;
        // Caps dataPM25_nf at 10 entries, counted separately from the daily grouping.
        final int MAX_COUNT = 10;

        for (int i = 0; i < jsonArray.length(); i++) {
            item = jsonArray.getJSONObject(i);

            if (item.has("dt") == false)
                continue;

            dtMs = item.getLong("dt") * 1000;

            // Entries before the current time are skipped, so the first kept entry is the nearest
            // hour not yet past, provided the list is ordered by time.
            if (currentDateMs > dtMs)
                continue;

            if (item.has("components") == false)
                continue;

            calendar = DateTimeHelper.createCalendarObject(dtMs);
            itemComponents = item.getJSONObject("components");

            // Only the first future entry with components back-fills current values, and only
            // those still at -1.
            if (bNeedChangeIntoCurrentAqi) {
                bNeedChangeIntoCurrentAqi = false;

                if (info.co == -1 && itemComponents.has("co"))
                    info.co = convertCO_to_AQI(itemComponents.getDouble("co"));

                if (info.no2 == -1 && itemComponents.has("no2"))
                    info.no2 = convertNO2_to_AQI(itemComponents.getDouble("no2"));

                if (info.so2 == -1 && itemComponents.has("so2"))
                    info.so2 = convertSO2_to_AQI(itemComponents.getDouble("so2"));

                // Whenever pm25 alone was missing, aqi is overwritten here even if the primary
                // response gave its own aqi.
                if (info.pm25 == -1 && itemComponents.has("pm2_5"))
                    info.aqi = info.pm25 = convertPM25_to_AQI(itemComponents.getDouble("pm2_5"));

                if (info.pm10 == -1 && itemComponents.has("pm10"))
                    info.pm10 = convertPM10_to_AQI(itemComponents.getDouble("pm10"));
            }

            // The PM2.5 index goes to the hourly list even when dataPM25 already held daily data,
            // because only the daily grouping checks bEmptyPM25.
            if (itemComponents.has("pm2_5")) {
                double pm25 = convertPM25_to_AQI(itemComponents.getDouble("pm2_5"));

                if (bEmptyPM25)
                    putIntoCollection(pm25, calendar, info.dataPM25);

                if (count < MAX_COUNT) {
                    info.dataPM25_nf.add(new ItemDataNF(calendar.getTimeInMillis(), pm25));
                    ++count;
                }
            }

            if (bEmptyPM10 && itemComponents.has("pm10")) {
                double pm10 = convertPM10_to_AQI(itemComponents.getDouble("pm10"));
                putIntoCollection(pm10, calendar, info.dataPM10);
            }

            if (bEmptyNo2 && itemComponents.has("no2")) {
                putIntoCollection(convertNO2_to_AQI(itemComponents.getDouble("no2")), calendar, info.dataNO2);
            }

            if (bEmptyCO && itemComponents.has("co")) {
                putIntoCollection(convertCO_to_AQI(itemComponents.getDouble("co")), calendar, info.dataCO);
            }

            if (bEmptySO2 && itemComponents.has("so2")) {
                putIntoCollection(convertSO2_to_AQI(itemComponents.getDouble("so2")), calendar, info.dataSO2);
            }
        }

        // dataO3 is never filled by this method but still counts, so O3 data from the daily block
        // also sets the flag.
        if (!info.dataPM25.isEmpty() || !info.dataPM10.isEmpty() || !info.dataO3.isEmpty() ||
                !info.dataNO2.isEmpty() || !info.dataCO.isEmpty() || !info.dataSO2.isEmpty())
            info.isDailyForecast = true;
    }

    /**
     * Groups hourly values into one ItemData per day with a linear search. A value on an existing
     * day widens that day's min and max; otherwise a new item starts with min and max both equal
     * to value and avg left at 0. Example: 40, 55 and 48 on the same day give min 40 and max 55.
     */
    private static void putIntoCollection(double value, Calendar calendar, ArrayList<ItemData> collection) {
        for (ItemData item : collection) {
            if (DateTimeHelper.isDateEquals(calendar, item.C)) {
                if (item.max < value)
                    item.max = value;

                if (item.min > value)
                    item.min = value;

                return;
            }
        }

        ItemData itemData = new ItemData();
        itemData.max = itemData.min = value;
        itemData.C = calendar;

        collection.add(itemData);
    }

    private static double convertFormula(double value, double minBorder, double maxBorder, double minAqi, double maxAqi) {
        // Linearly interpolates value from the concentration band onto the index band, then rounds
        // to one decimal through Math.round of ten times the result. PM2.5 of 20.0: 49 / 23.3 ×
        // 7.9 + 51 = 67.61, which rounds to 67.6.
        double result = (maxAqi - minAqi) / (maxBorder - minBorder) * (value - minBorder) + minAqi;
        return Math.round(result * 10) / 10.0d;
    }

    private static double convertPM25_to_AQI(double value) {
        // Each branch picks the band containing value and interpolates within it; values below 0
        // or above 500.4 fall through to 0.0, which getAirQualityIndexLevel reads as unknown.
        if (value >= 0 && value < 12.1d) {
            return convertFormula(value, 0, 12.0d, 0, 50);
        }
        else if (value >= 12.1d && value < 35.5d) {
            return convertFormula(value, 12.1d, 35.4d, 51, 100);
        }
        else if (value >= 35.5d && value < 55.5d) {
            return convertFormula(value, 35.5d, 55.4d, 101, 150);
        }
        else if (value >= 55.5d && value < 150.5d) {
            return convertFormula(value, 55.5d, 150.4d, 151, 200);
        }
        else if (value >= 150.5d && value < 250.5d) {
            return convertFormula(value, 150.5d, 250.4d, 201, 300);
        }
        else if (value >= 250.5d && value < 350.5d) {
            return convertFormula(value, 250.5d, 350.4d, 301, 400);
        }
        else if (value >= 350.5d && value <= 500.4d) {
            return convertFormula(value, 350.5d, 500.4d, 401, 500);
        }
        else
            return 0.0;
    }

    private static double convertPM10_to_AQI(double value) {
        // Same banding as PM2.5 with wider concentration steps. 100.0 lands in the 55 to 154 band:
        // 49 / 99 × 45 + 51 = 73.27, which rounds to 73.3. Input above 604 gives 0.0.
        if (value >= 0 && value < 55.0d) {
            return convertFormula(value, 0, 54.0d, 0, 50);
        }
        else if (value >= 55.0d && value < 155.0d) {
            return convertFormula(value, 55.0d, 154.0d, 51, 100);
        }
        else if (value >= 155.0d && value < 255.0d) {
            return convertFormula(value, 155.0d, 254.0d, 101, 150);
        }
        else if (value >= 255.0d && value < 355.0d) {
            return convertFormula(value, 255.0d, 354.0d, 151, 200);
        }
        else if (value >= 355.0d && value < 425.0d) {
            return convertFormula(value, 355.0d, 424.0d, 201, 300);
        }
        else if (value >= 425.0d && value < 505.0d) {
            return convertFormula(value, 425.0d, 504.0d, 301, 400);
        }
        else if (value >= 505.0d && value <= 604.0d) {
            return convertFormula(value, 505.0d, 604.0d, 401, 500);
        }
        else
            return 0.0d;
    }

    private static double convertNO2_to_AQI(double value) {
        // The input is scaled by 1.88 before the lookup, so the bands below apply to the scaled
        // value: input 50 becomes 94, giving 49 / 46 × 40 + 51 = 93.6.
        value *= 1.88;
        if (value >= 0 && value < 54.0d) {
            return convertFormula(value, 0, 53.0d, 0, 50);
        }
        else if (value >= 54.0d && value < 101.0d) {
            return convertFormula(value, 54.0d, 100.0d, 51, 100);
        }
        else if (value >= 101.0d && value < 361.0d) {
            return convertFormula(value, 101.0d, 360.0d, 101, 150);
        }
        else if (value >= 361.0d && value < 650.0d) {
            return convertFormula(value, 361.0d, 649.0d, 151, 200);
        }
        else if (value >= 650.0d && value < 1250.0d) {
            return convertFormula(value, 650.0d, 1249.0d, 201, 300);
        }
        else if (value >= 1250.0d && value < 1650.0d) {
            return convertFormula(value, 1250.0d, 1649.0d, 301, 400);
        }
        else if (value >= 1650.0d && value <= 2049.0d) {
            return convertFormula(value, 1650.0d, 2049.0d, 401, 500);
        }
        else
            return 0.0d;
    }

    private static double convertCO_to_AQI(double value) {
        // Two scalings, by 1.145 and by 0.001, precede the lookup: input 2000 becomes 2.29, giving
        // 50 / 4.4 × 2.29 = 26.0.
        value *= 1.145;
        value *= 0.001;

        if (value >= 0 && value < 4.5d) {
            return convertFormula(value, 0, 4.4d, 0, 50);
        }
        else if (value >= 4.5d && value < 9.5d) {
            return convertFormula(value, 4.5d, 9.4d, 51, 100);
        }
        else if (value >= 9.5d && value < 12.5d) {
            return convertFormula(value, 9.5d, 12.4d, 101, 150);
        }
        else if (value >= 12.5d && value < 15.5d) {
            return convertFormula(value, 12.5d, 15.4d, 151, 200);
        }
        else if (value >= 15.5d && value < 30.5d) {
            return convertFormula(value, 15.5d, 30.4d, 201, 300);
        }
        else if (value >= 30.5d && value < 40.5d) {
            return convertFormula(value, 30.5d, 40.44, 301, 400);
        }
        else if (value >= 40.5d && value <= 50.4d) {
            return convertFormula(value, 40.5d, 50.4d, 401, 500);
        }
        else
            return 0.0d;
    }

    private static double convertSO2_to_AQI(double value) {
        // The input is scaled by 2.62 first: input 10 becomes 26.2, giving 50 / 35 × 26.2 = 37.4
        // in the lowest band.
        value *= 2.62;
        if (value >= 0 && value < 36.0d) {
            return convertFormula(value, 0, 35.0d, 0, 50);
        }
        else if (value >= 36.0d && value < 76.0d) {
            return convertFormula(value, 36.0d, 75.0d, 51, 100);
        }
        else if (value >= 76.0d && value < 186.0d) {
            return convertFormula(value, 76.0d, 185.0d, 101, 150);
        }
        else if (value >= 186.0d && value < 305.0d) {
            return convertFormula(value, 186.0d, 304.0d, 151, 200);
        }
        else if (value >= 305.0d && value < 605.0d) {
            return convertFormula(value, 305.0d, 604.0d, 201, 300);
        }
        else if (value >= 605.0d && value < 805.0d) {
            return convertFormula(value, 605.0d, 804.0d, 301, 400);
        }
        else if (value >= 805.0d && value <= 1004.0d) {
            return convertFormula(value, 805.0d, 1004.0d, 401, 500);
        }
        else
            return 0;
    }

    @Override
    public String toString() {
        // Only dt, aqi, temp, pm10 and pm25 are printed; the gases and the forecast lists are left
        // out.
        String str = "" + DateTimeHelper.getDateTimeFromLong(dt);
        str += ", aqi : " + aqi;
        str += ", temp : " + temp;
        str += ", pm10 : " + pm10;
        str += ", pm25 : " + pm25;
        return str;
    }

    /**
     * Returns the max of the first UVI entry, which is the nearest future day when the daily array
     * is ordered by date; returns -1.0 when no UVI forecast was kept.
     */
    public double getNearestMaxUVIndex() {
        if (dataUVI.size() > 0)
            return dataUVI.get(0).max;
        else
            return -1.0d;
    }

    public static class Attribution {
        public String name;
        public String url;
    }

    /**
     * One forecast day: C holds the day, and avg is set only from the daily block, staying 0 for
     * days built from hourly data.
     */
    public static class ItemData {
        public Calendar C;
        public double min;
        public double avg;
        public double max;
    }

    /**
     * With forecastHours at 0 or less, the current aqi is returned unless it is the -1 sentinel,
     * in which case the hourly list is searched as for a forecast of now. An empty hourly list
     * returns aqi as is, possibly -1.
     */
    public double getNearestAirQualityIndex(int forecastHours) {
        if (forecastHours <= 0 && this.aqi != -1)
            return this.aqi;

        if (this.dataPM25_nf.isEmpty())
            return this.aqi;

        long ms = System.currentTimeMillis();
        // Target time in milliseconds; the long literal makes the multiplication run in long
        // arithmetic, so large hour counts do not overflow int.
        long _ms = ms + forecastHours * 3600000L;

        ItemDataNF nearestDt = dataPM25_nf.get(0);
        long v1 = Math.abs(_ms - nearestDt.dt_ms);
        long v2;

        // Keeps the entry closest to the target, with ties going to the earlier one, and stops at
        // the first entry after the target, since later ones lie further away in a time-ordered
        // list. Example: a target of now+3h with entries at +0.5, +1.5, +2.5 and +3.5h gives
        // distances 2.5, 1.5, 0.5 and 0.5; +2.5h is kept, and the loop stops at +3.5h.
        for (int i = 1; i < dataPM25_nf.size(); i++) {
            ItemDataNF item = dataPM25_nf.get(i);
            v2 = Math.abs(_ms - item.dt_ms);
            if (v2 < v1) {
                v1 = v2;
                nearestDt = item;
            }

            if (item.dt_ms > _ms)
                break;
        }

        return nearestDt.value;
    }

    /**
     * Immutable pair of an hour in milliseconds and its PM2.5 index value.
     */
    private static class ItemDataNF {
        public final long dt_ms;
        public final double value;
        ItemDataNF(long dt_ms, double value) {
            this.dt_ms = dt_ms;
            this.value = value;
        }
    }

    /**
     * A null info maps through -1.0 to AQI_LEVEL_UNKNOWN.
     */
    public static int getAirQualityIndexLevel(AirQualityInfo aqi, int forecastHours) {
        return getAirQualityIndexLevel(aqi != null ? aqi.getNearestAirQualityIndex(forecastHours) : -1.0d);
    }

    public static int getAirQualityIndexLevel(double aqi) {
        // Zero and negative values are unknown, including the -1.0 sentinel and the 0.0 from
        // out-of-range conversions. Bands are closed at the top, so 50.0 is GOOD and 50.1 is
        // MODERATE, and anything above 300 is HAZARDOUS.
        if (aqi <= 0.0d) {
            return AQI_LEVEL_UNKNOWN;
        } else if (aqi > 0.0d && aqi <= 50.0d) {
            return AQI_LEVEL_GOOD;
        } else if (aqi > 50.0d && aqi <= 100.0d) {
            return AQI_LEVEL_MODERATE;
        } else if (aqi > 100.0d && aqi <= 150.0d) {
            return AQI_LEVEL_UNHEALTHY_FOR_SENSITIVE;
        } else if (aqi > 150.0d && aqi <= 200.0d) {
            return AQI_LEVEL_UNHEALTHY;
        } else if (aqi > 200.0d && aqi <= 300.0d) {
            return AQI_LEVEL_VERY_UNHEALTHY;
        } else {
            return AQI_LEVEL_HAZARDOUS;
        }
    }

    public static int getColorLevel(int aqiLevel) {
        // Any value outside 1 to 6, including AQI_LEVEL_UNKNOWN, gives COLOR_UNKNOWN.
        switch (aqiLevel) {
            case AQI_LEVEL_GOOD:
                return COLOR_GOOD;
            case AQI_LEVEL_MODERATE:
                return COLOR_MODERATE;
            case AQI_LEVEL_UNHEALTHY_FOR_SENSITIVE:
                return COLOR_UNHEALTHY_FOR_SENSITIVE;
            case AQI_LEVEL_UNHEALTHY:
                return COLOR_UNHEALTHY;
            case AQI_LEVEL_VERY_UNHEALTHY:
                return COLOR_VERY_UNHEALTHY;
            case AQI_LEVEL_HAZARDOUS:
                return COLOR_HAZARDOUS;
            default:
                return COLOR_UNKNOWN;
        }
    }

    public static int getButtonItemIconResId(int aqiLevel, boolean accessibility) {
        // accessibility picks between two parallel icon sets for the same level; unknown and
        // out-of-range levels share the index_0 icons.
        switch (aqiLevel) {
            case AQI_LEVEL_GOOD:
                return accessibility ? R.drawable.ic_1_50_button_item_aq_index_1 : R.drawable.ic_button_item_aq_index_1;
            case AQI_LEVEL_MODERATE:
                return accessibility ? R.drawable.ic_1_50_button_item_aq_index_2 : R.drawable.ic_button_item_aq_index_2;
            case AQI_LEVEL_UNHEALTHY_FOR_SENSITIVE:
                return accessibility ? R.drawable.ic_1_50_button_item_aq_index_3 : R.drawable.ic_button_item_aq_index_3;
            case AQI_LEVEL_UNHEALTHY:
                return accessibility ? R.drawable.ic_1_50_button_item_aq_index_4 : R.drawable.ic_button_item_aq_index_4;
            case AQI_LEVEL_VERY_UNHEALTHY:
                return accessibility ? R.drawable.ic_1_50_button_item_aq_index_5 : R.drawable.ic_button_item_aq_index_5;
            case AQI_LEVEL_HAZARDOUS:
                return accessibility ? R.drawable.ic_1_50_button_item_aq_index_6 : R.drawable.ic_button_item_aq_index_6;
            default:
                return accessibility ? R.drawable.ic_1_50_button_item_aq_index_0 : R.drawable.ic_button_item_aq_index_0;
        }
    }

    public static int getLabelArrayResId(boolean isShort) {
        // isShort chooses between the short and the full air-quality label array resource.
        return isShort ? R.array.air_quality_levels_short : R.array.air_quality_levels;
    }
}
