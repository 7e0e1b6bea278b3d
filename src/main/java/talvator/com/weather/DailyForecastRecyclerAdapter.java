/*
 * Feeds a RecyclerView with one row per daily forecast, framed by an empty spacer row at each end
 * and, when the first day's provider value is 1, a provider row after the days. The constructor
 * stores the data through init and also fills the shared static humidity, overcast and pressure
 * icons of ForecastItem. getItemCount and getItemViewType must agree on this row layout.
 * onCreateViewHolder inflates a layout per row type, and onBindViewHolder hands each day row its
 * WeatherDailyInfo, which DailyInfoViewHolder formats into the fields of a DailyForecastItem view.
 */
package talvator.com.weather;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Calendar;

import talvator.com.weather.helpers.DateTimeHelper;
import talvator.com.weather.reactivity.ui.AnimationHelper;

public class DailyForecastRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Compile-time switch for a leading diagram row; while it is false no position maps to
     * ITEM_VIEW_TYPE_FORECAST_DIAGRAM and getItemCount adds nothing for it.
     */
    private static final boolean IS_DIAGRAM_PRESENCE = false;

    /**
     * Row type ids returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder; each value must stay distinct.
     */
    private static final int ITEM_VIEW_TYPE_DAILY_INFO = 0;
    private static final int ITEM_VIEW_TYPE_EMPTY_END = 1;
    private static final int ITEM_VIEW_TYPE_EMPTY_START = 2;
    private static final int ITEM_VIEW_TYPE_PROVIDER = 3;
    private static final int ITEM_VIEW_TYPE_FORECAST_DIAGRAM = 4;

    /**
     * Hourly records, read only by the diagram row.
     */
    private ArrayList<WeatherInfo> arrInfo;
    private ArrayList<WeatherDailyInfo> dataSet;
    private WeatherAppTheme WAT;
    private String[] arrDaysOfWeek;
    private String[] arrMonthNames;
    private String units;
    private Context context;
    /**
     * Decides whether the provider row exists; init sets it from the first day only.
     */
    private boolean isMetNo = false;

    /**
     * The three static ForecastItem icons are set after init, so every ForecastItem drawn later
     * shares them; calling init again does not refresh them.
     */
    DailyForecastRecyclerAdapter(ArrayList<WeatherDailyInfo> dataSet, ArrayList<WeatherInfo> arrInfo, String units, Context context, WeatherAppTheme WAT){
        init(dataSet, arrInfo, units, context, WAT);

        ForecastItem.svgHumidity = WeatherAppTheme.getWeatherItemIconSvg(context, R.raw.ic_weather_item_humidity, ForecastItem.COLOR_DROP);
        ForecastItem.svgOvercast = WeatherAppTheme.getWeatherItemIconSvg(context, R.raw.ic_weather_item_overcast, ForecastItem.COLOR_CLOUD);
        ForecastItem.svgPressure = WeatherAppTheme.getWeatherItemIconSvg(context, R.raw.ic_weather_item_pressure, ForecastItem.COLOR_ALT);
    }

    /**
     * Replaces the data and reloads the weekday and month name arrays from resources. It does not
     * notify the RecyclerView, so a caller reusing the adapter has to do that after the call. A
     * null or empty list leaves isMetNo false and getItemCount at 0.
     */
    public final void init(ArrayList<WeatherDailyInfo> dataSet, ArrayList<WeatherInfo> arrInfo, String units, Context context, WeatherAppTheme WAT){
        this.dataSet = dataSet;
        this.arrInfo = arrInfo;
        this.units = units;
        arrDaysOfWeek = context.getResources().getStringArray(R.array.days);
        arrMonthNames = context.getResources().getStringArray(R.array.months);
        this.WAT = WAT;
        this.context = context;

        // Only the first element's provider is checked, so a list mixing providers still gets the
        // provider row whenever the first day's value is 1.
        isMetNo = dataSet != null && dataSet.size() > 0 && dataSet.get(0).provider == 1;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType){
        // Unknown view types fall through to the end spacer layout.
        switch (viewType){
            case ITEM_VIEW_TYPE_DAILY_INFO:
                return new DailyInfoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.weather_daily_info_min, parent, false));

            case ITEM_VIEW_TYPE_EMPTY_START:
                return new EmptyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler_empty_start, parent, false));

            case ITEM_VIEW_TYPE_PROVIDER:
                return new MetNoProviderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.weather_info_provider_metno, parent, false));

            case ITEM_VIEW_TYPE_FORECAST_DIAGRAM:
                return new ForecastDiagramViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler_forecast_diagram, parent, false));

            case ITEM_VIEW_TYPE_EMPTY_END:
            default:
                return new EmptyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler_empty_end, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position){
        // Spacer rows have nothing to bind, so only three types are handled. Day rows are offset
        // by one because position 0 is the start spacer: position 1 binds dataSet.get(0).
        int viewType = getItemViewType(position);
        switch (viewType){
            case ITEM_VIEW_TYPE_DAILY_INFO: ((DailyInfoViewHolder) holder).bind(dataSet.get(position - 1)); break;
            case ITEM_VIEW_TYPE_PROVIDER: ((MetNoProviderViewHolder) holder).bind(); break;
            case ITEM_VIEW_TYPE_FORECAST_DIAGRAM: ((ForecastDiagramViewHolder) holder).bind(); break;
        }
    }

    @Override
    public int getItemCount(){
        // Worked count for 7 days with isMetNo true: 7 + 1 + 2 = 10 rows; with isMetNo false, 9. A
        // null or empty list yields no rows at all, not even the spacers.
        if(dataSet != null && dataSet.size() > 0){
            return dataSet.size() + (isMetNo ? 1 : 0) + 2 + (IS_DIAGRAM_PRESENCE ? 1 : 0);
        }else return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Mapping for 7 days with the diagram flag false: 0 is the start spacer and 1 to 7 are day
        // rows. Position 8 is the provider row when isMetNo is true and 9 the end spacer;
        // otherwise 8 is the end spacer. dataSet is dereferenced here, which happens only once
        // getItemCount is above 0.
        if(IS_DIAGRAM_PRESENCE && position == 0) return ITEM_VIEW_TYPE_FORECAST_DIAGRAM;
        else return (position == (IS_DIAGRAM_PRESENCE ? 1 : 0))
                ? ITEM_VIEW_TYPE_EMPTY_START
                : (position < dataSet.size() + 1) // Before the MetNo item
                    ? ITEM_VIEW_TYPE_DAILY_INFO
                    : (position == dataSet.size() + 1 && isMetNo)
                        ? ITEM_VIEW_TYPE_PROVIDER
                        : ITEM_VIEW_TYPE_EMPTY_END;
    }

    /**
     * Formats a WeatherDailyInfo into the public fields of the DailyForecastItem found in the
     * inflated layout; that view draws them later.
     */
    private class DailyInfoViewHolder extends RecyclerView.ViewHolder {
        private final DailyForecastItem dailyItem;
        private DailyInfoViewHolder(@NonNull View itemView) {
            super(itemView);
            dailyItem = itemView.findViewById(R.id.dailyForecastItem);
        }

        private void bind(WeatherDailyInfo weatherInfo){
            dailyItem.tempMin = WeatherInfo.getTempAsString(weatherInfo.temp_min);
            dailyItem.tempMax = WeatherInfo.getTempAsString(weatherInfo.temp_max);

            Calendar cal = DateTimeHelper.createCalendarObject(weatherInfo.dt);
            dailyItem.date = DateTimeHelper.getMonthDay(cal, arrMonthNames);
            dailyItem.weekDay = DateTimeHelper.getDayOfWeek(cal, arrDaysOfWeek);

            dailyItem.colorText = WAT.colorText;

            // Wind info
            dailyItem.wind = String.valueOf(weatherInfo.windSpeed);
            dailyItem.windUnits = WeatherInfo.getUnitsWindSpeed(context, units);
            dailyItem.windDeg = WeatherInfo.getWindDirLetterDesignation(context, weatherInfo.windDeg, " ", false, false);
            dailyItem.svgWindIcon = WeatherAppTheme.getWeatherItemIconSvg(context, WeatherAppTheme.getWindDeg(weatherInfo.windDeg), WAT.colorText);

            dailyItem.weatherDescription = weatherInfo.weatherDescription;

            dailyItem.humidity = WeatherInfo.getHumidityAsString(weatherInfo.humidity);
            dailyItem.overcast = WeatherInfo.getOvercastAsString(weatherInfo.clouds);

            // Pressure units are read from configuration on every bind, so a settings change shows
            // up once the row is bound again.
            int unitsPressureType = WeatherInfo.getUnitsPressureTypeFromConfig(context);
            dailyItem.pressure = WeatherInfo.getPressureAsString(context, weatherInfo.pressure, unitsPressureType, false);
            dailyItem.pressureUnits = WeatherInfo.getUnitsPressure(context, unitsPressureType);

            dailyItem.probabilityOfPrecipitation = WeatherInfo.getProbabilityAsString(weatherInfo.pop);

            // Only provider 1 supplies a precipitation amount. For other providers the flag is
            // cleared so the probability is shown.
            if(weatherInfo.provider == 1){
                dailyItem.precipitationAmount = WeatherInfo.getPrecipitationAmountAsString(weatherInfo.precipitationAmount);
                dailyItem.isPrecipitationAmount = true;
            } else {
                dailyItem.isPrecipitationAmount = false;
            }

            dailyItem.colorBgOne = WAT.colorSecondPanelBackground;
            // The second panel colour is the theme background darkened by 10 on each channel.
            dailyItem.colorBgTwo = WeatherAppTheme.changeIntColorBy(WAT.colorBackground, -10, -10, -10);

            // The row is lightened by 10 per channel instead, and the same colour is passed to the
            // weather icon below so the icon's backdrop matches the row.
            int colorBG = WeatherAppTheme.changeIntColorBy(WAT.colorBackground, 10, 10, 10);
            itemView.setBackground(new CustomBackgroundDrawable(4, colorBG));

            dailyItem.svgWeatherIcon = WeatherAppTheme.rawSvgWeatherIconWithBackground(
                    context,
                    WeatherAppTheme.getMiniWeatherIconIdByName(weatherInfo.weatherIcon),
                    colorBG
            );
        }
    }

    /**
     * Holds the provider row; binding only gives it a fixed light grey background drawable.
     */
    private static class MetNoProviderViewHolder extends RecyclerView.ViewHolder {
        private MetNoProviderViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        private void bind(){
            itemView.setBackground(new CustomBackgroundDrawable(4, Color.rgb(245, 245, 245)));
        }
    }

    /**
     * Used for both spacer rows; the inflated layout alone defines their size.
     */
    private static class EmptyViewHolder extends RecyclerView.ViewHolder {
        private EmptyViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * Binds the diagram row; FD is looked up in the layout and checked for null at each use.
     */
    private class ForecastDiagramViewHolder extends RecyclerView.ViewHolder {
        private final ForecastDiagram FD;
        private final TextView tvForecastDiagramTitle;
        private ForecastDiagramViewHolder(@NonNull View itemView) {
            super(itemView);
            FD = itemView.findViewById(R.id.forecastDiagramRecyclerItem);
            tvForecastDiagramTitle = itemView.findViewById(R.id.tvForecastDiagramTitle);
        }

        private void bind(){
            if(FD != null) {
                // Flags and colours are passed as fixed values; the diagram gets the hourly list
                // together with the month and weekday names.
                FD.setFlags(30722);
                FD.setColor(Color.rgb(64, 64, 64), Color.argb(176, 64, 64, 64));
                FD.setData(arrInfo, arrMonthNames, arrDaysOfWeek, false);
            }

            // One padding dimension supplies all four values for the row background and the first
            // two for the title background.
            int border = context.getResources().getDimensionPixelSize(R.dimen.double_padding);
            itemView.setBackground(new CustomBackgroundDrawable(Color.WHITE, border, border, border, border));
            tvForecastDiagramTitle.setBackground(new CustomBackgroundDrawable(0xFFF2EEEE, border, border, 0, 0));

            tvForecastDiagramTitle.setTextColor(WAT.colorSecondPanelBackground);

            if(FD != null) {
                // Row width grows with the diagram at 50 dp per diagram item, so 24 items give
                // 1200 dp converted to pixels.
                int fullItemWidth = (int) (AnimationHelper.dpToPx(50) * FD.getItemsSize());
                itemView.getLayoutParams().width = fullItemWidth;
            }
        }
    }
}
