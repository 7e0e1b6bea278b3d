/*
 * A RecyclerView adapter that shows one row per registered KeyValue, each inflated from that row's
 * own layout and containing radio buttons, plus a trailing empty spacer item. The view type equals
 * the position, so onCreateViewHolder can look up the KeyValue directly from viewType. Radio
 * clicks go to onClick, which finds the row holding the clicked id, stores the chosen option index
 * in value and calls handleClick for subclasses. getHashMap exports every key with its value as a
 * string. Rows and substrateType must be set before views are created.
 */
package talvator.com.weather;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import talvator.com.weather.changeweatherinfo.ScalableControl;

public class MultiSelectableRecyclerAdapter
	extends SelectableRecyclerAdapter<MultiSelectableRecyclerAdapter.ViewHolder>
	implements View.OnClickListener
{
	static class ViewHolder extends RecyclerView.ViewHolder
	{
		private ViewHolder(View itemView)
		{
			super(itemView);
		}
	}

	//------------------------------------------------------------------------------

	public static class KeyValue
	{
		/**
		 * Plain mode has one RadioButton id per option. Manual mode has ids in pairs, where pair k
		 * is option k and only the second id of each pair must be a RadioButton; the array must
		 * then have an even length.
		 */
		private final int[] arrRadioButtonIds;
		private final int layoutId;
		
		private final ArrayList<ScalableControl> scalableControls;
		
		/**
		 * Chooses pair-based handling in onClick and onBindViewHolder, and whether parent is kept.
		 */
		private final boolean isManualHandleClick;
		public final String key;
		
		/**
		 * Points to the last view created for this row, but only in manual mode; onClick looks up
		 * the radios through it.
		 */
		private View parent;
		
		/**
		 * The selected option index. A value outside the option range leaves every radio unchecked
		 * when bound.
		 */
		public int value;

		public KeyValue(String key, int value, int layoutId, int[] arrRadioButtonIds,
			ArrayList<ScalableControl> scalableControls)
		{
			this.key = key;
			this.value = value;
			
			this.layoutId = layoutId;
			this.arrRadioButtonIds = arrRadioButtonIds;
			
			this.scalableControls = scalableControls;
			
			this.isManualHandleClick = false;
		}
		
		public KeyValue(String key, int value, int layoutId, int[] arrRadioButtonIds,
			ArrayList<ScalableControl> scalableControls, boolean isManualHandleClick)
			{
			this.key = key;
			this.value = value;
			
			this.layoutId = layoutId;
			this.arrRadioButtonIds = arrRadioButtonIds;
			
			this.scalableControls = scalableControls;

			this.isManualHandleClick = isManualHandleClick;
		}
	}

	private final ArrayList<KeyValue> paramValues = new ArrayList<>();
	
	MultiSelectableRecyclerAdapter(Context context, WeatherAppTheme weatherAppTheme)
	{
		super(context, weatherAppTheme);
	}
	
	public void addKeyValue(KeyValue value)
	{
		paramValues.add(value);
	}
	
	/**
	 * Passed to CustomBackgroundDrawable for each row; it is read only in onCreateViewHolder, so
	 * it must be set before views are created.
	 */
	private int substrateType = 9;
	
	public void setSubstrateType(int substrateType)
	{
		this.substrateType = substrateType;
	}
	
	public HashMap<String, String> getHashMap()
	{
		HashMap<String, String> hashMap = new HashMap<>();

		for (KeyValue keyValue: paramValues)
			hashMap.put(keyValue.key, String.valueOf(keyValue.value));
		
		return hashMap;
	}

	/**
	 * Clears and refills the caller's map and returns that same map. When keys repeat, the later
	 * KeyValue wins.
	 */
	public HashMap<String, String> getHashMap(HashMap<String, String> hashMap)
	{
		hashMap.clear();

		for (KeyValue keyValue: paramValues)
			hashMap.put(keyValue.key, String.valueOf(keyValue.value));
		
		return hashMap;
	}

	@Override
	public int getItemCount()
	{
		// The extra item is the spacer at position paramValues.size().
		return paramValues.size() + 1;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		// the extra last item is an empty spacer
		if (viewType == paramValues.size())
		{
		 	// The spacer is half the width of the dimension and fills the parent's height.
		 	int wId = (int) (0.5f * context.getResources().getDimensionPixelSize(R.dimen.weather_hour_info_width));

			FrameLayout fl = new FrameLayout(context);
			
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(wId, FrameLayout.LayoutParams.MATCH_PARENT);
			
			fl.setLayoutParams(lp);
			
			return new ViewHolder(fl);
		}
		else
		{
			KeyValue kv = paramValues.get(viewType);
			
			View view = LayoutInflater.from(parent.getContext())
				.inflate(kv.layoutId, parent, false);
			
			// Background in the theme color darkened by 10 on each RGB channel.
			view.setBackground(new CustomBackgroundDrawable(substrateType,
				WeatherAppTheme.changeIntColorBy(WAT.colorBackground, -10,-10, -10)));
				
			ScalableControl.applyScalingToControls(context, view, kv.scalableControls);
			
			// Kept only for manual rows, so onClick can set checks in a view other than the
			// clicked one.
			kv.parent = kv.isManualHandleClick ? view : null;
			
			if (kv.isManualHandleClick)
			{
				// Both ids of each pair get the click listener, so clicking either one selects
				// that option.
				for (int i = 0; i < kv.arrRadioButtonIds.length; i += 2)
				{
					view.findViewById(kv.arrRadioButtonIds[i]).setOnClickListener(this);
					view.findViewById(kv.arrRadioButtonIds[i + 1]).setOnClickListener(this);
				}
			}
			else
			{
				// In plain mode every id is cast to RadioButton, so all ids must be radios.
				for (int id: kv.arrRadioButtonIds)
					((RadioButton) view.findViewById(id)).setOnClickListener(this);
			}
			
			return new ViewHolder(view);
		}
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position)
	{
		if (position == paramValues.size())
			return;
		
		KeyValue kv = paramValues.get(position);
		
		if (kv.isManualHandleClick)
		{
			// Goes over the second id of each pair: i = 3 is option (3 - 1) / 2 = 1, which is
			// checked when value is 1.
			for (int i = 1; i < kv.arrRadioButtonIds.length; i += 2)
			{
				int id = kv.arrRadioButtonIds[i];
				
				((RadioButton) holder.itemView.findViewById(id)).setChecked(((i - 1) / 2) == kv.value);
			}
		}
		else
		{
			// The radio at index i is checked exactly when i equals value.
			for (int i = 0; i < kv.arrRadioButtonIds.length; ++i)
			{
				int id = kv.arrRadioButtonIds[i];
				
				((RadioButton) holder.itemView.findViewById(id)).setChecked(i == kv.value);
			}
		}
		
		// The title panel and item list are optional in a layout and are colored only when
		// present.
		FrameLayout flTitle = holder.itemView.findViewById(R.id.flTitle);
		if (flTitle != null)
			flTitle.setBackgroundColor(WAT.colorSecondPanelBackground);
		
		View scrollView = holder.itemView.findViewById(R.id.svItems);
		if (scrollView != null)
			scrollView.setBackgroundColor(Color.WHITE);
	}
	
	@Override
	public void onClick(View v)
	{
		// A plain row returns at the first matching id. The manual row holding that id instead
		// unchecks every second radio of its tracked view and checks only the clicked pair; other
		// manual rows are left as they are, and the scan goes on to later rows.
		for (int i = 0; i < paramValues.size(); ++i)
		{
			KeyValue keyValue = paramValues.get(i);
			
			if (keyValue.isManualHandleClick)
			{
				boolean isClickedRow = false;
				
				for (int id: keyValue.arrRadioButtonIds)
					if (id == v.getId())
						isClickedRow = true;
				
				if (!isClickedRow)
					continue;
				
				for (int j = 0; j < keyValue.arrRadioButtonIds.length; j += 2)
				{
					int radioId1 = keyValue.arrRadioButtonIds[j];
					int radioId2 = keyValue.arrRadioButtonIds[j + 1];
					
					RadioButton rb2 = null;
					
					if (keyValue.parent != null)
					{
						rb2 = (RadioButton) keyValue.parent.findViewById(radioId2);
					}
					
					if (rb2 != null)
						rb2.setChecked(false);
					
					if ((radioId1 == v.getId()) || (radioId2 == v.getId()))
					{
						if (rb2 != null)
							rb2.setChecked(true);
						
						// A click on the id at index 2 or 3 gives value 1.
						keyValue.value = j / 2;
						
						handleClick(keyValue);
					}
				}
			}
			else
			{
				for (int j = 0; j < keyValue.arrRadioButtonIds.length; ++j)
				{
					int radioId = keyValue.arrRadioButtonIds[j];

					if (radioId == v.getId())
					{
						keyValue.value = j;
						
						handleClick(keyValue);
						
						return;
					}
				}
			}
		}
	}
	
	/**
	 * Empty hook, called after value has been updated; subclasses override it to react to a
	 * choice.
	 */
	protected void handleClick(KeyValue keyValue)
	{
	}

	/**
	 * One view type per position gives every row its own holder and lets onCreateViewHolder index
	 * paramValues by viewType.
	 */
	@Override
	public int getItemViewType(int position)
	{
		return position;
	}
}
