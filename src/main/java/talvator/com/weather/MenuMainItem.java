/*
 * Draws one menu entry as a custom view in one of three styles: a framed rectangular tile, a
 * rounded pill button, or a settings row with a colored icon badge and text beside it. setMenuType
 * maps a type constant to a fill color, a localized title and an optional white-tinted SVG icon,
 * and onDraw uses the same constant to pick the style. Each drawing pass stores the item rectangle
 * in offX, offY, itemW and itemH, and onTouch hit-tests ACTION_DOWN events against that rectangle,
 * so touches only register correctly after a draw. Pixel sizes are loaded once into static fields
 * shared by all instances.
 */
package talvator.com.weather;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.larvalabs.svgandroid.SVG;

import talvator.com.weather.helpers.DrawTextHelper;
import talvator.com.weather.reactivity.ui.AnimationHelper;

public class MenuMainItem extends RecyclerViewItem implements View.OnTouchListener
{
	//widget, button, etc. (1st level)
	public final static int MAIN_MENU_APPLICATION = 0;
	
	public final static int MAIN_MENU_WIDGET = 1;
	public final static int MAIN_MENU_WEATHER = 2;
	public final static int MAIN_MENU_MISC = 3;
	
	/**
	 * Has no icon in setMenuType, so it is drawn as a text-only tile with its title split over two
	 * lines.
	 */
	public final static int MAIN_MENU_CHANGE_PROVIDER = 4;
	
	//2 submenus (button)
	public final static int MENU_BUTTON_APPLY = 1001;
	/**
	 * Both button types are drawn as pills by drawMainMenuItemTwo, whatever their substrate or
	 * selection state.
	 */
	public final static int MENU_BUTTON_CANCEL = 1002;
	
	//MAIN_MENU_APPLICATION
	public final static int MENU_ITEM_MY_LOCATION = 5;
	public final static int MENU_ITEM_GEOLOCATION_UPDATE_RATE = 6;
	public final static int MENU_ITEM_UNITS = 7;
	public final static int MENU_ITEM_NOTIFICATIONS = 9;
	
	//MAIN_MENU_WIDGET
	public final static int MENU_ITEM_WIDGET_ICONS = 10;
	public final static int MENU_ITEM_WIDGET_1_SETTINGS = 11;
	public final static int MENU_ITEM_WIDGET_2_SETTINGS = 12;
	
	//MAIN_MENU_WEATHER
	public final static int MENU_ITEM_WEATHER_FORECAST = 13;
	public final static int MENU_ITEM_WEATHER_WIND_ROSE = 14;
	public final static int MENU_ITEM_WEATHER_IN_ANOTHER_CITY = 15;
	
	//MAIN_MENU_MISC
	public final static int MENU_ITEM_MISC_PRIVACY_POLICY = 16;
	public final static int MENU_ITEM_MISC_APP_ID = 17;

	/**
	 * ARGB colors with full alpha, assigned to colorBgOne by setMenuType.
	 */
	private final static int MENU_COLOR_APPLICATION = 0xff049372;
	private final static int MENU_COLOR_WIDGET = 0xff9B7CF6;
	private final static int MENU_COLOR_WEATHER = 0xff913D88;
	private final static int MENU_COLOR_MISC = 0xffDB0A5B;
	
	private final static int MENU_COLOR_CHANGE_PROVIDER = 0xff154CD9;
	private final static int MENU_COLOR_CANCEL = 0xffF03434;
	
	/**
	 * Static and mutable, so a change affects the row titles of every instance on its next draw.
	 */
	public static int colorCommonText = 0xff003366;
	
	/**
	 * -1 means not loaded yet; init tests only menuImageSize and then sets all three sizes
	 * together.
	 */
	private static float borderWidth = -1;
	private static float menuImageSize = -1;
	/**
	 * The first init replaces this with a pixel dimension; drawMainMenuItemThree uses it as the x
	 * position of the badge's center.
	 */
	private static float darkPanelOffset = 0.2f; //with res
	
	/**
	 * Stays -1 until setMenuType runs; no onDraw case matches -1, so nothing is drawn.
	 */
	private int menuType = -1;
	/**
	 * Set by onTouch for row types and reset only by clearSelected; while true,
	 * drawMainMenuItemThree paints a gray highlight.
	 */
	private boolean isSelected = false;
	
	private String title;
	private OnClickListener clickListener;

	/**
	 * Stays null for types that set no icon resource, such as the change-provider tile and the two
	 * buttons.
	 */
	private DrawTextHelper.ImageData imageData;
	/**
	 * Item rectangle from the last draw. Before the first draw all four are zero, so the onTouch
	 * test rejects every touch except one exactly at (0, 0).
	 */
	private float itemW;
	private float itemH;
	private float offX;
	private float offY;
	/**
	 * Picks the badge shape in drawSubstrate: 2 for a rounded rectangle, 1 for an oval, 0 for a
	 * path. setMenuType sets 2 for every row type and never resets it.
	 */
	private int substrateType;
	/**
	 * Reused on each draw to avoid allocation; drawSubstrate draws into whatever this holds, so it
	 * must be set first.
	 */
	private final RectF r = new RectF();

	public MenuMainItem(Context context)
	{
		super(context);
		init(context);
	}

	public MenuMainItem(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	public MenuMainItem(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context)
	{
		// Touches go to onTouch, which calls the stored listener itself.
		this.setOnTouchListener(this);

		// The first instance loads the sizes from its own context's resources, and later instances
		// reuse them.
		if (menuImageSize == -1)
		{
			Resources res = context.getResources();
			borderWidth = res.getDimensionPixelSize(R.dimen.color_button_border);
			menuImageSize = res.getDimensionPixelSize(R.dimen.weather_icon_item_size);
			darkPanelOffset = res.getDimensionPixelSize(R.dimen.button_item_size_and_margin);
		}
	}
	
	public void setMenuType(int itemType)
	{
		menuType = itemType;
		int iconId = -1;

		switch (itemType)
		{
			case MAIN_MENU_WIDGET:
				colorBgOne = MENU_COLOR_WIDGET;
				title = getContext().getString(R.string.app_menu_main_widget);
				iconId = R.raw.ic_menu_main_widget;
				break;

			case MAIN_MENU_WEATHER:
				colorBgOne = MENU_COLOR_WEATHER;
				title = getContext().getString(R.string.app_menu_main_weather);
				iconId = R.raw.ic_menu_main_weather;
				break;

			case MAIN_MENU_MISC:
				colorBgOne = MENU_COLOR_MISC;
				title = getContext().getString(R.string.app_menu_main_privacy_and_security);
				iconId = R.raw.ic_menu_main_misc;
				break;
				
			case MAIN_MENU_CHANGE_PROVIDER:
				colorBgOne = MENU_COLOR_CHANGE_PROVIDER;
				title = getContext().getString(R.string.app_menu_main_change_provider);
				break;

			case MENU_ITEM_MY_LOCATION:
				colorBgOne = MENU_COLOR_APPLICATION;
				title = getContext().getString(R.string.app_menu_my_location);
				iconId = R.raw.ic_menu_item_my_location;
				substrateType = 2;
				break;

			case MENU_ITEM_GEOLOCATION_UPDATE_RATE:
				colorBgOne = MENU_COLOR_WIDGET;
				title = getContext().getString(R.string.app_menu_section_item_geolocation_rate);
				iconId = R.raw.ic_menu_item_geo_rate;
				substrateType = 2;
				break;

			case MENU_ITEM_UNITS:
				colorBgOne = MENU_COLOR_WEATHER;
				title = getContext().getString(R.string.app_menu_units_format);
				iconId = R.raw.ic_menu_item_units;
				substrateType = 2;
				break;

			case MENU_ITEM_NOTIFICATIONS:
				colorBgOne = MENU_COLOR_CHANGE_PROVIDER;
				title = getContext().getString(R.string.app_menu_section_item_notifications);
				iconId = R.raw.ic_menu_item_notifications;
				substrateType = 2;
				break;
					
			case MENU_ITEM_WIDGET_ICONS:
				colorBgOne = MENU_COLOR_APPLICATION;
				title = getContext().getString(R.string.app_menu_section_item_widget_icons);
				iconId = R.raw.ic_menu_item_widget_icons;
				substrateType = 2;
				break;

			case MENU_ITEM_WIDGET_1_SETTINGS:
				colorBgOne = MENU_COLOR_WIDGET;
				title = getContext().getString(R.string.app_menu_section_item_widget_1_settings);
				iconId = R.raw.ic_menu_item_widget_settings;
				substrateType = 2;
				break;

			case MENU_ITEM_WIDGET_2_SETTINGS:
				colorBgOne = MENU_COLOR_WEATHER;
				title = getContext().getString(R.string.app_menu_section_item_widget_2_settings);
				iconId = R.raw.ic_menu_item_widget_settings;
				substrateType = 2;
				break;

			case MENU_ITEM_WEATHER_FORECAST:
				colorBgOne = MENU_COLOR_APPLICATION;
				title = getContext().getString(R.string.weather_forecast_label);
				iconId = R.raw.ic_menu_item_weather_forecast;
				substrateType = 2;
				break;

			case MENU_ITEM_WEATHER_WIND_ROSE:
				colorBgOne = MENU_COLOR_WIDGET;
				title = getContext().getString(R.string.app_menu_wind_rose);
				iconId = R.raw.ic_menu_item_weather_wind_rose;
				substrateType = 2;
				break;

			case MENU_ITEM_WEATHER_IN_ANOTHER_CITY:
				colorBgOne = MENU_COLOR_WEATHER;
				title = getContext().getString(R.string.app_menu_weather_in_another_city);
				iconId = R.raw.ic_menu_item_weather_in_another_city;
				substrateType = 2;
				break;

			case MENU_ITEM_MISC_PRIVACY_POLICY:
				colorBgOne = MENU_COLOR_APPLICATION;
				title = getContext().getString(R.string.app_menu_privacy_policy);
				iconId = R.raw.ic_menu_item_misc_privacy_policy;
				substrateType = 2;
				break;
			case MENU_ITEM_MISC_APP_ID:
				colorBgOne = MENU_COLOR_WIDGET;
				title = getContext().getString(R.string.app_menu_section_item_misc_app_id);
				iconId = R.raw.ic_menu_item_misc_app_id;
				substrateType = 2;
				break;
					
			case MENU_BUTTON_APPLY:
				colorBgOne = MENU_COLOR_APPLICATION;
				title = getContext().getString(R.string.dialog_button_apply);
				break;

			case MENU_BUTTON_CANCEL:
				colorBgOne = MENU_COLOR_CANCEL;
				title = getContext().getString(R.string.dialog_button_cancel);
				break;

			// Also catches unknown values: setMenuType(42) gets the application color, title and
			// icon, but onDraw has no case for 42 and draws nothing.
			default: //MAIN_MENU_APPLICATION
				colorBgOne = MENU_COLOR_APPLICATION;
				title = getContext().getString(R.string.app_menu_main_application);
				iconId = R.raw.ic_menu_main_app;
				break;
		}

		// Built only when a case set an icon resource, so imageData keeps its old value if the
		// type is later changed to one without an icon.
		if (iconId != -1)
			imageData = new DrawTextHelper.ImageData(
				WeatherAppTheme.getWeatherItemIconSvg(getContext(), iconId, Color.WHITE),
				Color.WHITE, 0, P, 0, 0.66f);
	}
	
	/**
	 * Does not call invalidate, so the highlight remains visible until the next redraw.
	 */
	public void clearSelected()
	{
		isSelected = false;
	}

	/**
	 * Not passed to super, so the View's own click dispatch never sees this listener; only onTouch
	 * calls it.
	 */
	@Override
	public void setOnClickListener(final OnClickListener clickListener)
	{
		this.clickListener = clickListener;
	}

	/**
	 * Draws a centered filled rectangle with a white border, plus either the title with an icon or
	 * the title split over two lines.
	 */
	private void drawMainMenuItemOne(Canvas canvas, boolean isWithIcon)
	{
		float scale = getScaleCoefficient();

		// A scale of exactly 1 is raised to 1.05, so the width ratio becomes 0.84 instead of 0.8.
		if (scale == 1)
			scale = 1.05f;

		// Capped at 0.92: a scale of 1.2 gives 0.96, which is limited to 0.92 of the view width.
		float itemWRatio = Math.min(0.8f * scale, 0.92f); 
		float itemHRatio = isWithIcon ? 0.6f : 0.5f; 

		float textHeight = scale * resFontSizeH3;
		float spaceSize = 0.25f * textHeight;
		
		float w = getWidth();
		float h = getHeight();
		
		itemW = w * itemWRatio;
		itemH = h * itemHRatio;
		
		offX = (w - itemW) * 0.5f;
		offY = (h - itemH) * 0.5f;
		
		P.setColor(colorBgOne);
		
		canvas.drawRect(offX, offY, offX + itemW, offY + itemH, P);
		
		P.setStrokeWidth(borderWidth);
		P.setColor(Color.WHITE);
		P.setStyle(Paint.Style.STROKE);

		canvas.drawRect(offX, offY, offX + itemW, offY + itemH, P);

		P.setStyle(Paint.Style.FILL);

		String title1 = null;
		String title2 = null;

		// Without an icon, the title is cut at a space near its middle. A title with no space
		// falls back to the single-line layout, which still draws no icon when imageData is null.
		if (isWithIcon == false)
		{
			int spaceIndex = DrawTextHelper.getIndexForSpaceInMiddle(title);

			if (spaceIndex != -1)
			{
				title1 = title.substring(0, spaceIndex);
				title2 = title.substring(spaceIndex + 1);
			}
			else
				isWithIcon = true;
		}

		if (isWithIcon)
			DrawTextHelper.calcAndDrawText(title, offX + 0.1f * itemW,
				offY, 0.8f * itemW, itemH - (2 * spaceSize), 0, textHeight, spaceSize, 0, P,
				canvas, 1, 2);
		else
		{
			// Both text areas start at offY. The first is shorter by one text height plus one
			// spaceSize, which puts its line one row above the second.
			DrawTextHelper.calcAndDrawText(title1, offX + (0.1f * itemW),
				offY, 0.8f * itemW, itemH - (3 * spaceSize) - textHeight, 0, textHeight, spaceSize, 0, P,
				canvas, 1, 2);
			
			DrawTextHelper.calcAndDrawText(title2, offX + (0.1f * itemW),
				offY, 0.8f * itemW, itemH - (2 * spaceSize), 0, textHeight, spaceSize, 0, P,
				canvas, 1, 2);
		}

		if ((imageData != null) && isWithIcon)
		{
			// With a text height of 40 and spaceSize 10, the icon is at most itemH - 80 and fits
			// in an area itemH - 70 tall, leaving room for the title.
			int iconSize = (int) Math.min(menuImageSize, itemH - textHeight - (4 * spaceSize));
			
			DrawTextHelper.drawSwgIconInArea(
				imageData.svgImage, offX + (0.1f * itemW), offY,
					0.8f * itemW, itemH - textHeight - (3 * spaceSize), iconSize, 0, 0, P, canvas,
					1, 2);
		}
	}
	
	/**
	 * Draws a centered pill whose height comes from the text size rather than the view height,
	 * with a 1dp white outline.
	 */
	private void drawMainMenuItemTwo(Canvas canvas)
	{
		float scale = getScaleCoefficient();
		// Capped at 0.80: a scale of 1.5 gives 0.84, which is limited to 0.80.
		float itemWRatio = 0.56f * scale; 
		
		if (itemWRatio > 0.80f)
			itemWRatio = 0.80f;
		
		float textHeight = 1.2f * scale * resFontSizeH4;
		// Dividing by scale makes the vertical padding shrink as the text grows.
		float spaceSize = resInterLine7dp / scale;
		
		float w = getWidth();
		float h = getHeight();
		
		itemW = w * itemWRatio;
		itemH = 1.3f * (textHeight + (2 * spaceSize));
		
		offX = (w - itemW) * 0.5f;
		offY = (h - itemH) * 0.5f;
		
		// A radius of half the height makes both ends full semicircles.
		float radius = itemH * 0.5f;
		
		P.setColor(colorBgOne);
		
		r.set(offX, offY, offX + itemW, offY + itemH);
		
		canvas.drawRoundRect(r, radius, radius, P);

		float strokeWidth = AnimationHelper.dpToPx(1);

		P.setStrokeWidth(strokeWidth);
		P.setColor(Color.WHITE);
		P.setStyle(Paint.Style.STROKE);

		canvas.drawRoundRect(r, radius, radius, P);
		
		
		P.setStyle(Paint.Style.FILL);
		// The text area starts after the left cap and is itemW - itemH wide, so it excludes both
		// end caps.
		DrawTextHelper.calcAndDrawText(title, offX + radius, offY,
			itemW - itemH, itemH - (spaceSize), 0, textHeight, 0, 2, P, canvas,
				3, 3);
	}
	
	/**
	 * Scratch rectangle for the corner arcs of substrate type 0.
	 */
	private final RectF r1 = new RectF();

	/**
	 * Draws the badge shape into r using the paint's current color and style;
	 * drawMainMenuItemThree calls it twice, once to fill and once to stroke.
	 */
	private void drawSubstrate(Canvas canvas)
	{
		switch (substrateType)
		{
			// The corner radius is read from resources on every draw.
			case 2:

				final float radius = getResources().getDimensionPixelSize(R.dimen.single_padding);
				
				canvas.drawRoundRect(r, radius, radius, P);
				
				break;
				
			case 1:
				canvas.drawOval(r, P);
				break;
				
			// sizeRadius is half of r's width. Because r is a square here, the first corner square
			// set into r1 covers the whole of r.
			case 0:
				
				final Path path = new Path(); 
				final float sizeRadius = 0.5f * (r.right - r.left);

				path.moveTo(r.right, r.top);
				path.lineTo(r.right, r.bottom - sizeRadius);
				
				r1.set(r.right - (2 * sizeRadius), r.bottom - (2 * sizeRadius), r.right, r.bottom);
				
				path.arcTo(r1, 0, 90);
				
				path.lineTo(r.left, r.bottom);
				path.lineTo(r.left, r.top + sizeRadius);
				
				r1.set(r.left, r.top, r.left + (2 * sizeRadius), r.top + (2 * sizeRadius));
				
				path.arcTo(r, 180, 90);
				path.lineTo(r.right, r.top);
				
				canvas.drawPath(path, P);
				
				break;
		}
	}
	
	/**
	 * Draws a row: an optional selection highlight, a square badge centered on darkPanelOffset
	 * with the icon inside, and the title to its right.
	 */
	private void drawMainMenuItemThree(Canvas canvas)
	{
		float scale = getScaleCoefficient();

		if (scale == 1)
			scale = 1.05f;
		
		float textHeight = scale * resFontSizeH3;
		
		float w = getWidth();
		float h = getHeight();
		
		// Equals min(2.925 * textHeight, 0.92 * h). For example, textHeight 30 gives 87.75, and
		// with h = 80 this is capped at 73.6.
		itemH = Math.min(1.3f * ((2 * textHeight) + (0.25f * textHeight)), 0.92f * h);
		itemW = w - darkPanelOffset;
		
		// Starting half a badge to the left of darkPanelOffset centers the badge on that x. The
		// hit area then reaches to itemH / 2 short of the view's right edge.
		offX = darkPanelOffset - itemH * 0.5f;
		offY = (h - itemH) * 0.5f;
		
		float radius = 0.5f * itemH;
		
		// Alpha 32 out of 255 gives a faint gray pill over the whole hit area.
		if (isSelected)
		{
			P.setColor(Color.argb(32, 128, 128, 128));
			
			r.set(offX, offY, offX + itemW, offY + itemH);
			
			canvas.drawRoundRect(r, radius, radius, P);
		}
		
		// r is narrowed to the square badge before drawSubstrate reads it.
		r.set(offX, offY, offX + itemH, offY + itemH);
		
		P.setColor(colorBgOne);
		drawSubstrate(canvas);

		P.setColor(Color.WHITE);

		P.setStrokeWidth(AnimationHelper.dpToPx(1));
		P.setStyle(Paint.Style.STROKE);

		// The same shape is drawn a second time as a 1dp white outline; the style is then set back
		// to FILL for the text.
		drawSubstrate(canvas);
		
		P.setStyle(Paint.Style.FILL);
		
		// The icon takes 76% of the badge side within the badge's square area.
		DrawTextHelper.drawSwgIconInArea(
				imageData.svgImage, offX, offY,
					itemH, itemH, (int) (0.76f * itemH), 0, 0, P, canvas);
		
		P.setColor(colorCommonText);
		
		// The text area begins at the badge's right edge and is itemW - itemH wide.
		DrawTextHelper.calcAndDrawLongTextForEqualFontHeight(title, offX + itemH, offY,
			itemW - itemH, itemH, textHeight, 0, 5 * resInterLine2dp, 0, 2,
				P, canvas, 1, 3);
	}

	/**
	 * Types without a case here, including -1 and unknown values, leave the view blank.
	 */
	@Override
	public void onDraw(Canvas canvas)
	{
		switch (menuType)
		{
			case MENU_BUTTON_APPLY:
			case MENU_BUTTON_CANCEL:
				drawMainMenuItemTwo(canvas);
				break;
				
			case MAIN_MENU_APPLICATION:
			case MAIN_MENU_WIDGET:
			case MAIN_MENU_WEATHER:
			case MAIN_MENU_MISC:
				drawMainMenuItemOne(canvas, true);
				break;
				
			case MAIN_MENU_CHANGE_PROVIDER:
				drawMainMenuItemOne(canvas, false);
				break;
				
			case MENU_ITEM_MY_LOCATION:
			case MENU_ITEM_GEOLOCATION_UPDATE_RATE:
			case MENU_ITEM_UNITS:
			case MENU_ITEM_NOTIFICATIONS:
				
			case MENU_ITEM_WIDGET_ICONS:
			case MENU_ITEM_WIDGET_1_SETTINGS:
			case MENU_ITEM_WIDGET_2_SETTINGS:
				
			case MENU_ITEM_WEATHER_FORECAST:
			case MENU_ITEM_WEATHER_WIND_ROSE:
			case MENU_ITEM_WEATHER_IN_ANOTHER_CITY:
				
			case MENU_ITEM_MISC_PRIVACY_POLICY:
			case MENU_ITEM_MISC_APP_ID:
				
				drawMainMenuItemThree(canvas);
				break;
		}
	}

	/**
	 * Delegates unchanged. Because the listener is never given to super, this does not reach it.
	 */
	@Override
	public boolean performClick()
	{
		return super.performClick();
	}
	
	/**
	 * Handles only presses. Every other action is consumed with true, so clicks fire on
	 * ACTION_DOWN rather than on release.
	 */
	@Override
	public boolean onTouch(View sourceView, MotionEvent motionEvent)
	{
		if (motionEvent.getAction() != MotionEvent.ACTION_DOWN)
			return true;
		
		// While MainActivity reports false, presses are consumed and ignored.
		if (MainActivity.isNeedHandleButtonClickWithoutWrite() == false)
			return true;
		
		// Returns false only when no listener is set, which lets the event reach other handlers.
		if (this.clickListener == null)
			return false;
		
		float x = motionEvent.getX();
		float y = motionEvent.getY();

		// Touches exactly on an edge still count as hits; presses outside the item are consumed
		// without a click.
		if ((x < offX) || (x > offX + itemW) || (y < offY) || (y > offY + itemH))
			return true;
		
		// Row types are 5 and above. The button values 1001 and 1002 also pass this test, but
		// their drawing ignores isSelected.
		if (menuType >= MENU_ITEM_MY_LOCATION)
		{
			isSelected = true;
			invalidate();
		}
		
		// The highlight is set and invalidated before the listener runs, so it shows even if the
		// listener changes the view.
		this.clickListener.onClick(this);

		return true;
	}
}
