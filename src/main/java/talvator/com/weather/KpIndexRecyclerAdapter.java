/*
 * Feeds KpIndexInfo.data into a list of fixed-width cells. Each reading becomes a KpIndexItem in
 * TYPE_VALUE, followed by one view inflated from a provider layout and one half-width empty
 * spacer. init stores the theme and the localized day and month arrays that onBindViewHolder uses
 * to format each item's time. A holder's card field is null for cells without a KpIndexItem, and
 * binding uses that to skip them.
 */
package talvator.com.weather;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import talvator.com.weather.helpers.DateTimeHelper;
import talvator.com.weather.reactivity.ui.AnimationHelper;

public class KpIndexRecyclerAdapter extends RecyclerView.Adapter<KpIndexRecyclerAdapter.ViewHolder> {

    /**
     * kpIndexItem stays null when the view has no child with that id, as with the empty spacer.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        private final KpIndexItem kpIndexItem;

        private ViewHolder(View v) {
            super(v);
            kpIndexItem = v.findViewById(R.id.kpIndexItem);
        }
    }

    private static final int ITEM_VIEW_TYPE_DEFAULT = 0;
    private static final int ITEM_VIEW_TYPE_EMPTY = 1;
    private static final int ITEM_VIEW_TYPE_PROVIDER = 2;

    private WeatherAppTheme WAT;
    private KpIndexInfo dataSet;
    private String[] arrDaysOfWeek;
    private String[] arrMonthNames;
    private Context context;

    KpIndexRecyclerAdapter(KpIndexInfo dataSet, Context context, WeatherAppTheme WAT) {
        init(dataSet, context, WAT);
    }

    /**
     * Replaces the data set and theme and re-reads the day and month arrays; it does not notify
     * the adapter itself.
     */
    public final void init(KpIndexInfo dataSet, Context context, WeatherAppTheme WAT) {
        this.dataSet = dataSet;
        this.WAT = WAT;
        this.context = context;
        this.arrDaysOfWeek = context.getResources().getStringArray(R.array.days);
        this.arrMonthNames = context.getResources().getStringArray(R.array.months);
    }

    @Override
    public KpIndexRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Resources res = context.getResources();
        // Cells are weather_hour_info_width wide, or half that for the spacer, with a 1dp margin
        // on every side; the card inside is inset 4dp at the top and bottom.
        int innerDp = (int) AnimationHelper.dpToPx(1);
        int sizeDp = res.getDimensionPixelSize(R.dimen.weather_hour_info_width);
        int hSize = sizeDp;
        if (viewType == ITEM_VIEW_TYPE_DEFAULT || viewType == ITEM_VIEW_TYPE_EMPTY) {
            FrameLayout frameLayout = new FrameLayout(context);

            ViewGroup.MarginLayoutParams layoutParams;
            if (viewType == ITEM_VIEW_TYPE_EMPTY) hSize /= 2;
            frameLayout.setLayoutParams(
                    layoutParams = new FrameLayout.LayoutParams(
                            hSize, ViewGroup.LayoutParams.MATCH_PARENT
                    )
            );
            layoutParams.setMargins(innerDp, innerDp, innerDp, innerDp);

            // The spacer gets no child, so its holder's kpIndexItem is null.
            if (viewType != ITEM_VIEW_TYPE_EMPTY) {
                KpIndexItem weatherItem = new KpIndexItem(context);
                weatherItem.setLayoutParams(
                        layoutParams = new FrameLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT
                        )
                );
                layoutParams.setMargins(0, innerDp * 4, 0, innerDp * 4);

                weatherItem.setId(R.id.kpIndexItem);
                frameLayout.addView(weatherItem);
            }

            return new ViewHolder(frameLayout);
        } else {
            // The parent is passed only to resolve layout params; the view is not attached here.
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.weather_kp_index_info_provider, parent, false);
            return new ViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(KpIndexRecyclerAdapter.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        // Cells without a card get no data; only the provider cell receives the darkened rounded
        // background.
        if (holder.kpIndexItem == null) {
            if (type == ITEM_VIEW_TYPE_PROVIDER) {
                holder.itemView.setBackground(new CustomBackgroundDrawable(
                        7, WeatherAppTheme.changeIntColorBy(WAT.colorBackground, -10, -10, -10)
                ));
            }
            return;
        }

        // Positions reaching this point are below data.size(), since only those cells hold a card,
        // so the lookup stays in range.
        KpIndexInfo.ItemData item = dataSet.data.get(position);
        holder.kpIndexItem.type = KpIndexItem.TYPE_VALUE;
        holder.kpIndexItem.strValue = String.valueOf(item.value);
        holder.kpIndexItem.value = item.value;
        holder.kpIndexItem.hourlyTime = DateTimeHelper.getTimeWithoutSeconds(item.C);
        holder.kpIndexItem.date = DateTimeHelper.getDate(item.C, arrMonthNames);
        holder.kpIndexItem.weekDay = DateTimeHelper.getDayOfWeek(item.C, arrDaysOfWeek);
        holder.kpIndexItem.colorBgOne = KpIndexInfo.getKpIndexColor(item.value, true);
        holder.kpIndexItem.colorBgTwo = WeatherAppTheme.changeIntColorBy(WAT.colorBackground, -7, -7, -7);
        holder.kpIndexItem.colorText = WAT.colorText;
        // Only a value of 4 switches the band text to black.
        holder.kpIndexItem.colorValue = item.value == 4 ? Color.BLACK : Color.WHITE;
        holder.itemView.setBackground(new CustomBackgroundDrawable(7, Color.WHITE));
    }

    @Override
    public int getItemCount() { return dataSet == null || dataSet.data.size() <= 0 ? 0 : dataSet.data.size() + 2; }

    @Override
    public int getItemViewType(int position) {
        // This assumes dataSet is non-null, which holds whenever getItemCount has returned a count
        // above zero.
        if (position < dataSet.data.size()) return ITEM_VIEW_TYPE_DEFAULT;
        else if (position == dataSet.data.size()) return ITEM_VIEW_TYPE_PROVIDER;
        return ITEM_VIEW_TYPE_EMPTY;
    }
}
