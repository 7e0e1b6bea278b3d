/*
 * Draws a multi-day forecast as one column per day: the day name, an optional weather icon, max
 * and min temperature text, and a vertical bar (candle) that spans each day's min to max on a
 * shared temperature scale. setData groups WeatherInfo entries by their formatted date into
 * ItemData rows. drawDiagram splits the height into horizontal bands sized as fractions of the
 * view height, then draws each band left to right under control of the flags bit set. setFlags
 * must be called before setData for DIAGRAM_NO_LIMITED_BY_DAYS to change how many days are kept.
 * An optional legend mode fills each candle in temperature bands chosen by
 * getColorAndLowBoundValue.
 */
package talvator.com.weather;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;

import java.util.ArrayList;

import talvator.com.weather.helpers.DrawTextHelper;
import talvator.com.weather.reactivity.ui.AnimationHelper;

/**
 * None of the setters calls invalidate, so a caller must trigger a redraw itself after changing
 * data, colors or flags.
 */
public class ForecastDiagram extends View
{
	/**
	 * Bit flags are combined with | and passed to setFlags; bit 0x01 is DIAGRAM_SHOW_MAIN_TITLE,
	 * declared further down, and no constant here uses 0x04.
	 */
	public final static int DIAGRAM_HIDE_TITLE      = 0x02;

	public static final int DIAGRAM_WEATHER_ICONS   = 0x08;
	public static final int DIAGRAM_SHADOW          = 0x10;
	public static final int DIAGRAM_CANDLE_THICK    = 0x20;

	public static final int DIAGRAM_HIDE_CANDLES    = 0x40;
	public static final int DIAGRAM_HIDE_TEMPERATURE= 0x80;
	public static final int DIAGRAM_CANDLE_TRANSPARENT = 0x100;
	public static final int DIAGRAM_CANDLE_NOT_ROUND = 0x200;

	/**
	 * Scales the whole drawing height to 98% before any layout is done.
	 */
	public static final int DIAGRAM_HEIGHT_SHORTER   = 0x400;

    /**
     * Moves the max and min text from fixed rows to just above and below each candle, but only
     * while candles are shown.
     */
    public static final int DIAGRAM_TEMPERATURE_CANDLE = 0x800;
	public static final int DIAGRAM_FONT_SIZE_LIMIT = 0x1000;

	public static final int DIAGRAM_COLOR_LEGEND = 0x2000;

	/**
	 * Read by setData, not by drawDiagram: when this bit is set, more than six days are kept.
	 */
	public static final int DIAGRAM_NO_LIMITED_BY_DAYS = 0x4000;

    private final Paint textPaint = new Paint();

	/**
	 * One forecast day built by setData; count is the number of entries with this date, and arrWI
	 * and icon are filled only when setData keeps details, otherwise both stay null.
	 */
	private static class ItemData
	{ // internal helper
		public String date;
		public String weekDay;
		public String icon;
		public double tempMax;
		public double tempMin;
		public int count;
		public ArrayList<WeatherInfo> arrWI;
	}
	/**
	 * Days in the order their dates first appear in the input; both drawing methods return early
	 * while this list is empty.
	 */
	private final ArrayList<ItemData> items = new ArrayList<>();
    
    /**
     * Reused for every candle rectangle; each use sets all four edges before drawing.
     */
    private final RectF rect = new RectF();    
    private final Paint fillPaint = new Paint();
    /**
     * Semi-transparent gray paint for text drawn slightly offset behind the real text when
     * DIAGRAM_SHADOW is set.
     */
    private final Paint shadowPaint = new Paint();
    private int flags;
    private String mainTitle;
    /**
     * color is used for day names, temperatures and candles; darkClr is used for the titles and
     * the comment labels.
     */
    private int color = Color.rgb(255, 255, 255);
    private int darkClr = Color.rgb(207, 207, 207);

	protected float resInterLine2dp;
	protected float resInterLine3dp;
	/**
	 * shadowOffset shifts the shadow of titles and day names, while shadowTempOffs shifts the
	 * shadow of temperature text.
	 */
	protected float shadowOffset;
	protected float shadowTempOffs;
    
    /**
     * All three constructors repeat the same setup: dp sizes are converted to pixels once, and the
     * shadow paint gets its fixed color.
     */
    public ForecastDiagram(Context context) 
    {
        super(context);
        textPaint.setAntiAlias(true);
		resInterLine2dp = AnimationHelper.dpToPx(2.0f);
		resInterLine3dp = AnimationHelper.dpToPx(3.0f);
	    shadowOffset = AnimationHelper.dpToPx(1.5f);
	    shadowTempOffs = AnimationHelper.dpToPx(1.0f);
	    fillPaint.setAntiAlias(true);
	    shadowPaint.setAntiAlias(true);
	    shadowPaint.setColor(Color.argb(128, 96, 96, 96));
    }

    public ForecastDiagram(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        textPaint.setAntiAlias(true);
		resInterLine2dp = AnimationHelper.dpToPx(2.0f);
		resInterLine3dp = AnimationHelper.dpToPx(3.0f);
	    shadowOffset = AnimationHelper.dpToPx(1.5f);
	    shadowTempOffs = AnimationHelper.dpToPx(1.0f);
	    fillPaint.setAntiAlias(true);
	    shadowPaint.setAntiAlias(true);
	    shadowPaint.setColor(Color.argb(128, 96, 96, 96));
    }
    
    public ForecastDiagram(Context context, AttributeSet attrs, int defStyle) 
    {
        super(context, attrs, defStyle);
        textPaint.setAntiAlias(true);
		resInterLine2dp = AnimationHelper.dpToPx(2.0f);
		resInterLine3dp = AnimationHelper.dpToPx(3.0f);
	    shadowOffset = AnimationHelper.dpToPx(1.5f);
	    shadowTempOffs = AnimationHelper.dpToPx(1.0f);
	    fillPaint.setAntiAlias(true);
	    shadowPaint.setAntiAlias(true);
	    shadowPaint.setColor(Color.argb(128, 96, 96, 96));
    }

	public void setColor(int color)
    {
        this.color = color;
	    // Derives the darker text color by passing an offset of -40 for each of red, green and
	    // blue; the two-argument overload sets both colors directly instead.
	    darkClr = WeatherAppTheme.changeIntColorBy(color, -40, -40, -40);
    }

	public void setColor(int mainClr, int darkClr)
    {
        this.color = mainClr;
	    this.darkClr = darkClr;
    }
	/**
	 * Groups the forecast entries by date and keeps the min/max temperature of each day.
	 *
	 * @param arr forecast entries
	 * @param arrDateFormat passed to {@link WeatherInfo#getDate}
	 * @param arrMonthNames passed to {@link WeatherInfo#getDayOfWeek}
	 * @param bPutWIsDetailsInElem keep the entries of each day and compute a day icon
	 */
	public void setData(ArrayList<WeatherInfo> arr, String[] arrDateFormat, String[] arrMonthNames,
						boolean bPutWIsDetailsInElem)
	{
		// A null list returns without clearing, so the days grouped earlier stay on screen; an
		// empty list clears them.
		if(arr == null) { return; }

	    items.clear();
	    ItemData item;

        // Each entry scans all days collected so far, so the input need not be sorted; only
        // entries with equal date strings merge.
        for(WeatherInfo wi : arr)
        { // fill params
        	String date = wi.getDate(arrDateFormat);

        	boolean bNeedNew = true;
	        for(ItemData elem : items)
	        {
	           if(elem.date.contentEquals(date))
	           {
	               bNeedNew = false;
	               if(elem.tempMax < wi.getTemp()) elem.tempMax = wi.getTemp();
	               if(elem.tempMin > wi.getTemp()) elem.tempMin = wi.getTemp();
	               elem.count += 1;

		           if(bPutWIsDetailsInElem)
		           {
			           elem.arrWI.add(wi);
		           }
	               // Dates are unique within items, so the first match is the only one.
	               break;
	           }
	        }

	        if(bNeedNew)
	        { // if date is absent in array
	        	item = new ItemData();
	        	item.date = date;
	        	item.weekDay = wi.getDayOfWeek(arrMonthNames);
		        item.tempMax = wi.getTemp();
		        item.tempMin = wi.getTemp();
		        item.count = 1;
		        // Without details arrWI stays null; the icon step at the end runs only under the
		        // same condition, so it never reads a null list.
		        if(bPutWIsDetailsInElem)
		        {
			        item.arrWI = new ArrayList<>();
			        item.arrWI.add(wi);
		        }
	            items.add(item);
	        }
        }

        if(!items.isEmpty())
        { // update
            // Trims partial days: the first day is dropped only if it has exactly one entry, the
            // list is then capped at six unless DIAGRAM_NO_LIMITED_BY_DAYS is set, and the last
            // day is dropped if it has fewer than six entries. Example: counts 1, 8, 8, 8, 3
            // become 8, 8, 8.
            if(items.get(0).count == 1) items.remove(0); // first day with a single entry
	        if((flags & DIAGRAM_NO_LIMITED_BY_DAYS) == 0)
	        {
		        while(items.size() > 6) items.remove(items.size()-1);
	        }
            int last = items.size()-1;
            // last is -1 when the first removal emptied the list, hence the guard.
            if(last >= 0 && items.get(last).count < 6) items.remove(last);
            for(ItemData itm : items)
	        {
		        // Max is rounded to the nearest degree but min is floored, e.g. 12.6 becomes 13
		        // and 3.7 becomes 3; the candle scale and the legend colors use these whole
		        // values.
		        itm.tempMax = Math.round(itm.tempMax);
		        itm.tempMin = Math.floor(itm.tempMin);
	        }
            
            if(bPutWIsDetailsInElem)
            { // gen. icon
                for(ItemData itm : items)
                {
                    itm.icon = WeatherInfo.getGeneralizationWeatherIconForDay(itm.arrWI);
                }
            }
        }
	}
    
	public static final int COMMENT_NONE = 0;
	public static final int COMMENT_LEFT = 1;
	/**
	 * COMMENT_NONE adds no column, COMMENT_LEFT adds a label column before the days, and any other
	 * value adds it after them.
	 */
	private int commentPlace = COMMENT_NONE;
    public void setCommentPlace(int place)
    { // 0 - no, 1 - left, other - right
        commentPlace = place;
    }

    public void setMainTitle(String title)
    {
        mainTitle = title;
    }
    
	/**
	 * Bit 0x01 of the flags; without it, or with a null or empty mainTitle, no main title band is
	 * reserved.
	 */
	public static final int DIAGRAM_SHOW_MAIN_TITLE = 1;
    /**
     * Replaces every flag bit at once; since setData reads DIAGRAM_NO_LIMITED_BY_DAYS while it
     * runs, a later change to that bit only applies from the next setData call.
     */
    public void setFlags(int flags)
    {
        this.flags = flags;
    }

	@Override
    public void onDraw(Canvas canvas)
    {
	    // Draws at the view's own size; drawDiagram repeats the empty check, so it can also be
	    // called directly with another canvas and size.
	    if(items.isEmpty()) return;
        drawDiagram(canvas, getWidth(), getHeight());
    }
    
    public void drawDiagram(Canvas canvas, float width, float height)
    {
	    if(items.isEmpty()) return;
	    // With a zero-sized area nothing can be laid out, and a zero height would make the shrink
	    // ratio below infinite.
	    if(width == 0 || height == 0) return;
	    if((flags & DIAGRAM_HEIGHT_SHORTER) != 0)
	    {
		    height = height * 0.98f;
	    }

        Resources res = getContext().getResources();
	    // The comment column takes one more slot of itemWidth; forStartIndexShift moves the day
	    // columns right by one slot only for the left placement, so a right column ends up at
	    // index countItems-1. Example: width 700, 6 days and COMMENT_LEFT give 7 slots of 100 px,
	    // with the first day starting at x=100.
	    int countItems = commentPlace == COMMENT_NONE ? items.size() : items.size()+1;
	    int forStartIndexShift = 0;
	    if(commentPlace == COMMENT_LEFT) forStartIndexShift = 1;

	    float itemWidth = width / countItems;

	    // Candle width is itemWidth/7 with DIAGRAM_CANDLE_THICK and itemWidth/5.5 without it,
	    // capped at the single_padding dimension, plus 2 px in legend mode; indentCandle centers
	    // the candle in its slot. Example: itemWidth 100 gives about 18.2 px before the cap.
	    float maxCandleWidth = itemWidth / ((flags & DIAGRAM_CANDLE_THICK) != 0 ? 7f : 5.5f);
	    float minw = res.getDimension(R.dimen.single_padding);
	    if(maxCandleWidth > minw) { maxCandleWidth = minw; }
	    if((flags & DIAGRAM_COLOR_LEGEND) != 0) { maxCandleWidth += 2; }
	    float indentCandle = (itemWidth - maxCandleWidth)/2;

	    Paint textPaint = this.textPaint;
	    int maxFontSize = (flags & DIAGRAM_FONT_SIZE_LIMIT) != 0 ?
			    R.dimen.font_size_header_h3 : R.dimen.font_size_header_h2;

	    // Each band is a fixed fraction of the height, and each font size is a similar fraction
	    // capped by a header dimension: h3 when DIAGRAM_FONT_SIZE_LIMIT is set, h2 otherwise.
	    float heightMain = height * 0.13f;
	    float heightMainFontSize = Math.min(height * 0.1f, res.getDimension(maxFontSize));
	    float heightHeader = height * 0.12f;
	    float heightHeaderFontSize = Math.min(height * 0.085f + 1, res.getDimension(maxFontSize));
	    float heightDate = height * 0.11f;
	    float heightDateFontSize = Math.min(height * 0.095f, res.getDimension(maxFontSize));
	    // The icon band follows the slot width rather than the height.
	    float heightWeatherIcon = itemWidth * 0.9f;

	    float heightTemperature = height * 0.1f;
		float txtHeightTemp = Math.min(height * 0.09f, res.getDimension(maxFontSize));
	    float spaceForCandle = 0;

	    // With candles hidden there is spare height, so the text bands and fonts grow by 2.6 when
	    // temperatures are hidden too, and by 1.5 otherwise.
	    float scaleText = 1;
	    if((flags & DIAGRAM_HIDE_TEMPERATURE) != 0 && (flags & DIAGRAM_HIDE_CANDLES) != 0)
	    { scaleText = 2.6f; }
	    else if((flags & DIAGRAM_HIDE_CANDLES) != 0)
	    { scaleText = 1.5f; }
	    if(scaleText != 1)
	    {
		    heightMain *= scaleText;
		    heightMainFontSize *= scaleText;
		    heightHeader *= scaleText;
		    heightHeaderFontSize *= scaleText;
		    heightDate *= scaleText;
		    heightDateFontSize *= scaleText;
		    heightTemperature *= scaleText;
		    txtHeightTemp *= scaleText;
	    }

	    // The main title band is reserved only with DIAGRAM_SHOW_MAIN_TITLE and a non-empty title;
	    // the same test guards the title drawing below.
	    if((flags & DIAGRAM_SHOW_MAIN_TITLE) == 0 || mainTitle == null || mainTitle.isEmpty())
	    { heightMain = 0; }
	    if((flags & DIAGRAM_HIDE_TITLE) != 0)
	    { heightHeader = 0; }

	    float heightTop = heightMain + heightHeader;
	    if((flags & DIAGRAM_WEATHER_ICONS) == 0) { heightWeatherIcon = 0; }
	    if((flags & DIAGRAM_HIDE_TEMPERATURE) != 0) { heightTemperature = 0; }
        // Temperature counts twice because max and min each get their own row. When candles are
        // shown and space is left over, the candle takes all of it, so allHeight becomes exactly
        // height. Example: height 200, header shown, no main title and no icons give 24 + 22 +
        // 2*20 = 86, leaving 114 px for the candle.
        float allHeight = heightTop + heightDate + heightWeatherIcon + heightTemperature*2;
	    if((flags & DIAGRAM_HIDE_CANDLES) == 0 && height > allHeight)
	    {
		    spaceForCandle = height - allHeight;
	    }
	    allHeight += spaceForCandle;

	    if(allHeight > height)
	    { // if all text & candle taller than height, shrink them
		    // Divides the band heights by the overshoot ratio so they fit the height; font sizes
		    // are left as computed. heightHeader is only used through heightTop from here on, so
		    // dividing it inside heightTop is enough.
		    float scale = allHeight / height;
		    if(scale != 0)
		    {
			    heightMain /= scale;
			    heightTop = heightMain + heightHeader/scale;
			    heightDate /= scale;
			    heightWeatherIcon /= scale;
			    heightTemperature /= scale;
			    spaceForCandle /= scale;
		    }
	    }

	    
	    float indentTop = 0;
	    // With candles shown the candle fills any gap, so a nonzero indent arises only when
	    // candles are hidden; the content is then centered vertically.
	    if(allHeight < height)
	    { // if all text & candle smaller than height (ex: when hide candles)
		    indentTop = (height - allHeight)/2;
	    }
	    
        // Titles use the darker color; the color is switched back before the day columns are
        // drawn.
        textPaint.setColor(darkClr);

	    if((flags & DIAGRAM_SHOW_MAIN_TITLE) != 0 && mainTitle != null && !mainTitle.isEmpty())
	    { // main title and text
		    // The main title font is fitted to the full width. The shadow is drawn first, so the
		    // real text paints over it.
		    float fontSizeText = DrawTextHelper.getFontSizeForText(mainTitle, width,
				    heightMainFontSize, -1, 0, 0, 4, textPaint);

		    if((flags & DIAGRAM_SHADOW) != 0)
		    {
			    DrawTextHelper.drawText(shadowOffset, shadowOffset + indentTop, width,
					    heightMain, 0, fontSizeText, mainTitle,
					    shadowPaint, canvas, 3, 3);
		    }
		    DrawTextHelper.drawText(0, indentTop, width, heightMain, 0, fontSizeText
				    , mainTitle, textPaint, canvas, 3, 3);
	    }

	    if((flags & DIAGRAM_HIDE_TITLE) == 0)
	    { // candle header
            String title = res.getString(R.string.diagram_candle_header);

		    DrawTextHelper.calcAndDrawText(title, 0, indentTop + heightMain, width,
				    heightHeaderFontSize, 0, -1,
				    0, 4, textPaint, canvas, 3, 3);
	    }

	    textPaint.setColor(color);
	    // Day names use a monospace face; both paints go back to the default face right after this
	    // loop.
	    textPaint.setTypeface(Typeface.MONOSPACE);
	    shadowPaint.setTypeface(Typeface.MONOSPACE);
	    double trueMin = 0;
	    double trueMax = 0;
	    { // date
		    // Besides drawing day names, this loop finds the lowest min and highest max over all
		    // days, which the candle scale below depends on; i == 0 seeds both values.
		    for(int i = 0; i < items.size(); i++)
		    {
			    ItemData elem = items.get(i);
			    // Text uses 94% of the slot width, leaving a small gap between neighboring days.
			    float elemWidth = itemWidth * 0.94f;

			    float fontSizeTextDate = DrawTextHelper.getFontSizeForText(elem.weekDay
					    , elemWidth, heightDateFontSize, -1
					    , 0, 2, 2, textPaint);
			    if((flags & DIAGRAM_SHADOW) != 0)
			    {
				    DrawTextHelper.drawText((i+forStartIndexShift)*itemWidth + shadowOffset,
						    shadowOffset + indentTop + heightTop, elemWidth,
						    heightDate, 2, fontSizeTextDate
						    , elem.weekDay, shadowPaint, canvas, 3, 3);
			    }
			    DrawTextHelper.drawText((i+forStartIndexShift)*itemWidth,
					    indentTop + heightTop, elemWidth,
					    heightDate, 2, fontSizeTextDate, elem.weekDay
					    , textPaint, canvas, 3, 3);

			    if(i == 0)
			    {
				    trueMin = elem.tempMin;
				    trueMax = elem.tempMax;
			    }
			    else
			    {
				    if(trueMin > elem.tempMin) { trueMin = elem.tempMin; }
				    if(trueMax < elem.tempMax) { trueMax = elem.tempMax; }
			    }
		    }
	    }
        
	    textPaint.setTypeface(Typeface.DEFAULT);
	    shadowPaint.setTypeface(Typeface.DEFAULT);
        if((flags & DIAGRAM_WEATHER_ICONS) != 0)
        { // ww icons
	        // Days without an icon, which happens when setData ran without details, are skipped.
	        // Raw entries are drawn as SVG; the others are drawn as drawables sized
	        // heightWeatherIcon/1.1, centered horizontally and placed below the band top by 30% of
	        // the leftover width.
	        int iconSet = WeatherAppWidgetManager.getIconSet(getContext());
            for(int i = 0; i < items.size(); i++)
	        {
                String icon = items.get(i).icon;
		        if(icon == null) continue;

		        WeatherAppTheme.DecorationImageInfo res_id =
				        WeatherAppWidgetManager.getWeatherIcon(icon, iconSet);

		        if(res_id.isRaw)
		        {
			        DrawTextHelper.drawSwgIconInArea(WeatherAppTheme.getWeatherItemIconSvg(
					        	getContext(), res_id.rid, 0), itemWidth * (i+forStartIndexShift),
					        indentTop + heightTop + heightDate,
					        itemWidth, heightWeatherIcon,
					        (int)(heightWeatherIcon / 1.1f),
					        0,0, textPaint, canvas);
		        }
		        else
		        {
			        try
			        {
				        Drawable drawable = ResourcesCompat.getDrawable(getResources()
						        , res_id.rid, getContext().getTheme());
				        int iconSize = (int)(heightWeatherIcon / 1.1f);
				        float dem = itemWidth - iconSize;
				        int l = (int)(itemWidth * (i+forStartIndexShift) + dem*0.5f);
				        int t = (int)(indentTop + heightTop + heightDate + dem*0.3f);
				        drawable.setBounds(l, t, l+iconSize, t+iconSize);
				        drawable.draw(canvas);
			        }
			        catch (Exception e)
			        {
				        // A failed drawable load is logged, and only that day's icon is skipped.
				        Logger.e("===== ForecastDiagram", e);
			        }
		        }
	        }
        }
	    // Fixed max and min rows are used when temperatures are shown and either
	    // DIAGRAM_TEMPERATURE_CANDLE is off or candles are hidden; otherwise the candle block
	    // draws the numbers next to each candle.
	    if(((flags & DIAGRAM_HIDE_TEMPERATURE) == 0 && (flags & DIAGRAM_TEMPERATURE_CANDLE) == 0) ||
			    ((flags & DIAGRAM_HIDE_CANDLES) != 0
					    && (flags & DIAGRAM_HIDE_TEMPERATURE) == 0))
	    { // min-max temper text
		    // The max row sits directly under the icon band, and the min row sits below the whole
		    // candle space.
		    float yItemMax = indentTop + heightTop + heightDate + heightWeatherIcon;
		    float yItemMin = yItemMax + heightTemperature + spaceForCandle;
		    
		    for(int i = 0; i < items.size(); i++)
		    {
			    ItemData elem = items.get(i);

			    String strTemperature = WeatherInfo.getTempAsString(elem.tempMax);
			    float elemWidth = itemWidth * 0.94f;

			    float fontSizeText = DrawTextHelper.getFontSizeForText(strTemperature, elemWidth,
					    txtHeightTemp, -1, 0, 2, 6, textPaint);
			    if((flags & DIAGRAM_SHADOW) != 0)
			    {
				    float xItemMax = (i+forStartIndexShift)*itemWidth;
				    DrawTextHelper.drawText(xItemMax + shadowTempOffs,
						    yItemMax + shadowTempOffs, itemWidth, heightTemperature,
						    2, fontSizeText, strTemperature,
						    shadowPaint, canvas, 3, 3);
			    }
			    DrawTextHelper.drawText((i+forStartIndexShift)*itemWidth, yItemMax,
					    itemWidth, heightTemperature, 2, fontSizeText
					    , strTemperature, textPaint, canvas, 3, 3);

			    strTemperature = WeatherInfo.getTempAsString(elem.tempMin);

			    fontSizeText = DrawTextHelper.getFontSizeForText(strTemperature, elemWidth,
					    txtHeightTemp, -1, 0, 2, 6, textPaint);
			    if((flags & DIAGRAM_SHADOW) != 0)
			    {
				    float xItemMin = (i+forStartIndexShift)*itemWidth;
				    DrawTextHelper.drawText(shadowTempOffs + xItemMin,
						    shadowTempOffs + yItemMin, itemWidth, heightTemperature, 2,
						    fontSizeText, strTemperature, shadowPaint,
						    canvas, 3, 3);
			    }
			    DrawTextHelper.drawText((i+forStartIndexShift)*itemWidth, yItemMin,
					    itemWidth, heightTemperature, 2, fontSizeText
					    , strTemperature, textPaint, canvas, 3, 3);
		    }

		    // Labels go into the extra slot, index 0 for the left placement and the last slot
		    // otherwise, on the same y positions as the max and min rows.
		    if(commentPlace != COMMENT_NONE)
		    {
			    textPaint.setColor(darkClr);
			    int idxComment = commentPlace == COMMENT_LEFT ? 0 : countItems-1;

			    String comment = res.getString(R.string.diagram_candle_t_max);
			    DrawTextHelper.calcAndDrawText(comment, itemWidth * idxComment,
					    yItemMax, itemWidth,
					    txtHeightTemp, 2, -1,
					    0, 6, textPaint, canvas, 3, 3);

			    comment = res.getString(R.string.diagram_candle_t_min);
			    DrawTextHelper.calcAndDrawText(comment, itemWidth * idxComment,
					    yItemMin, itemWidth,
					    txtHeightTemp, 2, -1,
					    0, 6, textPaint, canvas, 3, 3);
			    textPaint.setColor(color);
		    }
	    }

        { // candle
            // Everything below draws candles, so hiding them ends the method here.
            float heightOfCanvas = spaceForCandle;
	        if((flags & DIAGRAM_HIDE_CANDLES) != 0) { return; }
	        if((flags & DIAGRAM_CANDLE_TRANSPARENT) != 0)
	        {
		        fillPaint.setColor(Color.argb(128,
				        Color.red(color), Color.green(color),
				        Color.blue(color)));
	        }
	        else { fillPaint.setColor(color); }

            // pad is 6 dp at each end. linCandleTop also skips one temperature row, so the max
            // text has room above the tallest candle, and heightOfCanvas becomes the span between
            // linCandleTop and linCandleLower.
            float pad = resInterLine3dp * 2;
            float linCandleTop = indentTop + heightTop + heightDate + heightTemperature + pad + heightWeatherIcon;
            float linCandleLower = linCandleTop + heightOfCanvas - pad*2;
            heightOfCanvas -= pad*2;
            
            if(trueMax == trueMin)
            { // avoid division by zero when all days have the same temperature
                trueMin -= 0.5;
                trueMax += 0.5;
            }
	        // heightCross is pixels per degree. Example: trueMin 10, trueMax 20 and a 100 px span
	        // give 10 px per degree, so a day with max 18 starts 20 px below linCandleTop; equal
	        // extremes were widened above, e.g. 10..10 becomes 9.5..10.5.
	        final float heightCross = heightOfCanvas / (float)(trueMax - trueMin);

	        if((flags & DIAGRAM_COLOR_LEGEND) != 0)
	        {
		        AirQualityInfo.MyPair valClrPair = new AirQualityInfo.MyPair();
		        for(int i = 0; i < items.size(); i++)
		        {
			        ItemData elem = items.get(i);

			        rect.left = (i+forStartIndexShift)*itemWidth + indentCandle;
			        rect.right = rect.left + maxCandleWidth;

			        float threadTop = 0;

			        // A day with equal min and max gets a bar 2% of the span tall, centered on its
			        // temperature and filled with that temperature's band color.
			        if(elem.tempMin == elem.tempMax)
			        { // when tMin == tMax
				        float d = heightOfCanvas * 0.01f; // just line

				        rect.top = linCandleTop + (float)(trueMax - elem.tempMax)*heightCross - d;
				        rect.bottom = linCandleLower - (float)(elem.tempMin - trueMin)*heightCross + d;
				        threadTop = rect.top;
				        getColorAndLowBoundValue(elem.tempMax, valClrPair);
				        fillPaint.setColor(valClrPair.color);
				        canvas.drawRect(rect, fillPaint);
			        }
			        else
			        { // draw colored segments from max down to min
				        // Walks down band by band: each step fills from tPrev to the band's lower
				        // bound or to tempMin, whichever is higher, and stops once the bound
				        // reaches tempMin. Example: max 5 and min 1 draw 5..4, 4..2 and 2..1 in
				        // three colors. For inputs above -273 the bound is always below its input,
				        // so each step moves down.
				        for(double tPrev = elem.tempMax;;)
				        {
					        getColorAndLowBoundValue(tPrev, valClrPair);

					        rect.top = linCandleTop + (float)(trueMax - tPrev)*heightCross;
					        rect.bottom = linCandleLower - (float)(Math.max(elem.tempMin, valClrPair.value) - trueMin)*heightCross;
					        fillPaint.setColor(valClrPair.color);
					        canvas.drawRect(rect, fillPaint);

					        // threadTop keeps the top of the first, highest segment, where the max
					        // text is placed.
					        if(threadTop == 0) { threadTop = rect.top; }

					        if(valClrPair.value <= elem.tempMin) { break; }
					        tPrev = valClrPair.value;
				        }
			        }

			        if(((flags & DIAGRAM_HIDE_TEMPERATURE) == 0)
					        && ((flags & DIAGRAM_TEMPERATURE_CANDLE) != 0))
			        { // text near candle
				        float yText = threadTop - heightTemperature - resInterLine3dp;
				        String strTemperature = WeatherInfo.getTempAsString(elem.tempMax);
				        float elemWidth = itemWidth * 0.94f;
				        float fontSizeText = DrawTextHelper.getFontSizeForText(strTemperature, elemWidth,
						        txtHeightTemp, -1, 0, 2, 6, textPaint);
				        if((flags & DIAGRAM_SHADOW) != 0)
				        {
					        float xItemMin = (i+forStartIndexShift)*itemWidth;
					        DrawTextHelper.drawText(shadowTempOffs + xItemMin,
							        shadowTempOffs + yText, itemWidth, heightTemperature, 2,
							        fontSizeText, strTemperature, shadowPaint,
							        canvas, 3, 3);
				        }
				        DrawTextHelper.drawText((i+forStartIndexShift)*itemWidth, yText,
						        itemWidth, heightTemperature, 2, fontSizeText
						        , strTemperature, textPaint, canvas, 3, 3);

				        // After the loop rect holds the lowest segment, so its bottom is the
				        // bottom of the candle.
				        yText = rect.bottom;
				        strTemperature = WeatherInfo.getTempAsString(elem.tempMin);

				        fontSizeText = DrawTextHelper.getFontSizeForText(strTemperature, elemWidth,
						        txtHeightTemp, -1, 0, 2, 6, textPaint);
				        if((flags & DIAGRAM_SHADOW) != 0)
				        {
					        float xItemMin = (i+forStartIndexShift)*itemWidth;
					        DrawTextHelper.drawText(shadowTempOffs + xItemMin,
							        shadowTempOffs + yText, itemWidth, heightTemperature, 2,
							        fontSizeText, strTemperature, shadowPaint,
							        canvas, 3, 3);
				        }
				        DrawTextHelper.drawText((i + forStartIndexShift) * itemWidth, yText,
						        itemWidth, heightTemperature, 2, fontSizeText
						        , strTemperature, textPaint, canvas, 3, 3);
			        }
		        }
	        }
	        else
	        {
		        for(int i = 0; i < items.size(); i++)
		        {
			        ItemData elem = items.get(i);

			        rect.left = ((i+forStartIndexShift)*itemWidth) + indentCandle;
			        rect.right = rect.left + maxCandleWidth;

			        // tempMax maps to the top edge and tempMin to the bottom edge, both measured
			        // on the shared scale.
			        if(elem.tempMin != elem.tempMax)
			        {
				        rect.top = linCandleTop + (float)(trueMax - elem.tempMax)*heightCross;
				        rect.bottom = linCandleLower - (float)(elem.tempMin - trueMin)*heightCross;
			        }
			        else
			        { // when tMin == tMax
				        // Equal min and max still get a bar one degree tall, half a degree on each
				        // side.
				        rect.top = linCandleTop + (float)(trueMax - elem.tempMax)*heightCross - heightCross/2;
				        rect.bottom = linCandleLower - (float)(elem.tempMin - trueMin)*heightCross + heightCross/2;
			        }
			        // Rounded ends are used from API 23 on unless DIAGRAM_CANDLE_NOT_ROUND is set,
			        // with a corner radius of half the slot width.
			        if((Build.VERSION.SDK_INT >= 23) && ((flags & DIAGRAM_CANDLE_NOT_ROUND) == 0))
			        {
				        canvas.drawRoundRect(rect, itemWidth/2, itemWidth/2 ,fillPaint);
			        }
			        else
			        {
				        canvas.drawRect(rect, fillPaint);
			        }

			        if(((flags & DIAGRAM_HIDE_TEMPERATURE) == 0)
			        && ((flags & DIAGRAM_TEMPERATURE_CANDLE) != 0))
			        { // text near candle
			            // The max text sits above the candle with a 3 dp gap, and the min text
			            // starts at the candle's bottom edge.
			            float yText = rect.top - heightTemperature - resInterLine3dp;
			            String strTemperature = WeatherInfo.getTempAsString(elem.tempMax);
			            float elemWidth = itemWidth * 0.94f;
			            float fontSizeText = DrawTextHelper.getFontSizeForText(strTemperature, elemWidth,
					            txtHeightTemp, -1, 0, 2, 6, textPaint);
			            if((flags & DIAGRAM_SHADOW) != 0)
			            {
				            float xItemMin = (i+forStartIndexShift)*itemWidth;
				            DrawTextHelper.drawText(shadowTempOffs + xItemMin,
						            shadowTempOffs + yText, itemWidth, heightTemperature, 2,
						            fontSizeText, strTemperature, shadowPaint,
						            canvas, 3, 3);
			            }
			            DrawTextHelper.drawText((i+forStartIndexShift)*itemWidth, yText,
					            itemWidth, heightTemperature, 2, fontSizeText
					            , strTemperature, textPaint, canvas, 3, 3);

			            yText = rect.bottom;
			            strTemperature = WeatherInfo.getTempAsString(elem.tempMin);

			            fontSizeText = DrawTextHelper.getFontSizeForText(strTemperature, elemWidth,
					            txtHeightTemp, -1, 0, 2, 6, textPaint);
			            if((flags & DIAGRAM_SHADOW) != 0)
			            {
				            float xItemMin = (i+forStartIndexShift)*itemWidth;
				            DrawTextHelper.drawText(shadowTempOffs + xItemMin,
						            shadowTempOffs + yText, itemWidth, heightTemperature, 2,
						            fontSizeText, strTemperature, shadowPaint,
						            canvas, 3, 3);
			            }
			            DrawTextHelper.drawText((i + forStartIndexShift) * itemWidth, yText,
					            itemWidth, heightTemperature, 2, fontSizeText
					            , strTemperature, textPaint, canvas, 3, 3);
		            }
		        }
	        }
        }
    }

	/**
	 * Maps a temperature to a color band and writes the band's lower bound to value. The bound is
	 * exclusive and the band runs up to the next threshold inclusive, e.g. 5 falls in (4, 6] and
	 * returns value 4. Bands are 2 degrees wide except (-28, -24]; anything at or below -38
	 * returns -273, and anything above 40 returns 40.
	 */
	private void getColorAndLowBoundValue(double targetTemperature, AirQualityInfo.MyPair valClrHelper)
	{
		if(targetTemperature <= -38)
		{
			valClrHelper.color = 0xFF7A2CC6;
			valClrHelper.value = -273;
		}
		else if(targetTemperature <= -36)
		{
			valClrHelper.color = 0xFF6C2EC6;
			valClrHelper.value = -38;
		}
		else if(targetTemperature <= -34)
		{
			valClrHelper.color = 0xFF5C32C6;
			valClrHelper.value = -36;
		}
		else if(targetTemperature <= -32)
		{
			valClrHelper.color = 0xFF4F36C5;
			valClrHelper.value = -34;
		}
		else if(targetTemperature <= -30)
		{
			valClrHelper.color = 0xFF4B40C4;
			valClrHelper.value = -32;
		}
		else if(targetTemperature <= -28)
		{
			valClrHelper.color = 0xFF5150BF;
			valClrHelper.value = -30;
		}
		else if(targetTemperature <= -24)
		{
			valClrHelper.color = 0xFF575EBC;
			valClrHelper.value = -28;
		}
		else if(targetTemperature <= -22)
		{
			valClrHelper.color = 0xFF5D6DB8;
			valClrHelper.value = -24;
		}
		else if(targetTemperature <= -20)
		{
			valClrHelper.color = 0xFF6379B5;
			valClrHelper.value = -22;
		}
		else if(targetTemperature <= -18)
		{
			valClrHelper.color = 0xFF6884B8;
			valClrHelper.value = -20;
		}
		else if(targetTemperature <= -16)
		{
			valClrHelper.color = 0xFF6C90C2;
			valClrHelper.value = -18;
		}
		else if(targetTemperature <= -14)
		{
			valClrHelper.color = 0xFF709ECD;
			valClrHelper.value = -16;
		}
		else if(targetTemperature <= -12)
		{
			valClrHelper.color = 0xFF76ACD9;
			valClrHelper.value = -14;
		}
		else if(targetTemperature <= -10)
		{
			valClrHelper.color = 0xFF7AB9E3;
			valClrHelper.value = -12;
		}
		else if(targetTemperature <= -8)
		{
			valClrHelper.color = 0xFF83C3EA;
			valClrHelper.value = -10;
		}
		else if(targetTemperature <= -6)
		{
			valClrHelper.color = 0xFF92CBEC;
			valClrHelper.value = -8;
		}
		else if(targetTemperature <= -4)
		{
			valClrHelper.color = 0xFFA2D4EE;
			valClrHelper.value = -6;
		}
		else if(targetTemperature <= -2)
		{
			valClrHelper.color = 0xFFB4DDF0;
			valClrHelper.value = -4;
		}
		else if(targetTemperature <= 0)
		{
			valClrHelper.color = 0xFFCAE8F3;
			valClrHelper.value = -2;
		}
		else if(targetTemperature <= 2)
		{
			valClrHelper.color = 0xFFCCEEC1;
			valClrHelper.value = 0;
		}
		else if(targetTemperature <= 4)
		{
			valClrHelper.color = 0xFFC3E3AC;
			valClrHelper.value = 2;
		}
		else if(targetTemperature <= 6)
		{
			valClrHelper.color = 0xFFB9D796;
			valClrHelper.value = 4;
		}
		else if(targetTemperature <= 8)
		{
			valClrHelper.color = 0xFFB3CF87;
			valClrHelper.value = 6;
		}
		else if(targetTemperature <= 10)
		{
			valClrHelper.color = 0xFFB3CB77;
			valClrHelper.value = 8;
		}
		else if(targetTemperature <= 12)
		{
			valClrHelper.color = 0xFFC4D477;
			valClrHelper.value = 10;
		}
		else if(targetTemperature <= 14)
		{
			valClrHelper.color = 0xFFD6DE76;
			valClrHelper.value = 12;
		}
		else if(targetTemperature <= 16)
		{
			valClrHelper.color = 0xFFE8E977;
			valClrHelper.value = 14;
		}
		else if(targetTemperature <= 18)
		{
			valClrHelper.color = 0xFFF1EC76;
			valClrHelper.value = 16;
		}
		else if(targetTemperature <= 20)
		{
			valClrHelper.color = 0xFFEDD86E;
			valClrHelper.value = 18;
		}
		else if(targetTemperature <= 22)
		{
			valClrHelper.color = 0xFFE0AD5E;
			valClrHelper.value = 20;
		}
		else if(targetTemperature <= 24)
		{
			valClrHelper.color = 0xFFD2734A;
			valClrHelper.value = 22;
		}
		else if(targetTemperature <= 26)
		{
			valClrHelper.color = 0xFFC84A3E;
			valClrHelper.value = 24;
		}
		else if(targetTemperature <= 28)
		{
			valClrHelper.color = 0xFFC14D49;
			valClrHelper.value = 26;
		}
		else if(targetTemperature <= 30)
		{
			valClrHelper.color = 0xFFB95059;
			valClrHelper.value = 28;
		}
		else if(targetTemperature <= 32)
		{
			valClrHelper.color = 0xFFAE556C;
			valClrHelper.value = 30;
		}
		else if(targetTemperature <= 34)
		{
			valClrHelper.color = 0xFFA35C83;
			valClrHelper.value = 32;
		}
		else if(targetTemperature <= 36)
		{
			valClrHelper.color = 0xFF9A6296;
			valClrHelper.value = 34;
		}
		else if(targetTemperature <= 38)
		{
			valClrHelper.color = 0xFF9C6199;
			valClrHelper.value = 36;
		}
		else if(targetTemperature <= 40)
		{
			valClrHelper.color = 0xFFA460A2;
			valClrHelper.value = 38;
		}
		else
		{
			valClrHelper.color = 0xFFB55EB4;
			valClrHelper.value = 40;
		}
	}

	/**
	 * Number of days kept by the last setData; zero means drawing will return without painting
	 * anything.
	 */
	public int getItemsSize() { return items.size(); }
}
