/*
 * Draws one air-quality card on a canvas, with drawType choosing between a single-pollutant ring
 * gauge, a per-day forecast bar chart and a list of data providers. Labels are read from resources
 * into static fields shared by every instance and reloaded only when the locale changes. onDraw
 * reads AQI and dispatches to one of three drawing methods. drawAttributes stores the shown
 * provider URLs in urls, and onTouch repeats the same layout arithmetic to open the tapped link.
 * On the other cards, onTouch calls clickListener for taps on the top-right help icon, and it
 * ignores touches that come within 500 ms of the last accepted one.
 */
package talvator.com.weather;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.larvalabs.svgandroid.SVG;

import java.util.ArrayList;
import java.util.Locale;

import talvator.com.weather.helpers.DateTimeHelper;
import talvator.com.weather.helpers.DrawTextHelper;

public class AirQualityItem extends RecyclerViewItem implements View.OnTouchListener {
	/**
	 * Shared by all instances and filled by init() on first use or when the locale changes. Later
	 * instances with the same locale reuse them without reading resources again.
	 */
	private static String[] arrLevelNames;
	private static String[] arrDaysOfWeek;
	private static String strPM25, strPM10, strNO2, strSO2, strO3, strCO;
	private static String strPM25Name, strPM10Name, strNO2Name, strSO2Name, strO3Name, strCOName;
	private static String strLevel;
	/**
	 * Locale the cached strings were loaded for; it stays null until the first init, so the first
	 * instance always loads them.
	 */
	private static Locale stringsLocale;

	/**
	 * Values for drawType; onDraw draws nothing for any value outside 0..12.
	 */
	public static final int DRAW_PM25 = 0;
	public static final int DRAW_PM10 = 1;
	public static final int DRAW_NO2 = 2;
	public static final int DRAW_SO2 = 3;
	public static final int DRAW_CO = 4;
	public static final int DRAW_O3 = 5;
	public static final int DRAW_PM25_FORECAST = 6;
	public static final int DRAW_PM10_FORECAST = 7;
	public static final int DRAW_O3_FORECAST = 8;
	public static final int DRAW_NO2_FORECAST = 9;
	public static final int DRAW_CO_FORECAST = 10;
	public static final int DRAW_SO2_FORECAST = 11;
	/**
	 * Besides choosing the provider list, this value switches onTouch from the help-icon check to
	 * URL hit-testing.
	 */
	public static final int DRAW_INFO_PROVIDER = 12;

	/**
	 * While this is null, onDraw returns before drawing anything.
	 */
	public AirQualityInfo AQI;
	public int colorBackground = Color.WHITE;
	public int colorDays = Color.rgb(144, 144, 144);
	public int colorInfoButton = Color.rgb(0, 51, 102);
	public OnClickListener clickListener;

	private int drawType;
	private final RectF r = new RectF();
	/**
	 * Time of the last accepted touch; it starts at 0, so the first touch always passes the 500 ms
	 * check.
	 */
	private long lastTimeBtnClick;
	/**
	 * Provider URLs in drawn order, sized 1 to 3 by drawAttributes; it stays null until a provider
	 * card has been drawn.
	 */
	private String[] urls;

	public void setDrawType(int type) {
		drawType = type;
	}

	public int getDrawType() {
		return drawType;
	}

	public AirQualityItem(Context context) {
		super(context);
		init();
	}

	public AirQualityItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public AirQualityItem(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		// The listener is set before the locale check because it belongs to each view, while the
		// strings are shared.
		setOnTouchListener(this);
		Resources res = getContext().getResources();
		Locale locale = res.getConfiguration().locale;
		// On the first call stringsLocale is null, so equals is false and the strings load.
		if (locale.equals(stringsLocale)) return;
		strPM25 = res.getString(R.string.aqi_pm25);
		strPM10 = res.getString(R.string.aqi_pm10);

		// The same unit string is appended to both particle names.
		String um = res.getString(R.string.units_thickness_mkm);
		strPM25Name = res.getString(R.string.aqi_particles_pm25) + " " + um;
		strPM10Name = res.getString(R.string.aqi_particles_pm10) + " " + um;

		strNO2 = res.getString(R.string.aqi_no2);
		strNO2Name = res.getString(R.string.aqi_no2_name);

		strSO2 = res.getString(R.string.aqi_so2);
		strSO2Name = res.getString(R.string.aqi_so2_name);

		strCO = res.getString(R.string.aqi_co);
		strCOName = res.getString(R.string.aqi_co_name);

		strO3 = res.getString(R.string.aqi_o3);
		strO3Name = res.getString(R.string.aqi_o3_name);

		strLevel = res.getString(R.string.aqi_level);
		arrLevelNames = res.getStringArray(R.array.air_quality_levels);
		arrDaysOfWeek = res.getStringArray(R.array.days);

		// The locale is stored last, so if a lookup above throws, the next instance tries the
		// whole load again.
		stringsLocale = locale;
	}

	/**
	 * Lays the card out in fractions of height: a 13% header with the source label and the help
	 * icon at the right, a 13% name band, a 39% ring gauge, a 7% level line, a 14% band in the
	 * level colour and a credit line. The level from AirQualityInfo picks both the colour and the
	 * entry of arrLevelNames.
	 */
	private void drawIndividualAQI(Canvas canvas, double val, String sSrc, String sName, boolean isFloat) {
		float itemWidth = getWidth();
		float itemHeight = getHeight();
		float cx = itemWidth * 0.5F;

		int level = AirQualityInfo.getAirQualityIndexLevel(val);
		int levelColor = AirQualityInfo.getColorLevel(level);

		float h2 = itemHeight * 0.13F;
		float h3 = 2 * h2;
		float h4 = itemHeight * 0.07F;
		float h5 = itemHeight * 0.14F;

		SVG icon = WeatherAppTheme.getWeatherItemIconSvg(getContext(), R.raw.aqi_help_inverse, colorInfoButton);
		DrawTextHelper.drawSwgIconInArea(icon, itemWidth - 1.1F * h2, 0, h2, h2, (int) (h2 * 0.9F), 5, 5, P, canvas);
		DrawTextHelper.calcAndDrawLongText(sSrc, 0, 0, itemWidth - 1.1F * h2, h2, resFontSizeH2, resInterLine3dp, 8, 0, 6, P, canvas, 3, 3);

		P.setColor(colorBgTwo);
		canvas.drawRect(0, h2, itemWidth, h3, P);

		P.setColor(colorText);
		DrawTextHelper.calcAndDrawLongText(sName, 0, h2, itemWidth, h2 - resInterLine2dp, resFontSizeH4, resInterLine2dp, 6, 0, 8, P, canvas);

		// draw big AQI
		float chartSize = Math.min(itemWidth - 10, itemHeight * 0.39F) * 0.88F;
		float diametr = chartSize * 0.5F;

		P.setColor(colorBgTwo);
		r.left = cx - diametr;
		// Centres the ring vertically in the gauge band, which starts at h3.
		r.top = itemHeight * 0.39F * 0.5F + h3 - diametr;
		r.right = cx + diametr;
		r.bottom = itemHeight * 0.39F * 0.5F + h3 + diametr;
		canvas.drawOval(r, P);

		P.setColor(levelColor);
		float fix = val > 300 ? 300 : (float) val; // keep value <= 300
		// The arc sweeps in proportion to 300, starting at 90 degrees (the bottom) and going
		// clockwise; a value of 150 gives 180 degrees, and anything at or above 300 fills the full
		// circle.
		float angle = 360 * fix / 300.0F;
		canvas.drawArc(r, 90, angle, true, P);

		// A disc in the background colour with 80% of the radius covers the centre of the pie
		// slice, leaving a ring.
		P.setColor(colorBackground);
		diametr = chartSize * 0.8F * 0.5F;
		r.left = cx - diametr;
		r.top = itemHeight * 0.39F * 0.5F + h3 - diametr;
		r.right = cx + diametr;
		r.bottom = itemHeight * 0.39F * 0.5F + h3 + diametr;
		canvas.drawOval(r, P);

		P.setColor(colorText);
		// When isFloat is false the value is truncated toward zero, so 42.9 shows as 42.
		String valStr = isFloat ? String.valueOf(val) : String.valueOf((int) val);
		DrawTextHelper.calcAndDrawText(valStr, itemWidth * 0.3F, h3, itemWidth * 0.4F, itemHeight * 0.39F - resInterLine4dp, 10, resFontSizeH2, 0, 10, P, canvas, 3, 3);
		smP.setColor(WeatherAppTheme.changeIntColorBy(colorBgTwo, -40, -40, -40));
		DrawTextHelper.calcAndDrawText("AQI", itemWidth * 0.3F, h3, itemWidth * 0.4F, itemHeight * 0.39F * 0.66F - 2 * resInterLine3dp, 10, resFontSizeH5, resInterLine3dp, 0, smP, canvas, 3, 3);

		float h6 = h3 + itemHeight * 0.39F;

		DrawTextHelper.calcAndDrawText(strLevel + " " + level, 0, h6 - resInterLine2dp, itemWidth, h4, 10, resFontSizeH4, resInterLine3dp, 6, P, canvas, 3, 3);
		float offset = h6 + h4;

		P.setColor(levelColor);
		canvas.drawRect(0, offset, itemWidth, offset + h5, P);

		P.setColor(Color.rgb(255, 255, 255));
		// On level 2 the band text uses colorText instead of white.
		if (level == 2) P.setColor(colorText);
		DrawTextHelper.calcAndDrawLongText(arrLevelNames[level], 0, offset, itemWidth, h5, resFontSizeH4, resInterLine3dp, 10, 0, 6, P, canvas, 3, 3);

		offset = h6 + h4 + h5;

		DrawTextHelper.calcAndDrawText("© waqi", 0, offset + resInterLine4dp, itemWidth, h4 + resInterLine4dp, 10, resFontSizeH4, resInterLine3dp, 4, grP, canvas, 3, 3);
	}

	/**
	 * Draws one rail per day: day names along the top, then a vertical bar from the day's min to
	 * its max. The bar is scaled against the lowest min and highest max of all days and split into
	 * segments coloured by quality level, with the max and min values printed above and below it.
	 */
	private void drawForecast(Canvas canvas, String sSrc, String sName, ArrayList<AirQualityInfo.ItemData> data, boolean gramm) {
		float itemWidth = getWidth();
		float itemHeight = getHeight();

		float h2 = itemHeight * 0.13F;
		float h3 = itemHeight * 0.14F;
		float h4 = itemHeight * 0.08F;

		SVG icon = WeatherAppTheme.getWeatherItemIconSvg(getContext(), R.raw.aqi_help_inverse, colorInfoButton);
		DrawTextHelper.drawSwgIconInArea(icon, itemWidth - 1.1F * h2, 0, h2, h2, (int) (h2 * 0.9F), 5, 5, P, canvas);
		DrawTextHelper.calcAndDrawLongText(sSrc, 0, 0, itemWidth - 1.1F * h2, h2, resFontSizeH2, resInterLine3dp, 8, 0, 6, P, canvas, 3, 3);

		P.setColor(colorBgOne);
		canvas.drawRect(0, h2, itemWidth, h2 + h3, P);

		P.setColor(Color.rgb(255, 255, 255));
		DrawTextHelper.calcAndDrawLongText(sName, 0, h2, itemWidth, h3 - resInterLine2dp, resFontSizeH4, resInterLine3dp, 10, 0, 8, P, canvas, 3, 3);

		P.setColor(colorText);

		float currentHeight = itemHeight - h2 - h3;
		float sectionHeight = currentHeight - itemHeight * 0.15F;

		P.setColor(colorBgTwo);
		canvas.drawRect(0, h2 + h3, itemWidth, h2 + h3 + sectionHeight + resInterLine3dp, P);

		P.setColor(colorText);
		int countItems = data.size();
		float railWidth = itemWidth / countItems;
		float rectWidth = railWidth / 5.5F;
		P.setTextSize(resFontSizeH4);
		float strWidth = P.measureText("5");
		// Bar width is a fifth of the rail width divided by 1.1, capped at 90% of the width of the
		// digit 5 at H4 size; a 110 px rail gives 20, which becomes 10.8 if "5" measures 12 px.
		if (rectWidth > strWidth * 0.9F) rectWidth = strWidth * 0.9F;
		float offsetH = (railWidth - rectWidth) / 2.0F;
		float dayHeight = resFontSizeH3 + 2 * resInterLine2dp;
		float valueHeight = resFontSizeH4 + 2 * resInterLine2dp;
		// Height left for bars after the day label and one value label above and one below.
		float chartHeight = sectionHeight - dayHeight - 2 * valueHeight;

		P.setColor(colorDays);
		double min = 0;
		double max = 0;

		// Draws each day label while collecting the global extremes, seeded from the first item.
		for (int index = 0; index < countItems; index++) {
			AirQualityInfo.ItemData item = data.get(index);

			String sDate = DateTimeHelper.getDayOfWeek(item.C, arrDaysOfWeek);
			DrawTextHelper.calcAndDrawText(sDate, index * railWidth, h2 + h3, railWidth, dayHeight, 2, resFontSizeH4, resInterLine2dp, 2, P, canvas, 3, 3);
			if (index == 0) {
				min = item.min;
				max = item.max;
				continue;
			}

			if (item.min < min) min = item.min;
			if (item.max > max) max = item.max;
		}

		P.setColor(colorText);
		float viewH = chartHeight - 4.0F * resInterLine3dp;
		float offsetY = h2 + h3 + dayHeight + valueHeight + 2.0F * resInterLine3dp;
		float viewBottom = offsetY + chartHeight - 2 * resInterLine3dp;

		// Equal extremes would divide by zero below, so the range is widened by 0.5 each way; all
		// values of 40 become 39.5..40.5.
		if (max == min) {
			max += 0.5;
			min -= 0.5;
		}

		// For example, viewH 200 over a range of 0..100 gives 2 px per unit.
		float pixelsPerValue = viewH / (float) (max - min);
		AirQualityInfo.MyPair result = new AirQualityInfo.MyPair();

		for (int index = 0; index < countItems; index++) {
			AirQualityInfo.ItemData item = data.get(index);

			float lBound = index * railWidth;
			r.left = lBound + offsetH;
			r.right = r.left + rectWidth;

			if (item.min != item.max) {
				// one segment per quality level, from the maximum down to the minimum
				for (double v = item.max; ; ) {
					AirQualityInfo.getColorAndLowBoundValue(v, result);
					r.top = offsetY + (float) (max - v) * pixelsPerValue;
					r.bottom = viewBottom - (float) (Math.max(item.min, result.value) - min) * pixelsPerValue;
					smP.setColor(result.color);
					canvas.drawRect(r, smP);
					v = result.value - 1.0;
					if (result.value <= item.min) break;
				}
			} else {
				// A flat day gets 1% of viewH of padding above and below, so its bar keeps some
				// height.
				r.top = offsetY + (float) (max - item.max) * pixelsPerValue - viewH * 0.01F;
				r.bottom = viewBottom - (float) (item.min - min) * pixelsPerValue + viewH * 0.01F;

				AirQualityInfo.getColorAndLowBoundValue(item.max, result);
				smP.setColor(result.color);
				canvas.drawRect(r, smP);
			}

			// r was changed by the segments, so the full bar extent is computed again to place the
			// value labels.
			r.top = offsetY + (float) (max - item.max) * pixelsPerValue;
			r.bottom = viewBottom - (float) (item.min - min) * pixelsPerValue;
			currentHeight = r.top - valueHeight - resInterLine3dp;

			// Truncates to one decimal (12.37 becomes 12.3); when gramm is false the decimal is
			// dropped as well, giving 12.
			double dV = (int) (10 * item.max) / 10.0;
			String sV = gramm ? String.valueOf(dV) : String.valueOf((int) dV);
			DrawTextHelper.calcAndDrawText(sV, lBound, currentHeight, railWidth, valueHeight, 2, resFontSizeH4, resInterLine2dp, 4, P, canvas, 3, 3);

			currentHeight = r.bottom;
			dV = (int) (10 * item.min) / 10.0;
			sV = gramm ? String.valueOf(dV) : String.valueOf((int) dV);
			DrawTextHelper.calcAndDrawText(sV, lBound, currentHeight, railWidth, valueHeight, 2, resFontSizeH4, resInterLine2dp, 4, P, canvas, 3, 3);
		}

		offsetY = h2 + h3 + sectionHeight;
		DrawTextHelper.calcAndDrawText("© waqi", 0, offsetY + resInterLine4dp, itemWidth, h4 + resInterLine4dp, 10, resFontSizeH4, resInterLine3dp, 4, grP, canvas, 3, 3);
	}

	/**
	 * Draws a hint over the top 20% and then one block per provider, each with a background, the
	 * name in its upper half and the URL in its lower half. With one or two providers the blocks
	 * are 1.5 times taller, and a single block moves down by half a block. The URLs are saved for
	 * onTouch.
	 */
	private void drawAttributes(Canvas canvas, ArrayList<AirQualityInfo.Attribution> data) {
		float itemWidth = getWidth();
		float itemHeight = getHeight();
		String hint = getContext().getResources().getString(R.string.aqi_data_providers);

		float h3 = itemHeight * 0.20F;
		float h4 = itemHeight * 0.22F;
		float h5 = h4 * 0.5F;
		float fOffsetY = itemHeight * 0.15F;
		float h4Decrease = itemHeight * 0.08F;
		float offsetY = 0;

		DrawTextHelper.calcAndDrawLongText(hint, 0, offsetY, itemWidth, h3, resFontSizeH4, resInterLine3dp, 10, 0, 6, grP, canvas, 3, 3);

		if (data.size() == 1) {
			h4 *= 1.5F;
			h5 *= 1.5F;
			offsetY = h5;
			urls = new String[1];
		} else if (data.size() == 2) {
			h4 *= 1.5F;
			h5 *= 1.5F;
			offsetY = 0;
			urls = new String[2];
		} else {
			offsetY = 0;
			urls = new String[3];
		}

		offsetY += h3;
		int currentSize = 0;

		for (int i = 0; i < data.size(); i++) {
			// at most three providers are shown: the first two and the last one
			if (i > 1) i = data.size() - 1;
			AirQualityInfo.Attribution attr = data.get(i);
			urls[currentSize] = attr.url;

			P.setColor(colorBgTwo);
			float itemTop = currentSize * h4 + offsetY;
			float offsetY1 = itemTop + resInterLine2dp / 2.0F;
			currentSize++;
			float offsetY2 = currentSize * h4 + offsetY;
			canvas.drawRect(0, offsetY1, itemWidth, offsetY2, P);

			P.setColor(colorText);
			// Names longer than 32 characters go through the multi-line text helper.
			if (attr.name.length() > 32)
				DrawTextHelper.calcAndDrawLongText(attr.name, itemWidth * 0.03F, itemTop, itemWidth * 0.94F, h5, resFontSizeH4, resInterLine3dp, 4, 2, 3, P, canvas, 3, 3);
			else
				DrawTextHelper.calcAndDrawText(attr.name, itemWidth * 0.03F, itemTop, itemWidth * 0.94F, h5, 10, resFontSizeH4, resInterLine3dp, 4, P, canvas, 3, 3);

			P.setColor(colorInfoButton);
			DrawTextHelper.calcAndDrawText(attr.url, itemWidth * 0.05F, itemTop + h5 - resInterLine2dp, itemWidth * 0.9F, h5, 10, resFontSizeH4, resInterLine3dp, 3, P, canvas, 3, 3);
		}

		DrawTextHelper.calcAndDrawText("© waqi", 0, itemHeight - fOffsetY + resInterLine4dp, itemWidth, h4Decrease + resInterLine4dp, 10, resFontSizeH4, resInterLine3dp, 4, grP, canvas, 3, 3);
	}

	@Override
	public void onDraw(Canvas canvas) {
		if (AQI == null) return;
		P.setColor(colorText);
		smP.setColor(colorText);
		switch (drawType) {
			case DRAW_PM25:
				// The overall aqi takes the place of the raw PM2.5 figure unless it is -1.
				double pm25 = AQI.aqi != -1 ? AQI.aqi : AQI.pm25;
				drawIndividualAQI(canvas, pm25, strPM25, strPM25Name, false);
				break;
			case DRAW_PM10:
				drawIndividualAQI(canvas, AQI.pm10, strPM10, strPM10Name, false);
				break;
			case DRAW_NO2:
				drawIndividualAQI(canvas, AQI.no2, strNO2, strNO2Name, true);
				break;
			case DRAW_SO2:
				drawIndividualAQI(canvas, AQI.so2, strSO2, strSO2Name, true);
				break;
			case DRAW_CO:
				drawIndividualAQI(canvas, AQI.co, strCO, strCOName, true);
				break;
			case DRAW_O3:
				drawIndividualAQI(canvas, AQI.o3, strO3, strO3Name, true);
				break;
			case DRAW_PM25_FORECAST:
				drawForecast(canvas, strPM25, strPM25Name, AQI.dataPM25, false);
				break;
			case DRAW_PM10_FORECAST:
				drawForecast(canvas, strPM10, strPM10Name, AQI.dataPM10, false);
				break;
			case DRAW_O3_FORECAST:
				drawForecast(canvas, strO3, strO3Name, AQI.dataO3, false);
				break;
			case DRAW_NO2_FORECAST:
				// gramm is true only for NO2, CO and SO2 forecasts, so those keep one decimal
				// while particle and O3 values show whole numbers.
				drawForecast(canvas, strNO2, strNO2Name, AQI.dataNO2, true);
				break;
			case DRAW_CO_FORECAST:
				drawForecast(canvas, strCO, strCOName, AQI.dataCO, true);
				break;
			case DRAW_SO2_FORECAST:
				drawForecast(canvas, strSO2, strSO2Name, AQI.dataSO2, true);
				break;
			case DRAW_INFO_PROVIDER:
				drawAttributes(canvas, AQI.attributions);
				break;
		}
	}

	/**
	 * Accepts an event only if more than 500 ms have passed since the last accepted one. Rejected
	 * events do not update the time: with touches at 1000, 1300 and 1600 ms, the second is
	 * rejected and the third is accepted, since 600 > 500. Every MotionEvent passes through here,
	 * not only the first touch of a gesture.
	 */
	private boolean isNeedHandleButtonClick() {
		long currentTimeStamp = System.currentTimeMillis();
		if ((currentTimeStamp - lastTimeBtnClick) > 500) {
			lastTimeBtnClick = currentTimeStamp;
			return true;
		}
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		// Returning false leaves the event unconsumed.
		if (!isNeedHandleButtonClick()) return false;
		if (clickListener == null) return false;

		float x = ev.getX();
		float y = ev.getY();
		float width = getWidth();
		float height = getHeight();

		// On the other cards the help area is the top 18% and right 30%; the event is consumed
		// even when it lands outside that area.
		if (drawType != AirQualityItem.DRAW_INFO_PROVIDER) {
			if (y < height * 0.18F && x > width * 0.7F) {
				clickListener.onClick(v);
			}
			return true;
		}

		if (urls == null) return false;
		// Only the middle 60% of the width counts as a link tap.
		if (x < width * 0.2F || x > width * 0.8F) return false;

		// These sizes repeat the geometry of drawAttributes, and both must change together or taps
		// will land on the wrong provider.
		float h3 = height * 0.20F;
		float h4 = height * 0.22F;
		float h5 = h4 * 0.5F;
		float offsetY = 0;

		if (urls.length == 1) {
			h4 *= 1.5F;
			h5 *= 1.5F;
			offsetY = h5;

		} else if (urls.length == 2) {
			h4 *= 1.5F;
			h5 *= 1.5F;
		}

		offsetY += h3;

		for (int i = 0; i < urls.length; i++) {
			// Only the URL half of each block counts: with three providers and a height of 500, h3
			// is 100, h4 110 and h5 55, so the second URL takes y between 265 and 320.
			if (y > i * h4 + offsetY + h5 && y < (i + 1) * h4 + offsetY) {
				try {
					Intent browserIntent = new Intent();
					browserIntent.setAction(Intent.ACTION_VIEW);
					// Any exception from parsing or starting the activity, such as having no app
					// that handles the link, is logged and the touch is still consumed.
					browserIntent.setData(Uri.parse(urls[i]));
					getContext().startActivity(browserIntent);
				} catch (Exception ee) {
					Logger.onErrorLog(ee);
				}

				return true;
			}
		}

		return false;
	}

	@Override
	public boolean performClick() {
		return super.performClick();
	}

}
