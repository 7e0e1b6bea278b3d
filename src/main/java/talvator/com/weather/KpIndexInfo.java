/*
 * Parses a JSON array of time and value rows into Kp index records and answers questions about
 * them. createKpIndexInfo builds two lists from the same record objects: fullData holds every
 * parsed row, and data holds only rows no older than one hour at parse time. The static helpers
 * map an integer index to a bar colour, a storm label or string resource ids. The instance methods
 * group fullData by calendar date and pick the recent item nearest a future hour.
 */
package talvator.com.weather;

import android.content.res.Resources;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.Calendar;

import talvator.com.weather.helpers.DateTimeHelper;

import org.json.JSONArray;

public class KpIndexInfo
{
	public ArrayList<ItemData> data = new ArrayList<>(); // items not older than one hour
    public ArrayList<ItemData> fullData = new ArrayList<>();
	
	
	/**
	 * One parsed row: its time as a Calendar and its value rounded to the nearest integer.
	 */
	public static class ItemData
	{
		public Calendar C;
		public int value;
	}
	
	
	public static KpIndexInfo createKpIndexInfo(final String rawJson) throws Exception
	{
		// throw exception, if occurs
		return KpIndexInfo.createKpIndexInfoFromJSON(new JSONArray(rawJson));
	}
	
	private static KpIndexInfo createKpIndexInfoFromJSON(final JSONArray root) throws Exception
	{
		KpIndexInfo kpIndexData = new KpIndexInfo();
		
		JSONArray moment;
		int count = root.length();
		ItemData itemData;
		
		String time, value;
		long curTimestamp = System.currentTimeMillis();
		long hourAgo = curTimestamp - 3600000L;
		
		// start from 1 element
		for(int i=1; i<count; i++)
		{
			moment = root.getJSONArray(i);
			time = moment.getString(0);
			value = moment.getString(1);
			long timestamp = DateTimeHelper.getTimestampFromStringISO(time, false);
			
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(timestamp);
			itemData = new KpIndexInfo.ItemData();
			itemData.C = calendar;
			itemData.value = (int)Math.round(Double.parseDouble(value));
			kpIndexData.fullData.add(itemData);
			
			// append value if it is not older than one hour
			if(timestamp >= hourAgo) kpIndexData.data.add(itemData);
		}
		
		return kpIndexData;
	}
	
	// functions for return any data of kp-index
	
	public static int getKpIndexColor(int value, boolean isDarkColor)
	{
		// Value 4 has its own colour and 5 and above share one. Every other value, negatives
		// included, gets the 0–3 colour, and isDarkColor picks the darker variant.
		if(value == 4)
			return isDarkColor ? COLOR_4_DARK : COLOR_4;
		else if(value >= 5)
			return isDarkColor ? COLOR_5_9_DARK : COLOR_5_9;
		return isDarkColor ? COLOR_0_3_DARK : COLOR_0_3;
	}
	
	private static final int
		COLOR_0_3 = Color.rgb(30, 255, 67),
		COLOR_4 = Color.rgb(255, 234, 40),
		COLOR_5_9 = Color.rgb(236, 61, 61),
		
		COLOR_0_3_DARK = Color.rgb(14, 239, 51),
		COLOR_4_DARK = Color.rgb(255, 202, 24),
		COLOR_5_9_DARK = Color.rgb(220, 45, 45);
	
	public static String getMagneticStormRange(Resources res, int indexValue)
	{
		// Values below 5 give the no-storm string; otherwise the result is G plus index minus 4,
		// so 7 gives G3.
		return (indexValue < 5 ? 
				res.getString(R.string.kp_index_about_magnetic_storm_no) : 
				"G" + (indexValue - 4));
	}
	
	public static ArrayList<String> getDates(ArrayList<ItemData> fullData)
	{
		ArrayList<String> dates = new ArrayList<>();
		
		if(fullData != null)
		{
			String date;
			boolean dateExists;
			
			for(ItemData itemData : fullData)
			{
				date = DateTimeHelper.getDate(itemData.C);
				dateExists = false;
				
				// A linear search keeps each date string once, in first-seen order; a null list
				// yields an empty result.
				for(int i=0; i<dates.size(); i++)
					if(date.contentEquals(dates.get(i)))
					{
						dateExists = true;
						break;
					}
				
				if(dateExists) continue;
				dates.add(date);
			}
		}
		
		return dates;
	}
	
	public ArrayList<ItemData> getKpIndexesByDate(final String date)
	{
		ArrayList<ItemData> values = new ArrayList<>();
		
		if(this.fullData != null)
			for(ItemData itemData : this.fullData)
				if(date.contentEquals(DateTimeHelper.getDate(itemData.C)))
					values.add(itemData);
		
		return values;
	}
	
	public String getCurrentKpIndexValue(int hoursAhead)
	{
		// Returns null when no recent item exists. With hoursAhead zero or less, the first recent
		// item is used.
		if(this.data == null || this.data.size() <= 0) return null;
		
		ItemData itemData = this.data.get(0);
		
		if(hoursAhead > 0)
		{
			long timestamp = System.currentTimeMillis() + hoursAhead * 3600000L;
			
			// find item nearest to timestamp
			long diff0 = Math.abs(timestamp - itemData.C.getTimeInMillis());
			long diff;
			
			for(int i=1; i<this.data.size(); i++)
			{
				ItemData id = this.data.get(i);
				
				diff = Math.abs(timestamp - id.C.getTimeInMillis());
				// Only a strictly smaller distance replaces the pick, so ties keep the earlier
				// item. The scan stops after the first item later than the target. For items at
				// now, +3h and +6h with hoursAhead 4, the distances are 4h, 1h and 2h, so +3h is
				// chosen and the +6h item ends the loop.
				if(diff < diff0)
				{
					diff0 = diff;
					itemData = id;
				}
				
				if(id.C.getTimeInMillis() > timestamp) break;
			}
		}
		
		// append storm level for values above 4
		String result = String.valueOf(itemData.value);
		// Value 6 returns "6, G2"; value 4 returns just "4".
		if(itemData.value > 4) result += ", G" + (itemData.value - 4);
		
		return result;
	}
	
	public static int getKpIndexAftermath(int indexValue)
	{
		// Values 2..9 map to their own text. 1, 0, negatives and anything above 9 fall back to the
		// value-1 text.
		switch(indexValue)
		{
			case 2: return R.string.kp_index_about_aftermath_2;
			case 3: return R.string.kp_index_about_aftermath_3;
			case 4: return R.string.kp_index_about_aftermath_4;
			case 5: return R.string.kp_index_about_aftermath_5;
			case 6: return R.string.kp_index_about_aftermath_6;
			case 7: return R.string.kp_index_about_aftermath_7;
			case 8: return R.string.kp_index_about_aftermath_8;
			case 9: return R.string.kp_index_about_aftermath_9;
		}
		return R.string.kp_index_about_aftermath_1;
	}
	
	public static int getKpIndexMagneticState(int indexValue)
	{
		// Below 2 is calm, 2–3 is slightly perturbed and 4 is perturbed. 5–8 map to storms G1–G4,
		// and 9 or more maps to G5.
		if(indexValue < 2) return R.string.kp_index_about_state_calm;
		if(indexValue < 4) return R.string.kp_index_about_state_slightly_perturbation;
		if(indexValue == 4) return R.string.kp_index_about_state_perturbed;
		if(indexValue == 5) return R.string.kp_index_about_magnetic_storm_g1;
		if(indexValue == 6) return R.string.kp_index_about_magnetic_storm_g2;
		if(indexValue == 7) return R.string.kp_index_about_magnetic_storm_g3;
		if(indexValue == 8) return R.string.kp_index_about_magnetic_storm_g4;
		return R.string.kp_index_about_magnetic_storm_g5;
	}
}
