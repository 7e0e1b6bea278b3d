/*
 * Builds the RemoteViews for a home-screen weather widget whose content and font sizes follow its
 * size in grid cells. createRemoteViews picks a layout and a nominal dp width and height from the
 * cell counts. It then calls the matching updateWidget_ method, which splits that area into boxes
 * in a CellSizeData and passes a bit mask of parts to show. fillWidgetData fills only the flagged
 * parts and sizes each text to its box through DrawTextHelper. The provider callbacks hand updates
 * to WeatherAppWidgetManager and keep a stored per-widget size record under the key from
 * getKeyWidgetSizeInfo.
 */
package talvator.com.weather;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.RemoteViews;

import java.util.ArrayList;

import talvator.com.weather.helpers.DrawTextHelper;
import talvator.com.weather.helpers.MyConfigManager;
import talvator.com.weather.reactivity.ui.AnimationHelper;

public class WeatherAppWidget extends AppWidgetProvider {
    public static final String PREF_WIDGET_LAST_TIME = "appWidgetLastTime";
    /**
     * Config key for the serialized list of per-widget size records that
     * onAppWidgetOptionsChanged, onDeleted and onRestored read or rewrite through
     * getKeyWidgetSizeInfo.
     */
    public static final String PREF_WIDGET_SIZE_INFO = "waw.wn.wsi";

    /**
     * Fallback cell counts handed to WidgetSizeInfo.create through getDefaultCellX and
     * getDefaultCellY; 4x3 is also the layout used by the final else branch of createRemoteViews.
     */
    public static final int DEFAULT_CELL_X = 4;
    public static final int DEFAULT_CELL_Y = 3;

    /**
     * Bit flags that are OR-ed together to tell fillWidgetData which parts to fill. Each is a
     * distinct power of two, so any combination decodes without overlap, even though
     * FILL_DESCRIPTION_ONE_LINE (256) is listed out of order. If both description flags were set,
     * the two-line FILL_DESCRIPTION branch would win because the one-line branch is an else-if.
     */
    private static final int FILL_WEATHER_ICON = 1;
    private static final int FILL_TEMPERATURE = 2;
    private static final int FILL_CITY = 4;
    private static final int FILL_WIND = 8;
    private static final int FILL_HUMIDITY = 16;
    private static final int FILL_DESCRIPTION = 32;
    private static final int FILL_DESCRIPTION_ONE_LINE = 256;
    private static final int FILL_HOURLY_1 = 64;
    private static final int FILL_HOURLY_2 = 128;

    private static final String TAG = "===== WeatherAppWidget";

    /**
     * Returns null when weatherInfo is null; otherwise it returns exactly one branch's views.
     * Branch order decides the size: a one-row widget of 4 or more columns uses 4x1, and 1 to 3
     * columns with 3 or more rows use the x3 layouts. 4x2 matches only exactly 4 columns, so any
     * other size, such as 5x2, 4x4 or a zero count, falls to the default 4x3. Only the 4x3 path
     * receives hourlyList.
     */
    public static RemoteViews createRemoteViews(Context context, WeatherInfo weatherInfo, ArrayList<WeatherInfo> hourlyList, String city, String speedUnits, int cellX, int cellY, int calculatedCellMaxSize) {
        RemoteViews views = null;
        if (weatherInfo == null)
            return views;

        if (cellX == 1 && cellY == 1) {
            // calculatedCellMaxSize below 75 selects the 60 dp-per-cell layout and above that the
            // 80 dp one. Width and height are the cell counts times that unit. For example, 3x2
            // with a size of 70 gives 180 by 120, and with 90 it gives 240 by 160.
            int layout = calculatedCellMaxSize < 75 ? R.layout.waw_holder_60_1x1 : R.layout.waw_holder_80_1x1;
            float width = calculatedCellMaxSize < 75 ? 60 : 80;
            float height = calculatedCellMaxSize < 75 ? 60 : 80;
            views = updateWidget_1x1(context, layout, city, weatherInfo, speedUnits, width, height);
        } else if (cellX == 2 && cellY == 1) {
            int layout = calculatedCellMaxSize < 75 ? R.layout.waw_holder_60_2x1 : R.layout.waw_holder_80_2x1;
            float width = calculatedCellMaxSize < 75 ? 120 : 160;
            float height = calculatedCellMaxSize < 75 ? 60 : 80;
            views = updateWidget_2x1(context, layout, city, weatherInfo, speedUnits, width, height);
        } else if (cellX == 3 && cellY == 1) {
            int layout = calculatedCellMaxSize < 75 ? R.layout.waw_holder_60_3x1 : R.layout.waw_holder_80_3x1;
            float width = calculatedCellMaxSize < 75 ? 180 : 240;
            float height = calculatedCellMaxSize < 75 ? 60 : 80;
            views = updateWidget_3x1(context, layout, city, weatherInfo, speedUnits, width, height);
        } else if (cellX >= 4 && cellY == 1) {
            int layout = calculatedCellMaxSize < 75 ? R.layout.waw_holder_60_4x1 : R.layout.waw_holder_80_4x1;
            float width = calculatedCellMaxSize < 75 ? 240 : 320;
            float height = calculatedCellMaxSize < 75 ? 60 : 80;
            views = updateWidget_4x1(context, layout, city, weatherInfo, speedUnits, width, height);
        } else if (cellX == 1 && cellY == 2) {
            int layout = calculatedCellMaxSize < 75 ? R.layout.waw_holder_60_1x2 : R.layout.waw_holder_80_1x2;
            float width = calculatedCellMaxSize < 75 ? 60 : 80;
            float height = calculatedCellMaxSize < 75 ? 120 : 160;
            views = updateWidget_1x2(context, layout, city, weatherInfo, speedUnits, width, height);
        } else if (cellX == 1 && cellY >= 3) {
            int layout = calculatedCellMaxSize < 75 ? R.layout.waw_holder_60_1x3 : R.layout.waw_holder_80_1x3;
            float width = calculatedCellMaxSize < 75 ? 60 : 80;
            float height = calculatedCellMaxSize < 75 ? 180 : 240;
            views = updateWidget_1x3(context, layout, city, weatherInfo, speedUnits, width, height);
        } else if (cellX == 2 && cellY == 2) {
            int layout = calculatedCellMaxSize < 75 ? R.layout.waw_holder_60_2x2 : R.layout.waw_holder_80_2x2;
            float width = calculatedCellMaxSize < 75 ? 120 : 160;
            float height = calculatedCellMaxSize < 75 ? 120 : 160;
            views = updateWidget_2x2(context, layout, city, weatherInfo, speedUnits, width, height);
        } else if (cellX == 2 && cellY >= 3) {
            int layout = calculatedCellMaxSize < 75 ? R.layout.waw_holder_60_2x3 : R.layout.waw_holder_80_2x3;
            float width = calculatedCellMaxSize < 75 ? 120 : 160;
            float height = calculatedCellMaxSize < 75 ? 180 : 240;
            views = updateWidget_2x3(context, layout, city, weatherInfo, speedUnits, width, height);
        } else if (cellX == 3 && cellY == 2) {
            int layout = calculatedCellMaxSize < 75 ? R.layout.waw_holder_60_3x2 : R.layout.waw_holder_80_3x2;
            float width = calculatedCellMaxSize < 75 ? 180 : 240;
            float height = calculatedCellMaxSize < 75 ? 120 : 160;
            views = updateWidget_3x2(context, layout, city, weatherInfo, speedUnits, width, height);
        } else if (cellX == 3 && cellY >= 3) {
            int layout = calculatedCellMaxSize < 75 ? R.layout.waw_holder_60_3x3 : R.layout.waw_holder_80_3x3;
            float width = calculatedCellMaxSize < 75 ? 180 : 240;
            float height = calculatedCellMaxSize < 75 ? 180 : 240;
            views = updateWidget_3x3(context, layout, city, weatherInfo, speedUnits, width, height);
        } else if (cellX == 4 && cellY == 2) {
            int layout = calculatedCellMaxSize < 75 ? R.layout.waw_holder_60_4x2 : R.layout.waw_holder_80_4x2;
            float width = calculatedCellMaxSize < 75 ? 240 : 320;
            float height = calculatedCellMaxSize < 75 ? 120 : 160;
            views = updateWidget_4x2(context, layout, city, weatherInfo, speedUnits, width, height);
        } else {
            // default layout
            int layout = calculatedCellMaxSize < 75 ? R.layout.waw_holder_60_4x3 : R.layout.waw_holder_80_4x3;
            float width = calculatedCellMaxSize < 75 ? 240 : 320;
            float height = calculatedCellMaxSize < 75 ? 180 : 240;
            views = updateWidget_4x3(context, layout, city, weatherInfo, speedUnits, width, height, hourlyList);
        }

        return views;
    }

    /**
     * Overload used by every size except 4x3. It passes a null hourly list, so both hourly
     * sections are skipped whatever the flags say.
     */
    private static RemoteViews fillWidgetData(Context context, int layout, String city, WeatherInfo weatherInfo, String speedUnits, int fillFlags, CellSizeData data) {
        return fillWidgetData(context, layout, city, weatherInfo, speedUnits, fillFlags, data, null);
    }

    /**
     * Inflates a fresh RemoteViews from the layout each call, so any view whose flag is off keeps
     * the layout's own content. A single Paint is reused for every text measurement. Box sizes
     * come from data in dp and every computed size is applied with COMPLEX_UNIT_DIP. The weather
     * icon and hourly icons read weatherInfo before it is reassigned further down.
     */
    private static RemoteViews fillWidgetData(Context context, int layout, String city, WeatherInfo weatherInfo, String speedUnits, int fillFlags, CellSizeData data, ArrayList<WeatherInfo> hourlyList) {
        RemoteViews views = new RemoteViews(context.getPackageName(), layout);
        Paint tp = new Paint();
        int iconStyle = WeatherAppWidgetManager.getIconSet(context);

        // weather icon
        if ((fillFlags & FILL_WEATHER_ICON) != 0 && weatherInfo.weatherIcon != null) {
            WeatherAppTheme.DecorationImageInfo decorationImageInfo = WeatherAppWidgetManager.getWeatherIcon(weatherInfo.weatherIcon, iconStyle);
            // Raw icons are rasterized to a square bitmap whose side is 1.6 times the temperature
            // box width, converted to pixels. For example, a 1x1 at 80 dp has cellTempWidth 80, so
            // the side is dpToPx(128). Other icons are set by resource id.
            if (decorationImageInfo.isRaw) {
                int w = (int) AnimationHelper.dpToPx((int) (data.cellTempWidth * 1.6f));
                views.setImageViewBitmap(R.id.ivWeatherIcon, WeatherAppTheme.rawSvgToBitmap(context, decorationImageInfo.rid, 0, w, w));
            } else
                views.setImageViewResource(R.id.ivWeatherIcon, decorationImageInfo.rid);
        }
        // city
        if ((fillFlags & FILL_CITY) != 0) {
            views.setTextViewText(R.id.tvCityCountry, city);
            float sp = DrawTextHelper.getFontSizeForText(city, data.cellCityWidth, data.cellCityHeight, -1, 3, 4, true, tp);
            views.setTextViewTextSize(R.id.tvCityCountry, TypedValue.COMPLEX_UNIT_DIP, sp);
        }

        // temperature
        if ((fillFlags & FILL_TEMPERATURE) != 0) {
            String temperature = weatherInfo.getTempAsString();
            views.setTextViewText(R.id.tvTemperature, temperature);
            float sp = DrawTextHelper.getFontSizeForText(temperature, data.cellTempWidth, data.cellTempHeight, -1, 4, 4, true, tp);
            views.setTextViewTextSize(R.id.tvTemperature, TypedValue.COMPLEX_UNIT_DIP, sp);
        }

        // wind
        if ((fillFlags & FILL_WIND) != 0) {
            // The unit suffix is appended before measuring, so the font size fits speed and unit
            // together in the wind box.
            String windSpeed = weatherInfo.getWindSpeedAsString() + WeatherInfo.getUnitsWindSpeed(context, speedUnits);
            views.setTextViewText(R.id.tvWind, windSpeed);

            String windDir = WeatherInfo.getWindDirLetterDesignation(context, weatherInfo.windDeg, null, true, false);
            views.setTextViewText(R.id.tvWindDir, windDir);

            // A windDeg of -1.0 means the direction is unknown, so the arrow image is left as the
            // layout has it. The letter text above is still set.
            if (weatherInfo.windDeg != -1.0) {
                views.setImageViewResource(R.id.ivWindDir, weatherInfo.getWindDeg());
            }
            // The direction letters and the speed text are fitted to separate boxes, so the two
            // can end up with different font sizes.
            float sp = DrawTextHelper.getFontSizeForText(windDir, data.cellWindDirWidth, data.cellWindDirHeight, -1, 3, 4, false, tp);
            views.setTextViewTextSize(R.id.tvWindDir, TypedValue.COMPLEX_UNIT_DIP, sp);

            sp = DrawTextHelper.getFontSizeForText(windSpeed, data.cellWindWidth, data.cellWindHeight, -1, 3, 4, false, tp);
            views.setTextViewTextSize(R.id.tvWind, TypedValue.COMPLEX_UNIT_DIP, sp);
        }

        // humidity
        if ((fillFlags & FILL_HUMIDITY) != 0) {
            String humidity = WeatherInfo.getHumidityAsString(weatherInfo.humidity);
            views.setTextViewText(R.id.tvHumidity, humidity);

            float sp = DrawTextHelper.getFontSizeForText(humidity, data.cellHumidityWidth, data.cellHumidityHeight, -1, 3, 4, false, tp);
            views.setTextViewTextSize(R.id.tvHumidity, TypedValue.COMPLEX_UNIT_DIP, sp);
        }

        // Weather state detail
        String weatherDetailFirst;
        // Default to a single line with an empty second part; only the split path below changes
        // these.
        String weatherDetailSecond = "";
        boolean oneLine = true;

        if ((fillFlags & FILL_DESCRIPTION) != 0) {
            // Splits only texts longer than 12 characters that contain a space. The search starts
            // at the middle index w2 and steps outward, checking left before right, so a tie picks
            // the left space. The first space in the string is the fallback if none is found in
            // range. Because i stays below w2 - 1, both indexes stay inside the string. For
            // example, "light intensity drizzle" has length 23, so w2 is 11 and the space at 15 is
            // found at i = 4.
            if (weatherInfo.weatherDetail.length() > 12 && weatherInfo.weatherDetail.contains(" ")) {
                // split the text at the space closest to its middle
                int w2 = weatherInfo.weatherDetail.length() / 2;
                int pos = weatherInfo.weatherDetail.indexOf(' ');
                for (int i = 0; i < w2 - 1; i++) {
                    if (weatherInfo.weatherDetail.charAt(w2 - i) == ' ') {
                        pos = w2 - i;
                        break;
                    }
                    if (weatherInfo.weatherDetail.charAt(w2 + i) == ' ') {
                        pos = w2 + i;
                        break;
                    }
                }

                oneLine = false;
                weatherDetailFirst = weatherInfo.weatherDetail.substring(0, pos);
                // pos + 1 drops the space itself, so neither line starts or ends with it.
                weatherDetailSecond = weatherInfo.weatherDetail.substring(pos + 1);
            } else {
                weatherDetailFirst = weatherInfo.weatherDetail;
            }

            views.setTextViewText(R.id.tvWeatherState, weatherDetailFirst);
            if (!oneLine)
                views.setTextViewText(R.id.tvWeatherStateSecond, weatherDetailSecond);

            float sp;
            // One line gets 65% of the description box height. The second view's text size is set
            // to 0 so nothing in it shows.
            if (oneLine) {
                sp = DrawTextHelper.getFontSizeForText(weatherDetailFirst, data.cellDescWidth, data.cellDescHeight * 0.65f, -1, 3, 4, false, tp);
                views.setTextViewTextSize(R.id.tvWeatherState, TypedValue.COMPLEX_UNIT_DIP, sp);
                views.setTextViewTextSize(R.id.tvWeatherStateSecond, TypedValue.COMPLEX_UNIT_DIP, 0);

            } else {
                // Two lines each get 40% of the box height and are sized independently, so the
                // shorter half may get a larger font.
                sp = DrawTextHelper.getFontSizeForText(weatherDetailFirst, data.cellDescWidth, data.cellDescHeight * 0.4f, -1, 3, 1, true, tp);
                views.setTextViewTextSize(R.id.tvWeatherState, TypedValue.COMPLEX_UNIT_DIP, sp);
                sp = DrawTextHelper.getFontSizeForText(weatherDetailSecond, data.cellDescWidth, data.cellDescHeight * 0.4f, -1, 3, 1, true, tp);
                views.setTextViewTextSize(R.id.tvWeatherStateSecond, TypedValue.COMPLEX_UNIT_DIP, sp);
            }

        } else if ((fillFlags & FILL_DESCRIPTION_ONE_LINE) != 0) {
            views.setTextViewText(R.id.tvWeatherState, weatherInfo.weatherDetail);
            float sp = DrawTextHelper.getFontSizeForText(weatherInfo.weatherDetail, data.cellDescWidth, data.cellDescHeight * 0.8f, -1, 3, 1, false, tp);
            views.setTextViewTextSize(R.id.tvWeatherState, TypedValue.COMPLEX_UNIT_DIP, sp);
        }

        // Computed once for both hourly icons with the same formula as the main icon, so all three
        // icons share one size.
        int iconSize = (int) AnimationHelper.dpToPx((int) (data.cellTempWidth * 1.6f));

        // weatherInfo is overwritten with the hourly entry here. Every current-conditions section
        // must stay above this point, or it would read hourly data instead.
        if ((fillFlags & FILL_HOURLY_1) != 0 && hourlyList != null && hourlyList.size() > 0) {
            weatherInfo = hourlyList.get(0);
            String temperature = weatherInfo.getTempAsString();
            String hour = weatherInfo.getTimeWithoutSeconds();
            // A two-character temperature gets a leading space to make three characters. The
            // padded string is both what is shown and what is measured for the font size.
            if (temperature.length() == 2)
                temperature = " " + temperature;

            views.setTextViewText(R.id.tvTemperature1, temperature);
            views.setTextViewText(R.id.tvHourlyTime1, hour);
            if (weatherInfo.weatherIcon != null) {
                WeatherAppTheme.DecorationImageInfo decorationImageInfo = WeatherAppWidgetManager.getWeatherIcon(weatherInfo.weatherIcon, iconStyle);
                if (decorationImageInfo.isRaw)
                    views.setImageViewBitmap(R.id.ivWeatherIcon1, WeatherAppTheme.rawSvgToBitmap(context, decorationImageInfo.rid, 0, iconSize, iconSize));
                else
                    views.setImageViewResource(R.id.ivWeatherIcon1, decorationImageInfo.rid);
            }

            float sp = DrawTextHelper.getFontSizeForText(temperature, data.cellHourlyTempWidth, data.cellHourlyTempHeight, -1, 2, 2, false, tp);
            views.setTextViewTextSize(R.id.tvTemperature1, TypedValue.COMPLEX_UNIT_DIP, sp);

            sp = DrawTextHelper.getFontSizeForText(hour, data.cellHourlyTimeWidth, data.cellHourlyTimeHeight, -1, 1, 2, false, tp);
            views.setTextViewTextSize(R.id.tvHourlyTime1, TypedValue.COMPLEX_UNIT_DIP, sp);
        }

        // Needs at least two entries. With just one, only the first hourly slot is filled and the
        // second keeps its layout content.
        if ((fillFlags & FILL_HOURLY_2) != 0 && hourlyList != null && hourlyList.size() > 1) {
            weatherInfo = hourlyList.get(1);
            String temperature = weatherInfo.getTempAsString();
            String hour = weatherInfo.getTimeWithoutSeconds();
            if (temperature.length() == 2)
                temperature = " " + temperature;

            views.setTextViewText(R.id.tvTemperature2, temperature);
            views.setTextViewText(R.id.tvHourlyTime2, hour);
            if (weatherInfo.weatherIcon != null) {
                WeatherAppTheme.DecorationImageInfo decorationImageInfo = WeatherAppWidgetManager.getWeatherIcon(weatherInfo.weatherIcon, iconStyle);
                if (decorationImageInfo.isRaw)
                    views.setImageViewBitmap(R.id.ivWeatherIcon2, WeatherAppTheme.rawSvgToBitmap(context, decorationImageInfo.rid, 0, iconSize, iconSize));
                else
                    views.setImageViewResource(R.id.ivWeatherIcon2, decorationImageInfo.rid);
            }

            float sp = DrawTextHelper.getFontSizeForText(temperature, data.cellHourlyTempWidth, data.cellHourlyTempHeight, -1, 2, 2, false, tp);
            views.setTextViewTextSize(R.id.tvTemperature2, TypedValue.COMPLEX_UNIT_DIP, sp);

            sp = DrawTextHelper.getFontSizeForText(hour, data.cellHourlyTimeWidth, data.cellHourlyTimeHeight, -1, 1, 2, false, tp);
            views.setTextViewTextSize(R.id.tvHourlyTime2, TypedValue.COMPLEX_UNIT_DIP, sp);
        }

        return views;
    }

    /**
     * Shows only the icon and temperature. The temperature box is the full width and 40% of the
     * height, for example 60 by 24 for the 60 dp layout.
     */
    private static RemoteViews updateWidget_1x1(Context context, int layout, String city, WeatherInfo weatherInfo, String speedUnits, float width, float height) {
        CellSizeData data = new CellSizeData();
        data.cellTempWidth = width;
        data.cellTempHeight = height * 0.4f;
        return fillWidgetData(context, layout, city, weatherInfo, speedUnits, FILL_WEATHER_ICON | FILL_TEMPERATURE, data);
    }

    /**
     * Adds the city on a full-width strip a quarter of the height tall. The temperature gets half
     * the width and 72% of the height.
     */
    private static RemoteViews updateWidget_2x1(Context context, int layout, String city, WeatherInfo weatherInfo, String speedUnits, float width, float height) {
        CellSizeData data = new CellSizeData();
        data.cellCityWidth = width;
        data.cellCityHeight = height * 0.25f;
        data.cellTempWidth = width * 0.5f;
        data.cellTempHeight = height * 0.72f;
        return fillWidgetData(context, layout, city, weatherInfo, speedUnits, FILL_WEATHER_ICON | FILL_TEMPERATURE | FILL_CITY, data);
    }

    /**
     * Adds wind to the 2x1 set. At 80 dp (240 by 80), the direction box is 31.2 by 24 and the
     * speed box is 60 by 24.
     */
    private static RemoteViews updateWidget_3x1(Context context, int layout, String city, WeatherInfo weatherInfo, String speedUnits, float width, float height) {
        CellSizeData data = new CellSizeData();
        data.cellCityWidth = width;
        data.cellCityHeight = height * 0.25f;
        data.cellTempWidth = width * 0.33f;
        data.cellTempHeight = height * 0.72f;
        data.cellWindDirWidth = width * 0.13f;
        data.cellWindDirHeight = height * 0.3f;
        data.cellWindWidth = width * 0.25f;
        data.cellWindHeight = height * 0.3f;

        return fillWidgetData(context, layout, city, weatherInfo, speedUnits, FILL_WEATHER_ICON | FILL_TEMPERATURE | FILL_CITY | FILL_WIND, data);
    }

    /**
     * Adds humidity. The temperature shrinks to a quarter of the width so the wind and humidity
     * boxes fit beside it.
     */
    private static RemoteViews updateWidget_4x1(Context context, int layout, String city, WeatherInfo weatherInfo, String speedUnits, float width, float height) {
        CellSizeData data = new CellSizeData();
        data.cellCityWidth = width;
        data.cellCityHeight = height * 0.25f;
        data.cellTempWidth = width * 0.25f;
        data.cellTempHeight = height * 0.72f;
        data.cellWindDirWidth = width * 0.1f;
        data.cellWindDirHeight = height * 0.3f;
        data.cellWindWidth = width * 0.2f;
        data.cellWindHeight = height * 0.3f;
        data.cellHumidityWidth = width * 0.15f;
        data.cellHumidityHeight = height * 0.3f;

        return fillWidgetData(context, layout, city, weatherInfo, speedUnits, FILL_WEATHER_ICON | FILL_TEMPERATURE | FILL_CITY | FILL_WIND | FILL_HUMIDITY, data);
    }

    /**
     * City and description share two-thirds of the width and split the top half of the height. At
     * 80 dp (160 tall), the city box is 160 * 0.5 * 0.36 = 28.8 dp tall. The description uses the
     * one-line variant.
     */
    private static RemoteViews updateWidget_4x2(Context context, int layout, String city, WeatherInfo weatherInfo, String speedUnits, float width, float height) {
        CellSizeData data = new CellSizeData();
        data.cellCityWidth = width * 0.66f;
        data.cellCityHeight = height * 0.5f * 0.36f;
        data.cellTempWidth = width * 0.25f;
        data.cellTempHeight = height * 0.40f;
        data.cellWindDirWidth = width * 0.1f;
        data.cellWindDirHeight = height * 0.15f;
        data.cellWindWidth = width * 0.2f;
        data.cellWindHeight = height * 0.3f;
        data.cellHumidityWidth = width * 0.15f;
        data.cellHumidityHeight = height * 0.3f;
        data.cellDescWidth = data.cellCityWidth;
        data.cellDescHeight = height * 0.5f * 0.38f;

        return fillWidgetData(context, layout, city, weatherInfo, speedUnits, FILL_WEATHER_ICON | FILL_TEMPERATURE | FILL_CITY | FILL_WIND | FILL_HUMIDITY | FILL_DESCRIPTION_ONE_LINE, data);
    }

    /**
     * One column, two rows: no city. The temperature takes 30% of the height, and the wind speed
     * spans the full width under it.
     */
    private static RemoteViews updateWidget_1x2(Context context, int layout, String city, WeatherInfo weatherInfo, String speedUnits, float width, float height) {
        CellSizeData data = new CellSizeData();
        data.cellTempWidth = width;
        data.cellTempHeight = height * 0.30f;
        data.cellWindDirWidth = width * 0.3f;
        data.cellWindDirHeight = height * 0.12f;
        data.cellWindWidth = width;
        data.cellWindHeight = height * 0.13f;
        return fillWidgetData(context, layout, city, weatherInfo, speedUnits, FILL_WEATHER_ICON | FILL_TEMPERATURE | FILL_WIND, data);
    }

    /**
     * Like 1x2 with humidity added; the vertical shares shrink to make room for the extra row.
     */
    private static RemoteViews updateWidget_1x3(Context context, int layout, String city, WeatherInfo weatherInfo, String speedUnits, float width, float height) {
        CellSizeData data = new CellSizeData();
        data.cellTempWidth = width;
        data.cellTempHeight = height * 0.25f;
        data.cellWindDirWidth = width * 0.3f;
        data.cellWindDirHeight = height * 0.1f;
        data.cellWindWidth = width;
        data.cellWindHeight = height * 0.1f;
        data.cellHumidityWidth = width * 0.6f;
        data.cellHumidityHeight = height * 0.1f;

        return fillWidgetData(context, layout, city, weatherInfo, speedUnits, FILL_WEATHER_ICON | FILL_TEMPERATURE | FILL_WIND | FILL_HUMIDITY, data);
    }

    /**
     * Shows the same parts as 4x1, laid out in a square, with the city as a thin full-width strip
     * at 12% of the height.
     */
    private static RemoteViews updateWidget_2x2(Context context, int layout, String city, WeatherInfo weatherInfo, String speedUnits, float width, float height) {
        CellSizeData data = new CellSizeData();
        data.cellCityWidth = width;
        data.cellCityHeight = height * 0.12f;
        data.cellTempWidth = width * 0.5f;
        data.cellTempHeight = height * 0.4f;
        data.cellWindDirWidth = width * 0.18f;
        data.cellWindDirHeight = height * 0.15f;
        data.cellWindWidth = width * 0.45f;
        data.cellWindHeight = height * 0.17f;
        data.cellHumidityWidth = width * 0.3f;
        data.cellHumidityHeight = height * 0.17f;

        return fillWidgetData(context, layout, city, weatherInfo, speedUnits, FILL_WEATHER_ICON | FILL_TEMPERATURE | FILL_CITY | FILL_WIND | FILL_HUMIDITY, data);
    }

    /**
     * Uses the 2x2 fractions, with every width scaled by 0.66 and the temperature height raised to
     * 45%. At 80 dp (240 wide), the temperature box is 240 * 0.5 * 0.66 = 79.2 dp wide.
     */
    private static RemoteViews updateWidget_3x2(Context context, int layout, String city, WeatherInfo weatherInfo, String speedUnits, float width, float height) {
        CellSizeData data = new CellSizeData();
        data.cellCityWidth = width * 0.66f;
        data.cellCityHeight = height * 0.12f;
        data.cellTempWidth = width * 0.5f * 0.66f;
        data.cellTempHeight = height * 0.45f;
        data.cellWindDirWidth = width * 0.18f * 0.66f;
        data.cellWindDirHeight = height * 0.15f;
        data.cellWindWidth = width * 0.45f * 0.66f;
        data.cellWindHeight = height * 0.17f;
        data.cellHumidityWidth = width * 0.3f * 0.66f;
        data.cellHumidityHeight = height * 0.17f;

        return fillWidgetData(context, layout, city, weatherInfo, speedUnits, FILL_WEATHER_ICON | FILL_TEMPERATURE | FILL_CITY | FILL_WIND | FILL_HUMIDITY, data);
    }

    /**
     * Adds the two-line description in a full-width box 20% of the height tall. The other heights
     * are smaller than in 2x2 to leave room for it.
     */
    private static RemoteViews updateWidget_2x3(Context context, int layout, String city, WeatherInfo weatherInfo, String speedUnits, float width, float height) {
        CellSizeData data = new CellSizeData();
        data.cellCityWidth = width;
        data.cellCityHeight = height * 0.1f;
        data.cellDescWidth = width;
        data.cellDescHeight = height * 0.2f;
        data.cellTempWidth = width * 0.5f;
        data.cellTempHeight = height * 0.35f;
        data.cellWindDirWidth = width * 0.18f;
        data.cellWindDirHeight = height * 0.11f;
        data.cellWindWidth = width * 0.45f;
        data.cellWindHeight = height * 0.14f;
        data.cellHumidityWidth = width * 0.3f;
        data.cellHumidityHeight = height * 0.14f;

        return fillWidgetData(context, layout, city, weatherInfo, speedUnits, FILL_WEATHER_ICON | FILL_TEMPERATURE | FILL_CITY | FILL_WIND | FILL_HUMIDITY | FILL_DESCRIPTION, data);
    }

    /**
     * Uses the 2x3 fractions with widths scaled by 0.66. The description box matches the city
     * width.
     */
    private static RemoteViews updateWidget_3x3(Context context, int layout, String city, WeatherInfo weatherInfo, String speedUnits, float width, float height) {
        CellSizeData data = new CellSizeData();
        data.cellCityWidth = width * 0.66f;
        data.cellCityHeight = height * 0.1f;
        data.cellDescWidth = data.cellCityWidth;
        data.cellDescHeight = height * 0.2f;
        data.cellTempWidth = width * 0.5f * 0.66f;
        data.cellTempHeight = height * 0.35f;
        data.cellWindDirWidth = width * 0.18f * 0.66f;
        data.cellWindDirHeight = height * 0.11f;
        data.cellWindWidth = width * 0.45f * 0.66f;
        data.cellWindHeight = height * 0.14f;
        data.cellHumidityWidth = width * 0.3f * 0.66f;
        data.cellHumidityHeight = height * 0.14f;

        return fillWidgetData(context, layout, city, weatherInfo, speedUnits, FILL_WEATHER_ICON | FILL_TEMPERATURE | FILL_CITY | FILL_WIND | FILL_HUMIDITY | FILL_DESCRIPTION, data);
    }

    /**
     * The 4x2 boxes squeezed into the upper part: city and description heights are scaled by 0.33
     * instead of 0.5, the rest by 0.66. The two hourly rows share a 0.33 * 0.8 slice of the
     * height. At 80 dp (240 tall), the hourly temperature box is 31.68 dp tall and the time box
     * 15.84 dp.
     */
    private static RemoteViews updateWidget_4x3(Context context, int layout, String city, WeatherInfo weatherInfo, String speedUnits, float width, float height, ArrayList<WeatherInfo> hourlyList) {
        CellSizeData data = new CellSizeData();
        data.cellCityWidth = width * 0.66f;
        data.cellCityHeight = height * 0.33f * 0.36f;
        data.cellTempWidth = width * 0.25f;
        data.cellTempHeight = height * 0.40f * 0.66f;
        data.cellWindDirWidth = width * 0.1f;
        data.cellWindDirHeight = height * 0.15f * 0.66f;
        data.cellWindWidth = width * 0.2f;
        data.cellWindHeight = height * 0.3f * 0.66f;
        data.cellHumidityWidth = width * 0.15f;
        data.cellHumidityHeight = height * 0.3f * 0.66f;
        data.cellDescWidth = data.cellCityWidth;
        data.cellDescHeight = height * 0.33f * 0.38f;

        data.cellHourlyTempWidth = data.cellTempWidth;
        data.cellHourlyTempHeight = height * 0.33f * 0.8f * 0.5f;
        data.cellHourlyTimeWidth = width * 0.45f;
        data.cellHourlyTimeHeight = height * 0.33f * 0.8f * 0.25f;

        return fillWidgetData(context, layout, city, weatherInfo, speedUnits,
                FILL_WEATHER_ICON | FILL_TEMPERATURE | FILL_CITY | FILL_WIND | FILL_HUMIDITY | FILL_DESCRIPTION_ONE_LINE |
                        FILL_HOURLY_1 | FILL_HOURLY_2,
                data,
                hourlyList);
    }

    /**
     * Text and icon box sizes in dp, filled by each updateWidget_ method and read by
     * fillWidgetData. Fields that are not set stay 0. Each updateWidget_ sets every box that its
     * flags make fillWidgetData read, so a new flag needs its boxes set too.
     */
    private static class CellSizeData {
        float cellCityHeight;
        float cellTempHeight;
        float cellWindDirWidth;
        float cellWindDirHeight;
        float cellWindWidth;
        float cellWindHeight;
        float cellHumidityWidth;
        float cellHumidityHeight;
        float cellDescWidth;
        float cellDescHeight;
        float cellTempWidth;
        float cellCityWidth;

        float cellHourlyTempWidth;
        float cellHourlyTempHeight;
        float cellHourlyTimeWidth;
        float cellHourlyTimeHeight;
    }

    /**
     * Overriding this gives a provider its own stored size list instead of sharing this key.
     */
    protected String getKeyWidgetSizeInfo() {
        return PREF_WIDGET_SIZE_INFO;
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Redraws are handed to WeatherAppWidgetManager together with this provider's widget type.
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        WeatherAppWidgetManager.onUpdateHandler(context, appWidgetManager, appWidgetIds, getWidgetType());
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int widgetId, Bundle newOptions) {
        // Builds a size record from the new options bundle, using this provider's default cell
        // counts, and redraws only that widget with a one-element list. A failed redraw is logged,
        // not thrown. The save below sits outside the try, so the new size is stored even then.
        WeatherAppWidgetManager.WidgetSizeInfo newWidgetSizeInfo = WeatherAppWidgetManager.WidgetSizeInfo.create(context, newOptions, widgetId, getDefaultCellX(), getDefaultCellY());
        try {
            ArrayList<WeatherAppWidgetManager.WidgetSizeInfo> list = new ArrayList<>();
            list.add(newWidgetSizeInfo);
            WeatherAppWidgetManager.updateWidget(context, appWidgetManager, new int[]{widgetId}, getWidgetType(), list);
        } catch (Exception ex) {
            Logger.e(TAG, "onAppWidgetOptionsChanged Error (" + ex.getClass().getName() + "): " + ex.getMessage());
        }

        WeatherAppWidgetManager.updateWidgetSizeInfo(context, newWidgetSizeInfo, getKeyWidgetSizeInfo());
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);

        // Reads the stored list, using an empty string when nothing is stored, removes a record
        // for each deleted id, and writes the list back.
        String dataString = MyConfigManager.getValue(context, getKeyWidgetSizeInfo(), "");
        ArrayList<WeatherAppWidgetManager.WidgetSizeInfo> list = WeatherAppWidgetManager.WidgetSizeInfo.fromDataString(dataString);
        for (int widgetId : appWidgetIds)
            WeatherAppWidgetManager.WidgetSizeInfo.deleteWidgetSizeInfo(list, widgetId);

        dataString = WeatherAppWidgetManager.WidgetSizeInfo.toDataString(list);
        MyConfigManager.setValue(context, getKeyWidgetSizeInfo(), dataString);
    }

    @Override
    public void onRestored(Context context, int[] oldWidgetIds, int[] newWidgetIds) {
        super.onRestored(context, oldWidgetIds, newWidgetIds);

        // Builds a new list that replaces the stored one. Each old id is matched to the new id at
        // the same index. Records whose old id is not found, old ids with no new id at that index,
        // and stored records for ids not in oldWidgetIds are all dropped.
        String dataString = MyConfigManager.getValue(context, getKeyWidgetSizeInfo(), "");
        ArrayList<WeatherAppWidgetManager.WidgetSizeInfo> list = WeatherAppWidgetManager.WidgetSizeInfo.fromDataString(dataString),
                newList = new ArrayList<>();

        for (int i = 0; i < oldWidgetIds.length; i++) {
            WeatherAppWidgetManager.WidgetSizeInfo wsi = WeatherAppWidgetManager.WidgetSizeInfo.findWidgetSizeInfo(list, oldWidgetIds[i]);
            if (wsi != null) {
                if (i < newWidgetIds.length)
                    newList.add(new WeatherAppWidgetManager.WidgetSizeInfo(newWidgetIds[i], wsi.cellSize, wsi.cellX, wsi.cellY));
            }
        }
        dataString = WeatherAppWidgetManager.WidgetSizeInfo.toDataString(newList);
        MyConfigManager.setValue(context, getKeyWidgetSizeInfo(), dataString);
    }

    /**
     * Overridable fallback column count passed to WidgetSizeInfo.create.
     */
    protected int getDefaultCellX() {
        return DEFAULT_CELL_X;
    }

    /**
     * Overridable fallback row count passed to WidgetSizeInfo.create.
     */
    protected int getDefaultCellY() {
        return DEFAULT_CELL_Y;
    }

    /**
     * Type code passed to WeatherAppWidgetManager on every update from this provider; overriding
     * it changes what the manager receives.
     */
    protected int getWidgetType() {
        return 0;
    }

    /**
     * Static, so it can be called without a provider instance.
     */
    public static int getClickableAreaId() {
        return R.id.widgetContainer;
    }
}
