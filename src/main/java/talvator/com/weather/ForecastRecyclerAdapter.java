/*
 * Feeds a RecyclerView with one row per WeatherInfo, filling each ForecastItem with formatted
 * temperature, time, wind, humidity, overcast and pressure, and shading the row by whether its day
 * timestamp falls in night hours. init stores the data and, when the first entry has provider 1,
 * reserves a banner row before the second entry of the first pair of consecutive isSixMod entries.
 * getItemCount, getItemViewType and onBindViewHolder all read posMetNo and isMetNo, so every data
 * row at or after the banner is shifted down by one. setMaxInfo chooses the layout and the level
 * of detail of rows created or bound after it is called.
 */
package talvator.com.weather;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * This adapter is based on the weather information received from the provider
 */

public class ForecastRecyclerAdapter extends RecyclerView.Adapter<ForecastRecyclerAdapter.ViewHolder> {
    /**
     * The caller's list is kept by reference, not copied, so later changes to it show up on the
     * next bind.
     */
    private ArrayList<WeatherInfo> dataSet;
    /**
     * Read in onCreateViewHolder and onBindViewHolder, so rows already on screen keep their old
     * layout until they are recreated or rebound.
     */
    private boolean isMaxInfo = false;
    /**
     * Compared with the day timestamp derived from each entry's dt and timezone to decide between
     * day and night shading.
     */
    private int tsSunRise, tsSunSet, timezone;
    private String[] arrDaysOfWeek, arrMonthNames;
    private String units;
    private WeatherAppTheme WAT;
    private Context context;

    private boolean isMetNo = false;
    /**
     * Adapter position of the banner row, or -1 when there is none.
     */
    private int posMetNo = -1; //if the provider is MetNo. Showing a banner about this provider
    private static final int ITEM_VIEW_TYPE_DEFAULT = 0;
    private static final int ITEM_VIEW_TYPE_EMPTY = 1;
    private static final int ITEM_VIEW_TYPE_PROVIDER = 2;

    /**
     * forecastItem stays null when the inflated layout has no R.id.forecastItem view, and
     * onBindViewHolder treats such holders as banner rows.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        private final ForecastItem forecastItem;

        private ViewHolder(View view) {
            super(view);
            forecastItem = view.findViewById(R.id.forecastItem);
        }
    }

    /**
     * Can be called again to swap in new data; it recomputes the banner position from scratch each
     * time.
     */
    public final void init(ArrayList<WeatherInfo> dataSet, String units, int tsSunRise,
                      int tsSunSet, int timezone, Context context, WeatherAppTheme WAT) {
        this.dataSet = dataSet;
        this.units = units;
        this.tsSunRise = tsSunRise;
        this.tsSunSet = tsSunSet;
        this.timezone = timezone;
        arrDaysOfWeek = context.getResources().getStringArray(R.array.days);
        arrMonthNames = context.getResources().getStringArray(R.array.months);
        this.WAT = WAT;
        this.context = context;

        posMetNo = -1;
        // Only a non-empty list whose first entry has provider 1 can get a banner.
        isMetNo = dataSet != null && dataSet.size() > 0 && dataSet.get(0).provider == 1;

        if (isMetNo) {
            // Stops at size-1 so that i+1 stays in range. Example: isSixMod flags
            // false,false,true,true give posMetNo 3, so positions 0 to 2 show entries 0 to 2,
            // position 3 is the banner and position 4 shows entry 3.
            for (int i = 0; i < this.dataSet.size()-1; i++) {
                WeatherInfo weatherInfo = this.dataSet.get(i);
                WeatherInfo weatherInfo2 = this.dataSet.get(i + 1);
                if (weatherInfo.isSixMod && weatherInfo2.isSixMod) {
                    posMetNo = i + 1;
                    break;
                }
            }

        }

        // Without a qualifying pair there is no banner, and positions map one-to-one onto entries.
        if (posMetNo == -1) {
            isMetNo = false;
        }
    }

    ForecastRecyclerAdapter(ArrayList<WeatherInfo> dataSet, String units, int tsSunRise,
                            int tsSunSet, int timezone, Context context,
                            WeatherAppTheme WAT) {
        init(dataSet, units, tsSunRise, tsSunSet, timezone, context, WAT);

        // These icons are static on ForecastItem, so every item shares them; they are rebuilt each
        // time an adapter is constructed.
        ForecastItem.svgHumidity = WeatherAppTheme.getWeatherItemIconSvg(context,
                R.raw.ic_weather_item_humidity, ForecastItem.COLOR_DROP);
        ForecastItem.svgOvercast = WeatherAppTheme.getWeatherItemIconSvg(context,
                R.raw.ic_weather_item_overcast, ForecastItem.COLOR_CLOUD);
        ForecastItem.svgPressure = WeatherAppTheme.getWeatherItemIconSvg(context,
                R.raw.ic_weather_item_pressure, ForecastItem.COLOR_ALT);
    }

    @Override
    public ForecastRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;

        switch (viewType) {
            case ITEM_VIEW_TYPE_DEFAULT:
                int idLayout = !isMaxInfo ? R.layout.weather_hour_info_2 : R.layout.weather_hour_info;
                view = LayoutInflater.from(parent.getContext())
                        .inflate(idLayout, parent, false);
                break;
            // getItemViewType returns only DEFAULT or PROVIDER, so this branch is reached only for
            // the banner.
            case ITEM_VIEW_TYPE_PROVIDER:
            default:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.weather_info_provider_metno, parent, false);
                break;
        }

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Banner holders get only a fixed light grey background and no data.
        if (holder.forecastItem == null) {
            int viewType = getItemViewType(position);
            if (viewType == ITEM_VIEW_TYPE_PROVIDER) {
                holder.itemView.setBackground(
                        new CustomBackgroundDrawable(4,
                                Color.rgb(245,245,245))
                );
            }
            return;
        }

        holder.forecastItem.isMaxInfo = isMaxInfo;

        // Skips the banner slot. With posMetNo 3, position 4 reads entry 3.
        if (isMetNo && position >= posMetNo) {
            position = position - 1;
        }
        WeatherInfo weatherInfo = dataSet.get(position);

        holder.forecastItem.hourlyTemperature = weatherInfo.getTempAsString();
        holder.forecastItem.hourlyTime = weatherInfo.getTimeWithoutSeconds();
        holder.forecastItem.date = weatherInfo.getDate(arrMonthNames);
        holder.forecastItem.weekDay = weatherInfo.getDayOfWeek(arrDaysOfWeek);

        holder.forecastItem.colorText = WAT.colorText;
        holder.forecastItem.colorBgOne = WAT.colorSecondPanelBackground;

        holder.forecastItem.wind = weatherInfo.getWindSpeedAsString();
        holder.forecastItem.windUnits = WeatherInfo.getUnitsWindSpeed(context, units);
        // The spacer string and the flags change with isMaxInfo so that the text fits the chosen
        // layout.
        holder.forecastItem.windDeg = WeatherInfo.getWindDirLetterDesignation(context,
                weatherInfo.windDeg,
                isMaxInfo?"   ":" ",
                !isMaxInfo, false);

        holder.forecastItem.svgWindIcon = WeatherAppTheme.getWeatherItemIconSvg(context,
                WeatherAppTheme.getWindDeg(weatherInfo.windDeg), WAT.colorText);
        holder.forecastItem.weatherDescription = weatherInfo.weatherDetail;
        holder.forecastItem.hourlyFeelsLikeTemp = weatherInfo.getFeelsLikeTempAsString();

        holder.forecastItem.humidity = WeatherInfo.getHumidityAsString(weatherInfo.humidity);
        holder.forecastItem.overcast = WeatherInfo.getOvercastAsString(weatherInfo.overcast);
        int unitsPressureType = WeatherInfo.getUnitsPressureTypeFromConfig(context);
        holder.forecastItem.pressure = WeatherInfo.getPressureAsString(context,
                weatherInfo.pressure, unitsPressureType, false);
        holder.forecastItem.pressureUnits = WeatherInfo.getUnitsPressure(context, unitsPressureType);

        //Getting a timestamp of the current day
        int ts = WeatherInfo.getDayTimestampFromTimestamp(weatherInfo.dt, timezone);

        //Color of the background
        int colorBg = WeatherAppTheme.changeIntColorBy(WAT.colorBackground, 10, 10, 10);

        //Change the color of the background if the weather information belongs to the night
        if (tsSunRise < tsSunSet){
            // When sunrise comes before sunset, night means before sunrise or after sunset.
            // Otherwise the daylight window wraps, and night lies between sunset and sunrise
            // inclusive. Example: rise 21600, set 72000, ts 80000 gives the darker shade (-16 per
            // channel) instead of the lighter one (+10).
            if (ts < tsSunRise || ts > tsSunSet)
                colorBg = WeatherAppTheme.changeIntColorBy(WAT.colorBackground, -16, -16, -16);
        } else
            if (ts >= tsSunSet && ts <= tsSunRise)
                colorBg = WeatherAppTheme.changeIntColorBy(WAT.colorBackground, -16, -16, -16);

        holder.itemView.setBackground(
                new CustomBackgroundDrawable(!isMaxInfo?1:
                        4, colorBg)
                );

        // The icon is drawn over the same colour as the row background, so it blends with the day
        // or night shade.
        holder.forecastItem.svgWeatherIcon = WeatherAppTheme.rawSvgWeatherIconWithBackground(
                context, WeatherAppTheme.getMiniWeatherIconIdByName(weatherInfo.weatherIcon), colorBg);
    }

    @Override
    public int getItemCount() {
        // One extra row while a banner is shown.
        return dataSet.size() + (isMetNo? 1:0);
    }

    public void setMaxInfo(boolean maxInfo) {
        isMaxInfo = maxInfo;
    }

    @Override
    public int getItemViewType(int position) {
        // Checks isMetNo too, because posMetNo is -1 whenever no banner is shown.
        if (position == posMetNo && isMetNo)
            return ITEM_VIEW_TYPE_PROVIDER;

        return ITEM_VIEW_TYPE_DEFAULT;
    }
}
