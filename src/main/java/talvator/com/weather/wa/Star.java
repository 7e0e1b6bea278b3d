/*
 * Places and draws a twinkling star for night skies. createItemData picks a random spot in the
 * upper two thirds of the screen, rejects spots wholly inside a margin around the Moon when one
 * exists, and arms a hide timer. setup builds two star outlines from the rect once. onDraw paints
 * the larger one in color1 and the smaller one over it in color2. The timer event fades the star
 * out and reports its exit to the parent.
 */
package talvator.com.weather.wa;

import android.graphics.Canvas;
import android.graphics.Path;

public class Star extends WeatherItem {
	public static final int STAR_TYPE_CLEAR = 0;
	public static final int STAR_TYPE_SCATTERED_CLOUDS = 1;	
	
	private static final int STAR_TIMER_EVENT_HIDE = 0;
	private Path path, path2;
	
	public Star(WeatherItemData srcData, WeatherItem parent) {
		super(srcData, parent);
	}
	
	public static WeatherItemData createItemData(WeatherItemData parent, int type, boolean full) {
		RectF scratchRect = parent.getScreenRect();
		RectF movingObject, b1 = null;
		
		WeatherItemData moonData = parent.findInner("Moon", false);
		if (moonData != null) {
			movingObject = moonData.getRect();
			// The Moon's box grows by 18% of its width on every side, so a 100-wide moon gives a
			// 136-wide exclusion box.
			float factor = movingObject.width * 0.18f;
			b1 = new RectF(movingObject.x - factor, movingObject.y - factor, 
					movingObject.width + factor * 2, movingObject.height + factor * 2);
		}
		
		while (true) {
			// main validation
			float x = randomFloat(10, scratchRect.width - 10);
			float y = randomFloat(10, scratchRect.height * 2 / 3);
			// A screen width of 1000 gives sizes of 10 to 16; an odd result such as 13 becomes 14.
			float size = Math.round(scratchRect.width * randomFloat(0.010f, 0.016f));
			// make size multiple of two
			if (size % 2 != 0) {
				size += 1;
			}
			movingObject = new RectF(x, y, size, size);
			
			// secondary validation
			if (b1 != null) {
				// Only stars wholly inside the box are retried; one that overlaps its edge is
				// kept.
				if (b1.contains(movingObject)) {
					continue;
				}
			}
			
			break;
		}
		
		WeatherItemData star = new WeatherItemData();
		star.setTypeName("Star").setScreenRect(parent.getScreenRect())
		.setRect(movingObject).setPriority(70).
		setTimers(new TimerSet().add(randomInt(25, 100) * 100, STAR_TIMER_EVENT_HIDE, 0));
		
		// Any type other than scattered clouds is treated as clear and gets the brighter colors.
		if (type != STAR_TYPE_SCATTERED_CLOUDS) {
			star.setColor1(0x90ffffff).setColor2(0xffffffff).setSeed(STAR_TYPE_CLEAR);
		}
		else {
			star.setColor1(0x70ffffff).setColor2(0xd0ffffff).setSeed(STAR_TYPE_SCATTERED_CLOUDS);
		}
		
		return star;
	}
	
	@Override
	protected void setup() {
		// Paths are built once from rect as it is at first setup; later changes to rect do not move
		// them.
		if (path == null) {
			path  = new Path();
			// Outer four-pointed star whose points reach 0.6 of the size past each edge of rect.
			float x[] = new float[] { rect.x + rect.width * 0.5f,
						rect.x + rect.width * 0.25f,
						        rect.x - rect.width * 0.6f,
						        rect.x + rect.width * 0.25f, 
						        rect.x + rect.width * 0.5f,
						        rect.x + rect.width * 0.75f,
						        rect.x + rect.width * 1.6f,
						        rect.x + rect.width * 0.75f,
						        rect.x + rect.width * 0.5f,
						        };
			
			float y[] = new float[] { 
					rect.y - rect.height * 0.6f,
						rect.y + rect.height * 0.25f,
						rect.y + rect.height * 0.5f, 
						rect.y + rect.height * 0.75f,
						rect.y + rect.height * 1.6f,
						rect.y + rect.height * 0.75f,
						rect.y + rect.height * 0.5f, 
						rect.y + rect.height * 0.25f,
						rect.y - rect.height * 0.6f
			};
			
			path.moveTo(x[0], y[0]);
			
			for (int i = 1; i <x.length; i++) {
				path.lineTo(x[i], y[i]);
			}
			
			// star 2
			path2 = new Path();
			// Inner star: its four points sit on rect's corners and its notches lie a quarter of
			// the way in from each edge's midpoint.
			float x2[] = new float[] { rect.x, rect.x + rect.width * 0.5f, rect.x + rect.width, rect.x + rect.width * 0.75f, rect.x + rect.width,
					rect.x + rect.width * 0.5f, rect.x, rect.x + rect.width * 0.25f, rect.x
			};
			
			float y2[] = new float[] { rect.y, rect.y + rect.height * 0.25f, rect.y, rect.y + rect.height * 0.5f, rect.y + rect.height,
					rect.y + rect.height * 0.75f, rect.y + rect.height, rect.y + rect.height * 0.5f, rect.y
			};
			
			path2.moveTo(x2[0], y2[0]);
			for (int i = 1; i < x.length; i++) {
				path2.lineTo(x2[i], y2[i]);
			}
		}
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		paint.setColor(color1);
		
		canvas.drawPath(path, paint);
		
		paint.setColor(color2);
		canvas.drawPath(path2, paint);
	}
	
	@Override
	public void onTimerStep(int event) {
		// Starts the fade first, then tells the parent that this star is leaving.
		if (event == STAR_TIMER_EVENT_HIDE) {
			fadeOut();
			parent.onChildExit(this);
		}
	}
}
