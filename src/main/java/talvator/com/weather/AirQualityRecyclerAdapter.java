/*
 * Turns an AirQualityInfo into RecyclerView cells: one per current pollutant reading, or one per
 * pollutant series, plus a provider cell and a trailing spacer. init turns the data into an array
 * of integer draw codes. getItemViewType maps each code to a width class, and onCreateViewHolder
 * builds a FrameLayout of that width around an AirQualityItem. onBindViewHolder then copies the
 * theme colours and the draw code into the item. Clicks on an item come back to onItemClick, which
 * builds a pollutant explanation view and passes it to the ShowDialogAction callback instead of
 * showing a dialog itself.
 */
package talvator.com.weather;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;

import talvator.com.weather.changeweatherinfo.ScalableControl;
import talvator.com.weather.reactivity.ui.AnimationHelper;

public class AirQualityRecyclerAdapter extends RecyclerView.Adapter<AirQualityRecyclerAdapter.ViewHolder> {
    private AirQualityInfo dataSet;
    /**
     * Draw codes in display order, one per cell except the spacer; null when no data set was
     * given, which makes the list empty.
     */
    private int[] items;
    /**
     * Chooses between current readings (codes 0-5) and series (codes 6-11), and also decides the
     * cell background colour.
     */
    private boolean isNow = true;
    private WeatherAppTheme theme;
    private Context context;
    /**
     * View type values double as width classes: CURRENT keeps the base aq_index_item_width, the
     * others scale it, and EMPTY marks the spacer cell that holds no AirQualityItem.
     */
    private static final int ITEM_VIEW_TYPE_0_8 = 3;
    private static final int ITEM_VIEW_TYPE_1_3 = 1;
    private static final int ITEM_VIEW_TYPE_1_6 = 2;
    private static final int ITEM_VIEW_TYPE_CURRENT = 0;
    private static final int ITEM_VIEW_TYPE_PROVIDER = 4;
    private static final int ITEM_VIEW_TYPE_EMPTY = 5;

    protected ViewGroup root;
    /**
     * Receives the built dialog content; when null, clicks do nothing.
     */
    protected AdapterScreenNaturePicture.ShowDialogAction onShowDialog;

    AirQualityRecyclerAdapter(AirQualityInfo dataSet, Context context, WeatherAppTheme theme, boolean isNow, ViewGroup root, AdapterScreenNaturePicture.ShowDialogAction onShowDialog) {
        init(dataSet, context, theme, isNow, root, onShowDialog);
    }

    /**
     * Stores every reference and rebuilds items; it can be called again to repoint the adapter,
     * but it does not notify the RecyclerView of the change.
     */
    public final void init(AirQualityInfo dataSet, Context context, WeatherAppTheme theme, boolean isNow, ViewGroup root, AdapterScreenNaturePicture.ShowDialogAction onShowDialog) {
        this.dataSet = dataSet;
        this.theme = theme;
        this.context = context;
        this.isNow = isNow;
        this.root = root;
        this.onShowDialog = onShowDialog;
        if (dataSet!=null) {
            // draw types: 0-5 current values, 6-11 per-pollutant series, 12 data provider
            int items[] = new int[10];
            // At most seven codes can be stored (six pollutants plus the provider), so the
            // ten-slot buffer never overflows; count ends as the number of slots used.
            int count = 0;
            if (isNow) {
                // A value of -1 marks a missing reading; code 0 is shown if either the AQI or
                // PM2.5 is known.
                if (this.dataSet.aqi != -1 || this.dataSet.pm25 != -1) {
                    items[count] = 0;
                    count++;
                }
                if (this.dataSet.pm10 != -1) {
                    items[count] = 1;
                    count++;
                }
                if (this.dataSet.no2 != -1) {
                    items[count] = 2;
                    count++;
                }
                if (this.dataSet.so2 != -1) {
                    items[count] = 3;
                    count++;
                }
                if (this.dataSet.co != -1) {
                    items[count] = 4;
                    count++;
                }
                if (this.dataSet.o3 != -1) {
                    items[count] = 5;
                    count++;
                }
            } else {
                // Series codes follow a different pollutant order than the current codes: PM2.5,
                // PM10, O3, NO2, CO, SO2.
                if (!this.dataSet.dataPM25.isEmpty()) {
                    items[count] = 6;
                    count++;
                }
                if (!this.dataSet.dataPM10.isEmpty()) {
                    items[count] = 7;
                    count++;
                }
                if (!this.dataSet.dataO3.isEmpty()) {
                    items[count] = 8;
                    count++;
                }
                if (!this.dataSet.dataNO2.isEmpty()) {
                    items[count] = 9;
                    count++;
                }
                if (!this.dataSet.dataCO.isEmpty()) {
                    items[count] = 10;
                    count++;
                }
                if (!this.dataSet.dataSO2.isEmpty()) {
                    items[count] = 11;
                    count++;
                }
            }
            // The provider cell is added in both modes whenever attributions exist, and always
            // comes last.
            if (!this.dataSet.attributions.isEmpty()) {
                items[count] = 12;
                count++;
            }
            // Trims the buffer to the used length; for example, PM10 and O3 series plus
            // attributions give {7, 8, 12}.
            this.items = Arrays.copyOf(items, count);
        } else items=null;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Resources res = context.getResources();
        int margin = (int) AnimationHelper.dpToPx(1);
        int itemWidth = res.getDimensionPixelSize(R.dimen.aq_index_item_width);
        switch (viewType) {
            case ITEM_VIEW_TYPE_0_8:
                // Compound assignment truncates back to int: a base width of 101 px becomes 80 px
                // here (80.8), or 131 px with the 1.3 factor.
                itemWidth *= 0.8;
                break;
            case ITEM_VIEW_TYPE_1_3:
                itemWidth *= 1.3;
                break;
            case ITEM_VIEW_TYPE_PROVIDER:
            case ITEM_VIEW_TYPE_1_6:
                itemWidth *= 1.6;
                break;
            case ITEM_VIEW_TYPE_EMPTY:
                itemWidth*=0.5;
                break;
        }
        FrameLayout fl = new FrameLayout(context);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(itemWidth, FrameLayout.LayoutParams.MATCH_PARENT);
        lp.setMargins(margin, margin, margin, margin);
        fl.setLayoutParams(lp);
        // The spacer gets only the empty frame, so its ViewHolder finds no aqIndexItem and keeps a
        // null field, which onBindViewHolder relies on to skip it.
        if (viewType!=ITEM_VIEW_TYPE_EMPTY) {
            AirQualityItem item = new AirQualityItem(context);
            lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            int margin2 = margin * 4;
            lp.setMargins(0, margin2, 0, margin2);
            item.setLayoutParams(lp);
            // ViewHolder finds the item again by this id.
            item.setId(R.id.aqIndexItem);
            fl.addView(item);
        }
        return new ViewHolder(fl);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The spacer at the last position has nothing to bind, and its position would be out of
        // range for items.
        if (holder.airQualityItem == null) return;
        int viewType = getItemViewType(position);
        holder.airQualityItem.AQI = dataSet;
        holder.airQualityItem.colorBgOne = theme.colorSecondPanelBackground;
        holder.airQualityItem.colorBgTwo = WeatherAppTheme.changeIntColorBy(theme.colorBackground, -10,-10,-10);
        holder.airQualityItem.colorInfoButton = theme.colorButtonBackground;
        int drawType = items[position];
        holder.airQualityItem.setDrawType(drawType);
        int colorBackground;
        if (isNow) colorBackground = WeatherAppTheme.changeIntColorBy(theme.colorBackground, 10,10,10);
        else colorBackground = Color.WHITE;
        // Current readings and three-point series share ITEM_VIEW_TYPE_CURRENT and so get the
        // argument 4; other series and the provider get 7.
        CustomBackgroundDrawable drawable = new CustomBackgroundDrawable(viewType==ITEM_VIEW_TYPE_CURRENT ? 4 : 7, colorBackground);
        holder.itemView.setBackground(drawable);
        holder.airQualityItem.colorBackground = colorBackground;
        // Every bound item reports its clicks back to this adapter.
        holder.airQualityItem.clickListener = AirQualityRecyclerAdapter.this::onItemClick;
    }

    @Override
    public int getItemCount() {
        // The one extra position past the draw codes is the trailing spacer; with no data there
        // are no cells at all.
        return items!=null ? items.length+1 : 0;
    }

    @Override
    public int getItemViewType(int position) {
        if (items!=null && position<items.length) {
            switch (items[position]) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5: return ITEM_VIEW_TYPE_CURRENT;
                case 12: return ITEM_VIEW_TYPE_PROVIDER;
                // Series width grows with the number of points: fewer than 3 give 0.8x, exactly 3
                // the base width, 4 give 1.3x, and 5 or more 1.6x; for example, six PM2.5 points
                // give ITEM_VIEW_TYPE_1_6.
                case 6: {
                    int len = dataSet.dataPM25.size();
                    if (len<3) return ITEM_VIEW_TYPE_0_8;
                    else if (len<4) return ITEM_VIEW_TYPE_CURRENT;
                    else if (len<5) return ITEM_VIEW_TYPE_1_3;
                    else return ITEM_VIEW_TYPE_1_6;
                }
                case 7: {
                    int len = dataSet.dataPM10.size();
                    if (len<3) return ITEM_VIEW_TYPE_0_8;
                    else if (len<4) return ITEM_VIEW_TYPE_CURRENT;
                    else if (len<5) return ITEM_VIEW_TYPE_1_3;
                    else return ITEM_VIEW_TYPE_1_6;
                }
                case 8: {
                    int len = dataSet.dataO3.size();
                    if (len<3) return ITEM_VIEW_TYPE_0_8;
                    else if (len<4) return ITEM_VIEW_TYPE_CURRENT;
                    else if (len<5) return ITEM_VIEW_TYPE_1_3;
                    else return ITEM_VIEW_TYPE_1_6;
                }
                case 9: {
                    int len = dataSet.dataNO2.size();
                    if (len<3) return ITEM_VIEW_TYPE_0_8;
                    else if (len<4) return ITEM_VIEW_TYPE_CURRENT;
                    else if (len<5) return ITEM_VIEW_TYPE_1_3;
                    else return ITEM_VIEW_TYPE_1_6;
                }
                case 10: {
                    int len = dataSet.dataCO.size();
                    if (len<3) return ITEM_VIEW_TYPE_0_8;
                    else if (len<4) return ITEM_VIEW_TYPE_CURRENT;
                    else if (len<5) return ITEM_VIEW_TYPE_1_3;
                    else return ITEM_VIEW_TYPE_1_6;
                }
                case 11: {
                    int len = dataSet.dataSO2.size();
                    if (len<3) return ITEM_VIEW_TYPE_0_8;
                    else if (len<4) return ITEM_VIEW_TYPE_CURRENT;
                    else if (len<5) return ITEM_VIEW_TYPE_1_3;
                    else return ITEM_VIEW_TYPE_1_6;
                }
            }
        }
        // Reached for the position just past items and whenever items is null.
        return ITEM_VIEW_TYPE_EMPTY;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private final AirQualityItem airQualityItem;

        private ViewHolder(@NonNull View itemView) {
            super(itemView);
            airQualityItem = itemView.findViewById(R.id.aqIndexItem);
        }
    }

    /**
     * Acts only on AirQualityItem views and only when a callback is set.
     */
    public void onItemClick(View v)
    {
        if (v instanceof AirQualityItem && onShowDialog!=null) {
            AirQualityItem airQualityItem = (AirQualityItem)v;
            Resources res = context.getResources();
            // Provider cells (code 12) open nothing.
            if (airQualityItem.getDrawType()!=12) {
                LayoutInflater li = LayoutInflater.from(context);
                // Inflating against root lets the layout params resolve, while attachToRoot false
                // keeps the view detached so the callback can place it.
                View view = li.inflate(R.layout.panel_dialog_aqi_pollutant, root,false);
                String name, shortName;
                int descriptionId;
                // Current and series codes for the same pollutant lead to the same text, e.g. 1
                // and 7 both describe PM10; the NO2, SO2, CO and O3 headers also append the long
                // name in brackets.
                switch (airQualityItem.getDrawType()) {
                    case 0:
                    case 6:
                        name = res.getString(R.string.aqi_pm25);
                        shortName = res.getString(R.string.aqi_air_pollutant)+" "+name;
                        descriptionId = R.string.aqi_pollutant_pm25;
                        break;
                    case 7:
                    case 1:
                        name = res.getString(R.string.aqi_pm10);
                        shortName = res.getString(R.string.aqi_air_pollutant)+" "+name;
                        descriptionId = R.string.aqi_pollutant_pm10;
                        break;
                    case 9:
                    case 2:
                        name = res.getString(R.string.aqi_no2);
                        shortName = res.getString(R.string.aqi_air_pollutant)+" "+name+" ("+res.getString(R.string.aqi_no2_name)+")";
                        descriptionId = R.string.aqi_pollutant_no2;
                        break;
                    case 3:
                    case 11:
                        name = res.getString(R.string.aqi_so2);
                        shortName = res.getString(R.string.aqi_air_pollutant)+" "+name+" ("+res.getString(R.string.aqi_so2_name)+")";
                        descriptionId = R.string.aqi_pollutant_so2;
                        break;
                    case 4:
                    case 10:
                        name = res.getString(R.string.aqi_co);
                        shortName = res.getString(R.string.aqi_air_pollutant)+" "+name+" ("+res.getString(R.string.aqi_co_name)+")";
                        descriptionId = R.string.aqi_pollutant_co;
                        break;
                    case 5:
                    case 8:
                        name = res.getString(R.string.aqi_o3);
                        shortName = res.getString(R.string.aqi_air_pollutant)+" "+name+" ("+res.getString(R.string.aqi_o3_name)+")";
                        descriptionId = R.string.aqi_pollutant_o3;
                        break;
                    // An unknown code returns before anything is inflated into the dialog or
                    // shown.
                    default: return;
                }

                TextView textView = view.findViewById(R.id.tvAqPollutantHeader);
                textView.setText(shortName);
                textView = view.findViewById(R.id.tvAqPollutantInfo);
                textView.setText(descriptionId);

                // Pairs each text view id in the inflated layout with the font size dimension it
                // is scaled from, so the dialog host can apply it.
                ArrayList<ScalableControl> scalableControls = new ArrayList<>();
                scalableControls.add(new ScalableControl(R.id.tvAqPollutantHeader, R.dimen.font_size_header_h3));
                scalableControls.add(new ScalableControl(R.id.tvAqPollutantInfo, R.dimen.font_size_header_h4));
                scalableControls.add(new ScalableControl(R.id.tvAqAqiDefinition, R.dimen.font_size_header_h3));
                scalableControls.add(new ScalableControl(R.id.tvAqAqiDescription, R.dimen.font_size_header_h4));
                scalableControls.add(new ScalableControl(R.id.tvAqMainPollutantsDefinition, R.dimen.font_size_header_h3));
                scalableControls.add(new ScalableControl(R.id.tvAqMainPollutantsDescription, R.dimen.font_size_header_h4));

                // The plain pollutant name goes into DialogData alongside the view; the longer
                // shortName is used only in the view's header text.
                onShowDialog.onShowDialog(new AdapterScreenNaturePicture.DialogData(name, view, scalableControls));
            }
        }
    }
}
