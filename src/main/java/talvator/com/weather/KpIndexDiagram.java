/*
 * Draws a Kp index bar chart with a header, a 0–9 scale on the left, G1–G5 storm labels on the
 * right, one coloured bar per item, and date and weekday labels beneath at each change of day.
 * setData supplies the items and caps them at 28. onDraw passes the view size to drawDiagram,
 * which can also be called directly with another canvas and size. paint is used for the header,
 * bars and calendar dates. secondPaint has its stroke, text size and alpha changed step by step
 * for the scale, grid and weekday text.
 */
package talvator.com.weather;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Calendar;

import talvator.com.weather.helpers.DateTimeHelper;
import talvator.com.weather.helpers.DrawTextHelper;
import talvator.com.weather.reactivity.ui.AnimationHelper;

public class KpIndexDiagram extends View
{
	private final Paint paint = new Paint();
	private final Paint secondPaint = new Paint();
	
	protected float resFontSizeH2;
	protected float resFontSizeH3;
	protected float resFontSizeH4;
	protected float resInterLine2dp;
	protected float resInterLine3dp;
	
	private int color = Color.rgb(255, 255, 255);
	private ArrayList<KpIndexInfo.ItemData> items;
	
	
	// constructors are required, if using as custom view
	public KpIndexDiagram(Context context)
	{
		super(context);
		this.paint.setAntiAlias(true);
		
		this.resInterLine2dp = AnimationHelper.dpToPx(2.0f);
		this.resInterLine3dp = AnimationHelper.dpToPx(3.0f);
		
		this.secondPaint.setAntiAlias(true);
	}
	
	public KpIndexDiagram(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.paint.setAntiAlias(true);
		
		this.resInterLine2dp = AnimationHelper.dpToPx(2.0f);
		this.resInterLine3dp = AnimationHelper.dpToPx(3.0f);
		
		this.secondPaint.setAntiAlias(true);
	}
	
	public KpIndexDiagram(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		this.paint.setAntiAlias(true);
		
		this.resInterLine2dp = AnimationHelper.dpToPx(2.0f);
		this.resInterLine3dp = AnimationHelper.dpToPx(3.0f);
		
		this.secondPaint.setAntiAlias(true);
	}
	
	
	public void setData(ArrayList<KpIndexInfo.ItemData> dataSet)
	{
		// The list is held by reference, so the trimming below also shortens the caller's own
		// list; only the first 28 items remain.
		this.items = dataSet;
		
		// keep at most 28 items
		while(this.items.size() > 28)
			this.items.remove(this.items.size() - 1);
	}
	
	@Override
	public void onDraw(Canvas canvas)
	{
		if(this.items == null || this.items.isEmpty()) return;
		this.drawDiagram(canvas, this.getWidth(), this.getHeight());
	}
	
	public void drawDiagram(Canvas canvas, final float w, final float h)
	{
		if(this.items == null || this.items.isEmpty()) return;
		if(w == 0 || h == 0) return;
		
		Resources res = this.getContext().getResources();
		String[] arrMonths    = res.getStringArray(R.array.months);
		String[] arrDaysOfWeek   = res.getStringArray(R.array.days);
		
		this.resFontSizeH2 = res.getDimension(R.dimen.font_size_header_h2);
		this.resFontSizeH3 = res.getDimension(R.dimen.font_size_header_h3);
		this.resFontSizeH4 = res.getDimension(R.dimen.font_size_header_h4);
		
		// 1g - header text about kp-index
		// 2g - values grid, with left scale
		// 3g - bottom calendar
		float 
			h_2g_start = (this.resInterLine3dp * 3 + this.resFontSizeH4 + (this.resFontSizeH3 * 0.7f)),
			h_3g_start = (h - (this.resInterLine3dp * 3 + this.resFontSizeH3 + this.resFontSizeH4)),
			h_2g = h_3g_start - h_2g_start;
		
		this.paint.setTextSize(this.resFontSizeH3);
		// The left margin fits a scale digit at H3 size with 50% to spare; the right margin
		// likewise fits a "G5" label at H4 size.
		float w_2g_start = (this.resInterLine3dp + paint.measureText("5") * 1.5f);

		this.paint.setTextSize(this.resFontSizeH4);
		float w_2g_end   = (paint.measureText("G5") * 1.5f);
		
		// The grid width is split evenly among the items, and each bar fills 75% of its slot,
		// centred. h_normal is the height of one Kp unit on the 0–9 scale.
		float 
			bar_w = ((w - (w_2g_start + w_2g_end)) / this.items.size()),
			bar_width = bar_w * 0.75f,
			bar_offsetX = (bar_w - bar_width) / 2.0f,
			h_normal = (h_2g / 9);
		
		this.paint.setColor(this.color);
		// setColor also resets secondPaint's alpha, so alpha changes made later in the previous
		// draw do not carry over.
		this.secondPaint.setColor(this.color);
		
		// 1g header
		DrawTextHelper.calcAndDrawText(
			res.getString(R.string.diagram_kp_index_header),
			0, 0, w, h_2g_start, 0f,
			this.resFontSizeH4, this.resInterLine3dp, 4f,
			this.paint, canvas,
			3, 3
		);
		
		// 2g part
		this.secondPaint.setColor(this.color);
		this.secondPaint.setStrokeWidth(AnimationHelper.dpToPx(1.0f));
		this.secondPaint.setTextSize(this.resFontSizeH3);
		
		// vertical axis of the scale
		canvas.drawLine(
			w_2g_start, h_2g_start,
			w_2g_start, h_3g_start,
			this.secondPaint
		);
		
		// scale ticks, odd values labeled
		for(int i=0; i<10; i++)
		{
			// There are ten ticks, from 0 at the grid bottom to 9 at its top. Only the odd values
			// 1, 3, 5, 7 and 9 are labelled, shifted down by 30% of the font size to sit beside
			// the tick.
			float y = h_3g_start - ((h_2g / 9) * i);
			
			canvas.drawLine(
				w_2g_start, y,
				w_2g_start - (this.resInterLine2dp * 2),
				y, this.secondPaint
			);
			
			if(i % 2 != 0)
				canvas.drawText(
					String.valueOf(i),
					0, y + (this.resFontSizeH3 * 0.30f),
					this.secondPaint
				);
		}
		
		this.secondPaint.setStrokeWidth(1);
		this.secondPaint.setAlpha(128);
		
		// draw horizontal lines for range (kp index) [values]
		for(int i=1; i<10; i++)
		{
			float y = h_3g_start - ((h_2g / 9) * i);
			
			canvas.drawLine(
				w_2g_start, y,
				w - w_2g_end,
				y, this.secondPaint
			);
		}
		
		this.secondPaint.setAlpha(176);
		
		// draw G-Range values (1; 2; 3; 4; 5)
		float szText = Math.min(this.resFontSizeH4, h_normal);
		// Storm labels shrink to one Kp unit's height when that is smaller than the H4 size, so
		// neighbouring labels do not overlap.
		this.secondPaint.setTextSize(szText);
		
		for(int i=5; i<10; i++)
		{
			// Levels 5..9 are labelled G1..G5.
			canvas.drawText(
				"G" + (i - 4),
				w - w_2g_end + this.resInterLine3dp,
				h_3g_start - (h_normal * i) + (this.resFontSizeH4 * 0.40f),
				this.secondPaint
			);
		}
		
		
		this.secondPaint.setAlpha(128);
		Calendar calCur = this.items.get(0).C;
		
		// draw vertical lines for range (dates)
		for(int i=1; i<this.items.size(); i++)
		{
			KpIndexInfo.ItemData item = this.items.get(i);
			// A divider is drawn only where an item's day differs from the last day that got one,
			// so the first day never gets a left divider.
			if(DateTimeHelper.isDateEquals(calCur, item.C))
				continue;
			
			float x = w_2g_start + (i * bar_w);
			canvas.drawLine(
				x, h_2g_start,
				x, h_3g_start,
				this.secondPaint
			);
			
			canvas.drawLine(
				x, h_3g_start,
				x, h_3g_start + this.resInterLine3dp * 2,
				this.paint
			);
			
			calCur = item.C;
			
			// print date
			DrawTextHelper.calcAndDrawText(
				DateTimeHelper.getDate(item.C, arrMonths),
				w_2g_start + (bar_w * (i - 2)), h_3g_start,
				bar_w * 5, 
				this.resFontSizeH4 + this.resInterLine3dp,
				0f, this.resFontSizeH4, this.resInterLine3dp, 0f,
				this.paint, canvas,
				3, 3
			);
			
			// print day of week
			DrawTextHelper.calcAndDrawText(
				DateTimeHelper.getDayOfWeek(item.C, arrDaysOfWeek),
				w_2g_start + (bar_w * (i - 1)) - bar_w * 0.5f, h_3g_start + this.resFontSizeH4 + this.resInterLine3dp,
				bar_w * 3, 
				this.resFontSizeH3 + this.resInterLine3dp * 2,
				0f, this.resFontSizeH3, this.resInterLine3dp, 0f,
				this.secondPaint, canvas,
				3, 3
			);
		}
		
		
		this.secondPaint.setAlpha(255);
		
		// draw bars for kp-index
		for(int i=0; i<this.items.size(); i++)
		{
			KpIndexInfo.ItemData item = this.items.get(i);
			
			this.paint.setColor(KpIndexInfo.getKpIndexColor(item.value, false));
			float x = w_2g_start + (i * bar_w) + bar_offsetX;
			
			canvas.drawRect(
				x, h_2g_start + ((9 - item.value) * h_normal),
				x + bar_width, h_3g_start,
				this.paint
			);
		} // for-bars
	}
}
