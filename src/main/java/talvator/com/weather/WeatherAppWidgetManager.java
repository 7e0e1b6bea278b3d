/*
 * Renders the two kinds of home-screen weather widget and keeps a per-widget cache of their grid
 * size. onUpdateHandler is the entry point: it stores the last update time, redraws the given
 * widgets from the weather data held in ConfigWrapper, and then starts the geolocation or weather
 * service when the stored data is not relevant. updateWidget parses that data according to the
 * provider. It takes each widget's cell size and cell counts from a WidgetSizeInfo list kept in
 * preferences, measuring and storing them when absent, and hands them to the layout builder for
 * the widget type. getWeatherIcon maps a weather icon code to an image from one of five icon sets,
 * and getIconSet returns the chosen set.
 */
package talvator.com.weather;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import java.util.ArrayList;

import talvator.com.weather.helpers.MyConfigManager;
import talvator.com.weather.subscription.Subscription;

public class WeatherAppWidgetManager {
    private static final String TAG = "===== wawManager";
    /**
     * Preference key for the chosen icon set. setIconSet writes it as a string and getIconSet
     * reads it back as an int.
     */
    private static final String PREF_WIDGET_ICON_SET = "appWidgetIconSet";

    /**
     * Widget type selectors. In updateWidget and onUpdateHandler, any value other than
     * WIDGET_DAILY_FORECAST gets the weather-now layout and the weather-now preference keys.
     */
    public static final int WIDGET_WEATHER_NOW = 0;
    public static final int WIDGET_DAILY_FORECAST = 1;

    /**
     * A null code becomes the empty string first, because a switch on a null String throws
     * NullPointerException. The empty string matches no case and ends at the empty icon. Sets 0
     * and 2 build drawable resources through the two-argument createWidgetIcon with false. Sets 1,
     * 3 and 4 build raw resources through the one-argument overload.
     */
    public static WeatherAppTheme.DecorationImageInfo getWeatherIcon(String icon, int iconSet) {
        if (icon == null) icon = "";

        // An icon code unknown to a set falls through to the next set, ending with the empty icon
        switch (iconSet){
            // Any iconSet outside 0 to 4 lands here and is handled exactly like set 0.
            default:
            case 0:
                switch (icon){
                    case "01d": return WeatherAppTheme.DecorationImageInfo.createWidgetIcon(R.drawable.wwi_1_clear_sky_day, false);
                    case "01n": return WeatherAppTheme.DecorationImageInfo.createWidgetIcon(R.drawable.wwi_1_clear_sky_night, false);
                    // In this set "02d" and "03d" share one image. Sets 1 and 3 give "02d" its own
                    // image, and set 3 also separates "02n" from "03n".
                    case "02d":
                    case "03d": return WeatherAppTheme.DecorationImageInfo.createWidgetIcon(R.drawable.wwi_1_scattered_clouds_day, false);
                    case "02n":
                    case "03n": return WeatherAppTheme.DecorationImageInfo.createWidgetIcon(R.drawable.wwi_1_scattered_clouds_night, false);
                    case "04d":
                    case "04n": return WeatherAppTheme.DecorationImageInfo.createWidgetIcon(R.drawable.wwi_1_broken_clouds, false);
                    case "09d":
                    case "09n": return WeatherAppTheme.DecorationImageInfo.createWidgetIcon(R.drawable.wwi_1_shower_rain, false);
                    case "10d":
                    case "10n": return WeatherAppTheme.DecorationImageInfo.createWidgetIcon(R.drawable.wwi_1_rain, false);
                    case "11d":
                    case "11n":
                    // In every set, codes 91 and 92 share the thunderstorm image with 11, and 90
                    // maps to sleet.
                    case "91d":
                    case "91n":
                    case "92d":
                    case "92n": return WeatherAppTheme.DecorationImageInfo.createWidgetIcon(R.drawable.wwi_1_thunderstorm, false);
                    case "13d":
                    case "13n": return WeatherAppTheme.DecorationImageInfo.createWidgetIcon(R.drawable.wwi_1_snow, false);
                    case "50d":
                    case "50n": return WeatherAppTheme.DecorationImageInfo.createWidgetIcon(R.drawable.wwi_1_fog, false);
                    case "90d":
                    case "90n": return WeatherAppTheme.DecorationImageInfo.createWidgetIcon(R.drawable.wwi_1_sleet, false);
                    default: break;
                }
            case 1:
                switch (icon){
                    case "01d": return WeatherAppTheme.DecorationImageInfo.createWidgetIcon(R.raw.wwi_2_clear_sky_day);
                    case "01n": return WeatherAppTheme.DecorationImageInfo.createWidgetIcon(R.raw.wwi_2_clear_sky_night);
                    case "02d": return WeatherAppTheme.DecorationImageInfo.createWidgetIcon(R.raw.wwi_2_few_clouds_day);
                    case "02n":
                    case "03n": return WeatherAppTheme.DecorationImageInfo.createWidgetIcon(R.raw.wwi_2_scattered_clouds_night);
                    case "03d": return WeatherAppTheme.DecorationImageInfo.createWidgetIcon(R.raw.wwi_2_scattered_clouds_day);
                    case "04d":
                    case "04n": return WeatherAppTheme.DecorationImageInfo.createWidgetIcon(R.raw.wwi_2_broken_clouds);
                    case "09d":
                    case "09n": return WeatherAppTheme.DecorationImageInfo.createWidgetIcon(R.raw.wwi_2_shower_rain);
                    case "10d":
                    case "10n": return WeatherAppTheme.DecorationImageInfo.createWidgetIcon(R.raw.wwi_2_rain);
                    case "11d":
                    case "11n":
                    case "91d":
                    case "91n":
                    case "92d":
                    case "92n": return WeatherAppTheme.DecorationImageInfo.createWidgetIcon(R.raw.wwi_2_thunderstorm);
                    case "13d":
                    case "13n": return WeatherAppTheme.DecorationImageInfo.createWidgetIcon(R.raw.wwi_2_snow);
                    case "50d":
                    case "50n": return WeatherAppTheme.DecorationImageInfo.createWidgetIcon(R.raw.wwi_2_fog);
                    case "90d":
                    case "90n": return WeatherAppTheme.DecorationImageInfo.createWidgetIcon(R.raw.wwi_2_sleet);
                    default: break;
                }
            case 2:
                switch (icon){
                    case "01d": return WeatherAppTheme.DecorationImageInfo.createWidgetIcon(R.drawable.wwi_3_clear_sky_day, false);
                    case "01n": return WeatherAppTheme.DecorationImageInfo.createWidgetIcon(R.drawable.wwi_3_clear_sky_night, false);
                    case "02d":
                    case "03d": return WeatherAppTheme.DecorationImageInfo.createWidgetIcon(R.drawable.wwi_3_scattered_clouds_day, false);
                    case "02n":
                    case "03n": return WeatherAppTheme.DecorationImageInfo.createWidgetIcon(R.drawable.wwi_3_scattered_clouds_night, false);
                    case "04d":
                    case "04n": return WeatherAppTheme.DecorationImageInfo.createWidgetIcon(R.drawable.wwi_3_broken_clouds, false);
                    case "09d":
                    case "09n": return WeatherAppTheme.DecorationImageInfo.createWidgetIcon(R.drawable.wwi_3_shower_rain, false);
                    case "10d":
                    case "10n": return WeatherAppTheme.DecorationImageInfo.createWidgetIcon(R.drawable.wwi_3_rain, false);
                    case "11d":
                    case "11n":
                    case "91d":
                    case "91n":
                    case "92d":
                    case "92n": return WeatherAppTheme.DecorationImageInfo.createWidgetIcon(R.drawable.wwi_3_thunderstorm, false);
                    case "13d":
                    case "13n": return WeatherAppTheme.DecorationImageInfo.createWidgetIcon(R.drawable.wwi_3_snow, false);
                    case "50d":
                    case "50n": return WeatherAppTheme.DecorationImageInfo.createWidgetIcon(R.drawable.wwi_3_fog, false);
                    case "90d":
                    case "90n": return WeatherAppTheme.DecorationImageInfo.createWidgetIcon(R.drawable.wwi_3_sleet, false);
                    default: break;
                }
            case 3:
                switch (icon){
                    case "01d": return WeatherAppTheme.DecorationImageInfo.createWidgetIcon(R.raw.wwi_4_clear_sky_day);
                    case "01n": return WeatherAppTheme.DecorationImageInfo.createWidgetIcon(R.raw.wwi_4_clear_sky_night);
                    case "02d": return WeatherAppTheme.DecorationImageInfo.createWidgetIcon(R.raw.wwi_4_few_clouds_day);
                    case "02n": return WeatherAppTheme.DecorationImageInfo.createWidgetIcon(R.raw.wwi_4_few_clouds_night);
                    case "03d": return WeatherAppTheme.DecorationImageInfo.createWidgetIcon(R.raw.wwi_4_scattered_clouds_day);
                    case "03n": return WeatherAppTheme.DecorationImageInfo.createWidgetIcon(R.raw.wwi_4_scattered_clouds_night);
                    case "04d":
                    case "04n": return WeatherAppTheme.DecorationImageInfo.createWidgetIcon(R.raw.wwi_4_broken_clouds);
                    case "09d":
                    case "09n": return WeatherAppTheme.DecorationImageInfo.createWidgetIcon(R.raw.wwi_4_shower_rain);
                    case "10d":
                    case "10n": return WeatherAppTheme.DecorationImageInfo.createWidgetIcon(R.raw.wwi_4_rain);
                    case "11d":
                    case "11n":
                    case "91d":
                    case "91n":
                    case "92d":
                    case "92n": return WeatherAppTheme.DecorationImageInfo.createWidgetIcon(R.raw.wwi_4_thunderstorm);
                    case "13d":
                    case "13n": return WeatherAppTheme.DecorationImageInfo.createWidgetIcon(R.raw.wwi_4_snow);
                    case "50d":
                    case "50n": return WeatherAppTheme.DecorationImageInfo.createWidgetIcon(R.raw.wwi_4_fog);
                    case "90d":
                    case "90n": return WeatherAppTheme.DecorationImageInfo.createWidgetIcon(R.raw.wwi_4_sleet);
                    default: break;
                }
            case 4:
                switch (icon){
                    case "01d": return WeatherAppTheme.DecorationImageInfo.createWidgetIcon(R.raw.wwi_5_clear_sky_day);
                    case "01n": return WeatherAppTheme.DecorationImageInfo.createWidgetIcon(R.raw.wwi_5_clear_sky_night);
                    case "02d":
                    case "03d": return WeatherAppTheme.DecorationImageInfo.createWidgetIcon(R.raw.wwi_5_scattered_clouds_day);
                    case "02n":
                    case "03n": return WeatherAppTheme.DecorationImageInfo.createWidgetIcon(R.raw.wwi_5_scattered_clouds_night);
                    case "04d":
                    case "04n": return WeatherAppTheme.DecorationImageInfo.createWidgetIcon(R.raw.wwi_5_broken_clouds);
                    case "09d":
                    case "09n": return WeatherAppTheme.DecorationImageInfo.createWidgetIcon(R.raw.wwi_5_shower_rain);
                    case "10d":
                    case "10n": return WeatherAppTheme.DecorationImageInfo.createWidgetIcon(R.raw.wwi_5_rain);
                    case "11d":
                    case "11n":
                    case "91d":
                    case "91n":
                    case "92d":
                    case "92n": return WeatherAppTheme.DecorationImageInfo.createWidgetIcon(R.raw.wwi_5_thunderstorm);
                    case "13d":
                    case "13n": return WeatherAppTheme.DecorationImageInfo.createWidgetIcon(R.raw.wwi_5_snow);
                    case "50d":
                    case "50n": return WeatherAppTheme.DecorationImageInfo.createWidgetIcon(R.raw.wwi_5_fog);
                    case "90d":
                    case "90n": return WeatherAppTheme.DecorationImageInfo.createWidgetIcon(R.raw.wwi_5_sleet);
                    // This is the only return for a code that no set matches. All five sets list
                    // the same codes, so such a code misses every set and gets weather_empty.
                    default: return WeatherAppTheme.DecorationImageInfo.createWidgetIcon(R.drawable.weather_empty, false);
                }
        }
    }

    /**
     * get chosen set of widget icons
     */
    public static int getIconSet(Context context){
        // Set 3 is used when no choice has been stored.
        return MyConfigManager.getValueInt(context, PREF_WIDGET_ICON_SET, 3);
    }

    public static void setIconSet(Context context, int value){
        // The value is stored without a range check. getWeatherIcon treats any number outside 0 to
        // 4 as set 0.
        MyConfigManager.setValue(context, PREF_WIDGET_ICON_SET, String.valueOf(value));
    }

    /**
     * One widget's grid measurement: the cell size in dp and the number of cells across and down,
     * keyed by widget id. Lists of these are stored in preferences as a single string.
     */
    public static class WidgetSizeInfo{
        public final int widgetID;
        public final int cellSize;
        public final int cellX;
        public final int cellY;
        /**
         * for checking is it already calculated for target widget size and cell size or computed relative to other values
         * so, for saving not changed, can be false for default values or calculated with someone state of screen (not normal size, for example)
         * */
        private final boolean isPossibleToSave;

        /**
         * Each saveable entry appends "|id^cellSize^cellX^cellY", and a non-saveable entry appends
         * nothing. Example: entries for ids 5 and 7 give "|5^100^3^2|7^100^4^3". An empty list
         * gives "".
         */
        public static String toDataString(ArrayList<WidgetSizeInfo> listWSI){
            StringBuilder result = new StringBuilder();
            for (WidgetSizeInfo item : listWSI){
                item.toDataString(result);
            }
            return result.toString();
        }

        public static ArrayList<WidgetSizeInfo> fromDataString(String data){
            ArrayList<WidgetSizeInfo> result = new ArrayList<>();
            if (data == null || data.isEmpty()) return result;
            // The leading separator makes the first token empty, and String.split keeps leading
            // empty strings. That token has one field and is dropped by the length check below.
            // Example: "|5^100^3^2" splits into "" and "5^100^3^2".
            String[] wsiList = data.split("\\|");
            if (wsiList == null || wsiList.length <= 0) return result;
            for (String wsi : wsiList){
                String[] dataContainer = wsi.split("\\^");
                // An entry without exactly four fields is skipped silently. An entry with a
                // non-numeric field fails in parseInt, is logged and skipped, so one bad entry
                // does not lose the others.
                if (dataContainer == null || dataContainer.length != 4) continue;
                try {
                    result.add(new WidgetSizeInfo(
                            Integer.parseInt(dataContainer[0]),
                            Integer.parseInt(dataContainer[1]),
                            Integer.parseInt(dataContainer[2]),
                            Integer.parseInt(dataContainer[3])
                    ));
                } catch (Exception ex){
                    Logger.onErrorLog(ex);
                }
            }
            return result;
        }

        /**
         * Entries built with this constructor are always saveable; fromDataString uses it for
         * values read back from preferences.
         */
        public WidgetSizeInfo(int widgetID, int cellSize, int cellX, int cellY){
            this.widgetID = widgetID;
            this.cellSize = cellSize;
            this.cellX = cellX;
            this.cellY = cellY;
            this.isPossibleToSave = true;
        }

        public WidgetSizeInfo(int widgetID, int cellSize, int cellX, int cellY, boolean isPossibleToSave){
            this.widgetID = widgetID;
            this.cellSize = cellSize;
            this.cellX = cellX;
            this.cellY = cellY;
            this.isPossibleToSave = isPossibleToSave;
        }

        public void toDataString(StringBuilder sb){
            // A skipped entry leaves no trace. After the next parse its id is missing, so
            // findWidgetSizeInfo returns null and updateWidget measures that widget again.
            if (!isPossibleToSave) return;
            sb.append("|");
            sb.append(this.widgetID);
            sb.append("^");
            sb.append(this.cellSize);
            sb.append("^");
            sb.append(this.cellX);
            sb.append("^");
            sb.append(this.cellY);
        }

        /**
         * Derives the cell size in dp from the current screen configuration. It takes a fifth of
         * the width plus 0.6 times a quarter of the height, then halves the result with integer
         * division. Each quotient is truncated, then the sum is truncated. Example: 400 x 800 dp
         * gives 80 + 200 * 0.6 = 200, so 100. The result follows the configuration at call time,
         * so screen rotation changes it.
         */
        public static int calculateCellSize(Context context){
            return (int) ((int) (context.getResources().getConfiguration().screenWidthDp / 5.0F)
                    + (int) (context.getResources().getConfiguration().screenHeightDp / 4.0F)
                    * 0.6F) / 2;
        }

        /**
         * Converts the size reported in the widget options into cell counts. Width comes from the
         * minimum width and height from the maximum height. A null options bundle counts as 0 by
         * 0.
         */
        public static WidgetSizeInfo create(Context context, Bundle options, int widgetID, int cellsDefaultX, int cellsDefaultY){
            int cellSize = calculateCellSize(context);
            float w = options != null ? options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH) : 0;
            float h = options != null ? options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT) : 0;
            int cellsX;
            int cellsY;
            // When cells are 160 dp or more the counts round up; otherwise they round to the
            // nearest integer. Example: with cellSize 100, w 250 and h 180 give round(2.5) = 3 and
            // round(1.8) = 2, so 3 x 2. With cellSize 160, w 250 gives ceil(1.5625) = 2.
            if (cellSize >= 160){
                cellsX = (int) Math.ceil(w / cellSize);
                cellsY = (int) Math.ceil(h / cellSize);
            }
            else {
                cellsX = Math.round(w / cellSize);
                cellsY = Math.round(h / cellSize);
            }
            // A zero count on either axis marks the result as unmeasured. Each zero axis then
            // takes its own default, while a non-zero axis keeps its measured count.
            boolean isMeasured = cellsX != 0 && cellsY != 0;
            if (cellsX == 0) cellsX = cellsDefaultX;
            if (cellsY == 0) cellsY = cellsDefaultY;
            // Only values measured as two non-zero cell counts may be saved. Fallback results
            // are skipped by toDataString, so they are recomputed on the next update instead of
            // being stuck in preferences.
            return new WidgetSizeInfo(widgetID, cellSize, cellsX, cellsY, isMeasured);
        }

        /**
         * Searches from the end and removes at most one entry with the same id, the last one, then
         * appends newItem at the end. The order of the other entries is kept, and any earlier
         * duplicate of that id stays in the list.
         */
        public static void updateWidgetSizeInfo(ArrayList<WidgetSizeInfo> listWSI, WidgetSizeInfo newItem){
            for (int i = listWSI.size() - 1; i >= 0; i--){
                if (listWSI.get(i).widgetID == newItem.widgetID){
                    listWSI.remove(i);
                    break;
                }
            }
            listWSI.add(newItem);
        }

        /**
         * Returns the first entry with the id, or null when the list is null or has no match.
         */
        public static WidgetSizeInfo findWidgetSizeInfo(ArrayList<WidgetSizeInfo> listWSI, int widgetID){
            if (listWSI != null){
                for (int i = 0; i < listWSI.size(); i++){
                    WidgetSizeInfo item = listWSI.get(i);
                    if (item.widgetID == widgetID) return item;
                }
            }
            return null;
        }

        /**
         * Removes at most one entry, the last one with the id, and does nothing when the id is
         * absent. Unlike findWidgetSizeInfo, it needs a non-null list.
         */
        public static void deleteWidgetSizeInfo(ArrayList<WidgetSizeInfo> listWSI, int widgetID){
            for (int i = listWSI.size() - 1; i >= 0; i--){
                if (listWSI.get(i).widgetID == widgetID){
                    listWSI.remove(i);
                    return;
                }
            }
        }
    }

    /**
     * Reads, modifies and writes the string under prefKey. The old entry for the widget is removed
     * before toDataString drops a non-saveable newItem. Storing an unmeasured item therefore
     * clears any stored size for that widget.
     */
    public static void updateWidgetSizeInfo(Context context, WidgetSizeInfo newItem, String prefKey){
        ArrayList<WidgetSizeInfo> listWSI = WidgetSizeInfo.fromDataString(MyConfigManager.getValue(context, prefKey, ""));
        WidgetSizeInfo.updateWidgetSizeInfo(listWSI, newItem);
        MyConfigManager.setValue(context, prefKey, WidgetSizeInfo.toDataString(listWSI));
    }

    /**
     * Redraws each widget in ids for widgetType, using listWSI as the size cache. The whole body
     * is inside one try block, so an exception for one widget stops the loop for the remaining ids
     * and is only logged.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int[] ids, int widgetType, ArrayList<WidgetSizeInfo> listWSI) {
        Logger.d(TAG, "updateWidget (" + widgetType + "): ids " + ((ids == null) ? "null" : "not null, " + ids.length));

        if (ids == null || ids.length == 0){
            return;
        }
        try {
            ConfigWrapper cConfig = ConfigWrapper.createForWidgetUpdate(context);
            String weatherContent = cConfig.get(4);
            String weatherForecastContent = cConfig.get(5);
            String units = cConfig.get(2);
            // An empty units value falls back to "metric", which is passed to both the parsers and
            // the layout builders.
            if (units.isEmpty()) units = "metric";

            // If either stored content is empty, no forecast can be drawn. Each widget gets the
            // error layout, whose button opens MainActivity, and no size is measured or stored.
            if (weatherContent.isEmpty() || weatherForecastContent.isEmpty()){
                for (int id : ids) {
                    RemoteViews rViews = new RemoteViews(context.getPackageName(), R.layout.weather_app_widget_error);
                    // FLAG_IMMUTABLE is added only from API 23, where the constant exists. Every
                    // PendingIntent here uses request code 0 and the same explicit Intent, so they
                    // all resolve to one PendingIntent.
                    rViews.setOnClickPendingIntent(R.id.btnWidgetApply,
                            PendingIntent.getActivity(
                                    context,
                                    0,
                                    new Intent(context, MainActivity.class),
                                    (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT
                            ));
                    appWidgetManager.updateAppWidget(id, rViews);
                }
                return;
            }
            WeatherInfo weatherText = null;
            ArrayList<WeatherInfo> forecastList = null;
            // Provider 0 parses the current weather and the hourly forecast from separate
            // contents. Provider 1 builds one list from weatherContent alone and takes its first
            // item as current only when the list holds at least two. A single-item list leaves
            // weatherText null and keeps the item as forecast. For any other provider both values
            // stay null and are passed on as null.
            if (cConfig.getProvider() == 0) {
                weatherText = WeatherInfo.createWeatherInfo(weatherContent, units);
                forecastList = WeatherInfo.createWeatherInfoHourly(weatherForecastContent, units);
            }
            else if (cConfig.getProvider() == 1)
            {
                forecastList = WeatherInfo.createWeatherInfoList_MN(context, weatherContent, units);
                if (forecastList.size() > 1){
                    weatherText = forecastList.remove(0);
                }
            }
            // removeTimeoutItems runs only when a list exists, and it may receive a null
            // weatherText.
            if (forecastList != null) WeatherInfo.removeTimeoutItems(weatherText, forecastList);
            String currentLocationName = cConfig.get(10);
            // The name falls back to the second config value when the first is empty.
            if (currentLocationName.isEmpty()) currentLocationName = cConfig.get(15);

            for (int id : ids) {
                int cellSize = 0;
                int cellsX = 0;
                int cellsY = 0;

                // Only widgets with no cached entry are measured here, using a 4 x 3 default. The
                // new measurement is written straight to preferences under the key for the type,
                // but it is not added to the in-memory listWSI.
                WidgetSizeInfo wsi = WidgetSizeInfo.findWidgetSizeInfo(listWSI, id);
                if (wsi == null){
                    wsi = WidgetSizeInfo.create(context, appWidgetManager.getAppWidgetOptions(id), id, 4, 3);
                    WeatherAppWidgetManager.updateWidgetSizeInfo(context, wsi, widgetType == WIDGET_DAILY_FORECAST ? "waw.df.wsi" : "waw.wn.wsi");
                }

                cellSize = wsi.cellSize;
                cellsX = wsi.cellX;
                cellsY = wsi.cellY;

                Logger.d(TAG, "(" + widgetType + ")" + ", id: " + id + ", cellX : " + cellsX + ", cellY : " + cellsY + ", cellSize : " + cellSize);
                RemoteViews rViews = widgetType == WIDGET_DAILY_FORECAST ?
                        WeatherAppWidgetDailyForecast.createRemoteViews(context, weatherText, forecastList, currentLocationName, units, cellsX, cellsY, cellSize) :
                        WeatherAppWidget.createRemoteViews(context, weatherText, forecastList, currentLocationName, units, cellsX, cellsY, cellSize);

                // When createRemoteViews returns null, updateAppWidget is not called and that
                // widget keeps its previous content. The click target is the area id given by the
                // layout class for the type.
                if (rViews != null) {
                    rViews.setOnClickPendingIntent(
                            widgetType == WIDGET_DAILY_FORECAST ? WeatherAppWidgetDailyForecast.getClickableAreaId() : WeatherAppWidget.getClickableAreaId(),
                            PendingIntent.getActivity(
                                    context,
                                    0,
                                    new Intent(context, MainActivity.class),
                                    (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT
                            ));
                    // The container is made visible after the layout is built, whatever visibility
                    // createRemoteViews left on it.
                    rViews.setViewVisibility(R.id.widgetContainer, View.VISIBLE);
                    appWidgetManager.updateAppWidget(id, rViews);
                }
            }
        } catch (Exception ex){
            Logger.e(TAG, "WeatherAppwidgetManager.updateWidget Error (" + ex.getClass().getName() + "): " + ex.getMessage());
            Logger.onErrorLog(ex);
        }
    }

    /**
     * Loads the size cache for widgetType from its preference key. This is the same key under
     * which the other overload stores new measurements.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int[] ids, int widgetType) {
        updateWidget(context, appWidgetManager, ids, widgetType, WidgetSizeInfo.fromDataString(MyConfigManager.getValue(context, widgetType == WIDGET_DAILY_FORECAST ? "waw.df.wsi" : "waw.wn.wsi", "")));
    }

    /**
     * Loads the subscription state from config first, then records the update time under the key
     * for the type. It then redraws the widgets from stored data, and only after that starts any
     * background refresh.
     */
    public static void onUpdateHandler(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds, int widgetType){
        Subscription.initSubscriptionFromConfig(context);
        MyConfigManager.setValue(context, (widgetType == WIDGET_DAILY_FORECAST) ? "wawdflasttime" : "appWidgetLastTime", String.valueOf(System.currentTimeMillis()));
        WeatherAppWidgetManager.updateWidget(context, appWidgetManager, appWidgetIds, widgetType);
        boolean isServiceStarted = false;
        // The geolocation service starts only when it is enabled and the stored location is not
        // relevant.
        if (Geolocation.isServiceEnabled(context) && !Geolocation.isLocationRelevance(context)) {
            isServiceStarted = true;
            Logger.d(TAG, "LocationService started for " + widgetType);
            GeneralService.startServiceGeolocation(context);
        }
        // This check does not depend on the geolocation branch. It needs a stored location and
        // weather that is not relevant, and the weather service receives the widget ids and type.
        if (Geolocation.isLocationPresentInSharedPreferences(context) && !Weather.isWeatherRelevance(context)) {
            Logger.d(TAG, "WeatherService  started for " + widgetType);
            GeneralService.startServiceWeather(context,
                    appWidgetIds, widgetType
            );
        }
        else
        {
            // Logs are flushed here only when neither service was started.
            if (!isServiceStarted) Logger.flush(); //if nothing was started
        }
    }
}
