/*
 * Supplies a RecyclerView with location information cards: a geo-coordinates card, a reverse
 * geocoding card and, when geo info entries exist, a nearest-settlements card followed by one
 * settlement card per entry, ending with one or two narrow blank spacer cells. getItemViewType
 * maps positions to view types. onCreateViewHolder builds a fixed-width FrameLayout that holds a
 * LocationInformationItem for every type except the spacer. onBindViewHolder copies the shared
 * address, coordinates, geo info list, receipt time string and theme colors into that item and
 * picks its draw type. Taps come back to onItemClick, which opens the geographical center dialog
 * through the supplied callback for settlement cards only.
 */
package talvator.com.weather;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import talvator.com.weather.changeweatherinfo.ScalableControl;
import talvator.com.weather.helpers.DateTimeHelper;
import talvator.com.weather.reactivity.ui.AnimationHelper;

public class LocationInformationRecyclerAdapter extends SelectableRecyclerAdapter<LocationInformationRecyclerAdapter.ViewHolder> {

    /**
     * View type values double as draw types: types 0 to 3 are passed unchanged to setDrawType,
     * while type 4 is a blank spacer with no item view.
     */
    private static final int ITEM_VIEW_TYPE_GEO_COORDINATES = 0;
    private static final int ITEM_VIEW_TYPE_REVERSE_GEO_CODING = 1;
    private static final int ITEM_VIEW_TYPE_NEAREST_SETTLEMENTS = 2;
    private static final int ITEM_VIEW_TYPE_SETTLEMENTS = 3;
    private static final int ITEM_VIEW_TYPE_EMPTY = 4;

    private final Weather.WeatherAddress weatherAddress;
    /**
     * Shared with every bound item; its size sets the item count and where settlement cards stop.
     * When null, the list shows only the two fixed cards and one spacer.
     */
    private final ArrayList<GeoInfo> arrGI;
    private final double latitude;
    private final double longitude;
    /**
     * Formatted once in the constructor and handed to every bound item; null when the receipt time
     * is 0.
     */
    private final String strGeoReceiptTime;
    protected final ViewGroup root;
    protected final AdapterScreenNaturePicture.ShowDialogAction onShowDialog;

    /**
     * locationInformationItem is null for spacer holders because their FrameLayout has no child
     * with that id; onBindViewHolder returns before touching it for that type.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        private final LocationInformationItem locationInformationItem;

        private ViewHolder(View itemView) {
            super(itemView);
            locationInformationItem = itemView.findViewById(R.id.liIndexItem);
        }
    }

    LocationInformationRecyclerAdapter(Context context, Weather.WeatherAddress weatherAddress, ArrayList<GeoInfo> arrGI, double latitude, double longitude, long geoReceiptTime, WeatherAppTheme weatherAppTheme, ViewGroup root, AdapterScreenNaturePicture.ShowDialogAction onShowDialog
    ) {
        super(context, weatherAppTheme);
        this.weatherAddress = weatherAddress;
        this.arrGI = arrGI;
        this.latitude = latitude;
        this.longitude = longitude;
        this.root = root;
        this.onShowDialog = onShowDialog;

        // A receipt time of 0 counts as absent. Otherwise the date part is built from the
        // millisecond value with the localized month names, and the time helper is given the same
        // value divided by 1000.
        if (geoReceiptTime != 0) {
            final String[] monthNames = context.getResources().getStringArray(R.array.months);
            strGeoReceiptTime = DateTimeHelper.getDate(DateTimeHelper.createCalendarObject(geoReceiptTime), monthNames) + ", " + DateTimeHelper.getTimeFromLong(geoReceiptTime / 1000);
        }
        else strGeoReceiptTime = null;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        final Resources resources = context.getResources();
        // m is a 1 dp margin in pixels; the item inside gets four times this above and below.
        final int m = (int) AnimationHelper.dpToPx(1);
        // Each cell is 1.25 times the max hour-info width and a spacer a quarter of that: a 200 px
        // dimension gives 250 px cells and, by int division, 62 px spacers.
        final int frameLayoutWidth = (int) (resources.getDimensionPixelSize(R.dimen.weather_hour_info_width_max) * 1.25);

        final FrameLayout frameLayout = new FrameLayout(context);

        final FrameLayout.LayoutParams paramsFL = new FrameLayout.LayoutParams(viewType == ITEM_VIEW_TYPE_EMPTY ? (frameLayoutWidth / 4) : frameLayoutWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        paramsFL.setMargins(m, m, m, m);
        frameLayout.setLayoutParams(paramsFL);

        if (viewType != ITEM_VIEW_TYPE_EMPTY) {
            final LocationInformationItem locationInformationItem = new LocationInformationItem(context);
            final FrameLayout.LayoutParams paramsFLItem = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            paramsFLItem.setMargins(0, m * 4, 0, m * 4);
            locationInformationItem.setLayoutParams(paramsFLItem);
            // The id lets ViewHolder find the item again with findViewById.
            locationInformationItem.setId(R.id.liIndexItem);
            frameLayout.addView(locationInformationItem);
        }

        return new ViewHolder(frameLayout);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final int viewType = getItemViewType(position);

        // Spacers have no LocationInformationItem, so there is nothing to bind.
        if (viewType == ITEM_VIEW_TYPE_EMPTY) return;

        holder.locationInformationItem.colorBgOne = WAT.colorSecondPanelBackground;
        // The second background is the theme background shifted by -10 on each of three color
        // components through changeIntColorBy.
        holder.locationInformationItem.colorBgTwo = WeatherAppTheme.changeIntColorBy(WAT.colorBackground, -10, -10, -10);
        holder.locationInformationItem.colorInfoButton = WAT.colorButtonBackground;
        holder.locationInformationItem.colorText = WAT.colorText;
        holder.locationInformationItem.weatherAddress = weatherAddress;
        holder.locationInformationItem.arrGI = arrGI;
        // Settlement cards start at position 3, so position 3 maps to arrGI index 0; the three
        // cards before it get negative indexes.
        holder.locationInformationItem.geoIndex = position - 3;
        holder.locationInformationItem.latitude = latitude;
        holder.locationInformationItem.longitude = longitude;
        holder.locationInformationItem.strGeoReceiptTime = strGeoReceiptTime;

        switch (viewType) {
            case ITEM_VIEW_TYPE_GEO_COORDINATES:
                holder.locationInformationItem.setDrawType(0);
                break;
            case ITEM_VIEW_TYPE_REVERSE_GEO_CODING:
                holder.locationInformationItem.setDrawType(1);
                break;
            case ITEM_VIEW_TYPE_NEAREST_SETTLEMENTS:
                holder.locationInformationItem.setDrawType(2);
                break;
            case ITEM_VIEW_TYPE_SETTLEMENTS:
                holder.locationInformationItem.setDrawType(3);
                break;
        }

        holder.itemView.setBackground(new CustomBackgroundDrawable(7, -1));
        // Taps go to onItemClick, which reads the draw type set above to decide whether to open a
        // dialog.
        holder.locationInformationItem.clickListener = this::onItemClick;
    }

    @Override
    public int getItemCount() {
        // A null list gives 3 items: two fixed cards and one spacer. Otherwise size + 1 covers the
        // nearest-settlements card plus one card per entry, and the extra 3 adds the two fixed
        // cards and a trailing spacer, so 2 entries give 6 items. An empty list gives 4, whose
        // last two getItemViewType turns into spacers.
        int size = 0;
        if (arrGI != null) size = arrGI.size() + 1;

        return size + 3;
    }

    @Override
    public int getItemViewType(int position) {
        // With no entries only positions 0 and 1 get cards; every later position is a spacer.
        if (arrGI == null || arrGI.size() <= 0) {

            switch (position) {
                case 0:
                    return ITEM_VIEW_TYPE_GEO_COORDINATES;
                case 1:
                    return ITEM_VIEW_TYPE_REVERSE_GEO_CODING;
                default:
                    return ITEM_VIEW_TYPE_EMPTY;
            }
        }

        if (position == 0) return ITEM_VIEW_TYPE_GEO_COORDINATES;
        if (position == 1) return ITEM_VIEW_TYPE_REVERSE_GEO_CODING;
        if (position == 2) return ITEM_VIEW_TYPE_NEAREST_SETTLEMENTS;
        // Positions 3 through size + 2 are settlement cards; the final position, size + 3, is the
        // spacer.
        if (position < (arrGI.size() + 3)) return ITEM_VIEW_TYPE_SETTLEMENTS;
        return ITEM_VIEW_TYPE_EMPTY;
    }

    public void onItemClick(View view) {
        // Views other than LocationInformationItem, or a missing callback, end the click with no
        // action.
        if (view instanceof LocationInformationItem && onShowDialog != null) {
            final LocationInformationItem locationInformationItem = (LocationInformationItem) view;
            final Resources resources = context.getResources();

            // Only settlement items open the geographical center dialog
            if (locationInformationItem.getDrawType() == 3) {
                // root is used only for layout params, without attaching; the callback receives
                // the inflated view inside DialogData.
                final View panelView = LayoutInflater.from(context).inflate(R.layout.panel_dialog_geographical_center, root, false);
                final String header = resources.getString(R.string.navigation_dialog_gc_header);
                // Each of the dialog's three text views is paired with the h4 header font size
                // dimension.
                final ArrayList<ScalableControl> arrScalableControls = new ArrayList<>();
                arrScalableControls.add(new ScalableControl(R.id.tvGcDistance, R.dimen.font_size_header_h4));
                arrScalableControls.add(new ScalableControl(R.id.tvGcCenter, R.dimen.font_size_header_h4));
                arrScalableControls.add(new ScalableControl(R.id.tvGcCulture, R.dimen.font_size_header_h4));
                onShowDialog.onShowDialog(new AdapterScreenNaturePicture.DialogData(header, panelView, arrScalableControls));
            }
        }
    }
}
