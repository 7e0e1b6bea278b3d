/*
 * Builds and draws the sun disc. createItemData sizes it to 20% of the screen width, centres it
 * horizontally with its top at 17% of the height, and attaches inner Nimbus data chosen by type,
 * plus SunShine for a clear sky. setup paints the fog sun in a flat translucent color and every
 * other type with a yellow-to-orange gradient running top to bottom.
 */
package talvator.com.weather.wa;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Shader;

public class Sun extends WeatherItem {
	public static final int SUN_TYPE_CLEAR_SKY = 0;
	public static final int SUN_TYPE_FEW_CLOUDS = 1;
	public static final int SUN_TYPE_SCATTERED_CLOUDS = 2;
	public static final int SUN_TYPE_FOG = 3;
	
	public Sun(WeatherItemData srcData, WeatherItem parent) {
		super(srcData, parent);
		useColor = false;
	}
	
	public static WeatherItemData createItemData(WeatherItemData parent, int type, boolean full) {
		WeatherItemData sun = new WeatherItemData();
		
		// calculate bounds
		RectF bounds = parent.getScreenRect();
	
		// A 1000 by 1600 screen at the origin gives diameter 200, x = (1000 - 200) / 2 = 400 and y
		// = 1600 * 0.17 = 272.
		float diameter = bounds.width * 0.2f;
		float x = bounds.x + (bounds.width - diameter) / 2;
		float y = bounds.y + bounds.height * 0.17f;
		
		sun.setTypeName("Sun").setScreenRect(parent.getScreenRect()).
		setRect(new RectF(x, y, diameter, diameter)).setSeed(type).setDither(true).
		setPriority(60);
		
		switch (type) {
		case SUN_TYPE_FEW_CLOUDS:
			sun.addInner(Nimbus.createItemData(sun, 0, full));
			break;
		case SUN_TYPE_SCATTERED_CLOUDS:
		// Unlisted type values fall here and get the same nimbus as scattered clouds.
		default:
			sun.addInner(Nimbus.createItemData(sun, 1, full));
			break;
		case SUN_TYPE_FOG:
			sun.setColor1(0xc0fffff0);
			sun.addInner(Nimbus.createItemData(sun, 2, full));
			break;
		case SUN_TYPE_CLEAR_SKY:
			sun.addInner(Nimbus.createItemData(sun, 0, full));
			sun.addInner(SunShine.createItemData(sun, 0, false));
			break;
		}
		
		return sun;
	}
	
	@Override
	protected void setup() {
		// scratchRect is filled only here and reused by onDraw, so the oval follows rect only after
		// setup runs again.
		rect.toGraphicsRectF(scratchRect);
		
		// seed holds the type, so 3 is the fog type whose color1 was set in createItemData.
		if (seed == 3) {
			paint.setColor(color1);
			paint.setShader(null);
		}
		else {
			// linear gradient
				int colors[] = new int[] { 0xfff8f5c3, 0xfffbec9b, 0xfffde374, 0xfffedd50, 
						0xffffd932, 
						0xffffd619, 0xffffd509, 0xfffed209, 0xfffbc80a, 0xfff5b70b, 
						0xffed9e0c, 0xffe47c0e, 0xffe06c0e };
				
				float positions[] = new float[] { 0, 0.0562f, 0.116f, 0.1753f, 0.233f, 0.2885f,
						0.3394f, 0.4437f, 0.5616f, 0.6861f, 0.8152f, 0.9466f, 1f }; 
			
			// The gradient spans the oval's own top to bottom, so the colors follow the disc
			// wherever it sits.
			LinearGradient sunGradient = new LinearGradient(scratchRect.left, scratchRect.top, 
					scratchRect.left, scratchRect.bottom, colors, positions, Shader.TileMode.CLAMP);
			paint.setShader(sunGradient);
		}
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		
		canvas.drawOval(scratchRect, paint);
	}
}
