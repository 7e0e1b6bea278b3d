/*
 * Paints the sky background. createRootObject maps a sky type to a pair of colors, setup turns
 * them into a vertical gradient, and onDraw fills the item's size with it. Day types vary both
 * colors, while every night type shares the dark top color and differs only in the lower one.
 */
package talvator.com.weather.wa;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Shader;

public class Sky extends WeatherItem {
	public static final int SKY_TYPE_UNKNOWN = -1;
	public static final int SKY_TYPE_CLEAR_DAY = 0;
	public static final int SKY_TYPE_FEW_CLOUDS_DAY = 1;
	public static final int SKY_TYPE_SCATTERED_CLOUDS_DAY = 2;
	public static final int SKY_TYPE_BROKEN_CLOUDS_DAY = 3;
	public static final int SKY_TYPE_RAIN_DAY = 4;
	public static final int SKY_TYPE_SHOWER_RAIN_DAY = 5;
	public static final int SKY_TYPE_THUNDERSTORM_DAY = 6;
	public static final int SKY_TYPE_SNOW_DAY = 7;
	public static final int SKY_TYPE_FOG_DAY = 8;
	
	public static final int SKY_TYPE_CLEAR_NIGHT = 10;
	public static final int SKY_TYPE_FEW_CLOUDS_NIGHT = 11;
	public static final int SKY_TYPE_SCATTERED_CLOUDS_NIGHT = 12;
	public static final int SKY_TYPE_BROKEN_CLOUDS_NIGHT = 13;
	public static final int SKY_TYPE_RAIN_NIGHT = 14;
	public static final int SKY_TYPE_SHOWER_RAIN_NIGHT = 15;
	public static final int SKY_TYPE_THUNDERSTORM_NIGHT = 16;
	public static final int SKY_TYPE_SNOW_NIGHT = 17;
	public static final int SKY_TYPE_FOG_NIGHT = 18;
	
	public Sky(WeatherItemData srcData, WeatherItem parent) {
		super(srcData, parent);
	}
	
	/**
	 * The screen rect gets a separate copy of bounds, while rect is given bounds itself.
	 */
	public static WeatherItemData createRootObject(RectF bounds, int type) {
		RectF scratchRect = new RectF(bounds.x, bounds.y, bounds.width, bounds.height);
		WeatherItemData skyData = new WeatherItemData();
		skyData.setTypeName("Sky").setScreenRect(scratchRect)
		.setRect(bounds).setSeed(type).setDither(true);
		
		// Type values with no case, such as 9 or 19, leave both colors unset.
		switch (type) {
		case SKY_TYPE_UNKNOWN:
			skyData.setColor1(0xfffcf8f8).setColor2(0xfffcf8f8);
			break;
		// Clear, few and scattered clouds by day share one light blue pair.
		case SKY_TYPE_CLEAR_DAY:
		case SKY_TYPE_FEW_CLOUDS_DAY:
		case SKY_TYPE_SCATTERED_CLOUDS_DAY:
			skyData.setColor1(0xff64c7f2).setColor2(0xffc7e8fb);
			break;
		case SKY_TYPE_BROKEN_CLOUDS_DAY:
			skyData.setColor1(0xff64b7e2).setColor2(0xffb7d8eb);
			break;
		case SKY_TYPE_RAIN_DAY:
			skyData.setColor1(0xff64afda).setColor2(0xffafd0e4);
			break;
		case SKY_TYPE_SHOWER_RAIN_DAY:
			skyData.setColor1(0xff64a7d2).setColor2(0xffa7c8db);
			break;
		case SKY_TYPE_THUNDERSTORM_DAY:
			skyData.setColor1(0xff7497c2).setColor2(0xff97b8cb);
			break;
		case SKY_TYPE_SNOW_DAY:
			skyData.setColor1(0xff64afe4).setColor2(0xffafd0e8);
			break;
		case SKY_TYPE_FOG_DAY:
			skyData.setColor1(0xffacc3df).setColor2(0xffcde2f6);
			break;
		case SKY_TYPE_CLEAR_NIGHT:
		case SKY_TYPE_FEW_CLOUDS_NIGHT:
		case SKY_TYPE_SCATTERED_CLOUDS_NIGHT:
		case SKY_TYPE_BROKEN_CLOUDS_NIGHT:
		case SKY_TYPE_SNOW_NIGHT:
			skyData.setColor1(0xff054e93).setColor2(0xff69b4f6);
			break;
		case SKY_TYPE_RAIN_NIGHT:
		case SKY_TYPE_FOG_NIGHT:
			skyData.setColor1(0xff054e93).setColor2(0xff61acee);
			break;
		case SKY_TYPE_SHOWER_RAIN_NIGHT:
			skyData.setColor1(0xff054e93).setColor2(0xff5daaea);
			break;
		case SKY_TYPE_THUNDERSTORM_NIGHT:
			skyData.setColor1(0xff054e93).setColor2(0xff59a6e6);
			break;
		}
		
		return skyData;
	}
	
	@Override
	protected void setup() {
		float x1 = rect.x;
		float y1 = rect.y;
		
		float x2 = rect.x;
		float y2 = rect.y + rect.height;
		
		int colors[] = new int[] { color1, color2 };
		// color1 starts at the top and color2 is reached at 90% of the height; CLAMP holds color2
		// over the last tenth.
		float[] positions = new float[] { 0, 0.9f };
		LinearGradient gradient = new LinearGradient(x1, y1, x2, y2, colors, positions, Shader.TileMode.CLAMP);
		paint.setShader(gradient);
	}
	
	/**
	 * Fills from the canvas origin using only rect's size, while the gradient starts at rect.y, so
	 * the two line up when rect sits at 0, 0.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		// paint the sky
		canvas.drawRect(0, 0, rect.width, rect.height, paint);
	}
}
