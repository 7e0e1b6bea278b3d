/*
 * Draws a scrollable strip of up to eight hourly forecast columns: a date line, an hour row, bars
 * that scale each temperature between the set's minimum and maximum, and the temperature text,
 * each row placed by fractions of the view height. setData turns WeatherInfo items into display
 * records and finds the temperature range. setMaxScroll and setCurScroll choose which eight-item
 * window onDraw shows. setTheme must be called before the first draw, because onDraw reads the
 * background colour from the theme.
 */
package talvator.com.weather;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

import talvator.com.weather.helpers.DrawTextHelper;
import talvator.com.weather.reactivity.ui.AnimationHelper;

public class HourlyTemperatureDiagram extends View
{
	private final Paint paint = new Paint();
	private final ArrayList<ItemData> items = new ArrayList<>();
	private WeatherAppTheme weatherAppTheme;
	
	protected float resFontSizeH3;
	protected float resFontSizeH4;
	protected float resInterLine2dp;
	protected float resInterLine3dp;
	
	private double tempMax, tempMin;
	/**
	 * curScroll is kept within 0..maxScroll by setCurScroll, and onDraw maps it onto the first
	 * visible item.
	 */
	private int curScroll = 0, maxScroll = 0;
	
	
	public HourlyTemperatureDiagram(Context context)
	{
		super(context);
		this.paint.setAntiAlias(true);
		this.paint.setColor(Color.rgb(255, 255, 255));
		
		this.resInterLine2dp = AnimationHelper.dpToPx(2.0f);
		this.resInterLine3dp = AnimationHelper.dpToPx(3.0f);
	}
	
	public HourlyTemperatureDiagram(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.paint.setAntiAlias(true);
		this.paint.setColor(Color.rgb(255, 255, 255));
		
		this.resInterLine2dp = AnimationHelper.dpToPx(2.0f);
		this.resInterLine3dp = AnimationHelper.dpToPx(3.0f);
	}
	
	public HourlyTemperatureDiagram(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		this.paint.setAntiAlias(true);
		this.paint.setColor(Color.rgb(255, 255, 255));
		
		this.resInterLine2dp = AnimationHelper.dpToPx(2.0f);
		this.resInterLine3dp = AnimationHelper.dpToPx(3.0f);
	}
	
	public void setTheme(WeatherAppTheme weatherAppTheme)
	{
		this.weatherAppTheme = weatherAppTheme;
	}	
	
	public void setData(
		ArrayList<WeatherInfo> weatherHourlyArr,
		String[] arrMonths, String[] arrDaysOfWeek
	)
	{
		// A null list is ignored and the previous items and range stay. An empty list clears the
		// items but leaves the old range.
		if(weatherHourlyArr == null) return;
		
		this.items.clear();
		boolean isFirst = true;
		
		for(WeatherInfo wi : weatherHourlyArr)
		{
			ItemData itm = new ItemData();
			itm.date = wi.getDayOfWeek(arrDaysOfWeek) + ", " + wi.getDate(arrMonths);
			itm.temp = wi.getTemp();
			itm.hour = String.valueOf(wi.getHour());
			itm.strTemp = wi.getTempAsString();
			this.items.add(itm);
			
			if(isFirst)
			{
				isFirst = false;
				this.tempMin = itm.temp;
				this.tempMax = itm.temp;
			}
			else
			{
				if(itm.temp > this.tempMax)
					this.tempMax = itm.temp;
				if(itm.temp < this.tempMin)
					this.tempMin = itm.temp;
			}
		}
	}
	
	public void setMaxScroll(int maxScroll)
	{
		this.maxScroll = maxScroll;
		// Scrolling restarts at the left whenever the range changes; no redraw is requested here.
		this.curScroll = 0;
	}
	
	public void setCurScroll(int curScroll)
	{
		this.curScroll = curScroll;
		// Clamped to 0..maxScroll before redrawing; with maxScroll 100, a value of 130 becomes 100
		// and -5 becomes 0.
		if(this.curScroll > this.maxScroll) this.curScroll = this.maxScroll;
		if(this.curScroll < 0) this.curScroll = 0;
		this.invalidate();
	}
	
	
	@Override
	public void onDraw(Canvas canvas)
	{
		// Fewer than three items draw nothing; with three to eight items all are shown, each in
		// one eighth of the width.
		if(this.items.isEmpty() || this.items.size() < 3) return;
		int startOffset;
		
		// h leaves 2dp free at the bottom. Five h1 bands (date, time header, hours, temperatures,
		// temperature header) plus the h_5 bar area add up to all of h.
		float 
			w = this.getWidth(),
			h = this.getHeight() - this.resInterLine2dp,
			h1 = h * 0.1f,// 10%
			h_5 = h * 0.5f;
		
		this.paint.setColor(this.weatherAppTheme.colorBackground);
		
		// get constant resources
		this.resFontSizeH3 = this.getContext().getResources().getDimension(R.dimen.font_size_header_h3);
		this.resFontSizeH4 = this.getContext().getResources().getDimension(R.dimen.font_size_header_h4);
		
		// bar parameters (8 values at one screen)
		float 
			bar_w = w / 8,
			bar_width = bar_w * 0.8f,
			bar_offsetX = bar_w * 0.1f; // 10%
		
		// data start offset & copy data of datetime for bottom header
		// scroll shown data, if full data size more than 8
		if(this.items.size() > 8 && this.curScroll > 0)
		{
			// Scroll position maps linearly onto the item offset: with 20 items, maxScroll 100 and
			// curScroll 50, max is 12 and the offset is 6, so items 6..13 are shown. curScroll
			// equal to maxScroll shows the last eight. maxScroll is positive here because
			// curScroll is clamped to it and is above zero.
			int max = this.items.size() - 8;
			startOffset = (this.curScroll * max) / maxScroll;
		}
		else startOffset = 0;
		
		// date at top
		DrawTextHelper.calcAndDrawText(
			this.items.get(startOffset).date,
			0, 0, w, h1,
			0f, this.resFontSizeH3, this.resInterLine3dp, 5f,
			this.paint, canvas,
			3, 3
		);
		
		// header "Time:"
		DrawTextHelper.calcAndDrawText(
			this.getContext().getString(R.string.diagram_header_time),
			0, h1, w, h1,
			0f, this.resFontSizeH4, this.resInterLine2dp, 3f,
			this.paint, canvas,
			3, 3
		);
		float y = h1 + h1;
		
		// values of times
		for(int i=0; i<Math.min(8, this.items.size()); i++)
			DrawTextHelper.calcAndDrawText(
				this.items.get(i + startOffset).hour,
				(i * bar_w), y, bar_w, h1,
				2f, this.resFontSizeH4, this.resInterLine2dp, 3f,
				this.paint, canvas,
				3, 3
			);
		y += h1;
		
		float h_normal = (float)(this.tempMax - this.tempMin);
		
		// diagram bars
		for(int i=0; i<Math.min(8, this.items.size()); i++)
		{
			ItemData item = this.items.get(i + startOffset);
			// The bar top is y + (1 - (temp - min) / range) * h_5, so the coldest item gets a
			// zero-height bar and the warmest fills h_5. For example, min 10, max 20 and temp 15
			// give a bar half of h_5 tall.
			canvas.drawRect(
				i * bar_w + bar_offsetX, // left
				y + (float)((1.0 - (item.temp - this.tempMin) / h_normal) * h_5), // top
				i * bar_w + bar_width, // right
				y + h_5, // bottom
				this.paint
			);
		}
		y += h_5;
		
		// diagram text of values (temperatures)
		for(int i=0; i<Math.min(8, this.items.size()); i++)
			DrawTextHelper.calcAndDrawText(
				this.items.get(i + startOffset).strTemp,
				(i * bar_w), y, bar_w, h1,
				2f, this.resFontSizeH4, this.resInterLine2dp, 3f,
				this.paint, canvas,
				3, 3
			);
		
		// header of temperatures
		DrawTextHelper.calcAndDrawText(
			this.getContext().getString(R.string.diagram_header_temp),
			0, y + h1, w, h1,
			0f, this.resFontSizeH4, this.resInterLine2dp, 3f,
			this.paint, canvas,
			3, 3
		);
	}
	
	private static class ItemData
	{
		public String date;
		public String hour;
		public double temp;
		public String strTemp;
	}
}
