/*
 * Creates and draws a falling snowflake as a circle. createItemData picks a fall angle of 80 to
 * 100, a speed from 1/16 to 1/8 of the screen height, one of two translucent whites and a size
 * scaled to screen width. It then places the flake above the top edge or somewhere along its path.
 * onDraw offsets it by the parent's position.
 */
package talvator.com.weather.wa;

import android.graphics.Canvas;

public class Snow extends WeatherItem {
	public static final int SNOW_TYPE_DAY = 0;
	public static final int SNOW_TYPE_NIGHT = 1;
	
	private static final int[] snowColors = { 0x70FFFFFF, 0x90FFFFFF };
	
	public Snow(WeatherItemData srcData, WeatherItem parent) {
		super(srcData, parent);
	}
	
	public static WeatherItemData createItemData(WeatherItemData parent, int type, boolean full) {
		RectF scratchRect = parent.getScreenRect();
		double angle = randomDouble(80, 100);
		float speed = randomFloat(scratchRect.height / 16, scratchRect.height / 8);	
		int color = snowColors[randomInt(0, snowColors.length)];
		
		WeatherItemData itemData = new WeatherItemData();
		itemData.setTypeName("Snow").setScreenRect(parent.getScreenRect()).
		setColor1(color).setAngle(angle).setSpeed(speed).setSeed(type).setFlags(1);
		
		// calculate position
		double angle2 = itemData.getAngle() - 90;
		RectF parentRect = parent.getRect();
		float x = randomFloat(0, parentRect.width);
		float y;
		
		float size;
		if (type == SNOW_TYPE_DAY) {
			// A screen width of 900 gives sizes of 10 to 15 by day and 9 to 11.25 at night.
			size = randomFloat(scratchRect.width / 90, scratchRect.width / 60);
		}
		else {
			size = randomFloat(scratchRect.width / 100, scratchRect.width / 80);
		}
		
		// Distance already fallen: the flake starts that far down, shifted sideways by the sine of
		// its tilt of -10 to 10 degrees.
		double length = randomDouble(0, parent.getScreenRect().height - parentRect.y);
		float xfactor = (float)(Math.sin(angle2 * Math.PI / 180) * length);
		float yfactor = (float)(length * Math.cos(angle2 * Math.PI / 180));
		
		y = full ? -size : yfactor;
		x = full ? x : x - xfactor;
		
		itemData.setRect(new RectF(x, y, size, size));
		
		return itemData;
	}
	
	@Override
	protected void setup() {
		paint.setColor(color1);
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		float x = rect.x;
		float y = rect.y + rect.height;
		
		// The oval is drawn one size below rect.y, so a flake placed at y = -size first appears at
		// the parent's top. scratchRect is overwritten every frame.
		RectF.toGraphicsRectF(parent.rect.x + x, parent.rect.y + y, rect.width, rect.height, scratchRect);
		canvas.drawOval(scratchRect, paint);
	}
}
