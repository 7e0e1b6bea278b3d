package talvator.com.weather;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Calendar;

import talvator.com.weather.helpers.DateTimeHelper;
import talvator.com.weather.reactivity.ui.AnimationHelper;

/**
 * One column per distinct date in fullData, then a data-provider item, then a narrow empty spacer
 * at the end.
 */
public class KpIndexFullDiagramRecyclerAdapter
extends SelectableRecyclerAdapter<KpIndexFullDiagramRecyclerAdapter.ViewHolder>
{
	private static final int ITEM_VIEW_TYPE_DEFAULT = 0;
	private static final int ITEM_VIEW_TYPE_EMPTY = 1;
	private static final int ITEM_VIEW_TYPE_PROVIDER = 2; // item for data provider
	
	private KpIndexInfo dataSet;
	private ArrayList<String> dates;
	private String[] arrDaysOfWeek, arrMonthNames;
	private String  stateObserved,
					stateEstimated,
					statePredicted;
	
	
	// Provide a suitable constructor (depends on the kind of dataset)
	KpIndexFullDiagramRecyclerAdapter(Context context, KpIndexInfo dataSet, WeatherAppTheme weatherAppTheme)
	{
		super(context, weatherAppTheme);
		init(dataSet);
	}
	
	/**
	 * Can be called again to replace the data. Nothing here notifies observers of the change.
	 */
	public final void init(final KpIndexInfo dataSet)
	{
		// set data set
		this.dataSet = dataSet;
		
		// get dates of data set
		this.dates = this.dataSet != null ? KpIndexInfo.getDates(this.dataSet.fullData) : null;
		
		// load date-time rules strings
		Resources res = this.context.getResources();
		this.arrDaysOfWeek   = res.getStringArray(R.array.days);
		this.arrMonthNames   = res.getStringArray(R.array.months);
	
		// load states postfixes (for display from which part data taken)
		this.stateObserved    = res.getString(R.string.kp_index_diagram_state_observed);
		this.stateEstimated   = res.getString(R.string.kp_index_diagram_state_estimated);
		this.statePredicted   = res.getString(R.string.kp_index_diagram_state_predicted);
	}

	// Create new view. This is invoked by the layout manager
	@Override
	public KpIndexFullDiagramRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		Resources res = this.context.getResources();
		
		int margin = (int)AnimationHelper.dpToPx(1f);
		int kpItemWidth = res.getDimensionPixelSize(R.dimen.weather_hour_info_width_max);
		
		// default and empty items use frame layout
		View view;
		
		if(viewType == ITEM_VIEW_TYPE_DEFAULT || viewType == ITEM_VIEW_TYPE_EMPTY)
		{
			// create a new view:
			// frame layout is mean child of element view for main background
			view = new FrameLayout(this.context);
			
			FrameLayout.LayoutParams frameLayoutParams =
				new FrameLayout.LayoutParams(
					(viewType == ITEM_VIEW_TYPE_EMPTY) ? (kpItemWidth / 4) : kpItemWidth, 
					ViewGroup.LayoutParams.MATCH_PARENT
				);
			
			// set margins of frame layout
			frameLayoutParams.setMargins(margin, margin, margin, margin);
			((FrameLayout)view).setLayoutParams(frameLayoutParams);
			
			if(viewType != ITEM_VIEW_TYPE_EMPTY)
			{
				// create kp-index item on main background frame layout
				KpIndexItem kpIndexItem = new KpIndexItem(this.context);
				
				FrameLayout.LayoutParams kpIndexItemLayoutParams =
					new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT
					);
				
				// set margins for kp-index item in background frame layout
				kpIndexItemLayoutParams.setMargins(0, margin*4, 0, margin*4);
				kpIndexItem.setLayoutParams(kpIndexItemLayoutParams);
				// ViewHolder finds the item by this id. Provider and empty views lack it, so their
				// holder's kpIndexItem is null.
				kpIndexItem.setId(R.id.kpIndexItem);
				
				// add kpIndexItem into frame layout
				((FrameLayout)view).addView(kpIndexItem);
			} // if
		}
		else
		{		
			// create a new view on layout
			view =
				LayoutInflater.from(parent.getContext()).inflate(
					R.layout.weather_kp_index_info_provider, 
					parent, 
					false
				);
		} // if-else
		
		return new ViewHolder(view);
	}
	
	
	@Override
	public void onBindViewHolder(KpIndexFullDiagramRecyclerAdapter.ViewHolder holder, int position)
	{
		int viewType = getItemViewType(position);
		// A null kpIndexItem marks a provider or spacer holder. Only the provider gets a
		// background.
		if(holder.kpIndexItem == null) // provider or empty item
		{
			if(viewType == ITEM_VIEW_TYPE_PROVIDER)
			{
			    holder.itemView.setBackground(new CustomBackgroundDrawable(
					7,
					WeatherAppTheme.changeIntColorBy(this.WAT.colorBackground, -10, -10, -10)
				));
			}
			return;
		}
		
		Calendar calNow = Calendar.getInstance();
		
		holder.kpIndexItem.type = 1;
		// Default positions are below dates.size(), so the position indexes dates directly.
		holder.kpIndexItem.values = this.dataSet.getKpIndexesByDate(this.dates.get(position));
		holder.kpIndexItem.isFirstDay = (position == 0);
		
		// With no values, the date, weekDay and diagramState kept from a previously bound item
		// stay on the recycled holder.
		if(holder.kpIndexItem.values.size() > 0)
		{
			KpIndexInfo.ItemData value = holder.kpIndexItem.values.get(0);
			holder.kpIndexItem.date = DateTimeHelper.getDate(value.C, this.arrMonthNames);
			holder.kpIndexItem.weekDay = DateTimeHelper.getDayOfWeek(value.C, this.arrDaysOfWeek);
			
			// get current state of diagram (part of month diagram)
			int result = DateTimeHelper.compareDates(calNow, value.C);
			
			if(result > 0)
				holder.kpIndexItem.diagramState = this.stateObserved;
			else if(result < 0)
				holder.kpIndexItem.diagramState = this.statePredicted;
			else
				holder.kpIndexItem.diagramState = this.stateEstimated;
		} // if
		
		holder.kpIndexItem.colorBgOne = this.WAT.colorSecondPanelBackground;
		holder.kpIndexItem.colorBgTwo = WeatherAppTheme.changeIntColorBy(this.WAT.colorBackground, -11, -11, -11);
		holder.kpIndexItem.colorText  = this.WAT.colorText;
		
		// frame layout
		holder.itemView.setBackground(new CustomBackgroundDrawable(
			7, 
			Color.WHITE
		));
	}
	
	@Override
	public int getItemCount()
	{
		if(this.dates == null || this.dates.size() <= 0) return 0;
		// Dates plus the provider item plus the spacer. For 3 dates that is 5 items: 0..2 default,
		// 3 provider, 4 empty.
		return (1 + 1 + this.dates.size());
	}
	
	@Override
	public int getItemViewType(int position)
	{
		// Only called for positions below getItemCount, so dates is non-null here.
		if(position < this.dates.size()) return ITEM_VIEW_TYPE_DEFAULT;
		if(position == this.dates.size()) return ITEM_VIEW_TYPE_PROVIDER; // provider data item
		
		// last item is empty
		return ITEM_VIEW_TYPE_EMPTY;
	}
	
	
	// Provide a reference to the views for each data item
	static class ViewHolder extends RecyclerView.ViewHolder
	{
		private final KpIndexItem kpIndexItem;

		private ViewHolder(View view)
		{
			super(view);
			
			this.kpIndexItem = (KpIndexItem)view.findViewById(R.id.kpIndexItem);
		}
	}
}
