/*
 * Builds daily forecast entries either by parsing a JSON document that holds a "daily" array or by
 * summarising a list of WeatherInfo items into one day. createDailyWeatherInfoList parses the text
 * and hands the object to createDailyWeatherInfoListFromJSON, which runs the per-entry parser on
 * each array element. Both paths keep the Celsius temperatures and metric wind speed in private
 * fields next to the displayed values. Later unit switches go through changeUnits, which
 * recomputes the displayed values from those stored metric fields.
 */
package talvator.com.weather;

import android.util.Pair;

import java.util.ArrayList;

import talvator.com.weather.helpers.DateTimeHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class WeatherDailyInfo
{
	public double temp_max, temp_min;
	public int pressure;
	public int humidity;
	public double windSpeed;
	public double windDeg;
	public long dt;
	public String weatherDescription;
	public String weatherIcon;
	public int clouds;
	/**
	 * Stays -1 for entries built from a WeatherInfo list, because only the JSON path sets it.
	 */
	public double uvi = -1;
	public int provider;
	public double pop; //Probability of precipitation
	public double precipitationAmount;
	/**
	 * Metric source value for windSpeed, so changeUnits can rederive the displayed speed without
	 * converting twice.
	 */
	private double windSpeedMetric;

	//Extreme temperatures
	private double tempMaxCelsius, tempMinCelsius;
	/**
	 * Filled only by the JSON path from the "temp" and "feels_like" objects, stored as received
	 * without unit conversion.
	 */
	private double temp_day, temp_night, temp_morning, temp_evening;
	private double fl_temp_day, fl_temp_night, fl_temp_morning, fl_temp_evening;

	public static ArrayList<WeatherDailyInfo> createDailyWeatherInfoList(String json, String units) throws Exception
	{
		JSONObject jObj = new JSONObject(json);

		return createDailyWeatherInfoListFromJSON(jObj, units);
	}

	public static ArrayList<WeatherDailyInfo> createDailyWeatherInfoListFromJSON(JSONObject jObj, String units) throws Exception
	{
		// Returns null rather than an empty list when the key is absent, so callers must check for
		// null.
		if (!jObj.has("daily")) return null;

		ArrayList<WeatherDailyInfo> list = new ArrayList<>();

		JSONArray jHourly = jObj.getJSONArray("daily");

		for (int i = 0; i < jHourly.length(); i++)
			list.add(createDailyWeatherInfoFromJSON(jHourly.optJSONObject(i), units));
		return list;
	}

	private static WeatherDailyInfo createDailyWeatherInfoFromJSON(JSONObject jObj, String units) throws Exception
	{
		// Null, empty or "metric" counts as metric; any other string switches output to Fahrenheit
		// and mph.
		boolean isMetric = units == null || units.isEmpty() || units.contentEquals("metric");

		WeatherDailyInfo wi = new WeatherDailyInfo();

		// Seconds to milliseconds, e.g. 1600000000 becomes 1600000000000.
		wi.dt = jObj.getLong("dt") * 1000;
		JSONObject jTemp = jObj.getJSONObject("temp");
		// Raw values are kept as Celsius so changeUnits can convert them again later.
		wi.tempMaxCelsius = jTemp.getDouble("max");
		wi.tempMinCelsius = jTemp.getDouble("min");
		wi.temp_max = isMetric ? wi.tempMaxCelsius : WeatherInfo.convert_tC_to_tF(wi.tempMaxCelsius);
		wi.temp_min = isMetric ? wi.tempMinCelsius : WeatherInfo.convert_tC_to_tF(wi.tempMinCelsius);
		wi.temp_day = jTemp.getDouble("day");
		wi.temp_night = jTemp.getDouble("night");
		wi.temp_morning = jTemp.getDouble("morn");
		wi.temp_evening = jTemp.getDouble("eve");

		JSONObject jFLTemp = jObj.getJSONObject("feels_like");
		wi.fl_temp_day = jFLTemp.getDouble("day");
		wi.fl_temp_night = jFLTemp.getDouble("night");
		wi.fl_temp_morning = jFLTemp.getDouble("morn");
		wi.fl_temp_evening = jFLTemp.getDouble("eve");

		wi.pressure = jObj.getInt("pressure");
		wi.humidity = jObj.getInt("humidity");
		wi.windSpeedMetric = jObj.getDouble("wind_speed");
		wi.windSpeed = isMetric ? wi.windSpeedMetric : WeatherInfo.convert_Ms_to_Mph(wi.windSpeedMetric);
		if (jObj.has("wind_deg"))
		{
			// Example: 270 becomes 90, and 90 becomes -90, which the next line wraps to 270. An
			// absent key leaves -1 as a "no direction" value.
			wi.windDeg = jObj.getDouble("wind_deg") - 180; //rotated by 180 degrees, kept within 0..360
			if (wi.windDeg < 0) wi.windDeg += 360;
		}
		else wi.windDeg = -1;
		JSONArray jWeather = jObj.getJSONArray("weather");
		// Only the first element of the "weather" array supplies the description and icon.
		JSONObject jWeatherSec = jWeather.optJSONObject(0);
		wi.weatherDescription = jWeatherSec.getString("description");
		wi.weatherIcon = jWeatherSec.getString("icon");
		wi.clouds = jObj.getInt("clouds");
		// getDouble throws when "uvi" or "pop" is missing, which aborts the whole list.
		wi.uvi = jObj.getDouble("uvi");
		wi.pop = jObj.getDouble("pop");

		return wi;
	}

	public static WeatherDailyInfo createDailyWeatherInfoFromWeatherInfoList(ArrayList<WeatherInfo> items, String units)
	{
		// Null or empty input yields null instead of an entry.
		if (items == null || items.isEmpty()) return null;
		boolean isMetric = units == null || units.isEmpty() || units.contentEquals("metric");

		WeatherDailyInfo wi = new WeatherDailyInfo();

		ArrayList<Pair<Integer, Double>> winds = new ArrayList<>();
		ArrayList<Pair<String, String>> wDescriptions = new ArrayList<>();

		for (int i = 0; i < items.size(); i++)
		{
			WeatherInfo curItem = items.get(i);

			// Provider and date come from the first item only; dt is multiplied by 1000, so it is
			// taken to be in seconds.
			if (i == 0) wi.provider = curItem.provider;

			if (i == 0)
			{
				wi.dt = curItem.dt * 1000L;
				wi.tempMinCelsius = curItem.getTempCelsius();
				wi.tempMaxCelsius = curItem.getTempCelsius();
				wi.temp_min = curItem.getTemp();
				wi.temp_max = curItem.getTemp();
				wi.pressure = curItem.pressure;
				wi.clouds = curItem.overcast;
				wi.humidity = curItem.humidity;
				wi.pop = curItem.pop;
			}
			else
			{
				// Both extremes start at the first item's temperature, so one item cannot be above
				// the max and below the min at once; the else-if loses nothing.
				if (curItem.getTemp() > wi.temp_max)
				{
					wi.temp_max = curItem.getTemp();
					wi.tempMaxCelsius = curItem.getTempCelsius();
				}
				else if (curItem.getTemp() < wi.temp_min)
				{
					wi.temp_min = curItem.getTemp();
					wi.tempMinCelsius = curItem.getTempCelsius();
				}
				// These are running sums; they are averaged after the loop.
				wi.pressure += curItem.pressure;
				wi.clouds += curItem.overcast;
				wi.humidity += curItem.humidity;

				// Precipitation probability takes the highest value of the day, not the average.
				if (curItem.pop > wi.pop) wi.pop = curItem.pop;
			}

			int wD = curItem.getWindDeg();
			double wS = curItem.getWindSpeedMetric();
			winds.add(new Pair<>(wD, wS));

			// Drops the icon code's last character so that descriptions can be matched against the
			// general icon stripped the same way.
			String icon = curItem.weatherIcon.substring(0, curItem.weatherIcon.length() - 1);
			String desc = curItem.weatherDetail;
			wDescriptions.add(new Pair<>(icon, desc));

			wi.precipitationAmount += curItem.precipitationAmount;
		}

		// Integer division truncates. For example, pressures 1012 and 1013 sum to 2025, and 2025 /
		// 2 gives 1012.
		wi.pressure /= items.size();
		wi.clouds /= items.size();
		wi.humidity /= items.size();

		//Wind deg and speed
		int tmpDeg = 0, tmpCount = 0;
		boolean isFirstTmp = true;
		// Finds the most frequent direction by counting each value against the whole list. Because
		// the comparison is strict, a tie keeps the earliest value. For example, [a, b, b, a]
		// picks a.
		for (int i = 0; i < winds.size(); i++)
		{
			int val = winds.get(i).first;
			int count = 0;
			for (Pair<Integer, Double> item : winds)
			{
				if (item.first == val) count++;
			}
			if (isFirstTmp || count > tmpCount)
			{
				tmpDeg = val;
				tmpCount = count;
				isFirstTmp = false;
			}
		}
		// The winning value from getWindDeg is passed through getWindDegFromIconResId to produce
		// windDeg.
		wi.windDeg = WeatherInfo.getWindDegFromIconResId(tmpDeg);
		// For a non-empty list, tmpCount is at least 1. The speed is averaged only over items that
		// share the winning direction.
		if (tmpCount > 0)
		{
			float sum = 0;
			for (Pair<Integer, Double> item : winds)
			{
				if (item.first == tmpDeg) sum += item.second;
			}
			// Truncates to two decimals. For example, a sum of 10 over 3 items gives 333.33, which
			// becomes 333 and then 3.33.
			wi.windSpeedMetric = ((int) (sum * 100 / tmpCount)) / 100.0;
			wi.windSpeed = isMetric ? wi.windSpeedMetric : WeatherInfo.convert_Ms_to_Mph(wi.windSpeedMetric);
		}

		// The description is the most frequent one among items whose stripped icon matches the
		// generalised icon. If none match, it stays empty.
		wi.weatherIcon = WeatherInfo.getGeneralizationWeatherIconForDay(items);
		String icon = wi.weatherIcon.substring(0, wi.weatherIcon.length() - 1);
		ArrayList<String> descList = new ArrayList<>();
		for (int i = 0; i < wDescriptions.size(); i++)
			if (icon.contentEquals(wDescriptions.get(i).first))
				descList.add(wDescriptions.get(i).second);

		String res = "";
		tmpCount = 0;
		isFirstTmp = true;
		for (int i = 0; i < descList.size(); i++)
		{
			String val = descList.get(i);
			int count = 0;
			for (String item : descList)
			{
				if (val.contentEquals(item)) count++;
			}
			if (isFirstTmp || count > tmpCount)
			{
				res = val;
				tmpCount = count;
				isFirstTmp = false;
			}
		}
		wi.weatherDescription = res;

		return wi;
	}

	public static void changeUnits(ArrayList<WeatherDailyInfo> dInfoList, String units)
	{
		boolean isMetric = units == null || units.isEmpty() || units.contentEquals("metric");

		// A null list is ignored.
		if (dInfoList != null) for (WeatherDailyInfo item : dInfoList)
			item.changeUnits(isMetric);
	}

	/**
	 * Check for presence of item with the given date
	 *
	 * @param dInfoList List
	 * @param dt        Date string
	 */

	public static boolean isDatePresent(ArrayList<WeatherDailyInfo> dInfoList, String dt)
	{
		// Matches on formatted date strings, so dt must be in the format DateTimeHelper.getDate
		// produces.
		for (WeatherDailyInfo item : dInfoList)
		{
			String val = DateTimeHelper.getDate(DateTimeHelper.createCalendarObject(item.dt));
			if (dt.contentEquals(val)) return true;
		}

		return false;
	}

	/**
	 * Always derives from the stored Celsius and metric values, so repeated switches never
	 * compound rounding or conversion.
	 */
	private void changeUnits(boolean isMetric)
	{
		if (isMetric)
		{
			temp_min = tempMinCelsius;
			temp_max = tempMaxCelsius;
			windSpeed = windSpeedMetric;
		}
		else
		{
			temp_min = WeatherInfo.convert_tC_to_tF(tempMinCelsius);
			temp_max = WeatherInfo.convert_tC_to_tF(tempMaxCelsius);
			windSpeed = WeatherInfo.convert_Ms_to_Mph(windSpeedMetric);
		}
	}
}
