/*
 * Builds and draws one slanted rain streak. createItemData uses the stream type to pick a fall
 * angle, a speed, a color and a width-scaled value passed to setAlpha. It then places a rect whose
 * height is the streak's vertical length and whose width is its sideways lean. onDraw turns that
 * rect into a narrow closed shape, offset by the parent's position and clipped at the top edge,
 * with its lower end widened by the opacity value.
 */
package talvator.com.weather.wa;

import android.graphics.Canvas;
import android.graphics.Path;

import java.util.HashMap;

import talvator.com.weather.wa.animations.Animation;

class RainStream extends WeatherItem {
	public static final int RAIN_STREAM_TYPE_NORMAL_DAY = 0;
	public static final int RAIN_STREAM_TYPE_SHOWER_DAY = 1;
	public static final int RAIN_STREAM_TYPE_NORMAL_NIGHT = 2;
	public static final int RAIN_STREAM_TYPE_SHOWER_NIGHT = 3;
	
	/**
	 * The top byte is alpha in Android's ARGB ints, so day streaks are drawn more opaque (0xa0)
	 * than night ones (0x80).
	 */
	private static final int RAIN_STREAM_NORMAL_COLOR_DAY = 0xa0c7e8fb;
	private static final int RAIN_STREAM_NORMAL_COLOR_NIGHT = 0x80a7c8eb;
	
	private static final int RAIN_STREAM_SHOWER_COLOR_DAY = 0xa0b7d8eb;
	private static final int RAIN_STREAM_SHOWER_COLOR_NIGHT = 0x8097b8db;
	
	private final RectF workRect = new RectF(0, 0, 0, 0);
	private final Path path = new Path();
	
	public RainStream(WeatherItemData data, WeatherItem parent) {
		super(data, parent);
	}
	
	public static WeatherItemData createItemData(WeatherItemData parent, int type, boolean full) {
		RectF scratchRect = parent.getScreenRect();
		WeatherItemData srcData = new WeatherItemData();
		
		srcData.setTypeName("RainStream").setScreenRect(parent.getScreenRect());
		
		// Only the two shower types count as not normal; the normal types and any unlisted type
		// value take the shorter lengths chosen below.
		boolean normal = type != RAIN_STREAM_TYPE_SHOWER_DAY && type != RAIN_STREAM_TYPE_SHOWER_NIGHT;
		if (type == RAIN_STREAM_TYPE_SHOWER_DAY) {
			srcData.setSeed(type).setAngle(94).setSpeed(randomFloat(scratchRect.height * 0.6f, scratchRect.height * 0.7f));
			// The value scales with screen width: width 1000 with a factor of 0.009 gives 1000 *
			// 0.009 * 0.8 = 7.2, rounded to 7.
			float opacity = scratchRect.width * randomFloat(0.008f, 0.011f) * 0.8f;
			srcData.setAlpha(Math.round(opacity)).setColor1(RAIN_STREAM_SHOWER_COLOR_DAY);
		}
		else if (type == RAIN_STREAM_TYPE_NORMAL_NIGHT) {
			srcData.setSeed(type).setAngle(92).setSpeed(randomFloat(scratchRect.height * 0.5f, scratchRect.height * 0.6f));
			float opacity = scratchRect.width * randomFloat(0.007f, 0.010f) * 0.7f;
			srcData.setAlpha(Math.round(opacity)).setColor1(RAIN_STREAM_NORMAL_COLOR_NIGHT);
		}
		else if (type == RAIN_STREAM_TYPE_SHOWER_NIGHT) {
			srcData.setSeed(type).setAngle(94).setSpeed(randomFloat(scratchRect.height * 0.6f, scratchRect.height * 0.7f));
			float opacity = scratchRect.width * randomFloat(0.008f, 0.011f) * 0.7f;
			srcData.setAlpha(Math.round(opacity)).setColor1(RAIN_STREAM_SHOWER_COLOR_NIGHT);
		}
		else {
			srcData.setSeed(type).setAngle(92).setSpeed(randomFloat(scratchRect.height * 0.5f, scratchRect.height * 0.6f));
			float opacity = scratchRect.width * randomFloat(0.007f, 0.010f) * 0.85f;
			srcData.setAlpha(Math.round(opacity)).setColor1(RAIN_STREAM_NORMAL_COLOR_DAY);
		}
		
		// calculate position
		double angle = srcData.getAngle() - 90;
		RectF parentRect = parent.getRect();
		float x = randomFloat(0, parentRect.width);
		float y;
		
		float factor = normal ? randomFloat(0.04f, 0.13f) : randomFloat(0.07f, 0.17f);
		float length = scratchRect.height * factor;
		
		// At angle 92 the tilt is 2 degrees, so a length of 100 gives dx = cos(2°) * 100 ≈ 99.94
		// as the vertical extent and dy = sin(2°) * 100 ≈ 3.49 as the lean; the rect below stores
		// dy as width and dx as height.
		float dx = (float)(Math.cos(Math.PI * angle / 180) * length);
		float dy = (float)(Math.sin(Math.PI * angle / 180) * length);
				
		// Length is reused as a random distance already fallen, so a non-full streak starts
		// partway down, with x moved back along the slant by that distance's sine.
		length = randomFloat(0, parent.getScreenRect().height - parentRect.y);
		float xfactor = (float)(Math.sin(angle * Math.PI / 180) * length);
		float yfactor = (float)(length * Math.cos(angle * Math.PI / 180));
		
		y = full ? -dx : yfactor;
		x = full ? x : x - xfactor;
		
		srcData.setRect(new RectF(x, y, dy, dx));
		
		return srcData;
	}
	
	@Override
	public RectF getRect() {
		// workRect is shared, so each call overwrites the rect returned by the previous call, and
		// a caller that keeps it must copy it.
		workRect.x = parent.rect.x + rect.x;
		workRect.y = parent.rect.y + rect.y;
		workRect.width = rect.width;
		workRect.height = rect.height;
		return workRect;
	}
	
	@Override
	protected void setup() {
		paint.setColor(color1);		
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		float x = rect.x;
		float y = rect.y + rect.height;
		float top = 0;
		
		if (y <= 0) {
			return;
		}
		
		// x of the stream's upper end, clipped at the top edge when the stream starts above it
		float tilt = rect.x + rect.width;
		if (rect.y < 0) {
			double tiltAngle = angle - 90;
			tilt = rect.x + (float) Math.tan(Math.PI * (tiltAngle) / 180) * (rect.y + rect.height);
		}
		else {
			top = rect.y;
		}
		
		float dx = parent.rect.x;
		float dy = parent.rect.y;
		
		// Half-width of the streak's lower end, taken from the value set through setAlpha.
		int offset = opacity;
		// draw stream
		path.reset();
		// Traces a closed kite: the lower tip, a point up and to the left, the upper end, a point
		// up and to the right, then back to the tip.
		path.moveTo(dx + x, dy + y);
		path.lineTo(dx + x - offset, dy + y - offset);
		path.lineTo(dx + tilt, dy + top);
		path.lineTo(dx + x + offset, dy + y - offset);
		path.lineTo(dx + x, dy + y);
		
		canvas.drawPath(path, paint);
	}

	@Override
	protected HashMap<String, Animation<?>> createTransitionAnimations(int seed, WeatherItemData oldData) {
		return null;
	}
}
