/*
 * Shows five widget icon styles as selectable items, each previewing four weather icons, followed
 * by one empty spacer item. RecyclerView calls getItemViewType to pick a layout,
 * onCreateViewHolder to build it and onBindViewHolder to fill the four previews and the checkbox.
 * Each styled item's checkbox carries its position as a tag. Tapping it goes through onClick,
 * which stores that position in the inherited selectedValue and rebinds every item, so only the
 * chosen item shows a marked box.
 */
package talvator.com.weather;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import talvator.com.weather.reactivity.ui.AnimationHelper;

public class SelectWidgetIconsRecyclerAdapter extends SelectableRecyclerAdapter<SelectWidgetIconsRecyclerAdapter.ViewHolder> implements View.OnClickListener {

    /**
     * View type 0 is an icon-style item inflated from a layout; type 1 is the trailing spacer,
     * which is built in code.
     */
    private final static int ITEM_VIEW_TYPE_DEFAULT = 0;
    private final static int ITEM_VIEW_TYPE_EMPTY   = 1;

    SelectWidgetIconsRecyclerAdapter(Context context, WeatherAppTheme WAT) {
        super(context, WAT);
    }

    @NonNull
    @Override
    public SelectWidgetIconsRecyclerAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View vItem;
        // Only the default type inflates the layout, so only those holders find ivImg1..ivImg4 and
        // ivCheckBox. The spacer holder's fields are left null, and the bind code depends on that.
        if (viewType == ITEM_VIEW_TYPE_DEFAULT) {
            vItem = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.weather_select_widget_icons, parent, false);
            vItem.setBackground(new CustomBackgroundDrawable(4, Color.WHITE));
            FrameLayout flCheckBoxContainer = vItem.findViewById(R.id.flCheckBoxContainer);
            // The checkbox strip uses the theme background shifted by -10 on each channel through
            // changeIntColorBy. Without a theme it falls back to a fixed light grey of 235.
            flCheckBoxContainer.setBackgroundColor(WAT != null ?
                    WeatherAppTheme.changeIntColorBy(WAT.colorBackground, -10, -10, -10) :
                    Color.rgb(235, 235, 235));
        } else {
            Resources resources = context.getResources();
            int m = (int) AnimationHelper.dpToPx(1f);
            // The spacer is 1.6 times the empty-item dimension wide; for example, 50 px gives 80
            // px. It has a 1 dp margin on every side, truncated to whole pixels.
            int w = (int) (1.6 * resources.getDimensionPixelSize(R.dimen.weather_daily_info_empty_item_width));
            FrameLayout fl = new FrameLayout(context);
            ViewGroup.MarginLayoutParams lp;
            lp = new FrameLayout.LayoutParams(w, ViewGroup.LayoutParams.MATCH_PARENT);
            lp.setMargins(m, m, m, m);
            fl.setLayoutParams(lp);
            vItem = fl;
        }
        return new ViewHolder(vItem);
    }

    @Override
    public void onBindViewHolder(@NonNull SelectWidgetIconsRecyclerAdapter.ViewHolder holder, int position) {
        Resources r = context.getResources();
        // This is the square pixel size at which setColoredImage renders the raw-resource
        // previews.
        int iParam = r.getDimensionPixelSize(R.dimen.button_item_size);

        // Positions 0 and 2 show ready-made drawables, while 1, 3 and 4 render raw resources
        // through setColoredImage at iParam by iParam. Position 5, the spacer, matches no case and
        // is left unchanged.
        switch (position) {
            case 0:
                holder.ivImg1.setImageResource(R.drawable.wwi_1_clear_sky_day);
                holder.ivImg2.setImageResource(R.drawable.wwi_1_broken_clouds);
                holder.ivImg3.setImageResource(R.drawable.wwi_1_rain);
                holder.ivImg4.setImageResource(R.drawable.wwi_1_scattered_clouds_night);
                break;
            case 1:
                WeatherAppTheme.setColoredImage(context, R.raw.wwi_2_clear_sky_day, holder.ivImg1, iParam, iParam);
                WeatherAppTheme.setColoredImage(context, R.raw.wwi_2_broken_clouds, holder.ivImg2, iParam, iParam);
                WeatherAppTheme.setColoredImage(context, R.raw.wwi_2_rain, holder.ivImg3, iParam, iParam);
                WeatherAppTheme.setColoredImage(context, R.raw.wwi_2_scattered_clouds_night, holder.ivImg4, iParam, iParam);
                break;
            case 2:
                holder.ivImg1.setImageResource(R.drawable.wwi_3_clear_sky_day);
                holder.ivImg2.setImageResource(R.drawable.wwi_3_broken_clouds);
                holder.ivImg3.setImageResource(R.drawable.wwi_3_rain);
                holder.ivImg4.setImageResource(R.drawable.wwi_3_scattered_clouds_night);
                break;
            case 3:
                WeatherAppTheme.setColoredImage(context, R.raw.wwi_4_clear_sky_day, holder.ivImg1, iParam, iParam);
                WeatherAppTheme.setColoredImage(context, R.raw.wwi_4_broken_clouds, holder.ivImg2, iParam, iParam);
                WeatherAppTheme.setColoredImage(context, R.raw.wwi_4_rain, holder.ivImg3, iParam, iParam);
                WeatherAppTheme.setColoredImage(context, R.raw.wwi_4_scattered_clouds_night, holder.ivImg4, iParam, iParam);
                break;
            case 4:
                WeatherAppTheme.setColoredImage(context, R.raw.wwi_5_clear_sky_day, holder.ivImg1, iParam, iParam);
                WeatherAppTheme.setColoredImage(context, R.raw.wwi_5_broken_clouds, holder.ivImg2, iParam, iParam);
                WeatherAppTheme.setColoredImage(context, R.raw.wwi_5_rain, holder.ivImg3, iParam, iParam);
                WeatherAppTheme.setColoredImage(context, R.raw.wwi_5_scattered_clouds_night, holder.ivImg4, iParam, iParam);
                break;
        }

        // ivCheckBox is null for the spacer item, so the spacer gets no checkbox and no click
        // handling.
        if (holder.ivCheckBox != null) {
            int x = context.getResources().getDimensionPixelSize(R.dimen.quadro_padding);
            // The box is marked only when this position equals selectedValue; a value outside 0..4
            // leaves all five boxes blank.
            if (position == selectedValue) {
                WeatherAppTheme.setColoredImage(context, R.raw.checkbox_marked, holder.ivCheckBox, x, x);
            } else {
                WeatherAppTheme.setColoredImage(context, R.raw.checkbox_blank, holder.ivCheckBox, x, x);
            }
            holder.ivCheckBox.setOnClickListener(this);
            // The position is stored as a tag so that one shared listener can tell which item was
            // tapped.
            holder.ivCheckBox.setTag(position);
        }
    }

    @Override
    public void onClick(View view) {
        if (view instanceof ImageView) {
            Object tag = view.getTag();
            if (tag instanceof Integer) {
                int selected = (int) tag;
                // Tapping the item that is already selected does nothing. Otherwise the new
                // position is stored and all items rebind, which redraws every checkbox against
                // the new selectedValue.
                if (selected != selectedValue) {
                    selectedValue = selected;
                    notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // Five icon styles plus the trailing spacer.
        return 5 + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // This must agree with getItemCount and the bind switch: positions 0..4 are styles and
        // position 5 is the spacer.
        if (position < 5) {
            return ITEM_VIEW_TYPE_DEFAULT;
        } else {
            return ITEM_VIEW_TYPE_EMPTY;
        }
    }

    /**
     * Holds the four preview images and the checkbox; for the spacer view every field is null.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        private final ImageView ivImg1;
        private final ImageView ivImg2;
        private final ImageView ivImg3;
        private final ImageView ivImg4;
        private final ImageView ivCheckBox;

        private ViewHolder(@NonNull View itemView) {
            super(itemView);
            ivImg1 = itemView.findViewById(R.id.ivImg1);
            ivImg2 = itemView.findViewById(R.id.ivImg2);
            ivImg3 = itemView.findViewById(R.id.ivImg3);
            ivImg4 = itemView.findViewById(R.id.ivImg4);
            ivCheckBox = itemView.findViewById(R.id.ivCheckBox);
        }

    }

}
